/*
 * Pays a v2 gift-card order held in the statics of GiftcardV2Model. It reuses GiftcardGive2's card
 * form, validation and gateway call, and overrides only the total, the summary, the billing
 * details and the step after payment. A successful charge stores the transaction id in the model
 * and then starts SendToServerV2, whose order() reads that id, so the id has to be stored first.
 * Order fields come from the model, the promo percentage from EmailGiftCardV2, and the delivery
 * method from GiftcardGive2's shared static.
 */
package com.fenvarix.evesalon.giftcard2;

import android.app.Activity;

import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.giftcards.GiftcardGive2;
import com.fenvarix.evesalon.giftcards.GiftcardGlobals;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Card payment of a v2 purchase: GiftcardGive2's card step for the order in GiftcardV2Model, less
 * the promo code's percentage (int extra "promocode"); a payment's transaction id sends the order
 * with SendToServerV2.
 */
public class BillingActivity extends GiftcardGive2 {

    @Override
    protected String total() {
        // The model's discount amount includes shipping. withPromo takes shipping out, applies the
        // promo percentage to the rest and adds shipping back, so a promo of 0 only rounds the
        // amount to cents.
        return GiftcardGlobals.withPromo(GiftcardV2Model.giftcard_special_discount_amount,
                GiftcardV2Model.giftcard_shipping_charges, promo);
    }

    @Override
    protected String summary() {
        return "Gift card: $" + GiftcardV2Model.giftcard_value + " x " + GiftcardV2Model.giftcard_quantity + "\nDiscount: "
                + GiftcardV2Model.giftcard_special_discount + "%\nPromo code: " + promo + "%\nShipping: $"
                + GiftcardV2Model.giftcard_shipping_charges + "\nTotal: $" + total();
    }

    @Override
    protected String billingName() {
        return GiftcardV2Model.y_name;
    }

    @Override
    protected String[] billingAddress() {
        // These are always the shipping fields, whatever the delivery type. trim turns the " "
        // that blank model fields hold into an empty string before the gateway gets it.
        return new String[]{GiftcardV2Model.y_email, GiftcardV2Model.shp_phone.trim(), GiftcardV2Model.shp_address.trim(),
                GiftcardV2Model.shp_city.trim(), GiftcardV2Model.shp_state.trim(), GiftcardV2Model.shp_zipcode.trim()};
    }

    @Override
    protected void onPaid(String id) {
        // This is set before the task starts because order() reads transantion_id from the model
        // while it builds the request.
        GiftcardV2Model.transantion_id = id;
        new SendToServerV2(this).execute("");
    }

    /** Sends the paid order of GiftcardV2Model, with the stock image or the photo EmailGiftCardV2 took. */
    public static class SendToServerV2 extends GiftcardGive2.SendToServer {

        public SendToServerV2(Activity activity) {
            super(activity);
        }

        @Override
        protected List<NameValuePair> order() {
            String image = EmailGiftCardV2.selectedImageName;
            int promo = EmailGiftCardV2.promocode_percentage;
            // Blank model fields hold " ", so the text fields are trimmed. The total is worked out
            // again here with EmailGiftCardV2.promocode_percentage as the promo.
            return pairs("transaction_id", GiftcardV2Model.transantion_id, "salon_id", Globals.SALON_ID + "",
                    "delivery_method", GiftcardGive2.delivery_method, "r_name", GiftcardV2Model.r_name,
                    "r_email", GiftcardV2Model.r_email, "message", GiftcardV2Model.g_message.trim(),
                    "name", GiftcardV2Model.y_name, "email", GiftcardV2Model.y_email,
                    "delivery_date", GiftcardV2Model.g_delivery_date.trim(), "amount", GiftcardV2Model.giftcard_total_price,
                    "quantity", GiftcardV2Model.giftcard_quantity, "shipping_cost", GiftcardV2Model.giftcard_shipping_charges,
                    "discount", GiftcardV2Model.giftcard_special_discount, "promocode", promo + "",
                    "total", GiftcardGlobals.withPromo(GiftcardV2Model.giftcard_special_discount_amount,
                            GiftcardV2Model.giftcard_shipping_charges, promo),
                    "image", image, "image_data", image.length() > 0 ? "" : GiftcardV2Model.g_image,
                    "shipping_firstname", GiftcardV2Model.shp_f_name.trim(), "shipping_lastname", GiftcardV2Model.shp_l_name.trim(),
                    "shipping_phone", GiftcardV2Model.shp_phone.trim(), "shipping_address", GiftcardV2Model.shp_address.trim(),
                    "shipping_city", GiftcardV2Model.shp_city.trim(), "shipping_state", GiftcardV2Model.shp_state.trim(),
                    "shipping_zipcode", GiftcardV2Model.shp_zipcode.trim());
        }

        @Override
        protected void closeForm() {
            // Finishes EmailGiftCardV2's screen unless that screen is the activity that ran this
            // task, which has to stay open to show the result.
            if (EmailGiftCardV2.activity != null && EmailGiftCardV2.activity != activity)
                EmailGiftCardV2.activity.finish();
        }
    }
}
