/*
 * Opens each info screen after SpaHome has started against SalonServer, then checks what it shows
 * against the server's store and config and which intents its buttons start. Every test first
 * calls start(null) from HomeTestBase. A screen is then opened either from a hand-built intent or
 * by tapping SpaHome and opening the intent that tap returns. Tests that change the config or the
 * notifications do so inside try/finally, so later tests see the usual values. The text and child
 * helpers read TextView text by id, or find a view among the map view's children by its exact
 * text.
 */
package com.fenvarix.evesalon;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.gallery.Gallery;
import com.fenvarix.evesalon.giftcards.GiftcardMain;
import com.fenvarix.evesalon.home.MultiSalonHome;
import com.fenvarix.evesalon.reviews.ReviewsList;
import com.fenvarix.evesalon.webview.WebviewLoad;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The info screens after SpaHome's start against the server stand-in. Each screen opens from the intent its
 * caller sends (the Footer's, the Header's, HomeFooter's, or the host's for MapHome and CorporateOfficeActivity).
 */
public class InfoScreensTest extends HomeTestBase {

    /** About us shows ABOUT_US's text; its team button offers the team modules on About us; FAQ opens its page. */
    @Test
    public void aboutUs() throws Exception {
        // start(null) takes SpaHome through the splash and the config load; the activity it
        // returns only serves as the intent's context.
        AboutUs about = open(new Intent(start(null), AboutUs.class));
        // The content can still be empty after open's settle, so this polls, for up to waitFor's
        // ten seconds, until text appears.
        waitFor(() -> text(about, R.id.content).length() > 0);
        // The shown text is the config's about-us value plus one trailing newline.
        assertEquals(config().get("config_aboutus").getAsString() + "\n", text(about, R.id.content));
        // Globals.staff2 is static, so this module stays in it after the test; item 1 of the
        // chooser is expected to carry its id 10301.
        Globals.staff2.add(module(10301, "Colour Team"));
        // The team button shows a dialog instead of starting a screen, so tap returns null.
        assertNull(tap(about, R.id.ourteam));
        // Unwrapping the dialog's ContextWrapper checks that the dialog was built on AboutUs and
        // not on SpaHome.
        assertSame(about, ((ContextWrapper) alert().getContext()).getBaseContext());
        Intent team = choose(1);
        assertOpens(Staff2List.class, team);
        assertEquals(10301, team.getIntExtra("module_id", 0));
        Intent faq = tap(about, R.id.faq);
        assertOpens(WebviewLoad.class, faq);
        assertEquals("FAQ", faq.getStringExtra("title"));
    }

    /** Hours shows HOURS's text; its newsletter refuses a wrong address and posts a right one; the team opens. */
    @Test
    public void hours() throws Exception {
        Hours hours = open(new Intent(start(null), Hours.class));
        assertEquals(config().get("config_hours").getAsString(), text(hours, R.id.content));
        // The first address gets the invalid-address toast and never reaches the store's
        // newsletter list; the second gets the success alert and is stored.
        signUp(hours, R.id.newsletter, "bob@home");
        assertEquals("Please enter valid email address.", ShadowToast.getTextOfLatestToast());
        assertFalse(store.newsletter().contains("bob@home"));
        signUp(hours, R.id.newsletter, "bob@example.com");
        assertEquals("Success/Your email address successfully added for Newsletter", alertText());
        assertTrue(store.newsletter().contains("bob@example.com"));
        assertOpens(Staff2List.class, tap(hours, R.id.ourteam));
    }

    /** Contact us shows CONTACT_US's text and address; its Header hides info and share. */
    @Test
    public void contactUs() throws Exception {
        ContactUs contact = open(new Intent(start(null), ContactUs.class));
        assertEquals(config().get("config_contactus").getAsString() + "\nEmail:" + config().get("config_emailid").getAsString(),
                text(contact, R.id.textView2));
        assertEquals(View.INVISIBLE, contact.findViewById(R.id.abt_info).getVisibility());
        assertEquals(View.INVISIBLE, contact.findViewById(R.id.shareimage).getVisibility());
    }

    /** The suggestions form wants every field and a valid address, then posts CONTACT_FORM and goes back; a refused
     *  post says so and keeps the form. */
    @Test
    public void contactForm() throws Exception {
        ContactForm form = open(new Intent(start(null), ContactForm.class));
        // fields and values are parallel arrays, and the loop fills only the first four, leaving
        // the message empty so that the all-details toast appears first.
        int[] fields = {R.id.name, R.id.email, R.id.phone, R.id.subject, R.id.message};
        String[] values = {"Ann Lee", "ann@example", "5550101", "Parking", "Please add a bike rack."};
        for (int i = 0; i < 4; i++) ((EditText) form.findViewById(fields[i])).setText(values[i]);
        tap(form, R.id.send);
        assertEquals("Please enter all details", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.message)).setText(values[4]);
        // With every field now filled, "ann@example" fails the address check.
        tap(form, R.id.send);
        assertEquals("Please enter valid email address", ShadowToast.getTextOfLatestToast());
        // The count is recorded so that the later checks measure only what this test posts.
        int before = store.messages().size();
        ((EditText) form.findViewById(R.id.email)).setText("ann@example.com");
        ((EditText) form.findViewById(R.id.message)).setText(" ");
        // A message of a single space gets the error alert rather than a toast: nothing is stored
        // and the form stays open.
        tap(form, R.id.send);
        assertEquals("Error/Please try again later", alertText());
        assertEquals(before, store.messages().size());
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.message)).setText(values[4]);
        tap(form, R.id.send);
        assertEquals("Thank you!/Your message has been sent successfully.", alertText());
        assertEquals(before + 1, store.messages().size());
        // The count grew by exactly one, so index before is the message this send posted.
        Map<String, String> sent = store.messages().get(before);
        assertEquals("ann@example.com Parking Please add a bike rack.", sent.get("email") + " " + sent.get("subject") + " " + sent.get("message"));
        // Confirming the success alert finishes the form.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.settle(100);
        assertTrue(form.isFinishing());
    }

    /** Messages lists URL_NOTIFICATIONS; with none it says "No messages found" and goes back. */
    @Test
    public void messages() throws Exception {
        SpaHome a = start(null);
        // tap returns the intent the messages button started, and open builds Messages from it.
        Messages list = open(tap(a, R.id.messages));
        ListView rows = list.findViewById(R.id.messageList);
        JsonArray sent = store.salon().getAsJsonArray("notifications");
        assertEquals(sent.size(), rows.getAdapter().getCount());
        // Row 1 is checked against notification 1, joining type, push_message and sent_on in the
        // same order as the title, description and date views.
        View row = rows.getAdapter().getView(1, null, rows);
        JsonObject n = sent.get(1).getAsJsonObject();
        assertEquals(n.get("type").getAsString() + n.get("push_message").getAsString() + n.get("sent_on").getAsString(),
                text(row, R.id.message_title) + text(row, R.id.message_desc) + text(row, R.id.textdate));
        // An empty array replaces the notifications for the second open; finally puts the saved
        // array back even when open throws.
        store.salon().add("notifications", new JsonArray());
        try {
            list = open(tap(a, R.id.messages));
        } finally {
            store.salon().add("notifications", sent);
        }
        // The empty-list alert has no title, so alertText begins with its slash.
        assertEquals("/No messages found", alertText());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.settle(100);
        assertTrue(list.isFinishing());
    }

    /** Directions puts the marker at the config's position and its button starts navigation there. */
    @Test
    public void directions() throws Exception {
        // The position must be in the config before start so that the config load reads it;
        // finally sets the usual coordinates back.
        config().addProperty("salon_latitude", "40.7411");
        config().addProperty("salon_longitude", "-74.0018");
        SpaHome a;
        try {
            a = start(null);
        } finally {
            config().addProperty("salon_latitude", "40.7334941");
            config().addProperty("salon_longitude", "-73.998766");
        }
        DirectionsHome map = open(new Intent(a, DirectionsHome.class));
        // The map fragment's view holds its marker, camera and info-window entries as TextView
        // children, which child matches by exact text.
        ViewGroup view = (ViewGroup) map.getFragmentManager().findFragmentById(R.id.map).getView();
        assertNotNull(child(view, "\u25BC " + Globals.SALON_NAME + "  (40.7411,-74.0018)"));
        assertNotNull(child(view, "Camera 40.7411,-74.0018, zoom 17.0"));
        assertEquals(View.VISIBLE, child(view, Globals.SALON_NAME).getVisibility());
        // The navigation button's intent carries a google.navigation URI with the same coordinates
        // as the marker.
        assertEquals("google.navigation:q=40.7411,-74.0018", tap(map, R.id.navigation).getDataString());
    }

    /** The host's MapHome opens a salon from a marker's info window; CorporateOfficeActivity's six icons. */
    @Test
    public void salonMapAndCorporateOffice() throws Exception {
        start(null);
        // MapHome is built without an intent, as the host starts it.
        MapHome salons = Robolectric.buildActivity(MapHome.class).setup().get();
        ViewGroup view = (ViewGroup) salons.getFragmentManager().findFragmentById(R.id.map).getView();
        // Clicking the marker opens its info window; the loop below then drains the started
        // intents, so next() sees only what the info-window click starts.
        child(view, "\u25BC Harbor Studio - Los Gatos  (37.230177,-121.981824)").performClick();
        while (next() != null) ;
        child(view, "Harbor Studio - Los Gatos").performClick();
        assertOpens(MultiSalonHome.class, next());
        CorporateOfficeActivity office = Robolectric.buildActivity(CorporateOfficeActivity.class).setup().get();
        // icons leaves out c_ic5, which shows a chooser instead of starting a screen and is
        // checked after the loop.
        int[] icons = {R.id.c_ic1, R.id.c_ic2, R.id.c_ic3, R.id.c_ic4, R.id.c_ic6};
        Class<?>[] screens = {ContactUs.class, AboutUs.class, GiftcardMain.class, Staff2List.class, ReviewsList.class};
        for (int i = 0; i < icons.length; i++) assertOpens(screens[i], tap(office, icons[i]));
        assertNull(tap(office, R.id.c_ic5));
        // Item 1 of the c_ic5 chooser starts Gallery and passes a module id.
        Intent gallery = choose(1);
        assertOpens(Gallery.class, gallery);
        assertEquals(13616, gallery.getIntExtra("module_id", 0));
    }

    /** A web page (ic3 with the config's gift_card_url) shows its title and loads its URL. */
    @Test
    public void webPage() throws Exception {
        // The URL must be in the config before start so that the load reads it; finally empties it
        // again.
        config().addProperty("gift_card_url", "https://salon-giftcards.example/");
        SpaHome a;
        try {
            a = start(null);
        } finally {
            config().addProperty("gift_card_url", "");
        }
        // With gift_card_url set, ic3 opens WebviewLoad, whose title and the WebView's last loaded
        // URL are then checked.
        WebviewLoad page = open(tap(a, R.id.ic3));
        assertEquals("Gift Cards", text(page, R.id.title));
        assertEquals("https://salon-giftcards.example/", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Throws if the id is missing or does not name a TextView, which fails the test.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same as the Activity form, but for any view, such as a list row built by an adapter.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The map stand-in's row with exactly this text, or null. */
    static View child(ViewGroup map, String text) {
        // Every child is cast to TextView, so any other kind of child throws; the first child
        // whose text matches is returned.
        for (int i = 0; i < map.getChildCount(); i++)
            if (text.equals(((TextView) map.getChildAt(i)).getText().toString())) return map.getChildAt(i);
        return null;
    }
}
