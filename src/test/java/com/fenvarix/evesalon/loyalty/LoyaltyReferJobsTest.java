/*
 * Drives the loyalty punch card and both referral flows end to end through the app's activities.
 * HomeTestBase supplies the start screen, the tap and open helpers and a shared store of
 * server-side data. Each step taps a view, takes the Intent that the tap started and opens it as
 * the next activity. Activity results are passed back by hand with receiveResult. Assertions read
 * toasts, alert text and list rows, and cross-check what the store now holds, such as a member's
 * punch count or the vouchers created. The helpers at the bottom fill forms, read texts, wait for
 * list rows and fetch pages over HttpURLConnection.
 */
package com.fenvarix.evesalon.loyalty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvarix.evesalon.HomeTestBase;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ScannerActivity;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.refer.MyReferrals;
import com.fenvarix.evesalon.refer.MyRewards;
import com.fenvarix.evesalon.refer.ReferAdd;
import com.fenvarix.evesalon.refer.ReferFriend;
import com.fenvarix.evesalon.refer.ReferMain;
import com.fenvarix.evesalon.refer.ReferMain2;
import com.fenvarix.evesalon.refer.ReferMy;
import com.fenvarix.evesalon.refer.ReferedFriendList;
import com.fenvarix.evesalon.webview.WebviewLoad;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The loyalty card and referrals, from SpaHome against the server stand-in, and the checks they rest on. */
public class LoyaltyReferJobsTest extends HomeTestBase {

    /** Loyalty: register from the footer, see the card, get the next punch approved by a scanned code; the card reloads
     *  with it, and the next visit skips registration. */
    @Test
    public void loyaltyPunchCard() throws Exception {
        // Starts home, opens the screen behind ic11 and taps its footer loyalty entry. In the
        // nested calls, each open receives the Intent that the tap inside it returned.
        Activity register = open(tap(open(tap(start(null), R.id.ic11)), R.id.footer_loyalty));
        fill(register, R.id.username, "Lee Park", R.id.email, "lee64@example.com", R.id.phone, "(555) 123-4567", R.id.zip, "10012");
        Intent card = tap(register, R.id.register);
        assertOpens(LoyaltyMain.class, card);
        // The member is looked up by e-mail after registering, so its stored user_id can be
        // compared with the id the app saved in its loyalty preferences.
        Map<String, String> member = member("lee64@example.com");
        assertEquals(member.get("user_id"), register.getSharedPreferences("loyalty", 0).getString("user_id", ""));
        LoyaltyMain main = open(card);
        assertEquals("Buy 9 services, get the 10th free!", text(main, R.id.offer));
        // On a fresh card i10 is shown and i11 hidden, and only slot i1 is clickable, so i1 is the
        // only punch the user can request.
        assertEquals(View.VISIBLE, main.findViewById(R.id.i10).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.i11).getVisibility());
        assertTrue(main.findViewById(R.id.i1).isClickable() && !main.findViewById(R.id.i2).isClickable());

        Intent auth = tap(main, R.id.i1);
        LoyaltyAuth code = open(auth);
        // The scanner's result code and intent, set when scan_done was tapped, are delivered to
        // LoyaltyAuth by hand; without this step editText1 would stay empty.
        Intent scan = tap(code, R.id.scan);
        ScannerActivity scanner = open(scan);
        fill(scanner, R.id.scan_code, "4321");
        tap(scanner, R.id.scan_done);
        shadowOf(code).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("4321", text(code, R.id.editText1));
        tap(code, R.id.button1);
        assertEquals("The punch has been approved!", ShadowToast.getTextOfLatestToast());
        // The approval result carries "2", and the store already holds punch 1 for this member;
        // the same result Intent is handed to LoyaltyMain next.
        assertEquals("2", shadowOf(code).getResultIntent().getStringExtra("result"));
        assertEquals("1", member.get("punch"));
        shadowOf(main).receiveResult(auth, Activity.RESULT_OK, shadowOf(code).getResultIntent());
        // The card reloads asynchronously, so the test waits for i2 to become clickable before
        // checking that i1 now shows card_icon and can no longer be tapped.
        waitFor(() -> main.findViewById(R.id.i2).isClickable());
        assertEquals(R.drawable.card_icon, shadowOf(main.findViewById(R.id.i1).getBackground()).getCreatedFromResId());
        assertTrue(main.findViewById(R.id.i2).isClickable() && !main.findViewById(R.id.i1).isClickable());

        while (next() != null) ;
        // The queue was drained just above, so next() returns only what LoyaltyRegister starts.
        // With a user_id already saved, the register screen finishes at once and forwards to
        // LoyaltyMain.
        assertTrue(open(new Intent(main, LoyaltyRegister.class)).isFinishing());
        assertOpens(LoyaltyMain.class, next());
    }

    /** The loyalty checks: the register form's input checks and a reply without an id, a refused code, a code with URI
     *  characters, the last punch, then a broken reply that is not taken for the last approval. */
    @Test
    public void loyaltyChecks() throws Exception {
        Activity register = open(tap(open(tap(start(null), R.id.ic11)), R.id.footer_loyalty));
        // Each row holds a name, e-mail, phone, zip and the expected toast. Every row breaks one
        // field and keeps the others valid, so the toast shows which check fired: "a@b" fails the
        // e-mail check, "555-1234" the phone check and " 100 " the zip check.
        String[][] wrong = {{"", "a@b.co", "5551234567", "10012", "Please enter name"},
                {"Al", "a@b", "5551234567", "10012", "Please enter valid email address"},
                {"Al", "a@b.co", "555-1234", "10012", "Please enter valid phone number"},
                {"Al", "a@b.co", "5551234567", " 100 ", "Please enter valid zip code"}};
        for (String[] w : wrong) {
            fill(register, R.id.username, w[0], R.id.email, w[1], R.id.phone, w[2], R.id.zip, w[3]);
            // A refused form starts no activity, so tap returns null.
            assertNull(tap(register, R.id.register));
            assertEquals(w[4], ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected forms created a member in the store.
        assertNull(member("a@b.co"));
        // This member has an e-mail but no user_id, so the registration reply has no id. The app
        // reports that with the retry toast and opens no card.
        Map<String, String> noId = new LinkedHashMap<>();
        noId.put("user_email", "noid64@example.com");
        store.members().add(noId);
        fill(register, R.id.username, "Al", R.id.email, "noid64@example.com", R.id.phone, "5551234567", R.id.zip, "10012");
        assertNull(tap(register, R.id.register));
        assertEquals("Please try again later.", ShadowToast.getTextOfLatestToast());

        // A member already at punch 9, whose id is saved in preferences, opens LoyaltyMain
        // directly and skips registration. This sets up the last punch, with i10 clickable.
        Map<String, String> full = new LinkedHashMap<>();
        full.put("user_id", "7064");
        full.put("user_email", "full64@example.com");
        full.put("punch", "9");
        store.members().add(full);
        register.getSharedPreferences("loyalty", 0).edit().putString("user_id", "7064").commit();
        LoyaltyMain main = open(new Intent(register, LoyaltyMain.class));
        assertTrue(main.findViewById(R.id.i10).isClickable());
        Intent auth = tap(main, R.id.i10);
        LoyaltyAuth code = open(auth);
        // An empty code gives the front-desk hint, not the invalid-code toast.
        tap(code, R.id.button1);
        assertEquals("Please enter the authorization code. The front desk can help you with the code.", ShadowToast.getTextOfLatestToast());
        // "50% {off}" contains characters that need URI encoding, and "1234" is a plain wrong
        // code. Both get the same refusal and leave the screen open.
        for (String bad : new String[]{"50% {off}", "1234"}) {
            fill(code, R.id.editText1, bad);
            tap(code, R.id.button1);
            assertEquals("Invalid authorization code", ShadowToast.getTextOfLatestToast());
            assertFalse(code.isFinishing());
        }
        fill(code, R.id.editText1, "4321");
        tap(code, R.id.button1);
        // Handing on the last approval makes LoyaltyMain show an alert with no title, hence the
        // leading slash. It also resets the stored punch to 0 and adds a voucher for the member's
        // e-mail.
        shadowOf(main).receiveResult(auth, Activity.RESULT_OK, shadowOf(code).getResultIntent());
        assertEquals("/You will receive a redemption code to your email address.", alertText());
        assertEquals("0", full.get("punch"));
        assertTrue(store.vouchers().stream().anyMatch(v -> "full64@example.com".equals(v.get("customer_email"))));
        // Confirming the alert finishes LoyaltyMain after a delay, which waitFor covers.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
        assertTrue(main.isFinishing());

        // A non-numeric punch in the store makes the reply unusable. The checks require the retry
        // toast and an open LoyaltyAuth, so the reply is not read as the final approval.
        full.put("punch", "x");
        LoyaltyAuth again = open(new Intent(main, LoyaltyAuth.class));
        fill(again, R.id.editText1, "4321");
        tap(again, R.id.button1);
        assertEquals("Please try again later.", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    /** Referrals with integration off: ic4's referral menu asks for the user's e-mail to list referred friends, refers a friend
     *  (once), lists them, adds the friend's referral code (once, known codes only) and shows it among the rewards. */
    @Test
    public void referWithoutIntegration() throws Exception {
        // Integration is a global static flag. It is switched off here and set back to 1 in
        // finally so that later tests are unaffected.
        Globals.IS_INTEGRATION_ENABLED = 0;
        try {
            Intent menuIntent = tap(start(null), R.id.ic4);
            assertOpens(ReferMain.class, menuIntent);
            ReferMain menu = open(menuIntent);
            // With no e-mail yet, the friend list first asks for one in a dialog, so no activity
            // starts.
            assertNull(tap(menu, R.id.refer_friendlist));
            assertEquals("Email Address", shadowOf(alert()).getTitle());
            ((EditText) shadowOf(alert()).getView()).setText("me64@example.com");
            alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The list reply arrives asynchronously, so the wait ends on the message suffix before
            // the full title and message are compared.
            waitFor(() -> alertText().endsWith("You have no referred friends yet"));
            assertEquals(Globals.SALON_NAME + "/You have no referred friends yet", alertText());
            // ReferMy, opened before any code is added, shows its empty-state alert.
            open(tap(menu, R.id.refer_rewards));
            assertEquals("My Rewards/You have not added any referral codes yet.", alertText());

            ReferFriend refer = open(tap(menu, R.id.refer_friend));
            // The e-mail typed into the dialog was kept and pre-fills the referral form.
            assertEquals("me64@example.com", text(refer, R.id.rf_your_email));
            fill(refer, R.id.rf_friend_name, "Bo Li", R.id.rf_friend_email, "bo64@example.com");
            tap(refer, R.id.rf_send);
            assertEquals("Refer A Friend/Thank you! Bo Li will receive the referral code by email.", alertText());
            // Sending the same friend a second time is refused as a duplicate referral.
            tap(refer, R.id.rf_send);
            assertEquals("Refer A Friend/bo64@example.com has already been referred or is already a client", alertText());

            Intent friends = tap(menu, R.id.refer_friendlist);
            assertOpens(ReferedFriendList.class, friends);
            View row = rowView(open(friends), 0);
            assertEquals("Bo Li", text(row, R.id.rf_name));
            // The date line ends with the source of the referral, here the app.
            assertTrue(text(row, R.id.rf_date).endsWith(" by App"));
            assertEquals("Not redeemed yet", text(row, R.id.rf_status));

            // The friend's voucher code is read from the store, because the app only says it goes
            // to the friend by e-mail.
            String voucher = store.vouchers().stream().filter(v -> "bo64@example.com".equals(v.get("customer_email")))
                    .findFirst().get().get("voucherCode");
            ReferAdd add = open(tap(menu, R.id.refer_add));
            // The order of the rows matters. An unknown code is refused, then the real voucher is
            // accepted, then the same voucher is reported as already added.
            for (String[] c : new String[][]{{"NOPE-1", "Invalid code"}, {voucher, "The code has been added to your rewards."},
                    {voucher, "This code is already added."}}) {
                fill(add, R.id.ra_code, c[0]);
                tap(add, R.id.ra_add);
                assertEquals("Referral Code/" + c[1], alertText());
            }
            ReferMy rewards = open(tap(menu, R.id.refer_rewards));
            View reward = rowView(rewards, 0);
            assertEquals(voucher, text(reward, R.id.rw_code));
            // The reward row shows the added voucher with its $10 value.
            assertEquals("$10", text(reward, R.id.rw_value));
        } finally {
            Globals.IS_INTEGRATION_ENABLED = 1;
        }
    }

    /** Referrals with integration on, logged in: ReferMain2 shows the referrer's settings; each channel shares a link that the
     *  server resolves to this referrer; a friend who follows it is listed as sent by that channel, and their sign-up
     *  becomes the referrer's reward; terms and more info. */
    @Test
    public void referWithIntegration() throws Exception {
        Activity home = start(null);
        // With integration on and these two ids saved, ic4 opens ReferMain2.
        // referWithUnknownAccount shows the same path with a client_id the server refuses.
        Globals.savePreferences(home, "slc_id", "5001");
        Globals.savePreferences(home, "client_id", "9001");
        Intent r2 = tap(home, R.id.ic4);
        assertOpens(ReferMain2.class, r2);
        ReferMain2 refer = open(r2);
        assertEquals("Refer a friend, get $10", text(refer, R.id.reftitle));
        assertTrue(text(refer, R.id.reftext).startsWith("$10 credit for every friend who joins."));

        // ref1 starts a chooser; the e-mail intent is the one wrapped in its EXTRA_INTENT.
        Intent mail = tap(refer, R.id.ref1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(Globals.SALON_NAME + " referral", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The referral link is the second line of the mail body.
        String link = mail.getStringExtra(Intent.EXTRA_TEXT).split("\n")[1];
        // Fetching the link as the friend's browser would shows the referrer's name. Posting the
        // sign-up form returns the friend's code, and this referral is what later lists Cy Ng
        // under this referrer.
        assertTrue(http(link, null).contains("by Jane Doe"));
        assertTrue(http(link, "name=Cy+Ng&email=cy64%40example.com&phone=5550001111").contains("Your code:"));
        assertTrue(tap(refer, R.id.ref2).getStringExtra("sms_body").contains("You are referred to " + Globals.SALON_NAME + " by Jane Doe."));
        String fb = tap(refer, R.id.ref3).getDataString();
        // The Facebook and Twitter shares carry the same referral host; in the tweet it is
        // URL-encoded inside the text parameter.
        assertTrue(fb.startsWith("https://www.facebook.com/sharer/sharer.php?u=https://referrals.example/"));
        assertTrue(tap(refer, R.id.ref4).getDataString().startsWith("https://twitter.com/intent/tweet?text=Hi%2C%0Ahttps%3A%2F%2Freferrals.example"));
        assertEquals(Intent.ACTION_SEND, tap(refer, R.id.ref5).getAction());
        // The terms appear in an alert rather than a new screen, so tap returns null.
        assertNull(tap(refer, R.id.terms));
        assertEquals("Terms & Conditions/One reward per new client. Credits expire after 12 months.", alertText());
        Intent info = tap(refer, R.id.moreinfo);
        assertOpens(WebviewLoad.class, info);
        assertEquals(Globals.URL_REFERRAL_INFO, info.getStringExtra("url"));

        Intent sent = tap(refer, R.id.referralsusent);
        assertOpens(MyReferrals.class, sent);
        MyReferrals referrals = open(sent);
        // The friend who signed up through the e-mailed link is listed, with the channel shown at
        // the end of the date line.
        View friend = rowView(referrals, 0);
        assertEquals("cy64@example.com", text(friend, R.id.rf_email));
        assertTrue(text(friend, R.id.rf_date).endsWith(" by Email"));
        // Registering the friend through the integration endpoint is what turns the referral into
        // the referrer's reward.
        http("https://api.example/integration_registration/", "login_email=cy64%40example.com&login_password=pass64&firstname=Cy");
        Intent rewards = tap(refer, R.id.referralrewards);
        assertOpens(MyRewards.class, rewards);
        MyRewards my = open(rewards);
        AdapterView<?> list = my.findViewById(R.id.listView1);
        StringBuilder messages = new StringBuilder();
        // Every row's message is collected, and at least one, so a failure prints all the
        // messages. Math.max makes an empty list still wait in rowView for row 0.
        for (int i = 0; i < Math.max(1, list.getAdapter().getCount()); i++) messages.append(text(rowView(my, i), R.id.rw_message)).append('|');
        assertTrue(messages.toString(), messages.toString().contains("Reward for referring Cy Ng|"));
    }

    /** Their refusal: a stored account the server does not know goes back with its message; nothing is shared. */
    @Test
    public void referWithUnknownAccount() throws Exception {
        Activity home = start(null);
        Globals.savePreferences(home, "slc_id", "5001");
        // The server does not accept client_id 1. ReferMain2 therefore opens with its log-in
        // message, and ref5 starts nothing and reports the retry message.
        Globals.savePreferences(home, "client_id", "1");
        ReferMain2 refer = open(tap(home, R.id.ic4));
        assertEquals("/Please log in again", alertText());
        assertNull(tap(refer, R.id.ref5));
        assertEquals("/Please try again later", alertText());
    }

    /**
     * Returns the store's first member whose user_email matches, or null. The map returned is the
     * store's own entry, so later server changes show in it, as loyaltyPunchCard relies on when it
     * reads punch.
     */
    Map<String, String> member(String email) {
        return store.members().stream().filter(m -> email.equals(m.get("user_email"))).findFirst().orElse(null);
    }

    /**
     * Takes view ids and texts in alternating pairs. Each id has to name an EditText, and an odd
     * count fails on the missing text.
     */
    static void fill(Activity a, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2)
            ((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the adapter exists and has more than position rows, then builds that row with no
     * recycled view, so it reflects the adapter's current data.
     */
    static View rowView(Activity a, int position) throws Exception {
        AdapterView<?> list = a.findViewById(R.id.listView1);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    /** The page at the URL (posted the form when given), as a browser of the friend's would fetch it. */
    static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Setting doOutput turns the request into a POST. The form body is written as UTF-8
        // exactly as given, so callers pass it already URL-encoded.
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request. On an error status, HttpURLConnection throws
        // an IOException here, which fails the test.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
