/*
 * Keeps a payment record as JSON text, parses it again on each toJSONObject call, and parcels only
 * that text.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the PayPal Android SDK's PaymentConfirmation: the record of a completed payment,
 * {"response": {"id", "state"}, "payment": {"amount", "currency_code", "short_description"}}.
 */
public class PaymentConfirmation implements Parcelable {
    private final String json;

    PaymentConfirmation(String json) {
        this.json = json;
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString());
        }

        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
