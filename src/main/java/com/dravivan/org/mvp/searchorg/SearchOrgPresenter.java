/*
 * Connects the organization search screen to the SDK. Searching by name and loading recommended
 * organizations both send their results to one shared callback. That callback ends the view's
 * refresh and progress indicators, reports errors, and hands the lists to the view based on the
 * function id. The constructor registers for organization change pushes. recycle() unregisters and
 * detaches the view, after which late results are ignored.
 */
package com.dravivan.org.mvp.searchorg;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.List;

public class SearchOrgPresenter implements SearchOrgContract.Presenter {

    private SearchOrgContract.View view;
    /**
     * Shared by both requests. Since they share a callback, the function id in the response is the
     * only way to tell which request a result belongs to.
     */
    private UICallback<UIData> mCallback = new UICallback<UIData>() {
        @Override
        public void callback(UIData data) {
            // The view is null after recycle(). Responses that arrive later are dropped here.
            if (view == null) {
                return;
            }

            int funcId = data.getFuncId();
            int errorCode = data.getErrorCode();

            // Runs for every response, success or error, before the branch below, so the
            // indicators never stay visible.
            view.completeRefresh();
            view.dismissProgress();

            if (errorCode != 0) {
                view.showError(errorCode);
            } else {
                // org search by name
                if (funcId == 369098776) {
                    List<OrgEntity> organizeEntries = (List<OrgEntity>) data.getData();
                    view.handleOrgSearch(organizeEntries);

                // recommended orgs
                } else if (funcId == ClassDefine.FUNC_ID_CMD_XH_ORG) {
                    List<OrgEntity> organizeEntries = (List<OrgEntity>) data.getData();
                    view.handleGetRecommondOrgs(organizeEntries);
                }
            }

        }
    };

    /**
     * Forwards change pushes from the org service to the view while one is attached.
     */
    private INotifyCallBack<OrgChangeNotify> mOrgChangeNotify = new INotifyCallBack<OrgChangeNotify>() {
        @Override
        public void notifyCallBack(OrgChangeNotify data) {
            if (view != null) {
                view.handleOrgChange(data);
            }
        }
    };


    /**
     * Links presenter and view in both directions and registers for change pushes at once.
     * recycle() must be called later to unregister and release the view.
     */
    SearchOrgPresenter(SearchOrgContract.View view) {
        this.view = view;
        view.setPresenter(this);

        registNotify();
    }

    private void registNotify() {
        YueyunClient.getOrgService().registOrgChangeNotify(mOrgChangeNotify);
    }


    @Override
    public void recycle() {
        // Unregisters before clearing the view, so no push arrives in between with the view
        // already gone.
        unRegistNotify();
        view = null;
    }

    private void unRegistNotify() {
        YueyunClient.getOrgService().unRegistOrgChangeNotify(mOrgChangeNotify);
    }

    @Override
    public void reqGetRecommendOrg() {
        YueyunClient.getClassSercice().reqRecommendOrg(-1, mCallback);
    }

    /**
     * @param keyWord   搜索关键字
     * @param pageIndex 查找索引
     */
    @Override
    public void searchOrgByName(String keyWord, int pageIndex) {
        // Returns at once; results arrive later through mCallback.
        YueyunClient.getOrgService().reqSearchOrgByName(keyWord, pageIndex, mCallback);
    }


}
