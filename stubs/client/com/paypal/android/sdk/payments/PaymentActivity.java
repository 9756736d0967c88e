package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * Stand-in for the PayPal Android SDK's PaymentActivity (billing). No payment can be taken here:
 * a valid payment answers RESULT_CANCELED (unpaid); a missing payment, amount or currency answers
 * RESULT_EXTRAS_INVALID. Only test code sets testPaymentId to simulate a completed payment, which
 * then answers RESULT_OK with a PaymentConfirmation whose response id is that value.
 */
public class PaymentActivity extends Activity {
    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = 2;

    /** Set by tests only; the app never sets it. */
    public static String testPaymentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayPalPayment payment = (PayPalPayment) getIntent().getSerializableExtra(EXTRA_PAYMENT);
        if (payment == null || payment.amount == null || payment.amount.compareTo(BigDecimal.ZERO) <= 0
                || payment.currency == null) {
            setResult(RESULT_EXTRAS_INVALID);
        } else if (testPaymentId == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                JSONObject confirmation = new JSONObject()
                        .put("response", new JSONObject().put("id", testPaymentId).put("state", "approved"))
                        .put("payment", new JSONObject().put("amount", payment.amount.toPlainString())
                                .put("currency_code", payment.currency).put("short_description", payment.shortDescription));
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION,
                        new PaymentConfirmation(confirmation.toString())));
            } catch (JSONException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
