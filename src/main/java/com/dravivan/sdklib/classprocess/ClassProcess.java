/*
 * Picks, for each class-module message the base class hands to taskProcess, the one
 * ClassServiceProcess handler that parses it. A message that is not a reply is acked first. The
 * handler object is the ClassServiceProcess singleton, which also serves as this process's service
 * process, so routing and the base class share one object and its state. The switch is a fixed
 * table from cid to handler. Several cids share a handler, and any cid without a case falls to
 * handleNullResult.
 */
package com.dravivan.sdklib.classprocess;

import com.dravivan.sdklib.yueyunsdk.common.entities.RspParam;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;

/**
 * Routes the messages of the class module (mid 33) by cid to ClassServiceProcess's handlers.
 * Pushes (errno -1) are acked first.
 */
public class ClassProcess extends BaseProcess {
    /**
     * Taken from the singleton when this process is built, so every message goes to the same
     * object that getServiceProcess returns.
     */
    private final ClassServiceProcess p = ClassServiceProcess.getInstance();

    @Override
    protected void taskProcess() {
        // The message being processed, which the base class places in sharedRspParam before
        // calling taskProcess.
        RspParam r = sharedRspParam;
        // The ack is sent before the switch, so it goes out whatever the handler below then does
        // with the message.
        if (!isRsp()) {
            p.ack(r);
        }
        // Only the low byte picks the case, so a cid that carries the module id in its top byte
        // still matches: 0x21000014 & 0xff is 0x14, CLASS_DETAIL.
        switch (r.getCid() & 0xff) {
            case ClassCid.SYNC: p.handleClassSync(r); break;
            case ClassCid.CREATE: p.handleClassEntityRefresh(r); break;
            case ClassCid.UPDATE: p.handleClassAck(r); break;
            case ClassCid.BATCH_CLASSES: p.handleClassList(r); break;
            case ClassCid.CLASS_DETAIL: p.handleClassDetail(r); break;
            case ClassCid.SEARCH_SCHOOL: p.handleSchoolList(r); break;
            case ClassCid.ADD_SCHOOL: p.handleIntResult(r); break;
            case ClassCid.BIND_NEW_STUDENT: p.handleCountResult2(r); break;
            case ClassCid.BIND_STUDENT: p.handleCountResult1(r); break;
            case ClassCid.UPDATE_NICK: p.handleRawNotify(r); break;
            case ClassCid.USER_CHANGE_PUSH: p.handleClassUserChange(r); break;
            case ClassCid.MEMBER_LIST: p.handleClassMemberList(r); break;
            case ClassCid.MEMBER_GET: p.handleClassUserGet(r); break;
            case ClassCid.INVITE: p.handleClassInfoAck(r); break;
            case ClassCid.AUDIT_PUSH: p.handleAuditUserPush(r); break;
            case ClassCid.AUDIT_HANDLE: p.handleTextResult(r); break;
            case ClassCid.SEARCH_CLASS: p.handleClassListRefresh(r); break;
            case ClassCid.CONTENT_READ: p.handleContentIsRead(r); break;
            case ClassCid.CONTENT_READ_PUSH: p.handleContentReadPush(r); break;
            // The homework, notice and circle publish replies all go through handleNullSuccess, so
            // they are handled alike.
            case ClassCid.HOMEWORK_PUB: p.handleNullSuccess(r); break;
            case ClassCid.HOMEWORK_PUSH: p.handleHomeWorkPush(r); break;
            case ClassCid.HOMEWORK_LIST: p.handleHomeWorkList(r); break;
            case ClassCid.HOMEWORK_IDS: p.handleHomeWorkListByType(r); break;
            case ClassCid.NOTICE_PUB: p.handleNullSuccess(r); break;
            case ClassCid.NOTICE_PUSH: p.handleNoticePush(r); break;
            case ClassCid.NOTICE_IDS: p.handleNoticeListByType(r); break;
            case ClassCid.NOTICE_LIST: p.handleNoticeList(r); break;
            case ClassCid.NOTICE_DETAIL: p.handleAfficheDetail(r); break;
            case ClassCid.ALBUM_CREATE: p.handleCreateAlbum(r); break;
            case ClassCid.ALBUM_PUSH: p.handleClassAlbumPush(r); break;
            case ClassCid.ALBUM_LIST: p.handleClassAlbumList(r); break;
            case ClassCid.ALBUM_PICS_PUB: p.handleAlbumPicsResult(r); break;
            case ClassCid.ALBUM_PICS_PUSH: p.handlePubAlbumPicsPush(r); break;
            case ClassCid.ALBUM_PICS: p.handleClassAlbmSync(r); break;
            case ClassCid.RECOMMEND_ORG: p.handleOrgList(r); break;
            case ClassCid.CIRCLE_PUB: p.handleNullSuccess(r); break;
            case ClassCid.CIRCLE_PUSH: p.handleClassCirclePush(r); break;
            case ClassCid.CIRCLE_SYNC: p.handleClassCircleListSync(r); break;
            case ClassCid.CIRCLE_LIST: p.handleClassCircleList(r); break;
            case ClassCid.CIRCLE_PRAISE: p.handlePraiseCircle(r); break;
            case ClassCid.CIRCLE_PRAISE_PUSH: p.handlePraisePush(r); break;
            case ClassCid.CIRCLE_PRAISE_LIST: p.handleCirclePraiseList(r); break;
            case ClassCid.AUDIT_LIST: p.handleAuditUserList(r); break;
            case ClassCid.ABOUT_USERS: p.handleMyAboutUserList(r); break;
            case ClassCid.CIRCLE_DETAIL: p.handleClassCircleDetail(r); break;
            case ClassCid.EXAM_PUSH: p.handleExamRecordPush(r); break;
            case ClassCid.EXAM_LIST: p.handleExamRecordList(r); break;
            case ClassCid.EXAM_RESULT: p.handleExaminationList(r); break;
            case ClassCid.QUIT: p.handleDetailIdResult(r); break;
            case ClassCid.DISSOLVE: p.handleClassRemoved(r); break;
            case ClassCid.FILE_PUSH: p.handleClassFilePush(r); break;
            case ClassCid.FILE_LIST: p.handleClassFileList(r); break;
            // STUDENT_LIST and STUDENT_CLASSES (two lines below) share handleStudentList.
            case ClassCid.STUDENT_LIST: p.handleStudentList(r); break;
            case ClassCid.TEACHER_DATA: p.handleArticleList(r); break;
            case ClassCid.STUDENT_CLASSES: p.handleStudentList(r); break;
            case ClassCid.TRACK_RECORD_PUSH: p.handleTrackRecordPush(r); break;
            case ClassCid.ACTIVITY_PUSH: p.handleActivityPush(r); break;
            case ClassCid.ACTIVITY_DETAIL: p.handleActivityDetail(r); break;
            case ClassCid.ACTIVITY_SUBMIT: p.handleActivityAck(r); break;
            case ClassCid.ACTIVITY_VALUE: p.handleActivityIntResult(r); break;
            case ClassCid.PRODUCT_DATA: p.handleSchoolNoticeList(r); break;
            case ClassCid.SCHOOL_NOTICE_PUSH: p.handleSchoolNoticePush(r); break;
            case ClassCid.SCHOOL_ARTICLE: p.handleSchoolArticleList(r); break;
            case ClassCid.RECOMMEND_CLASS: p.handleRecommendClassList(r); break;
            case ClassCid.SEARCH_CLASS_NAME: p.handleClassListUpdate(r); break;
            // Same handler as the default case.
            case ClassCid.GROWING_CHANGE: p.handleNullResult(r); break;
            // SCHOOL_APPLY and GROWING_PUB both end in handleSilentAck.
            case ClassCid.SCHOOL_APPLY: p.handleSilentAck(r); break;
            case ClassCid.GROWING_PUB: p.handleSilentAck(r); break;
            case ClassCid.GROWING_PUSH: p.handleGrowingAlbumPush(r); break;
            case ClassCid.GROWING_LIST: p.handleDataResult(r); break;
            case ClassCid.GROWING_UPDATE: p.handleDepartmentAck(r); break;
            case ClassCid.DEPARTMENT_IDS: p.handleDepartmentList(r); break;
            case ClassCid.DEPARTMENT_DETAILS: p.handleDepartmentListRefresh(r); break;
            case ClassCid.DEPARTMENT_DETAIL: p.handleDepartmentDetail(r); break;
            // This push is answered by calling a request method of the handler object, not a
            // handle method.
            case ClassCid.DEPARTMENT_CHANGE_PUSH: p.requestDepartmentDetail(r); break;
            case ClassCid.DISSERTATION_PUB: p.handleDissertationAck(r); break;
            case ClassCid.DISSERTATION_LIST: p.handleDissertationList(r); break;
            case ClassCid.DISSERTATION_PUSH: p.handleDissertationPush(r); break;
            case ClassCid.DELETE: p.handleDeleteAck(r); break;
            case ClassCid.DELETE_PUSH: p.handleClassInfoDelete(r); break;
            case ClassCid.CIRCLE_CHANGE_PUSH: p.handleClassCircleChange(r); break;
            // Cids with no case end here, for example the gaps 0x1E and 0x33.
            default: p.handleNullResult(r); break;
        }
    }

    @Override
    protected BaseServiceProcess getServiceProcess() {
        // The same instance the switch calls, so the base class and the routing work on one
        // object.
        return p;
    }
}
