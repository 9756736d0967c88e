/*
 * Backs a profile screen. The constructor immediately asks the client-profile service for the
 * current client and copies image, names, email and phone from the reply into the
 * GetClientProfileVo it was given. loadImage() is a data-binding adapter that fills an ImageView
 * from a URL. Saving validates the held profile, then sends the salon, slc and client ids with the
 * edited fields to the update service. The change-password click is not handled here but passed on
 * to the OnClicksListener supplied by the caller.
 */
package com.fenvarix.wacclientlib.handlers;

import android.app.Activity;
import android.databinding.BindingAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.wacclientlib.LibServerMethod;
import com.fenvarix.wacclientlib.R;
import com.fenvarix.wacclientlib.constants.LibGlobals;
import com.fenvarix.wacclientlib.interfaces.ServiceResponseListener;
import com.fenvarix.wacclientlib.pojos.GetClientProfileVo;
import com.fenvarix.wacclientlib.pojos.NormalResponseVo;

import java.util.HashMap;

public class ProfileHandler {
    private GetClientProfileVo getClientProfileVo;
    private final Activity activity;
    private final OnClicksListener onClicksListener;

    /**
     * getClientProfileVo is final because the response listener below captures this parameter, and
     * it writes into the same object that the field refers to.
     */
    public ProfileHandler(Activity activity, final GetClientProfileVo getClientProfileVo, OnClicksListener onClicksListener) {
        this.activity = activity;
        this.getClientProfileVo = getClientProfileVo;
        this.onClicksListener = onClicksListener;
        HashMap<String, String> paramsHm = new HashMap<>();
        paramsHm.put("salon_id", LibGlobals.getSalonId());
        paramsHm.put("slc_id", LibGlobals.getSlcId(activity));
        LibServerMethod.makeServiceCall(activity, "https://service.example/ws_clientprofile/getClientProfile", paramsHm, new ServiceResponseListener() {
            @Override
            public void onServiceResponse(String response) {
                LibGlobals.log(this, "Profile Handler :: response : " + response);
                GetClientProfileVo clientProfileVo = LibGlobals.getSpecificVo(response, GetClientProfileVo.class);
                // Fields are copied one by one onto the existing object rather than replacing it,
                // so anything holding that object keeps the same instance.
                getClientProfileVo.setImage(clientProfileVo.getImage());
                getClientProfileVo.setFirstname(clientProfileVo.getFirstname());
                getClientProfileVo.setLastname(clientProfileVo.getLastname());
                getClientProfileVo.setEmail(clientProfileVo.getEmail());
                getClientProfileVo.setPhone(clientProfileVo.getPhone());
            }
        });
    }

    /**
     * Used from layouts through the imageUrl attribute; Picasso shows loading_icon until the image
     * at imageUrl has loaded into the view.
     */
    @BindingAdapter("bind:imageUrl")
    public static void loadImage(ImageView view, String imageUrl) {
        Picasso.with(view.getContext())
                .load(imageUrl)
                .placeholder(R.drawable.loading_icon)
                .into(view);
    }

    /**
     * The View argument lets a layout bind this as a click handler; it is not used.
     */
    public void onChangePasswordClick(View view) {
        LibGlobals.log(this, "onChangePasswordClick()");
        onClicksListener.onChangePasswordClick();
    }

    /**
     * view must be a TextView, because the log line casts it.
     */
    public void saveYourProfileClick(View view, GetClientProfileVo getClientProfileVo) {
        LibGlobals.log(this, "((TextView)view).getText() : " + ((TextView) view).getText());
        LibGlobals.log(this, "saveYourProfileClick() :: getClientProfileVo : " + getClientProfileVo.toString());
        if (isValidationSuccess()) {
            // Reached only when validation passes; the ids come from LibGlobals, and the rest come
            // from the profile argument.
            HashMap<String, String> paramsHm = new HashMap<>();
            paramsHm.put("salon_id", LibGlobals.getSalonId());
            paramsHm.put("slc_id", LibGlobals.getSlcId(activity));
            paramsHm.put("client_id", LibGlobals.getClientId(activity));
            paramsHm.put("firstname", getClientProfileVo.getFirstname());
            paramsHm.put("lastname", getClientProfileVo.getLastname());
            paramsHm.put("email", getClientProfileVo.getEmail());
            paramsHm.put("phone", getClientProfileVo.getPhone());
            LibServerMethod.makeServiceCall(activity, "https://service.example/ws_clientprofile/updateClientProfile/", paramsHm, new ServiceResponseListener() {
                @Override
                public void onServiceResponse(String response) {
                    LibGlobals.log(this, "ProfileHandler :: response : " + response);
                    NormalResponseVo normalResponseVo = LibGlobals.getSpecificVo(response, NormalResponseVo.class);
                    if (normalResponseVo.getStatus()) {
                        // On success the message is fixed text under a localized title, not the
                        // server's message as on failure.
                        LibGlobals.showAlertAndGoBack(activity, activity.getString(R.string.success), "Your profile has been updated.");
                    } else {
                        LibGlobals.showAlert(activity, "", normalResponseVo.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Checks stop at the first failure and show an alert titled with the field name. The phone
     * must be non-empty and exactly 10 characters long, so a 9 or 11 character value fails the
     * length check.
     */
    private boolean isValidationSuccess() {
        boolean valid = false;
        if (LibGlobals.isNullOrEmpty(getClientProfileVo.getFirstname())) {
            LibGlobals.showAlert(activity, "First Name", "Please enter first name");
        } else if (LibGlobals.isNullOrEmpty(getClientProfileVo.getLastname())) {
            LibGlobals.showAlert(activity, "Last Name", "Please enter last name");
        } else if (!LibGlobals.isValidEmail(getClientProfileVo.getEmail())) {
            LibGlobals.showAlert(activity, "Email", "Please enter a valid email address");
        } else if (LibGlobals.isNullOrEmpty(getClientProfileVo.getPhone())) {
            LibGlobals.showAlert(activity, "Mobile", "Please enter mobile number");
        } else if (getClientProfileVo.getPhone().length() != 10) {
            LibGlobals.showAlert(activity, "Mobile", "Mobile number should be 10 digits long.");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Supplied to the constructor; receives the change-password clicks forwarded by
     * onChangePasswordClick(View).
     */
    public interface OnClicksListener {
        void onChangePasswordClick();
    }
}
