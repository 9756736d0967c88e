package com.paypal.android.sdk.payments;

import java.io.Serializable;

/**
 * Stand-in for the PayPal Android SDK's PayPalConfiguration (the SDK is not served): the settings
 * PayPalService is started with. Holds what the app sets; nothing here can take a payment.
 */
public class PayPalConfiguration implements Serializable {
    public static final String ENVIRONMENT_LIVE = "live";

    String environment, clientId, merchantName;

    public PayPalConfiguration environment(String environment) {
        this.environment = environment;
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public PayPalConfiguration merchantName(String merchantName) {
        this.merchantName = merchantName;
        return this;
    }
}
