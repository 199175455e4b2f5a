/*
 * Runs the personal-center jobs end to end against the stub server. Each test makes a fresh
 * account and logs in through the real login screen. It then reaches its screen either by tapping
 * from the Me tab or, where no tap leads there, by calling the screen's own actionLuanch or jump
 * and reading back the started Intent. The helpers chain: logIn gives a main screen, tab selects a
 * tab and lets the looper run, open taps a view, and start builds whatever the source screen
 * started, after checking its class. Results are checked on the device, through views, toasts and
 * stored settings, and on the server, through the friend, class, property and feedback records.
 */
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
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dravivan.app.login.LoginActivity;
import com.dravivan.app.main.MainActivity;
import com.dravivan.app.personalcenter.ActivityListActivity;
import com.dravivan.app.personalcenter.ApplyInfoActivity;
import com.dravivan.app.personalcenter.IdeaFeedBackActivity;
import com.dravivan.app.personalcenter.MyPropertyActivity;
import com.dravivan.stubserver.PropertyModule;
import com.dravivan.app.personalcenter.MyFriendActivity;
import com.dravivan.app.personalcenter.MyQRCodeActivity;
import com.dravivan.app.personalcenter.PersonalDetailEdit;
import com.dravivan.app.personalcenter.PersonalInfoActivity;
import com.dravivan.app.personalcenter.PlayMusicActivity;
import com.dravivan.commonlibs.audio.Mp3PlayerWrapper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.app.personalcenter.SubmitApplyActivity;
import com.dravivan.app.settings.AboutActivity;
import com.dravivan.app.settings.AboutActivityGreen;
import com.dravivan.app.settings.SchoolInfoActivity;
import com.dravivan.app.settings.SettingsActivity;
import com.dravivan.app.settings.SettingsActivityGreen;
import com.dravivan.app.settings.clearcache.ClearCacheActivity;
import com.dravivan.app.settings.soundsettings.SoundSettingsActivity;
import com.dravivan.im.contact.EdiePsdActivity;
import com.dravivan.im.talk.RingModeSettingActivity;
import com.dravivan.stubserver.ImModule;
import com.dravivan.stubserver.Json;
import com.dravivan.commonlibs.utils.SPUtils;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.org.UserProtocolActivity;
import com.dravivan.stubserver.ClassModule;
import com.dravivan.commonlibs.newzxing.android.CaptureActivity;
import com.dravivan.im.contact.contactinfo.ContactInfoActivity;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.stubserver.FriendModule;
import com.dravivan.stubserver.Users;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
 * The personal-center jobs through the Me tab of the main screen, or, for a screen
 * nothing in this variant starts, through the Intent its own actionLuanch builds.
 */
public class MeJobsTest extends JobsTestBase {

    /** Logs the user in through the login screen and opens the main screen it leads to. */
    static MainActivity logIn(Users.User user) throws Exception {
        // logInWith has already asserted that MainActivity comes next; a fresh MainActivity is
        // built here rather than taken from that started Intent.
        logInWith(user.phone);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Selects the main screen's tab at index (0 messages, 1 home, 2 classes, 3 me). */
    static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(index).performClick();
        // Runs the main looper's pending tasks, so the selected tab's views exist before a test
        // looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of the main screen's current tab and opens the screen that it starts. */
    static <T extends Activity> T open(Activity from, int id, Class<T> screen) throws Exception {
        click(from, id);
        // The tap must come first: start consumes the next started Intent, so each open pairs one
        // tap with one launch.
        return start(from, screen);
    }

    /** Opens the screen the activity started, which must be of the given class. */
    static <T extends Activity> T start(Activity from, Class<T> screen) throws Exception {
        // Takes the oldest unread started Intent; if nothing was started it is null and the class
        // check fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen, classOf(intent));
        // Building with the Intent passes its extras to the new screen's onCreate.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void myFriendsScanOfAFriendCodeAsksThatUserAndOpensTheProfile() throws Exception {
        // This account exists only on the server; its iid is what the scanned code carries.
        Users.User other = newAccount("钱");
        Users.User me = newAccount("冯");
        MainActivity main = logIn(me);
        tab(main, 3);
        MyFriendActivity friends = open(main, R.id.my_friend, MyFriendActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(friends, R.id.ibtn_menu);
        // The menu button shows a popup window; the latest popup is the one just opened.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.getContentView().findViewById(R.id.relayout3).performClick());
        // The capture screen is started for a result, so the scan outcome is delivered with
        // receiveResult.
        Intent scan = shadowOf(friends).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class, classOf(scan));
        // Answers as the capture screen would: the add-friend code prefix followed by the other
        // user's iid.
        shadowOf(friends).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(CaptureActivity.EXTRA_RESULT, YueyunConfigs.QRCODE_ADD_FRIEND_URL + other.iid));
        FriendModule friendModule = (FriendModule) server.module(FriendModule.MID_FRIEND);
        // The scan first sends a friend invite to the server; the test waits for the friend module
        // to record it.
        waitFor(() -> friendModule.hasInvite(me.iid, other.iid));
        Intent profile = shadowOf(friends).getNextStartedActivity();
        assertEquals(ContactInfoActivity.class, classOf(profile));
        // getIntExtra falls back to 0, so a missing extra fails the check rather than matching.
        assertEquals(other.iid, profile.getIntExtra("USER_ID", 0));
    }

    /** Writes a small picture, as a gallery holds one, and returns its path. */
    static String picture(String name) throws Exception {
        // The bitmap is written as PNG into the app's cache folder; the returned path is what a
        // picker would hand back.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Calls a method of the JavaScript bridge that the web page's script would call. */
    static void callPage(Activity page, String bridge, String method, String... args) throws Exception {
        // Unwraps the SDK web view to the platform WebView, whose shadow returns the object
        // registered under the bridge name.
        Object target = shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.xwalk_view)).getView()).getJavascriptInterface(bridge);
        // Every argument is a String, so the lookup needs one String parameter type per argument;
        // two arguments give getMethod(method, String, String).
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method call = target.getClass().getMethod(method, types);
        // Allows the call even when the bridge class itself is not public.
        call.setAccessible(true);
        // The cast to Object[] spreads args into separate parameters instead of passing one array
        // argument.
        call.invoke(target, (Object[]) args);
    }

    @Test
    public void schoolApplicationFromTheWebPageUploadsItsPhotoAfterAWrongIdNumber() throws Exception {
        MainActivity main = logIn(newAccount("褚"));
        tab(main, 3);
        Activity page = open(main, R.id.rliIntegral, UserProtocolActivity.class);
        // Acts as the page's script handing over a school id and name; the page then starts the
        // application form.
        callPage(page, "organization", "sendSchId", "s1", "实验小学");
        SubmitApplyActivity apply = start(page, SubmitApplyActivity.class);

        GridView photos = (GridView) apply.findViewById(R.id.gridView);
        // With no picture yet, position 0 is the add slot.
        photos.performItemClick(null, 0, 0);
        // Picks the dialog's first item, which starts a screen for a result; the test answers it
        // as a photo album.
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        Intent album = shadowOf(apply).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(picture("a.png")));
        // The picker's answer is a path list under the "photos" extra.
        shadowOf(apply).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("photos", picked));
        // One picture plus the add slot makes two grid items.
        waitFor(() -> photos.getAdapter().getCount() == 2);
        // Position 0 now holds the picture, so the tap opens the preview instead of the chooser.
        photos.performItemClick(null, 0, 0);
        Intent preview = shadowOf(apply).getNextStartedActivityForResult().intent;
        String shown = preview.getStringArrayListExtra(PhotoDisplayActivity.EXTRA_FILES).get(0);
        // The preview must be given a file that exists on disk.
        assertTrue(new File(shown).isFile());
        // Returns the preview's own Intent unchanged, keeping the single picture.
        shadowOf(apply).receiveResult(preview, Activity.RESULT_OK, preview);

        type(apply, R.id.et_child_name, "褚小明");
        // Seventeen digits, one fewer than the retry below, so the first submit stops at the id
        // check.
        type(apply, R.id.et_child_identity, "11010520150301123");
        ((TextView) apply.findViewById(R.id.et_birth)).setText("2015-03-01");
        type(apply, R.id.et_censusNumber, "C01");
        type(apply, R.id.et_father, "褚");
        type(apply, R.id.et_father_phone, "13912345678");
        type(apply, R.id.et_registered, "北京");
        type(apply, R.id.et_family_site, "北京海淀");
        // The submit button of this form reuses the login button's id.
        click(apply, R.id.btn_login);
        assertEquals(apply.getString(R.string.wirter_child_identity), toast());
        type(apply, R.id.et_child_identity, "110105201503011234");
        type(apply, R.id.et_mother_phone, "139-1234"); // one good number does not pass the other
        click(apply, R.id.btn_login);
        assertEquals(apply.getString(R.string.wirter_correct_phone), toast());
        // Clearing the mother's number lets the form through, so an empty second number is
        // accepted where a malformed one is not.
        type(apply, R.id.et_mother_phone, "");
        click(apply, R.id.btn_login);
        // Submitting asks for confirmation first; the upload starts only after the sure button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
        ClassModule classes = (ClassModule) server.module(ClassModule.MID);
        waitFor(() -> classes.applications().stream().anyMatch(a -> "褚小明".equals(a.get("childName"))));
        // The newest application is taken as the one just sent, after the wait confirmed it
        // arrived.
        Map<String, Object> sent = classes.applications().get(classes.applications().size() - 1);
        // Exactly one picture went up, and the school id came from the bridge call.
        assertEquals(1, ((List<?>) sent.get("pictures")).size());
        assertEquals("s1", sent.get("schoolId"));
    }

    @Test
    public void mySchoolIsChosenAmongTheSchoolsOfMyClasses() throws Exception {
        ClassModule classes = (ClassModule) server.module(ClassModule.MID);
        // Adds two schools to the server and keeps their ids.
        int first = classes.addSchool("第一小学"), second = classes.addSchool("第二小学");
        Users.User me = newAccount("卫");
        MainActivity main = logIn(me);
        // One class per school, each awaited through its callback, so the school list has two
        // rows.
        for (int school : new int[]{first, second}) {
            AtomicBoolean created = new AtomicBoolean();
            YueyunClient.getClassSercice().createClass(school, "2024", "一年级", "一班", 1, 1, data -> created.set(true));
            waitFor(created::get);
        }
        SchoolInfoActivity.actionLuanch(main);
        SchoolInfoActivity schools = start(main, SchoolInfoActivity.class);
        ListView list = (ListView) schools.findViewById(R.id.listview);
        // A ListView under test has no child rows until populateItems lays them out.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        // The order of rows is not fixed, so the second row's name decides which id is expected.
        View row = list.getChildAt(1);
        String name = ((TextView) row.findViewById(R.id.tv_school_name)).getText().toString();
        row.findViewById(R.id.rl_select).performClick();
        assertEquals("您已选择" + name, toast());
        int chosen = "第一小学".equals(name) ? first : second;
        // Stored as text under the user's iid plus a suffix; iid 12 choosing school 3 gives key
        // "12CLASSINFOFLOW_SCHOOLID" and value "3".
        assertEquals(chosen + "", SPUtils.get(me.iid + "CLASSINFOFLOW_SCHOOLID", ""));
        // Lays the rows out again, so the check boxes show the new choice.
        shadowOf(list).populateItems();
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.iv_gouxuan)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.iv_gouxuan)).isChecked());
    }

    @Test
    public void theBundledSongPlaysWithItsSeekBar() throws Exception {
        MainActivity main = logIn(newAccount("朱"));
        // The song's path inside the app's file folder; the bundled file is copied there from the
        // test stubs.
        String song = YFileHelper.getPathByName("missyou.mp3");
        Files.copy(Paths.get("stubs/device/missyou.mp3"), Paths.get(song), StandardCopyOption.REPLACE_EXISTING);
        // Gives the shadow media player this source with a 261 ms duration and no preparation
        // delay; the seek bar's maximum must follow that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(261, 0));
        ActivityController<PlayMusicActivity> screen = Robolectric.buildActivity(PlayMusicActivity.class,
                new Intent(main, PlayMusicActivity.class)).setup();
        SeekBar seek = (SeekBar) screen.get().findViewById(R.id.seekbar);
        assertEquals(261, seek.getMax());
        assertTrue(Mp3PlayerWrapper.getMp3PlayerWrapper().isPlaying("missyou.mp3"));
        // Runs the screen's lifecycle down to destroy; the player must be stopped by then.
        screen.pause().stop().destroy();
        assertFalse(Mp3PlayerWrapper.getMp3PlayerWrapper().isPlaying("missyou.mp3"));
    }

    /** The settings screen, opened from the Me tab. */
    static SettingsActivity settings(MainActivity main) throws Exception {
        tab(main, 3);
        // The green variant is what opens; open returns it as SettingsActivityGreen, and it is
        // handed back as its parent type SettingsActivity.
        return open(main, R.id.my_set, SettingsActivityGreen.class);
    }

    /** Taps a row of the settings list. */
    static void row(SettingsActivity settings, int position) {
        ((ListView) settings.findViewById(R.id.drawer2)).performItemClick(null, position, position);
    }

    @Test
    public void settingsListsItsRowsAndOpensRingAndSoundSettings() throws Exception {
        SettingsActivity settings = settings(logIn(newAccount("沈")));
        ListView rows = (ListView) settings.findViewById(R.id.drawer2);
        // Eight rows; the tests use 0 ring, 1 sound, 2 chat history, 3 cache, 4 password, 6 about.
        assertEquals(8, rows.getAdapter().getCount());
        row(settings, 0);
        assertEquals(RingModeSettingActivity.class, classOf(shadowOf(settings).getNextStartedActivity()));
        row(settings, 1);
        assertEquals(SoundSettingsActivity.class, classOf(shadowOf(settings).getNextStartedActivity()));
    }

    @Test
    public void ringModeChoiceIsKept() throws Exception {
        SettingsActivity settings = settings(logIn(newAccount("韦")));
        row(settings, 0);
        RingModeSettingActivity ring = start(settings, RingModeSettingActivity.class);
        ((ListView) ring.findViewById(R.id.lv_ring_mode)).performItemClick(null, 0, 0);
        // The ring choice lives in the screen's own preference file; the default of -1 tells an
        // absent key from the first choice, 0.
        SharedPreferences prefs = ring.getSharedPreferences(RingModeSettingActivity.PREFS, Context.MODE_PRIVATE);
        assertTrue(prefs.contains(RingModeSettingActivity.KEY_RING));
        assertEquals(0, prefs.getInt(RingModeSettingActivity.KEY_RING, -1));
    }

    @Test
    public void soundAndVibrationSwitchesAreKept() throws Exception {
        SettingsActivity settings = settings(logIn(newAccount("昌")));
        row(settings, 1);
        SoundSettingsActivity sound = start(settings, SoundSettingsActivity.class);
        // Each switch is toggled once; the defaults given to SPUtils.get are the opposite of the
        // expected values, so an unsaved key fails.
        sound.findViewById(R.id.sw_sound_voice).performClick();
        sound.findViewById(R.id.sw_sound_shake).performClick();
        assertEquals(false, SPUtils.get(SoundSettingsActivity.KEY_VOICE, true));
        assertEquals(true, SPUtils.get(SoundSettingsActivity.KEY_SHAKE, false));
    }

    @Test
    public void chatHistoryIsClearedAfterConfirming() throws Exception {
        Users.User me = newAccount("马"), friend = newAccount("苗");
        MainActivity main = logIn(me);
        // Delivers an incoming chat message from the friend through the IM module, as the server
        // would push one.
        server.push(me.iid, ImModule.MID, ImModule.PUSH_MSG, Json.obj("msg", Map.of("messageId", "x1",
                "chatId", String.valueOf(me.iid), "chatType", 1, "senderId", friend.iid, "senderName", friend.name,
                "msgType", 1, "content", "你好", "time", System.currentTimeMillis())));
        // The chat box appears once the message is stored locally.
        waitFor(() -> YueyunClient.getImService().queryChatBoxes().size() == 1);
        SettingsActivity settings = settings(main);
        row(settings, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
        // After confirming, nothing is left in that friend's chat.
        assertTrue(YueyunClient.getImService().queryMessages(friend.iid, 1, Long.MAX_VALUE, 20).isEmpty());
    }

    @Test
    public void cacheOfDownloadedMediaIsCleared() throws Exception {
        SettingsActivity settings = settings(logIn(newAccount("凤")));
        File picture = new File(YFileHelper.getPathByName("downloaded.jpg"));
        // 2048 zero bytes in the app's file folder stand for a downloaded file.
        Files.write(picture.toPath(), new byte[2048]);
        row(settings, 3);
        ClearCacheActivity cache = start(settings, ClearCacheActivity.class);
        click(cache, R.id.btn_clear_cache);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
        assertFalse(picture.exists());
        assertEquals(cache.getString(R.string.cache_cleared), toast());
    }

    @Test
    public void passwordIsChangedAfterAMismatchAndTheUserIsLoggedOut() throws Exception {
        Users.User me = newAccount("花");
        SettingsActivity settings = settings(logIn(me));
        row(settings, 4);
        // The password screen is started for a result; that result is relayed to settings below.
        Intent edit = shadowOf(settings).getNextStartedActivityForResult().intent;
        EdiePsdActivity pwd = Robolectric.buildActivity(EdiePsdActivity.class, edit).setup().get();
        type(pwd, R.id.et_old_pwd, "secret1");
        type(pwd, R.id.et_new_pwd, "secret2");
        // The confirmation differs from the new password, so the first submit is refused.
        type(pwd, R.id.et_confirm_pwd, "secret3");
        click(pwd, R.id.btn_submit_pwd);
        assertEquals(pwd.getString(R.string.pwd_not_same), toast());
        type(pwd, R.id.et_confirm_pwd, "secret2");
        click(pwd, R.id.btn_submit_pwd);
        // The screen finishes once the server has taken the new password.
        waitFor(pwd::isFinishing);
        assertEquals("secret2", server.users().byPhone(me.phone).password);
        // Hands the password screen's result back to settings; it is this result that sends the
        // user to login.
        shadowOf(settings).receiveResult(edit, shadowOf(pwd).getResultCode(), shadowOf(pwd).getResultIntent());
        // Drops one queued launch, so nextScreen reads the launch that follows it.
        shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class, nextScreen(settings));
    }

    @Test
    public void aboutShowsTheVersionAndItsFifthTapTheReleaseNote() throws Exception {
        SettingsActivity settings = settings(logIn(newAccount("方")));
        row(settings, 6);
        AboutActivity about = start(settings, AboutActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.product_version)).getText().toString()
                .endsWith(" " + AboutActivity.getVersionName(about)));
        // The last dialog before the taps; five taps on the logo must bring up a newer one.
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 5; i++) {
            click(about, R.id.imageView1);
        }
        assertTrue(ShadowDialog.getLatestDialog() != before);
        // Called with 0 and 1 to get the two variants: the first shows a version text with a fixed
        // ending, the second a different title.
        AboutActivityGreen.actionLuanch(about, 0);
        AboutActivityGreen green = start(about, AboutActivityGreen.class);
        assertTrue(((TextView) green.findViewById(R.id.product_version)).getText().toString()
                .endsWith("2018-11-09"));
        AboutActivityGreen.actionLuanch(about, 1);
        AboutActivityGreen makeApp = start(about, AboutActivityGreen.class);
        assertTrue(ClassJobsTest.shows(makeApp.findViewById(R.id.title_container), makeApp.getString(R.string.create_person_app)));
    }

    @Test
    public void exitLogsOutToTheLoginScreen() throws Exception {
        SettingsActivity settings = settings(logIn(newAccount("俞")));
        ListView rows = (ListView) settings.findViewById(R.id.drawer2);
        // The settings rows are laid out before the exit button is tapped.
        shadowOf(rows).populateItems();
        click(settings, R.id.btn_exit);
        assertEquals(LoginActivity.class, nextScreen(settings));
        // After exit the client no longer counts as logged in.
        assertFalse(YueyunClient.isLoginStatus(settings));
    }

    @Test
    public void personalInfoShowsMyNameAndTakesMySex() throws Exception {
        Users.User me = newAccount("顾");
        MainActivity main = logIn(me);
        tab(main, 3);
        Activity info = open(main, R.id.rl_my_info, PersonalInfoActivity.class);
        assertEquals(me.name, ((TextView) info.findViewById(R.id.pi_nick)).getText().toString());
        click(info, R.id.rl_pi_sex);
        // Picks the second item of the sex dialog; the label changes only after the update, hence
        // the wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.item2).performClick();
        TextView sex = (TextView) info.findViewById(R.id.pi_sex);
        waitFor(() -> info.getString(R.string.personal_info_female).equals(sex.getText().toString()));
    }

    @Test
    public void nicknameIsChangedButABlankOneIsNotSent() throws Exception {
        Users.User me = newAccount("孟");
        MainActivity main = logIn(me);
        tab(main, 3);
        Activity info = open(main, R.id.rl_my_info, PersonalInfoActivity.class);
        Activity edit = open(info, R.id.rl_pi_nick, PersonalDetailEdit.class);
        FriendModule friendModule = (FriendModule) server.module(FriendModule.MID_FRIEND);
        // Whitespace only: the save tap shows no toast and sends nothing.
        type(edit, R.id.info_detail_edit, "   ");
        click(edit, R.id.right_txt_event_layout);
        // toast() gives null when no toast was shown.
        assertEquals(null, toast());
        type(edit, R.id.info_detail_edit, "孟老师");
        click(edit, R.id.right_txt_event_layout);
        waitFor(() -> edit.getString(R.string.modify_nickname_success).equals(toast()));
        // The new nickname reached the server's friend records.
        assertEquals("孟老师", friendModule.nameOf(me.iid));
    }

    @Test
    public void myQrCodeIsDrawnForMyFriendLinkAndAnOrgsForItsName() throws Exception {
        MainActivity main = logIn(newAccount("潘"));
        tab(main, 3);
        MyQRCodeActivity mine = open(main, R.id.llMyCode, MyQRCodeActivity.class);
        // The user's own code is drawn as a bitmap.
        assertTrue(((ImageView) mine.findViewById(R.id.imgqrcode)).getDrawable() instanceof BitmapDrawable);
        // Opens the code screen for an organization: an empty first value, a name and the
        // organization's code link.
        MyQRCodeActivity.jump(mine, "", "读书会", YueyunConfigs.QRCODE_SUB_ORG_URL + "o1");
        MyQRCodeActivity org = start(mine, MyQRCodeActivity.class);
        assertEquals("读书会", ((TextView) org.findViewById(R.id.txtname)).getText().toString());
        assertEquals(View.VISIBLE, org.findViewById(R.id.org_logo).getVisibility());
    }

    @Test
    public void feedbackIsSentButNotWhenBlank() throws Exception {
        MainActivity main = logIn(newAccount("葛"));
        tab(main, 3);
        Activity feedback = open(main, R.id.feedback, IdeaFeedBackActivity.class);
        type(feedback, R.id.et_idea, "  ");
        click(feedback, R.id.commit);
        // A blank text is refused with this message.
        assertEquals("请输入内容", toast());
        type(feedback, R.id.et_idea, "希望增加夜间模式");
        click(feedback, R.id.commit);
        waitFor(() -> server.feedback().stream().anyMatch(text -> text.contains("希望增加夜间模式")));
    }

    @Test
    public void myAssetsShowTheCoinsOfEachKind() throws Exception {
        Users.User me = newAccount("鲁");
        PropertyModule property = (PropertyModule) server.module(PropertyModule.MID);
        // Both credits are added before login, so the first load of the assets screen carries
        // them.
        property.add(me.iid, PropertyModule.TYPE_GOLD, 5, "签到");
        property.add(me.iid, PropertyModule.TYPE_SILVER, 3, "评论");
        MainActivity main = logIn(me);
        MyPropertyActivity.actionLuanch(main);
        Activity assets = start(main, MyPropertyActivity.class);
        TextView gold = (TextView) assets.findViewById(R.id.tv_jin);
        // await, not waitFor: the screen posts delayed work on the main looper, which moves only
        // when its clock is advanced.
        await(() -> {
            return "5".equals(gold.getText().toString());
        });
        assertEquals("3", ((TextView) assets.findViewById(R.id.tv_yin)).getText().toString());
    }

    @Test
    public void activityListOpensTheSignUpOfAnActivity() throws Exception {
        Users.User me = newAccount("韦");
        MainActivity main = logIn(me);
        long now = System.currentTimeMillis();
        ((ClassModule) server.module(ClassModule.MID)).addActivity("act1", "亲子运动会", "", "http://127.0.0.1/a?x=1",
                now, now + 86400000L, now + 86400000L, me.iid);
        // Waits until the client's own activity list holds the new entry.
        waitFor(() -> !YueyunClient.getClassSercice().getActivityList(0L).isEmpty());
        ActivityListActivity.actionLuanch(main);
        Activity list = start(main, ActivityListActivity.class);
        SuperRecyclerView recycler = (SuperRecyclerView) list.findViewById(R.id.recyclerView);
        RecyclerView rows = recycler.getRecyclerView();
        await(() -> {
            return rows.getAdapter().getItemCount() == 1;
        });
        // The RecyclerView creates view holders only after it is measured and laid out, here at
        // 1080 by 1920 pixels.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // Taps the sign-up button of the first row.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_apply).performClick();
        Intent apply = shadowOf(list).getNextStartedActivity();
        assertEquals(ApplyInfoActivity.class, classOf(apply));
        assertEquals("act1", apply.getStringExtra("CONTENTID"));
    }

    @Test
    public void activitySignUpTakesAChildAClassAndAPhotoAfterAMissingPhoto() throws Exception {
        Users.User me = newAccount("包");
        MainActivity main = logIn(me);
        ApplyInfoActivity.actionLuanch(main, "act9");
        ApplyInfoActivity apply = start(main, ApplyInfoActivity.class);
        // The child picker is started for a result; the test answers it with an id and a name.
        click(apply, R.id.tv_baby_name);
        shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("USER_ID", 77).putExtra("USER_NAME", "包小宝"));
        click(apply, R.id.tv_in_class);
        // The class picker's answer is sent with result code 10001 instead of RESULT_OK.
        shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivityForResult().intent, 10001,
                new Intent().putExtra("CLASS_ID", 5).putExtra("CLASS_NAME", "大一班"));
        click(apply, R.id.tv_submit);
        // Submitting with a child and class but no photo is refused.
        assertEquals("请上传活动照片", toast());

        // there is no crop app here: the picture picked stands for the crop
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(apply, R.id.iv_photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        Intent album = shadowOf(apply).getNextStartedActivityForResult().intent;
        shadowOf(apply).receiveResult(album, Activity.RESULT_OK,
                new Intent().putExtra("photos", new ArrayList<>(Arrays.asList(picture("b.png")))));
        // Saved so the real file port can be put back afterwards.
        String port = YueyunConfigs.FILE_TCP_UP_DOWN_PORT;
        YueyunConfigs.FILE_TCP_UP_DOWN_PORT = "1"; // the file server can't be reached
        try {
            click(apply, R.id.tv_submit);
            waitFor(() -> apply.getString(R.string.uploading_failed).equals(toast()));
            // After the failed upload no dialog is left showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            YueyunConfigs.FILE_TCP_UP_DOWN_PORT = port;
        }
        // With the real port restored, the same submit goes through.
        click(apply, R.id.tv_submit);
        ClassModule classes = (ClassModule) server.module(ClassModule.MID);
        waitFor(() -> "报名成功".equals(toast()));
        // The server received an application that carries the activity id.
        assertTrue(classes.applications().stream().anyMatch(a -> a.values().contains("act9")));
    }
}
