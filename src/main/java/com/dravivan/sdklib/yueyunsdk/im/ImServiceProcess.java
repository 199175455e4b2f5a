package com.dravivan.sdklib.yueyunsdk.im;

import android.content.Context;
import android.content.Intent;

import com.dravivan.sdklib.impl.im.service.MessageManager;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.common.entities.RspParam;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.common.service.RspHandle;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IM module's reply side: a sent message comes back as stored by the server; a pushed
 * message (cid 1) and the waiting ones (reply of cid 2) are stored, told to the listeners of
 * {@link ImDefine#NOTIFY_NEW_MSG} and broadcast as {@link ImDefine#ACTION_MESSAGE}.
 */
public class ImServiceProcess extends BaseServiceProcess implements ImDefine {
    private static final ImServiceProcess instance = new ImServiceProcess();

    private ImServiceProcess() {
    }

    public static ImServiceProcess getInstance() {
        return instance;
    }

    @Override
    public void onStatusChanged() {
    }

    @Override
    protected void syncModuleData() {
        ImService.getInstance().reqSyncOfflineMessages();
    }

    @Override
    public int getServiceId() {
        return MID_IM;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return ImService.getInstance().getServiceShare();
    }

    private static MessageManager store() {
        return MessageManager.getInstance();
    }

    private static JSONObject json(RspParam rspParam) {
        try {
            return new JSONObject(rspParam.getParam());
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    /**
     * Reply of cid 0, {"msg":{...}}: the stored message (the request's param is its id) becomes
     * sent (status OK, the server's time) or failed; the callback gets 352321792 with it.
     */
    public void handleSend(final RspParam rspParam) {
        final String msgId = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                ImMessage sent = ImJson.fromJson(json(rspParam).optJSONObject("msg"));
                ImMessage m = msgId == null ? null : store().queryMessage(msgId);
                if (m == null) {
                    if (sent != null) {
                        sent.setStatus(ImMessage.STATUS_OK);
                        sent.setReaded(true);
                    }
                    return sent;
                }
                m.setStatus(ImMessage.STATUS_OK);
                if (sent != null) {
                    if (sent.getTimestamp() > 0) {
                        m.setTimestamp(sent.getTimestamp());
                    }
                    if (sent.getSenderName() != null && sent.getSenderName().length() > 0) {
                        m.setSenderName(sent.getSenderName());
                    }
                }
                store().updateMessage(m);
                notifyUI(NOTIFY_CHAT_LIST_CHANGE);
                return m;
            }

            @Override
            public Object onFailure() {
                ImMessage m = msgId == null ? null : store().queryMessage(msgId);
                if (m != null) {
                    m.setStatus(ImMessage.STATUS_FAILED);
                    store().updateStatus(m.getMessageId(), m.getStatus());
                    notifyUI(NOTIFY_MSG_CHANGED, m);
                    notifyUI(NOTIFY_CHAT_LIST_CHANGE);
                }
                return m;
            }

            @Override
            public Integer getFuncId() {
                return FUNC_SEND_MSG;
            }
        });
    }

    /** Push cid 1 {"msg":{...}}: acked, then stored and told (once per message id). */
    public void handlePushMessage(RspParam rspParam) {
        ack(rspParam);
        ImMessage m = ImJson.fromJson(json(rspParam).optJSONObject("msg"));
        if (m != null && receive(m)) {
            broadcast(m);
        }
    }

    /** Reply of cid 2 {"msgs":[...]}: each new one stored and told; the newest is broadcast. */
    public void handleOffline(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONArray list = json(rspParam).optJSONArray("msgs");
                ImMessage last = null;
                int n = 0;
                for (int i = 0; list != null && i < list.length(); i++) {
                    ImMessage m = ImJson.fromJson(list.optJSONObject(i));
                    if (m != null && receive(m)) {
                        last = m;
                        n++;
                    }
                }
                if (last != null) {
                    broadcast(last);
                }
                return n;
            }
        });
        onModuleDataSynced();
    }

    public void handlePlain(RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam);
    }

    /**
     * Stores a message from the server: a single chat's id becomes the other user's (the sender,
     * or, for my own message from elsewhere, the chat it went to). False when it was stored
     * already.
     */
    boolean receive(ImMessage m) {
        int self = YueyunClient.getSelfId();
        if (m.getChatType() == CHAT_TYPE_SINGLE && m.getSenderId() != self) {
            m.setChatId(String.valueOf(m.getSenderId()));
        }
        m.setStatus(ImMessage.STATUS_OK);
        m.setLocalFileId(m.getRealFileId());
        if (!store().insertMessage(m, m.getSenderId() == self)) {
            return false;
        }
        notifyUI(NOTIFY_NEW_MSG, m);
        notifyUI(NOTIFY_CHAT_LIST_CHANGE);
        return true;
    }

    /** Tells MessageReceiver (and whoever listens in this app) of the message. */
    private void broadcast(ImMessage m) {
        Context context = YueyunClient.getAppContext();
        if (context == null || m.getSenderId() == YueyunClient.getSelfId()) {
            return;
        }
        try {
            Intent intent = new Intent(ACTION_MESSAGE)
                    .setPackage(context.getPackageName())
                    .putExtra(EXTRA_PRODUCTID, YueyunConfigs.PRODUCT_ID)
                    .putExtra(EXTRA_INSTANTMESSAGE, m);
            context.sendBroadcast(intent);
        } catch (RuntimeException e) {
            YLog.e(e);
        }
    }

    /** Hands data to one callback on the main thread. */
    void postCallback(final INotifyCallBack callBack, final UIData data) {
        HandlerUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callBack.notifyCallBack(data);
            }
        });
    }
}
