package com.dravivan.sdklib.yueyunsdk.circle.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of my collections, newest first: TYPE_UP the newest page (it replaces what is shown),
 * TYPE_DOWN the page collected before the oldest shown.
 */
public class CollectionListCallback {
    public enum RefreshType {
        TYPE_UP, TYPE_DOWN
    }

    private final int errorCode;
    private final RefreshType refreshType;
    private final List<CollectionEntity> collectionEntities;

    public CollectionListCallback(int errorCode, RefreshType refreshType, List<CollectionEntity> collectionEntities) {
        this.errorCode = errorCode;
        this.refreshType = refreshType;
        this.collectionEntities = collectionEntities == null ? new ArrayList<CollectionEntity>() : collectionEntities;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public RefreshType getRefreshType() {
        return refreshType;
    }

    public List<CollectionEntity> getCollectionEntities() {
        return collectionEntities;
    }
}
