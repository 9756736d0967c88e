/*
 * Holds the old, new and confirmation passwords as plain fields with getters and setters. It
 * extends BaseObservable, but no setter calls notifyPropertyChanged, so these setters send no
 * change notification to bound views.
 */
package com.fenvarix.wacclientlib.pojos;

import android.databinding.BaseObservable;

/**
 * The change-password form, two-way bound to the changepwd layout.
 */
public class ChangePasswordVo extends BaseObservable {
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
}
