/*
 * Robolectric tests that drive SpaHome from its creation. They check the splash content, the
 * switch to the home layout no sooner than 2000 ms after creation, and the config load from
 * SalonServer into preferences, SpaHome's static fields and the Globals module lists. They also
 * cover the two cases where nothing loads: the screen finished during the splash, or no active
 * network. Every test starts SalonServer before building the activity. The load finishes on its
 * own schedule, so the tests poll with waitFor instead of settling a fixed time.
 */
package com.fenvarix.evesalon;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvarix.evesalon.constants.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.*;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.SalonServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** SpaHome's splash, the home after 2 s with the salon config loaded (not once left), and the no-connection dialog. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts SpaHome and waits until its config load has saved the last preference it writes. */
    static SpaHome startHome() throws Exception {
        // SalonServer is started first so the load that SpaHome triggers has a server to reach.
        SalonServer.start();
        SpaHome home = Robolectric.buildActivity(SpaHome.class).setup().get();
        // Once booking_types is non-empty the other config preferences are in place too. The wait
        // gives up after 20000 and returns anyway, so a caller must still assert what it needs.
        waitFor(() -> !Globals.loadPreferences(home, "booking_types").isEmpty(), 20000);
        return home;
    }

    /**
     * Polls done until it returns true or the deadline passes, calling Launcher.settle(50) between
     * checks. It returns silently on timeout, never throwing. With millis 20000 the deadline is 20
     * s past now. A condition that is already true returns at once without settling.
     */
    static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) Launcher.settle(50);
    }

    static JSONObject salon() throws Exception {
        // The path is resolved against the working directory and read as UTF-8. The expectations
        // below follow whatever this file holds, so editing it changes what the tests demand.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/salon.json")), "UTF-8"));
    }

    @Test
    public void splashThenHomeWithTheSalonConfig() throws Exception {
        SalonServer.start();
        // types and lists are parallel: types[t] names the key under modules in salon.json whose
        // entries lists[t] must hold after the load.
        String[] types = {"Menu", "Gallery", "Events", "Staff2", "Specials"};
        List<?>[] lists = {Globals.menu, Globals.gallery, Globals.events, Globals.staff2, Globals.specials};
        // The lists are static and can still hold modules from an earlier test; without clearing,
        // the size checks below would count leftovers.
        for (List<?> list : lists) list.clear();
        // Reset so the later match against config_phone proves this load set it.
        SpaHome.phonenumber = null;
        // Taken before create() so the elapsed-time check measures from the activity's creation.
        long created = System.currentTimeMillis();
        // Only create() runs here, so the splash can be inspected before the rest of the
        // lifecycle.
        ActivityController<SpaHome> controller = Robolectric.buildActivity(SpaHome.class).create();
        SpaHome home = controller.get();
        // splash (layout main): the app's name, none of the home's views
        assertNull(home.findViewById(R.id.home_layout));
        // The casts assume the splash content view is a ViewGroup whose first child is a TextView
        // showing app_name.
        assertEquals(home.getString(R.string.app_name),
                ((TextView) ((ViewGroup) shadowOf(home).getContentView()).getChildAt(0)).getText().toString());
        // The rest of the lifecycle is run by hand; the wait below then allows up to 10000 for the
        // home layout.
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> home.findViewById(R.id.home_layout) != null, 10000);
        assertNotNull("home layout after the splash", home.findViewById(R.id.layoutFooter));
        // Passes only if the switch came at least 2000 ms after created; a splash that swaps early
        // fails here even though the layout appeared.
        assertTrue("home after the 2 s splash", System.currentTimeMillis() - created >= 2000);
        // The home can show before the load ends, so the preferences are awaited separately.
        waitFor(() -> !Globals.loadPreferences(home, "booking_types").isEmpty(), 20000);

        JSONObject salon = salon(), config = salon.getJSONObject("config");
        assertEquals(config.getString("config_hours"), Globals.loadPreferences(home, "hours"));
        assertEquals(config.getString("appointment_booking_types"), Globals.loadPreferences(home, "booking_types"));
        // Both sides pass through JSONArray.toString, so the comparison does not depend on how the
        // stored string was formatted.
        assertEquals(salon.getJSONArray("beacons").toString(), new JSONArray(Globals.loadPreferences(home, "beacons")).toString());
        assertEquals(config.getString("config_phone"), SpaHome.phonenumber);
        assertEquals(config.getString("config_emailid"), SpaHome.emailString);

        JSONObject modules = salon.getJSONObject("modules");
        for (int t = 0; t < types.length; t++) {
            JSONArray expected = modules.getJSONArray(types[t]);
            // Counts must match, and each index must hold the same module: an entry with module_id
            // n and module_name s in the file has to read as "n s" at the same position in the
            // list, so order matters.
            assertEquals(types[t], expected.length(), lists[t].size());
            for (int i = 0; i < expected.length(); i++)
                assertEquals(types[t], expected.getJSONObject(i).getInt("module_id") + " " + expected.getJSONObject(i).getString("module_name"),
                        ((ModuleModel) lists[t].get(i)).getModule_id() + " " + ((ModuleModel) lists[t].get(i)).getModule_name());
        }
        // Only the first Last_min_appointments entry's id is expected under lma, stored as a
        // string.
        assertEquals(String.valueOf(modules.getJSONArray("Last_min_appointments").getJSONObject(0).getInt("module_id")),
                Globals.loadPreferences(home, "lma"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null means no dialog was ever created; a dialog that exists but is hidden also passes.
        assertTrue("no error dialog with a connection", dialog == null || !dialog.isShowing());
    }

    @Test
    public void leavingDuringTheSplashLoadsNothing() throws Exception {
        SalonServer.start();
        // setup() has already resumed the activity, so finishing and destroying it here stands for
        // leaving during the splash.
        ActivityController<SpaHome> controller = Robolectric.buildActivity(SpaHome.class).setup();
        controller.get().finish();
        controller.pause().stop().destroy();
        // 2600 is longer than the 2000 ms splash, so any delayed switch or load would have run by
        // now.
        Launcher.settle(2600);
        assertNull("no home on the closed screen", controller.get().findViewById(R.id.home_layout));
        // The test expects "" for a key the load never wrote.
        assertEquals("", Globals.loadPreferences(controller.get(), "hours"));
    }

    @Test
    public void noConnectionShowsTheDialogAndLoadsNothing() throws Exception {
        SalonServer.start();
        // The active network is cleared before setup, so SpaHome starts with no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Cleared so the isEmpty check at the end reflects this run, not an earlier one.
        Globals.menu.clear();
        SpaHome home = Robolectric.buildActivity(SpaHome.class).setup().get();
        Launcher.settle(2600);
        // The home layout still appears after the splash; only the load and the dialog differ.
        assertNotNull("home layout after the splash", home.findViewById(R.id.home_layout));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no-connection dialog", dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertEquals("Please check your internet connection and try again later.", shadowOf(dialog).getMessage().toString());
        // Not cancelable, so back cannot close it and OK is the only way out.
        assertFalse("the dialog cannot be dismissed", shadowOf(dialog).isCancelable());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // its OK calls System.exit(0): not clicked here. Nothing was loaded.
        Launcher.settle(1000);
        assertEquals("", Globals.loadPreferences(home, "hours"));
        assertTrue(Globals.menu.isEmpty());
    }
}
