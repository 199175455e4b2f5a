/*
 * Bridges the article detail screen to the Yueyun SDK services. Request methods pass their
 * arguments to an SDK service along with one of the callback fields, and the query methods return
 * the SDK's answers directly. Results come back through mCallbackLink, mCommentListCallback and
 * two registered notifiers, and each of them hands data to the view only while it is still
 * attached. The constructor binds itself to the view and registers the comment and collection
 * notifiers, so recycle must be called when the screen goes away to unregister them and detach the
 * view.
 */
package com.dravivan.org.mvp.contentdetail;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.artical.entities.Artical;
import com.dravivan.sdklib.yueyunsdk.artical.entities.ArticleCommentListCallback;
import com.dravivan.sdklib.yueyunsdk.artical.entities.ArticleCommentNewNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionChangeNotify;
import com.dravivan.sdklib.yueyunsdk.group.constant.GroupDefine;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import com.dravivan.sdklib.yueyunsdk.im.ImDefine;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;

import java.util.List;

public class OrgContentDetailPresenter implements OrgContentDetailContract.Presenter{

    /**
     * Set to null by recycle; every callback checks it first, so SDK results that arrive after the
     * screen is torn down are dropped.
     */
    private OrgContentDetailContract.View view;

    /**
     * The notifier fields are declared further down but are already built when registNotify runs
     * here, because Java runs field initializers before the constructor body.
     */
    OrgContentDetailPresenter(OrgContentDetailContract.View view){
        this.view = view;
        this.view.setPresenter(this);
        registNotify();
    }

    private void registNotify() {
        YueyunClient.getArticalService().registArticalCommentNewNotify(mCommentNew);
        YueyunClient.getCircleService().registCollectionChangeNotify(mCollectionChange);
    }

    @Override
    public void recycle() {
        unRegistNotify();
        view = null;
    }

    /**
     * Unregisters the same listener instances that registNotify added, which is why they are held
     * in fields rather than created per call.
     */
    private void unRegistNotify() {
        YueyunClient.getArticalService().unRegistArticalCommentNewNotify(mCommentNew);
        YueyunClient.getCircleService().unRegistCollectionChangeNotify(mCollectionChange);
    }

    /**
     * Like the other request methods, the result arrives on the shared mCallbackLink, which tells
     * it apart from other results only by the function id the SDK reports.
     */
    @Override
    public void reqPubComment(String articleId, String inputText, String targetCommentId, String targetCommentData, String replyUserName){
        YueyunClient.getArticalService().reqPubComment(articleId,inputText,targetCommentId,targetCommentData,replyUserName,mCallbackLink);
    }

    @Override
    @Deprecated
    public void reqContentPraise(String fid, boolean praise){
        // This overload goes through the org service with a praise flag, while
        // reqContentPraise(String) below goes through the article service; both report back on
        // mCallbackLink.
        YueyunClient.getOrgService().reqContentPraise(fid,praise,mCallbackLink);
    }

    @Override
    public void reqDelCollectShare(String collectId) {
        YueyunClient.getCircleService().reqDelCollection(collectId,mCallbackLink);
    }

    @Override
    public void reqCollectShare(String title, String logo, String linkUrl,String orgId,String contentId) {
        YueyunClient.getCircleService().reqCollectShare(title,logo,linkUrl,orgId,contentId,mCallbackLink);
    }

    @Override
    public void reqShareOrgContentToChat(String shareContent, int VNO, String tipContent, String chatId, int chatType) {
        YueyunClient.getImService().reqShareOrgContentToChat(shareContent,VNO,tipContent,chatId,chatType,mCallbackLink);
    }

    @Override
    public void reqCreateGroup(int userId, String logPath, String groupName, List<Integer> idList, int funcType) {
        YueyunClient.getGroupService().reqCreateGroup(userId,logPath,groupName,idList,funcType,mCallbackLink);
    }

    @Override
    public void reqOrgContentReport(String articalId) {
        YueyunClient.getArticalService().reqArticleReport(articalId,mCallbackLink);
    }

    @Override
    public String getFid(String linkUrl) {
        return YueyunClient.getOrgService().getFid(linkUrl);
    }

    @Override
    public boolean isPraiseByMe(String fid) {
        return YueyunClient.getOrgService().isPariseByMe(fid);
    }

    @Override
    public int getSelfId() {
        return YueyunClient.getSelfId();
    }

    @Override
    public String getSelfName() {
        return YueyunClient.getAuthService().getSelfInfo().getUserNameOrIid();
    }

    @Override
    public String queryContentIdByUrl(String linkUrl) {
        return YueyunClient.getOrgService().queryContentIdByUrl(linkUrl);
    }

    @Override
    public void setArticleReaded(String contentId) {
        YueyunClient.getOrgService().setArticleReaded(contentId);
    }

    @Override
    public void loadCommentsDown(long lastCommentTime, String articalId) {
        // Loads more comments using lastCommentTime as the paging cursor; the result arrives on
        // mCommentListCallback rather than mCallbackLink.
        YueyunClient.getArticalService().getCommentsDown(articalId,lastCommentTime,mCommentListCallback);
    }

    @Override
    public Artical queryArticleById(String articalId) {
        return YueyunClient.getArticalService().queryArticleById(articalId);
    }

    @Override
    public String queryCollectIdByUrl(String mLinkUrl) {
        return YueyunClient.getCircleService().queryCollectIdByUrl(mLinkUrl);
    }

    @Override
    public String queryOrgLogo(String mOrgID) {
        return YueyunClient.getOrgService().queryOrgLogo(mOrgID);
    }

    @Override
    public String queryOrgName(String mOrgID) {
        return YueyunClient.getOrgService().queryOrgName(mOrgID);
    }

    @Override
    public int queryOrgType(String mOrgID) {
        return YueyunClient.getOrgService().queryOrgType(mOrgID);
    }

    @Override
    public void reqContentPraise(String contentID) {
        YueyunClient.getArticalService().reqContentPraise(contentID,mCallbackLink);
    }

    /**
     * Ends the pull-to-refresh state on every result before checking the error code, so a failed
     * load does not leave the list spinning; a non-zero code shows an error and leaves the comment
     * list untouched.
     */
    private INotifyCallBack<ArticleCommentListCallback> mCommentListCallback = new INotifyCallBack<ArticleCommentListCallback>() {
        @Override
        public void notifyCallBack(ArticleCommentListCallback data) {
            if(view != null) {
                view.completeRefresh();
                int errorCode = data.getErrorCode();
                if(errorCode != 0){
                    view.showError(errorCode);
                }else {
                    view.handleGetCommentList(data);
                }
            }
        }
    };

    /**
     * Registered in the constructor and removed in recycle; new-comment pushes are passed to the
     * view unchanged.
     */
    private INotifyCallBack<ArticleCommentNewNotify> mCommentNew = new INotifyCallBack<ArticleCommentNewNotify>() {
        @Override
        public void notifyCallBack(ArticleCommentNewNotify data) {
            if(view != null) {
                view.handleCommentNew(data);
            }
        }
    };

    /**
     * Same pattern for collection change pushes.
     */
    private INotifyCallBack<CollectionChangeNotify> mCollectionChange = new INotifyCallBack<CollectionChangeNotify>() {
        @Override
        public void notifyCallBack(CollectionChangeNotify data) {
            if(view != null) {
                view.handleCollectionChange(data);
            }
        }
    };

    /**
     * Single result handler for every request method in this class. It dismisses the progress
     * indicator for any result, then shows the error for any non-zero code before looking at the
     * function id, so a failed request never reaches a success handler. Successful results are
     * routed by function id; an id that matches none of the branches only dismisses the progress.
     */
    private UICallback<UIData> mCallbackLink = new UICallback<UIData>() {
        @Override
        public void callback(UIData data) {
            if(view != null){
                int funcId = data.getFuncId();
                int errorCode = data.getErrorCode();

                view.dismissProgress();

                // dispatch the result by the SDK function id of the request
                if(errorCode != 0){
                    view.showError(errorCode);
                }else if(ImDefine.FUNC_SEND_MSG == funcId){
                    // The cast relies on the SDK delivering an ImMessage for this function id; any
                    // other payload type would raise ClassCastException.
                    ImMessage msg = (ImMessage) data.getData();
                    view.handleSendMsg(msg);
                }else if(GroupDefine.FUNC_CREATE_GROUP == funcId){
                    GroupEntity groupEntity = (GroupEntity) data.getData();
                    view.handleCreateGroup(groupEntity);
                }else if(402653207 == funcId){
                    view.handleReport();
                }else if(335544328 == funcId){
                    view.handleCollectSucc();
                }else if(335544329 == funcId){
                    view.handleCancelCollect();
                }else if(369098824 == funcId){
                    view.handleComment();
                }else if(402653203 == funcId){
                    view.handlePubComment();
                }else if(402653209 == funcId){
                    view.handlePraise();
                }
            }
        }
    };
};
