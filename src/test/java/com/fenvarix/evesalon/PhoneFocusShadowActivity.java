package com.fenvarix.evesalon;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part: on a phone, getCurrentFocus() is the view the window's layout focused (ContactForm relies on it in
 * onCreate); Robolectric's ShadowActivity answers only what a test set. Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class PhoneFocusShadowActivity extends ShadowActivity {

    @Implementation
    protected View getCurrentFocus() {
        View set = super.getCurrentFocus();
        return set != null ? set : realActivity.getWindow().getDecorView().findFocus();
    }
}
