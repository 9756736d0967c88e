/*
 * An activity that shows "about us" text fetched from the server, plus static helpers that send a
 * list of modules to the screen for a module type. onCreate starts a NetworkGlobals task and hands
 * it mMessageReceiver, the only code here that fills tvcontent. The static ctx, moduleType and
 * lists are shared across calls: ctx is set only in onCreate, and dyService and its chooser read
 * all of them. The newsletter dialog checks an email and passes it to the NewsLetter task, which
 * posts it and shows the outcome.
 */
package com.fenvarix.evesalon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.constants.ModuleModel;
import com.fenvarix.evesalon.constants.NetworkGlobals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.events.EventsList;
import com.fenvarix.evesalon.footer.Footer;
import com.fenvarix.evesalon.gallery.Gallery;
import com.fenvarix.evesalon.header.Header;
import com.fenvarix.evesalon.modules.Menu;
import com.fenvarix.evesalon.modules.Specials;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUs extends Activity implements View.OnClickListener {

    /**
     * Type string from the latest dyService call. The chooser's click listener reads it again when
     * an item is tapped.
     */
    static String moduleType = "";
    /**
     * Holds the most recently created AboutUs, set in onCreate. dyService, the chooser's listener
     * and NewsLetter all use it as their Context.
     */
    static Context ctx;
    static CharSequence charSequenceItems[];
    /**
     * listItems and listvalues are parallel: index i holds the name and id of modules.get(i). Both
     * are cleared and refilled on each dyService call.
     */
    static List<String> listItems = new ArrayList<String>();
    static List<Integer> listvalues = new ArrayList<Integer>();
    TextView tvcontent;
    /**
     * A blank message leaves the receiver registered, so a later broadcast can still fill the
     * text. A non-blank one unregisters it first, so it runs once. If that JSON then fails to
     * parse, the text is left unchanged.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            if (message.trim().length() != 0) {
                LocalBroadcastManager.getInstance(AboutUs.this).unregisterReceiver(mMessageReceiver);
                try {
                    JSONObject o = new JSONObject(message);
                    tvcontent.setText(o.getString("config_aboutus") + "\n");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutus);
        ctx = this;
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "ABOUT US");
        Footer footer = (Footer) findViewById(R.id.footer);
        footer.setActivity(this);

        Button faq = (Button) findViewById(R.id.faq);
        faq.setVisibility(View.VISIBLE);
        tvcontent = (TextView) findViewById(R.id.content);

        // mMessageReceiver is handed to the task here, which is how the about-us reply gets to
        // tvcontent. The other arguments keep whatever meaning NetworkGlobals gives them.
        new NetworkGlobals.PerformAsyncTaskProcess(1, this, Globals.ABOUT_US, null, null, "aboutUs", mMessageReceiver, true).execute();
    }

    /**
     * Builds an alert around a plain EditText. OK validates the text and starts NewsLetter. Cancel
     * only closes the dialog.
     */
    private void newsLetterDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Email Address");
        alert.setMessage("Please enter your email address "
                + "*By entering your email address, your email address is secure with us, and will not be shared to any third party");

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The dialog closes before validation, so an invalid address shows the toast and
                // the user has to reopen the dialog.
                dialog.dismiss();
                String emailStr = input.getText().toString();

                // The length test runs first, so an empty string is rejected without calling
                // emailValidate.
                if (emailStr.length() > 0 && Globals.emailValidate(emailStr)) {
                    dialog.dismiss();
                    new NewsLetter(emailStr).execute();
                }

                else
                    Toast.makeText(ctx, "Please enter valid email address.", Toast.LENGTH_SHORT).show();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();

    }

    /**
     * Opens Gallery only when Globals.haveInternet is true, passing the name, a fromgal flag of
     * true and the module id. Otherwise it shows a connection alert.
     */
    static void gallery(String galName, Context ctx, int module_id) {
        if (Globals.haveInternet(ctx)) {
            Intent intent = new Intent(ctx, Gallery.class);
            intent.putExtra("galName", galName);
            intent.putExtra("fromgal", true);
            intent.putExtra("module_id", module_id);
            ctx.startActivity(intent);
        } else
            Globals.showAlert(ctx, "", "Please check your internet connection.");

    }

    /**
     * Opens Staff2List only when Globals.haveInternet is true, with the fixed title "Team", an
     * empty slc_id and fromTeamMenu set to true. Otherwise it shows a connection alert.
     */
    static void staff(Context ctx, int module_id, int typeofActivity) {
        if (Globals.haveInternet(ctx)) {
            Intent intent = new Intent(ctx, Staff2List.class);
            intent.putExtra("title", "Team");
            intent.putExtra("slc_id", "");
            intent.putExtra("module_id", module_id);
            intent.putExtra("fromTeamMenu", true);

            ctx.startActivity(intent);
        } else
            Globals.showAlert(ctx, "", "Please check your internet connection.");

    }

    /**
     * Rebuilds the shared lists from modules. With zero modules it shows a "Not found" alert
     * titled with the type. With one module it opens that module directly. With more it shows a
     * chooser. A type other than Service, Gallery, Events, Staff or Specials does nothing.
     */
    public static void dyService(String type, List<ModuleModel> modules) {
        moduleType = type;
        // Set before the module list is checked, so it becomes true even when no module is found.
        Globals.fromApptorMenu = true;
        listItems.clear();
        listvalues.clear();
        // Reset so that with zero modules the array stays null rather than keeping the previous
        // call's items.
        charSequenceItems = null;
        // Example: modules ("Hair",3) and ("Nails",7) give listItems ["Hair","Nails"] and
        // listvalues [3,7]. With two items the chooser opens, and tapping index 1 with type
        // "Service" opens Menu with title "Nails" and module_id 7.
        for (int i = 0; i < modules.size(); i++) {
            String moduleName = modules.get(i).getModule_name();
            int moduleId = modules.get(i).getModule_id();
            listItems.add(moduleName);
            listvalues.add(moduleId);
        }
        if (listItems.size() > 0) {
            charSequenceItems = listItems.toArray(new CharSequence[listItems.size()]);
            Log.d("size", "" + charSequenceItems.length);
            if (charSequenceItems.length > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Choose an option to continue");
                // The listener reads moduleType and the lists when the item is tapped, not when the
                // dialog is built. Another dyService call before the tap changes what each index
                // opens.
                builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Types are compared case-sensitively, so "service" matches no branch and
                        // the tap does nothing.
                        if (moduleType.equals("Service"))
                            ctx.startActivity(new Intent(ctx, Menu.class).putExtra("title",
                                    listItems.get(which).toString()).putExtra("module_id",
                                    listvalues.get(which)));
                        else if (moduleType.equals("Gallery"))
                            gallery(listItems.get(which).toString(), ctx,
                                    listvalues.get(which));
                        else if (moduleType.equals("Events"))
                            ctx.startActivity(new Intent(ctx, EventsList.class).putExtra("title",
                                    listItems.get(which).toString()).putExtra("module_id",
                                    listvalues.get(which)));
                        else if (moduleType.equals("Staff")) {
                            Log.d("size", "" + String.valueOf(listvalues.get(which)));
                            // For Staff only the id is passed. The module name is not used.
                            staff(ctx, listvalues.get(which), 0);
                        } else if (moduleType.equals("Specials"))
                            ctx.startActivity(new Intent(ctx, Specials.class).putExtra("title",
                                    listItems.get(which).toString()).putExtra("module_id",
                                    listvalues.get(which)));
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // With exactly one module no chooser is shown, and index 0 is opened the same way
                // a tap would open it.
                if (moduleType.equals("Service"))
                    ctx.startActivity(new Intent(ctx, Menu.class).putExtra("title",
                            listItems.get(0).toString()).putExtra("module_id", listvalues.get(0)));
                else if (moduleType.equals("Gallery")) {
                    gallery(listItems.get(0).toString(), ctx, listvalues.get(0));
                } else if (moduleType.equals("Events"))
                    ctx.startActivity(new Intent(ctx, EventsList.class).putExtra("title",
                            listItems.get(0).toString()).putExtra("module_id", listvalues.get(0)));
                else if (moduleType.equals("Staff")) {
                    Log.d("size", "" + String.valueOf(listvalues.get(0)));
                    staff(ctx, listvalues.get(0), 0);
                } else if (moduleType.equals("Specials"))
                    ctx.startActivity(new Intent(ctx, Specials.class).putExtra("title",
                            listItems.get(0).toString()).putExtra("module_id", listvalues.get(0)));
            }
        } else {
            Globals.showAlert(ctx, moduleType, "Not found");
        }

    }

    @Override
    public void onClick(View v) {
        // ourteam routes the Globals.staff2 module list through dyService. The other two cases
        // open the newsletter dialog or the FAQ page in a web view.
        switch (v.getId()) {
            case R.id.ourteam:
                dyService("Staff", Globals.staff2);

                break;

            case R.id.newsletter:
                newsLetterDialog();
                break;

            case R.id.faq:
                Globals.loadUrlInWebView(ctx, "FAQ", "http://www.beautyshop.example/faq/");
                break;

            default:
                break;
        }

    }

    /**
     * Posts one email address off the main thread, with a progress dialog shown from onPreExecute
     * until onPostExecute.
     */
    class NewsLetter extends AsyncTask<Void, Integer, String> {

        ProgressDialog pd;
        String mEmail;

        public NewsLetter(String email) {
            mEmail = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(AboutUs.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a background thread and uses the static ctx, not the outer instance.
            return ServerMethod.postNewsLetter(ctx, Globals.SALON_NEWSLETTER, mEmail);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();

            try {
                // Success requires an int "msg" equal to 1. Any other number shows the error
                // alert. A reply that is not JSON, or has no "msg", throws: the stack trace is
                // printed and no alert appears, although the progress dialog is already gone.
                JSONObject object = new JSONObject(result);
                int resCode = object.getInt("msg");
                if (resCode == 1) {
                    Globals.showAlert(ctx, "Success",
                            "Your email address successfully added for Newsletter");
                } else {
                    Globals.showAlert(ctx, "Error", "Error occured. Please try again later");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

}
