package com.dravivan.app;

import static com.dravivan.app.StartJobsTest.click;
import static com.dravivan.app.StartJobsTest.nextScreen;
import static com.dravivan.app.StartJobsTest.toast;
import static com.dravivan.app.StartJobsTest.type;
import static com.dravivan.app.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ListView;

import com.dravivan.activity.ClassHomeActivity;
import com.dravivan.activity.PhotoAlbumDetialActivity;
import com.dravivan.activity.classcontent.GrowingPathActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import android.os.Looper;
import android.view.ViewGroup;

import com.dravivan.app.login.LoginActivity;
import com.dravivan.app.main.MainActivity;
import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.stubserver.ClassModule;
import com.dravivan.stubserver.StubServer;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The class module's jobs (J019-J053) through the app's screens, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {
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

    static ClassModule classes() {
        return (ClassModule) server.module(ClassModule.MID);
    }

    /** A new user on the server; returns its iid. */
    static int newUser(String name) {
        return server.users().add("1390000" + String.format("%04d", ++phoneSeq), "secret1", name).iid;
    }

    /** Logs the user in through the login screen. */
    static void logIn(int iid) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user_name, server.users().byIid(iid).phone);
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class, nextScreen(login));
    }

    /** Creates a class of the logged-in user through the class service; returns its id. */
    static int newClass(String name) throws Exception {
        AtomicReference<UIData> reply = new AtomicReference<>();
        YueyunClient.getClassSercice().createClass(1, "2024", "小学", name, 1, 1, data -> reply.set((UIData) data));
        waitFor(() -> reply.get() != null);
        List<Integer> mine = classes().classesOf(YueyunClient.getSelfId());
        return mine.get(mine.size() - 1);
    }

    /** The screen from's last start opened, built and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return (T) Robolectric.buildActivity((Class<T>) StartJobsTest.classOf(started[0]), started[0]).setup().get();
    }

    /** A new teacher, logged in, with a new class of this name (known to the app); returns the class id. */
    static int teacherWithClass(String teacher, String className) throws Exception {
        logIn(newUser(teacher));
        int classId = newClass(className);
        waitFor(() -> YueyunClient.getClassSercice().isClassExist(classId));
        return classId;
    }

    /** Logs the parent in and binds a new child of this name to the class through the class service. */
    static void bindChild(int parent, int classId, String child) throws Exception {
        logIn(parent);
        AtomicReference<Object> reply = new AtomicReference<>();
        YueyunClient.getClassSercice().bindingNewStudent(classId, child, "爸爸", reply::set);
        waitFor(() -> reply.get() != null);
        waitFor(() -> YueyunClient.getClassSercice().isClassExist(classId));
    }

    /** The class's home screen, opened by its own starter from the main screen. */
    static Activity classHome(int classId) throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ClassHomeActivity.actionLuanch(main, classId);
        return next(main);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> serverList(int classId, String list) {
        return (List<Map<String, Object>>) classes().record(classId).get(list);
    }

    /** A small picture file outside the app's folders. */
    static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As StartJobsTest.waitFor, but the main looper's clock moves on too (screens post delayed). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void classFeedTabListsEachEntryOnceAfterComingBack() throws Exception {
        int teacher = newUser("钱老师");
        logIn(teacher);
        int classId = newClass("一班");
        classes().addExam(classId, teacher, "期中考试", "", null);
        classes().addFile(classId, teacher, server.files().put(new byte[]{1, 2}), "课表.doc", 3, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.main_tab_bar);
        bar.getChildAt(2).performClick();
        idle();
        SuperRecyclerView list = (SuperRecyclerView) main.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 2);
        bar.getChildAt(1).performClick();
        idle();
        bar.getChildAt(2).performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SuperRecyclerView shown = (SuperRecyclerView) main.findViewById(R.id.recyclerView);
        assertEquals(2, shown.getAdapter().getItemCount());
        Map<String, Object> record = classes().record(classId);
        assertEquals(1, ((List<?>) record.get("exams")).size());
        assertEquals(1, ((List<?>) record.get("files")).size());
    }
    /** Item 3: a parent who joined by binding a child goes straight to its growth album (J046). */
    @Test
    public void parentWhoBoundAChildOpensItsGrowthAlbumWithTheBirthdayAsked() throws Exception {
        int classId = teacherWithClass("孙老师", "二班");
        int parent = newUser("周");
        bindChild(parent, classId, "周小一");
        waitFor(() -> YueyunClient.getClassSercice().queryStudentInfo(classId) != null);
        Activity home = classHome(classId);
        click(home, R.id.ll_homework);
        Activity album = next(home);
        assertEquals(GrowingPathActivity.class, album.getClass());
        assertFalse(album.getIntent().getBooleanExtra("IS_TEACHER", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(4, ((Number) serverList(classId, "members").get(1).get("type")).intValue());
        assertEquals("周小一", serverList(classId, "students").get(0).get("studentName"));
    }

    /** Item 2: the teacher's student picker opens the student of the row tapped, the last one too (J046). */
    @Test
    public void studentPickerOpensTheTappedStudentsGrowthAlbum() throws Exception {
        int classId = teacherWithClass("吴老师", "三班");
        int teacher = YueyunClient.getSelfId();
        bindChild(newUser("Zhao"), classId, "Zoe");
        bindChild(newUser("An"), classId, "Amy");
        logIn(teacher);
        Activity home = classHome(classId);
        click(home, R.id.ll_homework);
        Activity picker = next(home);
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        // the pull-to-refresh header and footer, and a row for each student
        await(() -> list.getCount() == 4);
        assertTrue(list.performItemClick(null, 2, 2));
        Activity album = next(picker);
        assertEquals("Zoe", album.getIntent().getStringExtra("STUDENT_NAME"));
        assertTrue(list.performItemClick(null, 1, 1));
        assertEquals("Amy", next(picker).getIntent().getStringExtra("STUDENT_NAME"));
        assertEquals(2, serverList(classId, "students").size());
    }

    /** Item 1: pictures picked in an album reach the file store, and other members load them (J042). */
    @Test
    public void albumUploadSendsThePicturesFilesToTheServer() throws Exception {
        int classId = teacherWithClass("郑老师", "四班");
        AtomicReference<Object> made = new AtomicReference<>();
        YueyunClient.getClassSercice().reqCreateClassAlbum(classId, "春游", made::set);
        waitFor(() -> made.get() != null);
        String albumId = (String) serverList(classId, "albums").get(0).get("id");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhotoAlbumDetialActivity.actionLuanch(main, classId, albumId, "春游");
        Activity detail = next(main);
        click(detail, R.id.bt_shangchuan);
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivityForResult().intent;
        ArrayList<String> photos = new ArrayList<>(Arrays.asList(picture("a.jpg"), picture("b.jpg")));
        shadowOf(detail).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("choose_done", true).putExtra("photos", photos));
        GridView grid = ((PullToRefreshGridView) detail.findViewById(R.id.act_list)).getRefreshableView();
        await(() -> grid.getAdapter().getCount() == 2);
        List<Object> files = (List<Object>) serverList(classId, "albums").get(0).get("files");
        assertEquals(2, files.size());
        for (Object file : files) {
            assertTrue(server.files().get(String.valueOf(((Map<?, ?>) file).get("fileId"))).length > 0);
        }
    }
}
