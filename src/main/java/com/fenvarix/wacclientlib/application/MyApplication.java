package com.fenvarix.wacclientlib.application;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for library code that is given none (LibServerMethod.getUdid).
 */
public class MyApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
