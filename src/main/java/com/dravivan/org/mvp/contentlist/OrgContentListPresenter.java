/*
 * Connects the content-list view to the organization service from the SDK client. The constructor
 * binds the view and registers two push listeners, and recycle removes them and drops the view.
 * The load methods pass mCallBack, so their results arrive later through it. The push-list,
 * draft-count, name and membership queries return their values directly from the service. All
 * three listeners check view first, so events that arrive after recycle are ignored.
 */
package com.dravivan.org.mvp.contentlist;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.UINotify;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.OrgService;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgContentListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.List;

public class OrgContentListPresenter implements OrgContentListContract.Presenter {

    /**
     * Log tag built from the contract interface's simple name, not this class's name.
     */
    public static final String TAG = OrgContentListContract.class.getSimpleName();

    /**
     * Set by the constructor and cleared by recycle; every listener returns early while it is
     * null.
     */
    private OrgContentListContract.View view;

    /**
     * Receives pushes registered under id 369098761 in registNotify. Only that id is handled: its
     * payload is cast to OrganizeContent and handed to the view, and any other id is only logged.
     */
    private UINotify<UIData> mNotify = new UINotify<UIData>() {
        @Override
        public void notify(UIData data) {
            if (view == null)
                return;
            int serviceId = data.getMid();
            int notifyId = data.getFuncId();
            Object object = data.getData();

            YLog.d(TAG, "notify " + " serviceId:" + serviceId + "  notifyId:" + notifyId);

            switch (notifyId) {
                case 369098761:
                    OrganizeContent content = (OrganizeContent) object;
                    view.handleOrgContentPush(content);
                    break;
            }
        }
    };

    /**
     * Forwards organization change notifications to the view while it is attached.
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
     * Shared completion handler for loadContentUp and loadContentDown. Progress and refresh
     * indicators are closed before the error check, so they end on failure as well as on success.
     * A nonzero error code goes to showError; on zero, only FUNC_CONTENT_LIST results are cast and
     * delivered.
     */
    private UICallback<UIData> mCallBack = new UICallback<UIData>() {
        @Override
        public void callback(UIData data) {
            if (view == null)
                return;

            int serviceId = data.getMid();
            int funcId = data.getFuncId();
            int errorCode = data.getErrorCode();
            YLog.d(TAG, "callback " + " serviceId:" + serviceId + "  funcId:" + funcId);

            view.dismissProgress();
            view.completeRefresh();

            if (errorCode != 0) {
                view.showError(errorCode);
            } else {

                switch (funcId) {
                    case OrgService.FUNC_CONTENT_LIST:
                        OrgContentListCallback contentListCallback = (OrgContentListCallback) data.getData();
                        view.handleOrgContentListCallback(contentListCallback);
                        break;
                }
            }
        }
    };

    /**
     * Package-private. It links the view back to this presenter and starts listening at once, so
     * recycle must be called later to unregister the listeners and release the view.
     */
    OrgContentListPresenter(OrgContentListContract.View view) {

        this.view = view;
        view.setPresenter(this);
        registNotify();

    }

    /**
     * unRegistNotify passes the same id and listener objects used here.
     */
    private void registNotify() {
        YueyunClient.getOrgService().registNotifier(369098761, mNotify);
        YueyunClient.getOrgService().registOrgChangeNotify(mOrgChangeNotify);
    }

    @Override
    public void recycle() {
        // Listeners are unregistered before view is cleared; anything that still arrives after
        // view is null is dropped by the null checks.
        unRegistNotify();
        view = null;
    }

    private void unRegistNotify() {
        YueyunClient.getOrgService().unRegistNotifier(369098761, mNotify);
        YueyunClient.getOrgService().unRegistOrgChangeNotify(mOrgChangeNotify);
    }

    /**
     * Returns nothing; the result is delivered later to mCallBack.
     */
    @Override
    public void loadContentUp(String orgId, int contentType) {
        YueyunClient.getOrgService().loadContentUp(orgId,contentType,mCallBack);
    }

    @Override
    public List<OrganizeContent> loadPushContentList(String organizeId, int contentType) {
        return YueyunClient.getOrgService().loadPushContentList(organizeId, contentType);
    }

    /**
     * startIndex is passed through as given, and the result also arrives through mCallBack.
     */
    @Override
    public void loadContentDown(String organizeId, int contentType, int startIndex) {
        YueyunClient.getOrgService().loadContentDown(organizeId,contentType,startIndex,mCallBack);
    }

    /**
     * Unlike the load methods, the two push refresh calls return the list synchronously from the
     * service.
     */
    @Override
    public List<OrganizeContent> onPullUpPushContentToRefresh(String organizeId, int contentType, int beginIndex) {
        return YueyunClient.getOrgService().onPullUpPushContentToRefresh(organizeId,contentType,beginIndex);
    }

    @Override
    public List<OrganizeContent> onPullDownPushContentToRefresh(String organizeId, int contentType, int beginIndex) {
        return YueyunClient.getOrgService().onPullDownPushContentToRefresh(organizeId,contentType,beginIndex);
    }

    @Override
    public int queryDraftsCount() {
        return YueyunClient.getOrgService().queryDraftsCount();
    }

    @Override
    public String queryOrganizeName(String organizeId) {
        return YueyunClient.getOrgService().queryOrgName(organizeId);
    }

    /**
     * Hands statusRead to the service unchanged for the given organization.
     */
    @Override
    public void updateContentStatus(String organizeId, int statusRead) {
        YueyunClient.getOrgService().updateContentStatus(organizeId,statusRead);
    }

    @Override
    public boolean isMember(String organizeId) {
        return YueyunClient.getOrgService().isMember(organizeId);
    }
}
