/*
 * Holds one class-feed entry for photos added to a class album: the class, the album's id and
 * name, a description, the publisher's id and the attached files. It takes id and timestamp from
 * ClassInfoEntity, so feed lists sort it with the other entry kinds newest first, and it reports
 * TYPE_CLASS_ALBUM as its kind.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import java.util.ArrayList;
import java.util.List;

/**
 * Photos added to a class album, as one entry of the class feed.
 */
public class ClassAlbumInfoEntity extends ClassInfoEntity {
    private int classId;
    private String albumId;
    private String albumName;
    private String desc;
    private int publisher;
    /**
     * Starts as an empty list, so a new entry reports no files instead of null; setFiles stores
     * the given list itself, null included.
     */
    private List<FileParam> files = new ArrayList<>();

    public ClassAlbumInfoEntity() {
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getPublisher() {
        return publisher;
    }

    public void setPublisher(int publisher) {
        this.publisher = publisher;
    }

    public List<FileParam> getFiles() {
        return files;
    }

    public void setFiles(List<FileParam> files) {
        this.files = files;
    }

    @Override
    public ClassInfoType getInfoType() {
        return ClassInfoType.TYPE_CLASS_ALBUM;
    }

    /**
     * Writes the same classId field as setClassId, so either spelling sets it.
     */
    public void setClassID(int classID) {
        this.classId = classID;
    }

}
