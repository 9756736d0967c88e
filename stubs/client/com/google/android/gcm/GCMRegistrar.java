/*
 * Stand-in for the GCM client library's GCMRegistrar (gcm.jar, com.google.android.gcm): the push service can't be
 * had. Registering hands out an id and delivers it the way the push service does, as a REGISTRATION intent to the
 * app's GCMBroadcastReceiver, which passes it on to the app's GCMIntentService (onRegistered). The id and the
 * "registered on server" flag live in the app's preferences. Only the members the app calls.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private GCMRegistrar() {
    }

    /** GCM needs Android 2.2 (API 8) or later. */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    /** The manifest must declare a receiver for the push intents of this package. */
    public static void checkManifest(Context context) {
        String pkg = context.getPackageName();
        Intent probe = new Intent(ACTION_RECEIVE).addCategory(pkg).setPackage(pkg);
        if (context.getPackageManager().queryBroadcastReceivers(probe, 0).isEmpty()) {
            throw new IllegalStateException("No receiver allowed to receive " + ACTION_RECEIVE + " for " + pkg);
        }
    }

    /** The id handed out for this app, "" before one is. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    /** Hands out a new id; it arrives later, as the push service's REGISTRATION intent. */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
                .putExtra("registration_id", "APA91" + UUID.randomUUID().toString().replace("-", ""));
        context.sendBroadcast(intent);
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    /** Nothing is held between calls, so there is nothing to release. */
    public static void onDestroy(Context context) {
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString("regId", regId).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
