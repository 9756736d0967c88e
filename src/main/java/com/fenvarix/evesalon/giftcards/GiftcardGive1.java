/*
 * Collects a gift card order on one screen: recipient and sender details, a card value, a delivery
 * method (email with a send date, pickup, or mail with a quantity and shipping address) and a card
 * image taken from a server catalog, the camera or the gallery. On start, GetDropDownValues loads
 * the amount list, discount tiers, shipping cost, image names and payment gateway settings from
 * the server, and Next cannot be clicked until that load ends. Next validates the form, works out
 * the quantity-adjusted, tier-discounted total and writes every order value into static fields of
 * GiftcardGive2, which carry the order to the next step. For PayPal it starts PaymentActivity here
 * and, once the payment is confirmed, hands the transaction id to GiftcardGive2.SendToServer; for
 * any other gateway it opens GiftcardGive2. Image results come back through onActivityResult,
 * which routes gallery and camera output through one temp file and a crop screen, then keeps the
 * result for GiftcardPreview.
 */
package com.fenvarix.evesalon.giftcards;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.squareup.picasso.Picasso;
import com.fenvarix.evesalon.DynamicPermissionsActivity;
import com.fenvarix.evesalon.GCSImageProvider;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.constants.Constants;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.header.Header;
import com.fenvarix.evesalon.imagecrop.CropImage;
import com.fenvarix.evesalon.imagegallery.ImageLoader;
import com.fenvarix.evesalon.pickerwidget.DateTimePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftcardGive1 extends DynamicPermissionsActivity {

    // paypal
    PayPalPayment thingToBuy;

    public static final String TAG = "MainActivity";

    /**
     * Request codes for the image flow. onActivityResult also uses code 0 for the PayPal payment
     * and code 1 for the contact picker, so these must not take either value.
     */
    public static final int REQUEST_CODE_GALLERY = 0x2;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x3;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x4;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    /**
     * The single scratch file that gallery copies, camera output and the crop screen all share. It
     * is chosen once in onCreate.
     */
    private File mFileTemp;

    /**
     * Static handle to the latest instance, set in onCreate and readable from other classes.
     */
    public static Activity activity;

    /**
     * Image names that GetDropDownValues fills from the server's top_image and event_images
     * fields. onCreate clears the list each time the screen opens.
     */
    public static ArrayList<String> imagesList;

    LinearLayout next;
    EditText rName, rEmail, message, name, email, promo;
    Spinner values, pickupValues, mailValues;
    EditText sFirstName, sLastName, sPhone, sAddress, sCity, sState, sZip;
    ArrayList<String> valuesStr;
    ArrayList<String> quantity_values;
    String provid;
    String emaild;
    String phoned;
    String infod;
    String named;
    String reqd;
    /**
     * Promo discount percent, shared statically. It is set only by ApplyPromoCode, reset to 0 when
     * the promo field is emptied, and sent both to GiftcardGive2 and into the PayPal amount.
     */
    public static int promocode_percentage = 0;
    /**
     * Number of cards in the order. Email delivery forces 1, and pickup or mail take it from their
     * quantity spinner.
     */
    int addQuantity = 1;
    ImageView addrBook;
    static String addrName = null;
    static String addrEmail = null;
    public static String selectedImageName = "";
    Button giftcardImage, selfie, ourgallery, preview_giftcard;
    ImageView customGiftCardPic, selectGiftCard;
    public static String userselectedImageName = "";
    /**
     * Discount tiers built by GetDropDownValues: all greater_than entries first, then all equal_to
     * entries. The Next handler relies on that order.
     */
    static List<GiftcardObj> discounts;
    String discount;
    /**
     * Shipping cost exactly as the server sent it. It is added to the total only for mail
     * delivery.
     */
    String shppingCost;
    RadioButton pickupButton, mailButton, emailButton;
    LinearLayout deliver_email_layout, deliver_pickup_layout, deliver_mail_layout;
    Uri mImageCaptureUri;
    ImageLoader imageLoader;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    Button apply;
    /**
     * Set from the server's promocode field. Only the value "YES" shows the promo entry row.
     */
    String promocode = "NO";
    /**
     * Passed as the PayPalConfiguration environment when the PayPal service is started.
     */
    private static final String CONFIG_ENVIRONMENT = "live";

    RadioGroup deliverGroup;
    Context ctx;
    //Calendar
    RelativeLayout mDateTimeDialogView;
    DateTimePicker mDateTimePicker;
    Button mEmailSendDate;
    Calendar c;
    static final int DATE_DIALOG_ID = 1;
    static final int TIME_DIALOG_ID = 0;
    LinearLayout promolayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.give_a_giftcard);
        ctx = this;
        activity = this;
        // Marks the server catalog image, not a custom bitmap, as the one GiftcardPreview should
        // show. The crop result later switches it to 1.
        GiftcardPreview.whichImage = 0;
        c = Calendar.getInstance();
        rName = (EditText) findViewById(R.id.recipientName);
        rEmail = (EditText) findViewById(R.id.recipientEmail);
        message = (EditText) findViewById(R.id.message);
        name = (EditText) findViewById(R.id.name);
        email = (EditText) findViewById(R.id.email);
        sFirstName = (EditText) findViewById(R.id.shipping_firstname);
        sLastName = (EditText) findViewById(R.id.shipping_lastname);
        sPhone = (EditText) findViewById(R.id.shipping_phone);
        sAddress = (EditText) findViewById(R.id.shipping_address);
        sCity = (EditText) findViewById(R.id.shipping_city);
        sState = (EditText) findViewById(R.id.shipping_state);
        sZip = (EditText) findViewById(R.id.shipping_zip);
        promolayout = (LinearLayout) findViewById(R.id.promolayout);
        promo = (EditText) findViewById(R.id.promo);
        apply = (Button) findViewById(R.id.apply);
        name.setText(Globals.loadPreferences(ctx, "reviewName"));
        email.setText(Globals.loadPreferences(ctx, "reviewEmail"));
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(GiftcardGive1.this, "Buy and send gift card");

        // These statics outlive the activity, so each field is reset here; otherwise an earlier
        // visit's images or promo percent would carry into this order.
        imagesList = new ArrayList<String>();
        selectedImageName = userselectedImageName = "";
        promocode_percentage = 0;

        addrBook = (ImageView) findViewById(R.id.addrBook);

        customGiftCardPic = (ImageView) findViewById(R.id.custom_pic);
        selectGiftCard = (ImageView) findViewById(R.id.select_pic);
        next = (LinearLayout) findViewById(R.id.nextLayout);
        values = (Spinner) findViewById(R.id.giftcardValue);
        pickupValues = (Spinner) findViewById(R.id.pickup_quantity);
        mailValues = (Spinner) findViewById(R.id.mail_quantity);
        valuesStr = new ArrayList<String>();
        quantity_values = new ArrayList<String>();
        // Fills the quantity choices "1" through "30". Spinner position p therefore stands for
        // quantity p + 1.
        for (int i = 1; i < 31; i++)
            quantity_values.add("" + i);
        setQuantityValues();
        giftcardImage = (Button) findViewById(R.id.giftcardImage);
        selfie = (Button) findViewById(R.id.selfie);
        ourgallery = (Button) findViewById(R.id.gallery);
        preview_giftcard = (Button) findViewById(R.id.preview_giftcard);

        deliver_email_layout = (LinearLayout) findViewById(R.id.deliver_email_layout);
        deliver_pickup_layout = (LinearLayout) findViewById(R.id.deliver_pickup_layout);
        deliver_mail_layout = (LinearLayout) findViewById(R.id.deliver_mail_layout);
        deliverGroup = (RadioGroup) findViewById(R.id.deliverradio);
        emailButton = (RadioButton) findViewById(R.id.deliver_email);
        pickupButton = (RadioButton) findViewById(R.id.deliver_pickup);
        mailButton = (RadioButton) findViewById(R.id.deliver_mail);
        mEmailSendDate = (Button) findViewById(R.id.enter_senddate);
        mEmailSendDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears this shared flag before the picker opens. The flag is read elsewhere.
                Globals.addDayToCal = false;
                showDateTimeDialog();
            }
        });
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultDeliveryMethod();
            }
        });
        pickupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delivery choice is stored straight into GiftcardGive2's static field. Next
                // reads it back from there, so the radio buttons and the validation stay in step.
                GiftcardGive2.delivery_method = "pickup";
                deliver_email_layout.setVisibility(View.GONE);
                deliver_pickup_layout.setVisibility(View.VISIBLE);
                deliver_mail_layout.setVisibility(View.GONE);
            }
        });
        mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftcardGive2.delivery_method = "mail";
                deliver_email_layout.setVisibility(View.GONE);
                deliver_pickup_layout.setVisibility(View.GONE);
                deliver_mail_layout.setVisibility(View.VISIBLE);
            }
        });

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code is rejected here, before any request is sent.
                if (promo.getText().toString().length() > 0) {
                    new ApplyPromoCode().execute();
                } else {
                    Globals.showAlert(GiftcardGive1.this, "", "Please enter Promo Code");
                }
            }
        });
        // Emptying the promo field drops any percent applied earlier, so a code that was removed
        // is not charged against later.
        promo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    promocode_percentage = 0;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    promocode_percentage = 0;
                }
            }
        });
        // Puts the temp photo on external storage when it is mounted and in app-private storage
        // otherwise. takePicture makes the same check to pick the camera's output target.
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        }
        else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }


        selfie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        ourgallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();

            }
        });

        giftcardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GiftcardGive1.this, GiftcardImageList.class);
                startActivity(i);
            }
        });

        preview_giftcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GiftcardGive1.this, GiftcardPreview.class);
                startActivity(i);
            }
        });

        // Starts the server load. Next stays unclickable until onPostExecute, because Next reads
        // valuesStr and discounts, which this load fills.
        new GetDropDownValues().execute();

        // Keeps the soft keyboard closed when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        addrBook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

                // Request code 1 is handled in onActivityResult by addUserFromContactData.
                startActivityForResult(intent, 1);

            }

        });

        // Validation runs top to bottom and stops at the first failure. Common fields show an
        // alert, while fields for a given delivery method show a toast. Order data is written to
        // GiftcardGive2 only once every check passes.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // all validations
                String rNameStr = rName.getText().toString().trim();
                String rEmailStr = rEmail.getText().toString().trim();
                String messageStr = message.getText().toString().trim();
                String nameStr = name.getText().toString().trim();
                String emailStr = email.getText().toString().trim();

                String s_Fname = sFirstName.getText().toString().trim();
                String s_Lname = sLastName.getText().toString().trim();
                String s_Phone = sPhone.getText().toString().trim();
                String s_Addr = sAddress.getText().toString().trim();
                String s_City = sCity.getText().toString().trim();
                String s_State = sState.getText().toString().trim();
                String s_Zip = sZip.getText().toString().trim();
                String sendEmailDt = mEmailSendDate.getText().toString().trim();

                // Globals.emailValidate decides email format; the emailPattern field is not used
                // here.
                if (rNameStr.length() == 0) {
                    Globals.showAlert(ctx, "", "Please enter the recipient name");
                } else if (!Globals.emailValidate(rEmailStr)) {
                    Globals.showAlert(ctx, "", "Please enter the valid recipient email");
                } else if (messageStr.length() == 0) {
                    Globals.showAlert(ctx, "", "Please enter the message");
                } else if (nameStr.length() == 0) {
                    Globals.showAlert(ctx, "", "Please enter your name");
                } else if (!Globals.emailValidate(emailStr)) {
                    Globals.showAlert(ctx, "", "Please enter your valid email address");
                } else if (GiftcardGive2.delivery_method.equals("")) {
                    Globals.showAlert(ctx, "", "Please select delivery method");
                } else {
                    boolean levelCompleted = false;

                    if (GiftcardGive2.delivery_method.trim().length() != 0) {
                        if (GiftcardGive2.delivery_method.equals("email")) {
                            addQuantity = 1;
                            // Any button text containing "Enter" counts as no send date chosen.
                            // Picking a date replaces the text with the formatted date.
                            if (sendEmailDt.contains("Enter")) {
                                Toast.makeText(ctx, "Please enter the email send date", Toast.LENGTH_SHORT).show();
                            } else {
                                GiftcardGive2.sendEmailDate = sendEmailDt;
                                levelCompleted = true;
                            }
                        } else if (GiftcardGive2.delivery_method.equals("pickup")) {
                            levelCompleted = true;

                            // The selected position indexes quantity_values. Position 2, for
                            // example, gives "3", so the order is for three cards.
                            addQuantity = Integer.parseInt(quantity_values.get(pickupValues.getSelectedItemPosition()));

                        } else if (GiftcardGive2.delivery_method.equals("mail")) {
                            // The quantity is read before the address checks, so addQuantity
                            // changes even when a check then fails and the screen stays.
                            addQuantity = Integer.parseInt(quantity_values.get(mailValues.getSelectedItemPosition()));
                            if (s_Fname.length() == 0) {
                                Toast.makeText(ctx, "Please enter the shipping first name", Toast.LENGTH_SHORT).show();
                            } else if (s_Lname.length() == 0) {
                                Toast.makeText(ctx, "Please enter the shipping last name", Toast.LENGTH_SHORT).show();
                            } else if (s_Phone.length() == 0) {
                                Toast.makeText(ctx, "Please enter the shipping phone number", Toast.LENGTH_SHORT).show();
                            } else if (s_Addr.length() == 0) {
                                Toast.makeText(ctx, "Please enter the shipping address", Toast.LENGTH_SHORT).show();
                            } else if (s_City.length() == 0) {
                                Toast.makeText(ctx, "Please enter the shipping city", Toast.LENGTH_SHORT).show();
                            } else if (s_State.length() == 0) {
                                Toast.makeText(ctx, "Please enter the shipping state", Toast.LENGTH_SHORT).show();
                            } else if (s_Zip.length() == 0) {
                                Toast.makeText(ctx, "Please enter the shipping zip", Toast.LENGTH_SHORT).show();
                            } else {
                                levelCompleted = true;
                                GiftcardGive2.sendEmailDate = "";
                                GiftcardGive2.sFirstNameStr = s_Fname;
                                GiftcardGive2.sLastNameStr = s_Lname;
                                GiftcardGive2.sPhoneStr = s_Phone;
                                GiftcardGive2.sAddrStr = s_Addr;
                                GiftcardGive2.sCityStr = s_City;
                                GiftcardGive2.sStateStr = s_State;
                                GiftcardGive2.sZip = s_Zip;
                            }
                        }
                    }

                    // GiftcardGive2 and the PayPal branch both read the statics below, so all of
                    // them are set before either path starts.
                    if (levelCompleted) {
                        GiftcardGive2.rName = rNameStr;
                        GiftcardGive2.rEmail = rEmailStr;
                        GiftcardGive2.message = messageStr;
                        GiftcardGive2.name = nameStr;
                        GiftcardGive2.email = emailStr;
                        Log.d("VRV", "GiftcardGive2.amount     " + (Integer.parseInt(valuesStr.get(values.getSelectedItemPosition())) * addQuantity));
                        // Face value times quantity, kept as a string. A value of "50" with
                        // quantity 2 gives "100". Integer.parseInt needs every server amount to be
                        // a whole number.
                        GiftcardGive2.amount = (Integer.parseInt(valuesStr.get(values.getSelectedItemPosition())) * addQuantity) + "";
                        double selectedAmount = Double.parseDouble(valuesStr.get(values.getSelectedItemPosition()));
                        float totalVal = (float) selectedAmount;
                        float discountVal = 0;
                        // Every tier is checked and any later match overwrites an earlier one, so
                        // an equal_to match beats any greater_than match. For example, with a
                        // value of 100, tiers {50:5, 75:10} and an equal tier {100:15}, the steps
                        // give 5, then 10, then 15, and the final discount is 15.
                        for (int i = 0; i < discounts.size(); i++) {
                            try {
                                double val = Double.parseDouble(discounts.get(i).getAmount());
                                int percent = Integer.parseInt(discounts.get(i).getPercentage());
                                if (val == selectedAmount) {
                                    discountVal = percent;
                                } else if (selectedAmount > val) {
                                    // the last tier is not applied as a "greater than" discount
                                    if (i == discounts.size() - 1) {

                                    } else discountVal = percent;
                                }
                            } catch (Exception e) {
                                // A tier with an amount or percent that will not parse resets the
                                // discount to 0 for that step. A later valid match can still set
                                // it again.
                                discountVal = 0;
                                Log.v("dev_user", "Exception:::" + e.getMessage());
                            }

                        }
                        float discountedVal;
                        if (GiftcardGive2.delivery_method.equals("mail")) {
                            GiftcardGive2.shipping_cost = shppingCost;
                            Log.d("VRV", "shipping cost        " + GiftcardGive2.shipping_cost);
                            // Total equals shipping plus quantity times value, minus that product
                            // times the tier percent. Shipping is not discounted. For example,
                            // shipping 5, value 50, quantity 2 and 10% give 5 + 100 - 10 = 95.
                            discountedVal = (Float.parseFloat(shppingCost) + addQuantity * totalVal) - addQuantity * totalVal * discountVal / 100;
                            Log.d("VRV", "discountedVal        " + discountedVal);
                        } else {
                            GiftcardGive2.shipping_cost = "0";
                            // Pickup and email leave out shipping. Value 50, quantity 2 and 10%
                            // give 100 - 10 = 90.
                            discountedVal = (addQuantity * totalVal) - addQuantity * totalVal * discountVal / 100;
                        }

                        // Rounds to cents: 89.996 becomes Math.round(8999.6) = 9000, which divided
                        // by 100 is 90.0.
                        discountedVal = ((float) Math.round(discountedVal * 100)) / 100;
                        GiftcardGive2.discount = discountVal + "";
                        GiftcardGive2.discountedAmount = discountedVal + "";
                        GiftcardGive2.selectedImage = selectedImageName;

                        Globals.log(this, "PAYMENT_METHOD : " + Globals.PAYMENT_METHOD);
                        Globals.log(this, "PAYPAL_CONST : " + Constants.PAYPAL_CONST);
                        // Only PayPal is paid on this screen. Every other gateway goes to
                        // GiftcardGive2 with the promo percent as an extra.
                        if (Globals.PAYMENT_METHOD != Constants.PAYPAL_CONST) {
                            Intent intent = new Intent(GiftcardGive1.this, GiftcardGive2.class);
                            intent.putExtra("promocode", promocode_percentage);
                            startActivity(intent);
                        } else {
                            // The charge is the tier-discounted amount passed through
                            // GiftcardGlobals.withPromo together with shipping and the promo
                            // percent, charged in USD as an immediate sale.
                            thingToBuy = new PayPalPayment(new BigDecimal(GiftcardGlobals.withPromo(GiftcardGive2.discountedAmount,
                                    GiftcardGive2.shipping_cost, promocode_percentage)),
                                    "USD", "Giftcard Purchase from " + Globals.SALON_NAME, PayPalPayment.PAYMENT_INTENT_SALE);
                            Intent intent = new Intent(GiftcardGive1.this, PaymentActivity.class);
                            intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
                            // Request code 0 is the one onActivityResult lets through even when
                            // the result is not OK, so payment cancellations and errors still
                            // reach their branches.
                            startActivityForResult(intent, 0);
                        }
                    }
                }
            }
        });
        // Email delivery is the default, which matches the single quantity and the visible
        // send-date row.
        defaultDeliveryMethod();


    }

    /**
     * Both quantity spinners share one adapter over quantity_values, so they always offer the same
     * 1–30 choices.
     */
    void setQuantityValues() {
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, quantity_values);

        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pickupValues.setAdapter(aa);
        mailValues.setAdapter(aa);
    }

    /**
     * Shows only the email delivery fields and hides the pickup and mail ones.
     */
    void defaultDeliveryMethod() {
        GiftcardGive2.delivery_method = "email";
        deliver_email_layout.setVisibility(View.VISIBLE);
        deliver_pickup_layout.setVisibility(View.GONE);
        deliver_mail_layout.setVisibility(View.GONE);
    }

    /**
     * Runs when the user comes back from another screen. A catalog name with no custom image means
     * the catalog card should show, so it is loaded from the server image URL and the custom image
     * view is hidden.
     */
    protected void onRestart() {
        super.onRestart();
        // A custom crop empties selectedImageName and fills userselectedImageName, so a cropped
        // image is never replaced here.
        if (userselectedImageName.length() == 0 && selectedImageName.length() > 0) {
            GiftcardPreview.whichImage = 0;
            customGiftCardPic.setVisibility(View.INVISIBLE);
            selectGiftCard.setVisibility(View.VISIBLE);
            imageLoader = new ImageLoader(ctx);
            Picasso.with(ctx)
                    .load(Globals.URL_GIFTCARD_IMAGES + selectedImageName)
                    .placeholder(R.drawable.loading_icon)   // optional
                    .into(selectGiftCard);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Checks the entered promo code with the server and stores the returned percent in
     * promocode_percentage. A failed or unreadable reply leaves the percent at 0.
     */
    private class ApplyPromoCode extends AsyncTask<Void, Integer, String> {

        ProgressDialog pd;

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.cancel();
            Log.d("VRV", "Promo Response      " + result);
            try {
                JSONObject job = new JSONObject(result);
                // Only status "1" applies a percent. Any other status still shows the server
                // message, but the percent is cleared.
                if (job.getString("status").equals("1")) {
                    String perc = job.getString("promocode_percentage");
                    // Strips a percent sign before parsing, so "10%" becomes 10. A value such as
                    // "12.5" fails parseInt and falls to the catch, which sets 0.
                    if (perc.contains("%")) perc = perc.replace("%", "");
                    promocode_percentage = Integer.parseInt(perc);
                    Log.d("VRV", "promocode_percentage response           " + promocode_percentage);
                    String messae = job.getString("message");
                    // Collapses a doubled percent sign in the server message into one before
                    // showing it.
                    if (messae.contains("%%")) messae = messae.replace("%%", "%");
                    Globals.showAlert(GiftcardGive1.this, "", messae + "");
                } else {
                    promocode_percentage = 0;
                    String messae = job.getString("message");
                    if (messae.contains("%%")) messae = messae.replace("%%", "%");
                    Globals.showAlert(GiftcardGive1.this, "", messae + "");
                }
            } catch (Exception e) {
                // Covers a null or non-JSON reply, a missing key and an unparseable percent alike.
                // Each of these leaves no promo discount.
                promocode_percentage = 0;
                e.printStackTrace();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(GiftcardGive1.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        protected String doInBackground(Void... params) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("promocode", promo.getText().toString()));
            pairs.add(new BasicNameValuePair("salon_id", Globals.SALON_ID + ""));
            // Sends the code exactly as typed, without trimming, along with the salon id.
            return ServerMethod.postParams(Globals.PROMO_APPLY, pairs);
        }

    }

    /**
     * Loads the screen's server configuration: amount choices, delivery options, discount tiers,
     * shipping cost, image names, promo visibility and the payment gateway with its settings. The
     * amount list is the task's result, and everything else goes into fields and globals.
     */
    private class GetDropDownValues extends AsyncTask<Void, Integer, String> {

        ProgressDialog pd;
        String txt;
        String mailEnabled;
        String pickupEnabled;

        protected void onPreExecute() {
            super.onPreExecute();
            // Blocks Next while the amounts and tiers are still missing.
            next.setClickable(false);
            pd = new CustomProgressDialog(GiftcardGive1.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.cancel();
            next.setClickable(true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The mail and pickup buttons are only ever made visible here, never hidden. A
                    // value other than "1" leaves them as the layout set them.
                    if (promocode.equals("YES"))
                        promolayout.setVisibility(View.VISIBLE);
                    else
                        promolayout.setVisibility(View.GONE);
                    if (mailEnabled != null && mailEnabled.equals("1"))
                        mailButton.setVisibility(View.VISIBLE);
                    if (pickupEnabled != null && pickupEnabled.equals("1"))
                        pickupButton.setVisibility(View.VISIBLE);
                }
            });

            // A null result means the fetch or the JSON parsing failed. The screen shows an alert
            // and goes back, since no amounts exist to choose from.
            if (result == null) {
                Globals.showAlertAndGoBack(ctx, "", "Error occured. Please try again later");
            } else if (result.length() == 0) {
                Globals.showAlertAndGoBack(ctx, "", "Error, please try again later");
            } else {
                // The amounts arrive as one comma-separated string, for example "25,50,100", which
                // becomes the three spinner entries "25", "50" and "100".
                List<String> wordList = Arrays.asList(result.split(","));
                valuesStr = new ArrayList<String>(wordList);
                ArrayAdapter<String> aa = new ArrayAdapter<String>(GiftcardGive1.this, android.R.layout.simple_spinner_item, valuesStr);

                aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                values.setAdapter(aa);
            }
            // The PayPal service starts only once the gateway is known to be PayPal and a client
            // id has arrived. onDestroy stops it under the same gateway check.
            if (Globals.PAYMENT_METHOD == Constants.PAYPAL_CONST && (GiftcardGlobals.clientId != null && GiftcardGlobals.clientId.length() > 0)) {
                PayPalConfiguration config = new PayPalConfiguration()
                        .environment(CONFIG_ENVIRONMENT)
                        .clientId(GiftcardGlobals.clientId)
                        .merchantName(Globals.SALON_NAME);
                Intent intent = new Intent(GiftcardGive1.this, PayPalService.class);
                intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
                startService(intent);
            }
        }

        /**
         * Runs off the UI thread. Any JSONException, including a missing key, returns null, and
         * fields set before the failure keep their values.
         */
        protected String doInBackground(Void... params) {
            String txt = ServerMethod.getSourceCode(Globals.URL_GIFTCARD_DROPDOWN);
            try {
                JSONObject jObject = new JSONObject(txt);
                mailEnabled = jObject.getString("shipping_enabled");
                pickupEnabled = jObject.getString("pickup_enabled");
                txt = jObject.getString("amount_values");
                // Removes all spaces so "25, 50" splits into clean entries that parseInt can read.
                txt = txt.replaceAll(" ", "");
                String topImage = jObject.getString("top_image");
                String eventImages = jObject.getString("event_images");


                // Greater-than tiers are added before equal-to tiers. The discount loop in Next
                // depends on this order, because later matches override earlier ones.
                discounts = new ArrayList<GiftcardObj>();

                JSONArray discountGr = jObject.getJSONArray("greater_than");
                JSONArray discountEq = jObject.getJSONArray("equal_to");

                for (int i = 0; i < discountGr.length(); i++) {
                    GiftcardObj obj = new GiftcardObj();
                    JSONObject jobj = discountGr.getJSONObject(i);
                    String amount = jobj.getString("amount");
                    String percentage = jobj.getString("percentage");
                    obj.setAmount(amount);
                    obj.setPercentage(percentage);
                    discounts.add(obj);
                }
                for (int i = 0; i < discountEq.length(); i++) {
                    GiftcardObj obj = new GiftcardObj();
                    JSONObject jobj = discountEq.getJSONObject(i);
                    String amount = jobj.getString("amount");
                    String percentage = jobj.getString("percentage");
                    obj.setAmount(amount);
                    obj.setPercentage(percentage);
                    discounts.add(obj);
                }
                // The name "no_image.png" is skipped for both the top image and event images, so
                // it never enters imagesList.
                if (topImage != null && topImage.length() > 0 && !topImage.equals("no_image.png"))
                    imagesList.add(topImage);
                if (eventImages != null && eventImages.length() > 0) {
                    String[] temp = eventImages.split(",");
                    for (String tem : temp) {
                        if (!tem.equals("no_image.png"))
                            imagesList.add(tem);
                    }
                }
                shppingCost = jObject.getString("shipping_cost");
                discount = jObject.getString("discount");
                if (discount == null)
                    discount = "0.0";
                // The gateway is found by substring, in a fixed order, and the first match wins.
                // Anything unrecognized falls back to the CPAY constant.
                String payment_gateway = jObject.getString("gateway_type").toLowerCase();
                promocode = jObject.getString("promocode");
                Log.d("VRV", "Promo Code   " + promocode);
                if (payment_gateway.contains("cpay"))
                    Globals.PAYMENT_METHOD = Constants.CPAY_CONST;
                else if (payment_gateway.contains("stripe"))
                    Globals.PAYMENT_METHOD = Constants.STRIPE_CONST;
                else if (payment_gateway.contains("blue"))
                    Globals.PAYMENT_METHOD = Constants.BLUEFIN_CONST;
                else if (payment_gateway.contains("paypal"))
                    Globals.PAYMENT_METHOD = Constants.PAYPAL_CONST;
                else if (payment_gateway.contains("auth"))
                    Globals.PAYMENT_METHOD = Constants.AUTH_NET_CONST;
                else
                    Globals.PAYMENT_METHOD = Constants.CPAY_CONST;
                // Only the selected gateway's settings are read. A missing key for it triggers the
                // JSONException path and returns null.
                if (Globals.PAYMENT_METHOD == Constants.BLUEFIN_CONST) {
                    GiftcardGlobals.BLUEFIN_API_KEY = jObject.getString("access_key");
                    GiftcardGlobals.BLUEFIN_ACCOUNT_ID = jObject.getString("account_number");
                }
                if (Globals.PAYMENT_METHOD == Constants.PAYPAL_CONST) {
                    GiftcardGlobals.paypalEmail = jObject.getString("account_email");
                    GiftcardGlobals.clientId = jObject.getString("client_id");
                }
                if (Globals.PAYMENT_METHOD == Constants.STRIPE_CONST) {
                    // The secret key stays on the server; the app keeps only the publishable one.
                    GiftcardGlobals.STRIPE_PUBLISH_KEY = jObject.getString("publishable_key");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            // Returns the cleaned amount string, not the raw server text.
            return txt;
        }

    }

    /**
     * Adds storage, camera and contacts permissions to the set the base activity is given. The
     * gallery copy, camera capture and contact lookup all use them.
     */
    @Override
    protected void addRequiredPermissions(LinkedHashSet<String> persmissionsSet) {
        persmissionsSet.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        persmissionsSet.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        persmissionsSet.add(Manifest.permission.CAMERA);
        persmissionsSet.add(Manifest.permission.READ_CONTACTS);
        persmissionsSet.add(Manifest.permission.WRITE_CONTACTS);
    }

    /**
     * Stops the PayPal service only when PayPal is the gateway, which mirrors the condition for
     * starting it.
     */
    @Override
    public void onDestroy() {
        if (Globals.PAYMENT_METHOD == Constants.PAYPAL_CONST) {
            stopService(new Intent(this, PayPalService.class));
        }
        super.onDestroy();
    }

    /**
     * Sends each result by request code: 2 gallery, 3 camera, 4 crop, 1 contact, and the remaining
     * branches handle the PayPal result from request code 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are dropped for every request except 0, so PayPal cancellations and
        // invalid-extras results still reach their branches below.
        if (resultCode != Activity.RESULT_OK && requestCode != 0) {
            return;
        }

        if (requestCode == REQUEST_CODE_GALLERY) {

            try {
                // Copies the picked image into mFileTemp, so the crop screen always works on the
                // same path whatever the source was.
                InputStream inputStream = getContentResolver().openInputStream(data.getData());
                FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                copyStream(inputStream, fileOutputStream);
                fileOutputStream.close();
                inputStream.close();

                // Cropping starts only after both streams are closed, so the file on disk is
                // complete. A copy failure is logged, and no crop is started.
                startCropImage();

            } catch (Exception e) {

                Log.e(TAG, "Error while creating temp file", e);
            }

        } else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {

            // The camera was asked to write to mFileTemp or the provider URI, so cropping can
            // start from mFileTemp directly.
            startCropImage();

        } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {

            String path = null;

            try {

                // The crop screen reports success through the "image-path" extra. A null path or a
                // missing intent ends here, and the current image is kept.
                path = data.getStringExtra("image-path");
                if (path == null) {
                    return;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            // Decodes mFileTemp itself, not the returned path, so the crop is expected to have
            // written back to that file.
            Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
            GiftcardPreview.bmp = bitmap;
            GiftcardPreview.whichImage = 1;
            selectedImageName = "";
            // Switches to the custom image: the catalog name is cleared and the bitmap is kept as
            // a Base64 PNG. The clearing also stops onRestart from reloading a catalog card.
            userselectedImageName = BitMapToString(bitmap);
            customGiftCardPic.setVisibility(View.VISIBLE);
            customGiftCardPic.setImageBitmap(bitmap);
            selectGiftCard.setVisibility(View.INVISIBLE);

        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {

            // Only an OK result carrying data reaches the contact lookup.
            addUserFromContactData(data);
        } else if (resultCode == Activity.RESULT_OK) {
            // The PayPal confirmation is read from the result intent. If no confirmation is
            // present, the result is ignored.
            PaymentConfirmation confirm =
                    data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
            if (confirm != null) {
                try {

                    Log.i("paymentExample", confirm.toJSONObject().toString(4));
                    JSONObject confirmation = confirm.toJSONObject();
                    String authToken = "";
                    // The id is read only when the confirmation's text contains "response".
                    // Otherwise the transaction id stays empty.
                    if (confirmation.toString().contains("response")) {
                        JSONObject response = confirmation.getJSONObject("response");
                        authToken = response.getString("id");
                        Log.v("dev_user", authToken);
                    }
                    GiftcardGive2.transactionId = authToken;
                    // Submits the order from this screen with the statics Next already filled, so
                    // GiftcardGive2 is never opened in the PayPal flow.
                    GiftcardGive2.SendToServer sendToServer = new GiftcardGive2.SendToServer(GiftcardGive1.this);
                    sendToServer.execute("");

                } catch (JSONException e) {
                    Globals.showAlert(this, "", "Error processing the payment, please try again!");
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancelling the PayPal screen only logs; the form stays as it was.
            Log.i("paymentExample", "The user canceled.");
        } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
            Globals.showAlert(this, "", "Error processing the payment, please try later");
        }
    }


    /**
     * Fills the recipient fields from a picked contact by looking up its display name and first
     * email address. Both fields change only when both values are non-empty.
     */
    private void addUserFromContactData(Intent data) {
        Uri contactData = data.getData();
        CursorLoader clName = new CursorLoader(this);
        clName.setProjection(new String[]{Contacts.DISPLAY_NAME});
        clName.setUri(Contacts.CONTENT_URI);
        clName.setSelection(Contacts._ID + " = ?");
        // The contact id is the last path segment of the picked URI, and both queries filter by
        // it.
        clName.setSelectionArgs(new String[]{contactData.getLastPathSegment()});
        CursorLoader clEmail = new CursorLoader(this);
        clEmail.setProjection(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
        clEmail.setUri(ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        clEmail.setSelection(ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?");
        clEmail.setSelectionArgs(new String[]{contactData.getLastPathSegment()});
        // loadInBackground runs the query right away on the calling thread, here the UI thread,
        // and returns the cursor directly.
        Cursor cName = clName.loadInBackground();
        Cursor cEmail = clEmail.loadInBackground();
        int nameIndex = cName.getColumnIndex(Contacts.DISPLAY_NAME);
        int emailIndex = cEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
        if (cName.moveToFirst()) {
            addrName = cName.getString(nameIndex);

        }
        // Without an email row, addrEmail is cleared and a toast tells the user, so the recipient
        // fields are left unchanged.
        if (cEmail.moveToFirst()) {
            addrEmail = cEmail.getString(emailIndex);
        } else {
            addrEmail = null;
            Toast.makeText(ctx, "There is no email address associated with the selected contact.", Toast.LENGTH_SHORT).show();
        }
        cName.close();
        cEmail.close();
        if (addrName != null && addrName.length() > 0 && addrEmail != null && addrEmail.length() > 0) {
            rName.setText(addrName);
            rEmail.setText(addrEmail);
        }
    }

    /**
     * Copies in chunks of 1024 bytes until read returns -1. Neither stream is closed here; the
     * caller closes both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Encodes the bitmap as PNG and returns it as Base64 text. Base64.DEFAULT wraps the output
     * into lines.
     */
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }


    /**
     * Asks the camera to save its picture to mFileTemp when external storage is mounted, and
     * otherwise to the app's content provider URI. The result arrives as
     * REQUEST_CODE_TAKE_PICTURE.
     */
    void takePicture() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {

            Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            } else {
                // without external storage the camera writes through the app's content provider
                mImageCaptureUri = GCSImageProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            // Also sends "return-data", but the result is read back from mFileTemp.
            intent.putExtra("return-data", true);

            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {

            Log.d(TAG, "cannot take picture", e);
        }
    }

    /**
     * Lets the user pick any image type. The chosen URI comes back under REQUEST_CODE_GALLERY and
     * is copied into mFileTemp.
     */
    private void openGallery() {

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

    /**
     * Opens the crop screen on mFileTemp. Its result comes back under REQUEST_CODE_CROP_IMAGE.
     */
    private void startCropImage() {

        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);

        // Locks the crop frame to 3:2, for example 600 by 400 pixels.
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 2);

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Opens a date-time dialog that starts from c. OK stores the picked time back into c and shows
     * it on the send-date button.
     */
    private void showDateTimeDialog() {
        // Create the dialog
        final Dialog mDateTimeDialog = new Dialog(this);
        // Inflate the root layout
        mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.date_time_dialog, null);
        // Grab widget instance
        mDateTimePicker = (DateTimePicker) mDateTimeDialogView.findViewById(R.id.DateTimePicker);

        // Init DateTimePicker
        mDateTimePicker.updateDateTime(c);

        // Update the send date when the "OK" button is clicked
        ((Button) mDateTimeDialogView.findViewById(R.id.SetDateTime)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDateTimePicker.clearFocus();
                // Keeping the picker's calendar in c means reopening the dialog starts from the
                // last date picked.
                c = mDateTimePicker.mCalendar;
                mEmailSendDate.setText(getDateTimeStr(c));
                mDateTimeDialog.dismiss();
            }
        });
        // Hide the "Cancel" button
        ((Button) mDateTimeDialogView.findViewById(R.id.CancelDialog)).setVisibility(View.INVISIBLE);

        // Reset Date and Time pickers when the "Reset" button is clicked
        ((Button) mDateTimeDialogView.findViewById(R.id.ResetDateTime)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDateTimePicker.reset();
            }
        });

        // Setup TimePicker
        mDateTimePicker.setIs24HourView(false);
        // No title on the dialog window
        mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set the dialog content view
        mDateTimeDialog.setContentView(mDateTimeDialogView);
        // Display the dialog
        mDateTimeDialog.show();
    }

    /**
     * Formats only the date, as zero-padded MM/DD/YYYY; the time fields are read but are not part
     * of the returned string.
     */
    static String getDateTimeStr(Calendar c) {
        int mYear = c.get(Calendar.YEAR);
        // Calendar months count from 0, so 1 is added. Month index 2 gives 3, which is then padded
        // to "03".
        int mMonth = c.get(Calendar.MONTH) + 1;
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        String mnth = String.valueOf(mMonth);
        String day = String.valueOf(mDay);

        // Pads to two digits: day 5 becomes "05", while 12 stays "12".
        if (mnth.length() == 1) {
            mnth = "0" + mnth;
        }
        if (day.length() == 1) {
            day = "0" + day;
        }

        String dateStr = mnth + "/" + day + "/" + mYear;

        if (mHour > 12) {
            mHour -= 12;
        }

        return dateStr;
    }
}
