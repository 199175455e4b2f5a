package com.dravivan.sdklib.yueyunsdk.org.entities;

import java.io.Serializable;

/**
 * A leave message (consultation) in an org: who wrote it (pubUserId) to which member
 * (targetUserId), when, whether it was read and replied to, and the two sides' texts.
 */
public class OrgLeaveMsgEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String msgId;
    private String orgId;
    private int pubUserId;
    private int targetUserId;
    private long pubTime;
    private long lastHandleTime;
    private boolean readed;
    private boolean replyed;
    private LeaveMsgBean sendBean;
    private LeaveMsgBean replyBean;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public int getPubUserId() {
        return pubUserId;
    }

    public void setPubUserId(int pubUserId) {
        this.pubUserId = pubUserId;
    }

    public int getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(int targetUserId) {
        this.targetUserId = targetUserId;
    }

    public long getPubTime() {
        return pubTime;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    /** The time of the last event (sent or replied). */
    public long getLastHandleTime() {
        return lastHandleTime;
    }

    public void setLastHandleTime(long lastHandleTime) {
        this.lastHandleTime = lastHandleTime;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public boolean isReplyed() {
        return replyed;
    }

    public void setReplyed(boolean replyed) {
        this.replyed = replyed;
    }

    public LeaveMsgBean getSendBean() {
        return sendBean;
    }

    public void setSendBean(LeaveMsgBean sendBean) {
        this.sendBean = sendBean;
    }

    /** null while there is no reply. */
    public LeaveMsgBean getReplyBean() {
        return replyBean;
    }

    public void setReplyBean(LeaveMsgBean replyBean) {
        this.replyBean = replyBean;
    }

    /** The same message when the ids are (both non-null). */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OrgLeaveMsgEntity)) {
            return false;
        }
        OrgLeaveMsgEntity other = (OrgLeaveMsgEntity) o;
        return msgId != null && msgId.equals(other.msgId);
    }

    @Override
    public int hashCode() {
        return msgId == null ? 0 : msgId.hashCode();
    }
}
