/*
 * Carries one page of growing-album entries together with the refresh direction that produced it
 * and an error code.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

import java.util.ArrayList;
import java.util.List;

public class GrowingPathCallback {
    public static final int ONE_PAGE_DATA_COUNT = 10;

    private int errorCode;
    private RefreshType refreshType;

    private List<GrowingAlbumEntity> mGrowingAlbumEntities = new ArrayList<>();

    /**
     * Replaces the default empty list with the argument as given, so passing null makes getList
     * return null.
     */
    public GrowingPathCallback(List<GrowingAlbumEntity> growingAlbumEntities, RefreshType refreshType, int errorCode) {
        mGrowingAlbumEntities = growingAlbumEntities;

        this.refreshType = refreshType;
        this.errorCode = errorCode;
    }

    public enum RefreshType{
        TYPE_UP, TYPE_DOWN
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<GrowingAlbumEntity> getList() {
        return mGrowingAlbumEntities;
    }

    public RefreshType getRefreshType() {
        return refreshType;
    }

}
