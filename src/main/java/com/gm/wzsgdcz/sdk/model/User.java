package com.gm.wzsgdcz.sdk.model;

import java.io.Serializable;

/**
 * A logged-in account as the SDK server reports it; kept in Config and saved to a file by
 * FileUserInfoManager.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private String token;
    private String uid;
    private String nickname;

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String toString() {
        return "User{uid=" + uid + ", nickname=" + nickname + ", token=" + token + "}";
    }
}
