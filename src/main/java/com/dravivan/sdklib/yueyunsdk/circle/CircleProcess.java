/*
 * Dispatches every message of the circle module to one handler of the CircleServiceProcess
 * singleton. isRsp() splits the flow first: pushes are matched on the low byte of their cid,
 * replies on the whole cid. Several reply cids share a handler, and any cid without a case gets
 * only an ack (pushes) or handlePlain (replies).
 */
package com.dravivan.sdklib.yueyunsdk.circle;

import com.dravivan.sdklib.yueyunsdk.common.service.BaseProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;

/**
 * Routes the messages of mid 20 by cid: pushes (errno -1) and replies apart; pushes of other
 * cids are acked and dropped.
 */
public class CircleProcess extends BaseProcess {
    private final CircleServiceProcess sp = CircleServiceProcess.getInstance();

    public CircleProcess() {
        // the service listens for logins from its creation on: make it now, at SDK start
        CircleService.getInstance();
    }

    @Override
    protected void taskProcess() {
        if (!isRsp()) {
            // Masking with 0xff keeps only the low 8 bits, e.g. 0x0103 & 0xff = 0x03, so bits
            // above them do not change which push case is taken.
            switch (sharedRspParam.getCid() & 0xff) {
                case CircleService.CID_PUSH_NEW_SHARE:
                    sp.handlePushNewShare(sharedRspParam);
                    break;
                case CircleService.CID_PUSH_SHARE_CHANGE:
                    sp.handlePushShareChange(sharedRspParam);
                    break;
                case CircleService.CID_PUSH_DEL_SHARE:
                    sp.handlePushDelShare(sharedRspParam);
                    break;
                case CircleService.CID_PUSH_COMMENT:
                    sp.handlePushComment(sharedRspParam);
                    break;
                // Unknown pushes are acked but reach no handler and no screen.
                default:
                    sp.ack(sharedRspParam);
                    break;
            }
            // The return keeps a push from also running the reply switch below.
            return;
        }
        // Unlike the push switch, this one compares the full cid, with no mask.
        switch (sharedRspParam.getCid()) {
            case CircleService.CID_COLLECTIONS:
                sp.handleCollections(sharedRspParam);
                break;
            case CircleService.CID_COLLECT:
                sp.handleCollect(sharedRspParam);
                break;
            case CircleService.CID_DEL_COLLECTION:
                sp.handleDelCollection(sharedRspParam);
                break;
            case CircleService.CID_SHARE_LIST:
            // The full share list and one user's share list are both handled by handleShareList.
            case CircleService.CID_USER_SHARE_LIST:
                sp.handleShareList(sharedRspParam);
                break;
            case CircleService.CID_SEND_SHARE:
                sp.handleSendShare(sharedRspParam);
                break;
            case CircleService.CID_FORWARD:
                sp.handleForward(sharedRspParam);
                break;
            case CircleService.CID_DEL_SHARE:
                sp.handleDelShare(sharedRspParam);
                break;
            case CircleService.CID_PRAISE:
            case CircleService.CID_CANCEL_PRAISE:
            case CircleService.CID_GET_SHARE:
                // Praise, cancel-praise and get-share replies all go through handleOneShare.
                sp.handleOneShare(sharedRspParam);
                break;
            case CircleService.CID_SHARE_CONTENT:
                sp.handleShareContent(sharedRspParam);
                break;
            case CircleService.CID_COMMENT_LIST:
                sp.handleCommentList(sharedRspParam);
                break;
            case CircleService.CID_SEND_COMMENT:
                sp.handleSendComment(sharedRspParam);
                break;
            case CircleService.CID_DEL_COMMENT:
                sp.handleDelComment(sharedRspParam);
                break;
            case CircleService.CID_COMMENT_ADDITION:
                sp.handleCommentAddition(sharedRspParam);
                break;
            default:
                // Any other reply cid goes to handlePlain.
                sp.handlePlain(sharedRspParam);
                break;
        }
    }

    @Override
    protected BaseServiceProcess getServiceProcess() {
        return sp;
    }
}
