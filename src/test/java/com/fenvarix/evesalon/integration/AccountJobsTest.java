/*
 * Drives the login, registration and account screens from the home screen against the shared
 * server store, and checks both what the screens show and what the store keeps. Helpers reach the
 * login screen with no ids stored, or the account hub after storing the first client's ids.
 * tapWait() covers screens that start only after a server answer. The @Before and @After methods
 * save and put back the clients and bookings, copying each row, because tests change rows in
 * place.
 */
package com.fenvarix.evesalon.integration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.evesalon.HomeTestBase;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.SpaHome;
import com.fenvarix.evesalon.Staff2List;
import com.fenvarix.evesalon.bookonline.BookConfirm;
import com.fenvarix.evesalon.bookonline.BookOnline;
import com.fenvarix.evesalon.changepassword.ChangesPassword;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.refer.ReferMain2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Log in or register, and the account hub and its screens, against the server stand-in. */
public class AccountJobsTest extends HomeTestBase {

    static String text(Activity a, int id) {
        // Reads a view's current text as a String.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of a view in a list's row. */
    static String cell(Activity a, int listId, int position, int id) {
        ListView list = a.findViewById(listId);
        // Builds the row's view anew from the adapter, so it reflects the adapter's current data,
        // filtered or not.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * setText fires the view's text watchers, which the search filter in appointments() relies on.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps a view and waits for the screen it starts once its server call has answered. */
    static Intent tapWait(Activity a, int id) throws Exception {
        // A one-element array lets the lambda store the result. If the tap itself starts a screen,
        // the wait ends at once; otherwise it polls next() until the screen started by the server
        // answer appears.
        Intent[] started = {tap(a, id)};
        waitFor(() -> started[0] != null || (started[0] = next()) != null);
        return started[0];
    }

    /** Taps a button of the latest alert and lets what it starts run. */
    static void press(int button) throws Exception {
        alert().getButton(button).performClick();
        // Idles the main looper so work posted by the button, such as finishing the screen, runs
        // before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The account hub as Jane (logged in) reaches it from home's "my account". */
    ConfirmAppts hub() throws Exception {
        SpaHome home = start(null);
        // Storing both ids before the tap makes the app treat the user as logged in, so my account
        // opens ConfirmAppts rather than the login; 5001 is the first client's slc_id.
        Globals.savePreferences(home, "slc_id", "5001");
        Globals.savePreferences(home, "client_id", "9001");
        Intent hub = tap(home, R.id.myaccount);
        assertOpens(ConfirmAppts.class, hub);
        return open(hub);
    }

    /** A screen of the account hub, opened by its button. */
    <T extends Activity> T hub(Class<T> screen, int button) throws Exception {
        // The hub's buttons may start their screen only after a server call, hence tapWait.
        Intent next = tapWait(hub(), button);
        assertOpens(screen, next);
        return open(next);
    }

    /** The login screen as home's "my account" opens it with no login. */
    BookLogin login() throws Exception {
        // With no ids stored, my account opens the login screen.
        Intent i = tap(start(null), R.id.myaccount);
        assertOpens(BookLogin.class, i);
        return open(i);
    }

    Map<String, String> jane() {
        // Returns the live row, so assertions see the changes the server made to it.
        return store.clients().get(0);
    }

    /**
     * Index 0 holds the clients and index 1 the bookings; JUnit makes a new instance for each
     * test, so the list starts empty every time.
     */
    final List<List<Map<String, String>>> saved = new ArrayList<>();

    /** The server's clients and bookings as they were: tests of other classes share the stand-in. */
    @Before
    public void keep() {
        for (List<Map<String, String>> rows : Arrays.asList(store.clients(), store.bookings())) {
            List<Map<String, String>> copy = new ArrayList<>();
            // Copies each row and not only the list, because tests change rows in place, as
            // appointmentRefusals does with service_type.
            for (Map<String, String> r : rows) copy.add(new LinkedHashMap<>(r));
            saved.add(copy);
        }
    }

    @After
    public void restore() {
        // Refills the store's own lists rather than replacing them, so the server keeps working on
        // the same list objects.
        store.clients().clear();
        store.clients().addAll(saved.get(0));
        store.bookings().clear();
        store.bookings().addAll(saved.get(1));
    }

    /** The phone's media scanner, which a camera intent's file output passes through: it answers the scanned file's URI.
     *  Asked for a picked image's file, it has none (a picture kept elsewhere). */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Answers any method with a file URI built from the path argument, which the camera
            // flow reads as the scanned file.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        public boolean onCreate() { return true; }
        /**
         * Gives one row of nulls for the requested columns, so a picked content URI resolves to no
         * file path.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[p.length]);
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** "My account" with no login opens the login; Jane logs in, her ids are kept and the account hub follows. */
    @Test
    public void logInFromMyAccount() throws Exception {
        BookLogin login = login();
        type(login, R.id.login_email, "jane@example.com");
        type(login, R.id.login_password, "secret1");
        // tapWait is needed because the login screen starts ConfirmAppts only after the server
        // answers.
        assertOpens(ConfirmAppts.class, tapWait(login, R.id.btn_login));
        // The stored ids are the first client's, the same values hub() stores by hand.
        assertEquals("5001", Globals.loadPreferences(login, "slc_id"));
        assertEquals("9001", Globals.loadPreferences(login, "client_id"));
        assertTrue(login.isFinishing());
    }

    /** The login's checks and the server's refusals keep the user on the screen and save nothing; LOGIN_TYPE picks the next screen. */
    @Test
    public void logInChecksRefusalsAndNextScreen() throws Exception {
        BookLogin login = login();
        // The checks run in order: e-mail format, then password, then the server's answer.
        type(login, R.id.login_email, "jane");
        tap(login, R.id.btn_login);
        assertEquals("/Please enter a valid email address", alertText());
        type(login, R.id.login_email, "jane@example.com");
        tap(login, R.id.btn_login);
        assertEquals("/Please enter your password", alertText());
        type(login, R.id.login_password, "wrong");
        tap(login, R.id.btn_login);
        assertEquals("/Invalid login details. Please try again.", alertText());
        // A refused login stores no slc_id; loadPreferences gives empty text for the missing key.
        assertEquals("", Globals.loadPreferences(login, "slc_id"));
        // Forgot password uses the e-mail in the box and reports where the password was sent.
        tap(login, R.id.btn_forgot);
        assertEquals("/Your password has been sent to jane@example.com", alertText());

        type(login, R.id.login_password, "secret1");
        // LOGIN_TYPE 2 leads to ReferMain2 and 3 to BookOnline; 3 is the value the booking chooser
        // in GlobalsTest sets before opening the login.
        Object[][] next = {{2, ReferMain2.class}, {3, BookOnline.class}};
        for (Object[] n : next) {
            Globals.LOGIN_TYPE = (Integer) n[0];
            // A fresh login screen is opened for each type.
            login = open(new Intent(RuntimeEnvironment.getApplication(), BookLogin.class));
            type(login, R.id.login_email, "jane@example.com");
            type(login, R.id.login_password, "secret1");
            assertOpens((Class<?>) n[1], tapWait(login, R.id.btn_login));
        }
    }

    /** Register: the first tap shows the fields, which are checked; a taken e-mail is refused; a new client is returned to the caller (LOGIN_TYPE 5). */
    @Test
    public void register() throws Exception {
        login();
        // LOGIN_TYPE 5 makes a new registration return its result to the caller instead of opening
        // another screen.
        Globals.LOGIN_TYPE = 5;
        CustomLogin login = open(new Intent(RuntimeEnvironment.getApplication(), CustomLogin.class));
        type(login, R.id.login_email, "jane@example.com");
        type(login, R.id.login_password, "secret9");
        // The first tap only shows the registration fields; alertText() stays empty because no
        // alert appears.
        tap(login, R.id.btn_register);
        assertEquals(View.VISIBLE, login.findViewById(R.id.register_fields).getVisibility());
        assertEquals("", alertText());
        // The second tap checks the new fields: first name and mobile number.
        tap(login, R.id.btn_register);
        assertEquals("/Please enter your first name and mobile number", alertText());
        type(login, R.id.reg_firstname, "Ann");
        type(login, R.id.reg_phone, "5559876543");
        tap(login, R.id.btn_register);
        // The e-mail is still the first client's, so the server refuses it.
        assertEquals("/This email is already registered. Please log in.", alertText());

        type(login, R.id.login_email, "ann@example.com");
        // With a new e-mail the client is appended to the store and no screen starts, so tap gives
        // null.
        assertNull(tap(login, R.id.btn_register));
        Map<String, String> ann = store.clients().get(store.clients().size() - 1);
        assertEquals("ann@example.com/Ann/5559876543", ann.get("email") + "/" + ann.get("firstname") + "/" + ann.get("phone"));
        assertEquals(ann.get("slc_id"), Globals.loadPreferences(login, "slc_id"));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    /** Confirmed appointments (list, search, add to calendar) and past appointments. */
    @Test
    public void appointments() throws Exception {
        MillList list = hub(MillList.class, R.id.acc_confirmed);
        ListView rows = list.findViewById(R.id.androidlist);
        // Rows fill after the server answers; the first client has one confirmed booking.
        waitFor(() -> rows.getAdapter().getCount() > 0);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Women's Haircut", cell(list, R.id.androidlist, 0, R.id.make));
        assertEquals("Stylist : Anna Smith", cell(list, R.id.androidlist, 0, R.id.desc));
        assertTrue(cell(list, R.id.androidlist, 0, R.id.date).endsWith("10:00 AM"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.millSearch).getVisibility());
        // On a confirmed row this button asks whether to reschedule or cancel.
        View button = rows.getAdapter().getView(0, null, rows).findViewById(R.id.cancel_appt);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals("/Do you want to reschedule this appointment, or cancel?", alertText());
        alert().dismiss();
        // The search filters rows by service name regardless of case: mani matches none, HAIR
        // matches the haircut, and text of only spaces shows every row.
        type(list, R.id.millSearch, "mani");
        assertEquals(0, rows.getAdapter().getCount());
        type(list, R.id.millSearch, "HAIR");
        assertEquals(1, rows.getAdapter().getCount());
        type(list, R.id.millSearch, "  ");
        assertEquals(1, rows.getAdapter().getCount());

        // The row's add button starts a calendar edit for that appointment.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.addappt).performClick();
        Intent event = next();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("Appointment of Eve Salon - Women's Haircut", event.getStringExtra("title"));
        // The event spans 30 minutes: 30 × 60 × 1000 = 1,800,000 ms between beginTime and endTime.
        assertEquals(30 * 60 * 1000, event.getLongExtra("endTime", 0) - event.getLongExtra("beginTime", 0));

        MillList past = hub(MillList.class, R.id.acc_past);
        // The past list is the same MillList screen, started with is_past set.
        assertTrue(past.getIntent().getBooleanExtra("is_past", false));
        assertEquals(1, ((ListView) past.findViewById(R.id.androidlist)).getAdapter().getCount());
        assertEquals("Manicure", cell(past, R.id.androidlist, 0, R.id.make));
        ListView pastRows = past.findViewById(R.id.androidlist);
        View rebook = pastRows.getAdapter().getView(0, null, pastRows).findViewById(R.id.cancel_appt);
        // On a past row the same button reads Rebook and opens BookConfirm with is_rebook set.
        assertEquals(View.VISIBLE + "/Rebook", rebook.getVisibility() + "/" + ((TextView) rebook).getText());
        rebook.performClick();
        Intent again = next();
        assertOpens(BookConfirm.class, again);
        assertTrue(again.getBooleanExtra("is_rebook", false));
    }

    /** MillList's refusals: an unknown client gets the server's message, a list of no "S" rows "No Appointments found"; OK leaves. */
    @Test
    public void appointmentRefusals() throws Exception {
        ConfirmAppts hub = hub();
        // An slc_id the server has no client for, so the server's message is shown and OK closes
        // the list.
        Globals.savePreferences(hub, "slc_id", "42");
        MillList list = open(tap(hub, R.id.acc_confirmed));
        assertEquals("/Please log in again", alertText());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());

        // Marks every booking P, so no row has type S and the confirmed list is empty; restore()
        // puts the original rows back.
        for (Map<String, String> b : store.bookings()) b.put("service_type", "P");
        Globals.savePreferences(hub, "slc_id", "5001");
        open(tap(hub, R.id.acc_confirmed));
        assertEquals("/No Appointments found", alertText());
    }

    /** Profile: shown read-only; Edit, a length check, a new photo and Save update the client; the server's refusal is shown. */
    @Test
    public void profile() throws Exception {
        MyProfile p = hub(MyProfile.class, R.id.acc_profile);
        // The fields start filled from the server and disabled.
        assertEquals("Jane/Doe/jane@example.com/5551234567", text(p, R.id.entry0) + "/" + text(p, R.id.entry01) + "/"
                + text(p, R.id.entry1) + "/" + text(p, R.id.entry2));
        assertFalse(p.findViewById(R.id.entry0).isEnabled());
        tap(p, R.id.edit_data);
        assertTrue(p.findViewById(R.id.entry0).isEnabled());
        assertEquals(View.VISIBLE, p.findViewById(R.id.save_data).getVisibility());

        // Two letters fail the length check with a toast.
        type(p, R.id.entry0, "Jo");
        tap(p, R.id.save_data);
        assertEquals("Please enter valid data", ShadowToast.getTextOfLatestToast());
        type(p, R.id.entry0, "Janet");
        // Five letters pass the length check, but with this e-mail the save fails and the stored
        // e-mail is unchanged.
        type(p, R.id.entry1, "jane at home");
        tap(p, R.id.save_data);
        assertEquals("Something went wrong/ Please try again ", ShadowToast.getTextOfLatestToast());
        assertEquals("jane@example.com", jane().get("email"));

        tap(p, R.id.edit_photo);
        // The photo button offers a camera or gallery choice in an alert.
        assertEquals("Pick Photo!", shadowOf(alert()).getTitle());
        // Registers MediaScanner under the media store authority before the camera is chosen,
        // since the camera's output file passes through it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Intent camera = choose(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Writes a 300 by 300 JPEG named temp.jpg to external storage; the camera result itself
        // carries no data, so this file is what the photo is read from.
        Environment.getExternalStorageDirectory().mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
        tap(p, R.id.edit_photo);
        Intent gallery = choose(1); // a picture with no local file: the photo taken stays
        // MediaScanner's query gives a null path for this content URI.
        shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // A valid e-mail now lets the save go through, carrying the photo taken with the camera.
        type(p, R.id.entry1, "janet@example.com");
        tap(p, R.id.save_data);
        assertEquals("Updated profile successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(p.findViewById(R.id.entry0).isEnabled());
        // The image is stored under a name that begins with profile_ followed by the client's
        // slc_id.
        assertEquals("Janet/janet@example.com/true", jane().get("firstname") + "/" + jane().get("email") + "/" + jane().get("image").startsWith("profile_5001."));
    }

    /** My service providers: the stylists of the client's bookings (Staff2List in account mode); none gives "No Staff found.". */
    @Test
    public void myServiceProviders() throws Exception {
        ConfirmAppts hub = hub();
        // Opened from the hub, Staff2List lists the stylists from the client's bookings instead of
        // the salon's staff.
        Staff2List list = open(tap(hub, R.id.acc_stylists));
        ListView rows = list.findViewById(R.id.listView1);
        // The wait is for two rows, the count the client's bookings give.
        waitFor(() -> rows.getAdapter().getCount() > 1);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Maria Lopez", cell(list, R.id.listView1, 1, R.id.name));

        // With no bookings there are no stylists, so the screen alerts instead.
        store.bookings().clear();
        open(tap(hub, R.id.acc_stylists));
        waitFor(() -> alertText().length() > 0);
        assertEquals("Staff/No Staff found.", alertText());
    }

    /** Prescriptions: the list, a prescription's products and the pick-up of them all; a client with none is told so. */
    @Test
    public void prescriptionsAndProducts() throws Exception {
        Prescriptions list = hub(Prescriptions.class, R.id.acc_prescriptions);
        ListView rows = list.findViewById(R.id.prescription_listview);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Anna Smith", cell(list, R.id.prescription_listview, 0, R.id.stylist));
        // A null view is enough here, because the click uses only the position.
        rows.performItemClick(null, 0, 0);
        Intent i = next();
        assertOpens(Products.class, i);
        Products products = open(i);
        assertEquals(2, ((ListView) products.findViewById(R.id.products_listview)).getAdapter().getCount());
        assertEquals("Shine Serum", cell(products, R.id.products_listview, 1, R.id.product_name));
        tap(products, R.id.pick_all);
        // Pick all answers with a single alert for every product of the prescription.
        assertEquals("Pick up/Your products will be ready for pick-up", alertText());

        // An slc_id the server has no prescriptions for.
        Globals.savePreferences(products, "slc_id", "42");
        // Opens the hub directly, so the new slc_id is used without going back through home.
        ConfirmAppts hub = open(new Intent(products, ConfirmAppts.class));
        tap(hub, R.id.acc_prescriptions);
        waitFor(() -> alertText().length() > 0);
        assertEquals("Prescriptions/No prescriptions found", alertText());
        // No products screen starts for a client without prescriptions.
        assertNull(next());
    }

    /** Change password through the data-bound form: the handler's checks in order, a wrong old password, then the change. */
    @Test
    public void changePassword() throws Exception {
        ChangesPassword form = hub(ChangesPassword.class, R.id.acc_password);
        // Each case fills all three fields and trips one check, in the order the handler runs
        // them; the wrong old password is caught last.
        String[][] cases = {{"", "", "", "Please enter old password"}, {"secret1", "", "", "Please enter new password"},
                {"secret1", "secret2", "", "Please enter confirm password"},
                {"secret1", "secret2", "secret3", "Confirm password doesn't match"},
                {"secret1", "secret1", "secret1", "Password should not match with old password"},
                {"nope", "secret2", "secret2", "The old password is incorrect"}};
        for (String[] c : cases) {
            type(form, R.id.txtCurrentPassword, c[0]);
            type(form, R.id.txtNewPassword, c[1]);
            type(form, R.id.txtConfirmNewPassword, c[2]);
            tap(form, R.id.btnSave);
            assertEquals("/" + c[3], alertText());
        }
        // None of the refusals changed the stored password.
        assertEquals("secret1", jane().get("password"));
        // Only the old password is retyped; the new and confirm fields still hold the matching
        // pair from the last case.
        type(form, R.id.txtCurrentPassword, "secret1");
        tap(form, R.id.btnSave);
        assertEquals("/Your password has been changed", alertText());
        assertEquals("secret2", jane().get("password"));
        // OK on the success alert closes the form.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
    }

    /** My wallet (of a new client): an empty wallet says so and leaves; an added special is listed with its code. */
    @Test
    public void wallet() throws Exception {
        // Copies the first client's row under a new slc_id, giving a client with no wallet
        // entries; restore() removes it after the test.
        Map<String, String> client = new LinkedHashMap<>(jane());
        client.put("slc_id", "5999");
        store.clients().add(client);
        ConfirmAppts hub = hub();
        // hub() stores 5001, so the new client's id replaces it before the wallet opens.
        Globals.savePreferences(hub, "slc_id", "5999");
        Intent i = tap(hub, R.id.acc_wallet);
        assertOpens(MyWallet.class, i);
        MyWallet wallet = open(i);
        // The wallet alerts only after its server answer, so the test waits for alert text.
        waitFor(() -> alertText().length() > 0);
        assertEquals("My Wallet/Your wallet is empty", alertText());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(wallet.isFinishing());

        HashMap<String, String> add = new HashMap<>();
        add.put("slc_id", "5999");
        add.put("unique_code", "SPC200");
        boolean[] added = {false};
        // Adds the special by calling the server directly; an answer containing true marks
        // success.
        ServerMethod.makeServiceCall(Globals.ADD_TO_WALLET + Globals.SALON_ID, add, s -> added[0] = s.contains("true"));
        waitFor(() -> added[0]);
        // Reopens the wallet with the same intent, so it loads again and now finds the special.
        wallet = open(i);
        ListView rows = wallet.findViewById(R.id.wallet_listview);
        // The adapter is set only once the load has answered.
        waitFor(() -> rows.getAdapter() != null);
        assertEquals("Mani + Pedi Combo/SPC200", cell(wallet, R.id.wallet_listview, 0, R.id.wallet_title) + "/"
                + cell(wallet, R.id.wallet_listview, 0, R.id.wallet_code));
    }
}
