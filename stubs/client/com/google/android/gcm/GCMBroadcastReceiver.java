/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver (gcm.jar, com.google.android.gcm): the push service
 * can't be had. It receives the push service's intents (REGISTRATION, RECEIVE) and hands each to the app's
 * <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".GCMIntentService"));
    }
}
