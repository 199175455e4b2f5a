package com.dravivan.sdklib.yueyunsdk.im;

import com.dravivan.sdklib.yueyunsdk.common.service.BaseProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;

/**
 * Routes the messages of mid 21 (only the send reply so far; pushes are acked and dropped).
 */
public class ImProcess extends BaseProcess {
    private final ImServiceProcess sp = ImServiceProcess.getInstance();

    @Override
    protected void taskProcess() {
        if (!isRsp()) {
            sp.ack(sharedRspParam);
            return;
        }
        if (sharedRspParam.getCid() == ImService.CID_SEND) {
            sp.handleSend(sharedRspParam);
        } else {
            sp.handlePlain(sharedRspParam);
        }
    }

    @Override
    protected BaseServiceProcess getServiceProcess() {
        return sp;
    }
}
