/*
 * Stand-in for the meeting service of the org.suirui meeting SDK, which can't be had here (the
 * meeting server is not rebuilt). Written from the app's calls: each notification is logged and
 * reported to the callback, if one is given, as not delivered.
 */
package org.suirui.immediatoe.dravivan.service;

import android.util.Log;

public class MeetService {

    private static final String TAG = "MeetService";
    private static final String NOT_AVAILABLE = "meeting service not available";

    /** Told whether a notification reached the meeting service. */
    public interface MeetCallback {
        void onResult(boolean success, String message);
    }

    MeetService() {
    }

    /** A meeting was created by userId in group groupId. */
    public void createMeetSuccessNotify(String meetingId, long userId, long groupId, MeetCallback callback) {
        notDelivered("createMeetSuccessNotify", meetingId, userId, groupId, callback);
    }

    /** userId joined meeting meetingId of group groupId. */
    public void joinMeetNotify(String meetingId, long userId, long groupId, MeetCallback callback) {
        notDelivered("joinMeetNotify", meetingId, userId, groupId, callback);
    }

    /** userId ended meeting meetingId of group groupId. */
    public void endMeetNotify(String meetingId, long userId, long groupId, MeetCallback callback) {
        notDelivered("endMeetNotify", meetingId, userId, groupId, callback);
    }

    private static void notDelivered(String what, String meetingId, long userId, long groupId,
                                     MeetCallback callback) {
        Log.i(TAG, what + "(meeting " + meetingId + ", user " + userId + ", group " + groupId + "): "
                + NOT_AVAILABLE);
        if (callback != null) {
            callback.onResult(false, NOT_AVAILABLE);
        }
    }
}
