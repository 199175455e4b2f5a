/*
 * Connects the class album list screen to the YueyunClient class service. Downward paging with a
 * timestamp and upward paging with only the class id share one callback. That callback ends
 * progress, then either reports the error or hands the reply to the view. The constructor
 * registers for album change notifications, and recycle unregisters them and detaches the view,
 * after which callbacks are dropped. isTeacher answers from the service's local user data.
 */
package com.dravivan.activity;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumListCallback;

public class PhotoAlbumListPresenter implements PhotoAlbumListContract.Presenter {

    private PhotoAlbumListContract.View view;
    public PhotoAlbumListPresenter(PhotoAlbumListContract.View view){
        this.view = view;
        this.view.setPresenter(this);
        registNotify();
    }

    private void registNotify(){
        YueyunClient.getClassSercice().registClassAlbumChangeNotify(albumChangeNotify);
    }

    @Override
    public void getClassAlbumListDown(int classId, long timeStamp) {
        YueyunClient.getClassSercice().getClassAlbumListDown(classId,timeStamp,callBack);
    }

    @Override
    public void getClassAlbumListUp(int classId) {
        YueyunClient.getClassSercice().getClassAlbumListUp(classId,callBack);
    }

    @Override
    public void recycle() {
        // Unregisters before clearing view, so no change notification can reach a detached screen.
        // Paging replies that arrive later are dropped by the null check.
        unRegistNotify();
        view.setPresenter(null);
        view = null;
    }

    private void unRegistNotify(){
        YueyunClient.getClassSercice().unRegistClassAlbumChangeNotify(albumChangeNotify);
    }

    @Override
    public boolean isTeacher(int classID,int userID) {
        // Maps the service's user type to a yes or no. -1 means the user is unknown locally: a
        // fetch of that user is sent with no callback and false is returned. 2 returns true, and
        // any other value, such as 1, returns false.
        int userType = YueyunClient.getClassSercice().queryOneUserIsTeacher(classID, userID);
        if (userType == -1) {
            // unknown locally: request the user info from the server
            YueyunClient.getClassSercice().reqGetClassUser(classID, userID, null);
            return false;
        }else if(userType == 2){
            return true;
        }
        return false;
    }

    private INotifyCallBack<ClassAlbumListCallback> callBack = new INotifyCallBack<ClassAlbumListCallback>() {

        @Override
        public void notifyCallBack(ClassAlbumListCallback data) {
            if(view != null){
                int errorCode = data.getErrorCode();
                // Progress is dismissed for every reply before branching. On error the view's
                // refresh is also ended here; on success the view's handler does that.
                view.dismissProgress();
                if(errorCode != 0){
                    view.completeRefresh();
                    view.showError(errorCode);
                }else{
                    view.handleAlbumListCallback(data);
                }
            }
        }
    };

    private INotifyCallBack<ClassAlbumChangeNotify> albumChangeNotify = new INotifyCallBack<ClassAlbumChangeNotify>() {

        @Override
        public void notifyCallBack(ClassAlbumChangeNotify data) {
            if(view != null){
                // Change notifications also dismiss progress, so any album change closes a
                // progress dialog left open on the list screen.
                view.dismissProgress();
                view.handleAlbumChange(data);
            }

        }
    };
}
