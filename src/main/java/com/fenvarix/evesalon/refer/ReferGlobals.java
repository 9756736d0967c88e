/*
 * Keeps a set of voucher strings in one preference, "REFER_VOUCHERS", stored as a comma-joined
 * string. getVouchers splits that string into a list, and addVoucher and removeVoucher read that
 * list, change it and write it back through saveVouchersToGlobals.
 */
package com.fenvarix.evesalon.refer;

import android.content.Context;

import com.fenvarix.evesalon.constants.Globals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReferGlobals {


    /**
     * An empty string gives an empty list, "A" gives [A] and "A,B" gives [A,B]. A voucher that
     * itself contains a comma comes back as separate entries on the next read.
     */
    public static List<String> getVouchers(Context ctx) {
        List<String> vouchers = new ArrayList<>();
        String vouchersStr = Globals.loadPreferences(ctx, "REFER_VOUCHERS");
        if (vouchersStr.length() == 0)
            return vouchers;
        if (vouchersStr.length() > 0 && !vouchersStr.contains(",")) {
            vouchers.add(vouchersStr);
        } else {
            String[] vouchersArr = vouchersStr.split(",");
            // copy into a resizable list so callers can add/remove
            vouchers = new ArrayList<>(Arrays.asList(vouchersArr));
        }

        return vouchers;
    }

    public static int addVoucher(Context ctx, String voucher) {
        List<String> vouchers = getVouchers(ctx);
        // A duplicate returns 0 without saving anything; a new voucher is added, saved and returns
        // 1.
        if (vouchers.contains(voucher))
            return 0;
        vouchers.add(voucher);
        saveVouchersToGlobals(ctx, vouchers);

        return 1;
    }

    public static void removeVoucher(Context ctx, String voucher) {
        List<String> vouchers = getVouchers(ctx);
        if (vouchers.contains(voucher))
            vouchers.remove(voucher);
        // Saves even when the voucher was absent, writing the same list back.
        saveVouchersToGlobals(ctx, vouchers);
    }

    public static void saveVouchersToGlobals(Context ctx, List<String> vouchers) {
        String vouchersStr = "";
        for (int i = 0; i < vouchers.size(); i++) {
            // Empty entries are skipped, so [A, "", B] is stored as "A,B".
            if (vouchers.get(i).length() > 0)
                vouchersStr += vouchers.get(i) + ",";
        }

        // drop the trailing comma
        if (vouchersStr.length() > 0)
            vouchersStr = vouchersStr.substring(0, vouchersStr.length() - 1);

        Globals.savePreferences(ctx, "REFER_VOUCHERS", vouchersStr);

    }


}
