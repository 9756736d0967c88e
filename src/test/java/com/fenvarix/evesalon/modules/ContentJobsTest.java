/*
 * Walks the content screens from SpaHome or by opening a screen directly: the service menu,
 * specials and wallet, posts, gallery, events, the before-and-after album, the lottery, reviews,
 * videos, product categories and feedback. HomeTestBase starts home, turns taps into Intents and
 * opens them, and gives access to a shared store whose salon JSON, clients and messages the tests
 * edit and read. emptyMenus, whatsNew and lottery restore what they change in finally blocks. The
 * helpers below build list rows, type search text, click views inside rows and read texts and web
 * view URLs.
 */
package com.fenvarix.evesalon.modules;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenvarix.evesalon.HomeTestBase;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.Reservation;
import com.fenvarix.evesalon.SpaHome;
import com.fenvarix.evesalon.cache.TouchImageViewActivity;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.feedback.FeedbackMain;
import com.fenvarix.evesalon.gallery.Gallery;
import com.fenvarix.evesalon.integration.MyWallet;
import com.fenvarix.evesalon.lottery.ScratchOff;
import com.fenvarix.evesalon.products.Categories;
import com.fenvarix.evesalon.reviews.ReviewDetail;
import com.fenvarix.evesalon.reviews.ReviewsList;
import com.fenvarix.evesalon.webview.WebviewLoad;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The content screens, from SpaHome (or the screen's caller) against the server stand-in. */
public class ContentJobsTest extends HomeTestBase {

    /** The menu: ic2's categories list their items, which filter by title, open their link, share, and start a request
     *  whose form picks one more service through the menu (picker mode returns the tapped item of the filtered list). */
    @Test
    public void servicesMenu() throws Exception {
        // ic2 opens the menu module, whose first category row is Hair.
        Activity menu = open(tap(start(null), R.id.ic2));
        Intent hair = row(menu, R.id.listView1, 0);
        assertEquals("Hair", hair.getStringExtra("title"));
        MenuSubCategory items = open(hair);
        // The search ignores case, since "CUT" matches both haircuts. A single space matches all
        // three items again.
        search(items, "CUT");
        assertEquals(2, items.lv.getAdapter().getCount());
        assertEquals("Men's Haircut", text(item(items, 1), R.id.menutitle));
        search(items, " ");
        assertEquals(3, items.lv.getAdapter().getCount());
        // The first item has no link, so its arrow is hidden; the third item's arrow opens its
        // link.
        assertEquals(View.GONE, item(items, 0).findViewById(R.id.arrowId).getVisibility());
        assertEquals("https://salon-shop.example/colour", click(item(items, 2), R.id.arrowId).getDataString());
        Intent share = click(item(items, 1), R.id.shareservice).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out the " + Globals.SALON_NAME
                + " service!\n\nMen's Haircut\nClassic or modern cut with a hot towel finish.\n Price : $30"));

        // addappt starts no activity at first; choose(1) answers the prompt and returns the
        // Reservation intent carrying the item and its category.
        assertNull(click(item(items, 0), R.id.addappt));
        Intent request = choose(1);
        assertOpens(Reservation.class, request);
        assertEquals("Women's Haircut", request.getStringExtra("service_name"));
        assertEquals("Hair", request.getStringExtra("requested_service_cat"));
        Reservation form = open(request);
        // request_ser opens the menu again as a picker. In picker mode the share buttons are
        // hidden, and tapping an item returns it as the result.
        Intent picker = tap(form, R.id.request_ser);
        Menu menu2 = open(picker);
        Intent sub = row(menu2, R.id.listView1, 0);
        MenuSubCategory pick = open(sub);
        assertEquals(View.GONE, item(pick, 0).findViewById(R.id.shareservice).getVisibility());
        search(pick, "colour");
        // In the filtered list, position 0 is Full Colour rather than Women's Haircut. The result
        // therefore proves that the filtered item is the one returned.
        pick.lv.performItemClick(null, 0, 0);
        Intent chosen = shadowOf(pick).getResultIntent();
        assertEquals("Full Colour", chosen.getStringExtra("requested_service"));
        // Results pass up the chain by hand: the category's result finishes Menu, and Menu's
        // result then reaches the form.
        shadowOf(menu2).receiveResult(sub, Activity.RESULT_OK, chosen);
        assertTrue(menu2.isFinishing());
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, shadowOf(menu2).getResultIntent());
        ViewGroup services = form.findViewById(R.id.services_layout);
        // The form now lists two services: the one from the request, then the picked one.
        assertEquals(2, services.getChildCount());
        assertEquals("Full Colour", text(services.getChildAt(1), R.id.service_name));
    }

    /** The menu's empty cases: a module without categories, a category without items: each says so and goes back. */
    @Test
    public void emptyMenus() throws Exception {
        SpaHome a = start(null);
        // module_id 1 has no categories, so Menu alerts and finishes once the alert is confirmed.
        Activity none = open(new Intent(a, Menu.class).putExtra("module_id", 1).putExtra("title", "Spa"));
        assertEquals("/There is no Spa currently. Please check back later.", alertText());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(none::isFinishing);
        assertTrue(none.isFinishing());
        // An empty Waxing category is appended to the menu array under key 10282 and removed in
        // finally, so other tests see the original menu.
        JsonArray cats = store.salon().getAsJsonObject("menu").getAsJsonArray("10282");
        JsonObject waxing = new JsonObject();
        waxing.addProperty("menu_id", "11799");
        waxing.addProperty("menu_title", "Waxing");
        waxing.add("items", new JsonArray());
        cats.add(waxing);
        try {
            // The added category is the last row, at cats.size() - 1.
            open(row(open(tap(a, R.id.ic2)), R.id.listView1, cats.size() - 1));
            assertEquals("Waxing/There are no services currently. Please check back later.", alertText());
        } finally {
            cats.remove(waxing);
        }
    }

    /** Specials: a special shows its HTML text and opens its image full screen; logged in, it is added to the wallet, which
     *  lists it with its picture, and refused a second time; a special without image opens its text alone. */
    @Test
    public void specialsAndWallet() throws Exception {
        Activity list = open(tap(start(null), R.id.special));
        // Row 1 is a special with an image, so it opens SpecialsImage.
        Intent detail = row(list, R.id.listView1, 1);
        SpecialsImage special = open(detail);
        assertEquals("Manicure and pedicure together for $55.", text(special, R.id.text).trim());
        // With no slc_id saved, the add-to-wallet button is hidden.
        assertEquals(View.GONE, special.findViewById(R.id.btn_add_to_wallet).getVisibility());
        Intent full = tap(special, R.id.imageView01);
        assertOpens(TouchImageViewActivity.class, full);
        assertEquals(Globals.IMAGE_UPLOAD + "special2.png", full.getStringExtra("image"));

        // A copy of the first client gets its own slc_id and e-mail. Saving that slc_id makes the
        // button appear when the special is opened again.
        Map<String, String> client = new LinkedHashMap<>(store.clients().get(0));
        client.put("slc_id", "5064");
        client.put("email", "wallet64@example.com");
        store.clients().add(client);
        Globals.savePreferences(list, "slc_id", "5064");
        special = open(detail);
        Intent added = tap(special, R.id.btn_add_to_wallet);
        assertOpens(MyWallet.class, added);
        MyWallet wallet = open(added);
        View row = rowView(wallet, R.id.wallet_listview, 0);
        assertEquals("SPC200", text(row, R.id.wallet_code));
        ImageView picture = row.findViewById(R.id.wallet_image);
        // The wallet picture starts as loading_icon and is replaced once the image loads, so the
        // test waits for that change.
        waitFor(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.loading_icon);
        assertNotEquals(R.drawable.loading_icon, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // Adding the same special again starts nothing and shows the duplicate alert.
        assertNull(tap(special, R.id.btn_add_to_wallet));
        assertEquals("Specials/This special is already in your wallet", alertText());

        // Row 2 has no image, so it opens SpecialsDesc with its text alone.
        Intent plain = row(list, R.id.listView1, 2);
        assertOpens(SpecialsDesc.class, plain);
        assertEquals("Bring a friend and you both save $10.", text(open(plain), R.id.content));
    }

    /** Posts: ic11's post with an image opens BlogImage (HTML rendered, image full screen), one without BlogDesc;
     *  no posts: the "no information" alert, not once the list is left while loading. */
    @Test
    public void whatsNew() throws Exception {
        Activity blog = open(tap(start(null), R.id.ic11));
        Intent withImage = row(blog, R.id.listView1, 0);
        assertOpens(BlogImage.class, withImage);
        BlogImage post = open(withImage);
        assertEquals("New Organic Colour Line", text(post, R.id.title));
        assertEquals("We now use an ammonia-free colour line for every colour service.", text(post, R.id.text).trim());
        Intent full = tap(post, R.id.imageView01);
        assertEquals("https://api.example/img/post1.png", full.getStringExtra("image"));
        open(full);
        Intent plain = row(blog, R.id.listView1, 1);
        assertOpens(BlogDesc.class, plain);
        assertEquals("We are now open until 7 PM on Saturdays.", text(open(plain), R.id.content));

        // posts is swapped for an empty array and put back in finally.
        JsonArray posts = store.salon().getAsJsonArray("posts");
        store.salon().add("posts", new JsonArray());
        try {
            open(tap(home.get(), R.id.ic11));
            assertEquals("Information/There is no Information currently. Please check back later.", alertText());
            // A second Blog is created and destroyed while it is still loading. After the sleep
            // and an idle main looper, alert() has to return the same dialog as before, so the
            // destroyed screen showed no alert.
            ActivityController<Blog> left = Robolectric.buildActivity(Blog.class, tap(home.get(), R.id.ic11)).create();
            AlertDialog loading = alert();
            left.destroy();
            // The sleep gives the background load time to finish before the looper runs what it
            // posted.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertSame("left while loading: no alert on its window", loading, alert());
        } finally {
            store.salon().add("posts", posts);
        }
    }

    /** The gallery (ic6), the events (ic5) and the before-and-after album show the module's pictures, each
     *  opening full screen; a gallery module without pictures says so. */
    @Test
    public void galleryEventsAlbum() throws Exception {
        SpaHome a = start(null);
        Activity gallery = open(tap(a, R.id.ic6));
        AdapterView<?> grid = gallery.findViewById(R.id.gridView1);
        assertEquals("Copper Bob", text(rowView(gallery, R.id.gridView1, 1), R.id.gi_title));
        while (next() != null) ;
        // The queue was drained just above, so next() returns what tapping grid item 1 started:
        // the full-screen view of its image.
        grid.performItemClick(null, 1, 1);
        assertEquals("https://api.example/img/gallery2.png", next().getStringExtra("image"));
        // module_id 1 has no pictures, which gives the empty-gallery alert.
        open(new Intent(a, Gallery.class).putExtra("module_id", 1).putExtra("galName", "Nails"));
        assertEquals("Nails/No images found.", alertText());

        Activity events = open(tap(a, R.id.ic5));
        View first = rowView(events, R.id.listView1, 0);
        assertEquals("Bridal Open Day", text(first, R.id.ev_title));
        // Event dates show as month/day/year with 12-hour time.
        assertEquals("06/14/2025 10:00 AM", text(first, R.id.ev_date));
        assertEquals("https://api.example/img/event1.png", click(first, R.id.ev_image).getStringExtra("image"));
        // The second event has no image, so its image view is hidden.
        assertEquals(View.GONE, rowView(events, R.id.listView1, 1).findViewById(R.id.ev_image).getVisibility());

        View pair = rowView(open(tap(a, R.id.beforeafter)), R.id.listView1, 0);
        assertEquals("Colour Correction", text(pair, R.id.al_title));
        // Tapping the after picture opens it full screen.
        assertEquals("https://api.example/img/after1.png", click(pair, R.id.al_after).getStringExtra("image"));
    }

    /** The lottery: ic12's card asks the server once a day a device: the first scratch shows the outcome, a second is refused. */
    @Test
    public void lottery() throws Exception {
        SpaHome a = start(null);
        // The once-a-day rule is kept per RegistrationId. A fixed id is set here and the original
        // restored in finally.
        String device = Globals.RegistrationId;
        Globals.RegistrationId = "lottery-device-64";
        try {
            ScratchOff card = open(tap(a, R.id.ic12));
            tap(card, R.id.so_card);
            String outcome = text(card, R.id.so_result);
            // The test accepts either outcome but requires the card's label to match the result
            // text, and the card to be disabled after one scratch.
            assertEquals(outcome.startsWith("You won: ") ? "You won!" : "No prize", text(card, R.id.so_card));
            assertFalse(card.findViewById(R.id.so_card).isEnabled());
            // A new card with the same device id is refused with the already-played alert.
            tap(open(tap(a, R.id.ic12)), R.id.so_card);
            assertEquals("Lottery/You have already played today. Come back tomorrow!", alertText());
        } finally {
            Globals.RegistrationId = device;
        }
    }

    /** Reviews: a review site of the config opens its page; without extras (a review push) the first site's. */
    @Test
    public void reviews() throws Exception {
        SpaHome a = start(null);
        // Row 1 is Yelp. ReviewDetail opened without extras falls back to the first site's page.
        Intent yelp = row(open(new Intent(a, ReviewsList.class)), R.id.listView1, 1);
        assertEquals("Yelp", yelp.getStringExtra("title"));
        assertEquals("https://salon-shop.example/reviews/yelp", page(open(yelp)));
        assertEquals("https://salon-shop.example/reviews/google", page(open(new Intent(a, ReviewDetail.class))));
    }

    /** A video plays in the web view, the product categories list, feedback needs a rating and is posted. */
    @Test
    public void videosProductsFeedback() throws Exception {
        SpaHome a = start(null);
        Intent play = row(open(new Intent(a, Videos.class)), R.id.listView1, 0);
        assertOpens(WebviewLoad.class, play);
        assertEquals("https://salon-shop.example/videos/braid", play.getStringExtra("url"));
        assertEquals("Nail Care", text(rowView(open(new Intent(a, Categories.class)), R.id.listView1, 1), R.id.cat_name));

        FeedbackMain form = open(new Intent(a, FeedbackMain.class));
        ((EditText) form.findViewById(R.id.fb_name)).setText("Ann");
        ((EditText) form.findViewById(R.id.fb_email)).setText("ann64@example.com");
        // The message count taken before sending gives the index of the new feedback entry.
        int before = store.messages().size();
        // Without a rating, sending is refused with a toast and nothing is posted.
        tap(form, R.id.fb_send);
        assertEquals("Please rate us from 1 to 5 stars", ShadowToast.getTextOfLatestToast());
        ((RatingBar) form.findViewById(R.id.fb_rating)).setRating(4);
        tap(form, R.id.fb_send);
        assertEquals(Globals.SALON_NAME + "/Thank you for your feedback", alertText());
        assertEquals("4", store.messages().get(before).get("rating"));
    }

    /**
     * Builds the row at position from the current, possibly filtered, adapter with no recycled
     * view.
     */
    static View item(MenuSubCategory a, int position) {
        return a.lv.getAdapter().getView(position, null, a.lv);
    }

    /**
     * Typing into editSearch is what filters lv, as the counts in servicesMenu show.
     */
    static void search(MenuSubCategory a, String query) {
        ((EditText) a.findViewById(R.id.editSearch)).setText(query);
    }

    /** Taps a view of a row; returns the Activity intent it started, or null. */
    static Intent click(View row, int id) {
        while (next() != null) ;
        // The queue was drained just above, so next() can only return an intent started by this
        // click, or null.
        row.findViewById(id).performClick();
        return next();
    }

    /**
     * Waits for the list or grid with the given id to have more than position rows, then builds
     * that row.
     */
    static View rowView(Activity a, int listId, int position) throws Exception {
        AdapterView<?> list = a.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Looks the id up from the window's decor view and reuses the View overload's cast to
     * TextView.
     */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Returns the URL last loaded into review_web, read from the WebView shadow.
     */
    static String page(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.review_web)).getLastLoadedUrl();
    }
}
