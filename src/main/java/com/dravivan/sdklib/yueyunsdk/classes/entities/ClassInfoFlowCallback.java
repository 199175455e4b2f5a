package com.dravivan.sdklib.yueyunsdk.classes.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the class feed over all my classes, newest first.
 */
public class ClassInfoFlowCallback {
    /** TYPE_UP: the newest page (replaces what is shown); TYPE_DOWN: an older page (appended). */
    public enum RefreshType {
        TYPE_UP, TYPE_DOWN
    }

    private final int errorCode;
    private final RefreshType refreshType;
    private final List<ClassInfoEntity> list;

    public ClassInfoFlowCallback(int errorCode, RefreshType refreshType, List<ClassInfoEntity> list) {
        this.errorCode = errorCode;
        this.refreshType = refreshType;
        this.list = list == null ? new ArrayList<ClassInfoEntity>() : list;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public RefreshType getRefreshType() {
        return refreshType;
    }

    public List<ClassInfoEntity> getInfoEntities() {
        return list;
    }
}
