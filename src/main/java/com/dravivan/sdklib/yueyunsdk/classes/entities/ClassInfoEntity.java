package com.dravivan.sdklib.yueyunsdk.classes.entities;

import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;

/**
 * One entry of the class feed (notice, circle post, homework, album photos, exam record, file,
 * growing album, dissertation, ...). Entries sort newest first.
 */
public abstract class ClassInfoEntity implements Comparable<ClassInfoEntity> {
    private String id;
    private long timestamp;

    public abstract ClassInfoType getInfoType();

    /** The kind of entry scaled by 10000 (view types of the feed). */
    public int getClassInfoType() {
        return getInfoType().getType() * 10000;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** Same as getId: the id of the content. */
    public String getContentID() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** Newer entries first. */
    @Override
    public int compareTo(ClassInfoEntity another) {
        return Long.compare(another.timestamp, timestamp);
    }
}
