package com.fenvarix.evesalon.giftcard2;

/**
 * The v2 gift-card order EmailGiftCardV2 fills and BillingActivity pays and sends. Blank fields
 * hold " ". giftcard_special_discount_amount is the amount to charge (before the promo code).
 */
public class GiftcardV2Model {
    public static String r_name = "", r_email = "", y_name = "", y_email = "", giftcard_value = "",
            giftcard_quantity = "", giftcard_total_price = "", g_message = "", g_delivery_date = "", g_image = "",
            shp_f_name = "", shp_l_name = "", shp_address = "", shp_city = "", shp_state = "", shp_zipcode = "",
            shp_phone = "", giftcard_special_discount = "", giftcard_special_discount_amount = "",
            giftcard_shipping_charges = "", transantion_id = "";
}
