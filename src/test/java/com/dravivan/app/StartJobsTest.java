/*
 * Runs the start flows (splash, login, registration, password reset, tourist login) through the
 * real screens against the stub server, and holds the static helpers that StandInJobsTest imports.
 * waitFor is the base of every other wait: it runs the main looper until a condition holds and
 * fails after ten seconds. nextScreen, classOf, type, click and toast read or drive screens, and
 * linkUp holds a test back until the SDK is connected. Each test makes its own phone number from a
 * static counter, so accounts never collide within one run. A test that stops the server starts a
 * new one and puts it back into the inherited server field.
 */
package com.dravivan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.dravivan.app.login.LoginActivity;
import com.dravivan.app.login.WelcomeActivity;
import com.dravivan.app.main.MainActivity;
import com.dravivan.app.regist.RegistAndResetPasswordActivity;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.org.UserProtocolActivity;
import com.dravivan.org.mvp.contentdetail.OrgArticleDetailActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.constant.SdkDefine;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The start jobs (splash, login, registration, password reset, tourist login) through the app's
 * own screens, against the stand-in server on the ports that res/values/arrays.xml names.
 */
public class StartJobsTest extends JobsTestBase {
    /**
     * Static and never reset, so every number handed out within a run is different.
     */
    private static int phoneSeq;

    private static String newPhone() {
        // The counter is padded to four digits, so the first call gives "13800000001"; after 9999
        // the number grows a digit.
        return "1380000" + String.format("%04d", ++phoneSeq);
    }

    /** Runs the main looper until the condition holds; replies arrive on the library's thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline; the condition is checked first, so one that already holds returns
        // without running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle() runs the tasks queued on the main looper, including those the library thread
            // posted; the sleep gives that thread time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static Class<?> nextScreen(Activity activity) throws InterruptedException {
        // An array holder is used because the lambda cannot assign a local; it keeps the intent
        // that ended the wait.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return classOf(next[0]);
    }

    static void drainStartedScreens() {
        // Drains the application's queue of started screens, idling between reads so tasks that
        // start further screens also run; it stops once the queue is empty.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Class<?> classOf(Intent intent) {
        try {
            // Needs an explicit component whose class loads on the test classpath; anything else
            // fails the test as an AssertionError.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns true only if a click listener handled the tap, so a view without
        // one fails here.
        assertTrue(view.performClick());
    }

    static String toast() {
        // Null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the link is up: the server of an earlier test class may just have stopped. */
    static void linkUp() throws InterruptedException {
        // Relies on every status counted as up being at or above STATUS_CONNECTED.
        waitFor(() -> YueyunClient.getProtocolStatus() >= SdkDefine.STATUS_CONNECTED);
    }

    static Activity loginScreen() throws InterruptedException {
        linkUp();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static Activity registScreen(int viewType) throws InterruptedException {
        linkUp();
        // IS_REGIST is true only for view type 4, which the registration tests use; the reset test
        // uses 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistAndResetPasswordActivity.class)
                .putExtra("VIEW_TYPE", viewType).putExtra("IS_REGIST", viewType == 4);
        return Robolectric.buildActivity(RegistAndResetPasswordActivity.class, intent).setup().get();
    }

    /** Asks for a code on a registration or reset page and waits until the page holds it. */
    private static void getCode(Activity page, int phoneField, int codeButton, String phone) throws Exception {
        // The notifier is registered before the tap so an early reply is not missed, and removed
        // afterwards so it does not stay on for later tests.
        AtomicBoolean got = new AtomicBoolean();
        INotifyCallBack listener = data -> got.set(true);
        YueyunClient.getAuthService().registNotifier(268435460, listener);
        type(page, phoneField, phone);
        click(page, codeButton);
        waitFor(got::get);
        YueyunClient.getAuthService().unRegistNotifier(268435460, listener);
    }

    private static void logIn(String account, String pwd) throws Exception {
        Activity login = loginScreen();
        type(login, R.id.et_user_name, account);
        type(login, R.id.et_password, pwd);
        click(login, R.id.btn_login);
        // A successful login shows up as MainActivity being started.
        assertEquals(MainActivity.class, nextScreen(login));
    }

    private static Activity splash() {
        // The permissions are granted before the splash is built, so it runs with them already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /** The screen the splash opens once its three seconds are over. */
    private static Class<?> afterSplash() throws Exception {
        Activity splash = splash();
        // Moves the looper clock three seconds ahead, running the delayed tasks due in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Class<?> next = nextScreen(splash);
        // The splash must also finish itself once it has opened the next screen.
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void splashGoesToLoginWhenLoggedOut() throws Exception {
        assertEquals(LoginActivity.class, afterSplash());
    }

    @Test
    public void splashShowsTheServersAdAndATapOpensItsPage() throws Exception {
        String url = "http://127.0.0.1:" + StubServer.HTTP_PORT + "/protocol.html";
        String imageId = server.files().put(java.util.Base64.getDecoder().decode(
                "R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw=="));
        server.setAdvertising(imageId, url);
        try {
            Activity splash = splash();
            ImageView ad = (ImageView) splash.findViewById(R.id.gif_picture);
            // The ad image is cached under its id with a .gif suffix; the wait needs both the file
            // and the tap listener.
            File cached = new File(YFileHelper.getPathByName(imageId + ".gif"));
            waitFor(() -> ad.hasOnClickListeners() && cached.exists());
            click(splash, R.id.gif_picture);
            Intent page = shadowOf(splash).getNextStartedActivity();
            assertEquals(UserProtocolActivity.class, classOf(page));
            assertEquals(url, page.getStringExtra("URL"));
        } finally {
            // Runs even when an assertion above fails.
            server.setAdvertising("", "");
        }
    }

    @Test
    public void splashGoesToMainWhenLoginIsKeptButNotForTourists() throws Exception {
        String phone = newPhone();
        server.users().add(phone, "secret1", "周");
        logIn(phone, "secret1");
        // A kept login sends the splash to the main screen; after the tourist login below it goes
        // to login instead.
        assertEquals(MainActivity.class, afterSplash());

        Activity login = loginScreen();
        click(login, R.id.touristLtogin);
        assertEquals(MainActivity.class, nextScreen(login));
        assertEquals(LoginActivity.class, afterSplash());
    }

    @Test
    public void loginElsewhereNoticeSendsTheSplashToLoginAtOnce() throws Exception {
        String phone = newPhone();
        server.users().add(phone, "secret1", "孙");
        logIn(phone, "secret1");
        Activity splash = splash();
        // The expected toast is the error text for the same code 7 carried in the pushed JSON.
        server.push(server.users().byPhone(phone).iid, 18, 3, "{\"code\":7}");
        assertEquals(LoginActivity.class, nextScreen(splash));
        assertEquals(ResourceUtil.getErrorString(7), toast());
        assertFalse(YueyunClient.isLoginStatus(splash));
    }

    @Test
    public void keptLoginIsRestoredOnANewLink() throws Exception {
        String phone = newPhone();
        server.users().add(phone, "secret1", "吴");
        logIn(phone, "secret1");
        int iid = server.users().byPhone(phone).iid;
        // Copies the current sessions so the wait compares against a fixed snapshot.
        List<?> before = new ArrayList<>(server.sessionsOf(iid));
        server.dropConnections();
        // Waits for a session that was not there before, which shows the SDK logged in again on
        // the new link without the UI.
        waitFor(() -> server.sessionsOf(iid).stream().anyMatch(session -> !before.contains(session)));
    }

    @Test
    public void registerThenLogInOpensMainScreen() throws Exception {
        String phone = newPhone();
        Activity regist = registScreen(4);
        getCode(regist, R.id.et_writer_phone, R.id.tv_get_code, phone);
        type(regist, R.id.et_writer_name, "张老师");
        // The code is read from the server for that phone, so it matches what was sent.
        type(regist, R.id.et_writer_code, server.users().codeFor(phone));
        type(regist, R.id.et_writer_pwd, "secret1");
        click(regist, R.id.bt_regist);
        assertEquals(LoginActivity.class, nextScreen(regist));
        assertEquals("注册成功", toast());
        // the page hears of the registration both as the request's callback and as a listener
        drainStartedScreens();

        logIn(phone, "secret1");
        // The SDK's own id must equal the server's iid for the account.
        assertEquals(server.users().byPhone(phone).iid, YueyunClient.getSelfId());
        assertEquals(phone, YueyunClient.getAuthService().queryLastLoginUser().getAccount());

        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.main_tab_bar);
        assertEquals(4, bar.getChildCount());
        // Clicks each of the four tabs from last to first, running the looper after each so the
        // selection applies.
        for (int i = bar.getChildCount() - 1; i >= 0; i--) {
            bar.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(bar.getChildAt(i).isSelected());
        }
        screen.recreate(); // the tabs it restores give way to new ones: one tab shows
        shadowOf(Looper.getMainLooper()).idle();
        // Counts the fragments in the tab container that are not hidden; exactly one must remain.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.main_tab_content && !f.isHidden()).count());
    }

    @Test
    public void registrationRefusesACodeThatWasNotSentToThatPhone() throws Exception {
        String phone = newPhone();
        Activity regist = registScreen(4);
        getCode(regist, R.id.et_writer_phone, R.id.tv_get_code, phone);
        type(regist, R.id.et_writer_name, "王");
        type(regist, R.id.et_writer_pwd, "secret1");
        // A leading "1" gives a code that differs from the one sent.
        type(regist, R.id.et_writer_code, "1" + server.users().codeFor(phone));
        click(regist, R.id.bt_regist);
        assertEquals(regist.getString(R.string.str_code), toast());
        type(regist, R.id.et_writer_code, "99999999999"); // past an int
        click(regist, R.id.bt_regist);
        assertEquals(regist.getString(R.string.str_code), toast());
        // Changing the phone after the code was sent must be refused with the phone-mismatch text.
        type(regist, R.id.et_writer_phone, newPhone());
        click(regist, R.id.bt_regist);
        assertEquals(regist.getString(R.string.str_pls_ent_phone_two), toast());
        // None of the attempts created the account.
        assertEquals(null, server.users().byPhone(phone));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        String phone = newPhone();
        server.users().add(phone, "right-one", "李");
        Activity login = loginScreen();
        type(login, R.id.et_user_name, phone);
        type(login, R.id.et_password, "wrong-one");
        click(login, R.id.btn_login);
        String refused = ResourceUtil.getErrorString(3);
        waitFor(() -> refused.equals(toast()));
        // A refused login starts no screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldShowsToast() throws Exception {
        Activity login = loginScreen();
        type(login, R.id.et_user_name, "13800009999");
        type(login, R.id.et_password, "");
        click(login, R.id.btn_login);
        assertEquals("请输入账号或密码...", toast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginWhileTheLinkIsDownFailsAtOnceAndWorksOnceItIsBack() throws Exception {
        String phone = newPhone();
        server.stop();
        waitFor(() -> YueyunClient.getProtocolStatus() == 256 || YueyunClient.getProtocolStatus() == 257);
        // Built directly rather than through loginScreen, whose linkUp wait would time out while
        // the link is down.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user_name, phone);
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        String broken = ResourceUtil.getErrorString(SdkDefine.CODE_NETBROKEN);
        waitFor(() -> broken.equals(toast()));

        // Reassigns the shared field; the account is added to this restarted server.
        server = StubServer.start(StubServer.MSG_PORT, StubServer.HTTP_PORT, StubServer.FILE_PORT);
        server.users().add(phone, "secret1", "郑");
        // The second tap is held back until the SDK reports it is connected again, and it reuses
        // the fields typed above.
        waitFor(() -> YueyunClient.getProtocolStatus() == SdkDefine.STATUS_CONNECTED);
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class, nextScreen(login));
    }

    @Test
    public void touristLogsInToMainScreen() throws Exception {
        Activity login = loginScreen();
        click(login, R.id.touristLtogin);
        assertEquals(MainActivity.class, nextScreen(login));
        assertTrue(YueyunClient.isTouristLogin());
    }

    @Test
    public void touristIsAskedToLogInAndIsLoggedOutToTheLoginScreen() throws Exception {
        Activity login = loginScreen();
        click(login, R.id.touristLtogin);
        assertEquals(MainActivity.class, nextScreen(login));
        // Opens an article from the logged-in tourist session; its comment button asks the tourist
        // to log in.
        OrgArticleDetailActivity.actionLuanch(login, "a1", "标题", "", "");
        Intent open = shadowOf(login).getNextStartedActivity();
        Activity article = Robolectric.buildActivity(OrgArticleDetailActivity.class, open).setup().get();
        click(article, R.id.tv_comment);
        // Confirming the dialog logs the tourist out, which the two checks below verify.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
        assertEquals(LoginActivity.class, nextScreen(article));
        assertFalse(YueyunClient.isLoginStatus(article));
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        String phone = newPhone();
        server.users().add(phone, "old-secret", "赵");
        Activity reset = registScreen(1);
        // The reset page uses its own phone, code and button ids.
        getCode(reset, R.id.et_reset_phone, R.id.tv_reset_get_code, phone);
        type(reset, R.id.et_reset_code, server.users().codeFor(phone));
        type(reset, R.id.et_reset_pwd, "new-secret");
        click(reset, R.id.bt_reset);
        // The reset page finishes itself on success; logging in with the new password confirms the
        // change.
        waitFor(reset::isFinishing);
        logIn(phone, "new-secret");
    }
}
