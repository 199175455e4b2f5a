/*
 * Base class for module services that turns protocol replies into calls on registered listeners.
 * Replies passed to commonHandle or callbackUI go to postCallback, which posts a UIData to the
 * callback stored for that message id and, on error code 0, runs notifyUI; notifyUI first calls
 * the synchronous listeners on the current thread, then posts to a copy of the notifier list on
 * the main thread. Listener lists, callbacks and saved request params all live in the
 * BaseServiceShare from getServiceShare(). syncModuleDataOrderly staggers module data sync, and
 * ack and acks answer received messages.
 */
package com.dravivan.sdklib.yueyunsdk.common.service;

import android.text.TextUtils;

import com.dravivan.sdklib.core.protocol.RequestPacket;
import com.dravivan.sdklib.core.session.LoginSession;
import com.dravivan.sdklib.util.ModuleSyncLock;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.StatusObserver;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.common.constant.SdkDefine;
import com.dravivan.sdklib.yueyunsdk.common.entities.RspParam;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * 功能基类
 */
public abstract class BaseServiceProcess {


    /**
     * Runs syncModuleData on a new thread after ModuleSyncLock.waitTurn with 5000 ms, while the
     * calling thread enters the lock and waits on this object's monitor. The call returns when
     * onModuleDataSynced notifies or after 4000 ms, whichever comes first, whether or not the sync
     * finished.
     */
    public void syncModuleDataOrderly() {
        YLog.d("zhou","mid= syncModuleDataOrderly :"+getClass().getSimpleName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ModuleSyncLock.waitTurn(5*1000L);
                syncModuleData();
            }
        }).start();
        synchronized(this){
            try{
                ModuleSyncLock.enter();
                YLog.protocolLog(getClass().getSimpleName() + " wait()");
                // The timeout lets the caller continue even if onModuleDataSynced is never called.
                this.wait(4 * 1000);
                YLog.protocolLog(getClass().getSimpleName() + " 唤醒");
            }catch(InterruptedException e){
                // An interrupt only cuts the wait short; it is logged and the method returns.
                YLog.e(e);
            }
        }

    }

    public abstract void onStatusChanged();

    /**
     * The observer list is read when the posted task runs on the main thread, not when this is
     * called; the size check only decides whether to log.
     */
    public void onConnectStatusChanged(final int status) {
        HandlerUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                int size = getServiceShare().getConnectStatusObservers().size();
                if (size > 0) {
                    YLog.protocolLog(BaseServiceProcess.this.getClass().getSimpleName() + " onConnectStatusChanged size:" + size);
                    for (StatusObserver observer : getServiceShare().getConnectStatusObservers()) {
                        observer.onStatusChanged(status);
                    }
                }
            }
        });
    }

    public void onDataSyncStatusChanged(final int status) {
        HandlerUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                int size = getServiceShare().getDataSyncStatusObserver().size();
                if (size > 0) {
                    YLog.protocolLog(BaseServiceProcess.this.getClass().getSimpleName() + " onDataSyncStatusChanged size:" + size);
                    for (StatusObserver observer : getServiceShare().getDataSyncStatusObserver()) {
                        YLog.protocolLog(BaseServiceProcess.this.getClass().getSimpleName() + " observer" + (observer == null ? "observer=null" : "observer!=null"));
                        // Null entries in the list are skipped.
                        if (observer != null)
                            observer.onStatusChanged(status);
                    }
                }
            }
        });
    }

    // 同步mid数据
    protected abstract void syncModuleData();

    /** Ends syncModuleDataOrderly's wait once this module's data is synced (or it has none). */
    protected void onModuleDataSynced() {
        // notify needs this object's monitor; without synchronized it throws
        // IllegalMonitorStateException. A notify sent while no thread is waiting has no effect, so
        // the waiter then ends on its timeout.
        synchronized (this) {
            notify();
        }
    }

    public abstract int getServiceId();

    public abstract BaseServiceShare getServiceShare();

    /**
     * Returns the sequence number LoginSession assigns to the request.
     */
    protected long asyncRequest(RequestPacket request) {
        long seq = LoginSession.getInstance().asyncRequest(request);
        return seq;
    }

    public void ack(RspParam rspParam) {
        ack(rspParam, null);
    }

    /**
     * Echoes mid, cid, the full message id bytes and both iids with error code 0; a null or empty
     * ackContent sends a zero-length param, so param is never null.
     */
    public void ack(RspParam rspParam, String ackContent) {

        RequestPacket seq2 = new RequestPacket();
        seq2.setMid(rspParam.getMid());
        seq2.setCid(rspParam.getCid());
        seq2.setMsgIdBytes(rspParam.getMsgIdFullBytes());
        seq2.setFiid(rspParam.getFiid());
        seq2.setTiid(rspParam.getTiid());
        seq2.setErrcode(0);
        if (!TextUtils.isEmpty(ackContent)) {


            byte[] content = ackContent.getBytes();
            seq2.setParam(content);
            seq2.setLen(content.length);
        } else {
            byte[] content = "".getBytes();
            seq2.setParam(content);
            seq2.setLen(content.length);
        }

        YLog.d(getClass().getSimpleName(), "ackSeq = " + rspParam.getMsgId());
        asyncRequest(seq2);

    }

    public void acks(RspParam rspParam, String ackContent) {
        String msgid = ""+rspParam.getMsgId();
        RequestPacket seq2 = new RequestPacket();
        seq2.setMid(rspParam.getMid());
        seq2.setCid(rspParam.getCid());

        // Unlike ack, the message id is sent as the decimal text of getMsgId, e.g. 1234 becomes
        // the four bytes of "1234".
        seq2.setMsgIdBytes(msgid.getBytes());

        seq2.setFiid(rspParam.getFiid());
        seq2.setTiid(rspParam.getTiid());
        seq2.setErrcode(0);
        if (!TextUtils.isEmpty(ackContent)) {
            byte[] content = ackContent.getBytes();
            seq2.setParam(content);
            seq2.setLen(content.length);
        } else {
            byte[] content = "".getBytes();
            seq2.setParam(content);
            seq2.setLen(content.length);
        }

        YLog.d(getClass().getSimpleName(), "ackSeq = " + rspParam.getMsgId());
        asyncRequest(seq2);
    }


    protected boolean isRsp(RspParam rspParam) {
        YLog.d("isRsp:" + (rspParam.getErrcode() != SdkDefine.SEND_ERROR));
        return rspParam.getErrcode() != SdkDefine.SEND_ERROR;
    }

    /**
     * Only error code 0 is success, so a reply with code 5 passes isRsp but fails here.
     */
    protected boolean isRspSuccess(RspParam rspParam) {
        return rspParam.getErrcode() == 0;
    }

    /**
     * 通知粘性监听列表
     */
    public synchronized void stickyNotifyUI(int funcId, Object object) {

        // The method is synchronized on this object; it walks the live sticky list by index and
        // posts each listener its own UIData on the main thread.
        final List<INotifyCallBack> notifyList = getServiceShare().getStickyNotifiers().get(funcId);
        if (notifyList != null) {
            for (int i = 0; i < notifyList.size(); i++) {
                final UIData data = new UIData(funcId, object);
                YLog.dAsync("stickyNotifyUI notifyId:" + Integer.toHexString(funcId) + " size:" + notifyList.size());
                runOnUIThread(notifyList.get(i), data);
            }
        }
    }

    /**
     * Calls each synchronous listener directly on the current thread, so they finish before any
     * listener that notifyUI posts.
     */
    public void syncNotify(int funcId, Object object) {

        final List<INotifyCallBack> notifyList = getServiceShare().getSyncNotifiers().get(funcId);
        YLog.d("notifyList:" + notifyList);
        if (notifyList != null) {
            for (int i = 0; i < notifyList.size(); i++) {
                final UIData data = new UIData(funcId, object);
                YLog.d("syncNotify notifyId:" + Integer.toHexString(funcId) + " size:" + notifyList.size());
                notifyList.get(i).notifyCallBack(data);
            }
        }

    }

    public void notifyUI(int funcId) {
        notifyUI(funcId, null);
    }

    /**
     * Iterates a clone of the notifier Vector, so listeners added or removed during this round
     * don't change it; each listener gets a fresh UIData.
     */
    public void notifyUI(int funcId, Object object) {
        syncNotify(funcId, object);
        final Vector<INotifyCallBack> notifyList = getNotifies(funcId);
        if (notifyList != null) {
            Enumeration<INotifyCallBack> enumeration = notifyList.elements();
            while (enumeration.hasMoreElements()) {
                INotifyCallBack callBack = enumeration.nextElement();
                final UIData data = new UIData(funcId, object);
                YLog.dAsync("notifyUI :" + callBack);
                runOnUIThread(callBack, data);
            }
        }

    }

    public void notifyUIObj(int funcId, Object object) {
        syncNotify(funcId, object);
        Vector<INotifyCallBack> vector = getNotifies(funcId);
        if (vector != null) {
            Enumeration<INotifyCallBack> enumeration = vector.elements();
            while (enumeration.hasMoreElements()) {
                INotifyCallBack callBack = enumeration.nextElement();
                YLog.dAsync("notifyUI notifyId:" + Integer.toHexString(funcId) + " size:" + vector.size());
                // Passes the raw object rather than a UIData, through the Object overload of
                // runOnUIThread.
                runOnUIThread(callBack, object);
            }
        }
    }

    /**
     * 获得通知列表
     */
    private Vector<INotifyCallBack> getNotifies(int notifyId) {
        Vector<INotifyCallBack> notifyList = getServiceShare().getNotifiers().get(notifyId);
        Vector<INotifyCallBack> tempVector = null;
        if (notifyList != null) {
            YLog.dAsync("notifyUI notifyId:" + Integer.toHexString(notifyId) + " size:" + notifyList.size());
            // The clone lets callers iterate without holding the Vector; null is returned when
            // nothing is registered for the id.
            tempVector = (Vector<INotifyCallBack>) notifyList.clone();
        }
        return tempVector;
    }

    /**
     * Every callbackUI overload ends in postCallback; a null funcId or customErrorCode there means
     * the default funcId and the reply's own error code.
     */
    protected void callbackUI(RspParam rspParam, Object object) {
        callbackUI(rspParam, null, object);
    }

    protected void callbackUI(RspParam rspParam) {
        callbackUI(rspParam, null);
    }

    protected void callbackUI(RspParam rspParam, Integer funcId, Object param) {
        callbackUI(rspParam, funcId, param, null);
    }

    protected void callbackUI(RspParam rspParam, Integer funcId, Object param,
                              Integer customErrorCode) {
        postCallback(rspParam, param, funcId, customErrorCode);
    }

    protected void commonHandle(RspParam rspParam) {
        commonHandle(rspParam, null);

    }

    /**
     * For a reply (error code not SEND_ERROR), the handle's onSuccess or onFailure supplies data,
     * chosen by error code 0, and postCallback delivers it; without a handle, null data goes out
     * with the defaults. When the code is SEND_ERROR, no per-message callback is used: onSuccess
     * supplies the data and listeners hear of it only if isPostUI is true.
     */
    protected void commonHandle(RspParam rspParam, RspHandle rspHandle) {
        if (isRsp(rspParam)) {

            if (rspHandle != null) {
                Object data = isRspSuccess(rspParam) ? rspHandle.onSuccess()
                        : rspHandle.onFailure();
                postCallback(rspParam, data, rspHandle.getFuncId(),
                        rspHandle.getCustomErrorCode());
            } else {
                postCallback(rspParam, null, null, null);
            }
        } else {
            if (rspHandle != null) {
                Object data = rspHandle.onSuccess();
                if (rspHandle.isPostUI()) {
                    postNotify(rspParam, rspHandle.getFuncId(), data);
                }
            } else {
                postNotify(rspParam, null, null);
            }
        }
    }

    /**
     * Uses UIData.createDefaultFuncId(mid, cid) when no funcId is given, and the reply's error
     * code unless a custom one is given. The callback stored for this message id, if any, is
     * posted first; then notifyUI runs only when the final error code is 0, so a custom code of 0
     * on an errcode 7 reply still notifies listeners.
     */
    private void postCallback(RspParam rspParam, Object data,
                              Integer newfuncId, Integer customErrorCode) {
        int funcId = newfuncId == null ? UIData.createDefaultFuncId(
                rspParam.getMid(), rspParam.getCid()) : newfuncId.intValue();
        UIData uiData = new UIData(rspParam.getMid(), funcId, customErrorCode == null ? rspParam
                .getErrcode() : customErrorCode.intValue(), data);

        if (getServiceShare().hasCallback(rspParam.getMsgId())) {
            YLog.d("callback funcId:" + Integer.toHexString(funcId));
            final INotifyCallBack callBack = getServiceShare().getCallback(
                    rspParam.getMsgId());
            runOnUIThread(callBack, uiData);
        } else {
            YLog.d("callback not found");
        }

        if (uiData.getErrorCode() == 0) {
            // Fetched only to log the listener count; notifyUI reads the list again.
            final Vector<INotifyCallBack> notifyList = getServiceShare().getNotifiers().get(uiData.getFuncId());
            YLog.d("default notify, funcId:" + Integer.toHexString(uiData.getFuncId())
                    + " size:" + (notifyList == null ? 0 : notifyList.size()));
            notifyUI(uiData.getFuncId(), uiData.getData());
        }
    }

    protected INotifyCallBack getCallback(long seq) {
        return getServiceShare().getCallback(seq);
    }

    protected INotifyCallBack justGetCallback(long seq) {
        return getServiceShare().justGetCallback(seq);
    }

    /**
     * The cast to T is erased, so a wrong type fails at the caller's assignment rather than here;
     * the catch only covers errors thrown by the share, returning null.
     */
    protected <T> T getParam(long seq) {
        try {
            return (T) getServiceShare().getParam(seq);
        } catch (Exception e) {
            YLog.e("getParam msgId:" + seq);
            YLog.e(e);
            return null;
        }
    }

    protected <T> T justGetParam(long seq) {
        try {
            return (T) getServiceShare().justGetParam(seq);
        } catch (Exception e) {
            YLog.e("getParam msgId:" + seq);
            YLog.e(e);
            return null;
        }
    }

    protected Object getParamNotRemove(int seq) {
        return getServiceShare().getParamNotRemove(seq);
    }

    /**
     * Same funcId default as postCallback, but only notifies listeners, with no per-message
     * callback or error code check.
     */
    private void postNotify(RspParam rspParam, Integer newfuncId, Object object) {
        int funcId = newfuncId == null ? UIData.createDefaultFuncId(
                rspParam.getMid(), rspParam.getCid()) : newfuncId.intValue();
        notifyUI(funcId, object);
    }

    /**
     * 在主线程中运行
     *
     * @param callBack UI回调
     * @param uiData   回调信息
     */
    private void runOnUIThread(final INotifyCallBack callBack, final UIData uiData) {
        HandlerUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The log names the data's class, or the callback's class when data is null.
                YLog.d("notifyCallBack() funcId:0x" + Integer.toHexString(uiData.getFuncId())
                        + " mid:0x" + Integer.toHexString(uiData.getMid())
                        + " cid:0x" + Integer.toHexString(uiData.getCid()) + " errorCode:"
                        + uiData.getErrorCode() + " data:" + (uiData.getData() != null ? uiData.getData()
                        .getClass() : ("nullcallback:" + callBack.getClass())));
                callBack.notifyCallBack(uiData);
            }
        });
    }

    private void runOnUIThread(final INotifyCallBack callBack, final Object object) {
        HandlerUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The object reaches the listener unchanged, possibly null.
                callBack.notifyCallBack(object);
            }
        });
    }
}
