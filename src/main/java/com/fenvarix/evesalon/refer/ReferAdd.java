/*
 * Lets the user enter a referral code, checks it with the server, and stores it on the device only
 * after the server accepts it. The click handler checks locally first: the code must be non-empty
 * after trimming and the network must be up. Only then does it post the code to REFER_CODE_CHECK.
 * handleResponse gets the reply and alerts on a refusal, a duplicate or an unreadable body. It
 * leaves the screen only after a successful add through ReferGlobals.addVoucher.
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
 * Adds a referral code (sent to a referred friend by email) to the codes kept on the device,
 * once the server knows it (REFER_CODE_CHECK). ReferMy lists them.
 */
public class ReferAdd extends Activity {
    EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refer_add);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Add Referral Code");
        code = (EditText) findViewById(R.id.ra_code);
        findViewById(R.id.ra_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a code of only spaces count as empty, so it is never sent.
                String codeStr = code.getText().toString().trim();
                if (codeStr.length() == 0) {
                    Toast.makeText(ReferAdd.this, "Please enter the referral code", Toast.LENGTH_LONG).show();
                } else if (!Globals.haveInternet(ReferAdd.this)) {
                    Globals.showAlert(ReferAdd.this, "", "Please check your internet connection.");
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("code", codeStr);
                    // The lambda captures codeStr, so the code that gets stored is the one that
                    // was checked, even if the field is edited while the call runs.
                    LibServerMethod.makeServiceCall(ReferAdd.this, Globals.REFER_CODE_CHECK, params, s -> handleResponse(s, codeStr));
                }
            }
        });
    }

    void handleResponse(String response, String codeStr) {
        // An empty body also lands in the catch, because new JSONObject("") throws JSONException.
        try {
            JSONObject obj = new JSONObject(response);
            // A missing or non-boolean status, or a refusal without msg, throws and ends in the
            // generic error alert. When status is true, an addVoucher result of 0 is treated as a
            // duplicate and any other value as a new code.
            if (!obj.getBoolean("status"))
                Globals.showAlert(this, "Referral Code", obj.getString("msg"));
            else if (ReferGlobals.addVoucher(this, codeStr) == 0)
                Globals.showAlert(this, "Referral Code", "This code is already added.");
            else
                Globals.showAlertAndGoBack(this, "Referral Code", "The code has been added to your rewards.");
        } catch (JSONException e) {
            Globals.showAlert(this, "Error", "Please try again later");
        }
    }
}
