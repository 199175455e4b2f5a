/*
 * Robolectric tests of the chat jobs against a stub server. Each test makes fresh accounts and
 * seeds groups or friendships straight into the server's modules. It then logs in, works through
 * the screens and checks the server's records, the client's services, the log, a toast or the
 * notifications. Helpers open a group chat after login, pick a row of the chat title's popup menu
 * and confirm its dialog, push IM messages from the server and wait for the meeting service's log
 * lines. Replies arrive asynchronously, so checks wait with waitFor or await instead of asserting
 * at once.
 */
package com.dravivan.app;

import static com.dravivan.app.MeJobsTest.logIn;
import static com.dravivan.app.StartJobsTest.click;
import static com.dravivan.app.StartJobsTest.toast;
import static com.dravivan.app.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.app.main.MainActivity;
import com.dravivan.commonlibs.utils.SPUtils;
import com.dravivan.app.personalcenter.MyFriendActivity;
import com.dravivan.im.chat.groupchat.GroupChatActivity;
import com.dravivan.im.chat.groupchat.creategroup.CreateGroupActivity;
import com.dravivan.im.chat.groupchat.groupmember.GroupMemberActivity;
import com.dravivan.im.chat.singlechat.SingleChatActivity;
import com.dravivan.im.contact.addfriend.AddFriendActivity;
import com.dravivan.im.contact.contactinfo.ContactInfoActivity;
import com.dravivan.im.chat.groupchat.atsomebody.AtActivity;
import com.dravivan.im.chat.groupchat.settings.GroupChatSettingActivity;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.stubserver.FriendModule;
import com.dravivan.stubserver.GroupModule;
import com.dravivan.stubserver.ImModule;
import com.dravivan.stubserver.Json;
import com.dravivan.stubserver.Users;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The IM and group chat jobs through the screens that open the chats.
 */
public class ChatJobsTest extends JobsTestBase {

    private static GroupModule groups() {
        // The server's group module, used to seed groups and to read back their names, creators
        // and members.
        return (GroupModule) server.module(GroupModule.MID);
    }

    /** Logs the user in and opens the chat of the group (once the login has synced it). */
    private static GroupChatActivity openGroup(Users.User user, int groupId) throws Exception {
        MainActivity main = logIn(user);
        waitFor(() -> YueyunClient.getGroupService().queryGroup(String.valueOf(groupId)) != null);
        // jump only starts the chat from main; Robolectric records the started intent without
        // launching it, so the next two lines take that intent and build and set up the activity
        // by hand.
        GroupChatActivity.jump(main, String.valueOf(groupId), groups().nameOf(groupId), groups().creatorOf(groupId), 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GroupChatActivity.class, open).setup().get();
    }

    /** Taps the title's menu, then its row of this text. */
    private static void titleMenu(Activity chat, String row) {
        click(chat, R.id.right_img_event_layout);
        // The popup shown by that tap holds one ViewGroup per row, whose last child is the
        // TextView with the row's label.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) menu.getChildAt(i);
            if (row.equals(((TextView) item.getChildAt(item.getChildCount() - 1)).getText().toString())) {
                item.performClick();
                return;
            }
        }
        // When no row has that label, the test fails with the label named.
        throw new AssertionError("no menu row " + row);
    }

    /** Taps the title's menu row, then the confirm button of the dialog it opens. */
    private static void meetingMenu(Activity chat, String row) {
        titleMenu(chat, row);
        // Each meeting row asks for confirmation, so its dialog's sure button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
    }

    /** A message of the group from sender, pushed by the server as if sender had sent it. */
    private static void pushGroupMessage(int to, Users.User sender, int groupId, String text) {
        // The push goes to user to as if sender had sent it. chatType 2 is the group type used by
        // every group check in this file. The nanoTime suffix gives each pushed message its own
        // id.
        server.push(to, ImModule.MID, ImModule.PUSH_MSG, Json.obj("msg", Map.of("messageId", "m" + System.nanoTime(),
                "chatId", String.valueOf(groupId), "chatType", 2, "senderId", sender.iid, "senderName", sender.name,
                "msgType", 1, "content", text, "time", System.currentTimeMillis())));
    }

    private static void waitForMeetingNotice(String call, int userId, int groupId) throws Exception {
        // Matches a MeetService log line that starts with the call and names the user and the
        // group. For example, call joinMeetNotify, user 7 and group 3 match a message starting
        // "joinMeetNotify(meeting " and containing ", user 7, group 3)".
        String text = call + "(meeting ";
        String who = ", user " + userId + ", group " + groupId + ")";
        waitFor(() -> ShadowLog.getLogsForTag("MeetService").stream()
                .anyMatch(log -> log.msg.startsWith(text) && log.msg.contains(who)));
    }

    @Test
    public void groupMeetingIsStartedJoinedByAMemberAndEndedByItsCreator() throws Exception {
        Users.User creator = newAccount("韩"), member = newAccount("杨");
        // The member is put into the group on the server before anyone logs in, so the login of
        // either user syncs it.
        int groupId = groups().createGroup(creator.iid, "家长群", 0, member.iid);
        GroupChatActivity chat = openGroup(creator, groupId);
        meetingMenu(chat, "发起会议");
        waitForMeetingNotice("createMeetSuccessNotify", creator.iid, groupId);

        // what the meeting service leaves behind for the group's members once a meeting is on
        SPUtils.put("MEETING_GROUP_ID", groupId);
        SPUtils.put("MEETING_ID", "m-" + groupId);
        SPUtils.put("MEETING_STATUS", 1);
        // A new chat screen for the member who joins, opened only after the values above are put.
        meetingMenu(openGroup(member, groupId), "加入会议");
        waitForMeetingNotice("joinMeetNotify", member.iid, groupId);

        // The creator ends the meeting, with status 2 and the creator flag put first.
        SPUtils.put("MEETING_STATUS", 2);
        SPUtils.put("IS_MEETING_CREATOR", 1);
        meetingMenu(openGroup(creator, groupId), "结束会议");
        waitForMeetingNotice("endMeetNotify", creator.iid, groupId);
    }

    @Test
    public void aBurstOfGroupMessagesInTheBackgroundGivesOneNotificationThatOpensTheChat() throws Exception {
        Users.User me = newAccount("秦"), member = newAccount("尤");
        int groupId = groups().createGroup(me.iid, "班级群", 0, member.iid);
        // Logging in and opening the chat once, then closing it, leaves the group synced and no
        // chat screen showing when the messages come.
        openGroup(me, groupId).finish();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
        // The shadow ActivityManager reports the app's own process as in the background, the case
        // this test covers.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        pushGroupMessage(me.iid, member, groupId, "明天春游");
        pushGroupMessage(me.iid, member, groupId, "记得带水");
        // The notification is keyed by the resource id lv_msg; waiting for the second text shows
        // that both pushes were handled.
        await(() -> {
            Notification n = shadowOf(notifications).getNotification(com.dravivan.commonlibs.R.id.lv_msg);
            return n != null && text(n, R.id.tv_content).endsWith("记得带水");
        });
        // After two messages only one notification exists, so the second message updated the first
        // instead of adding another.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification n = shadowOf(notifications).getNotification(com.dravivan.commonlibs.R.id.lv_msg);
        assertEquals("班级群", text(n, R.id.tv_title));
        // The tap intent opens GroupChatActivity with the group's id, as a String, in
        // EXTRA_GROUP_ID.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(GroupChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(String.valueOf(groupId), open.getStringExtra("EXTRA_GROUP_ID"));
    }

    private static String text(Notification n, int id) {
        // RemoteViews.apply inflates the notification's layout into a real view so its TextViews
        // can be read.
        View shown = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
        return ((TextView) shown.findViewById(id)).getText().toString();
    }

    @Test
    public void groupMessageWithAnAtMentionPickedFromTheMembersIsSent() throws Exception {
        Users.User me = newAccount("许"), member = newAccount("何");
        int groupId = groups().createGroup(me.iid, "兴趣群", 0, member.iid);
        GroupChatActivity chat = openGroup(me, groupId);
        EditText input = (EditText) chat.findViewById(R.id.edt_chat_input);
        // Typing "@" is what starts AtActivity, which MeJobsTest.start then brings up.
        input.append("@");
        Activity at = MeJobsTest.start(chat, AtActivity.class);
        ListView members = (ListView) at.findViewById(R.id.lv_pick_users);
        // The picker has exactly one row: the other member, not me.
        waitFor(() -> members.getAdapter().getCount() == 1);
        assertEquals(member.name, ((UserEntity) members.getAdapter().getItem(0)).getUserNameOrIid());
        members.performItemClick(null, 0, 0);
        // Robolectric does not pass results back on its own, so AtActivity's result code and
        // intent are handed to the chat together with the request intent it started.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent,
                shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
        input.append("周六见");
        click(chat, R.id.btn_send);
        ImModule im = (ImModule) server.module(ImModule.MID);
        // The sent text is "@", the picked name, a space, then the typed text; group messages are
        // read from the server with type 2.
        waitFor(() -> im.messagesOf(String.valueOf(groupId), 2).stream()
                .anyMatch(m -> ("@" + member.name + " 周六见").equals(m.get("content"))));
    }

    @Test
    public void groupIsRenamedAfterABlankName() throws Exception {
        Users.User me = newAccount("吕"), member = newAccount("施");
        int groupId = groups().createGroup(me.iid, "旧名", 0, member.iid);
        GroupChatActivity chat = openGroup(me, groupId);
        titleMenu(chat, "修改群名称");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.common_dialog_input)).setText("  ");
        rename.findViewById(R.id.dialog_sure_btn).performClick();
        assertEquals(chat.getString(R.string.change_meeting_name_wrong), toast());
        titleMenu(chat, "修改群名称");
        rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.common_dialog_input)).setText("新名");
        rename.findViewById(R.id.dialog_sure_btn).performClick();
        // The new name is checked on the server, whose reply comes later.
        waitFor(() -> "新名".equals(groups().nameOf(groupId)));
    }

    @Test
    public void chatSettingsPinAndSilenceTheGroup() throws Exception {
        Users.User me = newAccount("褚"), member = newAccount("卫");
        int groupId = groups().createGroup(me.iid, "家委会", 0, member.iid);
        GroupChatActivity chat = openGroup(me, groupId);
        titleMenu(chat, "群设置");
        Activity settings = MeJobsTest.start(chat, GroupChatSettingActivity.class);
        // One tap each pins the group and silences it; both states are read back from the client's
        // IM service with the group type 2.
        click(settings, R.id.frame_top_msg);
        click(settings, R.id.frame_nobother_msg);
        assertTrue(YueyunClient.getImService().isChatTop(String.valueOf(groupId), 2));
        assertTrue(YueyunClient.getImService().isNobother(String.valueOf(groupId), 2));
    }

    private static FriendModule friends() {
        return (FriendModule) server.module(FriendModule.MID_FRIEND);
    }

    /** My friends screen, opened from the Me tab. */
    private static MyFriendActivity myFriends(MainActivity main) throws Exception {
        // Index 3 is the Me tab, as in tabMe.
        MeJobsTest.tab(main, 3);
        MyFriendActivity screen = MeJobsTest.open(main, R.id.my_friend, MyFriendActivity.class);
        ListView contacts = (ListView) screen.findViewById(R.id.fragment_friend_phonebook);
        // Waits for more than one row: the friend sits at position 1, after the first row, where
        // the tests below click it.
        waitFor(() -> contacts.getAdapter().getCount() > 1);
        return screen;
    }

    @Test
    public void groupMemberListShowsEveryMember() throws Exception {
        Users.User me = newAccount("张"), member = newAccount("孔");
        int groupId = groups().createGroup(me.iid, "同学群", 0, member.iid);
        GroupChatActivity chat = openGroup(me, groupId);
        titleMenu(chat, "群设置");
        Activity settings = MeJobsTest.start(chat, GroupChatSettingActivity.class);
        Activity list = MeJobsTest.open(settings, R.id.tv_all_members, GroupMemberActivity.class);
        ListView members = (ListView) list.findViewById(R.id.lv_group_member);
        // The adapter can still be null just after the screen opens; the list is complete at two
        // rows, me and the member.
        waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
        Set<String> names = new HashSet<>();
        // Row order is not fixed, so the names are compared as a set.
        for (int i = 0; i < 2; i++) {
            names.add(((UserEntity) members.getAdapter().getItem(i)).getUserNameOrIid());
        }
        assertEquals(new HashSet<>(Arrays.asList(me.name, member.name)), names);
    }

    @Test
    public void conversationListShowsANewGroupMessageAndOpensItsChat() throws Exception {
        Users.User me = newAccount("曹"), member = newAccount("严");
        int groupId = groups().createGroup(me.iid, "球队", 0, member.iid);
        MainActivity main = logIn(me);
        // The push is sent only after the login has synced the group into the client.
        waitFor(() -> YueyunClient.getGroupService().queryGroup(String.valueOf(groupId)) != null);
        pushGroupMessage(me.iid, member, groupId, "训练改到四点");
        ListView chats = (ListView) main.findViewById(R.id.lv_chat_list);
        waitFor(() -> chats.getAdapter().getCount() == 1);
        // The only row is the group's conversation; tapping it starts GroupChatActivity with the
        // group's id.
        chats.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(String.valueOf(groupId), open.getStringExtra("EXTRA_GROUP_ID"));
    }

    @Test
    public void friendIsSentAMessageFromTheContactList() throws Exception {
        Users.User me = newAccount("华"), friend = newAccount("金");
        // The friendship is made on the server before login, so the login brings the friend in.
        friends().makeFriends(me.iid, friend.iid);
        MyFriendActivity contacts = myFriends(logIn(me));
        ((ListView) contacts.findViewById(R.id.fragment_friend_phonebook)).performItemClick(null, 1, 0);
        // Tapping the friend's row at position 1 starts SingleChatActivity, which start then
        // brings up.
        Activity chat = MeJobsTest.start(contacts, SingleChatActivity.class);
        ((EditText) chat.findViewById(R.id.edt_chat_input)).setText("在吗");
        click(chat, R.id.btn_send);
        ImModule im = (ImModule) server.module(ImModule.MID);
        // Single-chat messages are read by the friend's id with type 1, and the sender must be me.
        waitFor(() -> im.messagesOf(String.valueOf(friend.iid), 1).stream()
                .anyMatch(m -> "在吗".equals(m.get("content")) && ((Number) m.get("senderId")).intValue() == me.iid));
    }

    @Test
    public void newGroupOfTwoPickedFriendsIsCreatedFromTheMessageTab() throws Exception {
        Users.User me = newAccount("魏"), first = newAccount("陶"), second = newAccount("姜");
        friends().makeFriends(me.iid, first.iid);
        friends().makeFriends(me.iid, second.iid);
        MainActivity main = logIn(me);
        // The picker lists friends from the client's database, so both must be synced before it
        // opens.
        waitFor(() -> YueyunClient.getFriendService().queryAllFriendsFromDb().size() == 2);
        // The menu button's popup offers group creation at row relayout2.
        click(main, R.id.ibtn_menu);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.relayout2).performClick();
        Activity pick = MeJobsTest.start(main, CreateGroupActivity.class);
        ListView users = (ListView) pick.findViewById(R.id.lv_pick_users);
        // Both friends are picked, at rows 0 and 1.
        users.performItemClick(null, 0, 0);
        users.performItemClick(null, 1, 0);
        ((EditText) pick.findViewById(R.id.edt_pick_name)).setText("三人行");
        // The title's right-hand text submits, and the next screen must be the new group's chat.
        click(pick, R.id.right_txt_event_layout);
        assertEquals(GroupChatActivity.class, StartJobsTest.nextScreen(pick));
        // me is a fresh account, so its only group is the new one.
        int groupId = groups().groupsOf(me.iid).get(0);
        assertEquals("三人行", groups().nameOf(groupId));
        // The creator is a member along with both picked friends.
        assertEquals(new HashSet<>(Arrays.asList(me.iid, first.iid, second.iid)), new HashSet<>(groups().membersOf(groupId)));
    }

    /** A user is found by phone and asked; an invite to me gone meanwhile is dropped on agreeing. */
    @Test
    public void friendIsFoundByPhoneAndAskedAfterAnUnknownPhone() throws Exception {
        Users.User me = newAccount("戚"), other = newAccount("谢");
        MyFriendActivity friendsScreen = MeJobsTest.open(tabMe(logIn(me)), R.id.my_friend, MyFriendActivity.class);
        click(friendsScreen, R.id.ibtn_menu);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.relayout1).performClick();
        Activity add = MeJobsTest.start(friendsScreen, AddFriendActivity.class);
        ((EditText) add.findViewById(R.id.edt_add_friend_key)).setText("10000000000");
        // A phone number no account has gives the im_search_none_im16 toast before the real search
        // runs.
        click(add, R.id.btn_add_friend_search);
        waitFor(() -> add.getString(R.string.im_search_none_im16).equals(toast()));
        ((EditText) add.findViewById(R.id.edt_add_friend_key)).setText(other.phone);
        click(add, R.id.btn_add_friend_search);
        ListView found = (ListView) add.findViewById(R.id.lv_add_friend);
        // A match gives two rows, and the found user's action button is in row 1.
        waitFor(() -> found.getAdapter().getCount() == 2);
        // populateItems lays out the list's child views so getChildAt can reach them.
        shadowOf(found).populateItems();
        found.getChildAt(1).findViewById(R.id.btn_user_action).performClick();
        // The server records an invite from me to the found user.
        waitFor(() -> friends().hasInvite(me.iid, other.iid));

        // an invite to me that was answered elsewhere meanwhile: agreeing finds it gone, its row goes
        Users.User asker = newAccount("柳");
        server.push(me.iid, FriendModule.MID_FRIEND, FriendModule.PUSH_INVITE,
                "{\"invite\":{\"iid\":" + asker.iid + ",\"name\":\"柳\",\"msg\":\"\",\"time\":1}}");
        // The pushed invite takes the list from 2 to 4 rows and puts its own button at row 1.
        waitFor(() -> found.getAdapter().getCount() == 4);
        shadowOf(found).populateItems();
        found.getChildAt(1).findViewById(R.id.btn_user_action).performClick();
        // Agreeing removes the invite's rows, bringing the list back to 2, and makes no
        // friendship.
        waitFor(() -> found.getAdapter().getCount() == 2);
        assertFalse(friends().friendsOf(me.iid).contains(asker.iid));
    }

    private static MainActivity tabMe(MainActivity main) {
        // Switches to the Me tab and returns main so the call can be nested.
        MeJobsTest.tab(main, 3);
        return main;
    }

    @Test
    public void contactProfileShowsTheFriendsName() throws Exception {
        Users.User me = newAccount("邹"), friend = newAccount("喻");
        friends().makeFriends(me.iid, friend.iid);
        MyFriendActivity contacts = myFriends(logIn(me));
        ListView list = (ListView) contacts.findViewById(R.id.fragment_friend_phonebook);
        // A long press on the friend's row at position 1 starts ContactInfoActivity.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Activity profile = MeJobsTest.start(contacts, ContactInfoActivity.class);
        // The profile's layout root is the content frame's first child; its second child shows the
        // name, which is filled in later, hence the wait.
        ViewGroup root = (ViewGroup) ((ViewGroup) profile.findViewById(android.R.id.content)).getChildAt(0);
        TextView name = (TextView) root.getChildAt(1);
        waitFor(() -> friend.name.equals(name.getText().toString()));
    }
}
