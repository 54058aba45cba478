/*
 * Login data handed back to the page by modoLogin: app id, open id, signature and timestamp, all
 * kept as strings behind plain getters and setters, with no checks or derived values here.
 */
package com.lorriria.driverlibrary.bean;

/**
 * modoLogin返回给页面的登录信息
 */
public class Userinfo {
    private String appId;
    private String openId;
    private String signature;
    private String timestamp;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
