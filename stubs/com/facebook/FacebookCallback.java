// Stand-in for the Facebook SDK core: FacebookCallback, the login result listener.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
