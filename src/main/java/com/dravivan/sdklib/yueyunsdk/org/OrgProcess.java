/*
 * Routes each incoming org-module message to one handler picked by its cid, reading the packet
 * from sharedRspParam set up by BaseProcess. Non-replies go through the first switch to
 * OrgServiceProcess push handlers. Replies go through the second switch to OrgServiceProcess,
 * OrgContentServiceProcess or OrgShareFileProcess. Creating this process also creates the
 * OrgService singleton.
 */
package com.dravivan.sdklib.yueyunsdk.org;

import com.dravivan.sdklib.yueyunsdk.common.service.BaseProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;

import static com.dravivan.sdklib.yueyunsdk.org.OrgDefine.*;

/**
 * Routes the messages of mid 22 by cid: pushes (errno -1) and replies apart, since a push cid
 * may also be a request's.
 */
public class OrgProcess extends BaseProcess {
    /**
     * The OrgServiceProcess singleton; getServiceProcess hands the base class this same instance,
     * so both sides share one object.
     */
    private final OrgServiceProcess sp = OrgServiceProcess.getInstance();

    public OrgProcess() {
        // the service listens for logins from its creation on: make it now, at SDK start
        OrgService.getInstance();
    }

    @Override
    protected void taskProcess() {
        // The cid is read once, before the push check, because the same number can mean a push in
        // one switch and a request's reply in the other.
        int cid = sharedRspParam.getCid();
        // A non-reply is a push: it is handled here, and the return below keeps it out of the
        // reply switch.
        if (!isRsp()) {
            switch (cid) {
                case CID_PUSH_CONTENT:
                    sp.handlePushContent(sharedRspParam);
                    break;
                case CID_PUSH_RELATION:
                    sp.handlePushRelation(sharedRspParam);
                    break;
                case CID_PUSH_ORG_CHANGE:
                    sp.handlePushOrgChange(sharedRspParam);
                    break;
                case CID_PUSH_MEMBER_CHANGE:
                    sp.handlePushMemberChange(sharedRspParam);
                    break;
                case CID_PUSH_JOIN_NOTICE:
                    sp.handlePushJoinNotice(sharedRspParam);
                    break;
                case CID_PUSH_LEAVE_MSG:
                    sp.handlePushLeaveMsg(sharedRspParam);
                    break;
                // A push cid with no case gets only an ack, with no other handling.
                default:
                    sp.ack(sharedRspParam);
                    break;
            }
            return;
        }
        switch (cid) {
            case CID_SYNC_ORGS:
                sp.handleSync(sharedRspParam);
                break;
            case CID_ORG_DETAIL:
                sp.handleDetail(sharedRspParam);
                break;
            // Subscribing and releasing both change my relation to an org, so their replies share
            // handleRelation.
            case CID_SUB_ORG:
            case CID_RELEASE:
                sp.handleRelation(sharedRspParam);
                break;
            case CID_ANSWER_JOIN:
                sp.handleAnswerJoin(sharedRspParam);
                break;
            case CID_CREATE_ORG:
                sp.handleCreate(sharedRspParam);
                break;
            case CID_DEL_ORG:
                sp.handleDelOrg(sharedRspParam);
                break;
            case CID_UPDATE_SUBJECT:
                sp.handleUpdateSubject(sharedRspParam);
                break;
            case CID_SEARCH_ORG:
            case CID_RECOMMEND_ORG:
                sp.handleSearch(sharedRspParam);
                break;
            case CID_SIGN:
                sp.handleSign(sharedRspParam);
                break;
            case CID_MEMBERS:
                sp.handleMembers(sharedRspParam);
                break;
            case CID_ARTICLES:
                sp.handleArticles(sharedRspParam);
                break;
            case CID_LEAVE_MSGS:
            case CID_MY_LEAVE_MSGS:
                sp.handleLeaveMsgList(sharedRspParam);
                break;
            case CID_SEND_LEAVE_MSG:
            case CID_REPLY_LEAVE_MSG:
            case CID_LEAVE_MSG:
                sp.handleOneLeaveMsg(sharedRspParam);
                break;
            case CID_SIGN_LIST:
                sp.handleSignList(sharedRspParam);
                break;
            // Replies about published article content go to the OrgContentServiceProcess
            // singleton, not to sp.
            case CID_PUB_CONTENT:
                OrgContentServiceProcess.getInstance().handlePubContent(sharedRspParam);
                break;
            case CID_CONTENT_DETAIL:
                OrgContentServiceProcess.getInstance().handleContentDetail(sharedRspParam);
                break;
            case CID_CONTENT_PRAISE:
                OrgContentServiceProcess.getInstance().handleContentPraise(sharedRspParam);
                break;
            case CID_PUSH_ARTICLES:
                OrgContentServiceProcess.getInstance().handlePushArticles(sharedRspParam);
                break;
            default:
                // Reply cids without a case are first offered to the shared-file process. Only
                // cids it does not claim reach handlePlain, so this check must stay before that
                // call.
                if (OrgShareFileProcess.handles(cid)) {
                    OrgShareFileProcess.getInstance().handle(sharedRspParam); // shared folders and files
                    break;
                }
                sp.handlePlain(sharedRspParam);
                break;
        }
    }

    @Override
    protected BaseServiceProcess getServiceProcess() {
        // The same sp the dispatch above uses.
        return sp;
    }
}
