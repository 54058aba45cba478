// Stand-in for the Facebook SDK core: FacebookSdk keeps the application context it is initialised with.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {

    private static volatile Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        Log.i("FacebookSdk", "sdkInitialize " + applicationContext.getPackageName());
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
