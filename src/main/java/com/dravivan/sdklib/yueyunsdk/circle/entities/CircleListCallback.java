package com.dravivan.sdklib.yueyunsdk.circle.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of posts: of the circle (my posts and my friends', TYPE_CIRCLE) or of one user's album
 * (TYPE_PERSONAL, userId), newest first. TYPE_UP is the newest page (it replaces what is shown),
 * TYPE_DOWN the page before the oldest shown.
 */
public class CircleListCallback {
    public enum CircleType {
        TYPE_CIRCLE, TYPE_PERSONAL
    }

    public enum RefreshType {
        TYPE_UP, TYPE_DOWN
    }

    private final int errorCode;
    private final CircleType circleType;
    private final RefreshType refreshType;
    private final int userId;
    private final List<CircleEntity> addCircles;

    public CircleListCallback(int errorCode, CircleType circleType, RefreshType refreshType, int userId,
                              List<CircleEntity> addCircles) {
        this.errorCode = errorCode;
        this.circleType = circleType;
        this.refreshType = refreshType;
        this.userId = userId;
        this.addCircles = addCircles == null ? new ArrayList<CircleEntity>() : addCircles;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public CircleType getCircleType() {
        return circleType;
    }

    public RefreshType getRefreshType() {
        return refreshType;
    }

    /** The album's user (TYPE_PERSONAL); 0 for the circle. */
    public int getUserId() {
        return userId;
    }

    public List<CircleEntity> getAddCircles() {
        return addCircles;
    }
}
