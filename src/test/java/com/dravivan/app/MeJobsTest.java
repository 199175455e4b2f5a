package com.dravivan.app;

import static com.dravivan.app.StartJobsTest.classOf;
import static com.dravivan.app.StartJobsTest.click;
import static com.dravivan.app.StartJobsTest.nextScreen;
import static com.dravivan.app.StartJobsTest.toast;
import static com.dravivan.app.StartJobsTest.type;
import static com.dravivan.app.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dravivan.app.login.LoginActivity;
import com.dravivan.app.main.MainActivity;
import com.dravivan.app.personalcenter.MyFriendActivity;
import com.dravivan.app.personalcenter.PlayMusicActivity;
import com.dravivan.commonlibs.audio.Mp3PlayerWrapper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.app.personalcenter.SubmitApplyActivity;
import com.dravivan.app.settings.SchoolInfoActivity;
import com.dravivan.commonlibs.utils.SPUtils;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.org.UserProtocolActivity;
import com.dravivan.stubserver.ClassModule;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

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
        type(login, R.id.et_user_name, user.phone);
        type(login, R.id.et_password, user.password);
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

    /** Writes a small picture, as a gallery holds one, and returns its path. */
    static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Calls a method of the JavaScript bridge that the web page's script would call. */
    static void callPage(Activity page, String bridge, String method, String... args) throws Exception {
        Object target = shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.xwalk_view)).getView()).getJavascriptInterface(bridge);
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method call = target.getClass().getMethod(method, types);
        call.setAccessible(true);
        call.invoke(target, (Object[]) args);
    }

    @Test
    public void schoolApplicationFromTheWebPageUploadsItsPhotoAfterAWrongIdNumber() throws Exception {
        MainActivity main = logIn(newUser(server, "褚"));
        tab(main, 3);
        Activity page = open(main, R.id.rliIntegral, UserProtocolActivity.class);
        callPage(page, "organization", "sendSchId", "s1", "实验小学");
        SubmitApplyActivity apply = start(page, SubmitApplyActivity.class);

        GridView photos = (GridView) apply.findViewById(R.id.gridView);
        photos.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        Intent album = shadowOf(apply).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(picture("a.png")));
        shadowOf(apply).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("photos", picked));
        waitFor(() -> photos.getAdapter().getCount() == 2);
        photos.performItemClick(null, 0, 0);
        Intent preview = shadowOf(apply).getNextStartedActivityForResult().intent;
        String shown = preview.getStringArrayListExtra(PhotoDisplayActivity.EXTRA_FILES).get(0);
        assertTrue(new File(shown).isFile());
        shadowOf(apply).receiveResult(preview, Activity.RESULT_OK, preview);

        type(apply, R.id.et_child_name, "褚小明");
        type(apply, R.id.et_child_identity, "11010520150301123");
        ((TextView) apply.findViewById(R.id.et_birth)).setText("2015-03-01");
        type(apply, R.id.et_censusNumber, "C01");
        type(apply, R.id.et_father, "褚");
        type(apply, R.id.et_father_phone, "13912345678");
        type(apply, R.id.et_registered, "北京");
        type(apply, R.id.et_family_site, "北京海淀");
        click(apply, R.id.btn_login);
        assertEquals(apply.getString(R.string.wirter_child_identity), toast());
        type(apply, R.id.et_child_identity, "110105201503011234");
        click(apply, R.id.btn_login);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
        ClassModule classes = (ClassModule) server.module(ClassModule.MID);
        waitFor(() -> classes.applications().stream().anyMatch(a -> "褚小明".equals(a.get("childName"))));
        Map<String, Object> sent = classes.applications().get(classes.applications().size() - 1);
        assertEquals(1, ((List<?>) sent.get("pictures")).size());
        assertEquals("s1", sent.get("schoolId"));
    }

    @Test
    public void mySchoolIsChosenAmongTheSchoolsOfMyClasses() throws Exception {
        ClassModule classes = (ClassModule) server.module(ClassModule.MID);
        int first = classes.addSchool("第一小学"), second = classes.addSchool("第二小学");
        Users.User me = newUser(server, "卫");
        MainActivity main = logIn(me);
        for (int school : new int[]{first, second}) {
            AtomicBoolean created = new AtomicBoolean();
            YueyunClient.getClassSercice().createClass(school, "2024", "一年级", "一班", 1, 1, data -> created.set(true));
            waitFor(created::get);
        }
        SchoolInfoActivity.actionLuanch(main);
        SchoolInfoActivity schools = start(main, SchoolInfoActivity.class);
        ListView list = (ListView) schools.findViewById(R.id.listview);
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        String name = ((TextView) row.findViewById(R.id.tv_school_name)).getText().toString();
        row.findViewById(R.id.rl_select).performClick();
        assertEquals("您已选择" + name, toast());
        int chosen = "第一小学".equals(name) ? first : second;
        assertEquals(chosen + "", SPUtils.get(me.iid + "CLASSINFOFLOW_SCHOOLID", ""));
        shadowOf(list).populateItems();
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.iv_gouxuan)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.iv_gouxuan)).isChecked());
    }

    @Test
    public void theBundledSongPlaysWithItsSeekBar() throws Exception {
        MainActivity main = logIn(newUser(server, "朱"));
        String song = YFileHelper.getPathByName("missyou.mp3");
        Files.copy(Paths.get("stubs/device/missyou.mp3"), Paths.get(song), StandardCopyOption.REPLACE_EXISTING);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(261, 0));
        Activity player = Robolectric.buildActivity(PlayMusicActivity.class,
                new Intent(main, PlayMusicActivity.class)).setup().get();
        SeekBar seek = (SeekBar) player.findViewById(R.id.seekbar);
        assertEquals(261, seek.getMax());
        Mp3PlayerWrapper.getMp3PlayerWrapper().stopPlay();
    }
}
