package com.dravivan.sdklib.yueyunsdk.im;

import com.dravivan.sdklib.yueyunsdk.common.service.BaseProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;

/**
 * Routes the messages of mid 21 by cid: pushes (errno -1; cid 1 a message, others acked and
 * dropped) and replies (cid 0 send, cid 2 the waiting messages).
 */
public class ImProcess extends BaseProcess {
    private final ImServiceProcess sp = ImServiceProcess.getInstance();

    public ImProcess() {
        // the service fetches waiting messages after each login: make it now, at SDK start
        ImService.getInstance();
    }

    @Override
    protected void taskProcess() {
        int cid = sharedRspParam.getCid() & 0xff;
        if (!isRsp()) {
            if (cid == ImDefine.CID_PUSH_MSG) {
                sp.handlePushMessage(sharedRspParam);
            } else {
                sp.ack(sharedRspParam);
            }
            return;
        }
        switch (cid) {
            case ImDefine.CID_SEND:
                sp.handleSend(sharedRspParam);
                break;
            case ImDefine.CID_OFFLINE:
                sp.handleOffline(sharedRspParam);
                break;
            default:
                sp.handlePlain(sharedRspParam);
                break;
        }
    }

    @Override
    protected BaseServiceProcess getServiceProcess() {
        return sp;
    }
}
