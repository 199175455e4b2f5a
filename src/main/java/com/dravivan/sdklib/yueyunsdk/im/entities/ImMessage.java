package com.dravivan.sdklib.yueyunsdk.im.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chat message: who sent it into which chat (a user, type 1, or a group, type 2), its type
 * and content, and when. Parcelable, since screens pass it on in intents.
 * <p>
 * Besides what travels (see stubs/PROTOCOL.md, "IM"), a stored message has a status (STATUS_*),
 * whether it was read, a file's local id and download progress, whether a voice clip was played,
 * and the message it replies to (id, sender and time).
 */
public class ImMessage implements Parcelable {
    /** status: sent, or received. */
    public static final int STATUS_OK = 0;
    /** status: the server refused it or could not be reached; can be sent again. */
    public static final int STATUS_FAILED = 2;
    /** status: under way to the server. */
    public static final int STATUS_SENDING = 4;
    /** status: its file could not be uploaded; can be sent again. */
    public static final int STATUS_FILE_FAILED = -100;
    /** status: its file is being fetched. */
    public static final int STATUS_DOWNLOADING = 100;
    /** status: its file is being uploaded. */
    public static final int STATUS_UPLOADING = 103;

    private String messageId;
    private String chatId;
    private int chatType;
    private int senderId;
    private String senderName;
    private int msgType;
    private String msgContent;
    private long timestamp;
    private int status;
    private boolean readed;
    private String realFileId = "";
    private String localFileId = "";
    private String fileName = "";
    private long fileSize;
    private int duration;
    private int progress;
    private int audioReadStatus;
    private int receiptStatus;
    private String beRepliedMsgId = "";
    private int beRepliedIid;
    private long beRepliedTimestamp;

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
        status = in.readInt();
        readed = in.readInt() != 0;
        realFileId = in.readString();
        localFileId = in.readString();
        fileName = in.readString();
        fileSize = in.readLong();
        duration = in.readInt();
        progress = in.readInt();
        audioReadStatus = in.readInt();
        receiptStatus = in.readInt();
        beRepliedMsgId = in.readString();
        beRepliedIid = in.readInt();
        beRepliedTimestamp = in.readLong();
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
        dest.writeInt(status);
        dest.writeInt(readed ? 1 : 0);
        dest.writeString(realFileId);
        dest.writeString(localFileId);
        dest.writeString(fileName);
        dest.writeLong(fileSize);
        dest.writeInt(duration);
        dest.writeInt(progress);
        dest.writeInt(audioReadStatus);
        dest.writeInt(receiptStatus);
        dest.writeString(beRepliedMsgId);
        dest.writeInt(beRepliedIid);
        dest.writeLong(beRepliedTimestamp);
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

    /** One of STATUS_*. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Whether I have seen it (my own messages always). */
    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    /** The server's id of the message's file (picture, voice, file); "" before the upload. */
    public String getRealFileId() {
        return realFileId;
    }

    public void setRealFileId(String realFileId) {
        this.realFileId = realFileId == null ? "" : realFileId;
    }

    /** The id the file is named by on this device (YFileHelper names); the server's id for a file received. */
    public String getLocalFileId() {
        return localFileId;
    }

    public void setLocalFileId(String localFileId) {
        this.localFileId = localFileId == null ? "" : localFileId;
    }

    /** A file message's file name as the sender had it. */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName == null ? "" : fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /** A voice clip's length in seconds. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Percent of the file moved so far while it is up- or downloaded. */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** 1 once a received voice clip was played, else 0. */
    public int getAudioReadStatus() {
        return audioReadStatus;
    }

    public void setAudioReadStatus(int audioReadStatus) {
        this.audioReadStatus = audioReadStatus;
    }

    /** Delivery receipt (0 none); no receipts are kept here. */
    public int getReceiptStatus() {
        return receiptStatus;
    }

    public void setReceiptStatus(int receiptStatus) {
        this.receiptStatus = receiptStatus;
    }

    /** The id of the message this one answers; "" when it answers none. */
    public String getBeRepliedMsgId() {
        return beRepliedMsgId;
    }

    public void setBeRepliedMsgId(String beRepliedMsgId) {
        this.beRepliedMsgId = beRepliedMsgId == null ? "" : beRepliedMsgId;
    }

    /** Who sent the message this one answers. */
    public int getBeRepliedIid() {
        return beRepliedIid;
    }

    public void setBeRepliedIid(int beRepliedIid) {
        this.beRepliedIid = beRepliedIid;
    }

    /** When the message this one answers was sent. */
    public long getBeRepliedTimestamp() {
        return beRepliedTimestamp;
    }

    public void setBeRepliedTimestamp(long beRepliedTimestamp) {
        this.beRepliedTimestamp = beRepliedTimestamp;
    }

    public boolean isReplyMsg() {
        return beRepliedMsgId != null && beRepliedMsgId.length() > 0;
    }

    @Override
    public String toString() {
        return "ImMessage{id=" + messageId + ", chat=" + chatType + "/" + chatId + ", sender=" + senderId
                + ", type=" + msgType + ", status=" + status + ", time=" + timestamp + ", content="
                + msgContent + (isReplyMsg() ? ", replies=" + beRepliedMsgId : "") + '}';
    }
}
