package com.dravivan.app;

import static com.dravivan.app.MeJobsTest.logIn;
import static com.dravivan.app.MeJobsTest.newUser;
import static com.dravivan.app.StartJobsTest.click;
import static com.dravivan.app.StartJobsTest.waitFor;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dravivan.app.main.MainActivity;
import com.dravivan.im.chat.singlechat.SingleChatActivity;
import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.stubserver.ImModule;
import com.dravivan.stubserver.StubServer;
import com.dravivan.stubserver.Users;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat rows job (J125) through the rows of an open chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRowsJobsTest {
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

    /** The resend button of the chat's last row, bound afresh from the list's adapter. */
    private static View lastRowResend(ListView rows) {
        int last = rows.getAdapter().getCount() - 1;
        return rows.getAdapter().getView(last, null, rows).findViewById(R.id.btn_resend);
    }

    @Test
    public void messageRefusedForAUserNotYetOnTheServerIsResentFromItsRowOnceTheyAre() throws Exception {
        Users.User me = newUser(server, "邹");
        int later = me.iid + 1;
        MainActivity main = logIn(me);
        SingleChatActivity.jump(main, later, "喻");
        Activity chat = MeJobsTest.start(main, SingleChatActivity.class);
        ((EditText) chat.findViewById(R.id.edt_chat_input)).setText("明天见");
        click(chat, R.id.btn_send);
        ListView rows = (ListView) chat.findViewById(R.id.lv_chat);
        waitFor(() -> lastRowResend(rows).getVisibility() == View.VISIBLE);

        Users.User friend = newUser(server, "喻");
        lastRowResend(rows).performClick();
        ImModule im = (ImModule) server.module(ImModule.MID);
        waitFor(() -> im.messagesOf(String.valueOf(friend.iid), 1).stream()
                .anyMatch(m -> "明天见".equals(m.get("content"))));
        waitFor(() -> lastRowResend(rows).getVisibility() == View.GONE);
    }
}
