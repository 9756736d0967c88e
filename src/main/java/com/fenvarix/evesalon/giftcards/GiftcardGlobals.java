package com.fenvarix.evesalon.giftcards;

import android.content.Context;

import com.fenvarix.evesalon.constants.Globals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GiftcardGlobals {

    /** Gateway settings of the gift-card settings (URL_GIFTCARD_DROPDOWN), by gateway_type. */
    public static String clientId, paypalEmail;
    public static String BLUEFIN_API_KEY, BLUEFIN_ACCOUNT_ID;
    public static String STRIPE_SECRET_KEY, STRIPE_PUBLISH_KEY;

    /**
     * The codes of the gift cards bought on this device, kept as one comma-joined preference
     * string under "GIFTCARD_VOUCHERS"; an empty string gives an empty list.
     */
    public static List<String> getGiftcards(Context ctx) {
        String vouchersStr = Globals.loadPreferences(ctx, "GIFTCARD_VOUCHERS");
        if (vouchersStr.length() == 0)
            return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(vouchersStr.split(",")));
    }

    /** A duplicate returns 0 and nothing is saved; 1 means it was added. */
    public static int addGiftcard(Context ctx, String voucher) {
        List<String> vouchers = getGiftcards(ctx);
        if (vouchers.contains(voucher))
            return 0;
        vouchers.add(voucher);
        saveVouchersToGlobals(ctx, vouchers);
        return 1;
    }

    public static void saveVouchersToGlobals(Context ctx, List<String> vouchers) {
        String vouchersStr = "";
        for (String voucher : vouchers) {
            if (voucher.length() > 0)
                vouchersStr += voucher + ",";
        }
        if (vouchersStr.length() > 0)
            vouchersStr = vouchersStr.substring(0, vouchersStr.length() - 1);
        Globals.savePreferences(ctx, "GIFTCARD_VOUCHERS", vouchersStr);
    }

    /**
     * A promo code's percent off the cards of amount, shipping not discounted, to the cent:
     * ("95.0", "5", 10) gives "86.00".
     */
    public static String withPromo(String amount, String shipping, int percent) {
        BigDecimal ship = new BigDecimal(shipping);
        return new BigDecimal(amount).subtract(ship).multiply(BigDecimal.valueOf(100 - percent))
                .divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).add(ship).toPlainString();
    }
}
