package com.dravivan.sdklib.yueyunsdk.circle.entities;

/**
 * Something new in the circle that I have not seen yet: a friend's post, or a comment on my post
 * or a reply to me. The circle's red point is on from then until the feed is next loaded.
 */
public class CircleNewNotify {
    private final String circleId;
    private final int fromUserId;
    private final boolean comment;

    public CircleNewNotify(String circleId, int fromUserId, boolean comment) {
        this.circleId = circleId;
        this.fromUserId = fromUserId;
        this.comment = comment;
    }

    public String getCircleId() {
        return circleId;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    /** true: a comment or reply; false: a post. */
    public boolean isComment() {
        return comment;
    }
}
