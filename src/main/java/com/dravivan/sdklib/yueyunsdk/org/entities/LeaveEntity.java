package com.dravivan.sdklib.yueyunsdk.org.entities;

import java.io.Serializable;

/**
 * One leave message of an org as its question list shows it (function id 369098792): its id,
 * title (empty for a picture-only message), the id of the user who wrote it, and when it last
 * changed. Two entries are equal when their ids are.
 */
public class LeaveEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private int pubId;
    private long updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPubId() {
        return pubId;
    }

    public void setPubId(int pubId) {
        this.pubId = pubId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LeaveEntity)) {
            return false;
        }
        String other = ((LeaveEntity) o).id;
        return id == null ? other == null : id.equals(other);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
