/*
 * Hands each incoming enterprise-module message, read from the inherited sharedRspParam, to one
 * handler, first choosing by push or reply and then by cid. Nearly every handler is a method of
 * the EntServiceProcess singleton held in sp; only the enterprise-post reply goes to
 * OldEntServiceProcess. The constructor's getInstance calls are made only to create the two
 * service singletons, and their results are dropped. getServiceProcess gives the base class the
 * same sp that receives the dispatched messages.
 */
package com.dravivan.sdklib.yueyunsdk.ent;

import com.dravivan.sdklib.yueyunsdk.common.service.BaseProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;

import static com.dravivan.sdklib.yueyunsdk.ent.EntDefine.*;

/**
 * Routes the messages of mid 51 by cid: pushes (errno -1) and replies apart. The reply to
 * OldEntService's request (cid 0x27) goes to {@link OldEntServiceProcess}, where its callback is.
 */
public class EntProcess extends BaseProcess {
    /**
     * Fetched once, so that taskProcess and getServiceProcess always use the same handler object.
     */
    private final EntServiceProcess sp = EntServiceProcess.getInstance();

    public EntProcess() {
        // the services listen for logins from their creation on: make them now, at SDK start
        EntService.getInstance();
        OldEntService.getInstance();
    }

    @Override
    protected void taskProcess() {
        int cid = sharedRspParam.getCid();
        // Pushes are handled in their own switch and the method returns after it, so a push never
        // reaches the reply handlers below, even when its cid matches a reply cid.
        if (!isRsp()) {
            switch (cid) {
                case CID_PUSH_ENT_CHANGE:
                    sp.handlePushEntChange(sharedRspParam);
                    break;
                case CID_PUSH_FREQUENT_CONTACT:
                    sp.handlePushContact(sharedRspParam);
                    break;
                case CID_PUSH_DEMAND_NEW:
                    sp.handlePushDemandNew(sharedRspParam);
                    break;
                case CID_PUSH_DEMAND_HANDLED:
                    sp.handlePushDemandHandled(sharedRspParam);
                    break;
                default:
                    // A push with an unlisted cid is only acknowledged: no handler runs and no
                    // listener is told.
                    sp.ack(sharedRspParam);
                    break;
            }
            return;
        }
        switch (cid) {
            case CID_SYNC:
                sp.handleSync(sharedRspParam);
                break;
            case CID_ENT_LIST:
                sp.handleEntList(sharedRspParam);
                break;
            case CID_AUTH:
                sp.handleAuth(sharedRspParam);
                break;
            case CID_DEPT_SYNC:
                sp.handleDeptSync(sharedRspParam);
                break;
            case CID_DEPT_ADD:
                sp.handleDeptAdd(sharedRspParam);
                break;
            case CID_DEPT_DEL:
                sp.handleDeptDel(sharedRspParam);
                break;
            case CID_EMP_SYNC:
                sp.handleEmpSync(sharedRspParam);
                break;
            case CID_EMP_ADD:
                sp.handleEmpAdd(sharedRspParam);
                break;
            case CID_EMP_DEL:
                sp.handleEmpDel(sharedRspParam);
                break;
            case CID_SEARCH_USER:
                sp.handleSearchUser(sharedRspParam);
                break;
            case CID_FREQUENT_CONTACTS:
                sp.handleFrequentContacts(sharedRspParam);
                break;
            case CID_PUNCH:
                sp.handlePunch(sharedRspParam);
                break;
            case CID_ATTENDANCE_SUMMARY:
                sp.handleSummary(sharedRspParam);
                break;
            case CID_SIGN:
                sp.handleSign(sharedRspParam);
                break;
            // The enterprise-wide and single-person sign-list replies share one handler.
            case CID_SIGN_LIST:
            case CID_USER_SIGN_LIST:
                sp.handleSignList(sharedRspParam);
                break;
            case CID_DEMAND_LAUNCH:
                sp.handleDemandLaunch(sharedRspParam);
                break;
            case CID_DEMAND_HANDLE:
                sp.handleDemandHandle(sharedRspParam);
                break;
            case CID_ENT_POST:
                OldEntServiceProcess.getInstance().handleEnterprisePost(sharedRspParam);
                break;
            default:
                // A reply to any cid without a case here still reaches handlePlain, so its
                // caller's callback is not left waiting.
                sp.handlePlain(sharedRspParam);
                break;
        }
    }

    /**
     * Returns the same instance that handles the messages, so the base class works with one
     * service process.
     */
    @Override
    protected BaseServiceProcess getServiceProcess() {
        return sp;
    }
}
