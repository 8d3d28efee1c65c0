/*
 * launch() walks the app from its launcher entry through SplashActivity's delayed steps on
 * Robolectric's paused main looper and answers each permission request. It then reports one GPS
 * position, builds MainActivity from the intent Splash started and polls until its data view is
 * visible. start() lists every visible, non-empty text depth-first and draws the laid-out decor
 * view into a PNG.
 */
package com.cyrinix.weather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrinix.weather.activity.MainActivity;
import com.cyrinix.weather.activity.SplashActivity;
import com.cyrinix.weather.stubs.WebServicesStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command: runs the stand-in services, launches the app as the launcher does, plays the
 * user (dismisses the permission dialog, grants what is asked) and the device (reports one
 * position), follows the app to the main screen, prints its texts and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The position reported to the location service in launch().
     */
    public static final double LATITUDE = 37.5665, LONGITUDE = 126.9780;

    /** Launches the app to its main screen and waits until the weather of the position shows. */
    public static MainActivity launch() throws Exception {
        WebServicesStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the paused looper by 1.6 s of clock so work Splash posted with a delay runs;
        // getLatestDialog is null until a dialog has been shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Grants each group the app asks for, as the user would.
        ShadowActivity.PermissionsRequest asked, answered = null;
        // Loops until no request is pending or the latest request is the one just answered,
        // compared by identity, so a group requested after another is granted too.
        while ((asked = shadowOf(splash).getLastRequestedPermission()) != null && asked != answered) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            // Java zero-fills the array and PERMISSION_GRANTED is 0, so each result reads as
            // granted.
            int[] granted = new int[asked.requestedPermissions.length];
            // The result callback is called by hand with the same code and permissions that were
            // requested.
            splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            answered = asked;
        }
        // Gives Splash 600 ms of clock to start its next screen after the last answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(app).getNextStartedActivity();

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LATITUDE);
        location.setLongitude(LONGITUDE);
        // Without a time, the reading would be dated at the epoch.
        location.setTime(System.currentTimeMillis());
        // Reported before MainActivity exists, so this reading is already the last known one when
        // that screen starts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

        // Built from the intent Splash started, so MainActivity receives whatever extras Splash
        // set.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        if (!Fixtures.idleUntil(() -> main.findViewById(R.id.data).getVisibility() == View.VISIBLE))
            throw new AssertionError("the main screen shows no weather");
        return main;
    }

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        StringBuilder texts = new StringBuilder();
        collectTexts(main.getWindow().getDecorView(), texts);
        System.out.println("Main screen:\n" + texts);

        View root = main.getWindow().getDecorView();
        // Uses the size that setup's layout gave the decor view; a width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target folder must exist or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden view's whole subtree is skipped, even children whose own visibility is VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
