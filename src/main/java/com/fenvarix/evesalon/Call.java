package com.fenvarix.evesalon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Calls the salon on the number of the salon config (SpaHome.phonenumber). SpaHome asks for
 * CALL_PHONE at start.
 */
public class Call {

    public void call(Context ctx) {
        ctx.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + SpaHome.phonenumber)));
    }
}
