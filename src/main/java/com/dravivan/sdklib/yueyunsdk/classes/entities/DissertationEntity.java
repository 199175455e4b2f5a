/*
 * Holds one class document: its class id, title, logo, publisher id and URL. It reports itself as
 * the dissertation category of the class-information types.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;

public class DissertationEntity extends ClassInfoEntity {

    private int classID;

    private String title;

    private String logo;

    private int pubUserID;

    private String url;

    @Override
    public ClassInfoType getInfoType() {
        return ClassInfoType.TYPE_CLASS_DISSERTATION;
    }

    /**
     * Scales the category code by 10000, so a dissertation, whose code is 9, yields 90000.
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getPubUserID() {
        return pubUserID;
    }

    public void setPubUserID(int pubUserID) {
        this.pubUserID = pubUserID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Prints only the five fields declared here; nothing inherited from ClassInfoEntity appears.
     */
    @Override
    public String toString() {
        return "DissertationEntity{" +
                "classID=" + classID +
                ", title='" + title + '\'' +
                ", logo='" + logo + '\'' +
                ", pubUserID=" + pubUserID +
                ", url='" + url + '\'' +
                '}';
    }
}
