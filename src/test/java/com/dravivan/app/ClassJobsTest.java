package com.dravivan.app;

import static com.dravivan.app.StartJobsTest.click;
import static com.dravivan.app.StartJobsTest.nextScreen;
import static com.dravivan.app.StartJobsTest.toast;
import static com.dravivan.app.StartJobsTest.type;
import static com.dravivan.app.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
}
