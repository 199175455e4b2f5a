package com.dravivan.app;

import static com.dravivan.app.StartJobsTest.classOf;
import static com.dravivan.app.StartJobsTest.click;
import static com.dravivan.app.StartJobsTest.nextScreen;
import static com.dravivan.app.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dravivan.app.login.LoginActivity;
import com.dravivan.app.main.MainActivity;
import com.dravivan.app.personalcenter.MyFriendActivity;
import com.dravivan.commonlibs.newzxing.android.CaptureActivity;
import com.dravivan.im.contact.contactinfo.ContactInfoActivity;
import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.stubserver.FriendModule;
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

/**
 * The personal-center jobs (J132-J151) through the Me tab of the main screen, or, for a screen
 * nothing in this variant starts, through the Intent its own actionLuanch builds.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
    static StubServer server;
    private static int phoneSeq;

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

    /** A new user of the server (another phone each call). */
    static Users.User newUser(StubServer server, String name) {
        return server.users().add("1390000" + String.format("%04d", ++phoneSeq), "secret1", name);
    }

    /** Logs the user in through the login screen and opens the main screen it leads to. */
    static MainActivity logIn(Users.User user) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        StartJobsTest.type(login, R.id.et_user_name, user.phone);
        StartJobsTest.type(login, R.id.et_password, user.password);
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class, nextScreen(login));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Selects the main screen's tab at index (0 messages, 1 home, 2 classes, 3 me). */
    static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of the main screen's current tab and opens the screen that it starts. */
    static <T extends Activity> T open(Activity from, int id, Class<T> screen) throws Exception {
        click(from, id);
        return start(from, screen);
    }

    /** Opens the screen the activity started, which must be of the given class. */
    static <T extends Activity> T start(Activity from, Class<T> screen) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen, classOf(intent));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void myFriendsScanOfAFriendCodeAsksThatUserAndOpensTheProfile() throws Exception {
        Users.User other = newUser(server, "钱");
        Users.User me = newUser(server, "冯");
        MainActivity main = logIn(me);
        tab(main, 3);
        MyFriendActivity friends = open(main, R.id.my_friend, MyFriendActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(friends, R.id.ibtn_menu);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.getContentView().findViewById(R.id.relayout3).performClick());
        Intent scan = shadowOf(friends).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class, classOf(scan));
        shadowOf(friends).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(CaptureActivity.EXTRA_RESULT, YueyunConfigs.QRCODE_ADD_FRIEND_URL + other.iid));
        FriendModule friendModule = (FriendModule) server.module(FriendModule.MID_FRIEND);
        waitFor(() -> friendModule.hasInvite(me.iid, other.iid));
        Intent profile = shadowOf(friends).getNextStartedActivity();
        assertEquals(ContactInfoActivity.class, classOf(profile));
        assertEquals(other.iid, profile.getIntExtra("USER_ID", 0));
    }
}
