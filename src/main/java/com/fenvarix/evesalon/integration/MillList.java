/*
 * Shows the client's salon service appointments as a searchable list, picking confirmed or past
 * ones by the "is_past" intent extra. Confirmed ones are fetched from the server, and past ones
 * come from a static JSON string filled before launch. initAfterLoad sets up the layout and
 * adapter, then starts DownloadAppointments or calls doParse, which turns the JSON array into
 * MillObj rows in dataList. The adapter, the search watcher and the row buttons all read the
 * dataList field, which the search swaps between a filtered list and list_backup. Rebook and
 * reschedule open BookConfirm with request code 111, and cancelling posts through CancelAppt.
 */
package com.fenvarix.evesalon.integration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.SpaHome;
import com.fenvarix.evesalon.bookonline.BookConfirm;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.header.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MillList extends Activity {

    ListBaseAdapter listAdapter;
    ListView lv;
    /**
     * One holder shared by every row bind; getView overwrites it on each call, so it only ever
     * describes the row being bound at that moment.
     */
    ViewHolder holder;
    /**
     * Array text from the last successful DownloadAppointments response; doParse reads it when
     * isPast is false, and being static it outlives this activity instance.
     */
    public static String jsonString = "";
    /**
     * Must already hold the past appointments array text when the activity starts with is_past
     * true, because nothing in this activity downloads it.
     */
    public static String pastJsonString = "";

    JSONArray array;
    JSONObject obj;

    ImageButton b1, b2, b3, b4;
    TextView tvcontent, tvtitle;
    String clientId, slcId;
    Context ctx;
    EditText mSearch;
    /**
     * dataList is what the adapter counts and shows; list_backup points at the full parsed list
     * and search_list at the latest filter result, and the search watcher swaps dataList between
     * them.
     */
    List<MillObj> dataList, search_list, list_backup = new ArrayList<>();
    boolean isPast;
    Button lastReceipt;
    String loginStr, passwordStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataList = new ArrayList<>();
        lv = new ListView(this);
        isPast = getIntent().getBooleanExtra("is_past", false);
        initAfterLoad();
    }

    /**
     * Rebuilds dataList from jsonString or pastJsonString depending on isPast, keeping only
     * entries whose service_type is "S" in any case. A missing key in any element throws
     * JSONException, which ends the loop early and skips the backup, refresh and empty check
     * below, leaving only the rows added so far.
     */
    void doParse() {
        dataList.clear();
        try {
            System.out.println("past response: " + pastJsonString);
            if (isPast) {
                array = new JSONArray(pastJsonString);
            } else {
                array = new JSONArray(jsonString);
            }
            for (int i = 0; i < array.length(); i++) {
                obj = array.getJSONObject(i);
                MillObj millObj = new MillObj();
                millObj.apptId = obj.getInt("appt_id");
                millObj.apptService = obj.getString("service");
                millObj.empName = obj.getString("emp");
                millObj.ap_id = obj.getString("ap_id");
                millObj.apd_id = obj.getString("apd_id");
                millObj.staff_id = obj.getString("staff_id");
                millObj.service_id = obj.getString("service_id");
                millObj.time = obj.getString("time");
                String date = obj.getString("date");
                String time = obj.getString("time");
                // The joined "date time" text must match the "MM/dd/yyyy HH:mm" pattern used by
                // parseDateTime; any mismatch yields the current time instead.
                millObj.date = parseDateTime(date + " " + time);
                // Display text uses a 12-hour clock with an AM/PM marker after the day, month name
                // and year, so a parsed time of 14:30 shows as 02:30 PM.
                SimpleDateFormat sdf = new SimpleDateFormat();
                sdf.applyPattern("dd MMM, yyyy hh:mm a");
                millObj.apptDate = sdf.format(millObj.date);

                if (obj.getString("service_type").equalsIgnoreCase("S")) {
                    dataList.add(millObj);
                }
            }
            // Assigns the same list, not a copy, so list_backup and dataList refer to one object
            // until the search replaces dataList.
            list_backup = dataList;
            // The adapter reads dataList itself, so a refresh is enough for the new rows to
            // appear.
            if (lv != null && listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            if (dataList.size() == 0) {
                // Reached when no entry had service_type "S", including when the array itself was
                // empty.
                Globals.showAlertAndGoBack(ctx, "", "No Appointments found", false);
            } else {
                // The search field is only revealed once there is something to filter.
                mSearch.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" timestamp into the same display pattern doParse uses,
     * reusing one formatter by switching its pattern after parsing; unparseable input returns an
     * empty string.
     */
    String changeDateFormat(String oldDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String s = "";
        try {
            Date d = sdf.parse(oldDate);
            sdf.applyPattern("dd MMM, yyyy hh:mm a");
            s = sdf.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Never returns null, so callers such as the calendar button can call getTime on the result
     * without a check.
     */
    Date parseDateTime(String oldDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        Date date = null;
        try {
            date = sdf.parse(oldDate);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * Must run after isPast is read, because the header title and the data source both depend on
     * it. The client_id and slc_id preferences are cached here for the cancel request.
     */
    void initAfterLoad() {
        setContentView(R.layout.custom_list_view);
        ctx = this;

        clientId = Globals.loadPreferences(ctx, "client_id");
        slcId = Globals.loadPreferences(ctx, "slc_id");
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mSearch = (EditText) findViewById(R.id.millSearch);
        mSearch.addTextChangedListener(textWatcher);
        loginStr = Globals.loadPreferences(ctx, "reviewEmail");
        passwordStr = Globals.loadPreferences(ctx, "reviewPassword");

        lastReceipt = (Button) findViewById(R.id.lastreceipt);

        lastReceipt.setVisibility(View.GONE);

        Header header = (Header) findViewById(R.id.header);
        if (isPast) {
            header.setActivityAndTitle(this, "My Past Appointments");
        } else {
            header.setActivityAndTitle(this, "My Confirmed Appointments");
        }

        // The adapter is attached before doParse fills dataList; it picks up rows later through
        // notifyDataSetChanged.
        listAdapter = new ListBaseAdapter(getApplicationContext(), dataList);
        lv = (ListView) findViewById(R.id.androidlist);
        lv.setAdapter(listAdapter);

        // Confirmed appointments are fetched asynchronously, while past ones are parsed at once
        // from pastJsonString.
        if (!isPast) {
            new DownloadAppointments().execute();
        } else {
            doParse();
        }
    }

    /**
     * Only exit == 1 finishes the activity when OK is pressed; any other value just closes the
     * dialog.
     */
    void showAlertAndExit(String msg, final int exit) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(msg);
        dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (exit == 1) {
                    MillList.this.finish();
                }
            }
        });
        dialog.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void showAlert(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(msg);
        dialog.setNeutralButton("OK", null);
        dialog.create().show();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Filters list_backup by case-insensitive substring match on the service name. The length
        // check uses the trimmed query, but the match uses the untrimmed lowercased text, so "cut"
        // matches "Haircut" while "cut " only matches names that contain that trailing space.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            search_list = new ArrayList<MillObj>();
            String searchString = mSearch.getText().toString().toLowerCase();
            int textLength = searchString.trim().length();

            for (int i = 0; i < list_backup.size(); i++) {
                MillObj tempObj = list_backup.get(i);
                String serviceName = tempObj.apptService.toLowerCase();
                // Names shorter than the trimmed query are skipped before the contains test; for
                // example, a four-letter query never matches a three-letter service.
                if (textLength <= serviceName.length()) {
                    if (serviceName.contains(searchString)) {
                        search_list.add(list_backup.get(i));
                    }
                }
            }
            // A blank or whitespace-only query restores list_backup; otherwise the filtered list
            // becomes what the adapter shows.
            if (textLength != 0) {
                dataList = search_list;
            } else {
                dataList = list_backup;
            }
            listAdapter.notifyDataSetChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Both the rebook and reschedule launches use request code 111, so either one returning
     * RESULT_OK reloads the confirmed list from the server; other codes and cancelled results are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            new DownloadAppointments().execute();
        }
    }

    /**
     * Fetches appointments for the stored slc_id and hands the array to doParse through
     * jsonString. The user cannot dismiss the progress dialog, which is closed in onPostExecute.
     */
    public class DownloadAppointments extends AsyncTask<Void, Integer, String> {

        ProgressDialog pd;
        String txt;

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.cancel();
            String txt = result;
            // An empty response is treated as a connection failure.
            if (txt.equals("")) {
                Globals.showAlertAndGoBack(ctx, "", "Cannot connect to the server. Please try again later.", false);
            } else if (txt.contains("status")) {
                try {
                    JSONObject obj = new JSONObject(txt);
                    boolean status = obj.getBoolean("status");
                    if (status) {
                        JSONArray array = obj.getJSONArray("appointments");
                        // isMillorBiz is left unchanged when the response has no appt_type.
                        if (txt.contains("appt_type")) {
                            String appt_type = obj.getString("appt_type");

                            if ((appt_type.equalsIgnoreCase("mill")) || (appt_type.equalsIgnoreCase("biz"))) {
                                ConfirmAppts.isMillorBiz = true;
                            } else {
                                ConfirmAppts.isMillorBiz = false;
                            }
                        }
                        // ApptisEmpty is set to true when the array has entries and false when it
                        // is empty.
                        if (array.length() == 0) {
                            ConfirmAppts.ApptisEmpty = false;
                        } else {
                            ConfirmAppts.ApptisEmpty = true;
                        }
                        // Stored before the call because doParse reads jsonString, not this local
                        // array.
                        jsonString = array.toString();
                        doParse();
                    } else {
                        Globals.showAlertAndGoBack(ctx, "", obj.getString("message"), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MillList.this);
            pd.setCancelable(false);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            ServerMethod sm = new ServerMethod();
            return sm.getSlcAppts(Globals.URL_SLC_APPTS, Globals.loadPreferences(ctx, "slc_id"));
        }
    }

    /**
     * Posts a cancellation with the given form values. A status of 1 shows the server message in a
     * dialog that cannot be cancelled, whose OK reloads the list; any other status only shows the
     * message.
     */
    class CancelAppt extends AsyncTask<Void, String, String> {

        ProgressDialog pd;
        List<NameValuePair> postValues;

        public CancelAppt(List<NameValuePair> postValues) {
            this.postValues = postValues;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ctx);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String res = ServerMethod.cancelBizAppt(Globals.URL_CANCEL_BIZ_APPT, postValues);
            System.out.println("cancel appt: " + res);
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            try {
                JSONObject resObj = new JSONObject(result);
                // Here status is read as an integer, while DownloadAppointments reads it as a
                // boolean.
                if (resObj.getInt("status") == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setMessage(resObj.getString("message"));
                    builder.setCancelable(false);
                    builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            new DownloadAppointments().execute();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Globals.showAlert(ctx, "", resObj.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    static class ViewHolder {
        TextView locationText, text, date, desc, status, cancelAppt;
        ImageView addAppt;
    }

    /**
     * Row count and row data come from the activity's dataList field, not the constructor
     * arguments, so swapping that field and calling notifyDataSetChanged changes what is shown.
     * getItem returns the position itself rather than a MillObj.
     */
    public class ListBaseAdapter extends BaseAdapter {

        private List<MillObj> list;
        private LayoutInflater mInflater;

        public ListBaseAdapter(Context context, List<MillObj> items) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return dataList.size();
        }

        public Object getItem(int i) {
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses recycled rows through the ViewHolder tag but still looks up every view on each
         * bind. Any exception while binding is swallowed, and the row is returned as it stands.
         */
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = mInflater.inflate(R.layout.custom_row, null);
                holder = new ViewHolder();
            } else {
                holder = (ViewHolder) view.getTag();
            }

            try {
                final MillObj obj = dataList.get(position);

                holder.locationText = (TextView) view.findViewById(R.id.location);
                holder.locationText.setText(obj.location);

                holder.text = (TextView) view.findViewById(R.id.make);
                holder.text.setText(obj.apptService);

                holder.date = (TextView) view.findViewById(R.id.date);
                holder.date.setText(obj.apptDate);
                holder.desc = (TextView) view.findViewById(R.id.desc);
                holder.desc.setText("Stylist" + " : " + obj.empName);

                holder.addAppt = (ImageView) view.findViewById(R.id.addappt);

                holder.status = (TextView) view.findViewById(R.id.status);
                holder.status.setText("");

                holder.cancelAppt = (TextView) view.findViewById(R.id.cancel_appt);
                holder.cancelAppt.setVisibility(View.VISIBLE);

                // Past rows relabel the button; confirmed rows keep the layout's own text.
                if (isPast) {
                    holder.cancelAppt.setText("Rebook");
                }

                // Past rows open BookConfirm as a rebook, and confirmed rows ask whether to
                // reschedule or cancel. Both launches pass the MillObj as a Serializable extra
                // with request code 111, so a successful return reloads the list.
                holder.cancelAppt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isPast) {
                            Intent intent = new Intent(ctx, BookConfirm.class);
                            intent.putExtra("is_rebook", true);
                            intent.putExtra("millObj", dataList.get(position));
                            startActivityForResult(intent, 111);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                            builder.setMessage("Do you want to reschedule this appointment, or cancel?");
                            builder.setCancelable(true);

                            builder.setPositiveButton(
                                    "Reschedule",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            Intent intent = new Intent(ctx, BookConfirm.class);
                                            intent.putExtra("is_reschedule", true);
                                            intent.putExtra("millObj", dataList.get(position));
                                            startActivityForResult(intent, 111);
                                        }
                                    });

                            builder.setNegativeButton(
                                    "Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();

                                            // The cancel form sends the display-formatted
                                            // apptDate, the raw time string from the server, and
                                            // the appointment, detail and staff ids parsed in
                                            // doParse.
                                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                                            nameValuePairs.add(new BasicNameValuePair("ClientId", clientId));
                                            nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
                                            nameValuePairs.add(new BasicNameValuePair("salon_id", Globals.SALON_ID + ""));
                                            nameValuePairs.add(new BasicNameValuePair("date", dataList.get(position).apptDate));
                                            nameValuePairs.add(new BasicNameValuePair("time", dataList.get(position).time));
                                            nameValuePairs.add(new BasicNameValuePair("service", dataList.get(position).apptService));
                                            nameValuePairs.add(new BasicNameValuePair("ap_id", obj.ap_id));
                                            nameValuePairs.add(new BasicNameValuePair("apd_id", obj.apd_id));
                                            nameValuePairs.add(new BasicNameValuePair("staff_id", obj.staff_id));

                                            new CancelAppt(nameValuePairs).execute();
                                        }
                                    });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });

                // Opens a calendar editor prefilled with the appointment. The end time is the
                // begin time plus 1800 * 1000 ms, a 30-minute slot, and the salon coordinates are
                // added as the location on API 14 and above.
                holder.addAppt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MillObj appt = dataList.get(position);
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra("beginTime", appt.date.getTime());
                        intent.putExtra("allDay", false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            intent.putExtra("eventLocation", SpaHome.lat + "," + SpaHome.lon);
                        }
                        intent.putExtra("endTime", appt.date.getTime() + 1800 * 1000);
                        intent.putExtra("title", "Appointment of " + getResources().getString(R.string.app_name) + " - " + appt.apptService);
                        intent.putExtra("description", appt.apptService);
                        startActivity(intent);
                    }
                });

                // The tag is stored after binding so that a recycled view returns this holder on
                // its next bind.
                view.setTag(holder);
            } catch (Exception e) {
            }

            return view;
        }
    }

}
