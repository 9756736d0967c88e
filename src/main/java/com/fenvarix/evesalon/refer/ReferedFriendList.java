/*
 * Lists the friends the user referred, taken from the static rObj list. That list must be filled
 * before the screen opens, since onCreate only attaches an adapter to it. FriendsAdapter turns
 * each ReferObj into a row with name, email, a "Referred on … by …" line and a redeemed status.
 * sourceName maps the one-letter source to a channel label for that line.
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
import com.fenvarix.evesalon.header.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends the user referred. ReferMain fills rObj before it opens this screen.
 */
public class ReferedFriendList extends Activity {
    /**
     * Static, so it outlives this activity. The adapter holds this same list rather than a copy.
     */
    public static ArrayList<ReferObj> rObj = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refer_list);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Referred Friends");
        ((ListView) findViewById(R.id.listView1)).setAdapter(new FriendsAdapter(this, rObj));
    }

    /**
     * One row a friend: name, email, date and channel, redeemed or not. Also used by MyReferrals.
     */
    static class FriendsAdapter extends BaseAdapter {
        Context ct;
        List<ReferObj> friends;

        FriendsAdapter(Context context, List<ReferObj> list) {
            ct = context;
            friends = list;
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position; convertView is ignored.
            View view = LayoutInflater.from(ct).inflate(R.layout.refer_friend_row, parent, false);
            // A null date or source still builds the line: a null date prints as "null", and a
            // null source reads "App".
            ReferObj obj = friends.get(position);
            ((TextView) view.findViewById(R.id.rf_name)).setText(obj.getRefered_name());
            ((TextView) view.findViewById(R.id.rf_email)).setText(obj.getRefered_email());
            ((TextView) view.findViewById(R.id.rf_date)).setText("Referred on " + obj.getAddedon()
                    + " by " + sourceName(obj.getSource()));
            ((TextView) view.findViewById(R.id.rf_status)).setText("1".equals(obj.getRedeem())
                    ? "Redeemed" : "Not redeemed yet");
            return view;
        }
    }

    /**
     * The source letters ReferMain2.genrefLink puts into a link; anything else came from the app.
     */
    static String sourceName(String source) {
        // Letters are matched case-sensitively, so "M" gives "App", and so do null and any
        // unlisted letter.
        if ("m".equals(source)) return "Email";
        if ("s".equals(source)) return "SMS";
        if ("f".equals(source)) return "Facebook";
        if ("t".equals(source)) return "Twitter";
        if ("o".equals(source)) return "Share";
        return "App";
    }
}
