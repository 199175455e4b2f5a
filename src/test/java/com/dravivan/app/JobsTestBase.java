package com.dravivan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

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
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the job test classes share: the stand-in server on the ports that res/values/arrays.xml
 * names, started for each class (each class runs in a JVM of its own), the user's databases closed
 * after each test, new accounts logged in through the login screen, and the device's position.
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

    /**
     * As StartJobsTest.waitFor, but the main looper's clock moves on too (screens post delayed), and
     * a loaded machine gets 20 s.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Lets the main looper's clock run on (delayed posts); always true. */
    static boolean later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return true;
    }

    /** Gives the host device a last known position from its GPS provider, and the app leave to read it. */
    static void placeDevice(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
