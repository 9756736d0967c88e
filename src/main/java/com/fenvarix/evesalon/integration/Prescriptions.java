/*
 * Lists prescriptions from the static presc_list and opens Products for the tapped one. The
 * adapter shows each entry's creation date and stylist, and a tap hands the chosen object to
 * Products through its static obj field before starting that activity.
 */
package com.fenvarix.evesalon.integration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.header.Header;

import java.util.ArrayList;
import java.util.List;

public class Prescriptions extends Activity {

    ListView mPrescriptions;
    PrescriptionsAdapter adapter;
    Context ctx;
    /**
     * Static, so it outlives this activity and is shared with any code that fills it; the screen
     * shows whatever it holds when the adapter draws.
     */
    static List<PrescObj> presc_list = new ArrayList<PrescObj>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.prescriptions);

        Header header = findViewById(R.id.header);
        header.setActivityAndTitle(this, "Prescriptions");

        ctx =this;
        mPrescriptions = findViewById(R.id.prescription_listview);
        adapter = new PrescriptionsAdapter(ctx);
        mPrescriptions.setAdapter(adapter);

        mPrescriptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The chosen object is passed by assigning a static field rather than an Intent
                // extra, so Products must read Products.obj after it starts.
                Products.obj = presc_list.get(position);

                startActivity(new Intent(Prescriptions.this, Products.class));

            }
        });

    }

    /**
     * Reads presc_list directly, so its row count and contents always follow that shared list.
     */
    class PrescriptionsAdapter extends BaseAdapter {

        LayoutInflater li;
        TextView mDate, mStylist;

        Context c;

        public PrescriptionsAdapter(Context context) {
            c = context;

        }

        @Override
        public int getCount() {
            // An empty list gives no rows, and the click handler is never called.
            return presc_list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the PrescObj; the click handler reads the
            // list by position instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            li = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A fresh row is inflated on every call, and the two TextView fields are overwritten
            // each time, so they only hold the last row drawn.
            View item = li.inflate(R.layout.prescriptions_listitem, null);
            mDate = (TextView) item.findViewById(R.id.date);
            mStylist = item.findViewById(R.id.stylist);

            mDate.setText(presc_list.get(position).getCreated());
            mStylist.setText(presc_list.get(position).getStylist());

            return item;
        }
    }
}
