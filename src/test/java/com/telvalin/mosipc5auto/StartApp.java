/*
 * Walks the app from its splash screen through whatever screens the app itself opens, saving a PNG
 * and printing a line for each. Each loop pass builds the activity named by the previous screen's
 * started intent, idles the main looper, snapshots it, and on the login screen can fill in
 * credentials from system properties. The walk ends when a screen starts no component-addressed
 * activity within the wait.
 */
package com.telvalin.mosipc5auto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.telvalin.mosipc5auto.ui.LoginActivity;
import com.telvalin.mosipc5auto.ui.SplashActivity;

import org.junit.Test;
import stubs.server.StandInServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): opens the launcher through the manifest's
 * Application under Robolectric, follows the app's own routing, prints the name of each screen it
 * lands on and saves a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started but never stopped here.
        StandInServer.start();
        // An empty username, the default, means the login screen is only shown, never submitted.
        String username = System.getProperty("start.username", "");
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(screen);
        Intent next = waitForNextScreen(screen);
        while (next != null) {
            // The next screen's class comes from the intent's component name; asSubclass fails if
            // it is not an Activity.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // One second of main-looper time lets the screen's startup work run before it is
            // drawn.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            show(screen);
            if (screen instanceof LoginActivity && !username.isEmpty()) {
                // -Dstart.username / -Dstart.password log in through the screen's own fields
                ((EditText) screen.findViewById(R.id.login_username_edt)).setText(username);
                ((EditText) screen.findViewById(R.id.login_password_edt)).setText(System.getProperty("start.password", ""));
                screen.findViewById(R.id.login_button).performClick();
                // Clearing the username means credentials are typed only once, even if the login
                // screen appears again.
                username = "";
            }
            next = waitForNextScreen(screen);
        }
    }

    /**
     * Up to 100 rounds of 100 ms looper time plus a 50 ms sleep; intents without a component are
     * printed and skipped, and null ends the walk.
     */
    static Intent waitForNextScreen(Activity screen) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            if (next != null) {
                System.out.println("INTENT " + next.getAction() + " (not an app screen)");
            }
            Thread.sleep(50);
        }
        return null;
    }

    static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the qualifiers set on the
        // class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        // The file is named after the activity class, so a screen visited twice overwrites its
        // earlier PNG.
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + name + " -> " + png.getPath());
    }
}
