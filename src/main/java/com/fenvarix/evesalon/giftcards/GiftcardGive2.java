/*
 * Card checkout shared by both gift-card flows. onCreate reads the promo extra, shows summary(),
 * prefills the card holder with billingName() and wires Pay to pay(). pay() checks the four card
 * fields and starts PayByCard, which posts them with billingAddress() and total() to the gateway.
 * A paid reply with a transaction id goes to onPaid(), which stores the id and starts SendToServer
 * to place the order. Subclasses replace total, summary, billing details, onPaid and the order
 * fields, and the public statics carry the order between screens and into the static SendToServer.
 */
package com.fenvarix.evesalon.giftcards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.header.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of a gift-card purchase: pays the order GiftcardGive1 left in the statics below,
 * less the promo code's percentage (int extra "promocode"), by card through the salon's card
 * gateway (Globals.CARD_PAYMENT). Only a payment's transaction id sends the order (SendToServer);
 * an unpaid answer shows its message and sends nothing.
 */
public class GiftcardGive2 extends Activity {
    /**
     * The earlier purchase screen fills these before this one opens. They are static so that the
     * static SendToServer can read them without an instance, and a delivery_method of "mail" turns
     * the shipping fields on.
     */
    public static String delivery_method = "", sendEmailDate = "", rName = "", rEmail = "", message = "", name = "",
            email = "", amount = "", shipping_cost = "", discount = "", discountedAmount = "", selectedImage = "",
            transactionId = "", sFirstNameStr = "", sLastNameStr = "", sPhoneStr = "", sAddrStr = "", sCityStr = "",
            sStateStr = "", sZip = "";

    /**
     * Percent off taken from the "promocode" extra. It is 0 when the extra is absent, and then the
     * total only gets rounded to cents.
     */
    protected int promo;
    EditText cardName, cardNumber, cardExpiry, cardCvv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giftcard_billing);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Payment");
        // This is read before summary() so that the total on screen already includes the promo.
        promo = getIntent().getIntExtra("promocode", 0);
        ((TextView) findViewById(R.id.billing_summary)).setText(summary());
        cardName = (EditText) findViewById(R.id.card_name);
        cardNumber = (EditText) findViewById(R.id.card_number);
        cardExpiry = (EditText) findViewById(R.id.card_expiry);
        cardCvv = (EditText) findViewById(R.id.card_cvv);
        cardName.setText(billingName());
        findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pay();
            }
        });
    }

    /** The amount to charge. */
    protected String total() {
        // discountedAmount includes shipping_cost, and withPromo discounts only the part without
        // shipping: ("50", "5", 20) gives 45 x 80 / 100 = 36.00, plus 5, which is "41.00".
        return GiftcardGlobals.withPromo(discountedAmount, shipping_cost, promo);
    }

    protected String summary() {
        return "Gift card: $" + amount + "\nDiscount: " + discount + "%\nPromo code: " + promo + "%\nShipping: $"
                + shipping_cost + "\nTotal: $" + total();
    }

    protected String billingName() {
        return name;
    }

    /** Email, phone, address, city, state and zip of the buyer (the shipping ones for mail). */
    protected String[] billingAddress() {
        // For any delivery method other than mail, only the email is filled and the other five
        // slots are empty strings, which keeps the six positions that PayByCard reads by index.
        boolean mail = delivery_method.equals("mail");
        return new String[]{email, mail ? sPhoneStr : "", mail ? sAddrStr : "", mail ? sCityStr : "", mail ? sStateStr : "",
                mail ? sZip : ""};
    }

    protected void onPaid(String id) {
        transactionId = id;
        new SendToServer(this).execute("");
    }

    void pay() {
        String holder = cardName.getText().toString().trim();
        // Spaces and dashes are dropped, so "4111 1111-1111 1111" becomes 16 digits and passes the
        // 13 to 19 digit check.
        String number = cardNumber.getText().toString().replaceAll("[ -]", "");
        String expiry = cardExpiry.getText().toString().trim();
        String cvv = cardCvv.getText().toString().trim();
        // The checks run in this order and only the first failing field is reported; nothing is
        // sent until all four pass.
        if (holder.length() == 0) {
            Globals.showAlert(this, "", "Please enter the name on the card");
        } else if (!number.matches("\\d{13,19}")) {
            Globals.showAlert(this, "", "Please enter a valid card number");
        } else if (!expiry.matches("(0[1-9]|1[0-2])/\\d{2}")) {
            Globals.showAlert(this, "", "Please enter the expiry date as MM/YY");
        } else if (!cvv.matches("\\d{3,4}")) {
            Globals.showAlert(this, "", "Please enter the security code of the card");
        } else {
            // The order of these arguments matters because doInBackground reads card[0] as the
            // holder, card[1] as the number, card[2] as the expiry and card[3] as the CVV.
            new PayByCard().execute(holder, number, expiry, cvv);
        }
    }

    /** Posts the card and total to the gateway; its reply says whether the card was charged. */
    class PayByCard extends AsyncTask<String, Void, String> {
        ProgressDialog pd;

        protected void onPreExecute() {
            pd = new CustomProgressDialog(GiftcardGive2.this);
            pd.setMessage("Processing payment..");
            pd.show();
        }

        protected String doInBackground(String... card) {
            String[] a = billingAddress();
            // The holder is split at its first space into first and last name, so "A B C" gives
            // "A" and "B C". A name with no space goes whole as the first name, with an empty last
            // name.
            int sp = card[0].indexOf(' ');
            // Billing values follow billingAddress()'s order: email, phone, address, city, state,
            // zip. The timestamp format is fixed to Locale.US so that it does not depend on the
            // device locale.
            return ServerMethod.prodCheckout(Globals.CARD_PAYMENT, "0", a[0], sp > 0 ? card[0].substring(0, sp) : card[0],
                    sp > 0 ? card[0].substring(sp + 1) : "", a[1], a[2], a[3], a[4], a[5], card[1], card[2], card[3], total(),
                    new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()), "0",
                    Globals.getSlcId(GiftcardGive2.this), Globals.getClientId(GiftcardGive2.this));
        }

        protected void onPostExecute(String result) {
            pd.dismiss();
            try {
                JSONObject obj = new JSONObject(result);
                // The charge counts only when "paid" is true and the transaction id is not empty.
                // If either is missing, the gateway's "msg" is shown, or a default text when the
                // reply has none.
                String id = obj.optBoolean("paid") ? obj.optString("transaction_id") : "";
                if (id.length() > 0)
                    onPaid(id);
                else
                    Globals.showAlert(GiftcardGive2.this, "Payment", obj.optString("msg", "The payment was not completed"));
            } catch (JSONException e) {
                // This runs when the reply does not parse as a JSON object, and no order is sent.
                Globals.showAlert(GiftcardGive2.this, "Payment", "Error connecting to the server. Please try again later.");
            }
        }
    }

    /**
     * Sends a paid order (Globals.GIFTCARD_ORDER) and keeps the voucher codes of the reply for "My
     * gift cards"; then closes the purchase screens.
     */
    public static class SendToServer extends AsyncTask<String, Void, String> {
        /**
         * The screen that took the payment. It owns the dialog and the alerts, and closeForm
         * leaves it open.
         */
        protected final Activity activity;
        ProgressDialog pd;

        public SendToServer(Activity activity) {
            this.activity = activity;
        }

        /** The order GiftcardGive1 left; a custom photo goes as Base64 PNG in image_data. */
        protected List<NameValuePair> order() {
            boolean mail = delivery_method.equals("mail");
            int promo = GiftcardGive1.promocode_percentage;
            // With a stock image chosen, image_data is sent empty. Otherwise image is empty and
            // image_data carries GiftcardGive1.userselectedImageName. Shipping fields are empty
            // strings unless the delivery is by mail.
            return pairs("transaction_id", transactionId, "salon_id", Globals.SALON_ID + "", "delivery_method", delivery_method,
                    "r_name", rName, "r_email", rEmail, "message", message, "name", name, "email", email,
                    "delivery_date", sendEmailDate, "amount", amount, "shipping_cost", shipping_cost, "discount", discount,
                    "promocode", promo + "", "total", GiftcardGlobals.withPromo(discountedAmount, shipping_cost, promo), "image", selectedImage,
                    "image_data", selectedImage.length() > 0 ? "" : GiftcardGive1.userselectedImageName,
                    "shipping_firstname", mail ? sFirstNameStr : "", "shipping_lastname", mail ? sLastNameStr : "",
                    "shipping_phone", mail ? sPhoneStr : "", "shipping_address", mail ? sAddrStr : "",
                    "shipping_city", mail ? sCityStr : "", "shipping_state", mail ? sStateStr : "", "shipping_zipcode", mail ? sZip : "");
        }

        /**
         * kv alternates key and value, so its length must be even; an odd count makes kv[i + 1]
         * run past the end and throw.
         */
        protected static List<NameValuePair> pairs(String... kv) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (int i = 0; i < kv.length; i += 2)
                pairs.add(new BasicNameValuePair(kv[i], kv[i + 1]));
            return pairs;
        }

        /** Closes the form screen under the one that got the payment. */
        protected void closeForm() {
            // Skips the case where the form screen is the paying activity itself, because that one
            // has to stay open for the alert.
            if (GiftcardGive1.activity != null && GiftcardGive1.activity != activity)
                GiftcardGive1.activity.finish();
        }

        protected void onPreExecute() {
            pd = new CustomProgressDialog(activity);
            pd.setMessage("Placing your order..");
            pd.show();
        }

        protected String doInBackground(String... params) {
            // Runs on a background thread. order() reads the statics at this point, after onPaid
            // has stored the transaction id.
            return ServerMethod.postParams(Globals.GIFTCARD_ORDER, order());
        }

        protected void onPostExecute(String result) {
            pd.dismiss();
            try {
                JSONObject obj = new JSONObject(result);
                // A missing "status", "voucher_codes" or "msg" throws JSONException and ends in
                // the catch below, just like a reply that is not JSON.
                if (obj.getBoolean("status")) {
                    JSONArray codes = obj.getJSONArray("voucher_codes");
                    // addGiftcard skips codes that are already saved, so a code repeated in the
                    // reply is stored only once.
                    for (int i = 0; i < codes.length(); i++)
                        GiftcardGlobals.addGiftcard(activity, codes.getString(i));
                    // Finishes only the form screen; the paying activity itself is left to
                    // showAlertAndGoBack.
                    closeForm();
                    Globals.showAlertAndGoBack(activity, "Gift Cards", obj.getString("msg"));
                } else {
                    // The card has already been charged at this point, so both failure texts tell
                    // the user that the payment went through.
                    Globals.showAlert(activity, "Gift Cards", "Your payment was received but the order was not placed: "
                            + obj.getString("msg") + " Please contact the salon.");
                }
            } catch (JSONException e) {
                Globals.showAlert(activity, "Gift Cards", "Your payment was received but the order could not be sent. "
                        + "Please contact the salon.");
            }
        }
    }
}
