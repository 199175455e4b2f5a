/*
 * Plain data holder for an article row: title, publisher name, timestamp, an item type number and
 * a list of FileParam attachments, with getters, setters and a toString that prints every field.
 */
package com.dravivan.org.homepage;

import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;

import java.util.ArrayList;

public class NewArticleEntity {

    private String title;
    private String publishName;
    private long timestamp;
    private int itemType;
    private ArrayList<FileParam> mFileParams;

    /**
     * Starts with an empty list so getFileParams returns a list, not null, until setFileParams
     * replaces it.
     */
    public NewArticleEntity() {
        mFileParams = new ArrayList<>();
    }

    public String getTitle() {
        return title;
    }

    public String getPublishName() {
        return publishName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getItemType() {
        return itemType;
    }

    public ArrayList<FileParam> getFileParams() {
        return mFileParams;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPublishName(String publishName) {
        this.publishName = publishName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Stores the given list reference itself, so later changes by the caller show up here; passing
     * null makes getFileParams return null.
     */
    public void setFileParams(ArrayList<FileParam> fileParams) {
        mFileParams = fileParams;
    }

    @Override
    public String toString() {
        return "NewArticleEntity{" +
                "title='" + title + '\'' +
                ", publishName='" + publishName + '\'' +
                ", timestamp=" + timestamp +
                ", itemType=" + itemType +
                ", mFileParams=" + mFileParams +
                '}';
    }
}
