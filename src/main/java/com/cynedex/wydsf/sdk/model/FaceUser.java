package com.cynedex.wydsf.sdk.model;

/**
 * The Facebook login result (access token, user id, application id) that user.connect sends.
 */
public class FaceUser {
    private String token;
    private String uid;
    private String appid;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
