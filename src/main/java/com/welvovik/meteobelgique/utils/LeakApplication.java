/*
 * Application subclass with a static lookup of its RefWatcher field. getRefWatcher casts the
 * context's application context to LeakApplication, so it needs this class to be the app's
 * Application.
 */
package com.welvovik.meteobelgique.utils;

import android.app.Application;
import android.content.Context;

import com.squareup.leakcanary.RefWatcher;

public class LeakApplication extends Application {

    private RefWatcher refWatcher;

    public static RefWatcher getRefWatcher(Context context) {
        LeakApplication application = (LeakApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
