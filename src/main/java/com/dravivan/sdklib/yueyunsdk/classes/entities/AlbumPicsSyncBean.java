/*
 * Bundles a class id, album id and timestamp in one mutable holder. Values arrive either through
 * the three-argument constructor or the setters; the empty constructor leaves 0, null and 0.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

/**
 * What a request for an album's pictures remembers until its reply.
 */
public class AlbumPicsSyncBean {
    private int classId;
    private String albumId;
    private long timestamp;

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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public AlbumPicsSyncBean() {
    }

    /**
     * Stores the three values as given, with no checks, so a null albumId or a zero timestamp
     * passes through unchanged.
     */
    public AlbumPicsSyncBean(int classId, String albumId, long timestamp) {
        this.classId = classId;
        this.albumId = albumId;
        this.timestamp = timestamp;
    }

}
