/*
 * Builds form-parameter maps for each backend action (login, account linking, order creation, game
 * info, role updates, logging) and posts them asynchronously through HttpInvoker to one SDK API
 * endpoint, each under an "action" key. Request fields come from the shared Config singleton (game
 * id, advertising id, promote name, current user token) and from device values. The fast and token
 * login handlers write the returned user back into Config and FileUserInfoManager. A successful
 * login can trigger follow-up work: retention events through doAppflyerLeft when the response has
 * a non-zero days count, and for new users a second request, doGetLoginType, whose result drives
 * the registration events in doAppflyerRegist. Results reach callers through HttpRequestCallback
 * onSuccess/onFail, while the activation and logging calls ignore the response.
 */
package com.cynedex.wydsf.sdk.manager;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;
import com.gm88.gmutils.http.HttpInvoker.OnResponsetListener;
import com.cynedex.wydsf.R;
import com.cynedex.wydsf.sdk.GMSDK;
import com.cynedex.wydsf.sdk.UserControl;
import com.cynedex.wydsf.sdk.base.Config;
import com.cynedex.wydsf.sdk.base.DeviceInfo;
import com.cynedex.wydsf.sdk.base.GMActionCode;
import com.cynedex.wydsf.sdk.listenner.HttpRequestCallback;
import com.cynedex.wydsf.sdk.model.Game;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: GmHttpManager.java
 * @Package com.cynedex.wydsf.sdk.manager
 * @Description: http请求类
 */

public class GmHttpManager {

    /**
     * Log tag shared by every method here; it is the fully qualified class name rather than a
     * short label.
     */
    private static final String TAG = GmHttpManager.class.getName();

    //快速登录
    public static void doFastLogin(final Context context, final HttpRequestCallback callback) {
        // Fast login identifies the player by device rather than by credentials: the server
        // receives the device number, model, brand, advertising id and promote name, and on
        // success returns a token, uid and nickname.
        Map<String, String> params = new HashMap<>();
        params.put("action", "user.fastlogin");
        // Falls back to the Android ID when no device number is stored, so an empty device number
        // is not sent; e.g. getDeviceNo() returning "" sends getAndroidID() instead. doActiveGame
        // and doTokenLogin repeat the same fallback.
        params.put("device_no", Config.getDeviceNo().equals("") ? Config.getAndroidID() : Config.getDeviceNo());
        params.put("game_id", Config.getInstance().getGameId());
        params.put("phone_model", Build.MODEL);
        params.put("phone_brand", Build.BRAND);
        params.put("gaid", Config.getInstance().getAd());
        params.put("promote", Config.getInstance().getPromoteName());

        UCommUtil.testMapInfo(params);
        // The request is logged as a full URL with its parameters for debugging, while the call
        // below sends the same map as a POST.
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl("https://sdk-api.example/api/index.php", params));
        // postAsync returns at once and everything after login happens in OnResponse, so the
        // caller learns the outcome only through the callback or the login-failed message.
        new HttpInvoker().postAsync("https://sdk-api.example/api/index.php", params, new OnResponsetListener() {

            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "result：" + result);
                    // This fixed text is treated as a transport failure and becomes onFail with an
                    // empty message; testing it first keeps it away from the JSON parser, which
                    // would throw on it and take the catch path instead.
                    if (result.equals("网络请求数据失败")) {
                        callback.onFail("");
                    } else {
                        JSONObject data = new JSONObject(result);
                        // getBoolean, getString and getInt throw when a key is missing, so a
                        // success body lacking token, uid, nickname, days or new_user lands in the
                        // catch block even though status was true.
                        if (data.getBoolean("status")) {
                            User user = new User();
                            user.setToken(data.getString("token"));
                            user.setUid(data.getString("uid"));
                            user.setNickname(data.getString("nickname"));
                            // The user must be stored in Config before doGetLoginType runs,
                            // because that request reads its token from Config's current user.
                            Config.getInstance().setmUser(user);
                            // The same User is also handed to FileUserInfoManager.saveUser
                            // alongside the in-memory Config copy.
                            FileUserInfoManager.getInstance().saveUser(user);
                            // Zero skips the retention call, and doAppflyerLeft itself only reacts
                            // to 2, 3 or 7, so e.g. days 5 passes this test but logs nothing.
                            if (data.getInt("days") != 0) {
                                doAppflyerLeft(data.getInt("days"));
                            }
                            // Only a newly created account triggers the second request that
                            // fetches the login type for registration events; it is asynchronous
                            // and does not delay onSuccess.
                            if (data.getBoolean("new_user")) {
                                doGetLoginType();
                            }
                            // The raw JSON body is handed to the caller, which can read fields
                            // beyond the three stored here.
                            callback.onSuccess(result);
                        } else {
                            // A status of false reaches both the callback, with an empty message,
                            // and the UserControl login-failed action.
                            callback.onFail("");
                            UserControl.sendMsg(GMActionCode.ACTION_LOGIN_FAILED, "ACTION_LOGIN_FAILED");
                        }
                    }
                } catch (Exception e) {
                    // Parse errors, missing keys and exceptions thrown from inside the callback
                    // all end here; this path sends the login-failed action but does not call the
                    // callback.
                    SDKLog.e(TAG, "activite error...", e);
                    UserControl.sendMsg(GMActionCode.ACTION_LOGIN_FAILED, "ACTION_LOGIN_FAILED");
                }
            }
        });
    }

    /**
     * Reports a game activation for this device; the response handler is empty, so neither success
     * nor failure is observed and there is no callback.
     */
    public static void doActiveGame(final Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "system.active");
        params.put("game_id", Config.getInstance().getGameId());
        params.put("device_no", Config.getDeviceNo().equals("") ? Config.getAndroidID() : Config.getDeviceNo());
        // Unlike the login calls this also sends the IMEI, read through Config with the given
        // context.
        params.put("imei", Config.getIMEI(context));
        // Unix time in whole seconds: integer division drops the milliseconds, e.g. 1234567 ms
        // gives "1234".
        params.put("ts", "" + System.currentTimeMillis() / 1000);
        params.put("gaid", Config.getInstance().getAd());
        // The promote name goes out under promote_id here, while the other requests use the key
        // promote.
        params.put("promote_id", Config.getInstance().getPromoteName());

        UCommUtil.testMapInfo(params);
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl("https://sdk-api.example/api/index.php", params));
        new HttpInvoker().postAsync("https://sdk-api.example/api/index.php", params, new OnResponsetListener() {

            @Override
            public void OnResponse(String result) {

            }
        });
    }

    //token登录
    public static void doTokenLogin(String token, final HttpRequestCallback callback) {
        // Token login re-authenticates a user with a token the caller already holds; the device
        // fields and the response handling match doFastLogin.
        Map<String, String> params = new HashMap<>();
        params.put("action", "user.login_by_token");
        params.put("token", token);
        params.put("phone_model", Build.MODEL);
        params.put("phone_brand", Build.BRAND);
        params.put("game_id", Config.getInstance().getGameId());
        params.put("gaid", Config.getInstance().getAd());
        params.put("device_no", Config.getDeviceNo().equals("") ? Config.getAndroidID() : Config.getDeviceNo());
        params.put("promote", Config.getInstance().getPromoteName());

        UCommUtil.testMapInfo(params);
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl("https://sdk-api.example/api/index.php", params));
        new HttpInvoker().postAsync("https://sdk-api.example/api/index.php", params, new OnResponsetListener() {

            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "result：" + result);
                    if (result.equals("网络请求数据失败")) {
                        callback.onFail("");
                    } else {
                        JSONObject data = new JSONObject(result);
                        // On success the token from the response, not the one sent, is what ends
                        // up stored, since the new User is built from the response and saved
                        // before the callback fires.
                        if (data.getBoolean("status")) {
                            User user = new User();
                            user.setToken(data.getString("token"));
                            user.setUid(data.getString("uid"));
                            user.setNickname(data.getString("nickname"));
                            Config.getInstance().setmUser(user);
                            FileUserInfoManager.getInstance().saveUser(user);
                            if (data.getInt("days") != 0) {
                                doAppflyerLeft(data.getInt("days"));
                            }
                            // As in doFastLogin, setmUser above must come before this call, since
                            // doGetLoginType reads the token from Config's current user.
                            if (data.getBoolean("new_user")) {
                                doGetLoginType();
                            }
                            callback.onSuccess(result);
                        } else {
                            callback.onFail("");
                            UserControl.sendMsg(GMActionCode.ACTION_LOGIN_FAILED, "ACTION_LOGIN_FAILED");
                        }
                    }
                } catch (Exception e) {
                    // As in doFastLogin, failures reaching this catch send only the login-failed
                    // action.
                    SDKLog.e(TAG, "activite error...", e);
                    UserControl.sendMsg(GMActionCode.ACTION_LOGIN_FAILED, "ACTION_LOGIN_FAILED");
                }
            }
        });
    }

    //facebook登录
    public static void doFacebookLogin(String openCode, final HttpRequestCallback callback) {
        // Links a Facebook account via user.connect: open_code goes as given, and the Facebook
        // credentials are read from Config's stored Facebook user, so getmFaceUser() must be set
        // before this call.
        Map<String, String> params = new HashMap<>();
        params.put("action", "user.connect");
        params.put("open_code", openCode);
        // open_data is a JSON object serialized to a string inside the form map, e.g.
        // {"access_token":"...","id":"...","app_id":"..."}; the LINE and Google methods put
        // differently shaped objects under the same key.
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("access_token", Config.getInstance().getmFaceUser().getToken());
            jsonobj.put("id", Config.getInstance().getmFaceUser().getUid());
            jsonobj.put("app_id", Config.getInstance().getmFaceUser().getAppid());

        } catch (JSONException e) {
            // A JSONException only prints its stack trace, and open_data is still sent with
            // whatever fields were added before it.
            e.printStackTrace();
        }
        params.put("phone_model", Build.MODEL);
        params.put("phone_brand", Build.BRAND);
        params.put("gaid", Config.getInstance().getAd());
        params.put("open_data", jsonobj.toString());
        params.put("game_id", Config.getInstance().getGameId());
        params.put("promote", Config.getInstance().getPromoteName());

        UCommUtil.testMapInfo(params);
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl("https://sdk-api.example/api/index.php", params));
        new HttpInvoker().postAsync("https://sdk-api.example/api/index.php", params, new OnResponsetListener() {

            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "result：" + result);
                    if (result.equals("网络请求数据失败")) {
                        callback.onFail("");
                    } else {
                        JSONObject data = new JSONObject(result);
                        if (data.getBoolean("status")) {
                            // No User is built or stored here, unlike fast and token login;
                            // onSuccess runs first and only then are days and new_user read, so a
                            // missing key there throws after onSuccess and also sends the
                            // login-failed action.
                            callback.onSuccess(result);
                            if (data.getInt("days") != 0) {
                                doAppflyerLeft(data.getInt("days"));
                            }
                            if (data.getBoolean("new_user")) {
                                // doGetLoginType reads the token from Config's current user, which
                                // this method does not set, so it uses whatever user is stored
                                // when it runs.
                                doGetLoginType();
                            }
                        } else {
                            callback.onFail("");
                            UserControl.sendMsg(GMActionCode.ACTION_LOGIN_FAILED, "ACTION_LOGIN_FAILED");
                        }
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                    UserControl.sendMsg(GMActionCode.ACTION_LOGIN_FAILED, "ACTION_LOGIN_FAILED");
                }
            }
        });
    }

    //line 登录
    public static void doLINELogin(String accessToken, String userID, String displayName, String openCode, final HttpRequestCallback callback) {
        // LINE account link through the same user.connect action as the Facebook flow, but the
        // credentials come from the arguments rather than from Config.
        Map<String, String> params = new HashMap<>();
        params.put("action", "user.connect");
        params.put("open_code", openCode);
        params.put("gaid", Config.getInstance().getAd());
        // Keys here are camelCase (accessToken, userID, displayName), unlike the Facebook object,
        // so the shape of open_data depends on which connect method built it.
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("accessToken", accessToken);
            jsonobj.put("userID", userID);
            jsonobj.put("displayName", displayName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("phone_model", Build.MODEL);
        params.put("phone_brand", Build.BRAND);
        params.put("open_data", jsonobj.toString());
        params.put("game_id", Config.getInstance().getGameId());
        params.put("promote", Config.getInstance().getPromoteName());

        UCommUtil.testMapInfo(params);
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl("https://sdk-api.example/api/index.php", params));
        new HttpInvoker().postAsync("https://sdk-api.example/api/index.php", params, new OnResponsetListener() {

            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "result：" + result);
                    if (result.equals("网络请求数据失败")) {
                        callback.onFail("");
                    } else {
                        JSONObject data = new JSONObject(result);
                        if (data.getBoolean("status")) {
                            // Handling matches doFacebookLogin: no user is stored, and onSuccess
                            // fires before days and new_user are read.
                            callback.onSuccess(result);
                            if (data.getInt("days") != 0) {
                                doAppflyerLeft(data.getInt("days"));
                            }
                            if (data.getBoolean("new_user")) {
                                doGetLoginType();
                            }
                        } else {
                            callback.onFail("");
                            UserControl.sendMsg(GMActionCode.ACTION_LOGIN_FAILED, "ACTION_LOGIN_FAILED");
                        }
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                    UserControl.sendMsg(GMActionCode.ACTION_LOGIN_FAILED, "ACTION_LOGIN_FAILED");
                }
            }
        });
    }

    //google 登录
    public static void doGoogleLogin(String userID, String clientID, String idToken, String openCode, final HttpRequestCallback callback) {
        // Google account link via user.connect, with userID, clientID and idToken packed into
        // open_data as a JSON string.
        Map<String, String> params = new HashMap<>();
        params.put("action", "user.connect");
        params.put("open_code", openCode);
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("userID", userID);
            jsonobj.put("clientID", clientID);
            jsonobj.put("idToken", idToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("phone_model", Build.MODEL);
        params.put("phone_brand", Build.BRAND);
        params.put("gaid", Config.getInstance().getAd());
        params.put("open_data", jsonobj.toString());
        params.put("game_id", Config.getInstance().getGameId());
        params.put("promote", Config.getInstance().getPromoteName());

        UCommUtil.testMapInfo(params);
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl("https://sdk-api.example/api/index.php", params));
        new HttpInvoker().postAsync("https://sdk-api.example/api/index.php", params, new OnResponsetListener() {

            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "result：" + result);
                    if (result.equals("网络请求数据失败")) {
                        callback.onFail("");
                    } else {
                        JSONObject data = new JSONObject(result);
                        if (data.getBoolean("status")) {
                            // Same response handling as the Facebook and LINE flows, including the
                            // callback running before the retention and new-user checks.
                            callback.onSuccess(result);
                            if (data.getInt("days") != 0) {
                                doAppflyerLeft(data.getInt("days"));
                            }
                            if (data.getBoolean("new_user")) {
                                doGetLoginType();
                            }
                        } else {
                            callback.onFail("");
                            UserControl.sendMsg(GMActionCode.ACTION_LOGIN_FAILED, "ACTION_LOGIN_FAILED");
                        }
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                    UserControl.sendMsg(GMActionCode.ACTION_LOGIN_FAILED, "ACTION_LOGIN_FAILED");
                }
            }
        });
    }

    //创建订单
    public static void doCreatOrder(final Context context, String notifyUrl, String name, String coins, String developerInfo, long roleId, int serverId, final HttpRequestCallback callback) {
        // Creates a payment order for the logged-in user; the token comes from Config's current
        // user, so getmUser() must be non-null before calling or this line throws.
        Map<String, String> params = new HashMap<>();
        params.put("action", "order.create");
        params.put("token", Config.getInstance().getmUser().getToken());
        params.put("coins", coins);
        params.put("notify_url", notifyUrl);
        params.put("developerinfo", developerInfo);
        params.put("game_id", Config.getInstance().getGameId());
        params.put("item_name", name);
        params.put("gaid", Config.getInstance().getAd());
        // Numeric ids are sent as decimal strings, e.g. roleId 42L becomes "42" and serverId 7
        // becomes "7".
        params.put("roleid", roleId + "");
        params.put("serverid", serverId + "");
        params.put("promote", Config.getInstance().getPromoteName());

        UCommUtil.testMapInfo(params);
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl("https://sdk-api.example/api/index.php", params));
        new HttpInvoker().postAsync("https://sdk-api.example/api/index.php", params, new OnResponsetListener() {

            @Override
            public void OnResponse(String result) {
                try {
                    // An empty body ends the handler with no callback and no toast; the
                    // network-failure text is not tested here, so it fails JSON parsing and goes
                    // to the catch.
                    if (result.isEmpty()) {
                        return;
                    }
                    SDKLog.d(TAG, "result：" + result);
                    JSONObject data = new JSONObject(result);
                    if (data.getBoolean("status")) {
                        callback.onSuccess(result);
                    } else {
                        // The server's errortext is passed on as the failure message; a missing
                        // errortext throws and falls through to the toast below.
                        callback.onFail(data.getString("errortext"));
                    }
                } catch (Exception e) {
                    // This path shows the order-creation-failed string on GMSDK's activity, using
                    // context only to look the string up; the callback is not called.
                    ToastHelper.toast(GMSDK.getActivity(), context.getResources().getString(R.string.gm_order_creat_failed));
                    SDKLog.e(TAG, "activite error...", e);
                }
            }
        });
    }

    //获取游戏链接
    public static void doGetGameURL(final HttpRequestCallback callback) {
        // Fetches game info for the current game id with the current user's token, so it also
        // needs a user stored in Config.
        Map<String, String> params = new HashMap<>();
        params.put("action", "game.info");
        params.put("id", Config.getInstance().getGameId());
        params.put("token", Config.getInstance().getmUser().getToken());
        params.put("promote", Config.getInstance().getPromoteName());

        UCommUtil.testMapInfo(params);
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl("https://sdk-api.example/api/index.php", params));
        new HttpInvoker().postAsync("https://sdk-api.example/api/index.php", params, new OnResponsetListener() {

            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "doGetGameURL result：" + result);
                    if (result.equals("网络请求数据失败")) {
                        callback.onFail("");
                    } else {
                        JSONObject data = new JSONObject(result);
                        if (data.getBoolean("status")) {
                            Game game = new Game();
                            game.setDown_url(data.getString("down_url"));
                            game.setGame_icon(data.getString("game_icon"));
                            game.setGame_name(data.getString("game_name"));
                            game.setPlay_link(data.getString("play_link"));
                            // The Game is stored in Config before down_url is checked, so it stays
                            // stored even when the call then reports failure.
                            Config.getInstance().setmGame(game);

                            // An empty down_url counts as failure even with status true; e.g.
                            // down_url "" stores the game but calls onFail. A missing down_url key
                            // throws from getString and is caught below.
                            if (data.getString("down_url") == null || data.getString("down_url").isEmpty()) {
                                callback.onFail("");
                            } else {
                                callback.onSuccess(result);
                            }
                        } else {
                            callback.onFail("");
                        }
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                    // Unlike the login calls, parse errors here do reach the callback, as onFail
                    // with an empty message.
                    callback.onFail("");
                }
            }
        });
    }

    /**
     * Posts a purchase result to a caller-supplied url instead of the fixed API endpoint, with no
     * action, game id or token attached; the three values are sent as given.
     */
    public static void doPostPaySucc(String url, int responseCode, String purchaseData, String dataSignature, final HttpRequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("RESPONSE_CODE", responseCode + "");
        params.put("INAPP_PURCHASE_DATA", purchaseData);
        params.put("INAPP_DATA_SIGNATURE", dataSignature);

        UCommUtil.testMapInfo(params);
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl(url, params));
        new HttpInvoker().postAsync(url, params, new OnResponsetListener() {

            @Override
            public void OnResponse(String result) {
                SDKLog.e(TAG, "doPostPaySucc OnResponse " + result);
                // Success requires the body to equal this exact text; e.g.
                // {"status":true,"message":"ok"}, or the same JSON with a space after a colon,
                // goes to onFail, which receives the raw body.
                if (result.equals("{\"status\":true,\"message\":\"success\"}")) {
                    callback.onSuccess("success");
                } else {
                    callback.onFail(result);
                }
            }
        });
    }

    //更新角色信息
    public static void doUpadateRole(String role_status, String game_level, String role_name, String server_id, String role_id) {
        // Sends the player's role state (status, level, name, server, role id) plus device info.
        Map<String, String> params = new HashMap<>();
        params.put("action", "system.update_role");
        params.put("game_id", Config.getInstance().getGameId());
        // The token is empty when Config reports no login, so this call can be made before login.
        params.put("token", Config.getInstance().isLogin() ? Config.getInstance().getmUser().getToken() : "");
        params.put("status", role_status);
        params.put("device_info", Config.getDeviceInfo());
        params.put("game_level", game_level);
        params.put("role_name", role_name);
        params.put("server_id", server_id);
        params.put("gaid", Config.getInstance().getAd());
        params.put("role_id", role_id);
        params.put("promote", Config.getInstance().getPromoteName());

        UCommUtil.testMapInfo(params);
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl("https://sdk-api.example/api/index.php", params));
        new HttpInvoker().postAsync("https://sdk-api.example/api/index.php", params, new OnResponsetListener() {

            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "doUpadateRole result：" + result);
                    JSONObject data = new JSONObject(result);
                    // The response is parsed only so that a non-JSON body or a missing status gets
                    // logged; the status value is discarded and nothing is reported to the caller.
                    data.getBoolean("status");
                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                }
            }
        });
    }

    /**
     * Records a completed registration in both Facebook app events and AppsFlyer with the same
     * method string; the only caller is doGetLoginType, after the server returns a login type for
     * a new user.
     */
    private static void doAppflyerRegist(String loginmethod) {
        //Facebook Event
        Bundle param_fb = new Bundle();
        param_fb.putString("fb_registration_method", loginmethod);
        // Both loggers receive GMSDK.getActivity() as their context at the moment the asynchronous
        // response is handled.
        AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent("fb_mobile_complete_registration", param_fb);

        //Appsflyer Event_registration
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_registration_method", loginmethod);
        AppsFlyerLib.getInstance().trackEvent(GMSDK.getActivity(), "af_complete_registration", eventValue);
    }

    /**
     * Maps the server's days value to a pair of retention events, one for Facebook and one for
     * AppsFlyer: 2 gives the next-day pair, 3 the third-day pair, 7 the weekday pair; any other
     * value, negatives included, matches no case and logs nothing.
     */
    private static void doAppflyerLeft(int days) {
        switch (days) {
            // Each case builds its own Bundle and map and ends with break, so exactly one pair is
            // sent per matching call.
            case 7://week_left_event
                Bundle param_fb = new Bundle();//facebook
                param_fb.putString("fb_success", "SUCCESS");
                AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent("fb_weekday_left", param_fb);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_success", "SUCCESS");
                AppsFlyerLib.getInstance().trackEvent(GMSDK.getActivity(), "af_weekday_left", eventValue);
                break;
            case 2://next_day_event
                Bundle param_night_fb = new Bundle();
                param_night_fb.putString("fb_success", "SUCCESS");
                AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent("fb_nextday_left", param_night_fb);
                Map<String, Object> eventValue_night = new HashMap<String, Object>();
                eventValue_night.put("af_success", "SUCCESS");
                AppsFlyerLib.getInstance().trackEvent(GMSDK.getActivity(), "af_nextday_left", eventValue_night);
                break;
            case 3://third_day_event
                Bundle param_third_day_fb = new Bundle();
                param_third_day_fb.putString("fb_success", "SUCCESS");
                AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent("fb_thirdday_left", param_third_day_fb);
                Map<String, Object> eventValue_third_day = new HashMap<String, Object>();
                eventValue_third_day.put("af_success", "SUCCESS");
                AppsFlyerLib.getInstance().trackEvent(GMSDK.getActivity(), "af_thirdday_left", eventValue_third_day);
                break;
        }
    }

    /**
     * Second request after a new user's login: asks the server for the login type and, on status
     * true, passes it to doAppflyerRegist. It reads the token from Config's current user at call
     * time.
     */
    private static void doGetLoginType() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "user.get_login_type");
        params.put("game_id", Config.getInstance().getGameId());
        params.put("token", Config.getInstance().getmUser().getToken());
        // The raw device number is sent here without the Android ID fallback used by the login
        // requests, so it may be empty.
        params.put("device_no", Config.getDeviceNo());
        params.put("gaid", Config.getInstance().getAd());

        new HttpInvoker().postAsync("https://sdk-api.example/api/index.php", params, new OnResponsetListener() {

            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "doGetLoginType result：" + result);
                    JSONObject data = new JSONObject(result);
                    // A status of false or any parse error means no registration event is logged,
                    // and nothing reaches the login callback.
                    if (data.getBoolean("status")) {
                        doAppflyerRegist(data.getString("login_type"));
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                }
            }
        });

    }

    //打点上传 ,统计
    public static void logClickEvent(String logtype, String page) {
        // Page logging: the token is empty when Config reports no login, so this can be sent at
        // any stage.
        SDKLog.d(TAG, "Config.getAd() :   " + Config.getInstance().getAd());
        Map<String, String> data = new HashMap<>();
        data.put("action", "system.user_log_page");
        data.put("game_id", Config.getInstance().getGameId());
        data.put("device_name", DeviceInfo.getDeviceModelName());
        data.put("device_manufacturer", DeviceInfo.getDeviceManufacturerName());
        data.put("token", Config.getInstance().isLogin() ? Config.getInstance().getmUser().getToken() : "");
        data.put("type", logtype);
        data.put("device_no", Config.getDeviceNo());
        data.put("android_id", Config.getAndroidID());
        data.put("gaid", Config.getInstance().getAd());
        data.put("promote", Config.getInstance().getPromoteName());
        data.put("page_name", page);
        data.put("os", "android");
        // os and version are literals sent with every log entry, not values read from Build.
        data.put("version", "14");

        UCommUtil.testMapInfo(data);
        // Fire-and-forget: the empty handler means a failed post is neither retried nor reported.
        new HttpInvoker().postAsync("https://sdk-api.example/api/index.php", data, new OnResponsetListener() {

            @Override
            public void OnResponse(String result) {

            }
        });
    }

    /**
     * Reports a payment problem with the caller's data string; payment_code is always "google",
     * and token and user_id go out empty when Config reports no login.
     */
    public static void logPayExceptionEvent(String data) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "order.exception");
        params.put("game_id", Config.getInstance().getGameId());
        params.put("payment_code", "google");
        params.put("data", data);
        params.put("device_no", Config.getDeviceNo());
        params.put("android_id", Config.getAndroidID());
        params.put("gaid", Config.getInstance().getAd());
        params.put("device_name", DeviceInfo.getDeviceModelName());
        params.put("device_manufacturer", DeviceInfo.getDeviceManufacturerName());
        params.put("token", Config.getInstance().isLogin() ? Config.getInstance().getmUser().getToken() : "");
        params.put("user_id", Config.getInstance().isLogin() ? Config.getInstance().getmUser().getUid() : "");

        params.put("promote", Config.getInstance().getPromoteName());
        params.put("os", "android");
        params.put("version", "14");


        UCommUtil.testMapInfo(params);
        // As with logClickEvent, the response is ignored.
        new HttpInvoker().postAsync("https://sdk-api.example/api/index.php", params, new OnResponsetListener() {

            @Override
            public void OnResponse(String result) {

            }
        });
    }

    /**
     * Requests share information for a share id and name using the current user's token, so a user
     * must be stored in Config.
     */
    public static void getShareInfo(String shareId, String name, final HttpRequestCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("action", "game.share");
        data.put("id", Config.getInstance().getGameId());
        data.put("token", Config.getInstance().getmUser().getToken());
        data.put("promote", Config.getInstance().getPromoteName());
        data.put("share_id", shareId);
        data.put("name", name);

        UCommUtil.testMapInfo(data);
        new HttpInvoker().postAsync("https://sdk-api.example/api/index.php", data, new OnResponsetListener() {

            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "getShareInfo result：" + result);
                    JSONObject data = new JSONObject(result);
                    // Only status true reaches the caller; onFail is never called by this method,
                    // so status false or a parse error leaves the callback uncalled.
                    if (data.getBoolean("status")) {
                        callback.onSuccess(result);
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                }
            }
        });
    }


}
