// Stand-in for the Facebook SDK app events: AppEventsLogger writes each event to the log (tag "AppEventsLogger").
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp " + context.getPackageName());
    }

    /**
     * Events only reach the log here; the real logger sends them to Facebook.
     */
    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder sb = new StringBuilder();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                sb.append(' ').append(key).append('=').append(parameters.getString(key));
            }
        }
        Log.i(TAG, "logEvent " + eventName + sb);
    }
}
