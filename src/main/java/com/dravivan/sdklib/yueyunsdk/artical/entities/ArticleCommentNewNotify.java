package com.dravivan.sdklib.yueyunsdk.artical.entities;

/**
 * A comment that was just published on an article (the article screens put it at the top of
 * their list).
 */
public class ArticleCommentNewNotify {
    private final ArticalComment newComment;

    public ArticleCommentNewNotify(ArticalComment newComment) {
        this.newComment = newComment;
    }

    public ArticalComment getNewComment() {
        return newComment;
    }

    /** The article the comment belongs to. */
    public String getArticleId() {
        return newComment == null ? null : newComment.getArticalId();
    }
}
