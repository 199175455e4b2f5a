package com.dravivan.sdklib.yueyunsdk.im;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseService;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IM module's request side (mid 21), as far as the org article screens need it: sharing an
 * article into a chat. Replies are handled by {@link ImServiceProcess}.
 */
public class ImService extends BaseService {
    public static final int MID_IM = 21;
    /** Send a message into a chat (reply 352321792 = 0x15000000; data: the sent ImMessage). */
    public static final int CID_SEND = 0;
    /** Message type of a shared org article (content: the share JSON). */
    public static final int MSG_TYPE_ORG_CONTENT = 20;

    private static final ImService instance = new ImService();
    private final BaseServiceShare share = new BaseServiceShare();

    private ImService() {
    }

    public static ImService getInstance() {
        return instance;
    }

    @Override
    public int getServiceId() {
        return MID_IM;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return share;
    }

    /**
     * Shares an org article into a chat: chatType 1 a user (chatId the user id), 2 a group.
     * shareContent is the article's share JSON, vno its format version, tipContent the text shown
     * where shared articles can't be shown.
     */
    public void reqShareOrgContentToChat(String shareContent, int vno, String tipContent, String chatId, int chatType,
                                         INotifyCallBack callBack) {
        JSONObject json = new JSONObject();
        try {
            json.put("chatId", chatId);
            json.put("chatType", chatType);
            json.put("msgType", MSG_TYPE_ORG_CONTENT);
            json.put("content", shareContent == null ? "" : shareContent);
            json.put("vno", vno);
            json.put("tip", tipContent == null ? "" : tipContent);
        } catch (JSONException e) {
            // keys are plain strings
        }
        commonSend(CID_SEND, json.toString(), chatId, callBack);
    }
}
