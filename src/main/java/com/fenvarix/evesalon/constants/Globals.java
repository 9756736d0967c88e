/*
 * Holds the salon app's server endpoints, the state screens pass to one another and small helpers
 * as statics, on top of the shared library globals. Screens set fields such as LOGIN_TYPE,
 * isAccorReferorCheckin or GALLERY_ID before starting the next screen, which reads them back, so
 * setting them must come before the start. Most helpers hand off to SpaHome, NetworkGlobals or the
 * inherited preference and alert methods. appts reads the saved booking types and then opens the
 * one available flow, offers a chooser, or alerts when none is set up.
 */
package com.fenvarix.evesalon.constants;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.fenvarix.evesalon.Reservation;
import com.fenvarix.evesalon.SpaHome;
import com.fenvarix.evesalon.bookonline.BookOnline;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.integration.BookLogin;
import com.fenvarix.evesalon.integration.CustomLogin;
import com.fenvarix.wacclientlib.constants.LibGlobals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's salon settings, shared state and helpers. It extends LibGlobals, so the members both
 * use (RegistrationId, SALON_NAME, SALON_ID, the shared URLs, loadPreferences, savePreferences,
 * showAlert, log, ...) exist once, in LibGlobals.
 */
public class Globals extends LibGlobals {
    /**
     * Server endpoints. Some are bases that callers complete with an id and a slash, as
     * getGalleryURL does for GALLERY_URL and EventsList does for EVENTS_DYN.
     */
    public static final String ABOUT_US = "https://api.example/about_us/";
    public static final String HOURS = "https://api.example/hours/";
    public static final String CONTACT_US = "https://api.example/contact_us/";
    public static final String CONTACT_FORM = "https://api.example/contact_form/";
    public static final String SALON_NEWSLETTER = "https://api.example/salon_newsletter/";
    public static final String URL_NOTIFICATIONS = "https://api.example/url_notifications/";
    public static final String URL_SLC_APPTS = "https://api.example/url_slc_appts/";
    public static final String LASTMIN_APPTS_DYN = "https://api.example/lastmin_appts_dyn/";
    public static final String PUSH_TOKEN = "https://api.example/push_token/";
    public static final String URL_CHECK_VERSION = "https://api.example/url_check_version/";
    public static final String STAFF2_URL = "https://api.example/staff2_url/";
    public static final String STAFF2_URL_DYN = "https://api.example/staff2_url_dyn/";
    public static final String SPECIALS_DYN = "https://api.example/specials_dyn/";
    public static final String MENU_CATEGORY_DYN = "https://api.example/menu_category_dyn/";
    public static final String MENU_DETAILS_DYN = "https://api.example/menu_details_dyn/";
    public static final String WhatsNewblog = "https://api.example/whatsnewblog/";
    public static final String APPT_LIST_DYN = "https://api.example/appt_list_dyn/";
    public static final String APPT_ADD_DYN = "https://api.example/appt_add_dyn/";
    public static final String IMAGE_UPLOAD = "https://api.example/image_upload/";
    public static final String URL_GIFTCARD_IMAGES = "https://api.example/url_giftcard_images/";
    public static final String URL_GIFTCARD_DROPDOWN = "https://api.example/url_giftcard_dropdown/";
    public static final String URL_GIFTCARD_DETAILS = "https://api.example/url_giftcard_details/";
    public static final String PROMO_APPLY = "https://api.example/promo_apply/";
    public static final String ADD_TO_WALLET = "https://api.example/add_to_wallet/";
    public static final String GET_MY_PROFILE = "https://api.example/get_my_profile/";
    public static final String PUT_MY_PROFILE = "https://api.example/put_my_profile/";
    public static final String INTEGRATION_MYSTYLISTS = "https://api.example/integration_mystylists/";
    public static final String URL_CANCEL_BIZ_APPT = "https://api.example/url_cancel_biz_appt/";
    public static final String LOYALTY_REGISTER = "https://api.example/loyalty_register/";
    public static final String LOYALTY_USER_PUNCH = "https://api.example/loyalty_user_punch/";
    public static final String LOYALTY_SET_USER_PUNCH = "https://api.example/loyalty_set_user_punch/";
    public static final String REFERRAR_ADD = "https://api.example/referrar_add/";
    public static final String URL_REFERED_FRIEND_LIST = "https://api.example/url_refered_friend_list/";
    public static final String URL_REFERRAL_INFO = "https://api.example/url_referral_info/";
    public static final String GALLERY_URL = "https://api.example/gallery_url/";
    public static final String EVENTS_DYN = "https://api.example/events_dyn/";
    public static final String VIDEOS = "https://api.example/videos/";
    public static final String BEFORE_AFTER = "https://api.example/before_after/";
    public static final String PRODUCT_CATEGORIES = "https://api.example/product_categories/";
    public static final String FEEDBACK = "https://api.example/feedback/";
    public static final String SCRATCH_OFF = "https://api.example/scratch_off/";
    public static final String REFER_FRIEND = "https://api.example/refer_friend/";
    public static final String REFER_CODE_CHECK = "https://api.example/refer_code_check/";
    public static final String REFER_REWARDS = "https://api.example/refer_rewards/";
    public static final String BOOK_SERVICES = "https://api.example/book_services/";
    public static final String BOOK_PROVIDERS = "https://api.example/book_providers/";
    public static final String BOOK_SCAN = "https://api.example/book_scan/";
    public static final String BOOK_APPT = "https://api.example/book_appt/";
    public static final String MILL_REGISTER = "https://api.example/mill_register/";
    public static final String FORGOT_PASSWORD = "https://api.example/forgot_password/";
    public static final String PRESCRIPTIONS = "https://api.example/prescriptions/";
    public static final String PICK_ALL_PRODS = "https://api.example/pick_all_prods/";
    public static final String MY_WALLET = "https://api.example/my_wallet/";
    public static final String GIFTCARD_ORDER = "https://api.example/giftcard_order/";
    public static final String CARD_PAYMENT = "https://api.example/card_payment/";
    public static final String SALON_URL = "https://api.example/salon_url/";
    public static final String SALON_FB_URL = "https://api.example/salon_fb_url/";
    public static final String SALON_TWITTER_URL = "https://api.example/salon_twitter_url/";
    public static final String SALON_INSTAGRAM_URL = "https://api.example/salon_instagram_url/";
    /**
     * Store page prefixes. goPlayStore appends the package name, so the result is this app's own
     * listing.
     */
    public static final String PLAY_STORE_SHARE = "https://play.google.com/store/apps/details?id=";
    public static final String AMAZON_SHARE = "http://www.amazon.com/gp/mas/dl/android?p=";

    /**
     * Tag for every message written through log.
     */
    public static final String LOG_TAG = "EveSalon";
    /**
     * Numbered gallery ids. getGalleryURL reads the mutable GALLERY_ID instead, which Gallery sets
     * from its module_id extra.
     */
    public static final int GALLERY_ID_1 = 1, GALLERY_ID_2 = 2, GALLERY_ID_3 = 3, GALLERY_ID_4 = 4, GALLERY_ID_5 = 5;
    /**
     * 1: My account and Refer a friend go through the login-gated account flows; 0: the plain ones.
     */
    public static int IS_INTEGRATION_ENABLED = 1;
    /**
     * 1: BookLogin is the login screen; any other value: CustomLogin.
     */
    public static int LOGIN_SCREEN_TYPE = 1;

    /**
     * Mutable statics shared between screens in one process. A screen sets them before starting
     * another. Like any static, they return to their defaults when the process restarts.
     */
    public static boolean fromApptorMenu, addDayToCal;
    public static int currentMenuId, GALLERY_ID, LASTMIN_APPT_ID, APPT_ID, STAFF_ID_2, PAYMENT_METHOD;
    /**
     * Where a login continues: 1 account, 2 refer, 3 book online, 5 back to StaffProduct.
     */
    public static int LOGIN_TYPE;
    /**
     * 1 account, 2 refer, 3 check-in, 4 book online.
     */
    public static int isAccorReferorCheckin;
    /**
     * Text of the blog, special and loyalty share items, kept for a later screen to show. They
     * stay empty strings until set.
     */
    public static String Blog_Title = "", Blog_Desc = "", Blog_Image = "";
    public static String Specials_Title = "", Specials_Desc = "", Special_Image = "";
    public static String LOYALITY_SHARE_TEXT = "";
    /**
     * Social links and review links from the salon config, as title and URL pairs.
     */
    public static List<SocialModel> socialmodels = new ArrayList<>(), reviewsmodels = new ArrayList<>();
    /**
     * Modules of each type from the salon config. They stay empty until filled, and EventsList
     * falls back to module id 0 when events is empty.
     */
    public static List<ModuleModel> menu = new ArrayList<>(), gallery = new ArrayList<>(), events = new ArrayList<>(),
            staff2 = new ArrayList<>(), last_min_appointment = new ArrayList<>(), specials = new ArrayList<>();

    /**
     * Writes at debug level under LOG_TAG.
     */
    public static void log(String msg) {
        Log.d(LOG_TAG, msg);
    }

    /**
     * Hands the connectivity check to NetworkGlobals. FeedbackMain calls it before posting.
     */
    public static boolean haveInternet(Context ctx) {
        return NetworkGlobals.haveInternet(ctx);
    }

    public static boolean isKindleFire() {
        return SpaHome.isKindleFire();
    }

    /**
     * Hands off to SpaHome.loadUrlInWebView with the given title and url.
     */
    public static void loadUrlInWebView(Context ctx, String title, String url) {
        SpaHome.loadUrlInWebView(ctx, title, url);
    }

    /**
     * Uses the inherited isValidEmail. FeedbackMain checks the trimmed address with it.
     */
    public static boolean emailValidate(String email) {
        return isValidEmail(email);
    }

    /**
     * Ten digits; spaces, brackets and dashes between them are allowed.
     */
    public static boolean isValidMobile(String mobile) {
        // Strips whitespace, brackets and dashes, then needs exactly ten digits. For example,
        // "(012) 345-6789" becomes "0123456789" and passes. A leading "+" or dots are not
        // stripped, so such input fails.
        return mobile.replaceAll("[\\s()-]", "").matches("\\d{10}");
    }

    /**
     * A photo must be a file of at most 5 MB; otherwise the user is told and false returned.
     */
    public static boolean isValidImageSize(Context ctx, File file) {
        // 5 * 1024 * 1024 is 5,242,880 bytes. A directory or a missing file fails isFile and gets
        // the same alert.
        if (file.isFile() && file.length() <= 5 * 1024 * 1024) return true;
        showAlert(ctx, "", "Please choose a photo of at most 5 MB.");
        return false;
    }

    /**
     * Shows the dialog at once and returns it, and the caller must dismiss it when its work ends.
     */
    public static ProgressDialog showProgressDialog(Context ctx) {
        ProgressDialog pd = new CustomProgressDialog(ctx);
        pd.setMessage("Loading...");
        pd.show();
        return pd;
    }

    /**
     * The device's ANDROID_ID, read from the secure settings.
     */
    public static String getDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * versionName as a number ("1.2" is 1.2), 0 when it is not one.
     */
    public static float getVersionFloat(Context ctx) {
        // "1.2" gives 1.2, but "1.2.3" cannot be parsed and gives 0. A null versionName or a
        // failed package lookup is also caught and gives 0.
        try {
            return Float.parseFloat(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Asks to update; Update opens this app's store page (Amazon's on a Kindle Fire).
     */
    public static void goPlayStore(final Context ctx, String title, String msg) {
        // Later has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
                .setPositiveButton("Update", (dialog, which) -> ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse((isKindleFire() ? AMAZON_SHARE : PLAY_STORE_SHARE) + ctx.getPackageName()))))
                .setNegativeButton("Later", null).show();
    }

    /**
     * For GALLERY_ID 3 this gives GALLERY_URL + "3/".
     */
    public static String getGalleryURL() {
        return GALLERY_URL + GALLERY_ID + "/";
    }

    public static String base64Encode(String s) {
        // Encodes the platform default charset bytes with NO_WRAP, so the result has no line
        // breaks.
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    /**
     * The booking types of the salon config as saved, e.g. ["Book Online","Request a new Appt"].
     */
    public static String getBookingTypes(Context ctx) {
        // Returns the raw saved string. appts tests it with contains, so the order and separators
        // in it do not matter.
        return loadPreferences(ctx, Keys.BOOKING_TYPES);
    }

    public static String getSalonHours(Context ctx) {
        return loadPreferences(ctx, "hours");
    }

    /**
     * Booking chooser. It offers the booking types the salon lists: one opens at once, two give a
     * chooser, none an alert. Book Online opens the online_booking_url page, else BookOnline (or
     * the login screen first). Request a new Appt opens Reservation; target "service@<title>"
     * preselects that service of category (with its menuId), "staff@<name>" that provider. The
     * chooser and the screens open on current; parent and fromHome are not read.
     */
    public static void appts(Activity parent, final Activity current, final Context ctx, boolean fromHome,
                             final String target, final String category, final String menuId) {
        // Fixed order: Book Online comes before Request a new Appt, so chooser index 0 is Book
        // Online whenever both are offered.
        final List<String> types = new ArrayList<>();
        String bookingTypes = getBookingTypes(ctx);
        for (String type : new String[]{Keys.BOOK_ONLINE, Keys.REQUEST_A_NEW_APPT}) {
            // A substring test on the saved string.
            if (bookingTypes.contains(type)) types.add(type);
        }
        // Shared by the chooser and the single-type path, where which indexes types.
        DialogInterface.OnClickListener open = (dialog, which) -> {
            Intent intent;
            if (types.get(which).equals(Keys.BOOK_ONLINE)) {
                // A non-empty saved appt_url takes priority. The page opens in the web view and no
                // login state is set.
                String url = loadPreferences(ctx, "appt_url");
                if (url.length() > 0) {
                    loadUrlInWebView(current, Keys.BOOK_ONLINE, url);
                    return;
                }
                // Set before starting so that the login screens know to continue to online booking
                // after sign-in.
                LOGIN_TYPE = 3;
                isAccorReferorCheckin = 4;
                // A non-blank SLC id skips login and opens BookOnline. A blank one opens BookLogin
                // when LOGIN_SCREEN_TYPE is 1, and CustomLogin otherwise.
                intent = new Intent(current, getSlcId(ctx).trim().length() > 0 ? BookOnline.class
                        : LOGIN_SCREEN_TYPE == 1 ? BookLogin.class : CustomLogin.class);
            } else {
                intent = new Intent(current, Reservation.class);
                // target must not be null. For example, "service@Facial" sends service_name
                // "Facial" along with the category and menu id. Any other prefix opens Reservation
                // with nothing preselected.
                if (target.startsWith("service@")) {
                    intent.putExtra("service_name", target.substring("service@".length()));
                    intent.putExtra("requested_service_cat", category);
                    intent.putExtra("menu_id", menuId);
                } else if (target.startsWith("staff@")) {
                    intent.putExtra("stylist_name", target.substring("staff@".length()));
                }
            }
            current.startActivity(intent);
        };
        if (types.isEmpty()) {
            showAlert(current, "Appointments", "Not found");
        } else if (types.size() == 1) {
            // With exactly one type, it opens at once with index 0 and no dialog; the listener
            // never reads the null dialog.
            open.onClick(null, 0);
        } else {
            // The items are listed in types order, so the tapped index maps straight back to its
            // type.
            new AlertDialog.Builder(current).setTitle("Choose to continue")
                    .setItems(types.toArray(new CharSequence[0]), open).show();
        }
    }
}
