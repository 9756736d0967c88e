package com.fenvarix.evesalon.header;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The title bar of Header over a screen's own background (e-gift card screens).
 */
public class HeaderTransparent extends Header {

	public HeaderTransparent(Context context, AttributeSet attrs) {
		super(context, attrs);
		getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
	}

	public void connectThisActivityAndTitle(Activity activity, String t) {
		setActivityAndTitle(activity, t);
	}
}
