/*
 * A ProgressDialog whose two constructors both call initialize, so every instance is
 * non-cancelable and the back key cannot dismiss it.
 */
package com.fenvarix.evesalon.customviews;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog {
    public CustomProgressDialog(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        setCancelable(false);
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        initialize();
    }
}
