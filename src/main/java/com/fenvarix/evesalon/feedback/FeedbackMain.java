/*
 * Collects a name, email, star rating and comments, checks them, remembers the name and email, and
 * posts everything to the feedback endpoint. handleResponse reports the server's reply. The
 * reviewName and reviewEmail preferences prefill the fields on each open.
 */
package com.fenvarix.evesalon.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.header.Header;
import com.fenvarix.wacclientlib.LibServerMethod;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback form: name, email, a rating of 1 to 5 and comments, posted to FEEDBACK. Name and email
 * are prefilled from, and saved to, the same preferences the other forms use.
 */
public class FeedbackMain extends Activity {
    EditText name, email, comments;
    RatingBar rating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Feedback");
        name = (EditText) findViewById(R.id.fb_name);
        email = (EditText) findViewById(R.id.fb_email);
        comments = (EditText) findViewById(R.id.fb_comments);
        rating = (RatingBar) findViewById(R.id.fb_rating);
        // Prefilled from the values last saved under these keys.
        name.setText(Globals.loadPreferences(this, "reviewName"));
        email.setText(Globals.loadPreferences(this, "reviewEmail"));

        findViewById(R.id.fb_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed once and that value is checked, saved and sent.
                String mail = email.getText().toString().trim();
                // Checks run in this order and stop at the first failure: at least one star, a
                // valid email, then a connection. Only when all pass are the preferences saved and
                // the post made.
                if (rating.getRating() < 1)
                    Toast.makeText(FeedbackMain.this, "Please rate us from 1 to 5 stars", Toast.LENGTH_LONG).show();
                else if (!Globals.emailValidate(mail))
                    Toast.makeText(FeedbackMain.this, "Please enter valid email address", Toast.LENGTH_LONG).show();
                else if (!Globals.haveInternet(FeedbackMain.this))
                    Globals.showAlert(FeedbackMain.this, "", "Please check your internet connection.");
                else {
                    // Saved before the post, so they persist even if the request fails. The name
                    // is stored untrimmed but sent trimmed.
                    Globals.savePreferences(FeedbackMain.this, "reviewName", name.getText().toString());
                    Globals.savePreferences(FeedbackMain.this, "reviewEmail", mail);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("name", name.getText().toString().trim());
                    params.put("email", mail);
                    // Rounded to whole stars, e.g. a 3.5 rating is sent as "4".
                    params.put("rating", String.valueOf(Math.round(rating.getRating())));
                    params.put("comments", comments.getText().toString().trim());
                    // The reply string is passed on to handleResponse.
                    LibServerMethod.makeServiceCall(FeedbackMain.this, Globals.FEEDBACK, params, s -> handleResponse(s));
                }
            }
        });
    }

    void handleResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // A reply that is not JSON, or that lacks status or msg, lands in the catch below.
            if (obj.getBoolean("status"))
                Globals.showAlertAndGoBack(this, Globals.SALON_NAME, obj.getString("msg"));
            else
                Globals.showAlert(this, "Feedback", obj.getString("msg"));
        } catch (JSONException e) {
            // Any parse failure gets this one generic alert and the screen stays open.
            Globals.showAlert(this, "Error", "Please try again later");
        }
    }
}
