package com.dravivan.sdklib.yueyunsdk.org.entities;

import java.io.Serializable;

/**
 * One side of a leave message (the question sent, or the reply): its title (the first part of
 * the text), the rest of the text, the file id of the text when it is long (hasDetail).
 */
public class LeaveMsgBean implements Serializable {
    private java.util.List<com.dravivan.sdklib.yueyunsdk.common.entities.FileParam> attachs = new java.util.ArrayList<>();

    /** Pictures sent with the text (file ids); never null. */
    public java.util.List<com.dravivan.sdklib.yueyunsdk.common.entities.FileParam> getAttachs() {
        return attachs;
    }

    public void setAttachs(java.util.List<com.dravivan.sdklib.yueyunsdk.common.entities.FileParam> attachs) {
        this.attachs = attachs == null ? new java.util.ArrayList<com.dravivan.sdklib.yueyunsdk.common.entities.FileParam>() : attachs;
    }

    private static final long serialVersionUID = 1L;

    private String msgTitle;
    private String msgContent;
    private String txtFileId;
    private boolean hasDetail;
    private long time;

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getTxtFileId() {
        return txtFileId;
    }

    public void setTxtFileId(String txtFileId) {
        this.txtFileId = txtFileId;
    }

    public boolean isHasDetail() {
        return hasDetail;
    }

    public void setHasDetail(boolean hasDetail) {
        this.hasDetail = hasDetail;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
