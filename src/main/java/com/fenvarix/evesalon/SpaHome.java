/*
 * Acts as the app's home screen. It shows a splash layout, and after 2000 ms it swaps in the home
 * layout and calls init(). init() checks connectivity and starts DownloadPhoneNumber, which loads
 * the salon's configuration into static fields, Globals lists and preferences: phone, email,
 * coordinates, social and review links, module lists and web URLs. When that download finishes, it
 * arms the geofence alarm, starts a version check and routes any notification "type" extra to a
 * screen. Taps in onClick and the footer call helper methods that open other screens, most through
 * the static startActivity(Class). That method and the dialog helpers use the static ctx set in
 * onCreate, so they depend on onCreate having run.
 */
package com.fenvarix.evesalon;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import com.google.android.gcm.GCMRegistrar;
import com.fenvarix.evesalon.appointments.AppointmentList;
import com.fenvarix.evesalon.appointments.AvailableApptList;
import com.fenvarix.evesalon.appointments.AvailableApptObj;
import com.fenvarix.evesalon.bookonline.BookOnline;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.constants.ModuleModel;
import com.fenvarix.evesalon.constants.SocialModel;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.events.EventsList;
import com.fenvarix.evesalon.feedback.FeedbackMain;
import com.fenvarix.evesalon.footer.HomeFooter;
import com.fenvarix.evesalon.gallery.Gallery;
import com.fenvarix.evesalon.gallery.GalleryUrlActivity;
import com.fenvarix.evesalon.geofence.GeofenceReceiver;
import com.fenvarix.evesalon.giftcard2.GiftCardV2;
import com.fenvarix.evesalon.giftcards.GiftcardMain;
import com.fenvarix.evesalon.imagegallery.ImageAlbum;
import com.fenvarix.evesalon.integration.BookLogin;
import com.fenvarix.evesalon.integration.ConfirmAppts;
import com.fenvarix.evesalon.integration.CustomLogin;
import com.fenvarix.evesalon.integration.Login;
import com.fenvarix.evesalon.integration.MillList;
import com.fenvarix.evesalon.lottery.ScratchOff;
import com.fenvarix.evesalon.loyalty.LoyaltyRegister;
import com.fenvarix.evesalon.modules.Blog;
import com.fenvarix.evesalon.modules.Menu;
import com.fenvarix.evesalon.modules.Specials;
import com.fenvarix.evesalon.modules.Videos;
import com.fenvarix.evesalon.products.Categories;
import com.fenvarix.evesalon.refer.ReferMain;
import com.fenvarix.evesalon.refer.ReferMain2;
import com.fenvarix.evesalon.reviews.ReviewDetail;
import com.fenvarix.evesalon.reviews.ReviewsList;
import com.fenvarix.evesalon.webview.WebviewLoad;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * The above class is the home activity of the application, where all the below mentioned features are invoked from here into individual activities
 */

public class SpaHome extends DynamicPermissionsActivity implements View.OnClickListener{

    /**
     * Created only after the configuration download finishes, in
     * DownloadPhoneNumber.onPostExecute, together with the geofence alarm setup.
     */
    GeofenceReceiver geoReceiver;
    /**
     * Set to the current instance in onCreate, and each new instance replaces it. Static helpers,
     * dialog builders and the async tasks all build intents and alerts from it, so none of them
     * can run before onCreate.
     */
    static Context ctx;
    /**
     * Default coordinates used until DownloadPhoneNumber replaces them with the salon_latitude and
     * salon_longitude strings from the server. They stay strings and are never parsed here.
     */
    public static String lat="40.7334941", lon="-73.998766";

    public static String phonenumber;
    /**
     * Filled from config_emailid during the configuration download. emailUs sends it as the only
     * recipient, so before the download finishes the address is empty.
     */
    public static String emailString="";

    /**
     * listItems and listvalues are parallel lists that multiSocial rebuilds: index i in both comes
     * from the same social model. This lets the dialog's click position pick the matching URL for
     * a title.
     */
    List<String> listItems = new ArrayList<String>();
    List<String> listvalues = new ArrayList<String>();
    /**
     * Array copy of listItems in the form AlertDialog.Builder.setItems takes. It is rebuilt on
     * every multiSocial call.
     */
    CharSequence[] charSequenceItems;
    /**
     * Holds the most recently loaded "slc_id" preference. DownloadAppointments reads this field on
     * its worker thread, so checkIn must assign it before starting that task.
     */
    String slcidStr="";

    List<String> list;
    List<Integer> listImg;

    ImageButton imgButton;
    ImageButton fbLink,instagram, twitter, shar, share;

    /**
     * The background task that posts the GCM registration id to the server. It is cleared when it
     * finishes and cancelled in onDestroy if still pending.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;

    TextView locationName;

    LinearLayout homebg;
    LinearLayout topbg;
    ImageView ic1,ic2,ic3,ic4,ic5,ic6,ic7,ic8,ic9,ic10,ic11,ic12;
    ImageView dots;
    VideoView vv;
    public static int datePicker=0;
    ImageButton giftcards;
    ViewSwitcher switcher;

    /**
     * Created in onCreate on the main thread, so it is bound to the main looper. The splash timer
     * posts to it to reach the UI thread.
     */
    Handler handler;

    /**
     * Goes through the static startActivity(Class) overload, so the launch uses the static ctx and
     * checks connectivity first.
     */
    static void messages(Context ctx){
        startActivity(Messages.class);
    }

    void lottery(){
        startActivity(ScratchOff.class);
    }

    void loyalty(){
        startActivity(LoyaltyRegister.class);
    }

    void events(){
        startActivity(EventsList.class);
    }

    /**
     * A LOGIN_SCREEN_TYPE of 1 selects BookLogin, and any other value selects CustomLogin. Callers
     * such as account, referFriend2 and checkIn set Globals.LOGIN_TYPE and isAccorReferorCheckin
     * before calling this.
     */
    void login(){
        if (Globals.LOGIN_SCREEN_TYPE == 1) {
            startActivity(BookLogin.class);
        } else {
            startActivity(CustomLogin.class);
        }
    }

    /**
     * Uses Activity.startActivity(Intent) directly rather than the static helper, so this launch
     * has no connectivity check.
     */
    void beforeNAfter() {
            Intent imageAlbum = new Intent(this , ImageAlbum.class);
            startActivity(imageAlbum);
    }

    public static void specials(Context ctx) {
        startActivity(Specials.class);
    }

    /**
     * Sets Globals.fromApptorMenu before Menu starts. multiServices also sets
     * Globals.currentMenuId before calling this, so Menu sees both values on arrival.
     */
    void services(){
        Globals.fromApptorMenu = true;
        startActivity(Menu.class);
    }

    void videos(){
        startActivity(Videos.class);
    }

    public static void addAppt(Context ct) {
        startActivity(Reservation.class);
    }

    /**
     * Raises the static AppointmentList.shouldShowAlert flag to 1 before launching, so the flag is
     * already in place when the screen starts.
     */
    void checkAppt() {
        AppointmentList.shouldShowAlert = 1;
        startActivity(AppointmentList.class);
    }

    static void aboutUs(Context ctx) {
        startActivity(AboutUs.class);
    }

    static void contactUs(Context ctx) {
        startActivity(ContactUs.class);
    }

    /**
     * Uses the static ctx, so it depends on an instance having passed through onCreate.
     */
    public static void callUs() {
        new Call().call(ctx);
    }

    /**
     * Maps the dialog position to a menu id one higher than the position. For example, tapping
     * "Bridal Services In Salon" (position 1) sets currentMenuId to 2 and then calls services().
     */
    void multiServices() {
        CharSequence pItems[] = {"Hair & Beauty Services","Bridal Services In Salon","Locational Bridal Services"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose a menu to continue");
        builder.setItems(pItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch(which){
                    case 0:
                        Globals.currentMenuId =1;
                        services();
                        break;
                    case 1:
                        Globals.currentMenuId =2;
                        services();
                        break;
                    case 2:
                        Globals.currentMenuId =3;
                        services();
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Rebuilds the chooser from Globals.socialmodels, which DownloadPhoneNumber fills from the
     * social_media object. Clearing both lists first keeps repeated taps from stacking duplicate
     * entries.
     */
    void multiSocial() {
        listItems.clear();
        listvalues.clear();

        charSequenceItems = null;

        // Each model adds its title to listItems and its URL to listvalues at the same index. The
        // click handler relies on this to pair them.
        for(int i=0;i<Globals.socialmodels.size();i++)
        {
            String title = Globals.socialmodels.get(i).getTitle();
            String url = Globals.socialmodels.get(i).getUrl();

            listItems.add(title);
            listvalues.add(url);
        }


        charSequenceItems = listItems.toArray(new CharSequence[listItems.size()]);
        Log.d("size",""+charSequenceItems.length );

            // With no social entries (for example, if the download failed or social_media was
            // missing), a "Not found" alert is shown instead of an empty dialog.
            if (charSequenceItems.length > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Choose an option to continue");
                builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loadUrlInWebView(ctx, listItems.get(which), listvalues.get(which));
                    }
                });

                builder.create().show();
            } else {
                Globals.showAlert(ctx, "Social", "Not found");
            }

    }

    /**
     * Connectivity is checked before the task starts. The task builds its URL from the "lma"
     * preference that modulesmethod saves for the Last_min_appointments module.
     */
    void availableAppts() {
        if (Globals.haveInternet(ctx)) {
            new getAvailableAppts().execute();
        } else {
            Globals.showAlert(ctx, "", "Please check your internet connection.");
        }
    }

    /**
     * GALLERY_ID is set before the download starts, because DownloadFilesImages asks
     * Globals.getGalleryURL() for its address on the worker thread.
     */
    void gallery(int id) {
        Globals.GALLERY_ID = id;
        new DownloadFilesImages().execute();
    }

    /**
     * Passes the gallery name, a fromgal flag of true and the module id as extras to Gallery. When
     * offline, it shows the connection alert instead of opening the screen.
     */
    static void gallery(String galName, Context ctx, int module_id) {
        if (Globals.haveInternet(ctx)) {

            Intent i = new Intent(ctx, Gallery.class);
            i.putExtra("galName", galName);
            i.putExtra("fromgal", true);
            i.putExtra("module_id", module_id);
            ctx.startActivity(i);

        } else {
            Globals.showAlert(ctx, "", "Please check your internet connection.");
        }
    }

    /**
     * Always opens Staff2List with the title "Team", an empty slc_id and fromTeamMenu set to true.
     * Only the module id varies between callers.
     */
    static void staff(Context ctx, int module_id, int typeofActivity) {
        if (Globals.haveInternet(ctx)) {
            {
                Intent i = new Intent(ctx, Staff2List.class);
                i.putExtra("title", "Team");
                i.putExtra("slc_id", "");
                i.putExtra("module_id", module_id);
                i.putExtra("fromTeamMenu", true);
                ctx.startActivity(i);
            }
        } else {
            Globals.showAlert(ctx, "", "Please check your internet connection.");
        }
    }

    /**
     * Each choice stores its Globals gallery id and then opens the static gallery helper with
     * module id 0, so the screen tells galleries apart by name and Globals.GALLERY_ID.
     */
    void multiGallery() {
        CharSequence pItems[] = {"Look Good Go Natural Looks", "Weddings", " Before & After "};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose the gallery to continue");
        builder.setItems(pItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Globals.GALLERY_ID = Globals.GALLERY_ID_1;
                        gallery("Look Good Go Natural Looks", SpaHome.this, 0);
                        break;
                    case 1:
                        Globals.GALLERY_ID = Globals.GALLERY_ID_2;
                        gallery("Weddings", SpaHome.this, 0);
                        break;
                    case 2:
                        Globals.GALLERY_ID = Globals.GALLERY_ID_3;
                        gallery("Before & After", SpaHome.this, 0);
                        break;
                    case 3:
                        Globals.GALLERY_ID = Globals.GALLERY_ID_4;
                        gallery(" Before & After ", SpaHome.this, 0);
                        break;
                    case 4:
                        Globals.GALLERY_ID = Globals.GALLERY_ID_5;
                        gallery("Spa", SpaHome.this, 0);
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Position 0 prefers the saved "appt_url" (stored from online_booking_url). A non-empty value
     * opens that page in the web view, and an empty one falls back to the in-app bookOnline flow.
     * Positions 1 and 2 open a new request and last-minute slots.
     */
    void multiAppts() {
        CharSequence pItems[] = {"Book Online", "Request a new Appt", "Last Minute Appts"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose to continue");
        builder.setItems(pItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The preference read here uses the static ctx, so the value is whatever
                        // the latest configuration download saved.
                        String BookUrl = Globals.loadPreferences(ctx, "appt_url");
                        if (BookUrl.length() > 0) {
                            loadUrlInWebView(ctx, "BookOnline", BookUrl);

                        } else {
                            bookOnline();
                        }
                        break;
                    case 1:
                        addAppt(ctx);
                        break;
                    case 2:
                        availableAppts();
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Position 0 opens AboutUs and position 1 opens the team list with module id 0.
     */
    void multiAboutUs() {
        CharSequence pItems[] = {"About Us", "Staff"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose to continue");
        builder.setItems(pItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        aboutUs(SpaHome.this);
                        break;
                    case 1:
                        staff(SpaHome.this,0, 0);
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Passes the page title and URL as "title" and "url" extras to WebviewLoad. Unlike the
     * Class-based helper, this method does no connectivity check.
     */
    public static void loadUrlInWebView(Context ct, String title, String url) {
        Intent i = new Intent(ct, WebviewLoad.class);
        i.putExtra("title", title);
        i.putExtra("url", url);
        ct.startActivity(i);
    }

    void directions(){
        startActivity(DirectionsHome.class);
    }

    void hours(){
        startActivity(Hours.class);
    }

    static void reviews(Context ctx) {
        startActivity(ReviewsList.class);
    }

    /**
     * Posts the newsletter email to Globals.SALON_NEWSLETTER while a progress dialog is shown. The
     * dialog is created in onPreExecute on the UI thread and dismissed in onPostExecute before the
     * reply is read.
     */
    class JoinOurNewsLetter extends AsyncTask<Void, Integer, String> {
        ProgressDialog pd;

        String mEmail;
        public JoinOurNewsLetter(String email) {
            mEmail=email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new CustomProgressDialog(SpaHome.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        /**
         * Runs on the AsyncTask worker thread, so the network call does not block the UI. The raw
         * response string goes unchanged to onPostExecute.
         */
        @Override
        protected String doInBackground(Void... params) {

                return ServerMethod.postNewsLetter(ctx, Globals.SALON_NEWSLETTER, mEmail);

        }

        /**
         * The reply must be a JSON object with an integer "msg". A value of 1 shows the success
         * alert and any other number shows the error alert. A reply that does not parse as JSON is
         * only printed to the log, and the user sees no alert.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            try {
                JSONObject obj = new JSONObject(result);
                int msg = obj.getInt("msg");
                if(msg == 1){
                    Globals.showAlert(ctx, "Success", "Your email address successfully added for Newsletter");
                }else{
                    Globals.showAlert(ctx, "Error", "Error occured. Please try again later");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same flow as JoinOurNewsLetter. It posts the email to the same endpoint and
     * reads the same integer "msg" field, with 1 meaning success.
     */
    class NewsLetter extends AsyncTask<Void, Integer, String> {
        ProgressDialog pd;

        String mEmail;
        public NewsLetter(String email) {
            mEmail=email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new CustomProgressDialog(SpaHome.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {

                return ServerMethod.postNewsLetter(ctx, Globals.SALON_NEWSLETTER, mEmail);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            try {
                JSONObject obj = new JSONObject(result);
                int msg = obj.getInt("msg");
                if(msg == 1){
                    Globals.showAlert(ctx, "Success", "Your email address successfully added for Newsletter");
                }else{
                    Globals.showAlert(ctx, "Error", "Error occured. Please try again later");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A non-empty saved "giftcard_url" (stored from gift_card_url) opens in the web view.
     * Otherwise the in-app GiftcardMain screen opens through the connectivity-checked helper.
     */
    static void giftCards(Context ctx) {
        String giftUrl = Globals.loadPreferences(ctx, "giftcard_url");
        if (giftUrl.length() > 0) {
            loadUrlInWebView(ctx, "Gift Cards", giftUrl);
        } else {
            startActivity(GiftcardMain.class);
        }
    }


    /**
     * Both choices open fixed web pages in WebviewLoad, without reading any downloaded
     * configuration.
     */
    void multiGiftcards() {
        CharSequence pItems[] = {"Shop","Gift Cards"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose an option to continue");
        builder.setItems(pItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        loadUrlInWebView(ctx, "Shop","https://salon-shop.example/shop/");

                        break;
                    case 1:
                        loadUrlInWebView(ctx, "Gift Cards","https://salon-giftcards.example/");

                        break;
                }
            }
        });

        builder.create().show();
    }

    /**
     * Same choice rule as giftCards: a non-empty saved "giftcard_url" wins, and otherwise
     * GiftCardV2 opens through the connectivity-checked helper.
     */
    static void giftCards2(Context ctx) {
        String giftUrl  = Globals.loadPreferences(ctx, "giftcard_url");
        if(giftUrl.length()>0){
            loadUrlInWebView(ctx,"Gift Cards", giftUrl);
        }else {
            startActivity(GiftCardV2.class);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK or Cancel. OK opens the dialer
     * pre-filled with phonenumber through ACTION_DIAL, which shows the number and does not place
     * the call.
     */
    void bookPopup1() {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage("Please Call(555)010-0100 to get a gift card")
                    .setCancelable(false)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ctx.startActivity(new Intent(Intent.ACTION_DIAL,  Uri.parse("tel:" + phonenumber)));
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }

                    });
            AlertDialog alert = builder.create();
            alert.show();

    }

    /**
     * Same two-button, non-cancelable dialog as bookPopup1, differing only in the message. OK
     * opens the dialer with the downloaded phonenumber.
     */
    void bookPopup2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage("Please Call 555-010-0200 to get a gift card")
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ctx.startActivity(new Intent(Intent.ACTION_DIAL,  Uri.parse("tel:" + phonenumber)));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }

                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Unlike the other two popups, this dialog can be dismissed with Back and has a single neutral
     * button. That button opens the dialer with phonenumber.
     */
    void bookPopup(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please Call(555)010-0100 to get a gift card");
        builder.setCancelable(true);

        builder.setNeutralButton("Ok",
                new DialogInterface.OnClickListener() {


                    public void onClick(
                            DialogInterface dialog,
                            int id) {
                        ctx.startActivity( new Intent(Intent.ACTION_DIAL,  Uri.parse("tel:" + phonenumber)));
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();

    }

    void feedback(){
        startActivity(FeedbackMain.class);
    }

    void referFriend(){
        startActivity(ReferMain.class);
    }

    /**
     * A non-blank "slc_id" preference counts as signed in, and trim() makes a whitespace-only id
     * count as signed out. The two Globals values are set before branching so the login screen, if
     * shown, sees them.
     */
    void referFriend2(){
        Globals.LOGIN_TYPE = 2;
        Globals.isAccorReferorCheckin = 2;
        slcidStr = Globals.loadPreferences(SpaHome.ctx, "slc_id");
        if(slcidStr.trim().length()>0){
            startActivity(ReferMain2.class);
        }else{
            login();
        }
    }

    /**
     * LOGIN_TYPE 3 and flag 4 mark this path for the screens that follow. The Intent-based
     * startActivity is used here because connectivity was already checked at the top.
     */
    void bookOnline(){

        if (Globals.haveInternet(ctx)) {
            Globals.LOGIN_TYPE = 3;
            Globals.isAccorReferorCheckin = 4;
            slcidStr = Globals.loadPreferences(ctx, "slc_id");
            if (slcidStr.trim().length() > 0) {
                startActivity(new Intent(ctx, BookOnline.class));

            } else {
                if (Globals.LOGIN_SCREEN_TYPE == 1) {
                    startActivity(new Intent(SpaHome.this, BookLogin.class));
                } else {
                    startActivity(new Intent(SpaHome.this, CustomLogin.class));
                }

            }

        } else {
            Globals.showAlert(ctx, "", "Please check your internet connection.");
        }

    }

    public static void share(Context ctx) {

        // The body ends with the store link prefix followed by the package name, for example
        // PLAY_STORE_SHARE + "com.fenvarix.evesalon". Amazon devices get AMAZON_SHARE instead.
        String shareBody = "Hi,\n\nCheck out the " + ctx.getResources().getString(R.string.app_name) + " - " + Globals.SALON_NAME
                + " mobile app!\n\n You can download it from\n\n" + Globals.PLAY_STORE_SHARE + ctx.getPackageName();

        if (isKindleFire()) {
            shareBody = "Hi,\n\nCheck out the " + ctx.getResources().getString(R.string.app_name) + " - " + Globals.SALON_NAME
                    + " mobile app!\n\n You can download it from\n\n" + Globals.AMAZON_SHARE + ctx.getPackageName();
        }


        // The chooser lets the user pick any app that accepts plain text. The salon name goes in
        // as the subject and the composed body as the text.
        Intent sharingIntent = new Intent(
                android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Globals.SALON_NAME);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        ctx.startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * The "plain/text" type and FLAG_ACTIVITY_NEW_TASK are passed as written. The only recipient
     * is emailString, which stays empty until the configuration download has filled it.
     */
    void emailUs(){
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ emailString});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Contact Form from App");
        startActivity(Intent.createChooser(emailIntent, "Send mail via"));
    }

    /**
     * website, facebook, twitter and instagram each open their Globals URL with ACTION_VIEW and
     * leave the choice of app to the system. None of them checks connectivity.
     */
    void website() {
        Intent invokeBrowser = new Intent(Intent.ACTION_VIEW);
        invokeBrowser.setData(Uri.parse(Globals.SALON_URL));
        startActivity(invokeBrowser);
    }

    void facebook() {
        Intent invokeBrowser = new Intent(Intent.ACTION_VIEW);
        invokeBrowser.setData(Uri.parse(Globals.SALON_FB_URL));
        startActivity(invokeBrowser);
    }

    void twitter() {
        Intent invokeBrowser = new Intent(Intent.ACTION_VIEW);
        invokeBrowser.setData(Uri.parse(Globals.SALON_TWITTER_URL));
        startActivity(invokeBrowser);
    }

    void instagram() {
        Intent invokeBrowser = new Intent(Intent.ACTION_VIEW);
        invokeBrowser.setData(Uri.parse(Globals.SALON_INSTAGRAM_URL));
        startActivity(invokeBrowser);
    }

    /**
     * Opens the integration Login screen directly through the Intent overload, with no
     * connectivity check.
     */
    void millenniumAppt(){
        Intent mill = new Intent(SpaHome.this, Login.class);
        startActivity(mill);
    }

    /**
     * The typed text is sent to the newsletter task as entered, including an empty string.
     * NewLetterDialog is the variant that checks the format first.
     */
    private void newsLetterDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Email Address");
        alert.setMessage("Please enter your email address *By entering your email address, your email address is secure with us, and will not be shared to any third party");
        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                new JoinOurNewsLetter(input.getText().toString()).execute();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        alert.show();
    }

    private void Blog() {
        startActivity(Blog.class);
    }

    /**
     * Builds the same email prompt as newsLetterDialog but validates the entry before starting
     * JoinOurNewsLetter.
     */
    private void NewLetterDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Email Address");
        alert.setMessage("Please enter your email address *By entering your email address, your email address is secure with us, and will not be shared to any third party");

        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();
                String emailStr = input.getText().toString();
                // The entry must be non-empty and pass Globals.emailValidate. The dialog has
                // already been dismissed at this point, so after the "valid email" toast the user
                // must reopen the prompt to try again.
                if (emailStr.length()>0 && Globals.emailValidate(emailStr)) {
                    dialog.dismiss();
                    new JoinOurNewsLetter(emailStr).execute();
                } else {
                    Toast.makeText(ctx,"Please enter valid email address.",Toast.LENGTH_SHORT).show();
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        alert.show();
    }

    /**
     * Adds seven permissions to the set that DynamicPermissionsActivity supplies. LinkedHashSet
     * keeps this insertion order and ignores any permission already present.
     */
    @Override
    protected void addRequiredPermissions(LinkedHashSet<String> permissionsSet) {
        permissionsSet.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionsSet.add(Manifest.permission.CAMERA);
        permissionsSet.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionsSet.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionsSet.add(Manifest.permission.READ_CONTACTS);
        permissionsSet.add(Manifest.permission.WRITE_CONTACTS);
        permissionsSet.add(Manifest.permission.CALL_PHONE);
    }
    /**
     * Shows the splash layout first. The home layout and all data loading wait for the timer task
     * below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // Installs a VM policy built from an empty builder, which enables no detections and
        // replaces whatever VM policy was set before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // GCM registration happens only above SDK 7 and when isKindleFire() is false. onDestroy
        // tests the same condition before unregistering, so the two checks must change together.
        if(android.os.Build.VERSION.SDK_INT>7){
            if(!isKindleFire()){
                gcm(this);
            }
        }

        // ctx is assigned only here. Until this line runs, every static helper would use the
        // previous instance or null.
        ctx=this;

        // java.util.Timer runs its task on its own background thread, so the task posts to the
        // main-thread handler before touching views.
        Timer t = new Timer();
        handler = new Handler();

        // Swap the splash layout for the home layout after a short delay
        TimerTask showHome = new TimerTask(){
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // Left within the 2000 ms: nothing is shown or loaded on the closed screen.
                        if (isFinishing() || isDestroyed()) return;
                        setContentView(R.layout.home);
                        init();
                    }
                });
            }
        };

        // The splash stays up for 2000 ms. The home layout, footer and configuration download all
        // start only after this delay.
        long splashDelay= 2000;
        t.schedule(showHome,splashDelay);
    }

    public static String encode(String input) {
        return "";
    }

    /**
     * Compares Build.MANUFACTURER exactly and case-sensitively with a fixed string. share and the
     * GCM setup and teardown branch on the result.
     */
    public static boolean isKindleFire(){
        return (Build.MANUFACTURER.equals("Amazon"));
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification opened while SpaHome runs: init() routes it. During the splash the timer's init() reads it.
        setIntent(intent);
        if (intent.getStringExtra("type") != null && findViewById(R.id.layoutFooter) != null) init();
    }

    /**
     * Reads the "message" and "type" extras from the current intent, which onNewIntent may have
     * replaced, and passes them to DownloadPhoneNumber. Each call starts a fresh configuration
     * download.
     */
    void init(){

        String msg = getIntent().getStringExtra("message");
        String type = getIntent().getStringExtra("type");


        // This lookup succeeds only after R.layout.home is in place, which is why init runs from
        // the timer and not from onCreate.
        HomeFooter footer=(HomeFooter) findViewById(R.id.layoutFooter);
        footer.setActivity(this);

        homebg = (LinearLayout) findViewById(R.id.home_layout);

        // When offline, the only button on this non-cancelable dialog calls System.exit(0), so no
        // data is loaded and the home screen is not used.
        if (!Globals.haveInternet(this)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Error");
            dialog.setCancelable(false);
            dialog.setMessage("Please check your internet connection and try again later.");
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            dialog.create().show();
        } else {
            // The type and message travel with the task so that routing happens only after the
            // configuration and phone number have arrived.
            new DownloadPhoneNumber(type, msg).execute();
        }

    }

    /**
     * Arms or disarms a repeating broadcast to GeofenceReceiver, depending on the "geo_value"
     * setting and a "start" flag in the "PlusApp" preferences. Both values default to true. On a
     * first launch with defaults, geo is true and start is true, so the alarm is set and start
     * becomes false. On later launches start is false, so nothing is re-armed.
     */
    public static void setGeofenceSettings(Context context){
        // The "start" flag records whether the alarm still needs arming. It is true before the
        // first arming and again after the alarm is cancelled.
        boolean start = context.getSharedPreferences("PlusApp", 0).getBoolean("start", true);
        Intent multiAlarmIntent=new Intent(context,GeofenceReceiver.class);
        PendingIntent multiAlarmPendingIntent=PendingIntent.getBroadcast(context,MULTI_ALARM_RC,multiAlarmIntent,NO_FLAGS);
        AlarmManager alarmManager=(AlarmManager)context.getSystemService(ALARM_SERVICE);
        // Setting "geo_value" to false in the "settings" preferences turns geofence polling off at
        // the next call.
        boolean geo=context.getSharedPreferences("settings", 0).getBoolean("geo_value", true);
        if(geo){
            if(start){
                // ELAPSED_REALTIME_WAKEUP counts from boot. A first trigger of 1000 ms is already
                // in the past on any running device, so the first broadcast comes at once and then
                // every 10*1000 = 10000 ms.
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 1000,10*1000,multiAlarmPendingIntent);
                SharedPreferences sp=context.getSharedPreferences("PlusApp", 0);
                SharedPreferences.Editor e=sp.edit();
                e.putBoolean("start", false);
                e.commit();
            }
        }else{
            // Cancelling matches the armed alarm because both use the same request code and an
            // intent aimed at GeofenceReceiver. Setting start back to true lets a later re-enable
            // arm it again.
            alarmManager.cancel(multiAlarmPendingIntent);
            SharedPreferences sp=context.getSharedPreferences("PlusApp", 0);
            SharedPreferences.Editor e=sp.edit();
            e.putBoolean("start", true);
            e.commit();
        }
    }

    /**
     * Request code shared by the set and cancel paths so that both resolve to the same
     * PendingIntent.
     */
    private static final int MULTI_ALARM_RC=1;
    private static final int NO_FLAGS=0;
    /**
     * Static parallel lists for dyService: the name at index i pairs with the module id at index
     * i. They are static because dyService itself is static.
     */
    static List<String> dynListItems = new ArrayList<>();
    static List<Integer> dynListvalues = new ArrayList<>();
    static CharSequence[] dynCharSequenceItems;
    /**
     * Static so that the chooser's click listener reads the type from the most recent dyService
     * call.
     */
    static String moduleType="";
    /**
     * Turns a downloaded module list into navigation. Two or more modules show a chooser, exactly
     * one opens directly, and none shows "Not found" titled with the type. For example, if
     * Globals.menu holds a single module, "Service" opens Menu with that module's name and id and
     * no dialog appears. fromApptorMenu is set to true for every type.
     */
    public static void dyService(String type , List<ModuleModel> modules) {
        moduleType = type;
        Globals.fromApptorMenu = true;
        dynListItems.clear();
        dynListvalues.clear();
        dynCharSequenceItems = null;

        for (int i = 0; i < modules.size(); i++) {
            String moduleName = modules.get(i).getModule_name();
            int moduleId = modules.get(i).getModule_id();

            dynListItems.add(moduleName);
            dynListvalues.add(moduleId);
        }


        // Names and ids are copied in list order, so a tap at position which reads the same index
        // from both lists.
        if (dynListItems.size() > 0) {
            dynCharSequenceItems = dynListItems.toArray(new CharSequence[dynListItems.size()]);
            Log.d("size", "" + dynCharSequenceItems.length);

            // The type strings "Service", "Gallery", "Events", "Staff" and "Specials" each pick a
            // target screen, and any other type string does nothing on tap. Menu, EventsList and
            // Specials open through ctx.startActivity with no connectivity check, while gallery
            // and staff check connectivity.
            if (dynCharSequenceItems.length > 1) {

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Choose an option to continue");
                builder.setItems(dynCharSequenceItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (moduleType.equals("Service")) {
                            ctx.startActivity(new Intent(ctx, Menu.class).putExtra("title", dynListItems.get(which).toString()).putExtra("module_id", dynListvalues.get(which)));
                        } else if (moduleType.equals("Gallery")) {
                            gallery(dynListItems.get(which).toString(), ctx, dynListvalues.get(which));
                        } else if (moduleType.equals("Events")) {
                            ctx.startActivity(new Intent(ctx, EventsList.class).putExtra("title", dynListItems.get(which).toString()).putExtra("module_id", dynListvalues.get(which)));
                        } else if (moduleType.equals("Staff")) {
                            Log.d("size", "" + String.valueOf(dynListvalues.get(which)));
                           staff(ctx,dynListvalues.get(which), 0);
                        }  else if (moduleType.equals("Specials")) {
                               ctx.startActivity(new Intent(ctx ,Specials.class).putExtra("title", dynListItems.get(which).toString()).putExtra("module_id", dynListvalues.get(which)));
                         }
                    }
                });
                builder.create().show();
            }else {
                if (moduleType.equals("Service")) {
                    ctx.startActivity(new Intent(ctx, Menu.class).putExtra("title", dynListItems.get(0).toString()).putExtra("module_id", dynListvalues.get(0)));
                } else if (moduleType.equals("Gallery")) {
                    gallery(dynListItems.get(0).toString(), ctx, dynListvalues.get(0));
                } else if (moduleType.equals("Events")) {
                    ctx.startActivity(new Intent(ctx, EventsList.class).putExtra("title", dynListItems.get(0).toString()).putExtra("module_id", dynListvalues.get(0)));
                } else if (moduleType.equals("Staff")) {
                    Log.d("size", "" + String.valueOf(dynListvalues.get(0)));
                    staff(ctx,dynListvalues.get(0), 0);
                }else if (moduleType.equals("Specials")) {
                    ctx.startActivity(new Intent(ctx ,Specials.class).putExtra("title", dynListItems.get(0).toString()).putExtra("module_id", dynListvalues.get(0)));
                }
            }
        } else {
            // Reached when the list is empty, for example when the configuration download failed
            // or the server sent no modules of this type.
            Globals.showAlert(ctx, moduleType, "Not found");
        }

    }

    /**
     * Fills list from the array under key type. The list is cleared first, so a missing key
     * leaves it empty. A bad element partway through keeps the entries added before it. All
     * exceptions are swallowed.
     */
    public void modulesmethod (JSONObject modules, String type, List<ModuleModel> list){
        // Runs on DownloadPhoneNumber's worker thread, so it writes Globals fields and preferences
        // from off the UI thread.
        try {
            list.clear();
            JSONArray json_menu = modules.getJSONArray(type);

            Log.d("StringValue", json_menu.toString());

            for (int i= 0;i<json_menu.length();i++){
                ModuleModel moduleModel = new ModuleModel();
                int id = json_menu.getJSONObject(i).getInt("module_id");
                String value = json_menu.getJSONObject(i).getString("module_name");
                moduleModel.setModule_id(id);
                moduleModel.setModule_name(value);
                // Each Last_min_appointments element overwrites LASTMIN_APPT_ID and the "lma"
                // preference, so the last element wins. For example, ids 7 then 9 leave "lma" as
                // "9", which getAvailableAppts then appends to its URL.
                if (type.equals("Last_min_appointments")){
                    Globals.LASTMIN_APPT_ID =id;
                    Globals.savePreferences(ctx,"lma",id+"");
                }
                // Appointments elements follow the same last-wins rule for APPT_ID and the
                // "apptid" preference.
                if (type.equals("Appointments")){
                    Globals.APPT_ID =id;
                    Globals.savePreferences(ctx,"apptid",id+"");
                }
                Log.d("StringValue", id+ "  " + value);
                list.add(moduleModel);


            }
            Log.d("Lastimin",""+Globals.LASTMIN_APPT_ID);
        } catch (Exception e) {
        }
    }

    /**
     * Loads the salon configuration in the background while a non-cancelable progress dialog is
     * shown. It then finishes startup on the UI thread: it sets up the geofence, starts the
     * version check and routes any notification type it was given.
     */
    public class DownloadPhoneNumber extends AsyncTask<Void, Integer, Boolean> {
        String phone;
        ProgressDialog pd;
        boolean callLastMinWs;
        String type ;
        String msg;

        /**
         * typeStr and msgStr come from the launching intent's "type" and "message" extras. A null
         * type means no notification routing.
         */
        DownloadPhoneNumber(String typeStr, String msgStr){
            type = typeStr;
            msg = msgStr;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Cancelling is wrapped so that a dialog whose window is already gone cannot stop the
            // rest of startup.
            try{pd.cancel();}catch(Exception e){e.printStackTrace();}

            // phone is written in doInBackground. AsyncTask makes that write visible here.
            // phonenumber stays null until this point, and the dial popups use it.
            phonenumber = phone;
            // The geofence setup and version check run after every download, whether or not
            // parsing succeeded, because doInBackground returns null in all cases.
            geoReceiver=new GeofenceReceiver(ctx);
            setGeofenceSettings(ctx);
            new CheckVersion().execute();
            // Type "1" opens ReviewDetail, "2" opens Specials, "6" opens the lottery, "10" loads
            // last-minute slots and "12" opens gift cards. For example, a notification with type
            // "2" builds a Specials intent, which starts below with no connectivity check.
            if (type != null) {
                Intent notificationIntent = null;
                if (type.equals("1")) {
                    notificationIntent = new Intent(ctx, ReviewDetail.class);
                } else if (type.equals("2")) {
                    notificationIntent = new Intent(ctx, Specials.class);
                } else if (type.equals("6")) {
                    lottery();
                } else if (type.equals("10")) {
                    availableAppts();
                } else if (type.equals("12")) {
                    giftCards(SpaHome.this);
                }else {
                    // Any other non-null type only shows the notification text as an alert, and
                    // only when that text is non-empty.
                    if(msg!=null && msg.length()>0){
                        Globals.showAlert(ctx, "Alert", msg);
                    }
                }

                if(notificationIntent!=null){
                    startActivity(notificationIntent);
                }
            }

        }

        /**
         * Runs on the UI thread before doInBackground.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                pd = new CustomProgressDialog(ctx);
                pd.setCancelable(false);
                pd.setMessage("Loading...");
                pd.show();

                // Clearing both Globals lists before the worker refills them keeps a repeated
                // download, such as one started from onNewIntent, from duplicating entries.
                Globals.socialmodels.clear();
                Globals.reviewsmodels.clear();

            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        protected Boolean doInBackground(Void... arg0) {
            // The five config fields are read in order with getString. A missing one throws
            // JSONException, which skips everything after it, including the saved URLs and
            // setMonitor, while values written earlier remain.
            String response = ServerMethod.getSourceCode(Globals.ALL_SALON_DATA);
            try {
                JSONObject jObject = new JSONObject(response);
                // The phone goes into the task's field rather than the static one. onPostExecute
                // copies it across on the UI thread.
                phone = jObject.getString("config_phone");
                emailString = jObject.getString("config_emailid");
                Globals.savePreferences(ctx,"hours",jObject.getString("config_hours"));
                lat = jObject.getString("salon_latitude");
                lon = jObject.getString("salon_longitude");

                try{
                    // social_media is read as a string and parsed again, so the code works whether
                    // the server sends a nested object or JSON text. Each key becomes a title and
                    // its value becomes the URL. A failure here leaves the list as built so far
                    // and the rest of the parse continues.
                    JSONObject jObject_soc = new JSONObject(jObject.getString("social_media"));
                    Iterator<String> iter = jObject_soc.keys();
                    while(iter.hasNext()){
                        SocialModel socialModel = new SocialModel();
                        String key = iter.next();
                        String value = jObject_soc.getString(key);
                        socialModel.setTitle(key);
                        socialModel.setUrl(value);
                        Globals.socialmodels.add(socialModel);
                    }
                }catch(Exception e){}


                try{
                    // Reviews follows the same key-to-URL pattern into Globals.reviewsmodels, in
                    // its own try block, so a problem here does not affect the other sections.
                    JSONObject jObject_rev = new JSONObject(jObject.getString("Reviews"));
                    Iterator<String> iter = jObject_rev.keys();
                    while(iter.hasNext()){
                        SocialModel socialModel = new SocialModel();
                        String key = iter.next();
                        String value = jObject_rev.getString(key);
                        socialModel.setTitle(key);
                        socialModel.setUrl(value);
                        Globals.reviewsmodels.add(socialModel);
                    }
                }catch(Exception e){}

                try {
                    // Each modulesmethod call catches its own errors, so a missing section only
                    // empties its own list. An exception in this outer block only skips the calls
                    // after it.
                    String list_modules =jObject.get("modules").toString();
                        JSONObject modules = new JSONObject(list_modules);
                        modulesmethod(modules, "Menu", Globals.menu);
                        modulesmethod(modules, "Gallery", Globals.gallery);
                        modulesmethod(modules, "Events", Globals.events);
                        modulesmethod(modules, "Staff2", Globals.staff2);
                    modulesmethod(modules, "Last_min_appointments", Globals.last_min_appointment);
                    modulesmethod(modules, "Specials", Globals.specials);
                    modulesmethod(modules, "Appointments", Globals.last_min_appointment);

                   } catch (Exception e) {
                }

                // These four preferences feed the web-view choices in multiAppts and giftCards,
                // among others. A missing key stops the later saves and the setMonitor call.
                Globals.savePreferences(ctx, "appt_url", jObject.getString("online_booking_url"));
                Globals.savePreferences(ctx, "beacons", jObject.getString("beacons"));
                Globals.savePreferences(ctx, "giftcard_url", jObject.getString("gift_card_url"));
                Globals.savePreferences(ctx, "booking_types", jObject.getString("appointment_booking_types"));

                // Reached only when every earlier required field was present, so monitoring starts
                // after the "beacons" preference has been saved.
                MyApplication.setMonitor(ctx.getApplicationContext());
            } catch (JSONException e) {
                e.printStackTrace();
                System.out.println("debug"+e.getMessage());
            }
            // The result is always null, and onPostExecute does not read it.
            return null;
        }

    }

    /**
     * Routes home-screen taps by view id. Module buttons pass the Globals lists that the
     * configuration download filled, so they show "Not found" if it has not completed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish :
                finish();
                break;
            case R.id.special:
                dyService("Specials", Globals.specials);
                break;
            case R.id.beforeafter:
                beforeNAfter();
                break;
            case R.id.messages:
                messages(ctx);
                break;
            case R.id.myaccount:
                // With integration enabled (1), the account path needs a saved slc_id and may go
                // to login. Otherwise the local appointment list opens.
                if (Globals.IS_INTEGRATION_ENABLED == 1) {
                    account();
                } else {
                    checkAppt();
                }
                break;
            // The connectivity check happens here, before Globals.appts receives this activity as
            // both listener and context.
            case R.id.ic1:
                if (Globals.haveInternet(ctx)) {
                    Globals.appts(this, this, ctx, true, "", "", "");
                } else {
                    Globals.showAlert(ctx, "", "Please check your internet connection.");
                }
                break;
            case R.id.ic2:
                dyService("Service", Globals.menu);
                break;
            case R.id.ic3:
                giftCards(ctx);
                break;
            case R.id.ic4:
                if (Globals.IS_INTEGRATION_ENABLED == 1) {
                    referFriend2();
                } else {
                    referFriend();
                }
                break;
            case R.id.ic5:
                dyService("Events", Globals.events);
            break;
            case R.id.ic6:
                // Both gallery buttons pass fixed module ids in the code, rather than ids from the
                // downloaded module lists.
                gallery("Gallery", ctx, 4938);
                break;
            case R.id.ic7:
                gallery("Products", ctx, 13616);
                break;
            case R.id.ic8:
                website();
                break;
            case R.id.ic9:
                newsLetterDialog();
                break;
            case R.id.ic10:
                dyService("Staff", Globals.staff2);
                break;
            case R.id.ic11:
                Blog();
                break;
            case R.id.ic12:
                lottery();
                break;
        }
    }

    /**
     * LOGIN_TYPE 1 and flag 1 mark the account path. A non-blank slc_id goes straight to
     * ConfirmAppts, and a blank one goes to login.
     */
    void account() {
        Globals.LOGIN_TYPE = 1;
        Globals.isAccorReferorCheckin = 1;
        slcidStr = Globals.loadPreferences(ctx, "slc_id");
        if (slcidStr.trim().length() > 0) {
            confirmAppts();
        } else {
            login();
        }
    }

    /**
     * Downloads a gallery's image list for Globals.GALLERY_ID and hands it to GalleryUrlActivity
     * through that class's static lists.
     */
    private class DownloadFilesImages extends AsyncTask<Void, Integer, String> {
        ProgressDialog pd;

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.cancel();
            try {
                // The reply must be a JSON array. An empty array shows the "No images found."
                // alert, and a non-array reply is only logged.
                JSONArray imagesArray = new JSONArray(result);
                if (imagesArray.length() == 0) {
                    Globals.showAlert(SpaHome.this, "Gallery", "No images found.");
                } else {
                    // Fresh lists are assigned before the loop, so the three lists stay
                    // index-aligned: item i's image, title and description share index i. If an
                    // element lacks a key, the loop throws, the screen does not open, and the
                    // entries added so far remain.
                    GalleryUrlActivity.items = new ArrayList<String>();
                    GalleryUrlActivity.itemNames = new ArrayList<String>();
                    GalleryUrlActivity.itemdesc = new ArrayList<String>();
                    for (int i = 0; i < imagesArray.length(); i++) {
                        GalleryUrlActivity.items.add(imagesArray.getJSONObject(i).getString("gallery_image"));
                        GalleryUrlActivity.itemNames.add(imagesArray.getJSONObject(i).getString("gallery_title"));
                        GalleryUrlActivity.itemdesc.add(imagesArray.getJSONObject(i).getString("gallery_description"));
                    }
                    Intent galleryIntent = new Intent(SpaHome.this, GalleryUrlActivity.class);
                    startActivity(galleryIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(SpaHome.this);
            pd.setMessage("Loading..");
            pd.show();

        }

        @Override
        protected String doInBackground(Void... arg0) {
            return ServerMethod.getSourceCode(Globals.getGalleryURL());
        }
    }

    /**
     * Downloads the Staff2 list, builds a Staff2Obj per element into Staff2List.staff2List, then
     * opens Staff2List titled "Staff".
     */
    private class getStaff2 extends AsyncTask<Void, Integer, String> {
        ProgressDialog pd;

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.cancel();
            try {
                JSONArray staffArray = new JSONArray(result);
                Log.v("debug", "staff array size" + staffArray.length());
                if (staffArray.length() == 0) {
                    Globals.showAlert(SpaHome.this, "Staff", "No Staff found.");
                } else {
                    // The list is replaced rather than cleared, so the screen sees only this
                    // download's staff.
                    Staff2List.staff2List = new ArrayList<Staff2Obj>();

                    for (int i = 0; i < staffArray.length(); i++) {
                        // The try covers a single element, so one malformed staff entry is logged
                        // and skipped while the rest are still added.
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
                            JSONArray serviceArray = jObject.getJSONArray("service");
                            String staffService = "";
                            // Joins the service names with commas and no spaces. For example,
                            // ["Cut","Color"] becomes "Cut,Color", and an empty array leaves "".
                            for (int sa = 0; sa < serviceArray.length(); sa++) {
                                if (sa == 0) {
                                    staffService = serviceArray.getString(sa);
                                } else {
                                    staffService = staffService + "," + serviceArray.getString(sa);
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
                            Staff2List.staff2List.add(so);
                        } catch (JSONException e) {
                            Log.v("debug", "exception" + e.getMessage());

                            e.printStackTrace();
                        }
                    }
                    Intent intent = new Intent(SpaHome.this, Staff2List.class);
                    intent.putExtra("title", "Staff");
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new CustomProgressDialog(SpaHome.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            return ServerMethod.getSourceCode(Globals.STAFF2_URL);
        }
    }

    /**
     * Started after each configuration download. It prompts for an update when the server reports
     * a newer version.
     */
    class CheckVersion extends AsyncTask<Void,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return ServerMethod.getSourceCode(Globals.URL_CHECK_VERSION);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The prompt appears only when "status" is true and "current_version" parses as a
                // float. A non-numeric version is logged and skipped.
                JSONObject resObj = new JSONObject(result);
                boolean status = resObj.getBoolean("status");
                if(status){
                    String versionStr = resObj.getString("current_version");
                    try {
                        // Versions are compared as decimal numbers. For example, a server value of
                        // "2.1" against an app value of 2.05 gives 2.1 > 2.05, so the store prompt
                        // opens.
                        float version = Float.parseFloat(versionStr);
                        if (version > Globals.getVersionFloat(ctx)) {
                            Globals.goPlayStore(ctx, Globals.SALON_NAME, "Please download latest "+ Globals.SALON_NAME +" app from google playstore.");
                        }
                    }catch (NumberFormatException nfe){
                        nfe.printStackTrace();

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Undoes what gcm set up, using the same SDK and device condition that onCreate used.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            // The try block matters because unregisterReceiver throws IllegalArgumentException
            // when the receiver was never registered, for example if gcm failed before reaching
            // registerReceiver.
            if (android.os.Build.VERSION.SDK_INT > 7 && !isKindleFire()) {
                if (mRegisterTask != null) {
                    mRegisterTask.cancel(true);
                }

                // A pending server registration is cancelled first, then the receiver is removed,
                // and then GCMRegistrar releases its resources.
                unregisterReceiver(mHandleMessageReceiver);
                GCMRegistrar.onDestroy(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks that the device and manifest support GCM, then registers a receiver and either
     * requests a registration id or reports an existing one to the server. Any exception is logged
     * and ends setup, so later steps, such as registering the receiver, may not happen.
     */
    private void gcm(final Context context) {
        try {
            // checkDevice and checkManifest throw when GCM cannot work here, which jumps to the
            // catch before anything is registered.
            GCMRegistrar.checkDevice(context);

            GCMRegistrar.checkManifest(context);

            registerReceiver(mHandleMessageReceiver, new IntentFilter(
                    "com.fenvarix.evesalon.SpaHome"));

            Globals.RegistrationId = GCMRegistrar.getRegistrationId(context);
            // An empty id means the device has not registered yet, so a registration request is
            // sent and this launch does not report an id to the server.
            if (Globals.RegistrationId.equals("")) {
                GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
            } else {

                // An existing id that the server has not recorded is posted in the background. For
                // example, an id of "abc" goes to PUSH_TOKEN + "abc/2/" along with the device id.
                if (GCMRegistrar.isRegisteredOnServer(context)) {
                    Log.d(Globals.LOG_TAG, "GCM Display Message : Already registered");
                } else {
                    Log.d(Globals.LOG_TAG, "retrieved registration id is :" + Globals.RegistrationId);

                    // The reference stays set until the post finishes, so onDestroy can cancel a
                    // post still in flight.
                    mRegisterTask = new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            // Register on our server
                            ServerMethod.postAndroidId(Globals.PUSH_TOKEN + Globals.RegistrationId +"/2/", Globals.getDeviceId(context));
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            mRegisterTask = null;
                        }

                    };
                    mRegisterTask.execute(null, null, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in gcm for the action string used there and unregistered in onDestroy. Its
     * onReceive takes no action.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Overloads the inherited startActivity. Calls with a Class resolve here and check
     * connectivity, while calls with an Intent go straight to the Activity method. Because ctx is
     * an activity, no new-task flag is needed.
     */
    static void startActivity(Class classToGo) {
        if (Globals.haveInternet(ctx)) {
            ctx.startActivity(new Intent(ctx, classToGo));
        } else {
            Globals.showAlert(ctx, "", "Please check your internet connection.");
        }
    }

    /**
     * Loads last-minute appointment slots into AvailableApptList.availableApt, then opens that
     * list or explains why there is nothing to show.
     */
    class getAvailableAppts extends AsyncTask<Void,Integer,String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(SpaHome.this);
            pd.setMessage("Please wait...");
            try{
                pd.show();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        protected String doInBackground(Void... arg0) {
            // The URL is LASTMIN_APPTS_DYN followed by the saved "lma" id and a slash. For
            // example, an "lma" of "9" gives LASTMIN_APPTS_DYN + "9/".
            String res = ServerMethod.postGetAvailableAppts(Globals.LASTMIN_APPTS_DYN + Globals.loadPreferences(ctx, "lma")+ "/");
            try {
                // Cleared before parsing, so a failed parse leaves an empty list and onPostExecute
                // reports no slots.
                AvailableApptList.availableApt.clear();
                JSONObject obj = new JSONObject(res);
                JSONArray jArray = obj.getJSONArray("appt_list");
                // getJSONArray for "appt_list" runs before this check, so that key must exist even
                // when "msg" is not "true". Slots are added only when "msg" equals "true",
                // ignoring case.
                if (obj.getString("msg").equalsIgnoreCase("true")) {

                    for (int i = 0; i < jArray.length(); i++) {
                        AvailableApptObj aptObj = new AvailableApptObj();
                        JSONObject jObj = jArray.getJSONObject(i);
                        String appt_id = jObj.getString("avail_appts_id");
                        String date = jObj.getString("date");
                        String time = jObj.getString("time");
                        String service = jObj.getString("service");
                        String with = jObj.getString("with");
                        String notes = jObj.getString("notes");
                        aptObj.setAppt_id(appt_id);
                        aptObj.setDate(date);
                        aptObj.setTime(time);
                        aptObj.setService(service);
                        aptObj.setWith(with);
                        aptObj.setNotes(notes);
                        AvailableApptList.availableApt.add(aptObj);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return  res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null response shows "try again". A response with no parsed slots shows the
            // none-found alert, and only a non-empty list opens AvailableApptList.
            if(result == null)
            {
                Globals.showAlert(SpaHome.ctx,"Error", "Please try again later" );
            } else if (AvailableApptList.availableApt.size() == 0) {
                Globals.showAlert(SpaHome.ctx, Globals.SALON_NAME,"No Last Minute Appts Found");
            } else {
                startActivity(new Intent(SpaHome.this, AvailableApptList.class));
            }
        }
    }

    void confirmAppts(){
        startActivity(ConfirmAppts.class);
    }

    void prodCategories(){
        startActivity(new Intent(this, Categories.class));
    }

    /**
     * Fetches the signed-in client's appointments for slcidStr. The server reply decides whether
     * the check-in list or the confirmation screen opens.
     */
    public class DownloadAppointments extends AsyncTask<Void, Integer, String> {
        String txt;
        ProgressDialog pd;


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.cancel();
            String txt = result;

            Globals.log("result : " + result);
            // An empty reply shows the cannot-connect alert. A reply without the text "status"
            // shows nothing at all.
            if (txt.equals("")) {
                Globals.showAlert(ctx, "", "Cannot connect to the server. Please try again later.");
            } else if (txt.contains("status")) {
                // The appointments JSON is parsed only when the reply contains the text "status".
                Log.v("debug", "mill list response : " + txt);
                try {
                    JSONObject obj = new JSONObject(txt);
                    // The value is not kept, but getBoolean throws when "status" is missing or not
                    // a boolean, which skips navigation.
                    obj.getBoolean("status");

                    JSONArray array = obj.getJSONArray("appointments");

                    // isMillorBiz is set only when the reply mentions appt_type. "mill" or "biz",
                    // in any letter case, sets it true, and any other value sets it false. Without
                    // appt_type, the previous value stays.
                    if (txt.contains("appt_type")) {
                        String appt_type = obj.getString("appt_type");
                        if (appt_type.equalsIgnoreCase("mill") || appt_type.equalsIgnoreCase("biz")) {
                            ConfirmAppts.isMillorBiz = true;
                        } else {
                            ConfirmAppts.isMillorBiz = false;
                        }
                    }

                    // ApptisEmpty is set false when the array is empty and true when it has
                    // entries.
                    if (array.length() == 0) {
                        ConfirmAppts.ApptisEmpty = false;
                    } else {
                        ConfirmAppts.ApptisEmpty = true;
                    }

                    // The appointment array goes to MillList as JSON text through a static field.
                    MillList.jsonString = array.toString();

                    Globals.log("Globals.isAccorReferorCheckin : " + Globals.isAccorReferorCheckin);

                    Intent i;
                    // Flag 3, set by checkIn, opens MillList with SHOW_CHECK_IN. Any other flag
                    // value opens ConfirmAppts.
                    if (Globals.isAccorReferorCheckin == 3) {
                        i = new Intent(SpaHome.this, MillList.class);
                        i.putExtra("SHOW_CHECK_IN", true);
                    } else {
                        i = new Intent(SpaHome.this, ConfirmAppts.class);
                    }
                    startActivity(i);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(SpaHome.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Posts slcidStr, which the caller must have loaded first, to Globals.URL_SLC_APPTS on
            // the worker thread.
            ServerMethod sm = new ServerMethod();
            return sm.getSlcAppts(Globals.URL_SLC_APPTS,slcidStr);
        }
    }

    /**
     * Flag 3 tells DownloadAppointments to open the check-in list. slc_id is loaded into slcidStr
     * before the task starts, because the task reads that field, and a blank id sends the user to
     * login instead.
     */
    void checkIn() {
        Globals.isAccorReferorCheckin = 3;
        slcidStr = Globals.loadPreferences(ctx, "slc_id");
        Globals.log("slcidStr : " + slcidStr);
        if (slcidStr.trim().length() > 0) {
            new DownloadAppointments().execute();
        } else {
            login();
        }
    }
}
