/*
 * Handles a change-password action for a form held in a ChangePasswordVo. onChangePasswordClick()
 * runs isValidationSuccess() first, and builds the request parameters only when it returns true.
 * It then calls the change-password service, whose URL ends with the salon id. The reply is parsed
 * into a NormalResponseVo: a true status shows its message and goes back, and any other status
 * shows the message and stays. Validation failures are reported by alerts rather than exceptions.
 */
package com.fenvarix.wacclientlib.handlers;

import android.app.Activity;

import com.fenvarix.wacclientlib.LibServerMethod;
import com.fenvarix.wacclientlib.constants.LibGlobals;
import com.fenvarix.wacclientlib.interfaces.ServiceResponseListener;
import com.fenvarix.wacclientlib.pojos.ChangePasswordVo;
import com.fenvarix.wacclientlib.pojos.NormalResponseVo;

import java.util.HashMap;

public class ChangePasswordHandler {
    private final Activity activity;
    /**
     * Its getters are read at click time, not in the constructor.
     */
    private final ChangePasswordVo changePasswordVo;

    public ChangePasswordHandler(Activity activity, ChangePasswordVo changePasswordVo) {
        this.activity = activity;
        this.changePasswordVo = changePasswordVo;
    }

    public void onChangePasswordClick() {
        LibGlobals.log(this, "onChangePasswordClick()");
        LibGlobals.log(this, "changePasswordVo : " + changePasswordVo);
        if (isValidationSuccess()) {
            // Only the old and new passwords go to the server; the confirm value is used only for
            // the local match check.
            HashMap<String, String> paramsHm = new HashMap<>();
            paramsHm.put("old_password", changePasswordVo.getOldPassword());
            paramsHm.put("new_password", changePasswordVo.getNewPassword());
            paramsHm.put("salon_id", LibGlobals.getSalonId());
            paramsHm.put("slc_id", LibGlobals.getSlcId(activity));
            LibServerMethod.makeServiceCall(activity, "https://service.example/wsuserlogin/change_password/" + LibGlobals.getSalonId(), paramsHm, new ServiceResponseListener() {
                @Override
                public void onServiceResponse(String response) {
                    LibGlobals.log(this, "ChangePasswordHandler :: response : " + response);
                    NormalResponseVo normalResponseVo = LibGlobals.getSpecificVo(response, NormalResponseVo.class);
                    if (normalResponseVo.getStatus()) {
                        LibGlobals.showAlertAndGoBack(activity, "", normalResponseVo.getMessage());
                    } else {
                        LibGlobals.showAlert(activity, "", normalResponseVo.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Checks run in order, and the first failure shows one alert and returns false, so each click
     * shows at most one message. Example: old "a1", new "b2" and confirm "b3" pass the empty
     * checks and stop at the mismatch alert.
     */
    private boolean isValidationSuccess() {
        boolean valid = false;
        if (LibGlobals.isNullOrEmpty(changePasswordVo.getOldPassword())) {
            LibGlobals.showAlert(activity, "", "Please enter old password");
        } else if (LibGlobals.isNullOrEmpty(changePasswordVo.getNewPassword())) {
            LibGlobals.showAlert(activity, "", "Please enter new password");
        } else if (LibGlobals.isNullOrEmpty(changePasswordVo.getConfirmPassword())) {
            LibGlobals.showAlert(activity, "", "Please enter confirm password");
        } else if (!changePasswordVo.getNewPassword().equals(changePasswordVo.getConfirmPassword())) {
            LibGlobals.showAlert(activity, "", "Confirm password doesn't match");
        } else if (changePasswordVo.getOldPassword().equals(changePasswordVo.getNewPassword())) {
            LibGlobals.showAlert(activity, "", "Password should not match with old password");
        } else {
            valid = true;
        }
        return valid;
    }
}
