package com.dravivan.sdklib.yueyunsdk.circle.entities;

/**
 * A post of the circle changed: the server's copy of a post I sent (same tmpCircleId), new
 * counts after a praise or comment, its detail content arrived, or one of its files was fetched.
 */
public class MyCircleUpdateNotify {
    private final CircleEntity circle;

    public MyCircleUpdateNotify(CircleEntity circle) {
        this.circle = circle;
    }

    public CircleEntity getCircle() {
        return circle;
    }
}
