package com.fenvarix.evesalon;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.SalonServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. Starts the server stand-in, starts SpaHome under Robolectric,
 * waits through the splash and the config load, saves the screen as a PNG under target/ and prints its texts.
 * Given view ids (-Dtaps=ic2,footer_home,...) it taps them in order and saves each screen that follows.
 * Run: mvn -q test -Dtest=Launcher [-Dtaps=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        SalonServer.start();
        deviceId();
        Activity activity = Robolectric.buildActivity(SpaHome.class).setup().get();
        settle(2500);
        int step = 0;
        show(activity, step);
        for (String id : System.getProperty("taps", "").split(",")) {
            if (id.trim().isEmpty()) continue;
            step++;
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                    : activity.getWindow().getDecorView();
            View view = root.findViewById(activity.getResources().getIdentifier(id.trim(), "id", activity.getPackageName()));
            System.out.println("== tap " + id + (view == null ? ": no such view on this screen" : ""));
            if (view == null) continue;
            view.performClick();
            settle(500);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(screen, next).setup().get();
                settle(500);
            } else if (next != null) {
                System.out.println("== intent " + next);
            }
            show(activity, step);
        }
    }

    /** A phone has its ANDROID_ID (the udid without a push id); Robolectric's device has none until given one. */
    static void deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "4c0ffee5a1b2c3d4");
    }

    /**
     * Runs the main looper while AsyncTasks finish on their threads: for at least the given time, and while a
     * "Loading..." progress dialog shows and the given time after it closes (15 s more at most), so that what the
     * loaded screen fetches in turn (its pictures) arrives too. Android's clock moves as it waits, so delayed
     * messages (Picasso's delivery of a loaded picture) arrive.
     */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        long limit = end + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            if (loading()) end = System.currentTimeMillis() + millis;
        } while (System.currentTimeMillis() < Math.min(end, limit));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean loading() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    private static void show(Activity activity, int step) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen " + step + ": " + activity.getClass().getSimpleName()
                + (root != activity.getWindow().getDecorView() ? " (dialog)" : "") + " -> " + file);
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
