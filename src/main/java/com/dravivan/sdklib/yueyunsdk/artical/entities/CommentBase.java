package com.dravivan.sdklib.yueyunsdk.artical.entities;

import java.io.Serializable;

/**
 * What every comment has: its id and when it was made (ms). Two comments are the same comment
 * when their ids are (both non-null).
 */
public class CommentBase implements Serializable {
    private static final long serialVersionUID = 1L;

    String commentId;
    long timestamp;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CommentBase)) {
            return false;
        }
        CommentBase other = (CommentBase) o;
        return commentId != null && commentId.equals(other.commentId);
    }

    @Override
    public int hashCode() {
        return commentId == null ? 0 : commentId.hashCode();
    }
}
