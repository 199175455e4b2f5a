/*
 * Dispatches each message that reaches this process to one method of the AuthServiceProcess
 * singleton, chosen from the shared reply's mid and cid. Account messages are checked first; every
 * other mid, not only 18, falls through to the login switch.
 */
package com.dravivan.sdklib.yueyunsdk.auth;

import com.dravivan.sdklib.yueyunsdk.common.service.BaseProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;

/**
 * Routes the messages of mid 16 (account) and mid 18 (login) by cid.
 */
public class AuthProcess extends BaseProcess {
    private final AuthServiceProcess serviceProcess = AuthServiceProcess.getInstance();

    @Override
    protected void taskProcess() {
        int cid = sharedRspParam.getCid();
        // The return below is needed: account cids such as 1, 2 or 8 would otherwise also be read
        // as login, logout or push-token replies by the switch.
        if (sharedRspParam.getMid() == AuthService.MID_ACCOUNT) {
            if (cid == 4) {
                serviceProcess.handleGetCode(sharedRspParam);
            } else {
                serviceProcess.handlePlain(sharedRspParam);
            }
            return;
        }
        switch (cid) {
            case 1:
                serviceProcess.handleLogin(sharedRspParam);
                break;
            case 2:
                serviceProcess.handleLogout(sharedRspParam);
                break;
            case 3:
                serviceProcess.handleLoginNotice(sharedRspParam);
                break;
            case 7:
                serviceProcess.handleCheckVersion(sharedRspParam);
                break;
            case 8:
                serviceProcess.handleReportPushToken(sharedRspParam);
                break;
            // Login cids without a case, e.g. 5, still get handlePlain.
            default:
                serviceProcess.handlePlain(sharedRspParam);
                break;
        }
    }

    @Override
    protected BaseServiceProcess getServiceProcess() {
        return serviceProcess;
    }
}
