package com.dravivan.im.custom.suirui.meeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;

import com.dravivan.commonlibs.R;

/**
 * Shows a meeting invitation received as a "com.dravivan.action.MEETING_INVITE" broadcast.
 * <p>
 * The video-meeting service that sent such invitations is not part of this build: this helper
 * only tells the user about the invitation and offers no way to join.
 * <p>
 * Extras read: {@link #EXTRA_MESSAGE} (the full text, used as it is when present), else
 * {@link #EXTRA_INVITER} and {@link #EXTRA_MEETING_NAME} put into a standard sentence.
 */
public final class MeetingDialogHelper {
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_INVITER = "inviterName";
    public static final String EXTRA_MEETING_NAME = "meetingName";

    private MeetingDialogHelper() {
    }

    /**
     * A plain dialog with the invitation text and an OK button; nothing when the activity is
     * finishing.
     */
    public static void showMeetingInviteDialog(Activity activity, Intent intent) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.common_meeting_invite_title)
                .setMessage(inviteText(activity, intent))
                .setPositiveButton(R.string.common_dialog_known, null)
                .show();
    }

    private static String inviteText(Activity activity, Intent intent) {
        if (intent == null) {
            return activity.getString(R.string.common_meeting_invite_default);
        }
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        String inviter = intent.getStringExtra(EXTRA_INVITER);
        String meeting = intent.getStringExtra(EXTRA_MEETING_NAME);
        if (TextUtils.isEmpty(inviter) && TextUtils.isEmpty(meeting)) {
            return activity.getString(R.string.common_meeting_invite_default);
        }
        return activity.getString(R.string.common_meeting_invite_text,
                inviter == null ? "" : inviter, meeting == null ? "" : meeting);
    }
}
