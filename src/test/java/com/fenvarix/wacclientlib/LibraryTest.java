/*
 * Runs the client library's parts inside Robolectric activities and reaches the running server
 * through the store, waitFor, alert and alertText helpers inherited from HomeTestBase. Each test
 * builds its own host, drives the object directly and checks what shows: alert text, dialog state,
 * action bar, finishing flag or a stored client row. Tests that change the first stored client
 * copy its row first and put it back in a finally block, so later tests see the original profile.
 * Two classes that can't be reached directly are built by reflection after their constructors are
 * made accessible.
 */
package com.fenvarix.wacclientlib;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.fenvarix.evesalon.HomeTestBase;
import com.fenvarix.wacclientlib.adapters.DialogItemsRvAdapter;
import com.fenvarix.wacclientlib.constants.LibGlobals;
import com.fenvarix.wacclientlib.constants.NetworkGlobals;
import com.fenvarix.wacclientlib.handlers.ProfileHandler;
import com.fenvarix.wacclientlib.pojos.GetClientProfileVo;

import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The library's profile handler, list dialog adapter, base screen and HTTP retry rule. */
public class LibraryTest extends HomeTestBase {

    /** ProfileHandler loads the client's profile into the Vo, checks it field by field and saves it; the server's refusal is shown. */
    @Test
    public void profileHandler() throws Exception {
        // Copy of the first client's row, taken before the handler edits it; the finally block
        // restores it even when an assertion fails partway.
        Map<String, String> jane = new LinkedHashMap<>(store.clients().get(0));
        try {
            Activity host = Robolectric.setupActivity(Activity.class);
            // The handler reads slc_id and client_id from preferences when it is built, so these
            // must be saved first; they are the ids under which Jane's profile loads.
            LibGlobals.savePreferences(host, "slc_id", "5001");
            LibGlobals.savePreferences(host, "client_id", "9001");
            GetClientProfileVo vo = new GetClientProfileVo();
            // One-element array so the lambda can record that the change-password callback ran,
            // since it can't assign a local boolean.
            boolean[] changePassword = {false};
            ProfileHandler handler = new ProfileHandler(host, vo, () -> changePassword[0] = true);
            // The profile loads in the background after construction, and a non-null first name is
            // the sign that the Vo has been filled.
            waitFor(() -> vo.getFirstname() != null);
            assertEquals("Jane/Doe/jane@example.com/5551234567", vo.getFirstname() + "/" + vo.getLastname() + "/" + vo.getEmail() + "/" + vo.getPhone());
            assertEquals("https://api.example/img/avatar.png", vo.getImage());

            TextView save = new TextView(host);
            // Each row is first name, last name, email, phone and the expected alert as
            // title/message; each row breaks one field while every field before it is valid, so
            // the alert names that field, e.g. the nine-digit phone gives the 10-digit message.
            String[][] cases = {{"", "Doe", "jane@example.com", "5551234567", "First Name/Please enter first name"},
                    {"Jane", "", "jane@example.com", "5551234567", "Last Name/Please enter last name"},
                    {"Jane", "Roe", "jane@", "5551234567", "Email/Please enter a valid email address"},
                    {"Jane", "Roe", "jane@example.com", "", "Mobile/Please enter mobile number"},
                    {"Jane", "Roe", "jane@example.com", "555123456", "Mobile/Mobile number should be 10 digits long."}};
            for (String[] c : cases) {
                vo.setFirstname(c[0]);
                vo.setLastname(c[1]);
                vo.setEmail(c[2]);
                vo.setPhone(c[3]);
                handler.saveYourProfileClick(save, vo);
                assertEquals(c[4], alertText());
            }
            // None of the refused saves reached the server: the stored last name is still Doe
            // although Roe was set in later rows.
            assertEquals("Doe", store.clients().get(0).get("lastname"));
            // A 10-digit phone makes every field pass, so this save goes to the server and stores
            // Roe with the new number.
            vo.setPhone("5550001111");
            handler.saveYourProfileClick(save, vo);
            waitFor(() -> alertText().startsWith("Success"));
            assertEquals("Success/Your profile has been updated.", alertText());
            assertEquals("Roe/5550001111", store.clients().get(0).get("lastname") + "/" + store.clients().get(0).get("phone"));
            // Pressing OK on the success alert finishes the host; idling the main looper runs the
            // queued work before isFinishing is read.
            alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(host.isFinishing());

            // The change-password click hands off to the callback given to the constructor.
            handler.onChangePasswordClick(save);
            assertTrue(changePassword[0]);

            // An slc_id that matches no client makes the server refuse the save; its message is
            // shown under an empty title.
            LibGlobals.savePreferences(host, "slc_id", "42");
            handler.saveYourProfileClick(save, vo);
            waitFor(() -> alertText().contains("found"));
            assertEquals("/Client not found", alertText());
        } finally {
            store.clients().get(0).putAll(jane);
        }
    }

    /** The list dialog's rows show the strings; a tap does nothing until a listener is set, then closes the dialog and reports the pick. */
    @Test
    public void dialogItems() {
        Activity host = Robolectric.setupActivity(Activity.class);
        Dialog dialog = new Dialog(host);
        // The dialog is shown and the looper idled first, so the later isShowing checks measure
        // the adapter's dismiss and not a dialog that never opened.
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        DialogItemsRvAdapter adapter = new DialogItemsRvAdapter(dialog, Arrays.asList("Cash", "Card"));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // The holder is created and bound by hand at position 1, so its row holds Card, the second
        // string.
        DialogItemsRvAdapter.MyViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(2, adapter.getItemCount());
        assertEquals("Card", ((TextView) row.itemView.findViewById(R.id.tv_option)).getText().toString());
        // With no listener set the tap does nothing and the dialog stays open.
        row.itemView.performClick();
        assertTrue(dialog.isShowing());
        String[] picked = {null};
        // The listener gets the option text and its position; joining them gives Card1 for this
        // row.
        adapter.setOnItemClickListener((option, position) -> picked[0] = option + position);
        row.itemView.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Card1", picked[0]);
    }

    /** A screen built on BaseActivity, under a theme with an action bar. */
    public static class Screen extends BaseActivity {
        /**
         * Static so the test can set it before each menu is built; enableOption1Menu returns it
         * and so decides whether option 1 is visible.
         */
        static boolean option1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be set before super.onCreate so the window has an action bar;
            // otherwise getActionBar would be null when the test reads the title and display
            // options.
            setTheme(android.R.style.Theme_Holo_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected String getActivityTitle() {
            return "My Screen";
        }

        @Override
        protected boolean enableOption1Menu(MenuItem item) {
            return option1;
        }
    }

    /** BaseActivity: title and up arrow; option 1 shows only when the screen enables it; up goes back. */
    @Test
    public void baseActivity() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        assertEquals("My Screen", screen.getActionBar().getTitle());
        assertTrue((screen.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Each state is checked on a fresh menu, so a visible item from the first pass can't carry
        // into the second.
        for (boolean shown : new boolean[]{false, true}) {
            Screen.option1 = shown;
            Menu menu = new RoboMenu(screen);
            assertTrue(screen.onCreateOptionsMenu(menu));
            assertEquals(shown, menu.findItem(R.id.menu_base_option_1).isVisible());
        }
        // android.R.id.home is the up arrow; handling it returns true and finishes the screen.
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(screen.isFinishing());
    }

    /**
     * Builds a context that looks like the request was already sent, using the attribute keys
     * HttpClient's execution context sets for the sent flag and the current request, which a retry
     * handler reads.
     */
    static HttpContext sent(HttpUriRequest request) {
        HttpContext c = new BasicHttpContext();
        c.setAttribute("http.request_sent", true);
        c.setAttribute("http.request", request);
        return c;
    }

    /** io.card.payment.RequestRetryHandler: up to two retries; never after an interrupt or a failed handshake; a sent POST is not repeated unless no answer came. */
    @Test
    public void retryRule() throws Exception {
        // The handler class isn't public, so its no-arg constructor is opened through reflection.
        Constructor<?> make = Class.forName("io.card.payment.RequestRetryHandler").getDeclaredConstructor();
        make.setAccessible(true);
        HttpRequestRetryHandler retry = (HttpRequestRetryHandler) make.newInstance();
        HttpContext unsent = new BasicHttpContext();
        // Execution count 2 is retried and 3 is not, so at most two retries follow the first
        // attempt.
        assertTrue(retry.retryRequest(new IOException(), 2, unsent));
        assertFalse(retry.retryRequest(new IOException(), 3, unsent));
        assertFalse(retry.retryRequest(new InterruptedIOException(), 1, unsent));
        assertFalse(retry.retryRequest(new SSLHandshakeException("handshake"), 1, unsent));
        // A sent POST isn't repeated after a plain IOException, but NoHttpResponseException means
        // no reply came, so it is; a sent GET may always be repeated.
        assertFalse(retry.retryRequest(new IOException(), 1, sent(new HttpPost("https://api.example/"))));
        assertTrue(retry.retryRequest(new NoHttpResponseException("none"), 1, sent(new HttpPost("https://api.example/"))));
        assertTrue(retry.retryRequest(new IOException(), 1, sent(new HttpGet("https://api.example/"))));
    }

    /** Request fields: cancelAppt stamps today's date, months from 1; with no push id the udid is the device's ANDROID_ID; a form post keeps non-Latin-1 text. */
    @Test
    public void requestFields() throws Exception {
        // Only the first field cancelAppt adds is checked; its value starts with the date in
        // yyyy-M-d form plus a space, so months count from 1 and neither month nor day is
        // zero-padded.
        List<NameValuePair> cancel = new ArrayList<>();
        new LibServerMethod().cancelAppt("https://api.example/none/", cancel);
        assertTrue(cancel.get(0).getValue().startsWith(new SimpleDateFormat("yyyy-M-d ", Locale.US).format(new Date())));

        // An empty RegistrationId makes getUdid fall back to the device's ANDROID_ID, which is set
        // here so the expected value is known.
        LibGlobals.RegistrationId = "";
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c4e71b05d86");
        assertEquals("3f2a9c4e71b05d86", LibServerMethod.getUdid());

        // Same copy and restore of the first client as in the profile test.
        Map<String, String> jane = new LinkedHashMap<>(store.clients().get(0));
        try {
            List<NameValuePair> form = new ArrayList<>();
            form.add(new BasicNameValuePair("salon_id", LibGlobals.getSalonId()));
            form.add(new BasicNameValuePair("slc_id", "5001"));
            // Ł lies outside Latin-1, so finding it unchanged in the store shows postParams
            // encodes the form in a way that keeps it.
            form.add(new BasicNameValuePair("firstname", "\u0141ucja"));
            assertTrue(NetworkGlobals.postParams("https://service.example/ws_clientprofile/updateClientProfile/", form).contains("updated"));
            assertEquals("\u0141ucja", store.clients().get(0).get("firstname"));
        } finally {
            store.clients().get(0).putAll(jane);
        }
    }

    /** A share whose picture can't be had closes its wait dialog and opens no chooser. */
    @Test
    public void shareWithoutPicture() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The share task is built by reflection with the host, an image URL and two text strings.
        Constructor<?> make = Class.forName("com.fenvarix.wacclientlib.constants.SendIntentWithImageAttachmentAsync")
                .getDeclaredConstructor(Activity.class, String.class, String.class, String.class);
        make.setAccessible(true);
        AsyncTask<String, Void, Bitmap> share = (AsyncTask<String, Void, Bitmap>) make.newInstance(host, "https://api.example/img/none.png", "Hi", "Body");
        share.execute();
        // execute runs onPreExecute on the calling thread, so the wait dialog is already the
        // latest dialog.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // The image URL gives no picture; the task must still close the dialog, and then no
        // chooser activity has been started.
        waitFor(() -> !wait.isShowing());
        assertFalse(wait.isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
