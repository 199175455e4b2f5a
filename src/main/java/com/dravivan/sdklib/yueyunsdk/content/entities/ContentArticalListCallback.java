/*
 * Carries one page of a feed back to the caller: an error code, whether the page replaces or
 * extends what is shown, and its articles.
 */
package com.dravivan.sdklib.yueyunsdk.content.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of articles for a feed. REFRESH_UP: the newest page (replaces what is shown);
 * REFRESH_DOWN: an older page (appended).
 */
public class ContentArticalListCallback {
    public enum RefreshType {
        REFRESH_UP, REFRESH_DOWN
    }

    private int errorCode;
    private RefreshType refreshType;
    /**
     * Starts empty, so the no-argument form also has a list.
     */
    private List<ContentArtical> contents = new ArrayList<>();

    public ContentArticalListCallback() {
    }

    public ContentArticalListCallback(int errorCode, RefreshType refreshType, List<ContentArtical> contents) {
        this.errorCode = errorCode;
        this.refreshType = refreshType;
        // A null list becomes a new empty one, so after this constructor getContents does not
        // return null.
        this.contents = contents == null ? new ArrayList<ContentArtical>() : contents;
    }

    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public RefreshType getRefreshType() { return refreshType; }
    public void setRefreshType(RefreshType refreshType) { this.refreshType = refreshType; }
    public List<ContentArtical> getContents() { return contents; }
    public void setContents(List<ContentArtical> contents) { this.contents = contents; }
}
