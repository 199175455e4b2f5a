package com.dravivan.sdklib.yueyunsdk.im.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chat message: who sent it into which chat (a user, type 1, or a group, type 2), its type
 * and content, and when. Parcelable, since screens pass it on in intents.
 */
public class ImMessage implements Parcelable {
    private String messageId;
    private String chatId;
    private int chatType;
    private int senderId;
    private String senderName;
    private int msgType;
    private String msgContent;
    private long timestamp;

    public ImMessage() {
    }

    protected ImMessage(Parcel in) {
        messageId = in.readString();
        chatId = in.readString();
        chatType = in.readInt();
        senderId = in.readInt();
        senderName = in.readString();
        msgType = in.readInt();
        msgContent = in.readString();
        timestamp = in.readLong();
    }

    public static final Creator<ImMessage> CREATOR = new Creator<ImMessage>() {
        @Override
        public ImMessage createFromParcel(Parcel in) {
            return new ImMessage(in);
        }

        @Override
        public ImMessage[] newArray(int size) {
            return new ImMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(chatId);
        dest.writeInt(chatType);
        dest.writeInt(senderId);
        dest.writeString(senderName);
        dest.writeInt(msgType);
        dest.writeString(msgContent);
        dest.writeLong(timestamp);
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
