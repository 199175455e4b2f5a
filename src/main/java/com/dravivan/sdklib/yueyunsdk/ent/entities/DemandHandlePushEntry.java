/*
 * Holds one demand as a serializable record of getters and setters, plus three helpers: isHandled
 * compares handleResult against RESULT_WAITING, copy makes a separate record whose attachment list
 * can be changed alone, and toString gives a short log line. The field initializer and setFiles
 * keep the files list non-null, so callers can iterate or add to getFiles() without a null check.
 */
package com.dravivan.sdklib.yueyunsdk.ent.entities;

import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A demand (request for leave, use, repayment, travel, a report ...) as the lists show it: who
 * launched it (originator) and who is to approve it (handlerId), its type and text, its
 * attachments, and how it was handled. The same record is used on both sides: in "I launched"
 * isRead tells whether I have seen the handling, in "I approve" whether I have opened it.
 */
public class DemandHandlePushEntry implements Serializable {
    /** demandType: leave, use, repay, request, travel, report (the workbench's grid). */
    public static final int TYPE_LEAVE = 1, TYPE_USE = 2, TYPE_REPAY = 3, TYPE_REQUEST = 4, TYPE_TRAVEL = 5,
            TYPE_REPORT = 6;
    /** handleResult: waiting, agreed, rejected, sent back. */
    public static final int RESULT_WAITING = 0, RESULT_AGREE = 1, RESULT_REJECT = 2, RESULT_BACK = 3;

    /**
     * The demand's own id, which a DemandHandleEntry carries as its handleId when an approver
     * answers this demand.
     */
    private String demandId;
    private String enterPriseId;
    /**
     * One of TYPE_LEAVE (1) to TYPE_REPORT (6).
     */
    private int demandType;
    private String desc;
    /**
     * User ids as ints; toString prints them as originator->handlerId.
     */
    private int originator;
    private int handlerId;
    private long launchTime;
    private long startTime;
    private long endTime;
    /**
     * Held as text, not as a number.
     */
    private String amount;
    /**
     * One of the RESULT_* values; the int default of 0 equals RESULT_WAITING, so a newly built
     * record counts as not handled until this is set.
     */
    private int handleResult;
    private long handleTime;
    /**
     * Int flag rather than boolean; its meaning depends on which list shows the record, as the
     * class comment explains.
     */
    private int isRead;
    private List<FileParam> files = new ArrayList<>();

    public String getDemandId() {
        return demandId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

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

    public int getOriginator() {
        return originator;
    }

    public void setOriginator(int originator) {
        this.originator = originator;
    }

    public int getHandlerId() {
        return handlerId;
    }

    public void setHandlerId(int handlerId) {
        this.handlerId = handlerId;
    }

    public long getLaunchTime() {
        return launchTime;
    }

    public void setLaunchTime(long launchTime) {
        this.launchTime = launchTime;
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

    public int getHandleResult() {
        return handleResult;
    }

    public void setHandleResult(int handleResult) {
        this.handleResult = handleResult;
    }

    public long getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(long handleTime) {
        this.handleTime = handleTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public List<FileParam> getFiles() {
        return files;
    }

    public void setFiles(List<FileParam> files) {
        // A null argument becomes a new empty list; any other list is kept by reference, so later
        // changes the caller makes to it show up here.
        this.files = files == null ? new ArrayList<FileParam>() : files;
    }

    public boolean isHandled() {
        // Any value other than 0 counts as handled, including RESULT_BACK: handleResult 3 gives
        // true, and only 0 gives false.
        return handleResult != RESULT_WAITING;
    }

    /**
     * Copies each field by assignment; files gets a new ArrayList holding the same FileParam
     * objects, so adding or removing attachments on the copy leaves the original's list alone, but
     * the FileParam objects themselves are shared.
     */
    public DemandHandlePushEntry copy() {
        DemandHandlePushEntry e = new DemandHandlePushEntry();
        e.demandId = demandId;
        e.enterPriseId = enterPriseId;
        e.demandType = demandType;
        e.desc = desc;
        e.originator = originator;
        e.handlerId = handlerId;
        e.launchTime = launchTime;
        e.startTime = startTime;
        e.endTime = endTime;
        e.amount = amount;
        e.handleResult = handleResult;
        e.handleTime = handleTime;
        e.isRead = isRead;
        e.files = new ArrayList<>(files);
        return e;
    }

    @Override
    public String toString() {
        // For id "d1", type 1, originator 10, handler 20, result 0 and read 0, this gives
        // "Demand{d1 type 1 10->20 result 0 read 0}"; desc, amount, the times and files are left
        // out.
        return "Demand{" + demandId + " type " + demandType + " " + originator + "->" + handlerId
                + " result " + handleResult + " read " + isRead + "}";
    }
}
