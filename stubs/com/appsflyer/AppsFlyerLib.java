// Stand-in for the AppsFlyer SDK (install and event tracker): AppsFlyerLib writes init, startTracking and
// each event to the log (tag "AppsFlyerLib").
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        Log.i(TAG, "init " + devKey + " " + (context == null ? null : context.getPackageName()));
        return this;
    }

    public void startTracking(Application application) {
        Log.i(TAG, "startTracking " + devKey + " " + application.getPackageName());
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }
}
