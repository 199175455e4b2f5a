/*
 * Holds one class album as a mutable bean, with its pictures in files. Because equality reads only
 * id, a list or set treats two album objects with the same id as one, even when their name, cover
 * or pictures differ.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

import android.text.TextUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * A class album: name, cover and pictures. Two albums are equal when their ids are.
 */
public class ClassAlbumEntity {
    private String id;
    private int classId;
    private String albumName;
    private String cover;
    private int creator;
    private long timestamp;
    private int picCount;
    /**
     * Starts as an empty list; setFiles keeps the caller's list itself. picCount is a separate
     * field that is not updated when files changes.
     */
    private List<AlbumPicEntity> files = new ArrayList<>();

    public ClassAlbumEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getCreator() {
        return creator;
    }

    public void setCreator(int creator) {
        this.creator = creator;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public List<AlbumPicEntity> getFiles() {
        return files;
    }

    public void setFiles(List<AlbumPicEntity> files) {
        this.files = files;
    }

    /**
     * Writes the same classId field as setClassId; the two setters differ only in name.
     */
    public void setClassID(int classID) {
        this.classId = classID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ClassAlbumEntity)) {
            return false;
        }
        // TextUtils.equals counts two null ids as equal, so two albums that never had an id set
        // are equal.
        return TextUtils.equals(id, ((ClassAlbumEntity) o).id);
    }

    @Override
    public int hashCode() {
        // A null id gives 0. Changing id while the album is in a HashSet loses it there.
        return id == null ? 0 : id.hashCode();
    }

}
