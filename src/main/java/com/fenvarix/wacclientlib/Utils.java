/*
 * Logs the message under tag "SKP", then shows it as a long toast.
 */
package com.fenvarix.wacclientlib;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Utils {

    public static void toast(Context context, String message) {

        Log.i("SKP", "From wacclientlib : " + message);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();

    }
}
