package com.fenvarix.evesalon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.gallery.GalleryUrlActivity;
import com.fenvarix.evesalon.integration.BookLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

/** The team list, the staff page and the product pick-up, from SpaHome against the server stand-in. */
public class StaffJobsTest extends HomeTestBase {

    /**
     * Casts to TextView, so an id that names another kind of view throws ClassCastException
     * instead of returning text.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a button of the latest alert and lets what it starts run. */
    static void press(int button) throws Exception {
        // alert() is the latest alert, so press must follow the tap that raised it; getButton
        // returns null for a button that alert lacks, and performClick then throws.
        alert().getButton(button).performClick();
        Launcher.settle(100);
    }

    /** Home ic10 lists the team; a member's page shows hours, services, products, portfolio, call and book; a product is asked for. */
    @Test
    public void teamStaffPageAndPickUp() throws Exception {
        Intent list = tap(start(null), R.id.ic10);
        assertOpens(Staff2List.class, list);
        Staff2 anna = open(row(open(list), R.id.listView1, 0));
        assertEquals("Anna Smith", text(anna, R.id.staff_name));
        // Joins the heading and days views with "/" so one assertion checks both; Anna has her own
        // hours, so the heading reads My Hours.
        assertEquals("My Hours/Tue - Sat: 10:00 AM - 6:00 PM", text(anna, R.id.shours) + "/" + text(anna, R.id.days));
        assertEquals("Women's Haircut,Men's Haircut,Full Colour", text(anna, R.id.staff_services));
        assertEquals("Repair Shampoo", text(anna, R.id.prod_text1));

        assertOpens(GalleryUrlActivity.class, tap(anna, R.id.portfolio));
        assertEquals(2, GalleryUrlActivity.items.size());
        Intent call = tap(anna, R.id.call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + config().get("config_phone").getAsString(), call.getDataString());
        assertEquals("Request Service", text(anna, R.id.request_appt));
        // The tap starts no screen itself; choose(1) takes the second option it offers, which
        // opens Reservation carrying the stylist's name.
        assertNull(tap(anna, R.id.request_appt));
        Intent request = choose(1);
        assertOpens(Reservation.class, request);
        assertEquals("Anna Smith", request.getStringExtra("stylist_name"));

        Intent product = tap(anna, R.id.prod_image1);
        assertOpens(StaffProduct.class, product);
        StaffProduct pickUp = open(product);
        tap(pickUp, R.id.pick_up);
        // The expected value is the alert's title and message joined by "/"; with no slc_id saved
        // yet, pick-up asks the user to log in.
        assertEquals("Pick up/Please login to pick up the product", alertText());
        press(AlertDialog.BUTTON_POSITIVE);
        assertOpens(BookLogin.class, next());
        // The login path must leave Globals.LOGIN_TYPE at 5; Ben's Book Online path below expects
        // 3.
        assertEquals(5, Globals.LOGIN_TYPE);

        // With slc_id saved the second tap sends the request, and waitFor covers the server call
        // finishing before its alert appears.
        Globals.savePreferences(pickUp, "slc_id", "5001");
        tap(pickUp, R.id.pick_up);
        waitFor(() -> alertText().length() > 0);
        assertEquals("/Your request has been sent to our team", alertText());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(pickUp.isFinishing());
    }

    /** Staff2's branches: salon hours when the member has none, the book button by request_appt_type, an empty portfolio. */
    @Test
    public void staffPageBranches() throws Exception {
        Staff2List list = open(tap(start(null), R.id.ic10));
        Staff2 maria = open(row(list, R.id.listView1, 1));
        // Maria has no hours of her own, so the page falls back to the salon's config_hours under
        // a Salon Hours heading.
        assertEquals("Salon Hours/" + config().get("config_hours").getAsString(), text(maria, R.id.shours) + "/" + text(maria, R.id.days));
        assertEquals("Request a new Appt", text(maria, R.id.request_appt));
        Intent request = tap(maria, R.id.request_appt);
        assertOpens(Reservation.class, request);
        assertEquals("Maria Lopez", request.getStringExtra("stylist_name"));

        Staff2 ben = open(row(list, R.id.listView1, 2));
        assertEquals("Book Online", text(ben, R.id.request_appt));
        assertOpens(BookLogin.class, tap(ben, R.id.request_appt));
        assertEquals(3, Globals.LOGIN_TYPE);
        // Ben has no portfolio, so the tap starts nothing and shows the No Gallery alert; his
        // missing product image likewise starts nothing.
        assertNull(tap(ben, R.id.portfolio));
        assertEquals("My Works/No Gallery found.", alertText());
        assertNull(tap(ben, R.id.prod_image1));

        Staff2Obj hidden = Staff2List.staff2List.get(0);
        // Changes the object held in Staff2List.staff2List itself, so any later page opened for
        // this member in the test also sees the button hidden.
        hidden.show_staff_request_appt = "No";
        Staff2 page = open(new Intent(list, Staff2.class).putExtra("staff2Obj", hidden));
        assertEquals(View.GONE, page.findViewById(R.id.request_appt).getVisibility());
        // A booking_types preference that leaves out "Book Online" hides Ben's button, which his
        // page showed before the preference was saved.
        Globals.savePreferences(list, "booking_types", "[\"Request a new Appt\"]");
        page = open(new Intent(list, Staff2.class).putExtra("staff2Obj", Staff2List.staff2List.get(2)));
        assertEquals(View.GONE, page.findViewById(R.id.request_appt).getVisibility());
    }

    /** A module with no staff gives one "No Staff found." alert, whose OK leaves the list. */
    @Test
    public void emptyTeam() throws Exception {
        Staff2List list = open(new Intent(RuntimeEnvironment.getApplication(), Staff2List.class)
                .putExtra("title", "Team").putExtra("slc_id", "").putExtra("module_id", 99));
        waitFor(() -> alertText().length() > 0);
        assertEquals("Staff/No Staff found.", alertText());
        // Counts shown AlertDialogs other than ProgressDialogs, which subclass AlertDialog, so the
        // empty list must raise exactly one alert.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)).count());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());
    }

    /** The pick-up prompt's Cancel leaves the product; the server's refusal (unknown client) says so and leaves. */
    @Test
    public void pickUpRefusals() throws Exception {
        Intent product = new Intent(RuntimeEnvironment.getApplication(), StaffProduct.class).putExtra("prod_name", "Repair Shampoo")
                .putExtra("image", "https://api.example/img/product1.png").putExtra("prod_id", "1").putExtra("staff_id", "1");
        Globals.STAFF_ID_2 = 10284;
        StaffProduct a = open(product);
        tap(a, R.id.pick_up);
        // With no slc_id saved the tap raises the login prompt, and Cancel finishes the product
        // screen instead of opening BookLogin.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());

        Globals.savePreferences(a, "slc_id", "42");
        a = open(product);
        tap(a, R.id.pick_up);
        waitFor(() -> alertText().length() > 0);
        assertEquals("/Something went wrong!. Please try again", alertText());
    }
}
