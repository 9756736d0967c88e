package com.fenvarix.evesalon.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenvarix.evesalon.constants.Globals;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley wrapper: posts the params as a form and hands the reply text to the listener on the main
 * thread. A failed request is only logged.
 */
public class VolleyRequester {
    private final Context context;

    public VolleyRequester(Context context) {
        this.context = context;
    }

    public void sendJsonObjectRequest(final String url, final HashMap<String, String> params, Response.Listener<String> listener) {
        Volley.newRequestQueue(context).add(new StringRequest(Request.Method.POST, url, listener,
                error -> Globals.log(VolleyRequester.this, "error : " + url + " " + error)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }
}
