package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the PayPal Android SDK's PayPalService: keeps the configuration it is started with
 * until it is stopped. It reaches no payment network.
 */
public class PayPalService extends Service {
    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

    static PayPalConfiguration configuration;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PAYPAL_CONFIGURATION))
            configuration = (PayPalConfiguration) intent.getSerializableExtra(EXTRA_PAYPAL_CONFIGURATION);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        configuration = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
