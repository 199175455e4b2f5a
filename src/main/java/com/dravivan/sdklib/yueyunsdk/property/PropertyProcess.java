package com.dravivan.sdklib.yueyunsdk.property;

import com.dravivan.sdklib.yueyunsdk.common.service.BaseProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;

/**
 * Routes the messages of mid 25 by cid. The module has no pushes: any is acked and dropped.
 */
public class PropertyProcess extends BaseProcess {
    private final PropertyServiceProcess sp = PropertyServiceProcess.getInstance();

    @Override
    protected void taskProcess() {
        if (!isRsp()) {
            sp.ack(sharedRspParam);
            return;
        }
        if (sharedRspParam.getCid() == PropertyService.CID_MY_PROPERTY) {
            sp.handleMyProperty(sharedRspParam);
        } else {
            sp.handlePlain(sharedRspParam);
        }
    }

    @Override
    protected BaseServiceProcess getServiceProcess() {
        return sp;
    }
}
