/*
 * Bundles the outcome of a comment list request: the article id it was for, an error code and the
 * list of comments received.
 */
package com.dravivan.sdklib.yueyunsdk.artical.entities;

import java.util.List;

/**
 * 
 * 评论列表请求返回
 *
 */
public class ArticleCommentListCallback {

    /**
     * Fixed at 10 and never read inside this class.
     */
    public static final int ONE_PAGE_DATA_COUNT = 10;

    private int errorCode;

    private List<ArticalComment> data;

    private String articleId;

    /**
     * Stores all three values as given. The data list is not copied and may be null.
     */
    public ArticleCommentListCallback(String articleId, int errorCode,List<ArticalComment> data) {
        this.articleId = articleId;
        this.errorCode = errorCode;
        this.data = data;
    }

    public String getArticleId() {
        return articleId;
    }

    public List<ArticalComment> getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
