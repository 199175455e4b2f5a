/*
 * Drives single-chat screens under Robolectric against the test server through the base class's
 * server and newAccount, polling with waitFor until asynchronous work shows up. One test sends to
 * a user id that has no account yet, waits for the failed row's resend button, then creates that
 * account and resends from the row. The other pushes a history of messages to the logged-in user,
 * opens the chat from the chat list, taps the reply quote to scroll to the quoted message, and
 * plays a voice row once its clip has been fetched.
 */
package com.dravivan.app;

import static com.dravivan.app.MeJobsTest.logIn;
import static com.dravivan.app.StartJobsTest.click;
import static com.dravivan.app.StartJobsTest.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dravivan.app.main.MainActivity;
import com.dravivan.im.chat.singlechat.SingleChatActivity;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.im.ImService;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;
import com.dravivan.stubserver.Json;
import com.dravivan.stubserver.ImModule;
import com.dravivan.stubserver.Users;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The chat rows job through the rows of a single chat: resend a failed message, jump to the
 * replied message, play a voice clip.
 */
public class ChatRowsJobsTest extends JobsTestBase {

    /** The resend button of the chat's last row, bound afresh from the list's adapter. */
    private static View lastRowResend(ListView rows) {
        // A null convertView makes the adapter inflate a fresh row, so each poll in waitFor sees
        // the button bound to the message's current state rather than a stale view; the list must
        // hold at least one row, or last is -1.
        int last = rows.getAdapter().getCount() - 1;
        return rows.getAdapter().getView(last, null, rows).findViewById(R.id.btn_resend);
    }

    @Test
    public void messageRefusedForAUserNotYetOnTheServerIsResentFromItsRowOnceTheyAre() throws Exception {
        Users.User me = newAccount("邹");
        // The chat is opened with the id the test assumes the next created account will get, so
        // that the friend created after the failure is the recipient of this chat.
        int later = me.iid + 1;
        MainActivity main = logIn(me);
        SingleChatActivity.jump(main, later, "喻");
        Activity chat = MeJobsTest.start(main, SingleChatActivity.class);
        ((EditText) chat.findViewById(R.id.edt_chat_input)).setText("明天见");
        click(chat, R.id.btn_send);
        ListView rows = (ListView) chat.findViewById(R.id.lv_chat);
        // With no account behind the id yet, the send fails and the row shows its resend button.
        waitFor(() -> lastRowResend(rows).getVisibility() == View.VISIBLE);

        // Creating the recipient only now is what lets the resend succeed where the first send did
        // not.
        Users.User friend = newAccount("喻");
        lastRowResend(rows).performClick();
        ImModule im = (ImModule) server.module(ImModule.MID);
        waitFor(() -> im.messagesOf(String.valueOf(friend.iid), 1).stream()
                .anyMatch(m -> "明天见".equals(m.get("content"))));
        // The button hides again once the resent message is accepted.
        waitFor(() -> lastRowResend(rows).getVisibility() == View.GONE);
    }

    /** A message of the single chat from sender to the user, pushed as the server relays one. */
    private static void push(Users.User to, Users.User sender, String id, long time, Map<String, Object> fields) {
        // Map.of is immutable, so it is copied into a HashMap so that putAll can add fields and
        // override defaults; the voice push replaces msgType 1 with 3 this way.
        Map<String, Object> msg = new HashMap<>(Map.of("messageId", id, "chatId", String.valueOf(to.iid),
                "chatType", 1, "senderId", sender.iid, "senderName", sender.name, "msgType", 1, "time", time));
        msg.putAll(fields);
        server.push(to.iid, ImModule.MID, ImModule.PUSH_MSG, Json.obj("msg", msg));
    }

    @Test
    public void replyRowJumpsToTheAnsweredMessageOnAnOlderPageAndAVoiceRowPlaysItsFetchedClip() throws Exception {
        Users.User me = newAccount("蒋"), friend = newAccount("沈");
        MainActivity main = logIn(me);
        // Starting ten minutes back keeps every pushed time, up to t + 40000 ms, in the past.
        long t = System.currentTimeMillis() - 600000;
        push(me, friend, "first", t, Map.of("content", "周五开会吗"));
        // Twenty filler rows, at t + 1000 to t + 20000, separate the answered message from its
        // reply.
        for (int i = 1; i <= 20; i++) {
            push(me, friend, "chat" + i, t + i * 1000, Map.of("content", "第" + i + "条"));
        }
        // The stored bytes get a file id, which the voice message carries as fileId.
        String clip = server.files().put("#!AMR\n0123456789".getBytes(StandardCharsets.US_ASCII));
        // At t + 30000 the voice message sorts after the fillers and before the reply, so it is
        // the second-to-last row.
        push(me, friend, "voice", t + 30000, Map.of("msgType", 3, "fileId", clip, "duration", 3));
        push(me, friend, "reply", t + 40000, Map.of("content", "开", "replyId", "first"));
        // Opening the chat only after the last push is stored locally keeps the row counts below
        // stable.
        waitFor(() -> YueyunClient.getImService().queryMessage("reply") != null);

        ListView chats = (ListView) main.findViewById(R.id.lv_chat_list);
        // All pushes come from one sender, so they form a single chat entry.
        waitFor(() -> chats.getAdapter().getCount() == 1);
        chats.performItemClick(null, 0, 0);
        Activity chat = MeJobsTest.start(main, SingleChatActivity.class);
        ListView rows = (ListView) chat.findViewById(R.id.lv_chat);
        int last = rows.getAdapter().getCount() - 1;
        rows.getAdapter().getView(last, null, rows).findViewById(R.id.reply_msg_short_view).performClick();
        // Idling the main looper runs the scroll and loading that the tap posted.
        shadowOf(Looper.getMainLooper()).idle();
        // After the jump, the first item below the headers is the answered message and the list is
        // scrolled to it.
        assertEquals("first", ((ImMessage) rows.getAdapter().getItem(rows.getHeaderViewsCount())).getMessageId());
        assertEquals(rows.getHeaderViewsCount(), rows.getFirstVisiblePosition());

        // The reply is still last, so count - 2 is the voice row even after older pages were
        // loaded.
        int voice = rows.getAdapter().getCount() - 2;
        ImMessage clipMessage = (ImMessage) rows.getAdapter().getItem(voice);
        // The row is bound once before waiting; the wait then polls for the clip at the message's
        // local path and for an OK status.
        rows.getAdapter().getView(voice, null, rows);
        String path = ImService.getMsgFilePath(clipMessage);
        waitFor(() -> new File(path).length() > 0 && clipMessage.getStatus() == ImMessage.STATUS_OK);
        // MediaInfo(3000, 0) gives the shadow player a 3000 ms duration, matching the pushed 3
        // seconds, and no preparation delay for this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The row is rebound after the fetch so that the tap goes to a view built for the
        // downloaded state.
        View row = rows.getAdapter().getView(voice, null, rows);
        row.findViewById(R.id.chat_pop_layout).performClick();
        assertTrue(((ImageView) row.findViewById(R.id.iv_audio)).getDrawable() instanceof AnimationDrawable);
        waitFor(() -> YueyunClient.getImService().queryAudioPlayStatus("voice") == 1);
    }
}
