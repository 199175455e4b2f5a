/*
 * Carries only what the launcher fills in for a new demand. It has no demand id, originator,
 * launch time, handling result or read flag; those fields appear only in DemandHandlePushEntry.
 * Like that class, it keeps its files list non-null through the initializer and setFiles.
 */
package com.dravivan.sdklib.yueyunsdk.ent.entities;

import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A new demand to launch (EntService.reqLaunchDemand): its type (DemandHandlePushEntry.TYPE_*),
 * text, who is to approve it (handlerId; 0 lets the server pick the enterprise's first manager),
 * the optional time span and amount, and attachments already uploaded (FileParam.fileId set).
 */
public class DemandLaunchEntry implements Serializable {
    private String enterPriseId;
    private int demandType;
    private String desc;
    /**
     * Left at the int default of 0 when no approver is chosen.
     */
    private int handlerId;
    private long startTime;
    private long endTime;
    /**
     * Text, as in DemandHandlePushEntry, so it is sent as given without number formatting.
     */
    private String amount;
    /**
     * Starts empty, so a demand without attachments still has a list to send.
     */
    private List<FileParam> files = new ArrayList<>();

    public String getEnterPriseId() {
        return enterPriseId;
    }

    public void setEnterPriseId(String enterPriseId) {
        this.enterPriseId = enterPriseId;
    }

    public int getDemandType() {
        return demandType;
    }

    public void setDemandType(int demandType) {
        this.demandType = demandType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getHandlerId() {
        return handlerId;
    }

    public void setHandlerId(int handlerId) {
        this.handlerId = handlerId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public List<FileParam> getFiles() {
        return files;
    }

    public void setFiles(List<FileParam> files) {
        // Null becomes a new empty list; a non-null list is stored by reference, not copied.
        this.files = files == null ? new ArrayList<FileParam>() : files;
    }
}
