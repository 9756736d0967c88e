/*
 * Shows the referral codes stored on the device as reward rows. load reads the stored codes and
 * goes back at once with an alert when there are none. Otherwise it sends all codes as one JSON
 * array string to URL_GIFTCARD_DETAILS. showRewards appends the reply's "vouchers" array to the
 * rewards list that RewardsAdapter also holds, then refreshes the list. An empty result or an
 * unreadable reply alerts and finishes the screen.
 */
package com.fenvarix.evesalon.refer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.header.Header;
import com.fenvarix.wacclientlib.LibServerMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * My rewards: the referral codes kept on the device (ReferGlobals), shown as the vouchers the
 * server still knows (URL_GIFTCARD_DETAILS, as for gift cards).
 */
public class ReferMy extends Activity {
    /**
     * Filled only by showRewards; the adapter holds this same list, not a copy.
     */
    ArrayList<JSONObject> rewards = new ArrayList<>();
    RewardsAdapter adapter;
    String title = "My Rewards";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refer_list);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, title);
        // The adapter must exist before load runs, because the reply handler calls
        // notifyDataSetChanged on it.
        adapter = new RewardsAdapter(this, rewards);
        ((ListView) findViewById(R.id.listView1)).setAdapter(adapter);
        load();
    }

    void load() {
        List<String> codes = ReferGlobals.getVouchers(this);
        // With no stored codes, no request is made at all.
        if (codes.size() == 0) {
            Globals.showAlertAndGoBack(this, title, "You have not added any referral codes yet.");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // For stored codes A1 and B2 the parameter is ["A1","B2"].
        params.put("voucher_codes", new JSONArray(codes).toString());
        LibServerMethod.makeServiceCall(this, Globals.URL_GIFTCARD_DETAILS, params, s -> showRewards(s, "vouchers"));
    }

    /**
     * Shows the array under key of a {status, msg, key:[...]} reply; otherwise alerts and goes back.
     */
    void showRewards(String response, String key) {
        try {
            JSONObject obj = new JSONObject(response);
            // A reply without this key throws and goes back with the generic message, even when it
            // carries a msg.
            JSONArray arr = obj.getJSONArray(key);
            for (int i = 0; i < arr.length(); i++)
                rewards.add(arr.getJSONObject(i));
            // Rows are appended, not replaced, so each handled reply adds to what is already
            // listed.
            adapter.notifyDataSetChanged();
            // The server's msg is shown only when no voucher came back; a missing msg throws and
            // shows the generic message instead.
            if (rewards.isEmpty())
                Globals.showAlertAndGoBack(this, title, obj.getString("msg"));
        } catch (JSONException e) {
            Globals.showAlertAndGoBack(this, title, "Please try again later");
        }
    }

    /**
     * One row a voucher: value, code and message. Also used by MyRewards.
     */
    static class RewardsAdapter extends BaseAdapter {
        Context ct;
        List<JSONObject> list;

        RewardsAdapter(Context context, List<JSONObject> rewards) {
            ct = context;
            list = rewards;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for every position; convertView is not reused.
            View view = LayoutInflater.from(ct).inflate(R.layout.reward_row, parent, false);
            // optString gives "" for a missing field, so a voucher without voucher_value shows
            // just "$".
            JSONObject obj = list.get(position);
            ((TextView) view.findViewById(R.id.rw_value)).setText("$" + obj.optString("voucher_value"));
            ((TextView) view.findViewById(R.id.rw_code)).setText(obj.optString("voucherCode"));
            ((TextView) view.findViewById(R.id.rw_message)).setText(obj.optString("message"));
            return view;
        }
    }
}
