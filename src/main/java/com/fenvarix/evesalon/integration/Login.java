/*
 * Validates the form in onClick, then runs a Send task whose mode (LOGIN, REGISTER or FORGOT)
 * picks the server call on a background thread. The typed e-mail and password are copied into mail
 * and secret on each tap, and Send reads those fields, so they hold the values of the latest tap.
 * onPostExecute hands a successful log-in or registration reply to loggedIn. A forgot-password
 * reply, a false status or an unparsable reply only shows an alert.
 */
package com.fenvarix.evesalon.integration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.bookonline.BookOnline;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.header.Header;
import com.fenvarix.evesalon.refer.ReferMain2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client log-in or registration. Log in sends the e-mail and password; the first tap on Register
 * shows the name and mobile fields, the second sends them. On success the reply's slc_id and
 * client_id are saved and the screen goes on by Globals.LOGIN_TYPE: 1 the account hub, 2 refer a
 * friend, 3 book online; any other (5, StaffProduct's pick-up) returns RESULT_OK to the caller.
 */
public class Login extends Activity implements View.OnClickListener {
    /**
     * The modes of Send; FORGOT sends only the e-mail.
     */
    private static final int LOGIN = 0, REGISTER = 1, FORGOT = 2;
    Context ctx;
    EditText email, password, firstname, lastname, phone;
    View registerFields;
    String mail, secret;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        ctx = this;
        Header header = findViewById(R.id.header);
        header.setActivityAndTitle(this, "Login");
        email = findViewById(R.id.login_email);
        password = findViewById(R.id.login_password);
        firstname = findViewById(R.id.reg_firstname);
        lastname = findViewById(R.id.reg_lastname);
        phone = findViewById(R.id.reg_phone);
        registerFields = findViewById(R.id.register_fields);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_forgot).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mail = email.getText().toString().trim();
        secret = password.getText().toString();
        // The first Register tap only reveals the extra fields and checks nothing. Later taps run
        // the checks below in this order.
        if (v.getId() == R.id.btn_register && registerFields.getVisibility() != View.VISIBLE) {
            registerFields.setVisibility(View.VISIBLE);
        } else if (!Globals.isValidEmail(mail)) {
            Globals.showAlert(ctx, "", "Please enter a valid email address");
        } else if (v.getId() == R.id.btn_forgot) {
            new Send(FORGOT).execute();
        } else if (secret.length() == 0) {
            Globals.showAlert(ctx, "", "Please enter your password");
        } else if (v.getId() == R.id.btn_login) {
            new Send(LOGIN).execute();
        } else if (firstname.getText().toString().trim().length() == 0 || phone.getText().toString().trim().length() == 0) {
            Globals.showAlert(ctx, "", "Please enter your first name and mobile number");
        } else {
            // Passed as varargs in this order, which doInBackground relies on: reg[0] first name,
            // reg[1] last name, reg[2] phone.
            new Send(REGISTER).execute(firstname.getText().toString().trim(), lastname.getText().toString().trim(),
                    phone.getText().toString().trim());
        }
    }

    /**
     * Saves the account of a successful log-in or registration and goes on by LOGIN_TYPE.
     */
    void loggedIn(JSONObject reply) throws JSONException {
        Globals.savePreferences(ctx, "slc_id", reply.getString("slc_id"));
        Globals.savePreferences(ctx, "client_id", reply.getString("client_id"));
        // For example, LOGIN_TYPE 2 opens ReferMain2, while LOGIN_TYPE 5 matches no branch, so
        // next is null.
        Class<?> next = Globals.LOGIN_TYPE == 1 ? ConfirmAppts.class : Globals.LOGIN_TYPE == 2 ? ReferMain2.class
                : Globals.LOGIN_TYPE == 3 ? BookOnline.class : null;
        if (next != null) {
            startActivity(new Intent(ctx, next));
        } else {
            setResult(RESULT_OK);
        }
        // Finishing in both branches takes the login screen off the back stack. In the null case
        // it also delivers RESULT_OK to the caller.
        finish();
    }

    class Send extends AsyncTask<String, Void, String> {
        final int what;
        ProgressDialog pd;

        Send(int what) {
            this.what = what;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the request, and dismissed first thing in
            // onPostExecute whatever the reply is.
            pd = new CustomProgressDialog(ctx);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(String... reg) {
            // reg is empty for LOGIN and FORGOT; only REGISTER reads it.
            if (what == LOGIN) {
                return new ServerMethod().IrisLogin(1, mail, secret, "", "", "");
            } else if (what == REGISTER) {
                return ServerMethod.doMillRegister(Globals.MILL_REGISTER, reg[0], reg[1], "", reg[2], "", mail, "", secret,
                        "", "", "", "");
            }
            return ServerMethod.getPassword(ctx, Globals.FORGOT_PASSWORD, mail);
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            try {
                JSONObject reply = new JSONObject(result);
                // A FORGOT reply with status true also falls to the else branch, so its msg is
                // shown and the screen stays open.
                if (reply.getBoolean("status") && what != FORGOT) {
                    loggedIn(reply);
                } else {
                    Globals.showAlert(ctx, "", reply.getString("msg"));
                }
            } catch (JSONException e) {
                // Also reached when the reply lacks status or msg, or when loggedIn finds no
                // slc_id or client_id in it.
                Globals.showAlert(ctx, "", "Cannot connect to the server. Please try again later.");
            }
        }
    }
}
