package com.dravivan.app;

import static com.dravivan.app.MeJobsTest.logIn;
import static com.dravivan.app.MeJobsTest.newUser;
import static com.dravivan.app.StartJobsTest.click;
import static com.dravivan.app.StartJobsTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravivan.app.main.MainActivity;
import com.dravivan.commonlibs.utils.SPUtils;
import com.dravivan.im.chat.groupchat.GroupChatActivity;
import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.stubserver.GroupModule;
import com.dravivan.stubserver.StubServer;
import com.dravivan.stubserver.Users;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The IM and group chat jobs (J119-J130) through the screens that open the chats.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(StubServer.MSG_PORT, StubServer.HTTP_PORT, StubServer.FILE_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeDatabases() {
        DatabaseManager.getInstance().releaseDatabase();
        DatabaseManager.getInstance().releaseRecordDatabase();
    }

    private static GroupModule groups() {
        return (GroupModule) server.module(GroupModule.MID);
    }

    /** Logs the user in and opens the chat of the group (once the login has synced it). */
    private static GroupChatActivity openGroup(Users.User user, int groupId) throws Exception {
        MainActivity main = logIn(user);
        waitFor(() -> YueyunClient.getGroupService().queryGroup(String.valueOf(groupId)) != null);
        GroupChatActivity.jump(main, String.valueOf(groupId), groups().nameOf(groupId), groups().creatorOf(groupId), 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GroupChatActivity.class, open).setup().get();
    }

    /** Taps the title's menu, then its row of this text, then the confirm button of the dialog. */
    private static void meetingMenu(Activity chat, String row) {
        click(chat, R.id.right_img_event_layout);
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) menu.getChildAt(i);
            if (row.equals(((TextView) item.getChildAt(item.getChildCount() - 1)).getText().toString())) {
                item.performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
                return;
            }
        }
        throw new AssertionError("no menu row " + row);
    }

    private static void waitForMeetingNotice(String call, int userId, int groupId) throws Exception {
        String text = call + "(meeting ";
        String who = ", user " + userId + ", group " + groupId + ")";
        waitFor(() -> ShadowLog.getLogsForTag("MeetService").stream()
                .anyMatch(log -> log.msg.startsWith(text) && log.msg.contains(who)));
    }

    @Test
    public void groupMeetingIsStartedJoinedByAMemberAndEndedByItsCreator() throws Exception {
        Users.User creator = newUser(server, "韩"), member = newUser(server, "杨");
        int groupId = groups().createGroup(creator.iid, "家长群", 0, member.iid);
        GroupChatActivity chat = openGroup(creator, groupId);
        meetingMenu(chat, "发起会议");
        waitForMeetingNotice("createMeetSuccessNotify", creator.iid, groupId);

        // what the meeting service leaves behind for the group's members once a meeting is on
        SPUtils.put("MEETING_GROUP_ID", groupId);
        SPUtils.put("MEETING_ID", "m-" + groupId);
        SPUtils.put("MEETING_STATUS", 1);
        meetingMenu(openGroup(member, groupId), "加入会议");
        waitForMeetingNotice("joinMeetNotify", member.iid, groupId);

        SPUtils.put("MEETING_STATUS", 2);
        SPUtils.put("IS_MEETING_CREATOR", 1);
        meetingMenu(openGroup(creator, groupId), "结束会议");
        waitForMeetingNotice("endMeetNotify", creator.iid, groupId);
    }
}
