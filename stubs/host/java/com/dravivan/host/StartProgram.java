package com.dravivan.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivan.app.login.WelcomeActivity;
import com.dravivan.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the program as its users do, with Robolectric standing in for the device: the stand-in
 * server on this machine, then the launcher activity, following each screen it opens and printing
 * its title and the texts, fields and buttons it shows.
 */
public class StartProgram {
    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(StubServer.MSG_PORT, StubServer.HTTP_PORT, StubServer.FILE_PORT);
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void launch() throws Exception {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
            Activity screen = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
            while (screen != null) {
                print(screen);
                screen = next(screen);
            }
        }

        /** The screen the current one opens within its first seconds, or null. */
        private static Activity next(Activity current) throws Exception {
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent intent = shadowOf(current).getNextStartedActivity();
                if (intent != null) {
                    @SuppressWarnings("unchecked")
                    Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
                    return Robolectric.buildActivity(type, intent).setup().get();
                }
                Thread.sleep(50);
            }
            return null;
        }

        private static void print(Activity screen) {
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("=== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
            walk(screen.getWindow().getDecorView());
        }

        private static void walk(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof EditText) {
                EditText field = (EditText) view;
                System.out.println("  field: " + field.getText() + " [" + field.getHint() + "]");
            } else if (view instanceof Button || (view instanceof TextView && view.isClickable())) {
                System.out.println("  button: " + ((TextView) view).getText());
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  text: " + ((TextView) view).getText());
            } else if (view.isClickable() && !(view instanceof ViewGroup)) {
                System.out.println("  button: (" + view.getClass().getSimpleName() + ")");
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    walk(group.getChildAt(i));
                }
            }
        }
    }
}
