/*
 * Links the article and org search view to the SDK services. The constructor hands itself to the
 * view and subscribes to org-change notifications. Article searches, both global and local, report
 * through searchCallback. Org-name searches and recommended-org requests share mCallback, which
 * dispatches on the response's function id. Every callback first checks that the view is still
 * set, so after recycle nulls it, late responses are ignored. recycle must run before the
 * presenter is dropped so that the org-change subscription is removed.
 */
package com.dravivan.org.mvp.searchactical;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.artical.entities.Artical;
import com.dravivan.sdklib.yueyunsdk.artical.entities.ArticleSearchCallback;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.List;

public class HomeArticleSearchPresenter implements HomeArticleSearchContract.Presenter {

    /**
     * Set once in the constructor and cleared only by recycle; each callback tests it before
     * touching the UI.
     */
    private HomeArticleSearchContract.View view;

    public HomeArticleSearchPresenter(HomeArticleSearchContract.View view) {
        this.view = view;
        // The view holds this presenter as soon as construction starts, before the notification is
        // registered.
        this.view.setPresenter(this);
        registNotify();
    }

    /**
     * Shared by global and local search, so the view gets results through the same
     * handleSearchResult path whichever search was made.
     */
    private INotifyCallBack<UIData> searchCallback = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData data) {
            if(view != null){
                // Progress is dismissed before the error code is checked, so it closes on both
                // success and failure.
                view.dismissProgress();
                if(data.getErrorCode()!= 0){
                    view.showError(data.getErrorCode());
                }else if(data.getErrorCode()== 0){
                    // Success responses for article search are assumed to carry an
                    // ArticleSearchCallback; any other payload type would throw a
                    // ClassCastException here.
                    ArticleSearchCallback articleSearchCallback = (ArticleSearchCallback) data.getData();
                    view.handleSearchResult(articleSearchCallback.getArticals());
                }
            }
        }
    };


    /**
     * Shared by org-name search and recommended-org requests; it ends the refresh and the progress
     * indicator before looking at the error code.
     */
    private UICallback<UIData> mCallback = new UICallback<UIData>() {

        @Override
        public void callback(UIData data) {
            if (view != null) {
                int funcId = data.getFuncId();
                int errCode = data.getErrorCode();

                view.completeRefresh();
                view.dismissProgress();

                if (errCode != 0) {
                    view.showError(errCode);
                    return;
                }
                // A successful response whose function id matches neither branch is silently
                // ignored.
                if (funcId == 369098776) { //查询机构
                    List<OrgEntity> organizeEntries = (List<OrgEntity>) data.getData();
                    view.handleOrgSearch(organizeEntries);
                } else if (funcId == ClassDefine.FUNC_ID_CMD_XH_ORG) { //获取推荐机构
                    List<OrgEntity> organizeEntries = (List<OrgEntity>) data.getData();
                    view.handleGetRecommondOrgs(organizeEntries);
                }
            }
        }
    };

    /**
     * Forwards every org change, of any type, to the view while it is attached.
     */
    private INotifyCallBack<OrgChangeNotify> mOrgChangeNotify = new INotifyCallBack<OrgChangeNotify>() { // 机构变化通知

        @Override
        public void notifyCallBack(OrgChangeNotify orgEntity) {
            if (view != null) {
                view.handleOrgChange(orgEntity);
            }
        }

    };

    private void registNotify() {
        // Registered from the constructor and removed only in recycle, so each presenter holds one
        // subscription for its lifetime.
        YueyunClient.getOrgService().registOrgChangeNotify(mOrgChangeNotify);
    }

    private void unRegistNotify() {
        YueyunClient.getOrgService().unRegistOrgChangeNotify(mOrgChangeNotify);
    }
    @Override
    public void reqArticleSearchGlobal(String keyWord, long maxMsgId, int count) {
        // The keyword, maxMsgId and count are passed through unchanged; the result comes back on
        // searchCallback.
        YueyunClient.getArticalService().reqArticleSearchGlobal(keyWord, maxMsgId, count, searchCallback);
    }

    @Override
    public void reqArticleSearchLocal(String keyWord, long maxMsgId) {
        YueyunClient.getArticalService().reqArticleSearchLocal(keyWord, maxMsgId, searchCallback);
    }

    /**
     * Stops hearing of org changes and drops the view reference; pending requests still complete
     * and their callbacks become no-ops.
     */
    @Override
    public void recycle() {
        unRegistNotify();
        view = null;
    }

    @Override
    public void reqGetRecommendOrg() {
        // The result arrives on mCallback and reaches handleGetRecommondOrgs through the
        // function-id dispatch.
        YueyunClient.getClassSercice().reqRecommendOrg(-1, mCallback);
    }


    @Override
    public void insertBrowHistory(Artical article) {
        // Records the article's content id and publish time, and no callback reports the outcome.
        YueyunClient.getOrgService().addBrowHistory(article.getContentId(), article.getPubTime());
    }

    @Override
    public void searchOrgByName(String orgName, int page) {
        // The page number is passed through as given; results go through mCallback to
        // handleOrgSearch.
        YueyunClient.getOrgService().reqSearchOrgByName(orgName,page, mCallback);
    }

}
