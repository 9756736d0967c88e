/*
 * Robolectric tests of SpaHome's buttons, footers, header, push handling, geofence alarm, version
 * prompt and permission flow. Each test starts SpaHome with start and checks the intent, dialog or
 * stored value that follows. Config edits go through config(), and every test that changes a value
 * puts it back in a finally block so later tests see the file's data. The helpers share one
 * pattern: they drain next() until it returns null before acting, so the intent read afterwards
 * belongs to that action.
 */
package com.fenvarix.evesalon;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.fenvarix.evesalon.appointments.AppointmentList;
import com.fenvarix.evesalon.appointments.AvailableApptList;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.events.EventsList;
import com.fenvarix.evesalon.gallery.Gallery;
import com.fenvarix.evesalon.geofence.GeofenceReceiver;
import com.fenvarix.evesalon.giftcards.GiftcardMain;
import com.fenvarix.evesalon.imagegallery.ImageAlbum;
import com.fenvarix.evesalon.integration.BookLogin;
import com.fenvarix.evesalon.integration.ConfirmAppts;
import com.fenvarix.evesalon.lottery.ScratchOff;
import com.fenvarix.evesalon.loyalty.LoyaltyRegister;
import com.fenvarix.evesalon.modules.Blog;
import com.fenvarix.evesalon.modules.Menu;
import com.fenvarix.evesalon.modules.Specials;
import com.fenvarix.evesalon.reviews.ReviewDetail;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's buttons, bars and background work, each run from SpaHome against the server stand-in, and the branches they rest on. */
public class HomeJobsTest extends HomeTestBase {
    /**
     * Used for the push intent's category and package, the end of the share text, the store link
     * and the settings URI.
     */
    static final String PKG = "com.fenvarix.evesalon";

    /** The config load's branches: a missing required key stops the load there; a missing section skips only itself. */
    @Test
    public void configWithKeysMissing() throws Exception {
        // remove returns the removed element, kept so the finally block can put it back. Without
        // salon_longitude, hours is still stored, but the menu stays empty and booking_types stays
        // "".
        JsonElement lon = config().remove("salon_longitude");
        try {
            // Cleared so isEmpty shows this start loaded no menu.
            Globals.menu.clear();
            SpaHome a = start(null);
            assertEquals(config().get("config_hours").getAsString(), Globals.loadPreferences(a, "hours"));
            assertTrue(Globals.menu.isEmpty());
            assertEquals("", Globals.loadPreferences(a, "booking_types"));
        } finally {
            config().add("salon_longitude", lon);
        }
        JsonElement social = config().remove("social_media");
        try {
            // With only social_media gone, the social list stays empty while reviews (2), menu (1)
            // and booking_types still load, so the load carries on past the skipped section.
            SpaHome a = start(null);
            assertTrue(Globals.socialmodels.isEmpty());
            assertEquals(2, Globals.reviewsmodels.size());
            assertEquals(1, Globals.menu.size());
            assertFalse(Globals.loadPreferences(a, "booking_types").isEmpty());
        } finally {
            config().add("social_media", social);
        }
    }

    /** Each home button ic1..ic12 leads where SpaHome.onClick sends it. */
    @Test
    public void homeButtons() throws Exception {
        SpaHome a = start(null);
        // ic1 starts nothing directly; it shows a two-item chooser, and item 1 opens Reservation.
        assertNull(tap(a, R.id.ic1));
        assertEquals(Arrays.asList("Book Online", "Request a new Appt"), Arrays.asList(shadowOf(alert()).getItems()));
        assertOpens(Reservation.class, choose(1));
        // Each row holds a button id, the expected screen and the expected module_id extra. A 0
        // matches an intent without that extra, since getIntExtra falls back to 0. b[2] is an
        // Integer, and the int it is compared with is boxed, so both sides are Integers.
        Object[][] buttons = {{R.id.ic2, Menu.class, 10282}, {R.id.ic3, GiftcardMain.class, 0},
                {R.id.ic4, BookLogin.class, 0}, {R.id.ic5, EventsList.class, 10291}, {R.id.ic6, Gallery.class, 4938},
                {R.id.ic7, Gallery.class, 13616}, {R.id.ic10, Staff2List.class, 10284}, {R.id.ic11, Blog.class, 0},
                {R.id.ic12, ScratchOff.class, 0}};
        for (Object[] b : buttons) {
            Intent i = tap(a, (Integer) b[0]);
            assertOpens((Class<?>) b[1], i);
            assertEquals(b[2], i.getIntExtra("module_id", 0));
        }
        // ic8 leaves the app: it views the salon URL instead of opening a screen.
        Intent web = tap(a, R.id.ic8);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Globals.SALON_URL, web.getDataString());
        // The address has to reach the server's newsletter list, checked through store below.
        signUp(a, R.id.ic9, "ann@example.com");
        assertEquals("Success/Your email address successfully added for Newsletter", alertText());
        assertTrue(store.newsletter().contains("ann@example.com"));
    }

    /** ic9 posts the address unchecked: the server's msg 0 (no address) shows the error alert. */
    @Test
    public void newsletterRefused() throws Exception {
        signUp(start(null), R.id.ic9, "ann at home");
        assertEquals("Error/Error occured. Please try again later", alertText());
        assertFalse(store.newsletter().contains("ann at home"));
    }

    /** HomeFooter hands its clicks to the home screen and to CorporateOfficeActivity. */
    @Test
    public void homeFooter() throws Exception {
        SpaHome a = start(null);
        // On the home screen the footer's specials button is hidden and special is used instead;
        // CorporateOfficeActivity below does the reverse.
        assertEquals(View.GONE, a.findViewById(R.id.specials).getVisibility());
        assertOpens(Specials.class, tap(a, R.id.special));
        assertOpens(ImageAlbum.class, tap(a, R.id.beforeafter));
        assertOpens(Messages.class, tap(a, R.id.messages));
        // myaccount depends on state: without slc_id it opens BookLogin, with slc_id it opens
        // ConfirmAppts, and with integration off it opens AppointmentList.
        assertOpens(BookLogin.class, tap(a, R.id.myaccount));
        Globals.savePreferences(a, "slc_id", "5001");
        assertOpens(ConfirmAppts.class, tap(a, R.id.myaccount));
        // The flag is static, so it is set back to 1 in finally for later tests.
        Globals.IS_INTEGRATION_ENABLED = 0;
        try {
            assertOpens(AppointmentList.class, tap(a, R.id.myaccount));
        } finally {
            Globals.IS_INTEGRATION_ENABLED = 1;
        }
        CorporateOfficeActivity c = Robolectric.buildActivity(CorporateOfficeActivity.class).setup().get();
        assertEquals(View.GONE, c.findViewById(R.id.special).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.beforeafter).getVisibility());
        assertOpens(Specials.class, tap(c, R.id.specials));
        assertOpens(Messages.class, tap(c, R.id.messages));
        assertOpens(ConfirmAppts.class, tap(c, R.id.myaccount));
        // finish is tapped on both screens, and each must be finishing afterwards.
        tap(c, R.id.finish);
        tap(a, R.id.finish);
        assertTrue(c.isFinishing() && a.isFinishing());
    }

    /** dyService with no module shows "Not found", with one opens it, with several offers a chooser. */
    @Test
    public void moduleChooser() throws Exception {
        SpaHome a = start(null);
        // Emptying events gives the zero-module case: no intent, and an alert titled with the
        // section name.
        Globals.events.clear();
        assertNull(tap(a, R.id.ic5));
        assertEquals("Events/Not found", alertText());
        // The config gives Menu one module, so the tap opens it directly with that module's name
        // as the title.
        Intent one = tap(a, R.id.ic2);
        assertOpens(Menu.class, one);
        assertEquals("Services", one.getStringExtra("title"));
        // A second module turns the same tap into a chooser listing both names in order. Item 1 is
        // the added one, so its module_id 10300 travels in the extra.
        Globals.menu.add(module(10300, "Bridal"));
        assertNull(tap(a, R.id.ic2));
        assertEquals("Choose an option to continue", shadowOf(alert()).getTitle());
        assertEquals(Arrays.asList("Services", "Bridal"), Arrays.asList(shadowOf(alert()).getItems()));
        Intent chosen = choose(1);
        assertOpens(Menu.class, chosen);
        assertEquals(10300, chosen.getIntExtra("module_id", 0));
    }

    /** The Footer of an inner screen (ic11's Blog) goes home, calls the salon, shares the app, opens its screens. */
    @Test
    public void footer() throws Exception {
        // Blog, reached by ic11, serves as the inner screen, and open starts it from the tap's
        // intent.
        Activity blog = open(tap(start(null), R.id.ic11));
        Intent home = tap(blog, R.id.footer_home);
        assertOpens(SpaHome.class, home);
        // Exactly these two flags, so an existing SpaHome is brought back instead of a new one
        // being stacked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        Intent call = tap(blog, R.id.footer_call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + config().get("config_phone").getAsString(), call.getDataString());
        Intent share = shared(tap(blog, R.id.footer_share));
        assertEquals(Globals.SALON_NAME, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(Globals.PLAY_STORE_SHARE + PKG));
        // ids and screens are parallel: ids[i] must open screens[i].
        int[] ids = {R.id.footer_hours, R.id.footer_map, R.id.footer_about, R.id.footer_loyalty, R.id.footer_suggest};
        Class<?>[] screens = {Hours.class, DirectionsHome.class, AboutUs.class, LoyaltyRegister.class, ContactForm.class};
        for (int i = 0; i < ids.length; i++) assertOpens(screens[i], tap(blog, ids[i]));
    }

    /** The Header's info, back, directions, and its share per screen (Blog, its posts, DirectionsHome). */
    @Test
    public void header() throws Exception {
        Activity blog = open(tap(start(null), R.id.ic11));
        assertOpens(ContactUs.class, tap(blog, R.id.abt_info));
        // Row 1's post shares plain text through later, because its share click finishes on
        // another thread. Row 0's post shares an image as EXTRA_STREAM.
        Activity post = open(row(blog, R.id.listView1, 1));
        Intent text = shared(later(post, R.id.shareimage1));
        assertEquals("text/plain", text.getType());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("Extended Saturday Hours"));
        Intent image = shared(later(open(row(blog, R.id.listView1, 0)), R.id.shareimage));
        assertNotNull(image.getParcelableExtra(Intent.EXTRA_STREAM));
        // The map footer opens DirectionsHome, whose directions button builds
        // google.navigation:q=latitude,longitude from the config.
        Intent nav = tap(open(tap(blog, R.id.footer_map)), R.id.footer_directions);
        assertEquals("google.navigation:q=" + config().get("salon_latitude").getAsString() + ","
                + config().get("salon_longitude").getAsString(), nav.getDataString());
        // abt_back finishes the post screen it sits on.
        tap(post, R.id.abt_back);
        assertTrue(post.isFinishing());
    }

    /** GCM registration posts the token; a message shows a notification whose tap routes SpaHome by its type. */
    @Test
    public void push() throws Exception {
        // Set before start, so the registration sends a known ANDROID_ID, which must come back as
        // the stored token's value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        SpaHome a = start(null);
        // Robolectric records a started service but does not run it, so runGcmService runs it by
        // hand after each trigger.
        runGcmService();
        waitFor(() -> store.pushTokens().containsKey(Globals.RegistrationId));
        assertEquals("9774d56d682e549c", store.pushTokens().get(Globals.RegistrationId));
        // A broadcast addressed to the app's package and category, carrying type 2 and the text,
        // which should start the GCM service again.
        a.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(PKG).setPackage(PKG)
                .putExtra("type", "2").putExtra("message", "Spring offer"));
        runGcmService();
        NotificationManager nm = a.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(nm).getNotification(1) != null);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Spring offer", shadowOf(n).getContentText());
        // The notification's PendingIntent holds the intent SpaHome gets on a tap; route delivers
        // it, and type 2 leads to Specials.
        assertOpens(Specials.class, route(shadowOf(n.contentIntent).getSavedIntent()));
    }

    /** The notification types: 1 at a cold start, then 2, 6, 10, 12 and another one while SpaHome runs (onNewIntent). */
    @Test
    public void pushTypesRoute() throws Exception {
        // Type 1 comes in the starting intent, so it is handled at creation and its screen is the
        // next one started.
        start(new Intent().putExtra("type", "1").putExtra("message", "How was your visit?"));
        assertOpens(ReviewDetail.class, next());
        Object[][] routes = {{"2", Specials.class}, {"6", ScratchOff.class}, {"10", AvailableApptList.class},
                {"12", GiftcardMain.class}};
        for (Object[] r : routes) assertOpens((Class<?>) r[1], route(push((String) r[0], "m")));
        // Type 3 opens no screen and shows its message in an "Alert" dialog instead.
        assertNull(route(push("3", "Closed on Monday.")));
        assertEquals("Alert/Closed on Monday.", alertText());
    }

    /** After the config load the geofence alarm is set while "geo_value" is on, and cancelled once it is off. */
    @Test
    public void geofenceAlarm() throws Exception {
        SpaHome a = start(null);
        ShadowAlarmManager alarms = shadowOf(a.getSystemService(AlarmManager.class));
        // Only the next alarm is read; it must repeat every 10000 ms and target GeofenceReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(10000, alarm.getIntervalMs());
        assertOpens(GeofenceReceiver.class, shadowOf(alarm.operation).getSavedIntent());
        // commit writes synchronously, so the second start reads geo_value as false.
        a.getSharedPreferences("settings", 0).edit().putBoolean("geo_value", false).commit();
        start(null);
        // The same ShadowAlarmManager is now empty, so the restart cancelled the earlier alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(a.getSharedPreferences("PlusApp", 0).getBoolean("start", false));
    }

    /** CheckVersion runs after the config load and prompts only when the server's version is newer. */
    @Test
    public void versionCheck() throws Exception {
        start(null);
        // The settle gives a prompt time to appear; with the file's version none should, so
        // alertText stays "".
        Launcher.settle(1000);
        assertEquals("", alertText());
        // 1.1 is newer than the app's version, so the next start prompts; the finally block
        // restores 1.0.
        config().addProperty("app_version", "1.1");
        try {
            start(null);
            waitFor(() -> !alertText().isEmpty());
        } finally {
            config().addProperty("app_version", "1.0");
        }
        assertEquals(Globals.SALON_NAME + "/Please download latest " + Globals.SALON_NAME + " app from google playstore.", alertText());
        // The prompt's positive button opens the store link for this package.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.settle(100);
        assertEquals(Globals.PLAY_STORE_SHARE + PKG, next().getDataString());
    }

    /** SpaHome asks for its permissions; a refusal with a rationale asks again, one without opens the settings once. */
    @Test
    public void runtimePermissions() throws Exception {
        SpaHome a = start(null);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        String[] all = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE};
        assertEquals(888, asked.requestCode);
        // assertArrayEquals checks order as well, so the request must list the permissions exactly
        // as in all.
        assertArrayEquals(all, asked.requestedPermissions);
        // Everything except CAMERA at index 1 is granted. results leaves the other entries at 0,
        // which is PERMISSION_GRANTED, and marks only index 1 denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Arrays.copyOf(all, 1));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Arrays.copyOfRange(all, 2, all.length));
        int[] results = new int[all.length];
        results[1] = PackageManager.PERMISSION_DENIED;
        // With a rationale to show, the refusal asks again for CAMERA alone.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        a.onRequestPermissionsResult(888, all, results);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // Without a rationale, the refusal shows a toast and opens the app's details settings.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        a.onRequestPermissionsResult(888, all, results);
        assertEquals("CAMERA  Permission Required.", ShadowToast.getTextOfLatestToast());
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + PKG, settings.getDataString());
        // Pausing and resuming stands for coming back from settings; after it, another refusal
        // must not open them again.
        home.pause().resume();
        while (next() != null) ;
        a.onRequestPermissionsResult(888, all, results);
        assertNull("back without it, the settings don't open again", next());
    }

    static Intent push(String type, String message) {
        // Aimed at SpaHome, carrying the type and message extras that routing reads.
        return new Intent(RuntimeEnvironment.getApplication(), SpaHome.class).putExtra("type", type).putExtra("message", message);
    }

    /** Brings the running SpaHome a notification's intent (it is singleTop) and returns the screen it starts. */
    Intent route(Intent open) throws Exception {
        while (next() != null) ;
        // Earlier started intents are drained first, so the one returned comes from this delivery;
        // newIntent hands it over as a running singleTop activity would receive it.
        home.newIntent(open);
        Launcher.settle(300);
        // Null when the type starts no screen, as type 3 does.
        return next();
    }

    /** Runs the GCMIntentService the stand-in's GCMBroadcastReceiver started, as the system would. */
    static void runGcmService() throws Exception {
        Launcher.settle(100);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Fails unless the next started service is GCMIntentService.
        assertOpens(GCMIntentService.class, service);
        // create then startCommand with flags 0 and start id 1 run the service as a system start
        // would.
        Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
    }

    /** Taps a view whose click works on another thread (the Header's share) and waits for what it starts. */
    static Intent later(Activity a, int id) throws Exception {
        while (next() != null) ;
        a.findViewById(id).performClick();
        // A one-slot array lets the lambda keep the intent it polls for.
        Intent[] got = {null};
        // Each poll consumes one started intent, and the first non-null one is kept.
        waitFor(() -> (got[0] = next()) != null);
        return got[0];
    }

    /** The intent a share chooser offers. */
    static Intent shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The offered intent is the chooser's EXTRA_INTENT, read back as a Parcelable.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
