/*
 * Converts an ImMessage to and from the JSON objects of the IM wire: toSend builds what a send
 * carries and leaves out the sender, sender name and time, while fromJson rebuilds a received
 * message and fills each absent key with empty text or zero. Neither method keeps any state.
 */
package com.dravivan.sdklib.yueyunsdk.im;

import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ImMessage as it travels (stubs/PROTOCOL.md, "IM"): {"messageId","chatId","chatType",
 * "senderId","senderName","msgType","content","time","fileId","fileName","fileSize","duration",
 * "replyId","replyIid","replyTime"}.
 */
final class ImJson {
    private ImJson() {
    }

    /** What a send carries (the server sets sender and time). */
    static JSONObject toSend(ImMessage m) {
        JSONObject o = new JSONObject();
        try {
            o.put("messageId", m.getMessageId());
            o.put("chatId", m.getChatId());
            o.put("chatType", m.getChatType());
            o.put("msgType", m.getMsgType());
            // Null content is sent as "" so the key is always present.
            o.put("content", m.getMsgContent() == null ? "" : m.getMsgContent());
            // A null file id, file name or reply id is dropped, because org.json's put with a null
            // value removes the key.
            o.put("fileId", m.getRealFileId());
            o.put("fileName", m.getFileName());
            o.put("fileSize", m.getFileSize());
            o.put("duration", m.getDuration());
            o.put("replyId", m.getBeRepliedMsgId());
            o.put("replyIid", m.getBeRepliedIid());
            o.put("replyTime", m.getBeRepliedTimestamp());
        } catch (JSONException e) {
            // keys are plain strings
        }
        return o;
    }

    /** The message of the server's {"msg":{...}}; null when there is none. */
    static ImMessage fromJson(JSONObject o) {
        // A missing object yields null rather than an empty message.
        if (o == null) {
            return null;
        }
        ImMessage m = new ImMessage();
        m.setMessageId(o.optString("messageId", ""));
        m.setChatId(o.optString("chatId", ""));
        // optInt and optLong give 0 when a key is absent or not a number.
        m.setChatType(o.optInt("chatType"));
        m.setSenderId(o.optInt("senderId"));
        m.setSenderName(o.optString("senderName", ""));
        m.setMsgType(o.optInt("msgType"));
        m.setMsgContent(o.optString("content", ""));
        m.setTimestamp(o.optLong("time"));
        m.setRealFileId(o.optString("fileId", ""));
        m.setFileName(o.optString("fileName", ""));
        m.setFileSize(o.optLong("fileSize"));
        m.setDuration(o.optInt("duration"));
        m.setBeRepliedMsgId(o.optString("replyId", ""));
        m.setBeRepliedIid(o.optInt("replyIid"));
        m.setBeRepliedTimestamp(o.optLong("replyTime"));
        return m;
    }
}
