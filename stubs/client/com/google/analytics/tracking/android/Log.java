/*
 * Stand-in for the Google Analytics v2/v3 SDK's debug logger (com.google.analytics.tracking.android.Log).
 * Only the one method the app calls; it writes to the Android log.
 */
package com.google.analytics.tracking.android;

public class Log {
    public static void d(String msg) {
        android.util.Log.d("Analytics", msg);
    }
}
