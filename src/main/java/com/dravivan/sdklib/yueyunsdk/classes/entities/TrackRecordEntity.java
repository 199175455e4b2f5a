/*
 * Describes a track record belonging to a class: a record name, a file identifier and file name,
 * and the publisher and class as numbers. As a ClassInfoEntity it reports TYPE_TRACK_RECORD and
 * derives its numeric class info type from that.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;

/**
 * 轨迹记录实体
 */

public class TrackRecordEntity extends ClassInfoEntity {
    private String recordName, fileID, fileName;
    private int publisher, classID;

    @Override
    public ClassInfoType getInfoType() {
        return ClassInfoType.TYPE_TRACK_RECORD;
    }

    public int getClassID() { return classID; }

    @Override
    public int getClassInfoType() {
        // Scales the type value by 10000; for example a type value of 3 would give 30000.
        return getInfoType().getType() * 10000;
    }

    public String getFileID() { return fileID; }

    public String getFileName() { return fileName; }

    public int getPublisher() { return publisher; }

    public String getRecordName() { return recordName; }

    public void setClassID(int classID) { this.classID = classID; }

    public void setFileID(String fileID) { this.fileID = fileID; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public void setPublisher(int publisher) { this.publisher = publisher; }

    public void setRecordName(String recordName) { this.recordName = recordName; }

    @Override
    public String toString() {
        // Starts with the inherited id from getId(), and quotes classID although it is an int.
        return "TrackRecordEntity{" +
                "id='" + this.getId() + '\'' +
                ", recordName='" + recordName + '\'' +
                ", publisher=" + publisher +
                ", fileID='" + fileID + '\'' +
                ", fileName='" + fileName + '\'' +
                ", classID='" + classID + '\'' +
                '}';
    }

}
