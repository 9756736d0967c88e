/*
 * Calls the app's own request methods in ServerMethod and LibServerMethod against SalonServer,
 * which is started before each test, and checks the JSON or text they return. A fresh
 * RegistrationId per test gives each run its own udid, so appointment lists keyed by device don't
 * carry over between tests. Registration, login, profile save and the appointment add, edit and
 * cancel steps are each followed by a second call that reads back what the first one stored.
 */
package stubserver;

import android.graphics.Bitmap;

import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.wacclientlib.LibServerMethod;
import com.fenvarix.wacclientlib.constants.LibGlobals;
import com.fenvarix.wacclientlib.pojos.SalonBeacon;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's own ServerMethod and LibServerMethod calls against the salon server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerStandInTest {

    @Before
    public void startServer() {
        SalonServer.start();
        // nanoTime makes the id unique per test; the udid follows it, so each test's appointment
        // list starts empty.
        Globals.RegistrationId = "udid-" + System.nanoTime();
    }

    @Test
    public void configLoadGivesWhatSpaHomeAndTheBeaconTrackerRead() throws Exception {
        // getString throws when a key is missing, so reading each key in the loop is itself the
        // check that the fields SpaHome reads are present.
        JSONObject config = new JSONObject(ServerMethod.getSourceCode(Globals.ALL_SALON_DATA));
        for (String key : new String[]{"config_phone", "config_emailid", "config_hours", "salon_latitude", "salon_longitude",
                "online_booking_url", "gift_card_url", "appointment_booking_types"}) config.getString(key);
        JSONArray appts = config.getJSONObject("modules").getJSONArray("Appointments");
        // The last Appointments module has id 10283, the id the appointment test puts in its URLs.
        assertEquals(10283, appts.getJSONObject(appts.length() - 1).getInt("module_id"));
        // The library fetches the same config through its own URL; the beacons value is read as
        // text and parsed by Gson into SalonBeacon objects.
        String beacons = new JSONObject(LibServerMethod.getSourceCode(LibGlobals.ALL_SALON_DATA)).getString("beacons");
        List<SalonBeacon> list = new Gson().fromJson(beacons, new TypeToken<List<SalonBeacon>>() {}.getType());
        // The second beacon is the check-in one and the first has minor 1, matching the beacons
        // 100/1 and 100/2 that BeaconJobsTest feeds.
        assertEquals("1", list.get(1).getIsCheckInBeacon());
        assertEquals(1, Integer.parseInt(list.get(0).getMinor()));
    }

    @Test
    public void registrationIsSeenByTheNextLogin() throws Exception {
        // A unique email per run keeps this registration from clashing with an account made by an
        // earlier run.
        String email = "new" + System.nanoTime() + "@example.com";
        JSONObject reg = new JSONObject(new ServerMethod().IrisRegister(email, "10012", 1, email, "pass123", "", "", ""));
        assertTrue(reg.getBoolean("status"));
        JSONObject login = new JSONObject(new ServerMethod().IrisLogin(1, email, "pass123", "", "", ""));
        assertTrue(login.getBoolean("status"));
        // Login returning the ids that registration issued shows the account was stored.
        assertEquals(reg.getString("slc_id"), login.getString("slc_id"));
        assertEquals(reg.getString("client_id"), login.getString("client_id"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        JSONObject login = new JSONObject(new ServerMethod().IrisLogin(1, "jane@example.com", "not-her-password", "", "", ""));
        assertFalse(login.getBoolean("status"));
        assertFalse(login.has("slc_id"));
    }

    @Test
    public void multipartProfileSaveShowsInTheProfile() throws Exception {
        String email = "photo" + System.nanoTime() + "@example.com";
        JSONObject reg = new JSONObject(new ServerMethod().IrisRegister(email, "10012", 1, email, "pass123", "", "", ""));
        String slc = reg.getString("slc_id");
        // A small in-memory bitmap is enough to send the multipart image part.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        String saved = ServerMethod.putMyProfile(Globals.PUT_MY_PROFILE, reg.getString("client_id"), slc, "" + Globals.SALON_ID,
                "Ada", "Lovelace", email, "5550101", photo);
        assertTrue(new JSONObject(saved).getBoolean("status"));
        JSONObject profile = new JSONObject(ServerMethod.getMyProfile(Globals.GET_MY_PROFILE, slc, "" + Globals.SALON_ID));
        assertEquals("Ada", profile.getString("firstname"));
        assertEquals("5550101", profile.getString("phone"));
        // The saved image URL contains the new slc_id, and opening it must yield at least one
        // byte.
        assertTrue(profile.getString("image").contains("profile_" + slc));
        try (InputStream in = new URL(profile.getString("image")).openStream()) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void appointmentRequestIsAddedEditedAndCancelledByItsDevice() throws Exception {
        // Add/edit and list calls are addressed by the module id 10283 from the config.
        String url = Globals.APPT_ADD_DYN + "10283/";
        String list = Globals.APPT_LIST_DYN + "10283/";
        ServerMethod sm = new ServerMethod();
        // A Sunday date is refused with Salon Closed; a day the salon opens is inserted.
        assertTrue(sm.addEditAppt(url, request("Add", "", "Ann", dayAhead(false))).contains("Salon Closed"));
        assertTrue(sm.addEditAppt(url, request("Add", "", "Ann", dayAhead(true))).contains("Inserted"));
        // This device has only the appointment just added, so it is at index 0.
        JSONObject row = new JSONArray(sm.getAppointmentsList(list)).getJSONObject(0);
        assertEquals("New", row.getString("status_reservation"));
        String id = row.getString("appointment_id");

        // The library's addEditAppt returns a boolean rather than the reply text.
        assertTrue(new LibServerMethod().addEditAppt(url, request("Edit", id, "Bea", dayAhead(true))));
        assertEquals("Bea", new JSONArray(sm.getAppointmentsList(list)).getJSONObject(0).getString("user_name"));

        List<NameValuePair> delete = new ArrayList<>();
        delete.add(new BasicNameValuePair("action", "Delete"));
        delete.add(new BasicNameValuePair("appdate", dayAhead(true)));
        delete.add(new BasicNameValuePair("appointment_id", id));
        String cancelled = sm.cancelAppt(url, delete);
        // The cancel reply is judged by its text: empty, or containing not or Not, counts as a
        // failure.
        assertFalse(cancelled.isEmpty() || cancelled.contains("not") || cancelled.contains("Not"));
        assertEquals("Cancelled", new JSONArray(sm.getAppointmentsList(list)).getJSONObject(0).getString("status_reservation"));
        // Once cancelled, the appointment can't be edited again.
        assertTrue(sm.addEditAppt(url, request("Edit", id, "Cy", dayAhead(true))).contains("not"));

        // A different RegistrationId gives a different udid, and the list is filtered by it, so
        // the other device sees nothing.
        Globals.RegistrationId = "another-device";
        assertEquals(0, new JSONArray(sm.getAppointmentsList(list)).length());
    }

    /** The fields Reservation sends, in its order. */
    private static List<NameValuePair> request(String action, String id, String name, String date) {
        List<NameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("action", action));
        // Add sends the id under appoinmentId with an empty value; Edit sends appointment_id.
        p.add(new BasicNameValuePair("Add".equals(action) ? "appoinmentId" : "appointment_id", id));
        p.add(new BasicNameValuePair("name", name));
        p.add(new BasicNameValuePair("email", "ann@example.com"));
        p.add(new BasicNameValuePair("phone", "5550100"));
        p.add(new BasicNameValuePair("service", "Manicure;Pedicure"));
        p.add(new BasicNameValuePair("appdate", date));
        p.add(new BasicNameValuePair("info", ""));
        p.add(new BasicNameValuePair("user_device_type", "Android"));
        p.add(new BasicNameValuePair("service_providers", "Maria Lopez"));
        // The udid is what the list and cancel calls match appointments on.
        p.add(new BasicNameValuePair("udid", ServerMethod.getUdid()));
        return p;
    }

    /** 10:30 AM at least three days ahead, on a day the salon opens (or on a Sunday, when it is closed). */
    private static String dayAhead(boolean open) {
        Calendar c = Calendar.getInstance();
        // From three days out the loop steps a day while being Sunday equals open: if three days
        // ahead is a Saturday, open=true returns it and open=false moves one day to Sunday.
        c.add(Calendar.DAY_OF_MONTH, 3);
        while ((c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) == open) c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 30);
        // Month/day/year with a 12-hour clock, so the time part reads 10:30 AM.
        return new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(c.getTime());
    }
}
