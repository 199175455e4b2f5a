/*
 * Contract pairing a presenter and a view for a class information feed. The presenter covers file
 * downloads (by HTTP and TCP), fetching circle and notice content, lookups of names, roles and
 * album covers, likes, deletion, reporting and read reports. Methods that return a value answer
 * directly. The void request methods return nothing, so their results reach the screen through the
 * View callbacks: downloaded files, info changes, deletion pushes, notice refreshes and nickname
 * changes.
 */
package com.dravivan.activity;

import android.util.Pair;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AuditUserEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoFlowCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassUserInfoChange;
import com.dravivan.sdklib.yueyunsdk.classes.entities.SchoolEntity;

import java.util.List;

public interface ClassInfoFlowContract {

    interface Presenter extends BasePresenter {

        /**
         * Three download entry points differ in what they take: a bare URL, a URL with class type,
         * a download flag and a file name, or a URL with file ID, class ID, crop flag and info
         * type.
         */
        void downloadFileHtp(String url);

        void downLoadFile(String downUrl, int classType, boolean isDownLoadFile, String fileName);

        void downloadFileTcp(String downUrl, String fId, String fileName, int classId, boolean isCropPic, ClassInfoType classInfoType);

        void reqCircleContent(int classID, String circleId);

        /**
         * Same parameters as the circle request, used for notice content.
         */
        void reqafficheContent(int classID, String circleId);

        String getClassName(int classId);

        //获取我关注校园的列表
        void queryMySchoolInfo(List<SchoolEntity> schools);

        String getUserNick(int uid);

        //获取审核用户列表
        List<AuditUserEntity> getAuditUserList();

        //得到当前Id
        int getSelfId();

        //点赞
        void clickParise(int id, String nick);

        //点击头像
        void clickHeadView(int userId);

        //获得相册封面
        String getAlbumCover(String coverId);

        //我是否为班级老师
        boolean isTeacher(int classId, int selfId);

        //我是否为班级老师
        boolean isTeacher(int classId);

        //删除班级信息
        void deleteClassInfo(String reqParam, ClassInfoType classInfoType, int mark, int mClassID);

        //举报
        void reportClassInfo(String reqParam, ClassInfoType mClassInfoType);

        //拉取文章接口
        void getClassInformations(long day);

        //获取班级用户昵称
        String reqGetClassUserName(int classId, int userId);

        //上报信息已读
        void reqInfoReadReport(int classId, String classParam, ClassInfoType classInfoType);

        //解析通知
        Pair<Integer, String> paresClassInfoFlowString(String reqParam);
    }

    /**
     * Callbacks through which the presenter delivers results and pushes to the screen.
     */
    interface View extends BaseView<Presenter> {
        //启动打开文件
        void handleFileDownloadNotify(String filePath);

        //班级信息返回
        void handleClassInfoChange(ClassInfoChangeNotify flowEntity);

        //班级信息返回
        void handleClassHelpChange(ClassUserInfoChange userEntity);

        //班级信息返回
        void handleClassInfoFlowCallback(ClassInfoFlowCallback flowEntity);

        //班级动态删除推送
        void handleDeleteClassDynamicPush(Pair<Integer, String> pair);

        //下载文件返回
        void handleFileDownloadHttp();

        //公告刷新
        void handleFSchoolNotice();

        //更换班级昵称返回
        void handleClassUserNameChange();
    }
}
