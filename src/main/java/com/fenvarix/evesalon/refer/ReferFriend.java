/*
 * Collects a friend's name, email and phone plus the user's own email, and posts them to
 * REFER_FRIEND. onCreate pre-fills the user's email from the "reviewEmail" preference, and the
 * send handler writes it back before the call, so the last address used returns on the next visit.
 * The checks run in order: friend's name present, friend's email valid, own email valid, network
 * up. The first failure shows a message and nothing is sent. handleResponse then reacts to the
 * server's status.
 */
package com.fenvarix.evesalon.refer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.header.Header;
import com.fenvarix.wacclientlib.LibServerMethod;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refer a friend (salons without integration): the friend's name, email and phone, and the
 * referrer's email (kept under "reviewEmail", as ReferMain uses it), posted to REFER_FRIEND.
 */
public class ReferFriend extends Activity {
    EditText name, email, phone, yourEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refer_friend);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Refer A Friend");
        name = (EditText) findViewById(R.id.rf_friend_name);
        email = (EditText) findViewById(R.id.rf_friend_email);
        phone = (EditText) findViewById(R.id.rf_friend_phone);
        yourEmail = (EditText) findViewById(R.id.rf_your_email);
        // loadPreferences gives "" for a key never saved, so on a first visit the field is empty.
        yourEmail.setText(Globals.loadPreferences(this, "reviewEmail"));

        findViewById(R.id.rf_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read once, so the same trimmed address is validated, saved and posted.
                String mine = yourEmail.getText().toString().trim();
                // The phone is never checked, so an empty phone is posted as an empty string.
                if (name.getText().toString().trim().length() == 0)
                    Toast.makeText(ReferFriend.this, "Please enter your friend's name", Toast.LENGTH_LONG).show();
                else if (!Globals.emailValidate(email.getText().toString().trim()))
                    Toast.makeText(ReferFriend.this, "Please enter valid email address", Toast.LENGTH_LONG).show();
                else if (!Globals.emailValidate(mine))
                    Toast.makeText(ReferFriend.this, "Please enter your valid email address", Toast.LENGTH_LONG).show();
                else if (!Globals.haveInternet(ReferFriend.this))
                    Globals.showAlert(ReferFriend.this, "", "Please check your internet connection.");
                else {
                    // Saved before the call, so the address is kept even when the server refuses
                    // the referral or the call fails.
                    Globals.savePreferences(ReferFriend.this, "reviewEmail", mine);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("name", name.getText().toString().trim());
                    params.put("email", email.getText().toString().trim());
                    params.put("phone", phone.getText().toString().trim());
                    params.put("referrer_email", mine);
                    LibServerMethod.makeServiceCall(ReferFriend.this, Globals.REFER_FRIEND, params, s -> handleResponse(s));
                }
            }
        });
    }

    /**
     * Success closes the form after the server's message; a refusal keeps it open.
     */
    void handleResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // A missing or non-boolean status, or a reply without msg, throws and falls to the
            // generic error alert, and the form stays open.
            if (obj.getBoolean("status"))
                Globals.showAlertAndGoBack(this, "Refer A Friend", obj.getString("msg"));
            else
                Globals.showAlert(this, "Refer A Friend", obj.getString("msg"));
        } catch (JSONException e) {
            // Also reached for an empty body, which JSONObject rejects.
            Globals.showAlert(this, "Error", "Please try again later");
        }
    }
}
