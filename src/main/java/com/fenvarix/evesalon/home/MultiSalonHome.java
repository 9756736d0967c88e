package com.fenvarix.evesalon.home;

import android.content.Context;
import android.content.Intent;

import com.fenvarix.evesalon.SpaHome;

/**
 * The home of one salon of a multi-salon app, opened from the salon map (MapHome). This app serves
 * one salon, so every salon index opens its home screen.
 */
public class MultiSalonHome extends SpaHome {

    public static void startSalon(Context ctx, int index) {
        ctx.startActivity(new Intent(ctx, MultiSalonHome.class));
    }
}
