/*
 * Holds one child's result for one exam: the exam id, the child's id and name, the result text and
 * a timestamp. Unlike the feed entries it does not extend ClassInfoEntity, so it keeps its own
 * timestamp and has no compareTo ordering.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

/**
 * The result of one exam for one child.
 */
public class Examination {
    private String examId;
    private int childID;
    private String childName;
    private String resultContent;
    private long timestamp;

    public Examination() {
    }

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public int getChildID() {
        return childID;
    }

    public void setChildID(int childID) {
        this.childID = childID;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getResultContent() {
        return resultContent;
    }

    public void setResultContent(String resultContent) {
        this.resultContent = resultContent;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
