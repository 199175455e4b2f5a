package com.dravivan.sdklib.yueyunsdk.classes.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of an album's pictures, newest first.
 */
public class AlbumPicListCallback {
    /** TYPE_UP: the newest page (replaces what is shown); TYPE_DOWN: an older page (appended). */
    public enum RefreshType {
        TYPE_UP, TYPE_DOWN
    }

    private final int errorCode;
    private final RefreshType refreshType;
    private final List<AlbumPicEntity> list;

    public AlbumPicListCallback(int errorCode, RefreshType refreshType, List<AlbumPicEntity> list) {
        this.errorCode = errorCode;
        this.refreshType = refreshType;
        this.list = list == null ? new ArrayList<AlbumPicEntity>() : list;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public RefreshType getRefreshType() {
        return refreshType;
    }

    public List<AlbumPicEntity> getData() {
        return list;
    }
}
