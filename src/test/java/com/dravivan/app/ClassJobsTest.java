/*
 * Drives the app's class features end to end under Robolectric, checking both what the screens
 * show and what the server's class module records. Each test creates users and classes on the
 * shared server, logs in through the login screen, opens screens by clicking or through their
 * static starters, and acts on rows and dialogs. The helpers chain together: logIn sets the
 * client's current user, newClass and teacherWithClass build on it, classHome, open and next turn
 * started intents into live screens, and row, rowWith and shows read list rows. Replies from the
 * class service arrive asynchronously, so each step waits through the inherited await, and the
 * main looper is idled where UI work is queued. Several helpers log a different user in, so the
 * order of calls decides whose view later screens show.
 */
package com.dravivan.app;

import static com.dravivan.app.StartJobsTest.click;
import static com.dravivan.app.StartJobsTest.toast;
import static com.dravivan.app.StartJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.dravivan.activity.PublishPhotoAlbumActivity;
import com.dravivan.activity.classcontent.ClassHomeWorkActivity;
import com.dravivan.activity.classcontent.InviteTeacherOrPatriarchActivity;
import com.dravivan.org.UserProtocolActivity;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;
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

import com.dravivan.app.main.MainActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;
import com.dravivan.stubserver.ClassModule;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * The class module's jobs through the app's screens, against the stand-in server.
 */
public class ClassJobsTest extends JobsTestBase {

    /**
     * Every server-side class check in these tests, including serverList, reads through this cast
     * of the module registered under ClassModule.MID.
     */
    static ClassModule classes() {
        return (ClassModule) server.module(ClassModule.MID);
    }

    /** A new user on the server; returns its iid. */
    static int newUser(String name) {
        // Only the account's iid is kept; later steps find the user again through server.users().
        return newAccount(name).iid;
    }

    /** Logs the user in through the login screen. */
    static void logIn(int iid) throws Exception {
        // Screens started earlier are drained before the login screen runs. The phone number is
        // then looked up on the server by iid, so the user must already exist there.
        StartJobsTest.drainStartedScreens();
        logInWith(server.users().byIid(iid).phone);
    }

    /** Creates a class of the logged-in user through the class service; returns its id. */
    static int newClass(String name) throws Exception {
        // An unaudited class, so binding a child to it makes the parent a member at once.
        return newClass(name, false);
    }

    /** Creates a class (whose joins need the creator's yes when audited); returns its id. */
    static int newClass(String name, boolean audited) throws Exception {
        // The callback may run off the test thread, so its reply is held in an AtomicReference and
        // the wait below polls it until it is set.
        AtomicReference<UIData> reply = new AtomicReference<>();
        // The fifth argument is 2 when audited is true and 1 otherwise; the other fixed arguments
        // are passed unchanged for every class.
        YueyunClient.getClassSercice().createClass(1, "2024", "小学", name, audited ? 2 : 1, 1, data -> reply.set((UIData) data));
        await(() -> reply.get() != null);
        // The reply does not carry the new id, so the last entry of the creator's class list is
        // taken. This relies on the server keeping that list in creation order, which
        // myClassesShowCreatedAndJoinedTabs also asserts.
        List<Integer> mine = classes().classesOf(YueyunClient.getSelfId());
        return mine.get(mine.size() - 1);
    }

    /** Sends a request through the class service and waits for its reply. */
    @SuppressWarnings("rawtypes")
    static void call(Consumer<INotifyCallBack> request) throws Exception {
        // Whatever the service hands to the callback is stored. A request whose callback gets null
        // would keep the wait from ever ending.
        AtomicReference<Object> reply = new AtomicReference<>();
        request.accept(reply::set);
        await(() -> reply.get() != null);
    }

    /** The screen from's last start opened, built and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        // A one-element array serves as the holder because the lambda cannot assign a local
        // variable. getNextStartedActivity consumes the intent it returns, so each call takes the
        // next queued start, and the screen is built from that very intent so its extras reach the
        // new screen.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // setup() runs the screen through create, start and resume and makes it visible, so its
        // views exist and any loads they start are queued.
        return (T) Robolectric.buildActivity((Class<T>) StartJobsTest.classOf(started[0]), started[0]).setup().get();
    }

    /** A new teacher, logged in, with a new class of this name (known to the app); returns the class id. */
    static int teacherWithClass(String teacher, String className) throws Exception {
        // The teacher stays logged in afterwards, which later steps rely on until a helper logs in
        // someone else.
        logIn(newUser(teacher));
        int classId = newClass(className);
        // Creating the class on the server is not enough: screens read the client's class table,
        // so the wait holds until the client knows the class.
        await(() -> YueyunClient.getClassSercice().isClassExist(classId));
        return classId;
    }

    /**
     * Logs the parent in and binds a new child of this name to the class through the class service
     * (a request to the creator when the class audits).
     */
    static void bindChild(int parent, int classId, String child) throws Exception {
        // Leaves the parent logged in. Callers that need the teacher again must log the teacher
        // back in.
        logIn(parent);
        call(reply -> YueyunClient.getClassSercice().bindingNewStudent(classId, child, "爸爸", reply));
        // In an audited class the parent is not yet a member and the class never appears on the
        // client, so the wait is skipped. Otherwise it would never end.
        if (classes().memberIds(classId).contains(parent)) {
            await(() -> YueyunClient.getClassSercice().isClassExist(classId));
        }
    }

    /** The class's home screen, opened by its own starter from the main screen. */
    static Activity classHome(int classId) throws Exception {
        // The main screen only serves as the context for the starter, and next then picks up the
        // intent it started.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ClassHomeActivity.actionLuanch(main, classId);
        return next(main);
    }

    /**
     * Returns the list stored under this key of the class's server record, for example "members",
     * "students", "notices" or "albums". Entries are appended in the order the server received
     * them, which the index-based checks below depend on.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> serverList(int classId, String list) {
        return (List<Map<String, Object>>) classes().record(classId).get(list);
    }

    /** A small picture file outside the app's folders. */
    static String picture(String name) throws Exception {
        // The file sits in the app's cache folder, and a second call with the same name overwrites
        // it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // 40 by 30 pixels, saved as JPEG at quality 90, is enough for the upload paths to read and
        // send a real image.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** Clicks the view and returns the screen it opens. */
    static Activity open(Activity from, int id) throws Exception {
        // next fails to finish waiting if the click starts no screen.
        click(from, id);
        return next(from);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void back(Activity done, Activity to) {
        // Robolectric does not pass a finished screen's result to its starter by itself. Here the
        // starter receives the finished screen's own intent, together with whatever result code
        // and data it set.
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The view of a recycler row, bound as the list shows it. */
    @SuppressWarnings("unchecked")
    static View row(SuperRecyclerView list, int position) {
        // A fresh holder is created and bound for the position, separate from any view the list
        // has attached. Its click listeners still run the adapter's code, but changes to it are
        // never drawn by the list.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list.getRecyclerView(), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The view of a list row, as the list's adapter makes it. */
    static View row(ListView list, int position) {
        // Passing null as the recycled view makes the adapter build a new row on each call.
        return list.getAdapter().getView(position, null, list);
    }

    /** The position of the first row of a list whose view shows this text (rows fill in late), or -1. */
    static int rowWith(ListView list, String text) {
        // Every row is built once, and the same views are checked again after each idle, because
        // text set later by asynchronous loads lands in those views. Rows added after this
        // snapshot are not seen here, but callers wrap rowWith in await and get a new snapshot on
        // each try.
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(row(list, i));
        // Up to ten rounds with 100 ms of main-looper time between them, so about one second of
        // looper time before -1 is returned.
        for (int t = 0; t < 10; t++) {
            for (int i = 0; i < rows.size(); i++) {
                if (shows(rows.get(i), text)) return i;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return -1;
    }

    /**
     * Depth-first search through the view tree. The match is by substring, so a search for one
     * character matches any row whose text contains it, and EditText contents count because
     * EditText is a TextView.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Types into the input dialog shown last and confirms it. */
    static void answer(String text) {
        // The input dialog must be the most recently shown one; any dialog shown after it would be
        // filled instead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.common_dialog_input)).setText(text);
        // Clicking the confirm button runs the screen's own check, so empty or blank text reaches
        // the app's validation just as a user's would.
        dialog.findViewById(R.id.dialog_sure_btn).performClick();
    }

    /** Confirms the two-button dialog shown last. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
    }

    /** Whether the dialog shown last shows this text. */
    static boolean dialogShows(String text) {
        // The search covers the dialog window's whole view tree, title and message included.
        return shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Attaches pictures on a publish screen through its album button. */
    static void attach(Activity pub, String... names) throws Exception {
        // The album button starts a picker for a result. Its intent is taken so that the reply can
        // be matched to that request.
        click(pub, R.id.btn_picture);
        Intent chooser = shadowOf(pub).getNextStartedActivityForResult().intent;
        ArrayList<String> photos = new ArrayList<>();
        for (String name : names) photos.add(picture(name));
        // Picked pictures are returned as a string ArrayList of file paths under the "photos"
        // extra, as the picker would send them.
        shadowOf(pub).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        GridView files = (GridView) pub.findViewById(R.id.publish_files);
        // The wait holds until the grid has an adapter with at least as many cells as pictures
        // attached.
        await(() -> files.getAdapter() != null && files.getAdapter().getCount() >= names.length);
    }

    static void clickIn(View row, int id) {
        // performClick returns true only when a click listener ran, so this also fails when a row
        // was bound without its listener.
        assertTrue(row.findViewById(id).performClick());
    }

    static void idle() {
        // Runs only the tasks due now on the main looper, without moving its clock forward.
        // Delayed tasks need idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Two entries are put straight into the server's records, then the feed tab is left and
     * reopened. The check is that the adapter still holds exactly two items and the server still
     * holds one exam and one file, so a second load after coming back must not add to the list.
     */
    @Test
    public void classFeedTabListsEachEntryOnceAfterComingBack() throws Exception {
        int teacher = newUser("钱老师");
        logIn(teacher);
        int classId = newClass("一班");
        classes().addExam(classId, teacher, "期中考试", "", null);
        classes().addFile(classId, teacher, server.files().put(new byte[]{1, 2}), "课表.doc", 3, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.main_tab_bar);
        // Tab index 2 is the feed tab and index 1 is another tab; these positions follow the order
        // of the main tab bar's children.
        bar.getChildAt(2).performClick();
        idle();
        SuperRecyclerView list = (SuperRecyclerView) main.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 2);
        bar.getChildAt(1).performClick();
        idle();
        bar.getChildAt(2).performClick();
        idle();
        // Two seconds of looper time let any reload started by returning to the tab finish before
        // the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The list is looked up again after the switch, so the count comes from the view now
        // attached.
        SuperRecyclerView shown = (SuperRecyclerView) main.findViewById(R.id.recyclerView);
        assertEquals(2, shown.getAdapter().getItemCount());
        Map<String, Object> record = classes().record(classId);
        assertEquals(1, ((List<?>) record.get("exams")).size());
        assertEquals(1, ((List<?>) record.get("files")).size());
    }
    /**
     * A parent who joined by binding a child goes straight to its growth album, which asks
     * for the child's birthday and stores it.
     */
    @Test
    public void parentWhoBoundAChildOpensItsGrowthAlbumWithTheBirthdayAsked() throws Exception {
        int classId = teacherWithClass("孙老师", "二班");
        int parent = newUser("周");
        bindChild(parent, classId, "周小一");
        // The class home decides what the homework entry opens from the student info it holds, so
        // the wait holds until that info is known on the client.
        await(() -> YueyunClient.getClassSercice().queryStudentInfo(classId) != null);
        Activity home = classHome(classId);
        click(home, R.id.ll_homework);
        Activity album = next(home);
        assertEquals(GrowingPathActivity.class, album.getClass());
        // The default passed here is true, so the assertion only passes when the intent explicitly
        // carries false.
        assertFalse(album.getIntent().getBooleanExtra("IS_TEACHER", true));
        // The birthday popup appears after the album loads, so the looper clock is moved forward
        // two seconds before the latest popup is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        android.widget.PopupWindow birthday = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(birthday.isShowing());
        // Index 1 is the parent, since the creator is the first member. The parent's member type
        // is recorded as 4.
        assertEquals(4, ((Number) serverList(classId, "members").get(1).get("type")).intValue());
        assertEquals("周小一", serverList(classId, "students").get(0).get("studentName"));
        // the parent may set his own child's birthday
        birthday.getContentView().findViewById(R.id.tv_pop_sure).performClick();
        // The child's user id comes from the server's student record. The birthday set through the
        // popup is then looked for on that user through the friend service.
        int child = ((Number) serverList(classId, "students").get(0).get("studentID")).intValue();
        await(() -> !android.text.TextUtils.isEmpty(YueyunClient.getFriendService().getUserInfo(child, null).getBirthday()));
    }

    /** The teacher's student picker opens the student of the row tapped, the last one too. */
    @Test
    public void studentPickerOpensTheTappedStudentsGrowthAlbum() throws Exception {
        int classId = teacherWithClass("吴老师", "三班");
        // Saved now because each bindChild call below logs its parent in.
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
        // Position 2 opens Zoe even though Zoe was bound first, so the rows are ordered Amy then
        // Zoe after the header. This also covers the last student row.
        assertTrue(list.performItemClick(null, 2, 2));
        Activity album = next(picker);
        assertEquals("Zoe", album.getIntent().getStringExtra("STUDENT_NAME"));
        assertTrue(list.performItemClick(null, 1, 1));
        assertEquals("Amy", next(picker).getIntent().getStringExtra("STUDENT_NAME"));
        assertEquals(2, serverList(classId, "students").size());
    }

    @Test
    public void myClassesShowCreatedAndJoinedTabs() throws Exception {
        // This class is created by another teacher, and the user joins it by binding a child, so
        // it belongs only on the joined tab.
        int other = teacherWithClass("冯老师", "J021别班");
        int me = newUser("陈");
        bindChild(me, other, "陈小");
        // The user is still logged in from bindChild, so both new classes are created by this
        // user.
        int first = newClass("J021甲");
        int second = newClass("J021乙");
        // each sync rewrites the class table off the main thread: wait until it holds all three
        await(() -> YueyunClient.getClassSercice().isClassExist(other) && YueyunClient.getClassSercice().isClassExist(first)
                && YueyunClient.getClassSercice().isClassExist(second));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyClassActivity.actionLuanch(main);
        Activity mine = next(main);
        SuperRecyclerView created = (SuperRecyclerView) mine.findViewById(R.id.recyclerView);
        // At least two, since the created tab is only required to show the user's own two classes.
        await(() -> created.getAdapter().getItemCount() >= 2);
        click(mine, R.id.ll_my_join_class);
        ListView joined = (ListView) mine.findViewById(R.id.act_list);
        await(() -> rowWith(joined, "J021别班") >= 0);
        // A class the user created must not appear on the joined tab.
        assertEquals(-1, rowWith(joined, "J021甲"));
        // The server keeps the joined class first and the created ones after it, in the order they
        // were made.
        assertEquals(Arrays.asList(other, first, second), classes().classesOf(me));
    }

    @Test
    public void addClassHubListsRecommendedClassesAndOpensOne() throws Exception {
        teacherWithClass("卫老师", "J023一");
        newClass("J023二");
        logIn(newUser("蒋"));
        // The feed tab holds the button that opens the add-class hub.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(2).performClick();
        idle();
        Activity hub = open(main, R.id.tv_create);
        ListView list = (ListView) hub.findViewById(R.id.listview);
        await(() -> list.getAdapter().getCount() >= 2);
        // The names are read from freshly bound rows, so the test does not depend on which
        // recommended class the server lists first.
        String first = ((TextView) row(list, 0).findViewById(R.id.tv_class_name)).getText().toString();
        String second = ((TextView) row(list, 1).findViewById(R.id.tv_class_name)).getText().toString();
        list.performItemClick(null, 0, 0);
        int opened = next(hub).getIntent().getIntExtra("CLASS_ID", 0);
        assertEquals(first, classes().record(opened).get("className"));
        // A row built by row() carries the adapter's listeners, so clicking its join button starts
        // the bind screen for that row's class.
        clickIn(row(list, 1), R.id.tv_add_class);
        Activity bind = next(hub);
        assertEquals(AddChildActivity.class, bind.getClass());
        assertEquals(second, classes().record(bind.getIntent().getIntExtra("CLASS_ID", 0)).get("className"));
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
        // An empty search is refused with a toast before any request is sent.
        assertEquals("搜索内容不能为空噢", toast());
        // The search uses the class code the server assigned, which is known only from the server
        // module.
        type(search, R.id.etSearchClass, classes().classCode(classId));
        click(search, R.id.tvSearchClass);
        SuperRecyclerView list = (SuperRecyclerView) search.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 1);
        View found = row(list, 0);
        // Both the name and the join button's listener are bound after the item arrives, so the
        // wait covers both before the click.
        await(() -> shows(found, "J024班") && found.findViewById(R.id.tvAddClass).hasOnClickListeners());
        clickIn(found, R.id.tvAddClass);
        Activity bind = next(search);
        type(bind, R.id.ed_baby_name, "杨一");
        ((TextView) bind.findViewById(R.id.ed_relative_name)).setText("妈妈");
        click(bind, R.id.btn_finsh);
        // The toast is polled because the bind reply comes back asynchronously.
        await(() -> "绑定成功".equals(toast()));
        assertTrue(classes().memberIds(classId).contains(parent));
    }

    /** The school is picked by searching its name. */
    @Test
    public void createClassWithSchoolGradeAndName() throws Exception {
        int teacher = newUser("朱老师");
        logIn(teacher);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddClassActivity.actionLuanch(main);
        Activity hub = next(main);
        Activity create = open(hub, R.id.ll_create_new_class);
        // Saving with nothing filled in is refused first for the missing school.
        click(create, R.id.right_txt_event_layout);
        assertEquals(create.getString(R.string.school_name_no), toast());

        Activity school = open(create, R.id.ll_select_school);
        click(school, R.id.tv_search);
        // The school search refuses empty text with its own message, which differs from the class
        // search's.
        assertEquals("搜索内容不能为空", toast());
        type(school, R.id.search_module_edit, "第一");
        click(school, R.id.tv_search);
        ListView schools = (ListView) school.findViewById(R.id.listview);
        await(() -> rowWith(schools, "第一中学") >= 0);
        // The row's position is looked up again here, since the search above only proved that a
        // row exists.
        schools.performItemClick(null, rowWith(schools, "第一中学"), 0);
        // The school choice reaches the create screen only through this hand-back of the result.
        back(school, create);
        ((TextView) create.findViewById(R.id.tv_enrollment_year)).setText("2024-9");
        Activity grade = open(create, R.id.rl_class);
        ListView grades = (ListView) grade.findViewById(R.id.lv_grade);
        // Grade row 1 is picked; its value is not checked against the server record.
        grades.performItemClick(null, 1, 1);
        back(grade, create);
        Activity name = open(create, R.id.rl_writer_class_name);
        type(name, R.id.et_class, "J025班");
        click(name, R.id.right_txt_event_layout);
        back(name, create);
        click(create, R.id.right_txt_event_layout);
        await(() -> "班级创建成功".equals(toast()));
        List<Integer> mine = classes().classesOf(teacher);
        // The new class is the last one in the teacher's class list, the same rule newClass relies
        // on.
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
        // Waiting for the first class's student info lets the bind screen offer the existing
        // child.
        await(() -> YueyunClient.getClassSercice().queryStudentInfo(first) != null);
        // The parent, still logged in from bindChild, opens a class of which they are not yet a
        // member.
        Activity home = classHome(second);
        Activity bind = open(home, R.id.add_class);
        // A parent who already has a bound child gets this screen rather than the new-child form.
        assertEquals(AddChildTwoActivity.class, bind.getClass());
        click(bind, R.id.right_txt_event_layout);
        // Saving before a child is picked must start no screen.
        assertEquals(null, shadowOf(bind).getNextStartedActivity());
        ListView babies = (ListView) bind.findViewById(R.id.act_list);
        // Two entries are shown even though the parent has bound only one child.
        assertEquals(2, babies.getAdapter().getCount());
        // Tapping the row's layout selects that child for the save below.
        clickIn(row(babies, 0), R.id.rl);
        click(bind, R.id.right_txt_event_layout);
        await(() -> "绑定成功".equals(toast()));
        assertEquals("许一", serverList(second, "students").get(0).get("studentName"));
    }
    @Test
    public void bindingANewChildToAnAuditedClassAsksTheCreator() throws Exception {
        logIn(newUser("尤老师"));
        int classId = newClass("J028班", true);
        logIn(newUser("何"));
        Activity home = classHome(classId);
        Activity bind = open(home, R.id.add_class);
        assertEquals(AddChildActivity.class, bind.getClass());
        type(bind, R.id.ed_baby_name, "何一");
        click(bind, R.id.btn_finsh);
        // The child's name alone is not enough; the relative field is required too.
        assertEquals("孩子姓名或家长姓名不能为空哦", toast());
        ((TextView) bind.findViewById(R.id.ed_relative_name)).setText("爸爸");
        click(bind, R.id.btn_finsh);
        await(() -> "请等待审核".equals(toast()));
        // An audited class records the request as pending and does not add the parent.
        assertEquals(1, classes().pendingAudits(classId).size());
    }

    @Test
    public void classHomeShowsNameCodeAndMembersAndItsCreatorDissolvesIt() throws Exception {
        int classId = teacherWithClass("吕老师", "J030班");
        int teacher = YueyunClient.getSelfId();
        bindChild(newUser("施"), classId, "施一");
        logIn(newUser("沈"));
        Activity outsider = classHome(classId);
        click(outsider, R.id.rl_my_class_info);
        // A user who is not a member cannot open the class info and gets only a toast.
        assertEquals(outsider.getString(R.string.no_add_class), toast());
        logIn(teacher);
        Activity home = classHome(classId);
        // The count waits for 2, the teacher plus the one bound parent, since members arrive
        // asynchronously.
        await(() -> "2".equals(((TextView) home.findViewById(R.id.tv_member_count)).getText().toString()));
        assertEquals("J030班", ((TextView) home.findViewById(R.id.tv_class_name)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.tv_class_number)).getText().toString().contains(classes().classCode(classId)));
        click(home, R.id.iv_more);
        // The first item of the more menu leads to dissolving, which still asks for confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        confirm();
        await(() -> "班级已解散".equals(toast()));
        // Once dissolved, the server returns no record for the class at all.
        assertEquals(null, classes().record(classId));
    }

    /** The card is shown but not saved: saving it writes to the media store, which the host can't decode into. */
    @Test
    public void classCardShowsTheClassAndItsCode() throws Exception {
        int classId = teacherWithClass("张老师", "J031班");
        Activity home = classHome(classId);
        Activity card = open(home, R.id.ll_my_class_code);
        assertTrue(((TextView) card.findViewById(R.id.tv_class_code)).getText().toString().contains(classes().classCode(classId)));
        assertEquals("J031班", ((TextView) card.findViewById(R.id.tv_class_name)).getText().toString());
        // A non-null drawable shows that the QR code image was produced and set.
        assertTrue(((ImageView) card.findViewById(R.id.imgqrcode)).getDrawable() != null);
    }

    @Test
    public void classSettingsRenameAndCloseTheClass() throws Exception {
        int classId = teacherWithClass("孔老师", "J032班");
        Activity home = classHome(classId);
        Activity settings = open(home, R.id.rl_class_setting);
        click(settings, R.id.rl_update_class_name);
        // A single space is refused like empty text, so the name is checked after blanks are
        // removed.
        answer(" ");
        assertEquals(settings.getString(R.string.class_name_null), toast());
        click(settings, R.id.rl_update_class_name);
        answer("J032新班");
        await(() -> "J032新班".equals(classes().record(classId).get("className")));
        click(settings, R.id.iv_is_open);
        // Switching the class off asks for confirmation before the request is sent.
        confirm();
        await(() -> ((Number) classes().record(classId).get("classOpen")).intValue() == ClassModule.CLOSED);
        // The settings screen shows the new name only after its refresh, so this waits as well.
        await(() -> "J032新班".equals(((TextView) settings.findViewById(R.id.tv_class_name)).getText().toString()));

        // a logo whose upload fails (the server is down) closes the wait and says so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no crop app on the host
        click(settings, R.id.rl_class_logo);
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        Intent album = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Stopping the server makes the logo upload fail. The finally block starts a new server on
        // the fixed ports and assigns it to the shared field, so later tests do not see the
        // stopped one.
        server.stop();
        try {
            shadowOf(settings).receiveResult(album, Activity.RESULT_OK,
                    new Intent().putExtra("photos", new ArrayList<>(Arrays.asList(picture("logo.jpg")))));
            await(() -> settings.getString(R.string.uploading_failed).equals(toast()));
            // The progress dialog shown during the upload must be gone once the failure is
            // reported.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server = com.dravivan.stubserver.StubServer.start(com.dravivan.stubserver.StubServer.MSG_PORT,
                    com.dravivan.stubserver.StubServer.HTTP_PORT, com.dravivan.stubserver.StubServer.FILE_PORT);
        }
    }

    @Test
    public void myNicknameInTheClassIsChanged() throws Exception {
        int classId = teacherWithClass("曹老师", "J033班");
        Activity home = classHome(classId);
        Activity editor = open(home, R.id.rl_my_class_info);
        click(editor, R.id.rl_my_class_name);
        // An empty nickname is refused with a toast.
        answer("");
        assertEquals(editor.getString(R.string.writer_my_class_name), toast());
        click(editor, R.id.rl_my_class_name);
        answer("曹主任");
        await(() -> "班级昵称修改成功".equals(toast()));
        // Index 0 is the logged-in creator, whose in-class name the server now stores.
        assertEquals("曹主任", serverList(classId, "members").get(0).get("userName"));
        assertEquals("曹主任", ((TextView) editor.findViewById(R.id.tv_in_class_name)).getText().toString());
    }

    @Test
    public void creatorRemovesAMemberButNotHimself() throws Exception {
        int classId = teacherWithClass("严老师", "J034班");
        // Saved now because each bindChild call below logs its parent in.
        int teacher = YueyunClient.getSelfId();
        int first = newUser("华");
        bindChild(first, classId, "华一");
        bindChild(newUser("金"), classId, "金一");
        logIn(teacher);
        Activity home = classHome(classId);
        Activity members = open(home, R.id.ll_group_member);
        // The members list sits inside a pull-to-refresh wrapper, and rows are read from its inner
        // ListView.
        ListView list = ((PullToRefreshListView) members.findViewById(R.id.act_list)).getRefreshableView();
        await(() -> rowWith(list, "金") >= 0 && rowWith(list, "华") >= 0);
        // The title button switches the list into delete mode, so the delete icons are read after
        // this click.
        click(members, R.id.right_txt_event_layout);
        int creatorRow = rowWith(list, "严老师");
        // In delete mode the creator's own row hides its delete icon, so the creator cannot remove
        // himself.
        assertEquals(View.GONE, row(list, creatorRow).findViewById(R.id.iv_delete).getVisibility());
        clickIn(row(list, rowWith(list, "华")), R.id.iv_delete);
        confirm();
        await(() -> !classes().memberIds(classId).contains(first));
        // Two members remain: the creator and the parent who was not removed.
        assertEquals(2, classes().memberIds(classId).size());
    }

    @Test
    public void teacherIsInvitedByNameAndPhone() throws Exception {
        int classId = teacherWithClass("魏老师", "J035班");
        Activity home = classHome(classId);
        Activity invite = open(home, R.id.rl_invite_teacher);
        type(invite, R.id.et_name, "陶老师");
        click(invite, R.id.add_class);
        // A name without a phone number is refused before any request is sent.
        assertEquals("手机号或姓名不能为空", toast());
        type(invite, R.id.et_phone, "13900005555");
        click(invite, R.id.add_class);
        await(() -> "邀请成功".equals(toast()));
        // Inviting an unknown phone number creates a user for it on the server, and that user is
        // then looked up by phone.
        int invited = server.users().byPhone("13900005555").iid;
        assertTrue(classes().memberIds(classId).contains(invited));
        assertEquals(ClassModule.ROLE_TEACHER, ((Number) serverList(classId, "members").get(1).get("type")).intValue());
        // The same starter with false opens the invitation for a parent rather than a teacher.
        InviteTeacherOrPatriarchActivity.actionLuanch(home, false, classId);
        Activity parent = next(home);
        type(parent, R.id.et_name, "陶家长");
        type(parent, R.id.et_phone, "13900005556");
        click(parent, R.id.add_class);
        await(() -> classes().memberIds(classId).size() == 3);
        // Members are stored in invitation order, so the parent is at index 2 after the creator
        // and the invited teacher.
        assertEquals(ClassModule.ROLE_PARENT, ((Number) serverList(classId, "members").get(2).get("type")).intValue());
    }

    @Test
    public void creatorApprovesOneJoinRequestAndRejectsAnother() throws Exception {
        int teacher = newUser("姜老师");
        logIn(teacher);
        int classId = newClass("J036班", true);
        int yes = newUser("戚");
        bindChild(yes, classId, "戚一");
        bindChild(newUser("谢"), classId, "谢一");
        // The two bindChild calls left the second parent logged in, so the teacher logs in again
        // to review.
        logIn(teacher);
        Activity home = classHome(classId);
        Activity audits = open(home, R.id.rl_audit);
        ListView list = ((PullToRefreshListView) audits.findViewById(R.id.act_list)).getRefreshableView();
        await(() -> rowWith(list, "戚一") >= 0 && rowWith(list, "谢一") >= 0);
        // One request is approved and the other ignored. Both must leave the pending list.
        clickIn(row(list, rowWith(list, "戚一")), R.id.consent);
        clickIn(row(list, rowWith(list, "谢一")), R.id.tv_neglect);
        await(() -> classes().pendingAudits(classId).isEmpty());
        // Only the approved parent joins, placed after the creator.
        assertEquals(Arrays.asList(teacher, yes), classes().memberIds(classId));
    }
    @Test
    public void classTopicsAreListedAndOpenTheirPage() throws Exception {
        int classId = teacherWithClass("戴老师", "J037班");
        for (String title : new String[]{"读书月", "运动会"}) {
            call(reply -> YueyunClient.getClassSercice().reqPubClassDissertation(classId, title, null, null, 0, 0, reply));
        }
        Activity home = classHome(classId);
        Activity topics = open(home, R.id.ivClassDissertation);
        SuperRecyclerView list = (SuperRecyclerView) topics.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 2);
        View first = row(list, 0);
        // Either title is accepted, so the test does not fix the order of the topics.
        assertTrue(shows(first, "运动会") || shows(first, "读书月"));
        clickIn(first, R.id.llDissertation);
        // A topic opens in the app's web page screen.
        assertEquals(UserProtocolActivity.class, next(topics).getClass());
        assertEquals(2, serverList(classId, "dissertations").size());
    }

    @Test
    public void examListOpensTheSheetForTeachersAndRefusesOutsiders() throws Exception {
        int classId = teacherWithClass("毛老师", "J038班");
        int teacher = YueyunClient.getSelfId();
        String sheet = server.files().put("期中,90".getBytes("UTF-8"));
        classes().addExam(classId, teacher, "期中", sheet, null);
        classes().addExam(classId, teacher, "期末", server.files().put("期末,95".getBytes("UTF-8")), null);
        Activity home = classHome(classId);
        Activity exams = open(home, R.id.ll_result);
        ListView list = ((PullToRefreshListView) exams.findViewById(R.id.act_list)).getRefreshableView();
        // Matches must be past position 0, which the pull-to-refresh list takes for its own row.
        await(() -> rowWith(list, "期中") > 0 && rowWith(list, "期末") > 0);
        list.performItemClick(null, rowWith(list, "期中"), 0);
        // The expected download path is built with the same file helpers the app uses, from type
        // 4, the sheet id, true and the ".xls" ending.
        File file = new File(YFileHelper.getPathByName(YFileUtils.getFileNameByFileType(4, sheet, true, ".xls")));
        await(file::isFile);
        assertEquals(2, serverList(classId, "exams").size());

        logIn(newUser("邹"));
        Activity outside = open(classHome(classId), R.id.ll_result);
        // The outsider still sees the exam list; only opening an exam is refused.
        ListView seen = ((PullToRefreshListView) outside.findViewById(R.id.act_list)).getRefreshableView();
        await(() -> rowWith(seen, "期末") > 0);
        seen.performItemClick(null, rowWith(seen, "期末"), 0);
        assertEquals(outside.getString(R.string.no_in_class), toast());
    }

    @Test
    public void parentSeesEachChildsResult() throws Exception {
        int classId = teacherWithClass("喻老师", "J039班");
        int teacher = YueyunClient.getSelfId();
        int parent = newUser("柏");
        bindChild(parent, classId, "柏一");
        // Both children are bound by the same parent, who stays logged in for the rest of the
        // test.
        bindChild(parent, classId, "柏二");
        Map<Integer, String> byChild = new java.util.HashMap<>();
        for (Map<String, Object> student : serverList(classId, "students")) {
            // Scores are keyed by the student id the server assigned, so the first child gets 91
            // and 81 and the second gets 72 and 62.
            byChild.put(((Number) student.get("studentID")).intValue(),
                    "柏一".equals(student.get("studentName")) ? "语文:91,数学:81" : "语文:72,数学:62");
        }
        classes().addExam(classId, teacher, "期中", "", byChild);
        await(() -> YueyunClient.getClassSercice().queryStudentInfo(classId) != null);
        Activity exams = open(classHome(classId), R.id.ll_result);
        ListView list = ((PullToRefreshListView) exams.findViewById(R.id.act_list)).getRefreshableView();
        await(() -> rowWith(list, "期中") > 0);
        list.performItemClick(null, rowWith(list, "期中"), 0);
        Activity results = next(exams);
        ListView rows = (ListView) results.findViewById(R.id.listview);
        await(() -> rowWith(rows, "语文") >= 0 && rowWith(rows, "数学") >= 0);
        View chinese = row(rows, rowWith(rows, "语文"));
        // A single subject row shows both children's scores, 91 and 72 for the first subject.
        assertTrue(shows(chinese, "91") && shows(chinese, "72"));
        assertEquals(2, byChild.size());
    }

    @Test
    public void albumsGridOffersNewAlbumToTeachersAndOpensAnAlbum() throws Exception {
        int classId = teacherWithClass("伍老师", "J040班");
        for (String name : new String[]{"春游", "秋游"}) {
            call(reply -> YueyunClient.getClassSercice().reqCreateClassAlbum(classId, name, reply));
        }
        Activity albums = open(classHome(classId), R.id.ll_photo_album);
        GridView grid = ((PullToRefreshGridView) albums.findViewById(R.id.act_list)).getRefreshableView();
        // Three cells: one extra cell besides the two albums.
        await(() -> grid.getAdapter().getCount() == 3);
        // Cell 1 opens an album; which of the two is not fixed, so either name is accepted.
        grid.performItemClick(null, 1, 1);
        Activity album = next(albums);
        assertEquals(PhotoAlbumDetialActivity.class, album.getClass());
        assertTrue(Arrays.asList("春游", "秋游").contains(album.getIntent().getStringExtra("ALBUM_NAME")));
        // Cell 0 is the new-album cell, which opens the publish screen.
        grid.performItemClick(null, 0, 0);
        assertEquals(PublishPhotoAlbumActivity.class, next(albums).getClass());
        assertEquals(2, serverList(classId, "albums").size());
    }

    @Test
    public void classCircleListsPostsAndAMemberLikesOne() throws Exception {
        int classId = teacherWithClass("任老师", "J043班");
        for (String text : new String[]{"第一帖", "第二帖"}) {
            call(reply -> YueyunClient.getClassSercice().reqPubClassCircle(text, classId, new ArrayList<>(), reply));
        }
        // After this call the parent is logged in, so the like below comes from a member other
        // than the author.
        bindChild(newUser("袁"), classId, "袁一");
        Activity circle = open(classHome(classId), R.id.ll_class_circle);
        SuperRecyclerView list = (SuperRecyclerView) circle.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 2);
        View post = row(list, 0);
        // The like button's listener is bound after the post loads, so the wait holds until it is
        // set.
        await(() -> post.findViewById(R.id.iv_praise).hasOnClickListeners());
        clickIn(post, R.id.iv_praise);
        // The test does not assume which post is shown first, so it only requires some post on the
        // server to hold a like.
        await(() -> serverList(classId, "circles").stream().anyMatch(c -> !((List<?>) c.getOrDefault("likes", new ArrayList<>())).isEmpty()));
        assertEquals(2, serverList(classId, "circles").size());
    }

    @Test
    public void noticesAreListedAndReadingOneIsReported() throws Exception {
        int classId = teacherWithClass("柳老师", "J044班");
        for (String text : new String[]{"明天春游", "周五家长会"}) {
            call(reply -> YueyunClient.getClassSercice().reqPubAffiche(text, classId, new ArrayList<>(), reply));
        }
        int parent = newUser("酆");
        // The parent stays logged in and reads the notice as a class member.
        bindChild(parent, classId, "酆一");
        Activity notices = open(classHome(classId), R.id.ll_affiche);
        SuperRecyclerView list = (SuperRecyclerView) notices.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 2);
        View notice = row(list, 0);
        await(() -> notice.findViewById(R.id.ll_read).hasOnClickListeners());
        clickIn(notice, R.id.ll_read);
        // The first row shown is the notice stored second on the server, so newer notices are
        // listed first.
        String first = (String) serverList(classId, "notices").get(1).get("id");
        await(() -> classes().readers(first).contains(parent));
    }

    @Test
    public void homeworkListShowsTheClassHomework() throws Exception {
        int classId = teacherWithClass("鲍老师", "J045班");
        for (String text : new String[]{"抄写生字", "口算一页"}) {
            call(reply -> YueyunClient.getClassSercice().reqPublishHomeWork(text, "语文", classId, new ArrayList<>(), reply));
        }
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The homework list is started directly with the class id and name, without going through
        // the class home.
        ClassHomeWorkActivity.actionLuanch(main, classId, "J045班");
        Activity homework = next(main);
        SuperRecyclerView list = (SuperRecyclerView) homework.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 2);
        View top = row(list, 0);
        // The top row holds the text published last, so newer homework comes first.
        await(() -> shows(top, "口算一页"));
        assertEquals(2, serverList(classId, "homework").size());
    }

    @Test
    public void readersOfMyNoticeAreListed() throws Exception {
        int classId = teacherWithClass("史老师", "J047班");
        int teacher = YueyunClient.getSelfId();
        call(reply -> YueyunClient.getClassSercice().reqPubAffiche("运动会报名", classId, new ArrayList<>(), reply));
        // The only notice, so index 0 is the one the parents report as read.
        String noticeId = (String) serverList(classId, "notices").get(0).get("id");
        for (String parent : new String[]{"唐", "费"}) {
            bindChild(newUser(parent), classId, parent + "一");
            // Each parent is logged in by bindChild, so each read report comes from that parent.
            call(reply -> YueyunClient.getClassSercice().reqContentIsRead(noticeId, ClassInfoType.TYPE_NOTIFY, classId, reply));
        }
        logIn(teacher);
        Activity notices = open(classHome(classId), R.id.ll_affiche);
        SuperRecyclerView list = (SuperRecyclerView) notices.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 1);
        View notice = row(list, 0);
        await(() -> notice.findViewById(R.id.ll_read).hasOnClickListeners());
        // For the teacher's own notice, this tap opens the list of its readers.
        clickIn(notice, R.id.ll_read);
        Activity readers = next(notices);
        ListView rows = (ListView) readers.findViewById(R.id.listview);
        await(() -> rowWith(rows, "唐") >= 0 && rowWith(rows, "费") >= 0);
        assertEquals(2, classes().readers(noticeId).size());
    }

    @Test
    public void classFilesAreListedAndDownloaded() throws Exception {
        int classId = teacherWithClass("滕老师", "J053班");
        int teacher = YueyunClient.getSelfId();
        String plan = server.files().put("plan".getBytes("UTF-8"));
        classes().addFile(classId, teacher, plan, "教学计划.doc", 3, 4);
        classes().addFile(classId, teacher, server.files().put("menu".getBytes("UTF-8")), "食谱.doc", 3, 4);
        Activity files = open(classHome(classId), R.id.ll_file);
        ListView list = ((PullToRefreshListView) files.findViewById(R.id.act_list)).getRefreshableView();
        // Both names must match past position 0, the pull-to-refresh list's own row.
        await(() -> rowWith(list, "教学计划.doc") > 0 && rowWith(list, "食谱.doc") > 0);
        list.performItemClick(null, rowWith(list, "教学计划.doc"), 0);
        // The expected path uses file type 3 and the stored name, with false in place of the true
        // used for exam sheets.
        File file = new File(YFileHelper.getPathByName(YFileUtils.getFileNameByFileType(3, plan, false, "教学计划.doc")));
        await(file::isFile);
        assertEquals(2, serverList(classId, "files").size());
    }

    /** Pictures picked in an album reach the file store and the album shows them. */
    @Test
    public void albumUploadSendsThePicturesFilesToTheServer() throws Exception {
        int classId = teacherWithClass("郑老师", "四班");
        call(reply -> YueyunClient.getClassSercice().reqCreateClassAlbum(classId, "春游", reply));
        String albumId = (String) serverList(classId, "albums").get(0).get("id");
        // Granted up front so that choosing pictures is not held back by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhotoAlbumDetialActivity.actionLuanch(main, classId, albumId, "春游");
        Activity detail = next(main);
        click(detail, R.id.bt_shangchuan);
        // Item 1 of the upload dialog opens the album picker for a result.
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
            // Each stored file id must resolve to non-empty bytes in the file store, so the
            // pictures were uploaded and not only listed.
            assertTrue(server.files().get(String.valueOf(((Map<?, ?>) file).get("fileId"))).length > 0);
        }
    }
    @Test
    public void newAlbumIsCreatedAndOpened() throws Exception {
        int classId = teacherWithClass("葛老师", "J041班");
        Activity albums = open(classHome(classId), R.id.ll_photo_album);
        GridView grid = ((PullToRefreshGridView) albums.findViewById(R.id.act_list)).getRefreshableView();
        // A class without albums shows just the new-album cell.
        await(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        Activity create = next(albums);
        click(create, R.id.right_txt_event_layout);
        // Saving with no name is refused with a toast.
        assertEquals("请输入相册名或者选择班级", toast());
        type(create, R.id.et_album_name, "毕业照");
        click(create, R.id.right_txt_event_layout);
        // Saving opens the new album straight away, named as typed.
        Activity album = next(create);
        assertEquals("毕业照", album.getIntent().getStringExtra("ALBUM_NAME"));
        assertEquals("毕业照", serverList(classId, "albums").get(0).get("albumName"));
        // The grid behind the new album refreshes to show the album next to the new-album cell.
        await(() -> grid.getAdapter().getCount() == 2);
    }
    @Test
    public void circlePostWithTwoPicturesIsPublished() throws Exception {
        int classId = teacherWithClass("薛老师", "J048班");
        Activity circle = open(classHome(classId), R.id.ll_class_circle);
        Activity pub = open(circle, R.id.right_img_event_layout);
        click(pub, R.id.right_txt_event_layout);
        // Publishing without text shows a dialog rather than a toast, so the dialog's views are
        // searched.
        assertTrue(dialogShows(pub.getString(R.string.no_content_home)));
        type(pub, R.id.publish_content, "今天的手工课");
        attach(pub, "c1.jpg", "c2.jpg");
        click(pub, R.id.right_txt_event_layout);
        await(() -> "班级圈发布成功".equals(toast()));
        Map<String, Object> post = serverList(classId, "circles").get(0);
        assertEquals("今天的手工课", post.get("title"));
        List<?> files = (List<?>) post.get("files");
        assertEquals(2, files.size());
        for (Object file : files) {
            // Both pictures must have reached the file store with content.
            assertTrue(server.files().get(String.valueOf(((Map<?, ?>) file).get("fileId"))).length > 0);
        }
    }

    @Test
    public void noticeWithAPictureIsPublished() throws Exception {
        int classId = teacherWithClass("雷老师", "J049班");
        Activity notices = open(classHome(classId), R.id.ll_affiche);
        Activity pub = open(notices, R.id.right_img_event_layout);
        click(pub, R.id.right_txt_event_layout);
        assertTrue(dialogShows(pub.getString(R.string.no_content_home)));
        type(pub, R.id.publish_content, "下周一升旗");
        attach(pub, "n1.jpg", "n2.jpg");
        click(pub, R.id.right_txt_event_layout);
        await(() -> serverList(classId, "notices").size() == 1);
        Map<String, Object> notice = serverList(classId, "notices").get(0);
        assertEquals(2, ((List<?>) notice.get("files")).size());
        // Reopening from a new class home shows the notice, so the list is loaded from the server.
        Activity again = open(classHome(classId), R.id.ll_affiche);
        SuperRecyclerView list = (SuperRecyclerView) again.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void homeworkWithASubjectIsPublished() throws Exception {
        int classId = teacherWithClass("贺老师", "J050班");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ClassHomeWorkActivity.actionLuanch(main, classId, "J050班");
        Activity homework = next(main);
        Activity pub = open(homework, R.id.right_img_event_layout);
        type(pub, R.id.publish_content, "背诵课文");
        click(pub, R.id.right_txt_event_layout);
        // Text alone is not enough; publishing without a subject shows this dialog.
        assertTrue(dialogShows(pub.getString(R.string.choose_subject_hit)));
        Activity subjects = open(pub, R.id.choose_subject);
        ((ListView) subjects.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        back(subjects, pub);
        attach(pub, "h1.jpg", "h2.jpg");
        click(pub, R.id.right_txt_event_layout);
        await(() -> serverList(classId, "homework").size() == 1);
        Map<String, Object> work = serverList(classId, "homework").get(0);
        assertEquals("背诵课文", work.get("content"));
        // Starting the list again through the same main screen means next picks up this new start.
        ClassHomeWorkActivity.actionLuanch(main, classId, "J050班");
        SuperRecyclerView list = (SuperRecyclerView) next(main).findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void growthAlbumEntryIsPublishedForAPickedStudent() throws Exception {
        int classId = teacherWithClass("倪老师", "J051班");
        int teacher = YueyunClient.getSelfId();
        bindChild(newUser("汤"), classId, "汤一");
        // The teacher logs in again after the parent's bind to reach the student picker.
        logIn(teacher);
        Activity picker = open(classHome(classId), R.id.ll_homework);
        ListView students = (ListView) picker.findViewById(android.R.id.list);
        // Three items: one student row plus the same two extras as in the picker test.
        await(() -> students.getCount() == 3);
        students.performItemClick(null, 1, 1);
        Activity album = next(picker);
        // The publish button is looked for until it exists, since the album's views appear only
        // after it loads.
        await(() -> album.findViewById(R.id.iv_pub) != null);
        Activity pub = open(album, R.id.iv_pub);
        click(pub, R.id.right_txt_event_layout);
        assertTrue(dialogShows(pub.getString(R.string.growing_path_no_content_home)));
        type(pub, R.id.publish_content, "第一次自己系鞋带");
        attach(pub, "g1.jpg", "g2.jpg");
        click(pub, R.id.right_txt_event_layout);
        await(() -> serverList(classId, "growing").size() == 1);
        // The one growth entry must carry both attached pictures.
        assertEquals(2, ((List<?>) serverList(classId, "growing").get(0).get("files")).size());
    }
}
