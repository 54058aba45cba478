// Stand-in for the Facebook SDK login: LoginManager keeps the registered login callback.
package com.facebook.login;

import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        Log.i("LoginManager", "registerCallback");
        this.callback = callback;
    }
}
