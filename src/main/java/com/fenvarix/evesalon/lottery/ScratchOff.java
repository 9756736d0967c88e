/*
 * A tap on the card checks for a connection and, if there is one, posts the device's udid with
 * LibServerMethod.makeServiceCall, which passes the reply to handleResponse. A reply with status
 * true writes the outcome on the card, disables it and shows msg below it. A false status shows
 * msg in an alert and leaves the card active for another tap.
 */
package com.fenvarix.evesalon.lottery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.header.Header;
import com.fenvarix.wacclientlib.LibServerMethod;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lottery: scratching the card asks SCRATCH_OFF, once a day a device (udid), whether it won,
 * and shows the prize or "better luck" message on the card.
 */
public class ScratchOff extends Activity {
    Button card;
    TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scratch_off);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Lottery");
        card = (Button) findViewById(R.id.so_card);
        result = (TextView) findViewById(R.id.so_result);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection no request is sent and the card stays as it is.
                if (Globals.haveInternet(ScratchOff.this)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("udid", ServerMethod.getUdid());
                    LibServerMethod.makeServiceCall(ScratchOff.this, Globals.SCRATCH_OFF, params, s -> handleResponse(s));
                } else {
                    Globals.showAlert(ScratchOff.this, "", "Please check your internet connection.");
                }
            }
        });
    }

    void handleResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.getBoolean("status")) {
                // won only picks the card's short text; the prize or consolation wording itself
                // comes from msg.
                card.setText(obj.getBoolean("won") ? "You won!" : "No prize");
                // Disabled so the card cannot be tapped again on this screen instance.
                card.setEnabled(false);
                result.setText(obj.getString("msg"));
            } else {
                Globals.showAlert(this, "Lottery", obj.getString("msg"));
            }
        } catch (JSONException e) {
            // Also reached when status, won or msg is missing from the reply.
            Globals.showAlert(this, "Error", "Please try again later");
        }
    }
}
