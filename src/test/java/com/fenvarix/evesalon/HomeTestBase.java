package com.fenvarix.evesalon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.fenvarix.evesalon.constants.ModuleModel;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import stubserver.SalonServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app as the launcher does (server stand-in, SpaHome past splash and config load) and drives it by taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class HomeTestBase {
    protected ActivityController<SpaHome> home;
    protected Store store = SalonServer.start().store();

    @Before
    public void deviceId() {
        Launcher.deviceId();
    }

    protected JsonObject config() {
        return store.salon().getAsJsonObject("config");
    }

    /** SpaHome started by the given intent (null: the launcher's), after the splash and the config load. */
    protected SpaHome start(Intent launch) throws Exception {
        home = Robolectric.buildActivity(SpaHome.class, launch).setup();
        waitFor(() -> home.get().findViewById(R.id.home_layout) != null);
        Launcher.settle(100);
        return home.get();
    }

    /** Taps the view and lets what it starts finish; returns the Activity intent it started, or null. */
    protected static Intent tap(Activity a, int id) throws Exception {
        while (next() != null) ;
        a.findViewById(id).performClick();
        Launcher.settle(300);
        return next();
    }

    protected static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen an intent names, as the system does. */
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        assertNotNull("no screen started", intent);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        Launcher.settle(300);
        return a;
    }

    protected static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent == null || intent.getComponent() == null ? String.valueOf(intent)
                : intent.getComponent().getClassName());
    }

    protected static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The latest alert's title and message, "title/message". */
    protected static String alertText() {
        AlertDialog d = alert();
        return d == null || !d.isShowing() ? "" : shadowOf(d).getTitle() + "/" + shadowOf(d).getMessage();
    }

    /** Picks an item of the latest chooser; returns the Activity intent it started, or null. */
    protected static Intent choose(int item) throws Exception {
        shadowOf(alert()).clickOnItem(item);
        Launcher.settle(300);
        return next();
    }

    /** Taps a row of a list once it has loaded; returns the Activity intent it started. */
    protected static Intent row(Activity a, int listId, int position) throws Exception {
        AdapterView<?> list = a.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        while (next() != null) ;
        list.getAdapter().getView(position, null, list).performClick();
        Launcher.settle(100);
        return next();
    }

    /** Taps a newsletter button, types the address into its dialog and sends it. */
    protected static void signUp(Activity a, int button, String email) throws Exception {
        tap(a, button);
        ((EditText) shadowOf(alert()).getView()).setText(email);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.settle(300);
    }

    protected static ModuleModel module(int id, String name) {
        ModuleModel m = new ModuleModel();
        m.setModule_id(id);
        m.setModule_name(name);
        return m;
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) Launcher.settle(50);
    }
}
