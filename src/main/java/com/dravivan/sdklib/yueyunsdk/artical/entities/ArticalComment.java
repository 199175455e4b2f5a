/*
 * Holds one comment on an article as a mutable bean, with extra fields beyond those of
 * CommentBase. It records the article it belongs to, its text and author, and when it answers an
 * earlier comment, that comment's id and text plus a reply user name.
 */
package com.dravivan.sdklib.yueyunsdk.artical.entities;

/**
 * 评论
 *
 */
public class ArticalComment extends CommentBase {
    /**
     * Id of the article this comment belongs to.
     */
    String articalId;
    String commentData;
    /**
     * Id of the comment being answered. It is paired with targetCommentData, which holds that
     * comment's text.
     */
    String targetCommentId;

    String targetCommentData;
    int pubUserId;
    String pubUserNick;

    public String getArticalId() {
        return articalId;
    }

    public String getCommentData() {
        return commentData;
    }

    public int getPubUserId() {
        return pubUserId;
    }

    public String getPubUserNick() {
        return pubUserNick;
    }

    /**
     * Reads replyUserName, which is declared below toString.
     */
    public String getReplyUserName() {
        return replyUserName;
    }

    public String getTargetCommentData() {
        return targetCommentData;
    }

    public String getTargetCommentId() {
        return targetCommentId;
    }

    public void setArticalId(String articalId) {
        this.articalId = articalId;
    }

    public void setCommentData(String commentData) {
        this.commentData = commentData;
    }

    public void setPubUserId(int pubUserId) {
        this.pubUserId = pubUserId;
    }

    public void setPubUserNick(String pubUserNick) {
        this.pubUserNick = pubUserNick;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public void setTargetCommentData(String targetCommentData) {
        this.targetCommentData = targetCommentData;
    }

    public void setTargetCommentId(String targetCommentId) {
        this.targetCommentId = targetCommentId;
    }

    @Override
    public String toString() {
        return "ArticalComment{" +
                "commentData='" + commentData + '\'' +
                ", targetCommentId='" + targetCommentId + '\'' +
                ", targetCommentData='" + targetCommentData + '\'' +
                ", pubUserId=" + pubUserId +
                ", pubUserNick='" + pubUserNick + '\'' +
                ", articalId='" + articalId + '\'' +
                ", replyUserName='" + replyUserName + '\'' +
                '}';
    }

    /**
     * Package-private like the other fields, and set only through setReplyUserName in this class.
     */
    String replyUserName;

}
