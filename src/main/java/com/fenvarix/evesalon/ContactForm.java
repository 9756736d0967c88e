/*
 * A suggestion form. On Send, the five fields are copied into String fields and checked for being
 * non-empty and for a valid email. SendSuggestion then posts them off the main thread. Success
 * shows an alert that goes back, and any other reply shows an error while keeping the form.
 */
package com.fenvarix.evesalon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.header.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactForm extends Activity {

    EditText name, email, phone, subject, message;
    Button send;
    /**
     * Snapshot of the field text, taken on each Send tap. SendSuggestion reads these strings in
     * the background, never the EditTexts, so they must be set before execute.
     */
    String nameStr, emailStr, phoneStr, subjectStr, messageStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_form);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard as soon as the form opens, if a view already has the focus.
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "Suggestions");

        name = (EditText) findViewById(R.id.name);
        email = (EditText) findViewById(R.id.email);
        phone = (EditText) findViewById(R.id.phone);
        subject = (EditText) findViewById(R.id.subject);
        message = (EditText) findViewById(R.id.message);
        send = (Button) findViewById(R.id.send);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameStr = name.getText().toString();
                emailStr = email.getText().toString();
                phoneStr = phone.getText().toString();
                subjectStr = subject.getText().toString();
                messageStr = message.getText().toString();

                // Only the length is checked, so a field holding just a space counts as filled.
                if (nameStr.length() > 0 && emailStr.length() > 0 && phoneStr.length() > 0
                        && subjectStr.length() > 0 && messageStr.length() > 0) {

                    // The email format is checked only after all five fields are non-empty.
                    if (!Globals.emailValidate(emailStr)) {
                        Toast.makeText(ContactForm.this, "Please enter valid email address", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    new SendSuggestion().execute();

                } else {
                    Toast.makeText(ContactForm.this, "Please enter all details", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });
    }

    class SendSuggestion extends AsyncTask<Void, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(ContactForm.this);
            pd.setMessage("Sending..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a background thread. The arguments are passed in the order name, email,
            // phone, subject, message.
            return ServerMethod.contactForm(Globals.CONTACT_FORM, nameStr, emailStr,
                    phoneStr, subjectStr, messageStr);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before either alert is shown, whatever the reply.
            pd.dismiss();
            // Only a reply whose "status" is true counts as sent; its alert's callback then leaves the
            // screen. An empty or error response shows an error and keeps the form.
            try {
                if (new JSONObject(result).optBoolean("status")) {
                    Globals.showAlertAndGoBack(ContactForm.this, "Thank you!", "Your message has been sent successfully.");
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Globals.showAlert(ContactForm.this, "Error", "Please try again later");
        }
    }

}
