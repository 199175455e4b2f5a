package com.dravivan.app;

import static com.dravivan.app.StartJobsTest.classOf;
import static com.dravivan.app.StartJobsTest.click;
import static com.dravivan.app.StartJobsTest.nextScreen;
import static com.dravivan.app.StartJobsTest.type;
import static com.dravivan.app.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dravivan.app.login.LoginActivity;
import com.dravivan.app.main.MainActivity;
import com.dravivan.circle.circlenew.mvp.circleforward.CircleForwardActivity;
import com.dravivan.circle.circlenew.mvp.circlemain.CircleMainActivity;
import com.dravivan.org.mvp.contentdetail.OrgArticleDetailActivity;
import com.dravivan.org.mvp.contentdetail.OrgContentDetailLinkActivity;
import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.stubserver.CircleModule;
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

/**
 * The circle jobs (J096-J102) through the circle's screens, against the stand-in server. The
 * circle feed has no starter in this variant and is started by its own Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {
    private static StubServer server;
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

    private static CircleModule circle() {
        return (CircleModule) server.module(CircleModule.MID);
    }

    /** A new user, logged in through the login screen. */
    private static Users.User logInNewUser(String name) throws Exception {
        Users.User user = server.users().add("1370000" + String.format("%04d", ++phoneSeq), "secret1", name);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user_name, user.phone);
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class, nextScreen(login));
        return user;
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type, classOf(intent));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Activity circleMain() {
        return Robolectric.buildActivity(CircleMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleMainActivity.class)).setup().get();
    }

    @Test
    public void orgLinkForwardedToTheCircleKeepsItsArticle() throws Exception {
        Users.User me = logInNewUser("林");
        Activity link = Robolectric.buildActivity(OrgContentDetailLinkActivity.class).get();
        OrgContentDetailLinkActivity.actionLuanch(link, "art7", "春季运动会", "", "http://127.0.0.1/a7.html",
                "org1", "实验小学", true);
        link = open(link, OrgContentDetailLinkActivity.class);
        click(link, R.id.iv_forward);
        ShadowDialog.getLatestDialog().findViewById(R.id.item4).performClick();
        Activity forward = open(link, CircleForwardActivity.class);
        type(forward, R.id.content, "值得一看");
        click(forward, R.id.right_txt_event_layout);
        waitFor(forward::isFinishing);
        assertEquals(1, circle().postCount(me.iid));

        Activity main = circleMain();
        waitFor(() -> main.findViewById(R.id.circle_url_body) != null);
        click(main, R.id.circle_url_body);
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(OrgArticleDetailActivity.class, classOf(article));
        assertEquals("art7", article.getStringExtra("ARTICAL_ID"));
    }
}
