/*
 * Holds one exam-record entry of the class feed: the class, the exam's name, the result file's id
 * and name, the publisher's id and a read flag. It takes id and timestamp from ClassInfoEntity, so
 * it sorts among the other feed entries newest first, and it reports TYPE_EXAM_RECORD as its kind.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;

/**
 * An exam record (考试包) of a class: the result sheet a teacher published.
 */
public class ClassExamRecordEntity extends ClassInfoEntity {
    private int classId;
    private String examName;
    private String fileId;
    private String fileName;
    private int publisher;
    private int isRead;

    public ClassExamRecordEntity() {
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getPublisher() {
        return publisher;
    }

    public void setPublisher(int publisher) {
        this.publisher = publisher;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    @Override
    public ClassInfoType getInfoType() {
        // The base getClassInfoType scales this kind by 10000 to give the feed's view type.
        return ClassInfoType.TYPE_EXAM_RECORD;
    }

    /**
     * Writes the same classId field as setClassId, so either setter works.
     */
    public void setClassID(int classID) {
        this.classId = classID;
    }

}
