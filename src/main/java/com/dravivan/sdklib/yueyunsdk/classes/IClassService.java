package com.dravivan.sdklib.yueyunsdk.classes;

import android.util.Pair;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ActivityDeatilEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AfficheEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AlbumPicListCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AuditUserEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAfficheListCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumListCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassCircleChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassCircleEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassCircleListCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassHomeWorkListCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoFlowCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassMemberEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassUserInfoChange;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ContentRead;
import com.dravivan.sdklib.yueyunsdk.classes.entities.GrowingAlbumEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.GrowingPathCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.HomeWorkEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.MyAboutUser;
import com.dravivan.sdklib.yueyunsdk.classes.entities.NewDepartmentCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.NewDepartmentEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.SchoolEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.StudentEntity;
import com.dravivan.sdklib.yueyunsdk.common.IBaseService;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArticalListCallback;

import java.util.List;

/**
 * 班级管理相关协议
 */

public interface IClassService extends IBaseService {

    /**
     * The callback is raw, so this signature does not fix its result type. Listeners have to cast
     * what they receive. time and pCount are passed as given.
     */
    void reqSyncClassCircle(int classId, long time, int pCount, INotifyCallBack callBack);

    /**
     * Sends the invitee's phone number, role code, name and password together in one call. The
     * result arrives only through the raw callback.
     */
    void reqInviteUserAddClass(int classId, String phoneNum, int role, String name, String pwd, INotifyCallBack callBack );

    /**
     * Identifies the circle entry by its String id. lastTime is passed with it as a long.
     */
    void reqGetCirclePraiseIds(String circleId, long lastTime, INotifyCallBack callBack);

    /**
     * Takes only the class id, with no time or count, unlike the other id requests around it.
     */
    void reqGetHomeWorkID(int classId, INotifyCallBack callBack);

    /**
     * Uses the same time plus pCount pair as reqSyncClassCircle.
     */
    void reqGetAfficheID(int classId, long time, int pCount, INotifyCallBack callBack);

    /**
     * Keyed by departmentId instead of classId, with the same lastTime plus pCount pair.
     */
    void reqFileList(int departmentId, long lastTime, int pCount, INotifyCallBack callBack);
    /**
     * 获取特色校友(动态)
     */
    void getFeaturedAlumniData(long time, boolean isFresh,INotifyCallBack<ContentArticalListCallback> callback);

    /**
     * rightLong and count are passed as given. The callback is raw.
     */
    void reqExaminationList(int classId, long rightLong, int count, INotifyCallBack callback);

    /**
     * The javadoc that starts at the end of this line belongs to getProductDataPresenter, not to
     * getDepartmentData.
     */
    void getDepartmentData(INotifyCallBack<NewDepartmentCallback> callback);/**
     * 获取产品数据
     */
    void getProductDataPresenter(long rightLong, boolean freshFlag, INotifyCallBack<ContentArticalListCallback> callback);

    /**
     * 请求产品数据
     *
     * @param time
     * @param callback
     */
    void getProductData(long time, INotifyCallBack callback);

    /**
     * 获取院系详细信息
     *
     * @param classId
     * @param callback
     */
    void reqClassDepartmentDeatil(int classId, INotifyCallBack callback);

    /**
     * 获取院系ID
     *
     * @param callback
     */
    void reqClassDepartmentID(INotifyCallBack callback);

    /**
     * @param classId
     * @param callback
     */
    void getClassAlbumListUp(int classId, INotifyCallBack<ClassAlbumListCallback> callback);

    /**
     * 获取院系更详细的信息
     *
     * @param newDepartmentEntities
     * @param callback
     */
    void reqClassDepartmentDeatils(List<NewDepartmentEntity> newDepartmentEntities, INotifyCallBack callback);

    /**
     * 获取班级相册数据
     *
     * @param time
     * @param callback
     */
    void getClassAlbumListDown(int classId, long time, INotifyCallBack<ClassAlbumListCallback> callback);

    /**
     * 显示相册内的图片 时间
     *
     * @param time
     * @param callback
     */
    void getAlbumPics(int classId, String albumId, long time, INotifyCallBack<AlbumPicListCallback> callback);


    /**
     * 创建班级相册
     */
    void reqCreateClassAlbum(int classId, String albumName, INotifyCallBack callback);

    /**
     * 向班级相册发布图片
     *
     * @param classId
     * @param albumId
     * @param desc
     * @param picIds
     * @param callback
     */
    void reqPubAlbumPics(int classId, String albumId, String desc, List<String> picIds, INotifyCallBack callback);

    /**
     * 获取老师数据ID
     *
     * @param callback
     */
    void reqTeacherDataID(INotifyCallBack callback);


    /**
     * 获取老师的详细信息
     *
     * @param alumniChangeTime
     * @param callback
     */
    void reqTeacherData(long alumniChangeTime, INotifyCallBack<ContentArticalListCallback> callback);

    /**
     * 请求特色校友数据
     *
     * @param callback
     */
    void reqFeaturedAlumniData(long alumniChangeTime, INotifyCallBack callback);



    /**
     * 注册删除班级动态通知
     *
     * @param callback
     */
    void registDeleteClassDynamicNotify(INotifyCallBack<Pair<Integer, String>> callback);

    /**
     * 请求删除班级动态
     *
     * @param dynamicType
     * @param infoId
     * @param callback
     */
    void reqDeleteClassDynamic(int classId, int dynamicType, String infoId, INotifyCallBack callback);

    /**
     * 获取班级用户信息
     *
     * @param classId
     * @param userId
     * @param callback
     */
    void reqGetClassUser(int classId, int userId, INotifyCallBack callback);

    /**
     * 取消删除班级动态通知
     *
     * @param callback
     */
    void unRegistDeleteClassDynamicNotify(INotifyCallBack<Pair<Integer, String>> callback);

    /**
     * 请求搜索班级
     *
     * @param name
     * @param startNum
     * @param callback
     */
    void rdSearchClass(String name, int startNum, INotifyCallBack callback);

    /**
     * 请求内容阅读状态
     */
    void reqContentIsRead(String infoID, ClassInfoType infoType, int pageIndex, INotifyCallBack callBackUtil);

    /**
     * 注册班级文件下载通知
     *
     * @param callback
     */
    void registFileDownloadNotify(INotifyCallBack callback);

    /**
     * 取消班级文件下载通知
     */
    void unRegistFileDownloadNotify(INotifyCallBack callback);

    /**
     * 请求获取老师学生家长列表
     *
     * @param classId
     * @param callback
     */

    void reqGetClassUserList(int classId, INotifyCallBack callback);

    /**
     * Returns the name directly instead of through a callback. The FromDB name marks this variant
     * as a local database read.
     */
    String reqGetClassUserNameFromDB(int classId, int userId);

    /**
     * Same parameters and synchronous return as the FromDB variant above. The signature alone
     * shows no other difference.
     */
    String reqGetClassUserName(int classId, int userId);

    /**
     * 班级相关通知
     *
     * @param notifyCallBack
     */
    void registClassInfoNewNotify(INotifyCallBack<ClassInfoChangeNotify> notifyCallBack);

    /**
     * Counterpart of registClassInfoNewNotify. Pass the same callback instance that was
     * registered.
     */
    void unRegistClassInfoNewNotify(INotifyCallBack<ClassInfoChangeNotify> notifyCallBack);

    /**
     * 搜索学校
     *
     * @param name
     * @param callback
     */
    void searchSchool(String name, INotifyCallBack callback);

    /**
     * 班级相关通知
     *
     * @param notifyCallBack
     */
    void registClassInfoChangeNotify(INotifyCallBack<ClassInfoChangeNotify> notifyCallBack);

    /**
     * This pair is separate from the New pair above even though both carry ClassInfoChangeNotify.
     * Unregister each through its own method.
     */
    void unRegistClassInfoChangeNotify(INotifyCallBack<ClassInfoChangeNotify> notifyCallBack);

    /**
     * 班级相关通知
     *
     * @param notifyCallBack
     */
    void registClassUserChangeNotify(INotifyCallBack<ClassUserInfoChange> notifyCallBack);

    /**
     * Counterpart of registClassUserChangeNotify. Pass the instance that was registered.
     */
    void unRegistClassUserChangeNotify(INotifyCallBack<ClassUserInfoChange> notifyCallBack);

    /**
     * 班级审核通知
     *
     * @param notifyCallBack
     */
    void registClassAudit(INotifyCallBack<AuditUserEntity> notifyCallBack);

    /**
     * Counterpart of registClassAudit. The payload is a single AuditUserEntity per notification.
     */
    void unRegistClassAudit(INotifyCallBack<AuditUserEntity> notifyCallBack);

    /**
     * 班级圈通知
     *
     * @param notifyCallBack
     */
    void registClassCircleChangeNotify(INotifyCallBack<ClassCircleChangeNotify> notifyCallBack);

    /**
     * Counterpart of registClassCircleChangeNotify. Pass the instance that was registered.
     */
    void unRegistClassCircleChangeNotify(INotifyCallBack<ClassCircleChangeNotify> notifyCallBack);

    /**
     * 班级相册通知
     *
     * @param notifyCallBack
     */
    void registClassAlbumChangeNotify(INotifyCallBack<ClassAlbumChangeNotify> notifyCallBack);

    /**
     * Counterpart of registClassAlbumChangeNotify. Pass the instance that was registered.
     */
    void unRegistClassAlbumChangeNotify(INotifyCallBack<ClassAlbumChangeNotify> notifyCallBack);

    /************************************************
     * 班级圈
     ****************************************************************/

    /**
     * 查询本地班级信息
     *
     * @param classId
     */
    ClassEntity queryClassDetail(int classId);

    /**
     * 获取班级信息流
     *
     * @param callback
     */
    void getClassInformations(long classDynamicTime, INotifyCallBack<ClassInfoFlowCallback> callback);

    /**
     * 批量获取班级圈
     *
     * @param callback
     */
    void reqClassCircleBatch(int classId, List<ClassCircleEntity> circleList, INotifyCallBack callback);

    /**
     * Unlike the Down variant below, this takes no time and has a raw callback, so the result type
     * is not fixed here.
     */
    void getClassCircleListUp(int classId, INotifyCallBack callback);

    /**
     * Takes a time and returns results through a typed ClassCircleListCallback, as
     * getClassAlbumListDown does for albums.
     */
    void getClassCircleListDown(int classId, long time, INotifyCallBack<ClassCircleListCallback> callback);

    /**
     * 获取公告
     *
     * @param classId
     * @param callback
     */
    void reqGetAfficheListUp(int classId, long groupRId, int count, INotifyCallBack<ClassAfficheListCallback> callback);

    /**
     * 获取公告的详细信息
     *
     * @param classId
     * @param infoID
     * @param callback
     */
    void reqGetAfficheContent(int classId, String infoID, INotifyCallBack callback);

    /**
     * 获取公告的详细信息
     */
    void reqGetAfficheDetailList(int classId, List<AfficheEntity> afficheEntityList, INotifyCallBack callback);

    /**
     * 取得作业
     *
     * @param callback
     */
    void reqGetHomeWorkListID(int classId, long time, INotifyCallBack<ClassHomeWorkListCallback> callback);

    /**
     * 取得作业
     *
     * @param classId
     * @param callback
     */
    void reqGetHomeWorkList(int classId, List<HomeWorkEntity> homeWorkEntityList, INotifyCallBack callback);

    /**
     * 获取班级圈详情
     *
     * @param classId
     */
    void reqGetClassCircleDetail(int classId, String infoID, INotifyCallBack callback);


    /**
     * 获取班级信息
     *
     * @param classId
     * @param callback
     */
    void reqGetClassEntity(int classId, INotifyCallBack callback);

    /**
     * 批量获取班级列表
     *
     * @param classEntityList
     * @param callback
     */
    void reqBatchGetClassList(List<ClassEntity> classEntityList, INotifyCallBack callback);

    /**
     * 请求班级列表
     *
     * @param callback
     */
    void reqClassList(INotifyCallBack callback);

    /**
     * 同步班级列表
     *
     * @param callback
     */
    void syncClassList(INotifyCallBack callback);

    /************************************************
     * 班级操作
     ****************************************************************/

    /**
     * 请求创建班级
     *
     * @param callback
     */
    void createClass(int orgId, String className, String educationalStage, String grade, int enrollmentYear, int classType, INotifyCallBack callback);

    /**
     * 配置班级：修改班级名称
     *
     * @param classId
     * @param classStatus
     * @param className
     * @param callback
     */
    void updateClass(int classId, int classStatus, String className, INotifyCallBack callback);

    /**
     * 修改班级名称
     *
     * @param classId
     * @param className
     * @param changeStatus
     * @param callback
     */
    void updateClassName(int classId, String className, int changeStatus, INotifyCallBack callback);

    /**
     * 学生绑定列表获取接口
     *
     * @param classId
     * @param callback
     */
    void reqClassStudent(int classId, INotifyCallBack callback);

    /**
     * 家长进行绑定学生
     *
     * @param callback
     */
    void bindingNewStudent(int classId, String studentName, String studentPhone, INotifyCallBack callback);

    /**
     * 家长绑定学生
     *
     * @param studentId
     * @param classId
     * @param relationName
     * @param relationPhone
     * @param callback
     */
    void bindingStudent(int studentId, int classId, String relationName, String relationPhone, INotifyCallBack callback);

    /**
     * 获取本地学校信息
     *
     * @param mySchoolEntities
     */
    void queryMySchoolInfo(List<SchoolEntity> mySchoolEntities);

    /**
     * 解散班级
     *
     * @param callback
     */
    void reqClassDissolve(int classId, INotifyCallBack callback);

    /**
     * 请求发布班级公告接口
     *
     * @param classId
     * @param sendContent
     * @param selectPhotoList
     * @param callback
     */
    void reqPubAffiche(String sendContent, int classId, List<FileParam> selectPhotoList, INotifyCallBack callback);

    /**
     * 搜索班级
     *
     * @param school_code
     * @param callback
     */
    void searchClass(String school_code, INotifyCallBack callback);

    /**
     * 请求发布班级圈接口
     *
     * @param classId
     * @param sendContent
     * @param selectPhotoList
     * @param callback
     */
    void reqPubClassCircle(String sendContent, int classId, List<FileParam> selectPhotoList, INotifyCallBack callback);

    /**
     * 请求学生所在班级
     *
     * @param classId
     * @param callback
     */
    void reqStudentClass(int classId, INotifyCallBack callback);

    /**
     * 特殊学校申请 根据province和city
     *
     * @param schoolName
     * @param contact
     * @param type
     * @param province
     * @param city
     * @param area
     * @param setupTime
     * @param phone
     * @param areaSize
     * @param address
     * @param propertyPrice
     * @param jpgURL
     * @param age
     * @param callback
     */
    void schoolApply(String schoolName, String contact, int type, String province, String city, String area, long setupTime, String phone, long areaSize, String address, String propertyPrice, List<String> jpgURL, String age, INotifyCallBack callback);

    /**
     * 特殊学校申请成功后，请求添加学校，老师绑定
     *
     * @param callback
     */
    void addSchool(String gradeSchoolName, String areaSchoolName, int propertyType, INotifyCallBack callback);

    /**
     * 本地 查询特殊学校名
     */
    List<String> getAllSubjects();

    /**
     * 手动添加学校时，保存新添加学校
     * @param gradeSchoolName
     */
    void insertSubject(String gradeSchoolName);

    /**
     * 是否有针对学生的引导
     *
     * @return
     */
    boolean helpExist();

    /**
     * 要不要推荐班级
     *
     * @param userId
     * @param callback
     */
    void reqRecommendClass(int userId, INotifyCallBack callback);

    /**
     * 获取需要推荐的班级
     * @param userId
     * @param callback
     */
    void reqRecommendOrg(int userId, INotifyCallBack callback);

    /**
     * 该班级 本地没有数据
     *
     * @param classId
     * @return
     */
    boolean isClassDetailExist(String classId);

    /**
     * 班级名称
     *
     * @param classId
     * @return
     */
    String queryClassName(int classId);

    /**
     * 请求申请名单
     *
     * @param classId
     * @param callback
     */
    void reqAuditList(int classId, long auditStatus, INotifyCallBack callback);

    /**
     * 本地查询 申请名单
     *
     * @return
     */
    List<AuditUserEntity> queryAuditUser();

    /**
     * 本地查询 该班级申请名单
     *
     * @param classId
     * @return
     */
    List<AuditUserEntity> queryAuditUser(int classId);

    /**
     * 删除申请记录
     *
     * @param notifyId
     */
    void deleteAuditUser(String notifyId);

    /**
     * 我所关联的班级
     *
     * @param classEntities
     */
    void queryMyClass(List<ClassEntity> classEntities);

    /**
     * 单个班级是否存在
     *
     * @param classId
     * @return
     */
    boolean isClassExist(int classId);

    /**
     * 同意  拒绝名单
     *
     * @param classId
     * @param notifyId
     * @param changeResult 0 拒绝 1同意
     * @param callback
     */
    void reqAuthstrUser(String notifyId, int classId, int changeResult, INotifyCallBack callback);

    /**
     * 本地查询 班级信息
     *
     * @param classId
     * @return
     */
    ClassEntity queryClass(int classId);

    /**
     * 从模型本地信息，查询用户姓名
     *
     * @param classId
     * @return
     */
    StudentEntity queryStudentInfo(int classId);

    /**
     * 根据班级ID 查询班级用户列表
     * @param entityList
     * @param classId
     */
    void queryMemberList(List<ClassMemberEntity> entityList, int classId);

    /**
     * 删除班级成员本地数据
     */
    void deleteMemberWhrereClassID(int classId);

    /**
     * 你的班级 查询
     * @param classEntityList
     */
    void queryPublishClass(List<ClassEntity> classEntityList);

    /**
     * 我的关注
     * @param myAboutUser
     */
    void queryMyAboutUser(List<MyAboutUser> myAboutUser);

    /**
     * 获取我的关注信息
     * @param callback
     */
    void reqMyAboutUser(INotifyCallBack callback);

    /**
     * 本地查询 该班级 哪些用户未查阅
     * @param contentId
     * @param contentType
     */
    List<ContentRead>  queryContentUser(String contentId, int contentType);

    /**
     * 该班级所有学生
     * @param classId
     * @return
     */
    List<StudentEntity> queryInClassStudentAll(int classId);

    /**
     * PUSH
     *
     * @param config
     */
    void configClassPush(boolean config);

    /**
     * Getter paired with configClassPush above.
     */
    boolean getClassPush();

    /**
     * Setter paired with getAuditPush below.
     */
    void configAuditPush(boolean config);

    /**
     * Getter paired with configAuditPush.
     */
    boolean getAuditPush();

    /**
     * No config setter for this value appears in this interface.
     */
    boolean getCustomModuleReq();

    /**
     * 是否请求特色校友
     */
    boolean getFeaturedAlumniReq();

    /**
     * PUSH
     *
     * @param config
     */
    void configSchoolNotice(boolean config);

    /**
     * Getter paired with configSchoolNotice above.
     */
    boolean getSchoolNotice();

    /**
     * The callback is raw. Pair each registration with unRegistSchoolNotify using the same
     * instance.
     */
    void registSchoolNotify(INotifyCallBack callback);

    /**
     * Counterpart of registSchoolNotify.
     */
    void unRegistSchoolNotify(INotifyCallBack callback);

    /**
     * Setter paired with getActivityInfo below.
     */
    void configActivityInfo(boolean config);

    /**
     * Getter paired with configActivityInfo.
     */
    boolean getActivityInfo();

    /**
     * 清除班级成员用户本地数据
     *
     * @param classId
     * @param userId
     */
    void deleteClassMemberDB(int classId, int userId);

    /**
     * 查询老师 是不是在此班级
     *
     * @param classId
     * @param userId
     * @return
     */
    int queryOneUserIsTeacher(int classId, int userId);

    /**
     * 活动 排行榜
     */
    List<ActivityDeatilEntity> getActivityList(long time);

    /**
     * Fetches asynchronously through the raw callback, whereas getActivityEntity below returns a
     * value directly.
     */
    void reqActivityDetail(String activityId, INotifyCallBack callback);

    /**
     * 用户发起 提交活动信息
     */
    void submitActivityInfo(String contentId, long activeTime, int activeSign, String activeTitle, String activeD , int needCount, String activeAddress, String activeJumpUrl, INotifyCallBack callback);


    /**
     * Synchronous lookup by contentId, with no callback.
     */
    ActivityDeatilEntity getActivityEntity(String contentId);


    /**
     * 发布作业
     *
     * @param description
     * @param title
     * @param classId
     * @param files
     * @param callback
     */
    void reqPublishHomeWork(String description, String title, int classId, List<FileParam> files, INotifyCallBack callback);


    /**
     * 提交考试成绩
     *
     * @param classId
     * @param infoID
     * @param time
     * @param scoreList
     * @param callback
     */
    void reqParentsGetResult(int classId, String infoID, long time, List<Integer> scoreList, INotifyCallBack callback);

    /*********************************
     * 班级图谱树状图
     ********************************/
    /**
     * 树状图，班级图片拼接
     *
     * @param classEntity
     */
    String queryAlbumCover(String classEntity);

    /**
     * Has the same parameters as reqGetClassUserList. The Sync prefix is the only difference the
     * signature shows.
     */
    void reqSyncGetClassUserList(int classId, INotifyCallBack callback);

    /**
     * 过滤 表白墙标示
     *
     * @param paresStr
     * @return
     */
    Pair<Integer, String> paresClassInfoFlowString(String paresStr);

    /*********************************
     * 文件部分
     ********************************/
    /**
     * 下载课件数据接口(压缩包)
     *
     * @param url
     * @param offSize
     * @param isEncrypt
     * @param filePath
     */
    void downloadFileTcp(String url, int offSize, boolean isEncrypt, String filePath);

    /**
     * 下载课件 或 公告
     *
     * @param downLoadID
     * @param savePath
     * @param fileName
     * @param offSize
     * @param isEncrypt
     * @param downLoadWay
     */
    void downloadFileTcp(String downLoadID, String savePath, String fileName, int offSize, boolean isEncrypt, ClassInfoType downLoadWay);

    /**
     * 下载班级圈文件
     *
     * @param downLoadID
     * @param savePath
     * @param fileName
     * @param offSize
     * @param isEncrypt
     */
    void downloadCircleFileTcp(String downLoadID, String savePath, String fileName, int offSize, boolean isEncrypt);


    /**
     * 请求获取成长相册列表
     */
    void getGrowingAlbumList(int classId, int status, long time, INotifyCallBack<GrowingPathCallback> callback);

    /**
     * 亮相，点赞
     *
     * @param contentID
     * @param callback
     */
    void reqPraiseClassCircle(int classId, String contentID, INotifyCallBack callback);

    /**
     * 班级信息 点击后，传递的ID
     *
     * @param contentID
     * @param infoType
     * @param time
     */
    void insertClassInformation(String contentID, ClassInfoType infoType, long time);

    /**
     * 删除本地班级信息
     *
     * @param contentID
     * @param infoType
     */
    void deleteClassInfo(String contentID, ClassInfoType infoType);

    /*********************************
     * 论文部分(简洁功能部分)
     ********************************/
    /**
     * 获取课后论文列表
     */
    void reqClassDissertationList(int classId, long startIndex, INotifyCallBack callback);

    /**
     * 发布论文
     *
     * @param firstFile
     * @param callback
     */
    void reqPubClassDissertation(int classId, String title, FileParam firstFile, List<FileParam> files, int attach, int projectGradeStatus, INotifyCallBack callback);

    /**
     * 发布论文(带内容)
     *
     * @param firstFile
     * @param files
     * @param content
     * @param callback
     */
    void reqPubClassDissertation(int classId,String title,FileParam firstFile,List<FileParam> files,int attach, int projectGradeStatus,String content,INotifyCallBack callback);

    /**
     * 退出班级
     *
     * @param classId
     * @param userId
     * @param callback
     */
    void reqQuitClass(int classId, int userId, INotifyCallBack callback);


    /**
     *
     * @param growingId
     * @param albumType
     * @param title
     * @param desc
     * @param files
     * @param callback
     */
    void updateGrowingPathInfo(int growingId,int albumType,String title, String desc, List<FileParam> files, INotifyCallBack callback);


    /**
     *
     * @param gradeSchoolEntity
     */
    void publishGrowingAlbum(GrowingAlbumEntity gradeSchoolEntity, INotifyCallBack notifyCallBack);

    /**
     * 编辑成长相册和云相册，修改或者删除
     */
    void reqGrowingAlbum(int changeType, int albumId, long albumTime, INotifyCallBack notifyCallBack);


    /**
     *
     * @param growingAlbumEntity
     * @param notifyCallBack
     */
    void reqUploadGrowingAlbum(GrowingAlbumEntity growingAlbumEntity, INotifyCallBack notifyCallBack);



}
