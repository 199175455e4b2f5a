/*
 * Links the invite fragment to the YueyunClient services. Most methods forward straight to the
 * auth, friend or org service, while two listeners turn service events into view calls.
 * Construction attaches the presenter to its view and registers for user-changed notices. recycle
 * drops the view and unregisters, after which both listeners return early.
 */
package com.dravivan.org.mvp.orguserlist;

import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.UINotify;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.friend.FriendDefine;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.List;

public class InviteOrgMemberPresenter implements InviteOrgMemberContract.Presenter {
    private InviteOrgMemberContract.View view;

    InviteOrgMemberPresenter(InviteOrgMemberContract.View view){
        this.view = view;
        this.view.setPresenter(this);
        registNotify();
    }

    private void registNotify(){
        YueyunClient.getFriendService().registNotifier(FriendDefine.NOTIFY_USER_CHANGED, mNotify);
    }

    @Override
    public void recycle() {
        view = null;
        unRegistNotify();
    }
    private void unRegistNotify() {
        YueyunClient.getFriendService().unRegistNotifier(FriendDefine.NOTIFY_USER_CHANGED, mNotify);
    }

    @Override
    public int getSelfId() {
        return YueyunClient.getAuthService().getSelfId();
    }

    @Override
    public UserEntity getSelfInfo() {
        return YueyunClient.getAuthService().getSelfInfo();
    }

    @Override
    public OrgEntity getOrgDetailAutoReq(String orgId) {
        return YueyunClient.getOrgService().getOrgDetailAutoReq(orgId);
    }

    @Override
    public List<UserEntity> queryAllFriendsFromDb() {
        return YueyunClient.getFriendService().queryAllFriendsFromDb();
    }

    @Override
    public void reqInviteUser(String orgId,String orgName,String orgLogId,int userId) {
        YueyunClient.getOrgService().
                reqInviteUser(orgId,orgName,orgLogId,userId,mCallback);
    }

    @Override
    public UserEntity getUserInfo(int creater) {
        // Passes the shared callback, so a reply to this lookup also dismisses the view's progress
        // dialog.
        return YueyunClient.getFriendService().getUserInfo(creater,mCallback);
    }

    @Override
    public String getUserNick(int creator) {
        return YueyunClient.getFriendService().getUserNick(creator);
    }

    @Override
    public void queryOrgUserIds(String orgId,List<Integer> mMembers) {
        // Returns nothing, because the org service receives the caller's list and the results land
        // there.
        YueyunClient.getOrgService().queryOrgainzeUserIds(orgId, mMembers);
    }

    /**
     * Passes only user-changed notices on to the view, and only while a view is attached.
     */
    private UINotify<UIData> mNotify = new UINotify<UIData>() {

        @Override
        public void notify(UIData data) {
            if(null==view) return;
            int reason = data.getFuncId();
            if(FriendDefine.NOTIFY_USER_CHANGED == reason){
                view.handleUserChange();
            }

        }
    };

    /**
     * Shared by the invite request and the user-info lookup. Each reply first closes the progress
     * dialog, and a non-zero error code goes to showError. Among successful replies, only function
     * id 369098766 leads to handleInviteUser, which the view treats as a finished invite.
     */
    private UICallback<UIData> mCallback = new UICallback<UIData>() {

        @Override
        public void callback(UIData data) {
            if(null==view) return;
            int funId = data.getFuncId();
            int errorCode = data.getErrorCode();
            view.dismissProgress();
            if(0 != errorCode){
                view.showError(errorCode);
            }else{
                if(369098779 == funId){
                    // user info responses need no further handling here
                }else if(369098766 == funId){
                    view.handleInviteUser();
                }
            }
        }
    };
}
