/*
 * Runs four link-dependent jobs end to end against the stub server and checks both the screens and
 * what the server recorded. Each test makes its own account with newAccount and logs in through
 * logInWith, so tests share only the server that the base class starts for the whole class.
 * StartJobsTest supplies typing, clicking, toasts and polling. The tests follow the message tab
 * title through a dropped link, check admin rows after a re-login with no local database, force an
 * upgrade by raising the server's lowest version, and trace the push token from the splash to the
 * server. Server settings a test changes are reset in finally.
 */
package com.dravivan.app;

import static com.dravivan.app.StartJobsTest.click;
import static com.dravivan.app.StartJobsTest.nextScreen;
import static com.dravivan.app.StartJobsTest.type;
import static com.dravivan.app.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dravivan.activity.ClassHomeActivity;
import com.dravivan.activity.classcontent.ClassHomeSettingActivity;
import com.dravivan.app.login.WelcomeActivity;
import com.dravivan.app.main.MainActivity;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunPush;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.stubserver.AuthModule;
import com.dravivan.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Jobs that rest on the link and the stand-ins' answers: the message tab's status title, the data
 * sync after a login, the forced upgrade at login and the vendor push token.
 */
public class LinkJobsTest extends JobsTestBase {

    /** The message tab's title follows the link as it drops, comes back and syncs. */
    @Test
    public void messageTabTitleFollowsTheLink() throws Exception {
        // Logs in first, so the MainActivity built next opens with a session already in place.
        logInWith(newAccount("钱").phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = (TextView) main.findViewById(R.id.txt_title);
        String plain = main.getString(R.string.tab_message);
        // The watcher is attached only after the plain title has settled, so the recorded sequence
        // starts from the reconnect and not from startup titles.
        waitFor(() -> plain.equals(title.getText().toString()));
        List<String> seen = new ArrayList<>();
        // Collects every title value in order; only afterTextChanged records, once per change.
        title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                seen.add(s.toString());
            }
        });
        // Cuts the server's open sockets, so the client sees its link fall while the screen is
        // live.
        server.dropConnections();
        String down = main.getString(R.string.no_connet), syncing = main.getString(R.string.message_refresh_ing);
        // Passes only when the "down" text was seen, a "syncing" text came after the first "down"
        // (indexOf is at least 0 once contains holds), and the latest title is the plain one
        // again.
        waitFor(() -> seen.contains(down) && seen.lastIndexOf(syncing) > seen.indexOf(down)
                && plain.equals(seen.get(seen.size() - 1)));
        // The text right after the first "down" must be the connecting text, which fixes the order
        // as down, connecting, ..., syncing, plain.
        assertEquals(main.getString(R.string.connecting), seen.get(seen.indexOf(down) + 1));
    }

    /** After a fresh login, the creator's class home shows the admin rows, not "join". */
    @Test
    public void classCreatedBeforeAFreshLoginShowsItsCreatorsAdminRows() throws Exception {
        String phone = newAccount("冯").phone;
        logInWith(phone);
        // No callback is given, so creation is detected by polling queryMyClass below.
        YueyunClient.getClassSercice().createClass(1, "2024", "一年级", "三班", 1, 1, null);
        List<ClassEntity> mine = new ArrayList<>();
        waitFor(() -> {
            // queryMyClass fills the list it is given; polling stops once the new class is in it.
            YueyunClient.getClassSercice().queryMyClass(mine);
            return !mine.isEmpty();
        });
        int classId = mine.get(0).getClassID();
        AtomicBoolean out = new AtomicBoolean();
        // Logout completes asynchronously; the callback sets the flag that the next wait polls.
        YueyunClient.getAuthService().reqLogout(data -> out.set(true));
        waitFor(out::get);
        // Deletes the per-user database named after the user's iid, so the next login starts with
        // no local class data and has to sync it from the server.
        RuntimeEnvironment.getApplication().deleteDatabase(server.users().byPhone(phone).iid + ".db");

        // The returned login screen is kept as the context for launching the class home.
        Activity login = logInWith(phone);
        // The class exists locally again only after the post-login sync has pulled it.
        waitFor(() -> YueyunClient.getClassSercice().isClassExist(classId));
        // actionLuanch starts the screen from the login activity; that Intent is read back with
        // getNextStartedActivity and built, so its extras carry the class id.
        ClassHomeActivity.actionLuanch(login, classId);
        Activity home = Robolectric.buildActivity(ClassHomeActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // For the creator, the join row is hidden and the audit row is shown.
        assertEquals(View.GONE, home.findViewById(R.id.add_class).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_audit).getVisibility());
        click(home, R.id.rl_class_setting);
        assertEquals(ClassHomeSettingActivity.class, nextScreen(home));
    }

    /** A login below the server's lowest version gets the forced-upgrade dialog, not the main screen. */
    @Test
    public void loginBelowTheLowestVersionMustUpgrade() throws Exception {
        // Served on the stub's HTTP port; the upgrade button must open exactly this address.
        String url = "http://127.0.0.1:" + StubServer.HTTP_PORT + "/protocol.html";
        AuthModule auth = (AuthModule) server.module(AuthModule.MID_LOGIN);
        // Raises the lowest version the login module accepts, so this login is refused with an
        // upgrade.
        auth.setMinVersion("1.0.1", url, "新版本");
        try {
            // A bare login screen, because logInWith asserts that the main screen follows, and
            // here it must not.
            Activity login = StartJobsTest.loginScreen();
            type(login, R.id.et_user_name, newAccount("卫").phone);
            type(login, R.id.et_password, "secret1");
            click(login, R.id.btn_login);
            // A one-element array lets the lambda store the dialog, since captured locals must be
            // effectively final.
            Dialog[] dialog = new Dialog[1];
            // Waits for a showing dialog that has the confirm button, so any other dialog shown on
            // the way is not taken for the upgrade dialog.
            waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null
                    && dialog[0].findViewById(R.id.dialog_sure_btn) != null && dialog[0].isShowing());
            // The dialog cannot be cancelled, so the upgrade cannot be skipped.
            assertFalse(shadowOf(dialog[0]).isCancelable());
            assertEquals(ResourceUtil.getErrorString(261), StartJobsTest.toast());
            // performClick returns true only when a click listener ran.
            assertTrue(dialog[0].findViewById(R.id.dialog_sure_btn).performClick());
            Intent next = shadowOf(login).getNextStartedActivity();
            // The confirm button asks the system to view the server's address.
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            assertEquals(url, next.getDataString());
            // Nothing else was started, so the main screen never opened.
            assertEquals(null, shadowOf(login).getNextStartedActivity());
        } finally {
            // Reset even on failure, so later tests in this class can log in normally.
            auth.setMinVersion(null, null, null);
        }
    }

    /** The splash registers with the vendor's push; after login the new token reaches the server, then is kept as saved. */
    @Test
    public void vendorPushTokenIsReportedAfterLogin() throws Exception {
        // The manufacturer decides which vendor push the splash registers with; the server expects
        // the same name, upper case, as the token's prefix.
        ShadowBuild.setManufacturer("Xiaomi");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Clears the screens the splash started, so later reads of started screens see only the
        // login's.
        StartJobsTest.drainStartedScreens();
        String token = YueyunPush.getToken();
        assertFalse(token.isEmpty());
        // The token exists but has not been reported yet.
        assertTrue(YueyunPush.needReport());

        String phone = newAccount("蒋").phone;
        logInWith(phone);
        int iid = server.users().byPhone(phone).iid;
        AuthModule auth = (AuthModule) server.module(AuthModule.MID_LOGIN);
        // The server stores the token as vendor name, a colon, then the token.
        waitFor(() -> ("XIAOMI:" + token).equals(auth.pushTokenOf(iid)));
        // Once the report succeeds, the client clears its pending-report flag.
        waitFor(() -> !YueyunPush.needReport());
    }
}
