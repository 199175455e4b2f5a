/*
 * Bundles the outcome of an article search: the list of articles found and an error code.
 */
package com.dravivan.sdklib.yueyunsdk.artical.entities;

import java.util.List;

/**
 * 搜索返回
 *
 */
public class ArticleSearchCallback {

    /**
     * Fixed at 20 and never read inside this class.
     */
    public static final int ONE_PAGE_DATA_COUNT = 20;

    List<Artical> articals;

    int errorCode;

    public ArticleSearchCallback(List<Artical> data, int ecode) {
        articals = data;
        errorCode = ecode;
    }

    public List<Artical> getArticals() {
        return articals;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
