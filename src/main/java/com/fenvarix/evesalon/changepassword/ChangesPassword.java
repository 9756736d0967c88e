/*
 * Shows the change-password screen. It inflates the layout through its binding and creates one
 * empty ChangePasswordVo. That same instance goes both to the binding, which writes typed text
 * into it, and to a new ChangePasswordHandler, whose onChangePasswordClick the binding calls when
 * Save is tapped.
 */
package com.fenvarix.evesalon.changepassword;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.databinding.ChangepwdBinding;
import com.fenvarix.wacclientlib.handlers.ChangePasswordHandler;
import com.fenvarix.wacclientlib.pojos.ChangePasswordVo;

public class ChangesPassword extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ChangepwdBinding changepwdBinding= DataBindingUtil.setContentView(ChangesPassword.this,R.layout.changepwd);
        ChangePasswordVo changePasswordVo=new ChangePasswordVo();
        changepwdBinding.setChangePasswordVo(changePasswordVo);
        ChangePasswordHandler changePasswordHandler=new ChangePasswordHandler(ChangesPassword.this,changePasswordVo);
        changepwdBinding.setChangePasswordHandler(changePasswordHandler);

        // Gives the included header this activity and a fixed title string.
        changepwdBinding.header.setActivityAndTitle(ChangesPassword.this,"Change Password");
    }
}
