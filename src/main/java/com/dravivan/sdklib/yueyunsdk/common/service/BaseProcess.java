/*
 * Receives protocol packets and status codes. dataProcess copies every packet field into one
 * shared RspParam and then calls the subclass's taskProcess, which reads that object; notifyStatus
 * sends connection and sync status codes to the module's BaseServiceProcess. Since the RspParam is
 * reused, taskProcess must take what it needs before the next packet arrives.
 */
package com.dravivan.sdklib.yueyunsdk.common.service;

import com.dravivan.sdklib.yueyunsdk.common.TaskProcess;
import com.dravivan.sdklib.yueyunsdk.common.constant.SdkDefine;
import com.dravivan.sdklib.yueyunsdk.common.entities.RspParam;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据处理器基类
 */
public abstract class BaseProcess implements TaskProcess {

    /**
     * One instance reused for every packet; each dataProcess call overwrites all its fields.
     */
    protected final RspParam sharedRspParam = new RspParam();

    protected AtomicInteger instanceCount = new AtomicInteger(0);

    @Override
    public void dataProcess(int mid, int cid, int fiid, int tiid, long seq, byte[] msgidbytes, long timestamp,
                            int errcode, int len, byte[] param) {

        // Must run first: taskProcess reads only sharedRspParam, not these arguments.
        setSharedRspParam(mid, cid, fiid, tiid, seq, msgidbytes, timestamp, errcode, len, param);

        taskProcess();
    }

    @Override
    public void notifyStatus(int status) {
        YLog.protocolLog("status:" + status);

        switch (status) {
            case 256:
            case 257:
            case SdkDefine.STATUS_CONNECTED:
                getServiceProcess().onConnectStatusChanged(status);
                break;
            // syncModuleDataOrderly blocks this thread for up to about 4 s, so observers hear of
            // the sync start only after that.
            case SdkDefine.STATUS_SYNC_DATA_START:
                YLog.d("zhou","mid= syncModuleDataOrderly start :"+getClass().getSimpleName());
                getServiceProcess().syncModuleDataOrderly();
                YLog.d("zhou","mid= syncModuleDataOrderly end :"+getClass().getSimpleName());
                getServiceProcess().onDataSyncStatusChanged(status);
                break;
            case SdkDefine.STATUS_SYNC_DATA_COMPLETE:
                getServiceProcess().onDataSyncStatusChanged(status);
                break;
            default:
                getServiceProcess().onStatusChanged();
                break;
        }

    }


    protected abstract void taskProcess();

    protected abstract BaseServiceProcess getServiceProcess();

    protected void setSharedRspParam(int mid, int cid, int fiid, int tiid, long seq, byte[] msgidbytes, long timestamp,
                                     int errcode, int len, byte[] param) {

        // Narrowing keeps only the low 8 bits, e.g. a mid of 0x1A5 is stored as 0xA5.
        sharedRspParam.setMid((byte) mid);
        sharedRspParam.setCid((byte) cid);
        sharedRspParam.setErrcode(errcode);
        sharedRspParam.setMsgId(seq);
        sharedRspParam.setMsgIdFullBytes(msgidbytes);
        sharedRspParam.setTimestamp(timestamp);
        sharedRspParam.setFiid(fiid);
        sharedRspParam.setTiid(tiid);
        String retParam = null;
        // When len is 0 or less the param stays null even if the array has bytes; otherwise the
        // whole array is decoded with the default charset.
        if (len > 0) {
            retParam = new String(param);
        }
        sharedRspParam.setParam(retParam);
        sharedRspParam.setLen(len);


    }

    /**
     * Any error code other than SEND_ERROR (-1), including server error codes, counts as a
     * response.
     */
    protected boolean isRsp() {
        YLog.protocolLog("isRsp:" + (sharedRspParam.getErrcode() != SdkDefine.SEND_ERROR));
        return sharedRspParam.getErrcode() != SdkDefine.SEND_ERROR;
    }

}
