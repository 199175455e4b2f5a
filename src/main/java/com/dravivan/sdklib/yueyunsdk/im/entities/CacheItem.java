package com.dravivan.sdklib.yueyunsdk.im.entities;

/**
 * Base of the items a chat list shows: what is displayed as the item's name.
 */
public class CacheItem {

    protected String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
