package com.cynedex.wydsf;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.cynedex.wydsf.sdk.GMSDK;

/**
 * Sets up the Facebook SDK first, since GMSDK.initApplication reads its application context.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);
        GMSDK.initApplication(this);
    }
}
