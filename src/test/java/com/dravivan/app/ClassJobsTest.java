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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravivan.activity.AddChildActivity;
import com.dravivan.activity.AddChildTwoActivity;
import com.dravivan.activity.AddClassActivity;
import com.dravivan.activity.MyClassActivity;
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

    /** A new server with nothing in it (the app links to it at the next login). */
    static void freshServer() throws Exception {
        server.stop();
        for (int tries = 0; ; tries++) {
            try {
                server = StubServer.start(StubServer.MSG_PORT, StubServer.HTTP_PORT, StubServer.FILE_PORT);
                return;
            } catch (java.net.BindException e) {
                if (tries == 50) throw e;
                Thread.sleep(100);
            }
        }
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

    /** Clicks the view and returns the screen it opens. */
    static Activity open(Activity from, int id) throws Exception {
        click(from, id);
        return next(from);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void back(Activity done, Activity to) {
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The view of a recycler row, bound as the list shows it. */
    @SuppressWarnings("unchecked")
    static View row(SuperRecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list.getRecyclerView(), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The view of a list row, as the list's adapter makes it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The position of the first row of a list whose view shows this text (rows fill in late), or -1. */
    static int rowWith(ListView list, String text) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(row(list, i));
        for (int t = 0; t < 10; t++) {
            for (int i = 0; i < rows.size(); i++) {
                if (shows(rows.get(i), text)) return i;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return -1;
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static void clickIn(View row, int id) {
        assertTrue(row.findViewById(id).performClick());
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
    @Test
    public void myClassesShowCreatedAndJoinedTabs() throws Exception {
        int other = teacherWithClass("冯老师", "J021别班");
        int me = newUser("陈");
        bindChild(me, other, "陈小");
        int first = newClass("J021甲");
        int second = newClass("J021乙");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyClassActivity.actionLuanch(main);
        Activity mine = next(main);
        SuperRecyclerView created = (SuperRecyclerView) mine.findViewById(R.id.recyclerView);
        await(() -> created.getAdapter().getItemCount() >= 2);
        click(mine, R.id.ll_my_join_class);
        ListView joined = (ListView) mine.findViewById(R.id.act_list);
        await(() -> rowWith(joined, "J021别班") >= 0);
        assertEquals(-1, rowWith(joined, "J021甲"));
        assertEquals(Arrays.asList(other, first, second), classes().classesOf(me));
    }

    @Test
    public void addClassHubListsRecommendedClassesAndOpensOne() throws Exception {
        freshServer();
        int one = teacherWithClass("卫老师", "J023一");
        newClass("J023二");
        logIn(newUser("蒋"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(2).performClick();
        idle();
        Activity hub = open(main, R.id.tv_create);
        ListView list = (ListView) hub.findViewById(R.id.listview);
        await(() -> rowWith(list, "J023一") >= 0 && rowWith(list, "J023二") >= 0);
        list.performItemClick(null, rowWith(list, "J023一"), 0);
        Activity home = next(hub);
        assertEquals(one, home.getIntent().getIntExtra("CLASS_ID", 0));
        clickIn(row(list, rowWith(list, "J023二")), R.id.tv_add_class);
        assertEquals(AddChildActivity.class, next(hub).getClass());
        assertEquals("J023一", classes().record(one).get("className"));
    }

    @Test
    public void searchFindsAClassByItsCodeAndJoinsIt() throws Exception {
        int classId = teacherWithClass("韩老师", "J024班");
        int parent = newUser("杨");
        logIn(parent);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddClassActivity.actionLuanch(main);
        Activity hub = next(main);
        Activity search = open(hub, R.id.search_view);
        click(search, R.id.tvSearchClass);
        assertEquals("搜索内容不能为空噢", toast());
        type(search, R.id.etSearchClass, classes().classCode(classId));
        click(search, R.id.tvSearchClass);
        SuperRecyclerView list = (SuperRecyclerView) search.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 1);
        View found = row(list, 0);
        await(() -> shows(found, "J024班") && found.findViewById(R.id.tvAddClass).hasOnClickListeners());
        clickIn(found, R.id.tvAddClass);
        Activity bind = next(search);
        type(bind, R.id.ed_baby_name, "杨一");
        ((TextView) bind.findViewById(R.id.ed_relative_name)).setText("妈妈");
        click(bind, R.id.btn_finsh);
        await(() -> "绑定成功".equals(toast()));
        assertTrue(classes().memberIds(classId).contains(parent));
    }

    /** J025 with J026: the school is picked by searching its name. */
    @Test
    public void createClassWithSchoolGradeAndName() throws Exception {
        int teacher = newUser("朱老师");
        logIn(teacher);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddClassActivity.actionLuanch(main);
        Activity hub = next(main);
        Activity create = open(hub, R.id.ll_create_new_class);
        click(create, R.id.right_txt_event_layout);
        assertEquals(create.getString(R.string.school_name_no), toast());

        Activity school = open(create, R.id.ll_select_school);
        click(school, R.id.tv_search);
        assertEquals("搜索内容不能为空", toast());
        type(school, R.id.search_module_edit, "第一");
        click(school, R.id.tv_search);
        ListView schools = (ListView) school.findViewById(R.id.listview);
        await(() -> rowWith(schools, "第一中学") >= 0);
        schools.performItemClick(null, rowWith(schools, "第一中学"), 0);
        back(school, create);
        ((TextView) create.findViewById(R.id.tv_enrollment_year)).setText("2024-9");
        Activity grade = open(create, R.id.rl_class);
        ListView grades = (ListView) grade.findViewById(R.id.lv_grade);
        grades.performItemClick(null, 1, 1);
        back(grade, create);
        Activity name = open(create, R.id.rl_writer_class_name);
        type(name, R.id.et_class, "J025班");
        click(name, R.id.right_txt_event_layout);
        back(name, create);
        click(create, R.id.right_txt_event_layout);
        await(() -> "班级创建成功".equals(toast()));
        List<Integer> mine = classes().classesOf(teacher);
        Map<String, Object> made = classes().record(mine.get(mine.size() - 1));
        assertEquals("J025班", made.get("className"));
        assertEquals("第一中学", made.get("schoolName"));
        assertEquals("2024-9", made.get("year"));
    }

    @Test
    public void bindingAnExistingChildJoinsItToAnotherClass() throws Exception {
        int first = teacherWithClass("秦老师", "J029一");
        int second = newClass("J029二");
        int parent = newUser("许");
        bindChild(parent, first, "许一");
        waitFor(() -> YueyunClient.getClassSercice().queryStudentInfo(first) != null);
        Activity home = classHome(second);
        Activity bind = open(home, R.id.add_class);
        assertEquals(AddChildTwoActivity.class, bind.getClass());
        click(bind, R.id.right_txt_event_layout);
        assertEquals(null, shadowOf(bind).getNextStartedActivity());
        ListView babies = (ListView) bind.findViewById(R.id.act_list);
        assertEquals(2, babies.getAdapter().getCount());
        clickIn(row(babies, 0), R.id.rl);
        click(bind, R.id.right_txt_event_layout);
        await(() -> "绑定成功".equals(toast()));
        assertEquals("许一", serverList(second, "students").get(0).get("studentName"));
    }
}
