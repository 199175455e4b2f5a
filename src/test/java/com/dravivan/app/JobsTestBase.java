package com.dravivan.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dravivan.app.login.LoginActivity;
import com.dravivan.app.main.MainActivity;
import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.stubserver.StubServer;
import com.dravivan.stubserver.Users;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the job test classes share: the stand-in server on the ports that res/values/arrays.xml
 * names, started for each class (each class runs in a JVM of its own), the user's databases closed
 * after each test, and new accounts logged in through the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobsTestBase {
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

    /** A new account on the server: another phone each call, password secret1. */
    static Users.User newAccount(String name) {
        return server.users().add("1390000" + String.format("%04d", ++phoneSeq), "secret1", name);
    }

    /** Logs the phone's account (password secret1) in through the login screen; returns that screen. */
    static Activity logInWith(String phone) throws Exception {
        StartJobsTest.linkUp();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        StartJobsTest.type(login, R.id.et_user_name, phone);
        StartJobsTest.type(login, R.id.et_password, "secret1");
        StartJobsTest.click(login, R.id.btn_login);
        assertEquals(MainActivity.class, StartJobsTest.nextScreen(login));
        return login;
    }
}
