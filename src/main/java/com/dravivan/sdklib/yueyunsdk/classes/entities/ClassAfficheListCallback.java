package com.dravivan.sdklib.yueyunsdk.classes.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a class's notices, newest first.
 */
public class ClassAfficheListCallback {
    /** TYPE_UP: the newest page (replaces what is shown); TYPE_DOWN: an older page (appended). */
    public enum RefreshType {
        TYPE_UP, TYPE_DOWN
    }

    private final int errorCode;
    private final RefreshType refreshType;
    private final List<AfficheEntity> list;

    public ClassAfficheListCallback(int errorCode, RefreshType refreshType, List<AfficheEntity> list) {
        this.errorCode = errorCode;
        this.refreshType = refreshType;
        this.list = list == null ? new ArrayList<AfficheEntity>() : list;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public RefreshType getRefreshType() {
        return refreshType;
    }

    public List<AfficheEntity> getAddCircles() {
        return list;
    }
}
