/*
 * A ProgressDialog made non-cancelable by both constructors through initialize(), so the back key
 * cannot dismiss it and the code that shows it must dismiss it.
 */
package com.fenvarix.wacclientlib.customviews;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog
{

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
