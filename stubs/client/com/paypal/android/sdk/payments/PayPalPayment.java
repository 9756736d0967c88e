package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Stand-in for the PayPal Android SDK's PayPalPayment: the amount, currency, description and
 * intent of one payment, handed to PaymentActivity.
 */
public class PayPalPayment implements Serializable {
    public static final String PAYMENT_INTENT_SALE = "sale";

    final BigDecimal amount;
    final String currency, shortDescription, intent;

    public PayPalPayment(BigDecimal amount, String currency, String shortDescription, String intent) {
        this.amount = amount;
        this.currency = currency;
        this.shortDescription = shortDescription;
        this.intent = intent;
    }
}
