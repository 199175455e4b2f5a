package com.dravivan.sdklib.yueyunsdk.org.entities;

import java.io.Serializable;

/**
 * A notice the server sent me about an org that waits for an answer (see {@link ApplyEntry}).
 * Serializable, so it can travel in an Intent (OrgNewDetailActivity.ORG_NOTIFY).
 */
public class NotifyEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private long time;
    private ApplyEntry applyEntry;

    public NotifyEntry() {
    }

    public NotifyEntry(int id, long time, ApplyEntry applyEntry) {
        this.id = id;
        this.time = time;
        this.applyEntry = applyEntry;
    }

    /** The notice id the answer refers to. */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public ApplyEntry getApplyEntry() {
        return applyEntry;
    }

    public void setApplyEntry(ApplyEntry applyEntry) {
        this.applyEntry = applyEntry;
    }
}
