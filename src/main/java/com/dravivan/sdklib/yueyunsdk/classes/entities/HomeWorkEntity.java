/*
 * Holds one homework item for a class: subject, attached file parameters, text content, publishing
 * teacher and read state. It reports itself as the homework category of the class-information
 * types.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业实例
 */
public class HomeWorkEntity extends ClassInfoEntity {


    /**
     * 班级id
     */
    private int classID;

    /**
     * 作业标题
     */
    private String subject;

    /**
     * 作业文件
     * （不一定是文件，某些时候仅仅用于区分作业内容）
     */
    private List<FileParam> files = new ArrayList<>();

    /**
     * 作业内容
     */
    private String content;

    /**
     * 发布者id
     */
    private int publishTeacher;

    /**
     * 是否已读
     * 1已读
     * 0未读
     */
    private int isRead;

    @Override
    public ClassInfoType getInfoType() {
        return ClassInfoType.TYPE_HOMEWORK;
    }

    /**
     * Scales the category code by 10000, so homework, whose code is 2, yields 20000.
     */
    @Override
    public int getClassInfoType() {
        return getInfoType().getType() * 10000;
    }

    public int getClassID() {
        return classID;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public List<FileParam> getFiles() {
        return files;
    }

    /**
     * Swaps in the caller's list in place of the default empty one, so a null argument leaves
     * getFiles returning null.
     */
    public void setFiles(List<FileParam> files) {
        this.files = files;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPublishTeacher() {
        return publishTeacher;
    }

    public void setPublishTeacher(int publishTeacher) {
        this.publishTeacher = publishTeacher;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    @Override
    public String toString() {
        return "HomeWorkEntity{" +
                "classID=" + classID +
                ", subject='" + subject + '\'' +
                ", files=" + files +
                ", content='" + content + '\'' +
                ", publishTeacher=" + publishTeacher +
                '}';
    }
}
