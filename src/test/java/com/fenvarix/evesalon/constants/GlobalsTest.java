/*
 * Checks the helpers in Globals under Robolectric: that the app and its client library read the
 * same preferences and registration id, how the e-mail and mobile checks judge input, and which
 * screen the booking chooser opens from the stored booking types. It also checks that a form post
 * prints none of its values. Each test works on the application context or on a fresh bare
 * Activity. The static registration id is cleared after every test.
 */
package com.fenvarix.evesalon.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvarix.evesalon.Reservation;
import com.fenvarix.evesalon.integration.BookLogin;
import com.fenvarix.wacclientlib.LibServerMethod;
import com.fenvarix.wacclientlib.constants.LibGlobals;

import org.apache.http.message.BasicNameValuePair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * Robolectric supplies the application context and the activities these helpers need when no
 * device is present.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * RegistrationId is static, so a value set in one test would otherwise reach every test run
     * after it.
     */
    @After
    public void forgetRegistration() {
        Globals.RegistrationId = "";
    }

    @Test
    public void appAndLibraryShareOnePreferencesFileAndOneRegistrationId() {
        // The value is saved through the app's Globals and read back through the library's
        // LibGlobals with the same key, which passes only if both use one preferences file.
        Globals.savePreferences(ctx, "beacons", "[{\"major\":\"100\",\"minor\":\"1\"}]");
        assertEquals("[{\"major\":\"100\",\"minor\":\"1\"}]", LibGlobals.loadPreferences(ctx, "beacons"));

        // getUdid() answers with whatever the app holds in RegistrationId, with no copy kept on
        // the library's side.
        Globals.RegistrationId = "gcm-42";
        assertEquals("gcm-42", LibServerMethod.getUdid());
    }

    @Test
    public void loadPreferencesGivesEmptyTextForAKeyNeverSaved() {
        // A key that was never saved gives empty text, not null, so callers can compare it with ""
        // directly.
        assertEquals("", Globals.loadPreferences(ctx, "slc_id"));
    }

    @Test
    public void emailCheck() {
        assertTrue(Globals.emailValidate("ann@evesalon.example"));
        // A name, an '@' and a domain with no dot after it fails, as does empty text.
        assertFalse(Globals.emailValidate("ann@evesalon"));
        assertFalse(Globals.emailValidate(""));
    }

    @Test
    public void mobileCheckWantsTenDigits() {
        // Only the digits are counted and the punctuation is ignored: (555) 123-0000 holds ten
        // digits and passes.
        assertTrue(Globals.isValidMobile("(555) 123-0000"));
        // Nine digits fail, even though the spacing is the same.
        assertFalse(Globals.isValidMobile("555 123 000"));
        // Nine digits plus a letter fail as well.
        assertFalse(Globals.isValidMobile("555123000x"));
    }

    @Test
    public void bookingChooserWithOnlyRequestOpensReservationForTheStylist() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // When only one booking type is stored, the chooser is skipped and that type's screen
        // opens directly.
        Globals.savePreferences(activity, "booking_types", "[\"Request a new Appt\"]");

        // The text after the '@' in the staff argument becomes the stylist_name extra of the
        // Reservation screen.
        Globals.appts(activity, activity, activity, false, "staff@Ann", "", "");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Reservation.class.getName(), next.getComponent().getClassName());
        assertEquals("Ann", next.getStringExtra("stylist_name"));
    }

    @Test
    public void bookOnlineWithoutLoginOpensTheLoginScreenForBooking() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Globals.savePreferences(activity, "booking_types", "[\"Book Online\"]");

        // With the fourth argument true and no login stored, booking online first requires the
        // login screen.
        Globals.appts(activity, activity, activity, true, "", "", "");

        assertEquals(BookLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // LOGIN_TYPE 3 is the value with which a successful login in AccountJobsTest goes on to
        // BookOnline.
        assertEquals(3, Globals.LOGIN_TYPE);
    }

    @Test
    public void formPostKeepsItsValuesOutOfTheLog() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Captures standard output so that anything postParams prints can be searched afterwards.
        System.setOut(new PrintStream(log));
        try {
            NetworkGlobals.postParams("https://api.example/change_password/", Arrays.asList(
                    new BasicNameValuePair("old_password", "secret1"), new BasicNameValuePair("new_password", "secret2")));
        } finally {
            // Restoring System.out in finally keeps later tests' output visible even if the post
            // throws.
            System.setOut(out);
        }
        // The message argument prints the captured log when the check fails, showing which value
        // leaked.
        assertFalse(log.toString(), log.toString().contains("secret"));
    }
}
