package com.dravivan.sdklib.yueyunsdk.artical.entities;

/**
 * What every article-like item offers to lists that page by publish time: its id and its publish
 * time (ms).
 */
public interface IArtical {
    String getContentId();

    long getPubTime();
}
