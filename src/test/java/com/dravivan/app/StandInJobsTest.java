package com.dravivan.app;

import static com.dravivan.app.StartJobsTest.click;
import static com.dravivan.app.StartJobsTest.nextScreen;
import static com.dravivan.app.StartJobsTest.type;
import static com.dravivan.app.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.dravivan.activity.createclass.AddSchoolActivity;
import com.dravivan.activity.createclass.SelectSchoolActivity;
import com.dravivan.app.login.LoginActivity;
import com.dravivan.app.main.MainActivity;
import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.stubserver.ClassModule;
import com.dravivan.stubserver.StubServer;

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
 * Jobs that ran into the device's location or into the stand-ins' fixed answers, through the app's
 * own screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInJobsTest {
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

    /** Registers a new user on the stand-in server and logs in through the login screen. */
    private static int logInNewUser(String name) throws Exception {
        String phone = "1390000" + String.format("%04d", ++phoneSeq);
        server.users().add(phone, "secret1", name);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user_name, phone);
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class, nextScreen(login));
        return server.users().byPhone(phone).iid;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Gives the host device a last known position from its GPS provider. */
    private static void placeDevice(double latitude, double longitude) {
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

    /** J027: a school added from the school picker is sent with the device's position. */
    @Test
    public void addedSchoolReachesTheServerWithTheDevicesPosition() throws Exception {
        logInNewUser("钱");
        placeDevice(39.9, 116.4);
        Activity picker = Robolectric.buildActivity(SelectSchoolActivity.class).setup().get();
        click(picker, R.id.tv_add_school);
        Intent next = shadowOf(picker).getNextStartedActivity();
        AddSchoolActivity add = open(AddSchoolActivity.class, next);
        type(add, R.id.et_writer_school_name, "新星小学");
        click(add, R.id.rl_select_school_type);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_type2).performClick();
        click(add, R.id.right_txt_event_layout);
        waitFor(add::isFinishing);
        int schoolId = shadowOf(add).getResultIntent().getIntExtra("SCHOOL_ID", -1);
        assertEquals("116.4,39.9", ((ClassModule) server.module(ClassModule.MID)).schoolLocation(schoolId));
    }
}
