/*
 * Walks the app from its launcher activity through up to three further screens, printing each one
 * and saving a PNG of it. start prepares the shared state, builds LoadingActivity, then for each
 * further screen advances the main looper's clock until an activity start is recorded, falls back
 * to tapping the go-home view, and builds the started activity from its own intent. show waits in
 * real time for worker-thread answers, then prints the texts and draws the window.
 */
package com.belmedor.cash.carsystem;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belmedor.cash.carsystem.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -B test -Dtest=Start): launches the manifest's launcher activity as Android would, with
 * the server stand-in up and the location set, lets the countdown run on, and prints each screen it reaches.
 * It does the host's part: the permission grant, starting each activity the app asks for, and one tap on
 * "go home" on the welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Must run before any activity is built, so the static state a previous run left is reset
        // and the host property is set before the launcher starts.
        StandIn.server();
        StandIn.locateHome();
        // The grant takes the place of the user's answer to the permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        show(activity, 1);
        for (int screen = 2; screen <= 4; screen++) {
            Intent next = null;
            // Each pass advances the clock by 100 ms, so a screen gets at most 10 s of simulated
            // time to start the next one.
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // getNextStartedActivity removes the intent it returns, so each start is handled
                // once.
                next = shadowOf(activity).getNextStartedActivity();
            }
            // With no start recorded, the welcome screen's go-home view is the only way on; if it
            // is absent or hidden, the walk stops here.
            if (next == null) {
                View goHome = activity.findViewById(R.id.tv_gohome);
                if (goHome == null || !goHome.isShown()) {
                    break;
                }
                System.out.println("[tap] " + ((android.widget.TextView) goHome).getText());
                goHome.performClick();
                // Read straight after the click, without idling the looper.
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    break;
                }
            }
            // Resolving the class from the intent lets any activity the app asks for be built, and
            // passing the intent on keeps its extras.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            show(activity, screen);
        }
    }

    private static void show(Activity activity, int n) throws Exception {
        // 1.5 s of real time lets HTTP answers from worker threads land before the texts are read.
        StandIn.settle(1500);
        System.out.println("=== screen " + n + ": " + activity.getClass().getSimpleName());
        System.out.print(StandIn.texts(activity));
        View root = activity.getWindow().getDecorView();
        // A window that was never laid out has zero size and gets no PNG.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // For example, screen 1 on LoadingActivity is saved as
            // target/screens/1-LoadingActivity.png.
            File png = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[png] " + png.getPath());
        }
    }
}
