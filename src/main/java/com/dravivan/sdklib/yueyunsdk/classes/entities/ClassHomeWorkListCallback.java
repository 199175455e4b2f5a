package com.dravivan.sdklib.yueyunsdk.classes.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a class's homework, newest first.
 */
public class ClassHomeWorkListCallback {
    /** TYPE_UP: the newest page (replaces what is shown); TYPE_DOWN: an older page (appended). */
    public enum RefreshType {
        TYPE_UP, TYPE_DOWN
    }

    private final int errorCode;
    private final RefreshType refreshType;
    private final List<HomeWorkEntity> list;

    public ClassHomeWorkListCallback(int errorCode, RefreshType refreshType, List<HomeWorkEntity> list) {
        this.errorCode = errorCode;
        this.refreshType = refreshType;
        this.list = list == null ? new ArrayList<HomeWorkEntity>() : list;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public RefreshType getRefreshType() {
        return refreshType;
    }

    public List<HomeWorkEntity> getAddCircles() {
        return list;
    }
}
