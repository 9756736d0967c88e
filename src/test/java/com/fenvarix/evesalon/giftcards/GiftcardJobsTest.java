/*
 * Drives the gift-card screens end to end, from the home screen through the gift-card hub, the
 * purchase forms and payment to the stored vouchers, and checks what the server store and the
 * phone keep afterwards. Tests reach a screen with hub() or hubIntent(), fill it with form(),
 * text() and sendDate(), and pay through answer(), which feeds the payment screen's result back to
 * the form; charged() then reads the paid amount. The PayPal screen answers paid while
 * PaymentActivity.testPaymentId is set and unpaid while it is null. Tests that edit the shared
 * salon settings or config put the old values back in finally blocks.
 */
package com.fenvarix.evesalon.giftcards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvarix.evesalon.HomeTestBase;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.SpaHome;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.giftcard2.BillingActivity;
import com.fenvarix.evesalon.giftcard2.EmailGiftCardV2;
import com.fenvarix.evesalon.giftcard2.GiftCardV2;
import com.fenvarix.evesalon.imagecrop.CropImage;
import com.fenvarix.evesalon.webview.WebviewLoad;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Gift cards, run from SpaHome against the server stand-in, and the rules they rest on. */
public class GiftcardJobsTest extends HomeTestBase {

    /**
     * Clears the static payment id after each test, so the PayPal screen answers unpaid again
     * unless a test sets the id before its paid step.
     */
    @After
    public void unpaid() {
        PaymentActivity.testPaymentId = null;
    }

    /** ic3 with the config's gift_card_url opens that page instead of the hub (which the other tests go through). */
    @Test
    public void giftCardPage() throws Exception {
        // Keeps the config's current element so the finally block can put it back; the other tests
        // expect ic3 to open the hub.
        JsonElement url = config().get("gift_card_url");
        config().addProperty("gift_card_url", "https://salon-giftcards.example/");
        try {
            // start(null) opens a fresh home screen; with gift_card_url set, ic3 starts the web
            // page rather than GiftcardMain.
            Intent web = tap(start(null), R.id.ic3);
            assertOpens(WebviewLoad.class, web);
            assertEquals("https://salon-giftcards.example/", web.getStringExtra("url"));
        } finally {
            config().add("gift_card_url", url);
        }
    }

    /** Buy and send by PayPal with a stock image: unpaid sends no order; a payment sends it and keeps the voucher. */
    @Test
    public void buyAndSendByPayPal() throws Exception {
        // The form is built with its own controller rather than through hub(), so the test can
        // later drive the form's lifecycle by hand.
        ActivityController<GiftcardGive1> c = Robolectric.buildActivity(GiftcardGive1.class, hubIntent(R.id.gc_buy_send)).setup();
        GiftcardGive1 a = c.get();
        // The value spinner fills only after the settings arrive, so the test waits before
        // counting; four values are offered.
        waitFor(() -> ((Spinner) a.findViewById(R.id.giftcardValue)).getCount() > 0);
        assertEquals(4, ((Spinner) a.findViewById(R.id.giftcardValue)).getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.promolayout).getVisibility());
        // open() runs the stock-image list that the form started; picking row 1 chooses the image
        // that is later sent as gc_birthday.png and finishes the list.
        GiftcardImageList images = open(tap(a, R.id.giftcardImage));
        ListView list = images.findViewById(R.id.gc_images);
        assertEquals(4, list.getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(images.isFinishing());
        // Sends the form to the background and brings it back, as happens on a device when the
        // list screen closes; the check that follows finds the picked image shown on the returned
        // form.
        c.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, a.findViewById(R.id.select_pic).getVisibility());
        assertOpens(GiftcardPreview.class, tap(a, R.id.preview_giftcard));
        form(a);
        ((Spinner) a.findViewById(R.id.giftcardValue)).setSelection(1);
        // Selection 1 of the value spinner is the value 50 asserted below; sendDate() fills in the
        // date that an e-mailed card needs.
        sendDate(a);
        // Counts the vouchers before paying so the new order can be found by its index, whatever
        // earlier tests left in the shared store.
        int vouchers = store.vouchers().size();

        Intent pay = tap(a, R.id.nextLayout);
        assertOpens(PaymentActivity.class, pay);
        // With no payment id the payment screen returns no data, so answer() gives null, no
        // voucher is created and no code is stored on the phone.
        assertNull(answer(a, pay));
        assertEquals(vouchers, store.vouchers().size());
        assertTrue(GiftcardGlobals.getGiftcards(a).isEmpty());

        // From here on the payment screen answers paid with this id, which the server keeps as the
        // voucher's transaction_id.
        PaymentActivity.testPaymentId = "PAY-G1";
        // 47.50 is 50 less five percent.
        assertEquals("47.50", charged(answer(a, tap(a, R.id.nextLayout))));
        Map<String, String> v = store.vouchers().get(vouchers);
        assertEquals(vouchers + 1, store.vouchers().size());
        assertEquals("PAY-G1", v.get("transaction_id"));
        assertEquals("50", v.get("voucher_value"));
        assertEquals("gc_birthday.png", v.get("image"));
        assertEquals("ann@example.com", v.get("recipient_email"));
        // The new voucher's code is the only one saved on the phone, which is what My gift cards
        // lists later.
        assertEquals(Collections.singletonList(v.get("voucherCode")), GiftcardGlobals.getGiftcards(a));
        // As the assertions read it, alertText() joins the title and the message with a slash;
        // this is the order-placed alert, and its OK button closes the form.
        assertEquals("Gift Cards/Your gift card order has been placed", alertText());
        okAlert();
        assertTrue(a.isFinishing());
    }

    /** The form's checks in order, then the amounts of a mailed order: quantity, the tier discount and shipping. */
    @Test
    public void formChecksAndAmounts() throws Exception {
        // Opens the buy-and-send form through home and the hub.
        GiftcardGive1 a = hub(R.id.gc_buy_send);
        // Each row names a field, the text to put in it and the alert expected on the next tap.
        // The fields are filled one at a time, so each alert is the first check still failing, and
        // the rows follow the form's own check order.
        String[][] steps = {{"recipientName", "", "Please enter the recipient name"},
                {"recipientName", "Ann Lee", "Please enter the valid recipient email"},
                {"recipientEmail", "ann@example", "Please enter the valid recipient email"},
                {"recipientEmail", "ann@example.com", "Please enter the message"},
                {"message", "Enjoy", "Please enter your name"},
                {"name", "Bob Ray", "Please enter your valid email address"}};
        for (String[] s : steps) {
            // Looks the view id up by its resource name, so the rows can name fields as strings.
            text(a, a.getResources().getIdentifier(s[0], "id", a.getPackageName()), s[1]);
            // tap() gives null here because a failed check starts no screen.
            assertNull(tap(a, R.id.nextLayout));
            // The leading slash stands for the alert's empty title.
            assertEquals("/" + s[2], alertText());
            okAlert();
        }
        // Once every alert check passes, the missing send date is reported by a toast rather than
        // an alert.
        text(a, R.id.email, "bob@example.com");
        assertNull(tap(a, R.id.nextLayout));
        assertEquals("Please enter the email send date", ShadowToast.getTextOfLatestToast());

        // Choosing mail delivery shows the shipping fields and swaps the send-date check for
        // shipping checks, beginning with the first name.
        a.findViewById(R.id.deliver_mail).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.deliver_mail_layout).getVisibility());
        assertNull(tap(a, R.id.nextLayout));
        assertEquals("Please enter the shipping first name", ShadowToast.getTextOfLatestToast());
        text(a, R.id.shipping_firstname, "Ann", R.id.shipping_lastname, "Lee", R.id.shipping_phone, "5550100100",
                R.id.shipping_address, "1 Main St", R.id.shipping_city, "Springfield", R.id.shipping_state, "IL");
        // Every shipping field except the zip is filled, so the zip is the only check left to
        // fail.
        assertNull(tap(a, R.id.nextLayout));
        assertEquals("Please enter the shipping zip", ShadowToast.getTextOfLatestToast());
        text(a, R.id.shipping_zip, "62701");
        ((Spinner) a.findViewById(R.id.giftcardValue)).setSelection(3);
        ((Spinner) a.findViewById(R.id.mail_quantity)).setSelection(1);
        // Value selection 3 with mail quantity selection 1 gives the amount of 200 asserted below;
        // the figures are read from GiftcardGive2's static fields, which hold them once payment
        // starts.
        assertOpens(PaymentActivity.class, tap(a, R.id.nextLayout));
        assertEquals("mail", GiftcardGive2.delivery_method);
        assertEquals("200", GiftcardGive2.amount);
        assertEquals("5", GiftcardGive2.shipping_cost);
        // 10.0 is five percent of 200, the same rate that turned a 50 card into 47.50.
        assertEquals("10.0", GiftcardGive2.discount);
        assertEquals("185.0", GiftcardGive2.discountedAmount);
        // A mailed order carries no e-mail send date.
        assertEquals("", GiftcardGive2.sendEmailDate);
        assertEquals("62701", GiftcardGive2.sZip);
    }

    /** PROMO_APPLY: empty, unknown and decimal codes, a code's percent off the charge; an emptied box or a new visit drops it. */
    @Test
    public void promoCode() throws Exception {
        GiftcardGive1 a = hub(R.id.gc_buy_send);
        // Applying with an empty box raises an alert and starts nothing.
        assertNull(tap(a, R.id.apply));
        assertEquals("/Please enter Promo Code", alertText());
        text(a, R.id.promo, "NOPE");
        tap(a, R.id.apply);
        assertEquals("/Invalid promo code", alertText());
        // An unknown code leaves the percentage at 0.
        assertEquals(0, GiftcardGive1.promocode_percentage);
        // Typed in lower case; half matching the HALF key below shows that codes match without
        // regard to case.
        text(a, R.id.promo, "welcome10");
        tap(a, R.id.apply);
        assertEquals("/Promo code applied: 10% off", alertText());
        assertEquals(10, GiftcardGive1.promocode_percentage);
        form(a);
        sendDate(a);
        PaymentActivity.testPaymentId = "PAY-PROMO";
        // The charge reflects the 10 percent code applied to the form's default value.
        assertEquals("22.50", charged(answer(a, tap(a, R.id.nextLayout))));
        // Emptying the box clears the applied percentage at once, without another tap on apply.
        text(a, R.id.promo, "");
        assertEquals(0, GiftcardGive1.promocode_percentage);
        text(a, R.id.promo, "welcome10");
        tap(a, R.id.apply);
        // Adds a code whose percent is a decimal. Applying it leaves no discount in force, not
        // even the 10 applied just before. The key is then removed so the shared settings stay as
        // the other tests expect.
        settings().getAsJsonObject("promocodes").addProperty("HALF", "12.5");
        text(a, R.id.promo, "half");
        tap(a, R.id.apply);
        settings().getAsJsonObject("promocodes").remove("HALF");
        assertEquals(0, GiftcardGive1.promocode_percentage);
        // A new visit to the form starts with no code, even though the percentage is held in a
        // static field.
        hub(R.id.gc_buy_send);
        assertEquals(0, GiftcardGive1.promocode_percentage);
    }

    /** The card gateway (GiftcardGive2): the card's checks, then the gateway's unpaid answer sends no order. */
    @Test
    public void cardGatewayAnswersUnpaid() throws Exception {
        JsonObject settings = settings();
        // This gateway type makes the form hand payment to GiftcardGive2 instead of the PayPal
        // screen; the finally block puts PayPal back for the other tests.
        settings.addProperty("gateway_type", "Stripe");
        try {
            GiftcardGive1 a = hub(R.id.gc_buy_send);
            // Loading the settings fills the publishable key, while the secret key field stays
            // null on the phone.
            assertEquals("stand-in-stripe-publishable", GiftcardGlobals.STRIPE_PUBLISH_KEY);
            assertNull(GiftcardGlobals.STRIPE_SECRET_KEY);
            form(a);
            // Switches delivery to pickup, which has its own quantity spinner.
            a.findViewById(R.id.deliver_pickup).performClick();
            ((Spinner) a.findViewById(R.id.giftcardValue)).setSelection(3);
            ((Spinner) a.findViewById(R.id.pickup_quantity)).setSelection(2);
            // Value selection 3 with pickup quantity selection 2 leads to the 270.00 total shown
            // in the billing summary.
            Intent billing = tap(a, R.id.nextLayout);
            assertOpens(GiftcardGive2.class, billing);
            GiftcardGive2 b = open(billing);
            assertTrue(((TextView) b.findViewById(R.id.billing_summary)).getText().toString().endsWith("Total: $270.00"));
            // Each row holds a card number, an expiry and a security code, with one bad field and
            // the alert it should raise: a short number, month 13, and a two-digit code.
            String[][] steps = {{"1234", "12/30", "123", "Please enter a valid card number"},
                    {"4111 1111 1111 1111", "13/30", "123", "Please enter the expiry date as MM/YY"},
                    {"4111 1111 1111 1111", "12/30", "12", "Please enter the security code of the card"}};
            // The same billing screen is reused and each row rewrites all three fields, so only
            // that row's bad field can fail.
            for (String[] s : steps) {
                text(b, R.id.card_number, s[0], R.id.card_expiry, s[1], R.id.card_cvv, s[2]);
                tap(b, R.id.pay);
                assertEquals("/" + s[3], alertText());
            }
            int vouchers = store.vouchers().size();
            // Only the security code changes; the number and expiry left by the last row are
            // already valid.
            text(b, R.id.card_cvv, "123");
            tap(b, R.id.pay);
            // The gateway answers unpaid, so no voucher is created and no code is stored on the
            // phone.
            assertEquals("Payment/The payment was not completed", alertText());
            assertEquals(vouchers, store.vouchers().size());
            assertTrue(GiftcardGlobals.getGiftcards(b).isEmpty());
        } finally {
            settings.addProperty("gateway_type", "PayPal");
        }
    }

    /** Own photo: picked from the phone, cropped to 3:2 (CropImage), shown and previewed, and sent with the order. */
    @Test
    public void ownPhoto() throws Exception {
        GiftcardGive1 a = hub(R.id.gc_buy_send);
        // The gallery button asks the system for a picture with ACTION_PICK.
        Intent pick = tap(a, R.id.gallery);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(a.getCacheDir(), "photo.png");
        // A 300 by 100 PNG in the app's cache directory serves as the picked photo.
        ImageIO.write(new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Hands the file's URI back as the gallery's answer; the form responds by starting the
        // cropper.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = next();
        assertOpens(CropImage.class, crop);
        // The cropper is asked for a 3:2 frame.
        assertEquals(3, crop.getIntExtra("aspectX", 0));
        assertEquals(2, crop.getIntExtra("aspectY", 0));
        CropImage cropper = open(crop);
        // Saving returns the same image-path the form gave, and receiveResult passes it back to
        // the form.
        cropper.findViewById(R.id.crop_save).performClick();
        assertEquals(crop.getStringExtra("image-path"), shadowOf(cropper).getResultIntent().getStringExtra("image-path"));
        shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ImageView custom = a.findViewById(R.id.custom_pic);
        assertEquals(View.VISIBLE, custom.getVisibility());
        // Cropping 300 by 100 to 3:2 keeps the full height of 100, so the width becomes 100 × 3 /
        // 2 = 150.
        assertEquals(150, ((BitmapDrawable) custom.getDrawable()).getBitmap().getWidth());
        assertEquals(100, ((BitmapDrawable) custom.getDrawable()).getBitmap().getHeight());
        GiftcardPreview preview = open(tap(a, R.id.preview_giftcard));
        // assertSame shows that the preview displays the very bitmap held in the static
        // GiftcardPreview.bmp.
        assertSame(GiftcardPreview.bmp, ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.gc_image)).getDrawable()).getBitmap());

        form(a);
        sendDate(a);
        PaymentActivity.testPaymentId = "PAY-PHOTO";
        int vouchers = store.vouchers().size();
        answer(a, tap(a, R.id.nextLayout));
        Map<String, String> v = store.vouchers().get(vouchers);
        // An own photo is uploaded under the voucher code's name, while stock images are sent by
        // their file names.
        assertEquals(v.get("voucherCode") + ".png", v.get("image"));
    }

    /** v2 purchase (GiftCardV2, type 3 by mail for someone else, two cards) by PayPal: unpaid, then paid. */
    @Test
    public void v2ByMail() throws Exception {
        GiftCardV2 types = hub(R.id.gc_buy_v2);
        Intent form = tap(types, R.id.gc_type_mail);
        // The mail button passes type 3 to the v2 form.
        assertEquals(3, form.getIntExtra("type_of_giftcard", 0));
        EmailGiftCardV2 a = open(form);
        // Tapping the value field opens a chooser rather than a screen; choose(3) picks the fourth
        // item, 100.
        assertNull(tap(a, R.id.giftcardValue));
        assertNull(choose(3));
        assertEquals("100", ((TextView) a.findViewById(R.id.giftcardValue)).getText().toString());
        // The phone number has nine digits, one short of the ten the form needs, so the next tap
        // is refused with the generic toast.
        text(a, R.id.recipientName, "Ann Lee", R.id.recipientEmail, "ann@example.com", R.id.giftcardquantity, "2",
                R.id.message, "Enjoy", R.id.shp_f_name, "Ann", R.id.shp_l_name, "Lee", R.id.shp_address, "1 Main St",
                R.id.shp_city, "Springfield", R.id.shp_state, "IL", R.id.shp_zipcode, "62701", R.id.shp_phone, "555010010",
                R.id.your_name, "Bob Ray", R.id.your_email, "bob@example.com");
        assertNull(tap(a, R.id.next_lyt));
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        // Ten digits pass the check.
        text(a, R.id.shp_phone, "5550100100");
        int vouchers = store.vouchers().size();
        // Unpaid: no data comes back and no voucher is created.
        assertNull(answer(a, tap(a, R.id.next_lyt)));
        assertEquals(vouchers, store.vouchers().size());

        PaymentActivity.testPaymentId = "PAY-V2";
        // Two cards of 100 are charged 185.00, the same figure the mailed order of 200 came to in
        // formChecksAndAmounts.
        assertEquals("185.00", charged(answer(a, tap(a, R.id.next_lyt))));
        List<String> codes = new ArrayList<>();
        // Each card of the order becomes its own voucher row, all of them after the count taken
        // before paying.
        for (Map<String, String> v : store.vouchers().subList(vouchers, store.vouchers().size())) {
            assertEquals("100", v.get("voucher_value"));
            assertEquals("bob@example.com", v.get("customer_email"));
            assertEquals("mail", v.get("delivery_method"));
            codes.add(v.get("voucherCode"));
        }
        assertEquals(2, codes.size());
        // The phone keeps both codes, in the order the server created them.
        assertEquals(codes, GiftcardGlobals.getGiftcards(a));
    }

    /** v2 e-gift card (type 1) needs an image; with a stock one it goes to the card step (BillingActivity): unpaid. */
    @Test
    public void v2EmailByCard() throws Exception {
        JsonObject settings = settings();
        // This gateway type sends the v2 form to BillingActivity for the card details.
        settings.addProperty("gateway_type", "Authorize.net");
        try {
            GiftCardV2 types = hub(R.id.gc_buy_v2);
            EmailGiftCardV2 a = open(tap(types, R.id.gc_type_email));
            // The e-gift form takes a typed value and has no shipping fields.
            text(a, R.id.recipientName, "Ann Lee", R.id.recipientEmail, "ann@example.com", R.id.giftcardValue, "50",
                    R.id.giftcardquantity, "1", R.id.message, "Enjoy", R.id.your_name, "Bob Ray", R.id.your_email, "bob@example.com");
            // The delivery date opens a dialog instead of a screen; SetDateTime confirms it.
            assertNull(tap(a, R.id.delivery_date));
            ShadowDialog.getLatestDialog().findViewById(R.id.SetDateTime).performClick();
            // Everything is filled except the image, and the form still refuses with the generic
            // toast.
            assertNull(tap(a, R.id.next_lyt));
            assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
            GiftcardImageList images = open(tap(a, R.id.select_from_gallery));
            ListView list = images.findViewById(R.id.gc_images);
            // Row 0 of the stock list is gc_top.png, which the form keeps in a static field.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            assertEquals("gc_top.png", EmailGiftCardV2.selectedImageName);
            Intent billing = tap(a, R.id.next_lyt);
            assertOpens(BillingActivity.class, billing);
            BillingActivity b = open(billing);
            // The billing screen pre-fills the card name from the buyer's name on the form.
            assertEquals("Bob Ray", ((TextView) b.findViewById(R.id.card_name)).getText().toString());
            // One card of 50 comes to 47.50, as in buyAndSendByPayPal.
            assertTrue(((TextView) b.findViewById(R.id.billing_summary)).getText().toString().endsWith("Total: $47.50"));
            int vouchers = store.vouchers().size();
            text(b, R.id.card_number, "4111111111111111", R.id.card_expiry, "12/30", R.id.card_cvv, "123");
            // The card details are valid, but the gateway answers unpaid and no voucher is
            // created.
            tap(b, R.id.pay);
            assertEquals("Payment/The payment was not completed", alertText());
            assertEquals(vouchers, store.vouchers().size());
        } finally {
            settings.addProperty("gateway_type", "PayPal");
        }
    }

    /** My gift cards: only codes the server knows are listed, with their details; none stored or none known: alert;
     *  a screen closed while they load shows nothing. */
    @Test
    public void myGiftcards() throws Exception {
        // No codes are stored on the phone yet, so the screen alerts and finishes on OK.
        Activity my = hub(R.id.gc_my);
        assertEquals("Gift Cards/No giftcards available", alertText());
        okAlert();
        assertTrue(my.isFinishing());

        // Codes are kept as one comma-separated preference; the second code is one the server does
        // not know.
        Globals.savePreferences(RuntimeEnvironment.getApplication(), "GIFTCARD_VOUCHERS", "GC-0001,GC-NONE");
        my = hub(R.id.gc_my);
        ListView list = my.findViewById(R.id.lv_reviews);
        // Only the code the server knows gets a row.
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("$50", ((TextView) row.findViewById(R.id.value)).getText().toString());
        // The row's more-info button starts the details screen for that code.
        row.findViewById(R.id.moreInfo).performClick();
        Activity details = open(next());
        assertEquals("GC-0001", ((TextView) details.findViewById(R.id.voucher)).getText().toString());
        assertEquals("Value: $ 50", ((TextView) details.findViewById(R.id.value)).getText().toString());
        assertEquals("From: John Doe", ((TextView) details.findViewById(R.id.from)).getText().toString());
        assertEquals("Message: Happy birthday!", ((TextView) details.findViewById(R.id.message)).getText().toString());

        // With only an unknown code, the alert is titled Giftcards, unlike the Gift Cards title
        // shown when nothing is stored.
        Globals.savePreferences(RuntimeEnvironment.getApplication(), "GIFTCARD_VOUCHERS", "GC-NONE");
        my = hub(R.id.gc_my);
        assertEquals("Giftcards/No giftcards available", alertText());
        okAlert();
        assertTrue(my.isFinishing());

        // Destroys a fresh screen right after creating it, while its load is still pending.
        Robolectric.buildActivity(GiftcardMy.class).create().destroy();
        // Gives the load time to answer in the background, then runs what it posted to the main
        // thread; the destroyed screen must raise no alert.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alertText().contains("No giftcards available"));
    }

    /** Gift-card settings without a key the form reads (PayPal's client_id): an alert that closes the form. */
    @Test
    public void settingsIncomplete() throws Exception {
        JsonObject settings = settings();
        // Removes client_id and clears the value cached in GiftcardGlobals, which would otherwise
        // keep the one read by an earlier test.
        JsonElement clientId = settings.remove("client_id");
        GiftcardGlobals.clientId = null;
        try {
            GiftcardGive1 a = hub(R.id.gc_buy_send);
            // The form raises this error alert when a key it reads is missing, and closes on OK.
            assertEquals("/Error occured. Please try again later", alertText());
            okAlert();
            assertTrue(a.isFinishing());
        } finally {
            // Puts the removed element back so the later tests find PayPal configured.
            settings.add("client_id", clientId);
        }
    }

    // ---- drivers -----------------------------------------------------------------------------------------------

    JsonObject settings() {
        // Returns the live giftcard object of the salon record; edits made to it show up in the
        // server's later answers, so callers must undo them.
        return store.salon().getAsJsonObject("giftcard");
    }

    /** From home, ic3 (the hub), then the hub's button; the screen it opens, loaded. */
    <T extends Activity> T hub(int button) throws Exception {
        // Opens the screen whose intent hubIntent() returns.
        return open(hubIntent(button));
    }

    Intent hubIntent(int button) throws Exception {
        // Opens a fresh home screen and then the hub. The button's intent is returned unopened, so
        // a caller can run it with its own controller.
        GiftcardMain main = open(tap(start(null), R.id.ic3));
        return tap(main, button);
    }

    /** Runs the payment screen the form started for a result and hands its answer back; returns its data. */
    static Intent answer(Activity form, Intent request) throws Exception {
        // Runs the payment screen the form started, then hands its result code and data to the
        // form.
        Activity pay = open(request);
        shadowOf(form).receiveResult(request, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        // Waits while a progress dialog is still showing, which covers the order call that a paid
        // answer starts.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        // Null when the payment screen answered unpaid.
        return shadowOf(pay).getResultIntent();
    }

    static String charged(Intent paid) throws Exception {
        // Reads the amount from the confirmation's payment JSON as a string, so tests compare it
        // with text such as 47.50.
        PaymentConfirmation c = paid.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
        return c.toJSONObject().getJSONObject("payment").getString("amount");
    }

    /**
     * Fills the recipient, message and buyer fields that every purchase test needs; the date and
     * delivery stay as each test sets them.
     */
    static void form(Activity a) {
        text(a, R.id.recipientName, "Ann Lee", R.id.recipientEmail, "ann@example.com", R.id.message, "Enjoy",
                R.id.name, "Bob Ray", R.id.email, "bob@example.com");
    }

    static void sendDate(Activity a) throws Exception {
        // Opens the date dialog, confirms it with SetDateTime and checks that the label no longer
        // shows its Enter prompt.
        tap(a, R.id.enter_senddate);
        ShadowDialog.getLatestDialog().findViewById(R.id.SetDateTime).performClick();
        assertFalse(((TextView) a.findViewById(R.id.enter_senddate)).getText().toString().contains("Enter"));
    }

    static void text(Activity a, Object... idText) {
        // Takes ids and texts in pairs; an odd count, or an id that is not an Integer, throws.
        for (int i = 0; i < idText.length; i += 2)
            ((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
    }

    static void okAlert() {
        // Idles the main looper after clicking OK, so work the button posts, such as finishing the
        // screen, has run before the next assertion.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
