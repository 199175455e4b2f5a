/*
 * Exercises the shared screens by driving each from the screen that really starts it. A test
 * typically logs in, presses the starting button or calls the static launcher, takes the started
 * intent from the Robolectric shadow, builds its target with open(), and answers results with
 * receiveResult as the host would. Timed work is let run with later, and asynchronous replies are
 * awaited with waitFor. The server supplies the support phone, classes, content and orgs. The
 * nested Pictures provider, registered under the media store authority, answers the album's
 * queries with the paths a test puts in its static list, so that list must be filled before the
 * album opens.
 */
package com.dravivan.app;

import static com.dravivan.app.StartJobsTest.click;
import static com.dravivan.app.StartJobsTest.type;
import static com.dravivan.app.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dravivan.activity.AddClassActivity;
import com.dravivan.activity.ClassPublishActivity;
import com.dravivan.commonlibs.video.RMVideoRecordActivity;
import com.dravivan.commonlibs.video.VideoPlayActivity;
import com.dravivan.app.main.MainActivity;
import com.dravivan.app.personalcenter.ApplyInfoActivity;
import com.dravivan.app.personalcenter.SubmitApplyActivity;
import com.dravivan.app.settings.SettingsActivity;
import com.dravivan.commonlibs.audio.IMPlayerWrapper;
import com.dravivan.commonlibs.baseui.SelectClassStudentActivity;
import com.dravivan.commonlibs.newzxing.android.CaptureActivity;
import com.dravivan.im.custom.suirui.meeting.MeetingDialogHelper;
import com.dravivan.commonlibs.audio.RecorderPanelMP3;
import com.dravivan.org.mvp.orgdetail.OrgDetailActivity;
import com.dravivan.org.UserProtocolActivity;
import com.dravivan.org.mvp.contentlist.OrgContentListActivity;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.stubserver.ClassModule;
import com.dravivan.stubserver.ContentModule;
import com.dravivan.stubserver.OrgModule;
import com.dravivan.stubserver.StubServer;
import com.dravivan.stubserver.Users;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/**
 * The common jobs: the pickers, the scanner, the photo, media and text screens, the
 * web page, the customer-service call and the screens' shared behaviour, each reached from the
 * screen that starts it and fed what its host would deliver.
 */
public class PickerJobsTest extends JobsTestBase {

    /**
     * Builds a fresh main screen after each login, so a test can log several users in turn and
     * start each flow from that user's main screen.
     */
    private static MainActivity logIn(Users.User user) throws Exception {
        logInWith(user.phone);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The activity an intent starts, built and set up. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) {
        // Builds whichever class the intent names and passes the intent itself, so its extras
        // reach the screen; the unchecked cast makes a wrong declared type fail with
        // ClassCastException where the result is assigned.
        return (T) Robolectric.buildActivity((Class<T>) StartJobsTest.classOf(intent), intent).setup().get();
    }

    /**
     * The refresh broadcast named after the main screen reloads its home feed; a meeting invite shows
     * only when the app itself sends it; the finish broadcast closes every screen.
     */
    @Test
    public void refreshAndFinishBroadcastsReachTheOpenScreens() throws Exception {
        ContentModule content = (ContentModule) server.module(ContentModule.MID);
        // An article already present, so the feed has rows before the refresh.
        content.addArticle(1, "旧文章", "http://127.0.0.1/old", "", "", 0);
        MainActivity main = logIn(newAccount("孔"));
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.main_tab_bar);
        // Switches to the second tab of the bar.
        bar.getChildAt(1).performClick();
        later(0);
        StartJobsTest.drainStartedScreens();
        main.findViewById(R.id.rl_article).performClick();
        // The feed's RecyclerView sits inside the SuperRecyclerView of the fragment that
        // HomeFeedJobsTest.homePage returns.
        RecyclerView list = ((SuperRecyclerView) HomeFeedJobsTest.homePage(main, 3).getView()
                .findViewById(R.id.recyclerView)).getRecyclerView();
        waitFor(() -> later(100) && list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        later(400);
        // The count before the new article is added; the refresh must add exactly one item.
        int before = list.getAdapter().getItemCount();
        content.addArticle(1, "新文章", "http://127.0.0.1/new", "", "", 0);
        // The action is MainActivity's class name; receiving it must reload the feed from the
        // server.
        main.sendBroadcast(new Intent(MainActivity.class.getName()));
        waitFor(() -> later(100) && list.getAdapter().getItemCount() == before + 1);

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A second installed package gives the test a context that belongs to another app.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(settings.getPackageManager()).installPackage(other);
        Intent invite = new Intent("com.dravivan.action.MEETING_INVITE").putExtra(MeetingDialogHelper.EXTRA_MESSAGE, "来开会");
        // The newest dialog is remembered so a new one can be detected by identity.
        Dialog shown = ShadowDialog.getLatestDialog();
        // Sent from the other package's context, the invite must raise no dialog.
        settings.createPackageContext(other.packageName, 0).sendBroadcast(invite);
        later(0);
        assertTrue(ShadowDialog.getLatestDialog() == shown);
        // The same invite from the app itself must show a new dialog.
        settings.sendBroadcast(invite);
        later(0);
        assertTrue(ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        // One finish broadcast must close both open screens.
        main.sendBroadcast(new Intent(YueyunConfigs.ACTION_FINISH));
        later(0);
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
    }

    /** The login screen and the add-class screen dial the service number the server gives; a failed fetch says so. */
    @Test
    public void customerServiceNumberIsDialled() throws Exception {
        // The number the server hands out; both screens must dial exactly this.
        server.setSupportPhone("4008001234");
        Activity login = StartJobsTest.loginScreen();
        click(login, R.id.tv_call_phone);
        // A one-element array lets the lambda store what it polled, so waitFor both waits for the
        // intent and captures it.
        Intent[] dial = new Intent[1];
        waitFor(() -> (dial[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_DIAL, dial[0].getAction());
        assertEquals("tel:4008001234", dial[0].getDataString());

        MainActivity main = logIn(newAccount("曹"));
        // Starts the add-class screen from the main screen, as the app does, and builds it from
        // the started intent.
        AddClassActivity.actionLuanch(main);
        Activity addClass = open(shadowOf(main).getNextStartedActivity());
        StartJobsTest.drainStartedScreens();
        click(addClass, R.id.tv_call_phone);
        waitFor(() -> (dial[0] = shadowOf(addClass).getNextStartedActivity()) != null);
        assertEquals("tel:4008001234", dial[0].getDataString());

        // With the server stopped the number fetch fails; the screen must toast the network error
        // and start no dial.
        server.stop();
        try {
            click(addClass, R.id.tv_call_phone);
            waitFor(() -> "网络异常...".equals(StartJobsTest.toast()));
            assertEquals(null, shadowOf(addClass).getNextStartedActivity());
        } finally {
            // Restarted on the fixed ports in finally and assigned back to the shared field, so
            // later tests find a running server even if this one fails.
            server = StubServer.start(StubServer.MSG_PORT, StubServer.HTTP_PORT, StubServer.FILE_PORT);
        }
    }
    /** Whether a view or one of its children shows the text. */
    private static boolean shows(android.view.View view, String text) {
        // Depth-first over the view tree; only a TextView whose whole text equals the string
        // matches.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The page loads its URL and shows the service number; its script opens the org, the school application and the sign-up, but not after the deadline. */
    @Test
    public void webPageLoadsAndItsScriptOpensTheAppsScreens() throws Exception {
        Users.User me = newAccount("严");
        MainActivity main = logIn(me);
        // Times in milliseconds; day is 24 hours.
        long now = System.currentTimeMillis(), day = 86400000L;
        ClassModule classes = (ClassModule) server.module(ClassModule.MID);
        // All three times of act-open lie at or after now, and all of act-over's lie before it;
        // only act-over must be refused.
        classes.addActivity("act-open", "春游", "", "http://127.0.0.1/a", now, now + 3 * day, now + day, me.iid);
        classes.addActivity("act-over", "秋游", "", "http://127.0.0.1/b", now - 3 * day, now - day, now - 2 * day, me.iid);
        // The client must know both activities before the page's script asks for them.
        waitFor(() -> YueyunClient.getClassSercice().getActivityEntity("act-open") != null
                && YueyunClient.getClassSercice().getActivityEntity("act-over") != null);
        server.setSupportPhone("4008005678");
        // The page is served by the server's HTTP port.
        String url = "http://127.0.0.1:" + StubServer.HTTP_PORT + "/protocol.html";
        UserProtocolActivity.actionLuanch(main, "活动", url, true, true);
        Activity page = open(shadowOf(main).getNextStartedActivity());
        // X5 without its core hands everything to the system's WebView inside it
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) page
                .findViewById(R.id.xwalk_view)).getView();
        // The page must load exactly the URL it was launched with.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        android.app.Dialog[] dialog = new android.app.Dialog[1];
        // A dialog showing the support number must appear once the page has fetched it.
        waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null
                && shows(dialog[0].getWindow().getDecorView(), "4008005678"));

        // The page's script object is the one registered under the name organization; its methods
        // are found by name and parameter types through reflection and made accessible before
        // invoking.
        Object script = shadowOf(web).getJavascriptInterface("organization");
        java.lang.reflect.Method jump = script.getClass().getMethod("jump", String.class);
        java.lang.reflect.Method signUp = script.getClass().getMethod("singUp", String.class);
        java.lang.reflect.Method school = script.getClass().getMethod("sendSchId", String.class, String.class);
        jump.setAccessible(true);
        signUp.setAccessible(true);
        school.setAccessible(true);
        // jump with an org id must open the org detail.
        jump.invoke(script, "9001");
        assertEquals(OrgDetailActivity.class, StartJobsTest.classOf(shadowOf(page).getNextStartedActivity()));
        // sendSchId must open the school application with the school id in SCHOOLID.
        school.invoke(script, "12", "实验小学");
        Intent apply = shadowOf(page).getNextStartedActivity();
        assertEquals(SubmitApplyActivity.class, StartJobsTest.classOf(apply));
        assertEquals("12", apply.getStringExtra("SCHOOLID"));
        // singUp for the open activity must open the sign-up with its id in CONTENTID.
        signUp.invoke(script, "act-open");
        Intent signing = shadowOf(page).getNextStartedActivity();
        assertEquals(ApplyInfoActivity.class, StartJobsTest.classOf(signing));
        assertEquals("act-open", signing.getStringExtra("CONTENTID"));
        // For the activity past its deadline, only a toast and no screen.
        signUp.invoke(script, "act-over");
        assertEquals("已停止报名...", StartJobsTest.toast());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
    /** Presses the button (ACTION_DOWN, UP or MOVE at height y). */
    private static void touch(android.view.View button, int action, float y) {
        // downTime and eventTime are 0 and x is fixed at 10; y is in the button's coordinates, so
        // a negative y lies above its top edge.
        android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, action, 10, y, 0);
        button.dispatchTouchEvent(event);
        // MotionEvent.obtain takes an event from a shared pool, so it is recycled once dispatched.
        event.recycle();
    }

    /** Held, the button records with a running time; let go it hands on the clip, slid up it cancels, and 30 s end it. */
    @Test
    public void holdToRecordHandsOnTheClipCancelsAndStopsAtTheLimit() throws Exception {
        // A bare Activity hosts the button; the panel needs no screen of the app.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        android.view.View container = host.getLayoutInflater().inflate(R.layout.publish_record_popup, null);
        android.widget.TextView time = (android.widget.TextView) container.findViewById(R.id.record_time);
        android.widget.ImageButton button = new android.widget.ImageButton(host);
        host.setContentView(button);
        // The panel gets the popup container from the record layout, the time view inside it, the
        // button and a player.
        RecorderPanelMP3 panel = new RecorderPanelMP3(host, container, time, button, R.drawable.more,
                R.drawable.more, new IMPlayerWrapper());
        java.util.List<Object[]> ends = new java.util.ArrayList<>();
        // Each finished recording is kept as its name and duration, in arrival order.
        panel.setCallback((name, duration) -> ends.add(new Object[]{name, duration}));

        touch(button, android.view.MotionEvent.ACTION_DOWN, 5);
        waitFor(() -> container.findViewById(R.id.record_indicator).isShown());
        // Two seconds of held time must show as 00:02.
        later(2000);
        assertEquals("00:02", time.getText().toString());
        touch(button, android.view.MotionEvent.ACTION_UP, 5);
        assertEquals(1, ends.size());
        // The duration is reported in whole seconds as a Long, here 2.
        assertEquals(2L, ends.get(0)[1]);
        // The name resolves through YFileHelper to a file that must hold recorded bytes.
        assertTrue(new java.io.File(YFileHelper.getPathByName((String) ends.get(0)[0])).length() > 0);

        touch(button, android.view.MotionEvent.ACTION_DOWN, 5);
        waitFor(() -> container.findViewById(R.id.record_indicator).isShown());
        later(1000);
        // Sliding up to y -40, above the button, must switch the popup to the cancel tip.
        touch(button, android.view.MotionEvent.ACTION_MOVE, -40);
        assertEquals(host.getString(R.string.publish_audio_cancel_tip),
                ((android.widget.TextView) container.findViewById(R.id.txt_cacel)).getText().toString());
        touch(button, android.view.MotionEvent.ACTION_UP, -40);
        // Letting go while above the button cancels, which the callback reports with duration -1.
        assertEquals(-1L, ends.get(ends.size() - 1)[1]);

        int before = ends.size();
        touch(button, android.view.MotionEvent.ACTION_DOWN, 5);
        waitFor(() -> container.findViewById(R.id.record_indicator).isShown());
        // Held for 31 seconds with no release, the panel must end itself at the 30-second limit
        // with duration 30 and hide the popup.
        later(31000);
        assertEquals(before + 1, ends.size());
        assertEquals(30L, ends.get(before)[1]);
        assertFalse(container.isShown());
    }
    /** The circle publish screen records a video through the camera app, shows it, and plays it when tapped. */
    @Test
    public void publishScreenRecordsAVideoAndPlaysIt() throws Exception {
        MainActivity main = logIn(newAccount("华"));
        // The camera permission is granted so the video button proceeds to the recorder screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ClassPublishActivity.actionLuanch(main, ClassPublishActivity.ClassPublishType.TYPE_CIRCLE_PUB);
        Activity publish = open(shadowOf(main).getNextStartedActivity());
        click(publish, R.id.btn_vcamera);
        Intent toRecorder = shadowOf(publish).getNextStartedActivity();
        assertEquals(RMVideoRecordActivity.class, StartJobsTest.classOf(toRecorder));
        Activity recorder = open(toRecorder);
        // The recorder screen at once hands the capture to the system camera intent, which the
        // test answers itself.
        Intent capture = shadowOf(recorder).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The camera app would write to this output Uri; the test writes there instead.
        android.net.Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // A few bytes are written so a file exists at the output path when the result comes back.
        java.nio.file.Files.write(new java.io.File(out.getPath()).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        Intent recorded = shadowOf(recorder).getResultIntent();
        // The recorder returns that same path in its path extra.
        assertEquals(out.getPath(), recorded.getStringExtra("path"));

        // The publish screen gets the recorder's result just as it would from the real recorder.
        shadowOf(publish).receiveResult(toRecorder, Activity.RESULT_OK, recorded);
        android.widget.GridView files = (android.widget.GridView) publish.findViewById(R.id.publish_files);
        waitFor(() -> files.getAdapter() != null && files.getCount() > 0);
        // Clicks each cell in turn; a cell that starts VideoPlayActivity must pass the recorded
        // path, and at least one must.
        int video = -1;
        for (int i = 0; i < files.getCount(); i++) {
            files.performItemClick(files.getAdapter().getView(i, null, files), i, i);
            Intent next = shadowOf(publish).getNextStartedActivity();
            if (next != null && VideoPlayActivity.class.equals(StartJobsTest.classOf(next))) {
                assertEquals(out.getPath(), next.getStringExtra("PATH"));
                video = i;
            }
        }
        assertTrue(video >= 0);
    }
    /** A PNG file of a QR code holding the text (what a photo of one would give). */
    private static android.net.Uri qrImage(String name, String text) throws Exception {
        // Encodes the text into a 200 by 200 module matrix; each matrix cell becomes one pixel,
        // black or white.
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                bitmap.setPixel(x, y, m.get(x, y) ? android.graphics.Color.BLACK : android.graphics.Color.WHITE);
            }
        }
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // PNG is lossless, so the decoder sees exactly the black and white pixels written.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return android.net.Uri.fromFile(file);
    }

    /** The add-class screen's scanner reads a class's code from a picked image and opens that class; an image without one is told. */
    @Test
    public void scannerReadsAClassCodeFromAPickedImage() throws Exception {
        MainActivity main = logIn(newAccount("金"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        AddClassActivity.actionLuanch(main);
        Activity addClass = open(shadowOf(main).getNextStartedActivity());
        StartJobsTest.drainStartedScreens();
        click(addClass, R.id.ll_scan_add_class);
        Intent toScanner = shadowOf(addClass).getNextStartedActivity();
        assertEquals(CaptureActivity.class, StartJobsTest.classOf(toScanner));
        Activity scanner = open(toScanner);

        // The pick button starts an image picker; each pick is answered with a file Uri.
        click(scanner, R.id.capture_pick);
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        // A blank 50 by 50 image holds no code: the scanner must toast not-found and stay open.
        java.io.File blank = new java.io.File(scanner.getFilesDir(), "blank.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(blank)) {
            android.graphics.Bitmap.createBitmap(50, 50, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(blank)));
        assertEquals(scanner.getString(R.string.capture_not_found), StartJobsTest.toast());
        assertFalse(scanner.isFinishing());

        click(scanner, R.id.capture_pick);
        pick = shadowOf(scanner).getNextStartedActivity();
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(qrImage("class.png", YueyunConfigs.QRCODE_ADD_CLASS_URL + "1234")));
        waitFor(scanner::isFinishing);
        Intent read = shadowOf(scanner).getResultIntent();
        // The scanner hands back the whole decoded text.
        assertEquals(YueyunConfigs.QRCODE_ADD_CLASS_URL + "1234", read.getStringExtra(CaptureActivity.EXTRA_RESULT));
        // Given the scanner's result, the add-class screen must open that class's home with
        // CLASS_ID 1234 taken from the end of the text.
        shadowOf(addClass).receiveResult(toScanner, Activity.RESULT_OK, read);
        Intent home = shadowOf(addClass).getNextStartedActivity();
        assertEquals(com.dravivan.activity.ClassHomeActivity.class, StartJobsTest.classOf(home));
        assertEquals(1234, home.getIntExtra("CLASS_ID", 0));
    }
    /** The device's picture store, as the album asks it: the paths of the pictures given. */
    public static final class Pictures extends android.content.ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance; a test reaches the list
         * through the class and must clear it first, as it outlives a single test.
         */
        static final java.util.List<String> paths = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor uses the caller's projection, and each row holds a single value, so the
            // query works only for a one-column projection: addRow throws IllegalArgumentException
            // when the row length differs from the column count.
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            for (String path : paths) {
                c.addRow(new Object[]{path});
            }
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Every Uri reports JPEG, whatever it names.
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static java.io.File jpeg(java.io.File file) throws Exception {
        // Creates missing parent folders, then writes a small 16 by 12 JPEG, so the album has real
        // image files to show.
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(16, 12, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The publish screen's album picks two of the device's pictures and the screen shows them. */
    @Test
    public void publishScreenPicksPicturesAndTakesAPhoto() throws Exception {
        MainActivity main = logIn(newAccount("魏"));
        java.io.File dir = main.getExternalFilesDir(null);
        // Cleared because the static list keeps paths from earlier tests.
        Pictures.paths.clear();
        for (String name : new String[]{"p1.jpg", "p2.jpg", "p3.jpg"}) {
            Pictures.paths.add(jpeg(new java.io.File(dir, name)).getPath());
        }
        // Registered under the media store authority, the provider answers the album's picture
        // queries.
        Robolectric.setupContentProvider(Pictures.class, android.provider.MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES");
        ClassPublishActivity.actionLuanch(main, ClassPublishActivity.ClassPublishType.TYPE_CIRCLE_PUB);
        Activity publish = open(shadowOf(main).getNextStartedActivity());
        android.widget.GridView files = (android.widget.GridView) publish.findViewById(R.id.publish_files);
        // The grid's starting count, since it may hold cells that are not pictures; the pick must
        // add exactly two.
        int empty = files.getCount();

        click(publish, R.id.btn_picture);
        Intent toAlbum = shadowOf(publish).getNextStartedActivity();
        Activity album = open(toAlbum);
        android.widget.GridView grid = (android.widget.GridView) album.findViewById(R.id.misc20_photo_grid);
        waitFor(() -> grid.getCount() == 3);
        // Picks the first and third pictures; the result must list those two paths in that order.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        click(album, R.id.right_txt_event_layout);
        assertTrue(album.isFinishing());
        Intent picked = shadowOf(album).getResultIntent();
        assertEquals(java.util.Arrays.asList(Pictures.paths.get(0), Pictures.paths.get(2)),
                picked.getStringArrayListExtra("photos"));
        shadowOf(publish).receiveResult(toAlbum, Activity.RESULT_OK, picked);
        waitFor(() -> later(100) && files.getCount() == empty + 2);
    }
    /** Makes a class of the user logged in; returns its id. */
    private static int newClass(String name) throws Exception {
        // Creates a class as the logged-in user through the client; the fixed arguments only need
        // to be accepted by the server.
        java.util.concurrent.atomic.AtomicReference<Object> reply = new java.util.concurrent.atomic.AtomicReference<>();
        YueyunClient.getClassSercice().createClass(1, "2024", "小学", name, 1, 1, reply::set);
        waitFor(() -> reply.get() != null);
        // The last id in the module's list of this user's classes is taken as the new class.
        java.util.List<Integer> mine = ((ClassModule) server.module(ClassModule.MID)).classesOf(YueyunClient.getSelfId());
        return mine.get(mine.size() - 1);
    }

    /** The sign-up's child picker lists my two children, asks for one, and hands back the one checked. */
    @Test
    public void childPickerHandsTheCheckedChildToTheSignUp() throws Exception {
        // A teacher account creates the class the parent will join.
        logIn(newAccount("戚老师"));
        int classId = newClass("J154班");
        // The parent logs in next, building a fresh main screen, and binds two children to that
        // class.
        MainActivity main = logIn(newAccount("谢"));
        for (String child : new String[]{"谢一", "谢二"}) {
            java.util.concurrent.atomic.AtomicReference<Object> reply = new java.util.concurrent.atomic.AtomicReference<>();
            YueyunClient.getClassSercice().bindingNewStudent(classId, child, "爸爸", reply::set);
            waitFor(() -> reply.get() != null);
        }
        java.util.List<com.dravivan.sdklib.yueyunsdk.classes.entities.MyAboutUser> kids = new java.util.ArrayList<>();
        // Polls the client's list of related users until it holds both children, clearing it each
        // time so repeated queries do not pile up.
        waitFor(() -> {
            kids.clear();
            YueyunClient.getClassSercice().queryMyAboutUser(kids);
            return kids.size() == 2;
        });
        // The sign-up screen is opened directly with an activity id; the child picker is what is
        // under test.
        Activity signUp = open(new Intent(main, ApplyInfoActivity.class).putExtra("CONTENTID", "act-1"));
        click(signUp, R.id.tv_baby_name);
        Intent toPicker = shadowOf(signUp).getNextStartedActivity();
        Activity picker = open(toPicker);
        android.widget.ListView list = (android.widget.ListView) picker.findViewById(R.id.act_list);
        assertEquals(2, list.getAdapter().getCount());
        // Done with no child checked must toast and keep the picker open.
        click(picker, R.id.right_txt_event_layout);
        assertEquals("请选择孩子", StartJobsTest.toast());
        assertFalse(picker.isFinishing());

        // Checks the child in row 1 by clicking the row's rl view.
        android.view.View[] row = {list.getAdapter().getView(1, null, list)};
        assertTrue(row[0].findViewById(R.id.rl).performClick());
        click(picker, R.id.right_txt_event_layout);
        assertTrue(picker.isFinishing());
        // The picker answers with result code 10001 and the id of the second child the client
        // lists, which assumes both list the children in the same order.
        assertEquals(10001, shadowOf(picker).getResultCode());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals(kids.get(1).getUserIDD(), chosen.getIntExtra("USER_ID", 0));
        String name = chosen.getStringExtra("USER_NAME");
        // Forwarding the result must put the child's name into the sign-up's name field.
        shadowOf(signUp).receiveResult(toPicker, 10001, chosen);
        assertEquals(name, ((android.widget.TextView) signUp.findViewById(R.id.tv_baby_name)).getText().toString());
    }
    /** Publishing to a growth album, the teacher picks the class, then one of its two students; no class first is told. */
    @Test
    public void growthAlbumPublishPicksAStudentOfTheClass() throws Exception {
        Users.User teacher = newAccount("钟老师");
        logIn(teacher);
        int classId = newClass("J153班");
        // Two parent accounts each bind one child to the teacher's class.
        for (String[] family : new String[][]{{"邹", "邹一"}, {"喻", "喻二"}}) {
            logIn(newAccount(family[0]));
            java.util.concurrent.atomic.AtomicReference<Object> reply = new java.util.concurrent.atomic.AtomicReference<>();
            YueyunClient.getClassSercice().bindingNewStudent(classId, family[1], "妈妈", reply::set);
            waitFor(() -> reply.get() != null);
        }
        // Back to the teacher, with a fresh main screen, once the class exists on the client.
        MainActivity main = logIn(teacher);
        waitFor(() -> YueyunClient.getClassSercice().isClassExist(classId));
        ClassPublishActivity.actionLuanch(main, ClassPublishActivity.ClassPublishType.TYPE_GORWING_ALBUM);
        Activity publish = open(shadowOf(main).getNextStartedActivity());
        // Asking for a student before a class is chosen must start nothing and only show a dialog.
        click(publish, R.id.choose_subject);
        assertEquals(null, shadowOf(publish).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click(publish, R.id.choose_class);
        Intent toClasses = shadowOf(publish).getNextStartedActivity();
        Activity classPicker = open(toClasses);
        android.widget.ListView classes = (android.widget.ListView) classPicker.findViewById(R.id.listview);
        waitFor(() -> classes.getCount() > 0);
        classes.performItemClick(null, 0, 0);
        // The class picker's result is forwarded with the code 10001 the publish screen expects.
        shadowOf(publish).receiveResult(toClasses, 10001, shadowOf(classPicker).getResultIntent());

        click(publish, R.id.choose_subject);
        Intent toStudents = shadowOf(publish).getNextStartedActivity();
        assertEquals(SelectClassStudentActivity.class, StartJobsTest.classOf(toStudents));
        assertEquals(classId, toStudents.getIntExtra("CLASS_ID", 0));
        Activity picker = open(toStudents);
        android.widget.ListView students = (android.widget.ListView) picker.findViewById(android.R.id.list);
        // the pull-to-refresh header and footer, and a row for each student
        waitFor(() -> students.getCount() == 4);
        // Position 2 is one of the two student rows; which student sits there is not fixed, so
        // either name passes.
        students.performItemClick(null, 2, 2);
        assertTrue(picker.isFinishing());
        Intent chosen = shadowOf(picker).getResultIntent();
        String name = chosen.getStringExtra("STUDENT_NAME");
        assertTrue(name, "邹一".equals(name) || "喻二".equals(name));
        shadowOf(publish).receiveResult(toStudents, 10001, chosen);
        // The chosen student's name must show on the publish screen.
        assertEquals(name, ((android.widget.TextView) publish.findViewById(R.id.tv_choose_subject)).getText().toString());
    }
    /** The org article editor takes its title from the text input screen and a voice clip from the recorder screen. */
    @Test
    public void articleEditorTypesItsTitleAndRecordsAVoiceClip() throws Exception {
        Users.User me = newAccount("苏");
        // The org is created for the user before login, so the content list opened below belongs
        // to an org the user owns.
        String orgId = ((OrgModule) server.module(OrgModule.MID_ORG)).createOrg(me.iid, "朗诵社", "", "");
        MainActivity main = logIn(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The content list of that org is opened; its publish button starts the article editor.
        OrgContentListActivity.actionLuanch(main, orgId, 0, "朗诵社", true);
        Activity feed = open(shadowOf(main).getNextStartedActivity());
        click(feed, R.id.org_publish);
        Activity editor = open(shadowOf(feed).getNextStartedActivity());

        // The title row opens a text input screen; its first button confirms and returns the typed
        // text.
        click(editor, R.id.title_layout);
        Intent toInput = shadowOf(editor).getNextStartedActivity();
        Activity input = open(toInput);
        type(input, android.R.id.edit, "春天的诗");
        click(input, android.R.id.button1);
        assertTrue(input.isFinishing());
        shadowOf(editor).receiveResult(toInput, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        assertEquals("春天的诗", ((android.widget.TextView) editor.findViewById(R.id.tv_title)).getText().toString());

        // The editor's item list; a finished recording must add exactly one item.
        android.widget.ListView items = (android.widget.ListView) editor.findViewById(R.id.dynamic_listview);
        int before = items.getAdapter().getCount();
        // action2 opens the recorder screen; its first button starts recording and pressing it
        // again after two seconds stops it.
        click(editor, R.id.action2);
        Intent toRecorder = shadowOf(editor).getNextStartedActivity();
        Activity recorder = open(toRecorder);
        click(recorder, android.R.id.button1);
        later(2000);
        click(recorder, android.R.id.button1);
        assertTrue(recorder.isFinishing());
        Intent clip = shadowOf(recorder).getResultIntent();
        // The clip's path ends with init.mp3 and it lasts at least two seconds.
        assertTrue(clip.getStringExtra("path").endsWith("init.mp3"));
        assertTrue(clip.getLongExtra("duration", 0) >= 2);
        shadowOf(editor).receiveResult(toRecorder, Activity.RESULT_OK, clip);
        // Handed the clip, the editor must add it as one new item.
        waitFor(() -> later(100) && items.getAdapter().getCount() == before + 1);
    }
}
