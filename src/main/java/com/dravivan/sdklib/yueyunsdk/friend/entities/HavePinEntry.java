package com.dravivan.sdklib.yueyunsdk.friend.entities;

/**
 * Something listed by name that sorts and indexes by the name's pinyin.
 */
public interface HavePinEntry {
    String getPinyin();
}
