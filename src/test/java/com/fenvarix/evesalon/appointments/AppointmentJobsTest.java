package com.fenvarix.evesalon.appointments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.evesalon.HomeTestBase;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.Reservation;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.SpaHome;
import com.fenvarix.evesalon.bookonline.BookConfirm;
import com.fenvarix.evesalon.bookonline.BookOnline;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.modules.Menu;
import com.fenvarix.evesalon.modules.MenuSubCategory;
import com.fenvarix.evesalon.pickerwidget.DateTimePicker;
import com.fenvarix.evesalon.webview.WebviewLoad;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The booking chooser, appointment requests, my pending appointments, last-minute appointments and book online, each
 * run from SpaHome against the server stand-in, and the checks and refusals they rest on.
 */
public class AppointmentJobsTest extends HomeTestBase {
    static final String SALON = Globals.SALON_NAME + "/";
    static final String SENT = SALON + "We will be in touch within 1 business day of receiving your request to confirm your appointment.";
    static final String CALL_US = SALON + "Please call us to cancel or change this appointment.";

    @After
    public void reset() {
        Globals.IS_INTEGRATION_ENABLED = 1;
        Globals.RegistrationId = "";
        Reservation.apptObj = null; // an edit screen the test leaves open would keep it
    }

    /** The booking chooser's other branches: Book Online opens the salon's booking page when it has one; no booking types, "Not found". */
    @Test
    public void bookingChooserBranches() throws Exception {
        tap(startWith(config(), "online_booking_url", new JsonPrimitive("https://api.example/salon_url/book"), null), R.id.ic1);
        Intent page = choose(0);
        assertOpens(WebviewLoad.class, page);
        assertEquals("https://api.example/salon_url/book", page.getStringExtra("url"));
        assertNull(tap(startWith(config(), "appointment_booking_types", new JsonArray(), null), R.id.ic1));
        assertEquals("Appointments/Not found", alertText());
    }

    /** A request from the home chooser with a service from the menu, a provider of the team, a time, a photo, a note. */
    @Test
    public void requestAnAppointment() throws Exception {
        tap(start(null), R.id.ic1);
        Reservation r = open(choose(1));
        assertTrue(alertText().contains("a representative will contact you within 1 business day"));
        alert().dismiss();
        fill(r, "Ann Lee", "(555) 123-0000", "ann@example.com");
        pickService(r, 0);
        Intent team = tap(r, R.id.providers);
        Activity staff = open(team);
        row(staff, R.id.listView1, 0);
        back(staff, r, team);
        Calendar when = day(3, 11, 30, true);
        setDate(r, when);
        takePhoto(r);
        type(r, R.id.info, "First visit");
        tap(r, R.id.send);
        assertEquals(SENT, alertText());
        Map<String, String> sent = appt("user_email", "ann@example.com");
        assertEquals("Ann Lee", sent.get("user_name"));
        assertEquals("Women's Haircut", sent.get("user_service"));
        assertEquals("Anna Smith", sent.get("service_providers"));
        assertEquals(new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(when.getTime()), sent.get("user_appoinment_date"));
        assertEquals("First visit", sent.get("user_info"));
        assertEquals("appt_" + sent.get("appointment_id") + ".jpg", sent.get("image"));
        press(BUTTON_NEGATIVE);
        assertTrue(r.isFinishing());
    }

    /** The request's checks in the form's order, a service chosen twice, a closed day (nothing kept), and Clear. */
    @Test
    public void requestChecks() throws Exception {
        Reservation r = open(new Intent(start(null), Reservation.class));
        alert().dismiss();
        tap(r, R.id.providers);
        assertEquals("/Please select service", alertText());
        String[][] cases = {{"", "", "", "Please enter name."}, {"Cy", "555 123 000", "", "Please enter valid phone number"},
                {"Cy", "5551230000", "cy@example", "Please enter valid email"},
                {"Cy", "5551230000", "cy@example.com", "Please select requested service"}};
        for (String[] c : cases) {
            fill(r, c[0], c[1], c[2]);
            tap(r, R.id.send);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        pickService(r, 1);
        pickService(r, 1);
        assertEquals("Men's Haircut is already selected", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ViewGroup) r.findViewById(R.id.services_layout)).getChildCount());
        setDate(r, sunday(11));
        int kept = store.appointments().size();
        tap(r, R.id.send);
        assertEquals(SALON + "Salon Closed. Please select another day", alertText());
        assertEquals(kept, store.appointments().size());
        press(BUTTON_NEGATIVE);
        assertFalse(r.isFinishing());
        tap(r, R.id.clear);
        assertEquals("", text(r, R.id.name));
        assertEquals(View.GONE, r.findViewById(R.id.services_layout).getVisibility());
        assertEquals("Select the date and time", text(r, R.id.dateTime));
        fill(r, "Cy", "5551230000", "cy@example.com");
        pickService(r, 1);
        tap(r, R.id.send);
        assertEquals("Please select date", ShadowToast.getTextOfLatestToast());
    }

    /** My appointments from the account button; a pending one opens for edit and is updated, another shows its details. */
    @Test
    public void myPendingAppointments() throws Exception {
        SpaHome a = start(null);
        Globals.RegistrationId = "device-a3";
        seed("8101", "New", day(3, 11, 0, true));
        seed("8102", "Confirmed", day(2, 15, 0, false));
        AppointmentList list = openList(a);
        ListView rows = list.findViewById(R.id.androidlist);
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Manicure\n\nPedicure", text(first, R.id.make));
        assertEquals("Pending", text(first, R.id.status));
        rows.performItemClick(null, 0, 0);
        Intent edit = next();
        Reservation r = open(edit);
        assertEquals("Pending Appointments", text(r, R.id.header_title));
        assertEquals("Update", text(r, R.id.send));
        assertEquals("Cancel", text(r, R.id.clear));
        assertEquals(2, ((ViewGroup) r.findViewById(R.id.services_layout)).getChildCount());
        type(r, R.id.info, "Aisle seat");
        tap(r, R.id.send);
        assertEquals(SENT, alertText());
        assertEquals("Aisle seat", appt("appointment_id", "8101").get("user_info"));
        assertEquals("Manicure;Pedicure", appt("appointment_id", "8101").get("user_service"));
        press(BUTTON_NEGATIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        reload(list, r, edit);
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(null, 1, 1);
        String details = text(open(next()), R.id.appt_details);
        assertTrue(details, details.startsWith("Status:\nConfirmed\n\n"));
        assertTrue(details, details.contains("Services:\nManicure, Pedicure\n\n"));
        assertTrue(details, details.endsWith("Response:\nSee you"));

        AppointmentList again = open(new Intent(a, AppointmentList.class)); // the notice was shown once: the list loads
        waitFor(() -> again.findViewById(R.id.androidlist) != null);
        idle();
        assertEquals(2, ((ListView) again.findViewById(R.id.androidlist)).getAdapter().getCount());
    }

    /** My appointments' other ends: a pending request is cancelled; one within 24 hours can't be changed; none, "No Appointments found". */
    @Test
    public void cancelAndRefusals() throws Exception {
        SpaHome a = start(null);
        Globals.RegistrationId = "device-a3b";
        seed("8201", "New", day(3, 11, 0, true));
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.HOUR_OF_DAY, 5);
        seed("8202", "New", soon); // within 24 hours
        AppointmentList list = openList(a);
        ListView rows = list.findViewById(R.id.androidlist);
        rows.performItemClick(null, 0, 0);
        Intent edit = next();
        Reservation r = open(edit);
        tap(r, R.id.clear);
        assertEquals(SALON + "Your appointment is cancelled", alertText());
        assertEquals("Cancelled", appt("appointment_id", "8201").get("status_reservation"));
        press(BUTTON_NEGATIVE);
        assertTrue(r.isFinishing());
        reload(list, r, edit);
        assertEquals("Cancelled", text(rows.getAdapter().getView(0, null, rows), R.id.status));
        rows.performItemClick(null, 1, 1);
        r = open(next());
        tap(r, R.id.send);
        assertEquals(CALL_US, alertText());
        press(BUTTON_NEGATIVE);
        tap(r, R.id.clear);
        assertEquals(CALL_US, alertText());
        assertEquals("New", appt("appointment_id", "8202").get("status_reservation"));
        List<NameValuePair> cancel = new ArrayList<>();
        SimpleDateFormat now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        String before = now.format(new Date());
        new ServerMethod().cancelAppt(Globals.APPT_ADD_DYN + "10283/", cancel);
        String sent = cancel.get(0).getValue(); // the cancellation's currentDate: today, months from 1, padded
        assertTrue(sent, sent.equals(before) || sent.equals(now.format(new Date())));
        Globals.RegistrationId = ""; // no push id: the device's ANDROID_ID, not the MAC every phone reads alike
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "5b1e09c7d2a48f36");
        assertEquals("5b1e09c7d2a48f36", ServerMethod.getUdid());
        Globals.RegistrationId = "device-without-requests";
        list = openList(a);
        assertEquals("/No Appointments found", alertText());
        press(BUTTON_NEUTRAL);
        assertTrue(list.isFinishing());
    }

    /** A last-minute push opens the offered appointments; with none offered, "No Last Minute Appts Found". */
    @Test
    public void lastMinuteAppointments() throws Exception {
        Intent push = new Intent().putExtra("type", "10").putExtra("message", "Last-minute openings");
        start(push);
        AvailableApptList offers = open(started(AvailableApptList.class));
        ListView rows = offers.findViewById(R.id.androidlist);
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Manicure", text(first, R.id.make));
        assertEquals(date(day(1, 0, 0, false)) + " 02:00 PM", text(first, R.id.date));
        assertEquals("With Maria Lopez", text(first, R.id.status));
        assertEquals("20% off this slot", text(first, R.id.desc));
        startWith(store.salon(), "last_minute", new JsonArray(), push);
        assertNull(started(AvailableApptList.class));
        assertEquals(SALON + "No Last Minute Appts Found", alertText());
    }

    /** Book Online for a logged-in client: category, service, provider, a day, a free time; the booking is kept. */
    @Test
    public void bookOnline() throws Exception {
        SpaHome a = start(null);
        Globals.savePreferences(a, "slc_id", "5001");
        tap(a, R.id.ic1);
        BookOnline book = open(choose(0));
        ListView lv = book.findViewById(R.id.androidlist);
        assertEquals(Arrays.asList("Hair", "Nails", "Skin Care"), items(lv));
        pick(lv, 0);
        assertEquals(Arrays.asList("Women's Haircut ($45)", "Men's Haircut ($30)", "Full Colour ($90)"), items(lv));
        pick(lv, 0);
        assertEquals(Arrays.asList("Anna Smith"), items(lv));
        lv.performItemClick(null, 0, 0);
        Intent confirm = next();
        BookConfirm c = open(confirm);
        Calendar day = day(4, 0, 0, true);
        ListView slots = showDay(c, day);
        assertEquals("09:00", slots.getAdapter().getItem(0));
        pick(slots, 2);
        assertEquals(SALON + "Your appointment is booked", alertText());
        Map<String, String> booked = null;
        for (Map<String, String> b : store.bookings())
            if (b.get("slc_id").equals("5001") && b.get("date").equals(date(day)) && b.get("time").equals("11:00")) booked = b;
        assertNotNull(booked);
        assertEquals("501", booked.get("service_id"));
        assertEquals("Anna Smith", booked.get("emp"));
        press(BUTTON_POSITIVE);
        assertTrue(c.isFinishing());
        back(c, book, confirm);
        assertTrue(book.isFinishing());
    }

    /** Book Online's other ends: Back steps up a list; a closed day has no times; a time taken meanwhile is refused, the day relisted. */
    @Test
    public void bookOnlineRefusals() throws Exception {
        SpaHome a = start(null);
        Globals.savePreferences(a, "slc_id", "5001");
        BookOnline book = open(new Intent(a, BookOnline.class));
        ListView lv = book.findViewById(R.id.androidlist);
        List<String> categories = items(lv);
        pick(lv, 1);
        List<String> services = items(lv);
        assertEquals(Arrays.asList("Manicure ($25)", "Pedicure ($40)"), services);
        book.onBackPressed();
        assertEquals(categories, items(lv));
        pick(lv, 1);
        pick(lv, 0);
        lv.performItemClick(null, 0, 0);
        BookConfirm c = open(next());
        assertEquals("Manicure ($25)\nwith Maria Lopez", text(c, R.id.book_details));
        assertEquals(0, showDay(c, sunday(0)).getAdapter().getCount());
        assertEquals(SALON + "Salon Closed", alertText());
        press(BUTTON_POSITIVE);
        Calendar day = day(5, 0, 0, true);
        ListView slots = showDay(c, day);
        assertEquals("09:00", slots.getAdapter().getItem(0));
        store.bookings().add(map("ap_id", "7901", "apd_id", "7911", "slc_id", "5002", "service_id", "512", "service", "Pedicure",
                "staff_id", "2", "emp", "Maria Lopez", "date", date(day), "time", "09:00", "service_type", "S"));
        pick(slots, 0);
        assertEquals(SALON + "This time is no longer available", alertText());
        press(BUTTON_POSITIVE);
        assertEquals("10:00", slots.getAdapter().getItem(0));
        assertFalse(c.isFinishing());
        book.onBackPressed();
        assertEquals(services, items(lv));
        book.onBackPressed();
        book.onBackPressed();
        assertTrue(book.isFinishing());
    }

    // ---- how a user drives these screens, and the data they use ---------------------------------------------------

    /** SpaHome started with one value of the stand-in's data changed for the config load, then put back. */
    SpaHome startWith(JsonObject section, String key, JsonElement value, Intent launch) throws Exception {
        JsonElement saved = section.get(key);
        section.add(key, value);
        try {
            return start(launch);
        } finally {
            section.add(key, saved);
        }
    }

    static void fill(Activity r, String name, String phone, String email) {
        type(r, R.id.name, name);
        type(r, R.id.phone, phone);
        type(r, R.id.email, email);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The service button, the menu's first category (Hair), then its service at the given row. */
    static void pickService(Reservation r, int service) throws Exception {
        Intent menuIntent = tap(r, R.id.request_ser);
        Menu menu = open(menuIntent);
        Intent subIntent = row(menu, R.id.listView1, 0);
        MenuSubCategory sub = open(subIntent);
        ListView lv = sub.findViewById(R.id.listview);
        waitFor(() -> lv.getAdapter() != null);
        lv.performItemClick(null, service, service);
        back(sub, menu, subIntent);
        back(menu, r, menuIntent);
    }

    /** Sets the date and time dialog to the given time and taps Set. */
    static void setDate(Reservation r, Calendar when) throws Exception {
        tap(r, R.id.dateTime);
        Dialog d = ShadowDialog.getLatestDialog();
        ((DateTimePicker) d.findViewById(R.id.DateTimePicker)).updateDateTime(when);
        d.findViewById(R.id.SetDateTime).performClick();
    }

    /** The Selfie choice; the camera writes temp.jpg where the app looks for it and answers OK. */
    static void takePhoto(Reservation r) throws Exception {
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        tap(r, R.id.reqappt_pic);
        Intent camera = choose(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(r).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The phone's media scanner, which Android asks to index the camera's output file (Intent.migrateExtraStreamToClipData). */
    public static class MediaScanner extends ContentProvider {
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Hands the result the screen set back to the screen that started it. */
    static void back(Activity from, Activity to, Intent started) {
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The account button with integration off: the notice, then the list its OK loads. */
    static AppointmentList openList(SpaHome a) throws Exception {
        Globals.IS_INTEGRATION_ENABLED = 0;
        AppointmentList list = open(tap(a, R.id.myaccount));
        assertTrue(alertText().startsWith("/Please Note: Only appointments that are made through your mobile device"));
        press(BUTTON_NEUTRAL);
        waitFor(() -> list.findViewById(R.id.androidlist) != null);
        idle();
        return list;
    }

    /** Back from the edit screen to the list, which loads again. */
    static void reload(AppointmentList list, Activity edit, Intent started) throws Exception {
        ListView rows = list.findViewById(R.id.androidlist);
        ListAdapter before = rows.getAdapter();
        back(edit, list, started);
        assertEquals(rows.getCount(), before.getCount()); // while it loads, the shown rows still match the adapter
        waitFor(() -> rows.getAdapter() != before);
    }

    /** BookConfirm's day picker set to the day; the free times it lists. */
    static ListView showDay(BookConfirm c, Calendar day) throws Exception {
        c.findViewById(R.id.book_date).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(BUTTON_POSITIVE).performClick();
        idle();
        return c.findViewById(R.id.book_slots);
    }

    /** Taps a row of the list and waits for what it loads. */
    static void pick(ListView lv, int position) throws Exception {
        lv.performItemClick(null, position, position);
        idle();
    }

    /** Taps a button of the latest alert and lets what it starts finish. */
    static void press(int button) throws Exception {
        alert().getButton(button).performClick();
        idle();
    }

    /** Runs what the main thread has queued, then waits while a progress dialog shows. */
    static void idle() throws Exception {
        ShadowLooper.idleMainLooper();
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The next screen of that class started so far, or null. */
    static Intent started(Class<?> screen) {
        for (Intent i = next(); i != null; i = next())
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        return null;
    }

    static List<String> items(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(String.valueOf(lv.getAdapter().getItem(i)));
        return out;
    }

    static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /** A day from now at the given time, moved past Sundays (the salon is closed then) when open is true. */
    static Calendar day(int days, int hour, int minute, boolean open) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        while (open && c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    static Calendar sunday(int hour) {
        Calendar c = day(3, hour, 0, false);
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) c.add(Calendar.DATE, 1);
        return c;
    }

    static String date(Calendar c) { return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(c.getTime()); }

    static Map<String, String> map(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    /** The last appointment request the server keeps with that value. */
    Map<String, String> appt(String key, String value) {
        Map<String, String> found = null;
        for (Map<String, String> a : store.appointments()) if (value.equals(a.get(key))) found = a;
        assertNotNull(key + "=" + value, found);
        return found;
    }

    /** A request of this device the salon already holds. */
    void seed(String id, String status, Calendar when) {
        store.appointments().add(map("appointment_id", id, "user_name", "Bo Diaz", "user_email", "bo@example.com",
                "user_phone", "5551230001", "user_service", "Manicure;Pedicure",
                "user_appoinment_date", new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(when.getTime()),
                "user_appoinment_text", "", "user_info", "Window seat", "service_providers", "Maria Lopez",
                "user_device_id", Globals.RegistrationId, "status_reservation", status, "recommendations", "",
                "appointment_recommended_notes", "", "response", "See you", "image", "", "module", "10283"));
    }
}
