/*
 * Connects a content-article view to the SDK client: the constructor attaches itself to the view
 * and subscribes to organisation-change notifications, load calls go to the content service, and
 * results come back through one of two list callbacks. Both list callbacks dismiss progress, end
 * the refresh, show a nonzero error code and then pass the whole result to the view, even on
 * error. recycle unsubscribes and clears the view, after which every callback returns without
 * doing anything.
 */
package com.dravivan.org.homepage;

import android.text.TextUtils;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArtical;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArticalListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;

public class ContentArticlePresenter implements ContentArticleContract.Presenter {


    private ContentArticleContract.View view;

    /**
     * Field initializers run before this body, so mOrgChangeNotify already exists when
     * registNotify subscribes it.
     */
    ContentArticlePresenter(ContentArticleContract.View view){
        this.view = view;
        this.view.setPresenter(this);
        registNotify();
    }

    private void registNotify() {
        YueyunClient.getOrgService().registOrgChangeNotify(mOrgChangeNotify);
    }

    @Override
    public void recycle() {
        // Unsubscribes first, so no change notification is routed to a view that is being
        // released.
        unRegistNotify();
        view = null;
    }

    private void unRegistNotify() {
        YueyunClient.getOrgService().unRegistOrgChangeNotify(mOrgChangeNotify);
    }

    @Override
    public void loadContentArticalDown(int schoolID, long timestamp, int schoolType, boolean autoRefresh) {
        YueyunClient.getContentService().getContentArticals(schoolID, timestamp, schoolType, autoRefresh, mArticalListCallback);
    }

    @Override
    public void getContentNext(int limit) {
        YueyunClient.getContentService().getContentNext(limit, mArticalListNextCallback);
    }

    @Override
    public void insertBrowHistory(ContentArtical contentArtical) {
        YueyunClient.getOrgService().addBrowHistory(contentArtical.getContentId(), contentArtical.getPubTime());
    }

    @Override
    public String getOrgName(String orgID) {
        // A null or empty ID returns an empty string without asking the organisation service.
        return TextUtils.isEmpty(orgID) ? "" : YueyunClient.getOrgService().queryOrgName(orgID);
    }

    private INotifyCallBack<ContentArticalListCallback> mArticalListCallback  = new INotifyCallBack<ContentArticalListCallback>() {
        @Override
        public void notifyCallBack(ContentArticalListCallback callback) {
            if (view != null) {
                int e = callback.getErrorCode();
                view.dismissProgress();
                view.completeRefresh();

                // The error is only shown here; the view still receives the callback and decides
                // what to do with its contents.
                if (e != 0) {
                    view.showError(e);
                }
                view.handleOrgArticalListCallback(callback);
            }
        }
    };

    private INotifyCallBack<OrgChangeNotify> mOrgChangeNotify = new INotifyCallBack<OrgChangeNotify>() {
        @Override
        public void notifyCallBack(OrgChangeNotify orgChangeNotify) {
            if (view != null) {
                view.handleOrgChange(orgChangeNotify);
            }
        }
    };

    /**
     * Same steps as mArticalListCallback, but next-page results go to handleContentNextCallback,
     * so the view can tell appended pages from refreshes.
     */
    private INotifyCallBack<ContentArticalListCallback> mArticalListNextCallback  = new INotifyCallBack<ContentArticalListCallback>() {
        @Override
        public void notifyCallBack(ContentArticalListCallback callback) {
            if (view != null) {
                int e = callback.getErrorCode();
                view.dismissProgress();
                view.completeRefresh();

                if (e != 0) {
                    view.showError(e);
                }
                view.handleContentNextCallback(callback);
            }
        }
    };
}
