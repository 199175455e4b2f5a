/*
 * Builds a request packet stamped with the module's mid and hands it to the shared LoginSession.
 * The callback and parameter are filed in the module's BaseServiceShare under the returned
 * sequence number, so the reply side can find them. A send that fails is answered on the main
 * thread with CODE_NETBROKEN. The listener methods keep per-function-id lists in that same share
 * object, so a service and its reply side see one set of listeners.
 */
package com.dravivan.sdklib.yueyunsdk.common.service;

import com.dravivan.sdklib.core.protocol.RequestPacket;
import com.dravivan.sdklib.core.session.LoginSession;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.common.IBaseService;
import com.dravivan.sdklib.yueyunsdk.common.constant.SdkDefine;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;

import java.util.Vector;

/**
 * A module's request side: sends requests under the module's mid, keeps each request's callback
 * and parameter for the reply, and holds the module's listeners.
 */
public abstract class BaseService implements IBaseService {

    /**
     * The mid stamped on every packet sent through the commonSend overloads.
     */
    public abstract int getServiceId();

    /**
     * The callbacks, parameters and listeners stored by this class live in the returned object, so
     * the reply side has to read the same instance.
     */
    public abstract BaseServiceShare getServiceShare();

    protected void commonSend(int cid, String json, INotifyCallBack callBack) {
        commonSend(cid, json, null, callBack);
    }

    protected void commonSend(int cid, String json, Object param, INotifyCallBack callBack) {
        // Without routing, fiid and tiid go out as 0.
        commonSend(cid, 0, 0, json, param, callBack);
    }

    protected void commonSend(int cid, int fiid, int tiid, String json, Object param, INotifyCallBack callBack) {
        send(getServiceId(), cid, fiid, tiid, json, param, callBack);
    }

    /**
     * The callback is stored under the request's sequence number before the session can hand on
     * the reply; a request that can't be sent is answered at once with CODE_NETBROKEN.
     */
    protected void send(int mid, int cid, int fiid, int tiid, String json, Object param, INotifyCallBack callBack) {
        RequestPacket packet = new RequestPacket();
        packet.setMid(mid);
        packet.setCid(cid);
        packet.setFiid(fiid);
        packet.setTiid(tiid);
        // A null json becomes an empty body. getBytes uses the platform's default charset, and len
        // is the byte count, not the character count.
        byte[] content = (json == null ? "" : json).getBytes();
        packet.setParam(content);
        packet.setLen(content.length);
        LoginSession session = LoginSession.getInstance();
        synchronized (session) {
            long seq = session.asyncRequest(packet);
            // A negative sequence number means the session did not take the packet. A null
            // callback or param is skipped by the share, so nothing is stored for it.
            if (seq >= 0) {
                getServiceShare().putCallback(seq, callBack);
                getServiceShare().putParam(seq, param);
                return;
            }
        }
        // A failed send with no callback is dropped without any report.
        if (callBack != null) {
            callbackUICustom(UIData.createDefaultFuncId(mid, cid), SdkDefine.CODE_NETBROKEN, callBack);
        }
    }

    protected void callbackUICustom(int funcId, int errorCode, INotifyCallBack callBack) {
        callbackUICustom(funcId, errorCode, callBack, null);
    }

    /**
     * Runs the callback on the main thread through the handler. callBack must not be null, since
     * run calls it unchecked; send checks for null before calling here.
     */
    protected void callbackUICustom(int funcId, int errorCode, final INotifyCallBack callBack, Object data) {
        final UIData uiData = new UIData(funcId, errorCode, data);
        HandlerUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callBack.notifyCallBack(uiData);
            }
        });
    }

    @Override
    public void registNotifier(int funcId, INotifyCallBack callBack) {
        Vector<INotifyCallBack> list = getServiceShare().getNotifiers().get(funcId);
        if (list == null) {
            list = new Vector<>();
            getServiceShare().getNotifiers().put(funcId, list);
        }
        // A listener is kept once per function id, however often it registers.
        if (!list.contains(callBack)) {
            list.add(callBack);
        }
    }

    @Override
    public void unRegistNotifier(int funcId, INotifyCallBack callBack) {
        Vector<INotifyCallBack> list = getServiceShare().getNotifiers().get(funcId);
        if (list != null) {
            // An emptied list stays in the map, and an unknown funcId is ignored.
            list.remove(callBack);
        }
    }

    @Override
    public void registNotifiers(INotifyCallBack callBack, int... funcIds) {
        for (int funcId : funcIds) {
            registNotifier(funcId, callBack);
        }
    }

    @Override
    public void unRegistNotifiers(INotifyCallBack callBack, int... funcIds) {
        for (int funcId : funcIds) {
            unRegistNotifier(funcId, callBack);
        }
    }
}
