/*
 * Wires the seven account buttons to one click handler. Some buttons open a screen at once, while
 * past appointments and prescriptions first fetch data for the stored slc_id through
 * ServerMethod.makeServiceCall and hand the reply to showPast or showPrescriptions. Those
 * callbacks parse the JSON and put the result in static fields that the next screen reads
 * (MillList.pastJsonString, Prescriptions.presc_list). Only then do they start that screen, so the
 * static is always filled before the start. A reply whose status is false, or that fails to parse,
 * shows an alert and opens nothing.
 */
package com.fenvarix.evesalon.integration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.Staff2List;
import com.fenvarix.evesalon.changepassword.ChangesPassword;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.header.Header;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "My Account", the hub of a logged-in client (stored slc_id): confirmed and past appointments,
 * profile, service providers, prescriptions, change password and wallet.
 */
public class ConfirmAppts extends Activity implements View.OnClickListener {
    /**
     * Set by whoever loads the appointments: true when appt_type is "mill" or "biz".
     */
    public static boolean isMillorBiz;
    /**
     * Despite the name, its writers set it true when the appointments list has rows.
     */
    public static boolean ApptisEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_appts);
        Header header = findViewById(R.id.header);
        header.setActivityAndTitle(this, "My Account");
        // Every id in this array must exist in confirm_appts, because each one gets this activity
        // as its click listener.
        for (int id : new int[]{R.id.acc_confirmed, R.id.acc_past, R.id.acc_profile, R.id.acc_stylists,
                R.id.acc_prescriptions, R.id.acc_password, R.id.acc_wallet}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Read on every tap, so the id saved by the latest log-in is the one used. Only the
        // past-appointments and prescriptions calls send this params map; the other buttons ignore
        // it.
        String slcId = Globals.getSlcId(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("slc_id", slcId);
        switch (v.getId()) {
            case R.id.acc_confirmed:
                startActivity(new Intent(this, MillList.class));
                break;
            case R.id.acc_past:
                // Nothing opens until the reply reaches showPast.
                ServerMethod.makeServiceCall(Globals.URL_SLC_APPTS, params, this::showPast);
                break;
            case R.id.acc_profile:
                startActivity(new Intent(this, MyProfile.class));
                break;
            case R.id.acc_stylists:
                Intent stylists = new Intent(this, Staff2List.class);
                stylists.putExtra("title", "My Service Providers");
                stylists.putExtra("slc_id", slcId);
                stylists.putExtra("fromStaff", false);
                stylists.putExtra("fromAccount", true);
                startActivity(stylists);
                break;
            case R.id.acc_prescriptions:
                ServerMethod.makeServiceCall(Globals.PRESCRIPTIONS, params, this::showPrescriptions);
                break;
            case R.id.acc_password:
                startActivity(new Intent(this, ChangesPassword.class));
                break;
            case R.id.acc_wallet:
                MyWallet.navigate(this, "My Wallet");
                break;
        }
    }

    /**
     * MillList's past mode shows MillList.pastJsonString, the reply's past_appointments.
     */
    void showPast(String response) {
        try {
            JSONObject o = new JSONObject(response);
            // getBoolean throws JSONException when status is missing, which lands in the catch
            // below. A false status shows the reply's message field, where the prescriptions reply
            // uses msg instead.
            if (!o.getBoolean("status")) {
                Globals.showAlert(this, "", o.getString("message"));
                return;
            }
            // Must be set before startActivity, because MillList takes this static rather than an
            // extra. An empty array still opens the list.
            MillList.pastJsonString = o.getJSONArray("past_appointments").toString();
            startActivity(new Intent(this, MillList.class).putExtra("is_past", true));
        } catch (JSONException e) {
            Globals.showAlert(this, "", "Cannot connect to the server. Please try again later.");
        }
    }

    /**
     * Fills Prescriptions.presc_list from the reply, then opens the list.
     */
    void showPrescriptions(String response) {
        try {
            JSONObject o = new JSONObject(response);
            if (!o.getBoolean("status")) {
                Globals.showAlert(this, "Prescriptions", o.getString("msg"));
                return;
            }
            JSONArray prescriptions = o.getJSONArray("prescriptions");
            // Cleared first so a second tap replaces the list rather than appending to it. A parse
            // error partway through leaves the partly filled list in place and opens nothing.
            Prescriptions.presc_list.clear();
            for (int i = 0; i < prescriptions.length(); i++) {
                JSONObject p = prescriptions.getJSONObject(i);
                PrescObj presc = new PrescObj();
                presc.created = p.getString("created");
                presc.stylist = p.getString("stylist");
                JSONArray products = p.getJSONArray("products");
                for (int j = 0; j < products.length(); j++) {
                    // Each product becomes a map of its id, name and image URL, with "" for any
                    // key the server left out.
                    presc.products.add(Products.row(products.getJSONObject(j), "product_id", "product_name", "product_image"));
                }
                Prescriptions.presc_list.add(presc);
            }
            startActivity(new Intent(this, Prescriptions.class));
        } catch (JSONException e) {
            Globals.showAlert(this, "", "Cannot connect to the server. Please try again later.");
        }
    }
}
