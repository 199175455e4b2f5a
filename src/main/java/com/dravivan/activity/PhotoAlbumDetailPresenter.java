/*
 * Connects the album detail screen to the YueyunClient class service. Requests for an album's
 * pictures and for uploads go out through the service, with callbacks held in fields, and each
 * reply is routed back to the view. The constructor binds the presenter to the view and registers
 * for album change notifications. recycle undoes both, and after that every callback sees a null
 * view and drops its result.
 */
package com.dravivan.activity;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AlbumPicListCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumChangeNotify;

import java.util.List;

public class PhotoAlbumDetailPresenter implements PhotoAlbumDetailContract.Presenter {

    private PhotoAlbumDetailContract.View view;

    /**
     * The presenter hands itself to the view through setPresenter before it registers. That way
     * the view's presenter field is already set when the caller's onCreate continues.
     */
    PhotoAlbumDetailPresenter(PhotoAlbumDetailContract.View view){
        this.view = view;
        this.view.setPresenter(this);
        registNotify();
    }

    private void registNotify(){
        YueyunClient.getClassSercice().registClassAlbumChangeNotify(albumChangeNotify);
    }

    @Override
    public void reqPubAlbumPics(int classId,String albumId,String albumName,List<String> picPaths) {
        YueyunClient.getClassSercice().reqPubAlbumPics(classId,albumId,albumName,picPaths,callback);
    }

    @Override
    public void reqGetAlbumPics(int classId, String albumId, long timestamp) {
        YueyunClient.getClassSercice().getAlbumPics(classId,albumId,timestamp,picListCallback);
    }

    @Override
    public void recycle() {
        unRegistNotify();
        view.setPresenter(null);
        view = null;
    }

    private void unRegistNotify(){
        YueyunClient.getClassSercice().unRegistClassAlbumChangeNotify(albumChangeNotify);
    }

    @Override
    public boolean isInThisClass(int classID) {
        return YueyunClient.getClassSercice().isClassExist(classID);
    }

    /**
     * Upload result handler. It dismisses progress in every case and shows an error only for a
     * nonzero code. It then calls handlePubAlbumPics whether the upload succeeded or failed.
     */
    private INotifyCallBack<UIData> callback = new INotifyCallBack<UIData>() {

        @Override
        public void notifyCallBack(UIData data) {
            if(view != null){
                int errorCode = data.getErrorCode();
                view.dismissProgress();
                if(errorCode != 0){
                    view.showError(errorCode);
                }
                view.handlePubAlbumPics();
            }
        }
    };

    /**
     * Picture list handler. On a nonzero code it ends the refresh itself before reporting the
     * error. On success the view's handler is left to end the refresh.
     */
    private INotifyCallBack<AlbumPicListCallback> picListCallback = new INotifyCallBack<AlbumPicListCallback>() {

        @Override
        public void notifyCallBack(AlbumPicListCallback data) {
            if(view != null){
                int errorCode = data.getErrorCode();
                if(errorCode != 0){
                    view.completeRefresh();
                    view.showError(errorCode);
                }else{
                    view.handleAlbumPicListCallback(data);
                }
            }
        }
    };

    /**
     * Passes change notifications through unchanged. Unlike the album list presenter's handler, it
     * does not dismiss progress first.
     */
    private INotifyCallBack<ClassAlbumChangeNotify> albumChangeNotify = new INotifyCallBack<ClassAlbumChangeNotify>() {

        @Override
        public void notifyCallBack(ClassAlbumChangeNotify data) {
            if(view != null){
                view.handleAlbumChange(data);
            }
        }
    };
}
