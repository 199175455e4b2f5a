/*
 * Carries one reply for a post's comment page: its error code, the post id and which end of the
 * list it fills. The comment list is never null.
 */
package com.dravivan.sdklib.yueyunsdk.circle.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a post's comments, newest first: REFRESH_UP the newest page, REFRESH_DOWN the page
 * before the oldest shown.
 */
public class CommentListCallback {
    public enum RefreshType {
        REFRESH_UP, REFRESH_DOWN
    }

    private final int errorCode;
    private final String circleId;
    private final RefreshType type;
    private final List<ShareComment> addComments;

    public CommentListCallback(int errorCode, String circleId, RefreshType type, List<ShareComment> addComments) {
        this.errorCode = errorCode;
        this.circleId = circleId;
        this.type = type;
        // A null argument becomes a new empty list, while a given list is stored by reference, so
        // later changes to it show through getAddComments.
        this.addComments = addComments == null ? new ArrayList<ShareComment>() : addComments;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCircleId() {
        return circleId;
    }

    public RefreshType getType() {
        return type;
    }

    public List<ShareComment> getAddComments() {
        return addComments;
    }
}
