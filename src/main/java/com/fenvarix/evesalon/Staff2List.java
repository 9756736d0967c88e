/*
 * Loads staff members from the server in a background task and lists them; tapping a row either
 * opens the Staff2 profile or returns the picked name to the caller. onCreate reads the title,
 * module_id, slc_id and the fromStaff and fromAccount flags, sets up an empty list and adapter,
 * and starts getStaff2. That task chooses one of three requests from the flags, parses the
 * response into Staff2Obj records, and then either refreshes the adapter or shows an alert. The
 * static staff2List is what the adapter reads, and the static staffactivity is read by Staff2.
 */
package com.fenvarix.evesalon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Staff2List extends Activity {
    /**
     * The adapter reads this static list by position; onCreate resets it to empty, and the task
     * replaces it with the parsed records.
     */
    public static List<Staff2Obj> staff2List;
    int module_id = 0;
    Context c;
    String slcId;
    boolean fromStaff;
    boolean fromAccount;
    ListView staff2ListView;
    Staff2Adapter adapter;
    /**
     * Set to the most recently created instance in onCreate; Staff2 passes it along when
     * requesting a service.
     */
    static Activity staffactivity;
    /**
     * Adapter over the static staff2List. The position doubles as both the item id and the item,
     * and every row view is built fresh.
     */
    class Staff2Adapter extends BaseAdapter {
        Context ctx;
        public TextView name;
        LayoutInflater li;
        public ImageView staffimage;
        public TextView designation;
        public TextView description;
        public Staff2Adapter(Context ct) {
            this.ctx = ct;
        }

        @Override
        public int getCount() {
            // Reads the static list at call time, so a list replaced by the task shows once
            // notifyDataSetChanged runs.
            return staff2List.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself, not the Staff2Obj.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            li = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, and the name, designation and image fields are
            // overwritten with that row's views each time.
            View vi = li.inflate(R.layout.stafflist_item, null);
            name = (TextView) vi.findViewById(R.id.name);
            designation = (TextView) vi.findViewById(R.id.designation);
            staffimage = (ImageView) vi.findViewById(R.id.image);

            name.setText(staff2List.get(position).getName());
            designation.setText(staff2List.get(position).getDesignation());

            // The picture loads only for a non-blank URL, fitted inside 200x200.
            if (staff2List.get(position).getImage().trim().length() > 0) {
                Picasso.with(ctx)
                        .load(staff2List.get(position).getImage())
                        .placeholder(R.drawable.loading_icon).resize(200, 200)
                        .centerInside().into(staffimage);
            }
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In browsing mode the whole Staff2Obj goes to Staff2 under "staff2Obj", the
                    // key Staff2 reads back. Otherwise only the name is returned with RESULT_OK
                    // and this list closes.
                    if (fromStaff) {
                        Intent intent = new Intent(Staff2List.this,
                                Staff2.class);
                        intent.putExtra("staff2Obj", staff2List.get(position));
                        startActivity(intent);
                    } else {
                        // Picking mode: return the chosen name to the caller
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("name", staff2List.get(position).getName());
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }
            });
            return vi;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff2list);
        c = this;
        staffactivity = this;
        Header header = (Header) this.findViewById(R.id.header);
        header.setActivityAndTitle(this, getIntent().getStringExtra("title"));
        // getExtras returns null when the intent carries no extras, so the caller must pass at
        // least one; a missing module_id reads as 0.
        module_id = getIntent().getExtras().getInt("module_id");
        Globals.STAFF_ID_2 = module_id;
        slcId = getIntent().getStringExtra("slc_id");
        // fromStaff defaults to true, so an intent without it opens browsing mode and fetches the
        // module's staff list.
        fromStaff = getIntent().getBooleanExtra("fromStaff", true);
        fromAccount = getIntent().getBooleanExtra("fromAccount", false);
        // Starts empty, so the adapter has a list to count before the task finishes.
        staff2List = new ArrayList<Staff2Obj>();
        staff2ListView = (ListView) findViewById(R.id.listView1);
        adapter = new Staff2Adapter(c);
        staff2ListView.setAdapter(adapter);
        // Must run after the adapter is set, because onPostExecute refreshes that adapter.
        new getStaff2().execute();
    }
    /**
     * onPreExecute shows a progress dialog, doInBackground fetches the raw response text, and
     * onPostExecute closes the dialog and parses the text on the main thread.
     */
    private class getStaff2 extends AsyncTask<Void, Integer, String> {
        ProgressDialog pd;
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cancelled before parsing, so the dialog closes whether parsing succeeds or fails.
            pd.cancel();
            try {
                JSONArray staffArray;

                // Integration responses wrap the list in a "stylists" object
                if (slcId != null && slcId.length() != 0) {

                    // In this case the response must be an object; a non-object response or a
                    // missing "stylists" key throws into the outer catch.
                    JSONObject resObj = new JSONObject(result);
                    staffArray = resObj.getJSONArray("stylists");
                } else {
                    staffArray = new JSONArray(result);
                }

                // A non-empty array replaces the list; an empty one leads to the "No Staff found."
                // alert.
                if (staffArray.length() != 0 && staffArray != null) {
                    staff2List = new ArrayList<Staff2Obj>();
                    for (int i = 0; i < staffArray.length(); i++) {

                        // Each record is parsed in its own try, so a record missing any key is
                        // skipped and the rest still load.
                        try {

                            JSONObject jObject = staffArray.getJSONObject(i);
                            String staff_id = jObject.getString("staff_id");
                            String name = jObject.getString("name");
                            String designation = jObject.getString("designation");
                            String image = jObject.getString("image");
                            String description = jObject.getString("description");
                            String product1_name = jObject.getString("product1_name");
                            String product1 = jObject.getString("product1");
                            String product2_name = jObject.getString("product2_name");
                            String product2 = jObject.getString("product2");
                            String product3_name = jObject.getString("product3_name");
                            String product3 = jObject.getString("product3");
                            String product4_name = jObject.getString("product4_name");
                            String product4 = jObject.getString("product4");
                            String staff_order = jObject.getString("staff_order");
                            String email = jObject.getString("email");
                            String password = jObject.getString("password");
                            String phone = jObject.getString("phone");
                            String status = jObject.getString("status");
                            String gallery_url = jObject.getString("gallery_url");
                            String url = jObject.getString("url");
                            String hours = jObject.getString("hours");
                            // "service" must be a JSON array. Its entries are joined with commas,
                            // so ["Cut","Color"] becomes "Cut,Color" and an empty array gives "".
                            JSONArray serviceArray = jObject.getJSONArray("service");
                            String show_staff_request_appt = jObject.getString("show_staff_request_appt");
                            String requestApptType = jObject.getString("request_appt_type");
                            String staffService = "";
                            for (int sa = 0; sa < serviceArray.length(); sa++) {
                                if (sa == 0)
                                    staffService = serviceArray.getString(sa);
                                else {
                                    staffService += "," + serviceArray.getString(sa);
                                }
                            }

                            Staff2Obj so = new Staff2Obj();
                            so.setStaff_id(staff_id);
                            so.setName(name);
                            so.setDesignation(designation);
                            so.setImage(image);
                            so.setDescription(description);
                            so.setProduct1_name(product1_name);
                            so.setProduct1(product1);
                            so.setProduct2_name(product2_name);
                            so.setProduct2(product2);
                            so.setProduct3_name(product3_name);
                            so.setProduct3(product3);
                            so.setProduct4_name(product4_name);
                            so.setProduct4(product4);
                            so.setStaff_order(staff_order);
                            so.setEmail(email);
                            so.setPassword(password);
                            so.setPhone(phone);
                            so.setStatus(status);
                            so.setGallery_url(gallery_url);
                            so.setUrl(url);
                            so.setHours(hours);
                            so.setStaff_services(staffService);
                            // Set directly rather than through setters; Staff2 reads both to
                            // decide how its appointment button behaves.
                            so.show_staff_request_appt = show_staff_request_appt;
                            so.requestApptType = requestApptType;

                            staff2List.add(so);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    Log.d("VRV",
                            "getTitle()          " + Staff2List.this.getTitle());
                    // The refresh runs only when at least one record parsed; if every record was
                    // skipped the list stays empty and no alert appears.
                    if (staff2List.size() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    AlertDialog alertDialog =
                            Globals.showAlertAndGoBack(Staff2List.this, "Staff", "No Staff found.");
                    // Cancelling the alert also finishes this activity.
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure lands here, including unparsable text or a missing "stylists" key.
                // The message depends on whether the title extra equals "My Service Providers".
                e.printStackTrace();
                Log.d("VRV",
                        "getTitle()   in catch       " + Staff2List.this.getTitle());
                if (getIntent().getStringExtra("title").equals(
                        "My Service Providers")) {
                    Globals.showAlertAndGoBack(Staff2List.this, "",
                            "No Service Providers");
                } else {
                    Globals.showAlertAndGoBack(Staff2List.this, "", "No Staff");
                }

            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(Staff2List.this);
            // Cannot be dismissed by the user, so it stays until onPostExecute cancels it.
            pd.setCancelable(false);
            pd.setMessage("Loading..");
            pd.show();
        }
        @Override
        protected String doInBackground(Void... arg0) {
            // fromStaff is checked first and appends "/sort/asc/1" after the module id. If it is
            // false and fromAccount is true, getClientServiceProvider is called with the
            // integration URL and slc_id. Otherwise the module URL is used without the suffix.
            // Example: module_id 12 in browsing mode requests STAFF2_URL_DYN followed by
            // "12/sort/asc/1".
            String response = "";
            if (fromStaff) {

                response = ServerMethod.getSourceCode(Globals.STAFF2_URL_DYN
                        + module_id + "/sort/asc/1");
            } else if (fromAccount) {
                response = ServerMethod.getClientServiceProvider(
                        Globals.INTEGRATION_MYSTYLISTS, slcId, "");
            } else {
                response = ServerMethod.getSourceCode(Globals.STAFF2_URL_DYN
                        + module_id);
            }
            return response;
        }
    }
}
