/*
 * Holds one growing-album entry for a student: the class, the student's id, the publisher's id,
 * the class it was published in, an album type, a title, text content and attached files. It
 * extends ClassInfoEntity for id and timestamp, so it sorts with the other feed entries newest
 * first, and it reports TYPE_GROWING_ALBUM as its kind.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import java.util.ArrayList;
import java.util.List;

/**
 * An entry of a student's growing album (成长相册).
 */
public class GrowingAlbumEntity extends ClassInfoEntity {
    /**
     * classID and publishInClassID are separate fields, each set only by its own setter.
     */
    private int classID;
    private int studentID;
    private int publisher;
    private int publishInClassID;
    private int albumType;
    private String title;
    private String content;
    /**
     * Starts empty, so a new entry lists no files rather than null; setFiles stores the given list
     * itself.
     */
    private List<FileParam> files = new ArrayList<>();

    public GrowingAlbumEntity() {
    }

    public int getClassID() {
        return classID;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public int getStudentID() {
        return studentID;
    }

    public void setStudentID(int studentID) {
        this.studentID = studentID;
    }

    public int getPublisher() {
        return publisher;
    }

    public void setPublisher(int publisher) {
        this.publisher = publisher;
    }

    public int getPublishInClassID() {
        return publishInClassID;
    }

    public void setPublishInClassID(int publishInClassID) {
        this.publishInClassID = publishInClassID;
    }

    public int getAlbumType() {
        return albumType;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<FileParam> getFiles() {
        return files;
    }

    public void setFiles(List<FileParam> files) {
        this.files = files;
    }

    @Override
    public ClassInfoType getInfoType() {
        return ClassInfoType.TYPE_GROWING_ALBUM;
    }

}
