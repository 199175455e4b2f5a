package com.dravivan.sdklib.yueyunsdk.circle.entities;

/**
 * A post of one user's album changed (same causes as {@link MyCircleUpdateNotify}); userId is
 * its author.
 */
public class UserCircleUpdateNotify {
    private final int userId;
    private final CircleEntity circle;

    public UserCircleUpdateNotify(int userId, CircleEntity circle) {
        this.userId = userId;
        this.circle = circle;
    }

    public int getUserId() {
        return userId;
    }

    public CircleEntity getCircle() {
        return circle;
    }
}
