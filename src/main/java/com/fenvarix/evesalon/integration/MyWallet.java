/*
 * onCreate builds the request from the stored slc_id, and ServerMethod.makeServiceCall delivers
 * the reply to showWallet. showWallet turns each wallet entry into a map of four strings with
 * Products.row and shows them through Products.rowsAdapter. That adapter loads specials_image into
 * the row's ImageView and puts the other three values in text views. A false status or an
 * unreadable reply shows an alert and goes back.
 */
package com.fenvarix.evesalon.integration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.header.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The specials the client has added to the wallet (SpecialsImage's "add to wallet"), loaded from
 * MY_WALLET for the stored slc_id. An empty wallet shows the server's message and leaves.
 */
public class MyWallet extends Activity {

    /**
     * ConfirmAppts opens the wallet through this method. The title extra becomes the header text
     * in onCreate.
     */
    public static void navigate(Activity activity, String title) {
        activity.startActivity(new Intent(activity, MyWallet.class).putExtra("title", title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet);
        Header header = findViewById(R.id.header);
        header.setActivityAndTitle(this, getIntent().getStringExtra("title"));
        HashMap<String, String> params = new HashMap<>();
        params.put("slc_id", Globals.getSlcId(this));
        ServerMethod.makeServiceCall(Globals.MY_WALLET, params, this::showWallet);
    }

    void showWallet(String response) {
        try {
            JSONObject o = new JSONObject(response);
            if (!o.getBoolean("status")) {
                Globals.showAlertAndGoBack(this, "My Wallet", o.getString("msg"));
                return;
            }
            JSONArray wallet = o.getJSONArray("wallet");
            List<Map<String, String>> rows = new ArrayList<>();
            // Missing keys become "". An entry without specials_image therefore keeps the layout's
            // image, since rowsAdapter loads no empty URL.
            for (int i = 0; i < wallet.length(); i++) {
                rows.add(Products.row(wallet.getJSONObject(i), "specials_title", "unique_code", "added_on", "specials_image"));
            }
            ListView list = findViewById(R.id.wallet_listview);
            // from and to are matched by position: title, code and date go to text views, and the
            // image URL goes to the ImageView.
            list.setAdapter(Products.rowsAdapter(this, rows, R.layout.wallet_listitem,
                    new String[]{"specials_title", "unique_code", "added_on", "specials_image"},
                    new int[]{R.id.wallet_title, R.id.wallet_code, R.id.wallet_date, R.id.wallet_image}));
        } catch (JSONException e) {
            Globals.showAlertAndGoBack(this, "", "Cannot connect to the server. Please try again later.");
        }
    }
}
