/*
 * Collects name, email, phone and zip for loyalty sign-up, checks them, and posts them to the
 * loyalty register endpoint on a background task. A stored user_id in the "loyalty" preferences
 * marks the device as registered: onCreate checks it and jumps to LoyaltyMain, and Register writes
 * it after a reply that carries one. The name, email and phone are shared with other screens
 * through the review preferences, both to prefill the form and, on each tap, to save what was
 * typed. The click handler sets uname, mail, phnum and zipcode, and Register reads them, so they
 * must be filled before execute.
 */
package com.fenvarix.evesalon.loyalty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoyaltyRegister extends Activity {
    EditText username, email, phone, zip;
    Button register;
    /**
     * Form values are copied here on each tap, next to the reply fields. status and msg stay null
     * until a reply is parsed, and onPostExecute relies on that.
     */
    String uname, mail, phnum, user_id, shuserid, status, msg, zipcode;
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loyalty_register);
        ctx = this;
        username = (EditText) findViewById(R.id.username);
        email = (EditText) findViewById(R.id.email);
        phone = (EditText) findViewById(R.id.phone);
        zip = (EditText) findViewById(R.id.zip);
        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
        TextView tvTitle = (TextView) titleLayout.findViewById(R.id.textView1);
        // These are the same keys the click handler saves, so the last typed values reappear even
        // after a failed check.
        username.setText(Globals.loadPreferences(ctx, "reviewName"));
        email.setText(Globals.loadPreferences(ctx, "reviewEmail"));
        phone.setText(Globals.loadPreferences(ctx, "reviewPhone"));

        // Already registered: go straight to the loyalty screen
        SharedPreferences sp = getSharedPreferences("loyalty", 0);
        // "empty" is the default when no id has been stored, and any other value counts as
        // registered.
        shuserid = sp.getString("user_id", "empty");
        if (!shuserid.equalsIgnoreCase("empty")) {
            Intent i = new Intent(LoyaltyRegister.this, LoyaltyMain.class);
            startActivity(i);
            // finish() does not return, so the rest of onCreate still runs before the activity
            // closes.
            finish();
        }

        tvTitle.setText("Register");

        register = (Button) findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uname = username.getText().toString();
                mail = email.getText().toString();
                phnum = phone.getText().toString();
                zipcode = zip.getText().toString();
                // The values are saved before validation, so invalid input is kept for the next
                // prefill too.
                Globals.savePreferences(ctx, "reviewEmail", mail);
                Globals.savePreferences(ctx, "reviewName", uname);
                Globals.savePreferences(ctx, "reviewPhone", phnum);
                // The checks run in order and only the first failure is shown. The zip check trims
                // first, so "12 " has length 2 and is rejected, while any four or more characters
                // pass.
                if (uname.trim().length() == 0)
                    Toast.makeText(getApplicationContext(), "Please enter name",
                            Toast.LENGTH_LONG).show();
                else if (!Globals.emailValidate(mail))
                    Toast.makeText(getApplicationContext(),
                            "Please enter valid email address", Toast.LENGTH_LONG)
                            .show();
                else if (!Globals.isValidMobile(phnum))
                    Toast.makeText(getApplicationContext(),
                            "Please enter valid phone number", Toast.LENGTH_LONG)
                            .show();
                else if (zipcode.trim().length() < 4)
                    Toast.makeText(getApplicationContext(),
                            "Please enter valid zip code", Toast.LENGTH_LONG)
                            .show();
                else if (Globals.haveInternet(LoyaltyRegister.this))
                    new Register().execute();
                else
                    Globals
                            .showAlertAndGoBack(
                                    LoyaltyRegister.this,
                                    "Loyalty",
                                    "Please check your internet connection and try again later.");
            }
        });

    }

    /**
     * Reads the whole stream line by line and ends every line with "\n", so a body "a\nb" comes
     * back as "a\nb\n". An IOException while reading stops the loop and keeps what was read so
     * far, and the stream is closed in either case.
     */
    public static String generateString(InputStream stream) {
        InputStreamReader reader = new InputStreamReader(stream);
        BufferedReader buffer = new BufferedReader(reader);
        StringBuilder sb = new StringBuilder();
        try {
            String cur;

            while ((cur = buffer.readLine()) != null) {
                sb.append(cur + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Runs the sign-up request off the UI thread behind a non-cancelable dialog, then routes the
     * user on the UI thread by the reply's status.
     */
    class Register extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(LoyaltyRegister.this);
            pd.setCancelable(false);
            pd.setMessage("Loading..");
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(
                    Globals.LOYALTY_REGISTER);
            String line = null;
            Log.d("Trying to send", "Trying to send data");
            try {
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        1);
                nameValuePairs
                        .add(new BasicNameValuePair("salon_id", Globals.SALON_ID+""));
                nameValuePairs.add(new BasicNameValuePair("user_name",
                        uname));
                nameValuePairs.add(new BasicNameValuePair("user_email",
                        mail));
                nameValuePairs.add(new BasicNameValuePair("user_phone",
                        phnum));
                nameValuePairs
                        .add(new BasicNameValuePair("user_zip", zipcode));
                // The GCM registration id is sent under user_mac and is read from GCMRegistrar at
                // send time.
                nameValuePairs.add(new BasicNameValuePair("user_mac", GCMRegistrar.getRegistrationId(ctx)));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        "UTF-8"));
                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                InputStream stream = response.getEntity().getContent();
                line = generateString(stream);
                // Only a body containing the text user_id is parsed. Any other body leaves status
                // and msg as they were, so onPostExecute shows msg or the fallback toast.
                if (line.contains("user_id")) {
                    JSONObject jobj = new JSONObject(line);
                    user_id = jobj.getString("user_id");
                    msg = jobj.getString("msg");
                    status = jobj.getString("status");
                    SharedPreferences sp = getSharedPreferences("loyalty", 0);
                    SharedPreferences.Editor e = sp.edit();
                    // The id is stored whenever the reply has one, independent of status, and from
                    // then on onCreate skips this form.
                    e.putString("user_id", user_id);
                    e.commit();
                }
                Log.d("Server response", line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.cancel();
            // The match ignores case, so "TRUE" also passes. A null status, meaning no reply was
            // parsed, leads to the toast.
            if ("true".equalsIgnoreCase(status)) {
                Intent i = new Intent(LoyaltyRegister.this, LoyaltyMain.class);
                startActivity(i);
                finish();
            } else
                Toast.makeText(getApplicationContext(), msg != null ? msg : "Please try again later.",
                        Toast.LENGTH_LONG).show();
        }

    }

}
