package com.dravivan.sdklib.yueyunsdk.circle.entities;

import java.io.Serializable;

/**
 * A comment on a circle post, or a reply to someone (toUser != 0). Its text is split as the
 * writer sent it: content is shown at once; when there is an addition (hasDetail) it is fetched
 * on demand and then shown after the content. Two comments are equal when their ids are.
 */
public class ShareComment implements Serializable {
    private static final long serialVersionUID = 1L;

    private String commentId;
    private String circleId;
    private int userId;
    private int toUser;
    private long timestamp;
    private String content;
    private boolean hasDetail;
    private String addtion;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    /** The writer. */
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /** The user replied to, 0 for a plain comment. */
    public int getToUser() {
        return toUser;
    }

    public void setToUser(int toUser) {
        this.toUser = toUser;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isHasDetail() {
        return hasDetail;
    }

    public void setHasDetail(boolean hasDetail) {
        this.hasDetail = hasDetail;
    }

    /** The rest of the text after the content, null until fetched (or when there is none). */
    public String getAddtion() {
        return addtion;
    }

    public void setAddtion(String addtion) {
        this.addtion = addtion;
    }

    public ShareComment copy() {
        ShareComment c = new ShareComment();
        c.commentId = commentId;
        c.circleId = circleId;
        c.userId = userId;
        c.toUser = toUser;
        c.timestamp = timestamp;
        c.content = content;
        c.hasDetail = hasDetail;
        c.addtion = addtion;
        return c;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ShareComment)) {
            return false;
        }
        String other = ((ShareComment) o).commentId;
        return commentId != null ? commentId.equals(other) : other == null;
    }

    @Override
    public int hashCode() {
        return commentId != null ? commentId.hashCode() : 0;
    }
}
