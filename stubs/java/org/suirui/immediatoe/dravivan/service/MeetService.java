/*
 * Stand-in for the meeting service of the org.suirui meeting SDK, which can't be had here (the
 * meeting server is not rebuilt). Written from the app's calls: each notification is logged and
 * recorded here (the last one of each group tells whether its meeting has ended), and reported to
 * the callback, if one is given, as delivered.
 */
package org.suirui.immediatoe.dravivan.service;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MeetService {

    private static final String TAG = "MeetService";
    /** Per group, whether its last meeting notification was an end. */
    private final Map<Long, Boolean> ended = new ConcurrentHashMap<>();

    /** Told whether a notification reached the meeting service. */
    public interface MeetCallback {
        void onResult(boolean success, String message);
    }

    MeetService() {
    }

    /** A meeting was created by userId in group groupId. */
    public void createMeetSuccessNotify(String meetingId, long userId, long groupId, MeetCallback callback) {
        record("createMeetSuccessNotify", meetingId, userId, groupId, false, callback);
    }

    /** userId joined meeting meetingId of group groupId. */
    public void joinMeetNotify(String meetingId, long userId, long groupId, MeetCallback callback) {
        record("joinMeetNotify", meetingId, userId, groupId, false, callback);
    }

    /** userId ended meeting meetingId of group groupId. */
    public void endMeetNotify(String meetingId, long userId, long groupId, MeetCallback callback) {
        record("endMeetNotify", meetingId, userId, groupId, true, callback);
    }

    /** Whether the meeting of group groupId has ended (its last notification was an end). */
    public boolean isMeetEnded(long groupId) {
        return Boolean.TRUE.equals(ended.get(groupId));
    }

    private void record(String what, String meetingId, long userId, long groupId, boolean end,
                        MeetCallback callback) {
        Log.i(TAG, what + "(meeting " + meetingId + ", user " + userId + ", group " + groupId + ")");
        ended.put(groupId, end);
        if (callback != null) {
            callback.onResult(true, what);
        }
    }
}
