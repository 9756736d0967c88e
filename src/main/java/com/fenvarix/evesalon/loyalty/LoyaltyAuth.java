/*
 * Collects a loyalty authorization code, either typed or filled in from the scanner screen, and
 * posts it to the server for the current user. The submit handler stores the code in auth_code and
 * starts SendCode. SendCode clears the result fields in LoyaltyMain, sends the request on a worker
 * thread and writes punch_equal, status and message back into those static fields. Its UI-thread
 * step then reads them and either finishes with result "1" or "2" for the caller, or shows the
 * server's message and stays open. The user id is LoyaltyMain's static userid, which
 * LoyaltyMain.onCreate reads from preferences.
 */
package com.fenvarix.evesalon.loyalty;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarix.evesalon.DynamicPermissionsActivity;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ScannerActivity;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class LoyaltyAuth extends DynamicPermissionsActivity {
    EditText card;
    Button submit;
    ImageView scan;
    /**
     * Read by SendCode on the background thread. Set from the field on each submit, before the
     * task starts.
     */
    String auth_code="";

    /**
     * Passed to startActivityForResult for the scanner. onActivityResult does not compare it, so
     * any OK result carrying a "code" extra fills the field.
     */
    private static final int ZBAR_SCANNER_REQUEST = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loyalty_auth);
        ((TextView) this.findViewById(R.id.textView1))
                .setText("Loyalty Authorization");
        scan = (ImageView) findViewById(R.id.scan);
        card = (EditText) findViewById(R.id.editText1);
        submit = (Button) findViewById(R.id.button1);
        submit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                // Stored untrimmed. The trim below only decides whether the entry is blank, so
                // spaces around a code are sent along with it.
                auth_code = card.getText().toString();

                if (auth_code.trim().length() > 0) {
                    // sending filled information to server

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(card.getWindowToken(), 0);
                    // The task starts only when Globals reports a connection; otherwise the alert
                    // is shown and no request is made.
                    if (Globals.haveInternet(LoyaltyAuth.this)) {
                        new SendCode().execute();
                    } else {
                        Globals.showAlertAndGoBack(LoyaltyAuth.this,
                                "Loyalty",
                                "Please check your internet connection and try again later.");
                    }

                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            "Please enter the authorization code. The front desk can help you with the code.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        scan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The scanner's reply comes back through onActivityResult below.
                Intent i = new Intent(LoyaltyAuth.this, ScannerActivity.class);
                startActivityForResult(i, ZBAR_SCANNER_REQUEST);
            }
        });
    }

    @Override
    protected void addRequiredPermissions(LinkedHashSet<String> permissionsSet) {
        // LinkedHashSet keeps these in insertion order and ignores a permission already present in
        // the set.
        permissionsSet.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionsSet.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionsSet.add(Manifest.permission.CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result is read, so a cancelled scan leaves the field as it was. The scanned
        // text must be in the "code" extra, and it replaces the field's contents rather than
        // appending to them.
        if(resultCode == RESULT_OK){
            String result = data.getExtras().getString("code");
            card.setText(result);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker; the
     * static LoyaltyMain fields carry the reply between them.
     */
    class SendCode extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
                protected void onPreExecute() {
                    pd = new CustomProgressDialog(LoyaltyAuth.this);
                    pd.setMessage("Loading..");
                    pd.show();
                    // A request that gets no reply must not be read as the previous one.
                    LoyaltyMain.punch_update_status = null;
                    // With status cleared, any failed request lands in the else branch of
                    // onPostExecute, which toasts this default text.
                    LoyaltyMain.punch_update_msg = "Please try again later.";
                    super.onPreExecute();
                }

        @Override
                protected Void doInBackground(Void... params) {
                    HttpClient httpclient = new DefaultHttpClient();
            // The code becomes a path segment: base + userid + "/" + code + "/", escaped, so "AB 12"
            // goes out as "AB%2012".
            HttpPost httppost = new HttpPost(Globals.LOYALTY_SET_USER_PUNCH
                    + LoyaltyMain.userid + "/"
                    + Uri.encode(auth_code) + "/");

                    // Execute HTTP Post Request
                    try {
                        // A failure here, while reading or while parsing is caught below, and the
                        // defaults from onPreExecute stay in place.
                        HttpResponse response = httpclient.execute(httppost);

                        InputStream stream = response.getEntity().getContent();

                        String responseText = generateString(stream);
                        Log.d("Server response",
                                responseText);
                        // getString throws on a missing key, which skips the remaining
                        // assignments.
                        JSONObject jobj = new JSONObject(responseText);

                        // punch_equal is assigned before status, so a reply without a status key
                        // can still update punch_equal yet be treated as failed, because status
                        // stays null.
                        LoyaltyMain.punch_equal = jobj.getString("punch_equal");
                        LoyaltyMain.punch_update_status = jobj.getString("status");
                        LoyaltyMain.punch_update_msg = jobj.getString("msg");


                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // Reached after both success and a caught failure, so the client's connections
                    // are released either way.
                    httpclient.getConnectionManager().shutdown();

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    pd.cancel();

                    // Calling equalsIgnoreCase on the literal accepts null, so a cleared status
                    // simply fails the test.
                    if("true".equalsIgnoreCase(LoyaltyMain.punch_update_status))
                    {
                        // A punch_equal of "1" returns result "1", which LoyaltyMain turns into
                        // the redemption dialog. Any other value returns "2", which makes
                        // LoyaltyMain reload the card.
                        if ("1".equalsIgnoreCase(LoyaltyMain.punch_equal)) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result","1");
                            setResult(RESULT_OK,returnIntent);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "The punch has been approved!",
                                    Toast.LENGTH_LONG).show();
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result","2");
                            setResult(RESULT_OK,returnIntent);
                            finish();
                        }

                    }else{
                        // The activity stays open so the user can correct the code and submit
                        // again.
                        Toast.makeText(getApplicationContext(),
                                LoyaltyMain.punch_update_msg,
                                Toast.LENGTH_LONG).show();
                    }

                }

            }

        /**
         * Appends "\n" after every line, so a one-line body "{}" comes back as "{}\n". An
         * IOException mid-read keeps the text read so far, and the stream is closed in both cases.
         * The reader uses the default charset.
         */
        public static String generateString(final InputStream stream) {
                    final InputStreamReader reader = new InputStreamReader(stream);
                    final BufferedReader buffer = new BufferedReader(reader);
                    final StringBuilder sb = new StringBuilder();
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
    }
