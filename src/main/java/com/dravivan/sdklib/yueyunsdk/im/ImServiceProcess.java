package com.dravivan.sdklib.yueyunsdk.im;

import com.dravivan.sdklib.yueyunsdk.common.entities.RspParam;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.common.service.RspHandle;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IM module's reply side: a sent message comes back as the ImMessage the server stored.
 */
public class ImServiceProcess extends BaseServiceProcess {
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
    }

    @Override
    public int getServiceId() {
        return ImService.MID_IM;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return ImService.getInstance().getServiceShare();
    }

    /** {"msg":{"messageId","chatId","chatType","senderId","senderName","msgType","content","time"}} */
    public void handleSend(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject o;
                try {
                    o = new JSONObject(rspParam.getParam()).optJSONObject("msg");
                } catch (JSONException | NullPointerException e) {
                    o = null;
                }
                if (o == null) {
                    return null;
                }
                ImMessage m = new ImMessage();
                m.setMessageId(o.optString("messageId", ""));
                m.setChatId(o.optString("chatId", ""));
                m.setChatType(o.optInt("chatType"));
                m.setSenderId(o.optInt("senderId"));
                m.setSenderName(o.optString("senderName", ""));
                m.setMsgType(o.optInt("msgType"));
                m.setMsgContent(o.optString("content", ""));
                m.setTimestamp(o.optLong("time"));
                return m;
            }
        });
    }

    public void handlePlain(RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam);
    }
}
