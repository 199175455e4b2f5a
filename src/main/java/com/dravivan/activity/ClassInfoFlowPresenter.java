/*
 * Connects a class information-flow screen to the YueyunClient class, content and friend services.
 * The constructor binds the view and registers a set of listeners, and recycle unregisters the
 * same listeners and drops the view. User actions such as loading the feed, praising, downloading
 * or deleting go to the services, and their results come back later through the listener fields.
 * Each listener forwards to the view only while it is non-null. Lookups like names, roles and
 * album covers are answered at once from local data; when that data is missing, some of them also
 * start a fetch whose result arrives later through the shared UIData callback.
 */
package com.dravivan.activity;

import android.text.TextUtils;
import android.util.Pair;

import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.UINotify;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AuditUserEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoFlowCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassUserInfoChange;
import com.dravivan.sdklib.yueyunsdk.classes.entities.SchoolEntity;
import com.dravivan.sdklib.yueyunsdk.component.file.http.FHttpCallback;
import com.dravivan.sdklib.yueyunsdk.friend.FriendDefine;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;

import java.util.List;

public class ClassInfoFlowPresenter implements ClassInfoFlowContract.Presenter{
    private ClassInfoFlowContract.View view;

    /**
     * Not registered with any service: it is passed with each getClassInformations request, so
     * only feed pages asked for by this presenter arrive here.
     */
    private INotifyCallBack<ClassInfoFlowCallback> infoFlowCallback = new INotifyCallBack<ClassInfoFlowCallback>() {
        @Override
        public void notifyCallBack(ClassInfoFlowCallback data) {
            if (view != null) {
                view.handleClassInfoFlowCallback(data);
            }
        }
    };

    /**
     * Shared by circle detail, praise, read report, affiche and class-user requests. A non-zero
     * error is shown first, but the function id is checked regardless, so even a failed class-user
     * fetch still asks the view to refresh names.
     */
    private INotifyCallBack<UIData> callback = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData data) {
            if (view != null) {
                int errorCode = data.getErrorCode();
                if (errorCode != 0) {
                    view.showError(errorCode);
                }
                if (data.getFuncId() == ClassDefine.FUNC_ID_CMD_XH_CLS_USER1){
                    view.handleClassUserNameChange();
                }
            }
        }
    };

    /**
     * Registered with both the class service and the content service's recommend channel, so
     * changes from either source reach handleClassInfoChange.
     */
    private INotifyCallBack<ClassInfoChangeNotify> infoChangeNotify = new INotifyCallBack<ClassInfoChangeNotify>() {
        @Override
        public void notifyCallBack(ClassInfoChangeNotify data) {
            if (view != null) {
                view.handleClassInfoChange(data);
            }
        }
    };

    /**
     * The payload is ignored; only the fact that a school notice arrived is passed on.
     */
    private INotifyCallBack schoolNotice = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object param) {
            if (view != null) {
                view.handleFSchoolNotice();
            }
        }
    };

    /**
     * Closes any open progress dialog before passing the delete result pair to the view.
     */
    private INotifyCallBack<Pair<Integer, String>> mNotifier = new INotifyCallBack<Pair<Integer, String>>() {
        @Override
        public void notifyCallBack(Pair<Integer, String> pair) {
            if (view != null) {
                view.dismissProgress();
                view.handleDeleteClassDynamicPush(pair);
            }
        }
    };

    /**
     * Closes the progress dialog opened by downLoadFile or downloadFileTcp, then passes on the
     * local path of the downloaded file.
     */
    private INotifyCallBack<String> downLoadNotify = new INotifyCallBack<String>() {
        @Override
        public void notifyCallBack(String path) {
            if (view != null) {
                view.dismissProgress();
                view.handleFileDownloadNotify(path);
            }
        }
    };
    
    private INotifyCallBack<ClassUserInfoChange> notify = new INotifyCallBack<ClassUserInfoChange>() {
        @Override
        public void notifyCallBack(ClassUserInfoChange data) {
            if (view != null) {
                view.handleClassHelpChange(data);
            }
        }
    };
    /**
     * Used only by downloadFileHtp. Only a zero errorDesc reaches the view, so HTTP failures are
     * dropped without a message.
     */
    FHttpCallback mFHttpCallback = new FHttpCallback(){
        @Override
        public void callback(boolean upload, String fileId, int errorDesc) {
            if(errorDesc == 0){
                if(view != null){
                    view.handleFileDownloadHttp();
                }
            }
        }
    };

    /**
     * Receives friend-service notices for NOTIFY_USER_CHANGED. The function id is checked again,
     * so any other id that arrives here is ignored.
     */
    private UINotify<UIData> mNotify = new UINotify<UIData>() {
        @Override
        public void notify(UIData data) {
            if (view != null) {
                if (data.getFuncId() == FriendDefine.NOTIFY_USER_CHANGED) {
                    view.handleClassUserNameChange();
                }
            }
        }
    };

    /**
     * setPresenter runs before registNotify, so the view already holds this presenter when the
     * first notification can arrive.
     */
    ClassInfoFlowPresenter(ClassInfoFlowContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        registNotify();
    }

    /**
     * Every registration here has a matching call in unRegistNotify. A listener added here must
     * also be removed there, or it keeps calling back after recycle.
     */
    private void registNotify(){
        YueyunClient.getClassSercice().registSchoolNotify(schoolNotice);
        YueyunClient.getClassSercice().registClassInfoChangeNotify(infoChangeNotify);
        YueyunClient.getClassSercice().registClassUserChangeNotify(notify);
        YueyunClient.getClassSercice().registFileDownloadNotify(downLoadNotify);
        YueyunClient.getContentService().registRecommend(infoChangeNotify);
        YueyunClient.getClassSercice().registDeleteClassDynamicNotify(mNotifier);
        YueyunClient.getFriendService().registNotifier(FriendDefine.NOTIFY_USER_CHANGED, mNotify);
    }

    @Override
    public void getClassInformations(long timeStamp){
        // The timestamp is passed through unchanged; the result arrives asynchronously through
        // infoFlowCallback.
        YueyunClient.getClassSercice().getClassInformations(timeStamp, infoFlowCallback);
    }

    @Override
    public void downLoadFile(String fileId,int fileType,boolean isThumb,String name){
        // The progress dialog stays open until downLoadNotify dismisses it.
        if(view != null){
            view.showProgress("正在下载，请稍后...");
        }
        YueyunClient.getClassSercice().downloadFileTcp(fileId, fileType, isThumb, name);
    }

    @Override
    public void downloadFileTcp(String circlerId,String fileId,String name,int fileType,boolean isThumb,ClassInfoType classInfoType){
        // Progress is shown only for file items, or for notification items whose fileType is 4.
        // All other downloads run without a dialog.
        if(classInfoType == ClassInfoType.TYPE_FILE && view != null){
            view.showProgress("正在下载，请稍后...");
        }
        if(classInfoType == ClassInfoType.TYPE_NOTIFY
                && fileType == 4
                && view != null){
            view.showProgress("正在下载，请稍后...");
        }
        YueyunClient.getClassSercice().downloadFileTcp(circlerId,fileId,name,fileType,isThumb,classInfoType);
    }

    @Override
    public void downloadFileHtp(String realId) {
        // A second request for a realId that is already downloading is ignored, which avoids
        // duplicate transfers. The URL is OkHttpUtils.getVideoUrl with realId appended.
        if(!YueyunClient.getFileHttpManager().isDownloading(realId)){
            String name = YFileUtils.getFileNameByFileType(3, realId, false, "");
            String filePath = YFileHelper.getPathByName(name);
            YueyunClient.getFileHttpManager().download(realId, filePath, OkHttpUtils.getVideoUrl + realId, null, mFHttpCallback);
        }
    }

    @Override
    public boolean isTeacher(int classID){
        // False when the class is not in local data; true only when its stored role equals 2.
        boolean result = false;
        ClassEntity classEntity = YueyunClient.getClassSercice().queryClass(classID);
        if (classEntity != null){
            if (classEntity.getClassRole() == 2){
                result = true;
            }
        }
        return result;
    }

    @Override
    public void clickHeadView(int sponsorUserId) {

    }

    @Override
    public String getUserNick(int sponsorUserId) {
        return YueyunClient.getFriendService().getUserNick(sponsorUserId);
    }

    @Override
    public void reqCircleContent(int classId, String id) {
        YueyunClient.getClassSercice().reqGetClassCircleDetail(classId, id, callback);
    }

    @Override
    public int getSelfId() {
        return YueyunClient.getSelfId();
    }

    @Override
    public void deleteClassInfo(String id, ClassInfoType classInfoType, int publisher,int classID) {
        // The local copy is always removed. The server delete is sent only when the current user
        // is the publisher: code 2 for class-circle items and 1 for notifications. Any other type
        // is deleted locally only.
        YueyunClient.getClassSercice().deleteClassInfo(id, classInfoType);
        if(publisher == YueyunClient.getSelfId()){
            if(classInfoType == ClassInfoType.TYPE_CLASS_CIRCLE){
                YueyunClient.getClassSercice().reqDeleteClassDynamic(classID,2,id,null);
            }else if(classInfoType == ClassInfoType.TYPE_NOTIFY){
                YueyunClient.getClassSercice().reqDeleteClassDynamic(classID,1,id,null);
            }
        }

    }

    @Override
    public void reportClassInfo(String id, ClassInfoType classInfoType) {

    }

    @Override
    public String getAlbumCover(String content){
        return YueyunClient.getClassSercice().queryAlbumCover(content);
    }

    @Override
    public void clickParise(int classId, String id) {
        YueyunClient.getClassSercice().reqPraiseClassCircle(classId, id, callback);
    }

    @Override
    public void reqInfoReadReport(int classID, String Id, ClassInfoType infoType) {
        YueyunClient.getClassSercice().reqContentIsRead(Id,infoType,classID,callback);
    }

    @Override
    public void reqafficheContent(int classID, String id) {
        YueyunClient.getClassSercice().reqGetAfficheContent(classID, id, callback);
    }

    @Override
    public void recycle() {
        // Listeners are unregistered before view is cleared. Callbacks already on their way then
        // find view null and do nothing.
        unRegistNotify();
        view.setPresenter(null);
        view = null;
    }

    private void unRegistNotify(){
        YueyunClient.getClassSercice().unRegistSchoolNotify(schoolNotice);
        YueyunClient.getClassSercice().unRegistClassInfoChangeNotify(infoChangeNotify);
        YueyunClient.getClassSercice().unRegistClassUserChangeNotify(notify);
        YueyunClient.getClassSercice().unRegistFileDownloadNotify(downLoadNotify);
        YueyunClient.getContentService().unRegistRecommend(infoChangeNotify);
        YueyunClient.getClassSercice().unRegistDeleteClassDynamicNotify(mNotifier);
        YueyunClient.getFriendService().unRegistNotifier(FriendDefine.NOTIFY_USER_CHANGED, mNotify);
    }

    @Override
    public String getClassName(int classID) {
        return YueyunClient.getClassSercice().queryClassName(classID);
    }

    @Override
    public String reqGetClassUserName(int classID, int id) {
        // Returns "" when the class is known but the local database has no name. In that case a
        // fetch is started, and its reply reaches the view through callback as
        // handleClassUserNameChange, so the view must query again to get the name. For a class not
        // held locally, the friend nick is used instead.
        String name = "";
        boolean result = YueyunClient.getClassSercice().isClassExist(classID);
        if (result){
            name = YueyunClient.getClassSercice().reqGetClassUserNameFromDB(classID, id);
            if (TextUtils.isEmpty(name)){
                YueyunClient.getClassSercice().reqGetClassUser(classID, id, callback);
            }
        } else {
            name = getUserNick(id);
        }
        return name;
    }

    @Override
    public boolean isTeacher(int classID, int id) {
        boolean result = false;
        boolean isHave = YueyunClient.getClassSercice().isClassExist(classID);
        if (isHave){
            // A result of -1 means no local record: a fetch is started and false is returned for
            // now. Only 2 yields true. An unknown class returns false without any fetch.
            int ret = YueyunClient.getClassSercice().queryOneUserIsTeacher(classID, id);
            if (ret == -1){
                YueyunClient.getClassSercice().reqGetClassUser(classID, id, callback);
            } else if (ret == 2){
                result = true;
            }
        }
        return result;
    }

    @Override
    public List<AuditUserEntity> getAuditUserList() {
        return YueyunClient.getClassSercice().queryAuditUser();
    }

    @Override
    public Pair<Integer, String> paresClassInfoFlowString(String body) {
        return YueyunClient.getClassSercice().paresClassInfoFlowString(body);
    }

    @Override
    public void queryMySchoolInfo(List<SchoolEntity> schoolEntityList) {
        // The caller's list is handed to the service; nothing is returned.
        YueyunClient.getClassSercice().queryMySchoolInfo(schoolEntityList);
    }


}
