package com.dravivan.sdklib.yueyunsdk.circle.entities;

/**
 * A comment of a post was added (by me or pushed), deleted, or its addition arrived (UPDATE).
 */
public class CommentChangeNotify {
    public enum Type {
        ADD, DELETE, UPDATE
    }

    private final Type type;
    private final String circleId;
    private final ShareComment comment;

    public CommentChangeNotify(Type type, String circleId, ShareComment comment) {
        this.type = type;
        this.circleId = circleId;
        this.comment = comment;
    }

    public Type getType() {
        return type;
    }

    public String getCircleId() {
        return circleId;
    }

    public ShareComment getComment() {
        return comment;
    }
}
