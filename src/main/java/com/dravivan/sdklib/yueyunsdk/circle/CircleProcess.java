package com.dravivan.sdklib.yueyunsdk.circle;

import com.dravivan.sdklib.yueyunsdk.common.service.BaseProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;

/**
 * Routes the messages of mid 20 by cid (collections only; pushes are acked and dropped).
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
            sp.ack(sharedRspParam);
            return;
        }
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
