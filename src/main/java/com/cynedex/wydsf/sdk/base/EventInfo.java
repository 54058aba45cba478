/*
 * Defines the string keys that the SDK reports as tracking events. Each constant's value is the
 * same text as its name, so the key that is sent matches the identifier used in code.
 */
package com.cynedex.wydsf.sdk.base;

/**
 * Names ending in WHOLE mark a whole screen or stage being shown, and the ones ending in BUTTON
 * mark individual taps within that screen.
 */
public class EventInfo {
    public static final String CREATA_CHARACTER_WHOLE = "CREATA_CHARACTER_WHOLE";
    public static final String GAME_MAIN_INTERFACE_WHOLE = "GAME_MAIN_INTERFACE_WHOLE";
    public static final String GAME_DOREADY_WHOLE = "GAME_DOREADY_WHOLE";
    public static final String NORMAL_LOGIN_WHOLE = "NORMAL_LOGIN_WHOLE";
    public static final String NORMAL_LOGIN_FACEBOOK_LOGIN_BUTTON = "NORMAL_LOGIN_FACEBOOK_LOGIN_BUTTON";
    public static final String NORMAL_LOGIN_GOOGLE_LOGIN_BUTTON = "NORMAL_LOGIN_GOOGLE_LOGIN_BUTTON";
    public static final String NORMAL_LOGIN_FINE_LOGIN_BUTTON = "NORMAL_LOGIN_FINE_LOGIN_BUTTON";
    public static final String NORMAL_LOGIN_CS_BUTTON = "NORMAL_LOGIN_CS_BUTTON";
    public static final String NORMAL_LOGIN_VISITOR_LOGIN_BUTTON = "NORMAL_LOGIN_VISITOR_LOGIN_BUTTON";
    public static final String VISITOR_LOGIN_VISITOR_VISIT_BUTTON = "VISITOR_LOGIN_VISITOR_VISIT_BUTTON";
    public static final String VISITOR_LOGIN_CANCEL_BUTTON = "VISITOR_LOGIN_CANCEL_BUTTON";
    public static final String VISITOR_LOGIN_WHOLE = "VISITOR_LOGIN_WHOLE";
    public static final String CS_WHOLE = "CS_WHOLE";
    public static final String CS_EMAIL_BUTTON = "CS_EMAIL_BUTTON";
    public static final String CS_LEAVE_MESSAGE_BUTTON = "CS_LEAVE_MESSAGE_BUTTON";
    public static final String CS_MESSENGER_BUTTON = "CS_MESSENGER_BUTTON";
    /**
     * Lowercase category values that tell whether an event came from a click or from a whole
     * screen.
     */
    public static final String TYPE_CLICK = "click";
    public static final String TYPE_WHOLE = "whole";
    /**
     * Ad request, match and reward milestone keys, split by ad network.
     */
    public static final String AF_FAN_ADS_REQUESTS = "AF_FAN_ADS_REQUESTS";
    public static final String AF_FAN_REWARDED_COMPLETES = "AF_FAN_REWARDED_COMPLETES";
    public static final String AF_FAN_MATCHED_REQUESTS = "AF_FAN_MATCHED_REQUESTS";
    public static final String AF_ADMOB_ADS_REQUESTS = "AF_ADMOB_ADS_REQUESTS";
    public static final String AF_ADMOB_MATCHED_REQUESTS = "AF_ADMOB_MATCHED_REQUESTS";
    public static final String AF_ADMOB_REWARDED_STARTS = "AF_ADMOB_REWARDED_STARTS";
    public static final String AF_ADMOB_REWARDED_COMPLETES = "AF_ADMOB_REWARDED_COMPLETES";


    /**
     * The same ad milestones as the AF_ group, under the FB_ prefix.
     */
    public static final String FB_FAN_ADS_REQUESTS = "FB_FAN_ADS_REQUESTS";
    public static final String FB_FAN_REWARDED_COMPLETES = "FB_FAN_REWARDED_COMPLETES";
    public static final String FB_FAN_MATCHED_REQUESTS = "FB_FAN_MATCHED_REQUESTS";
    public static final String FB_ADMOB_ADS_REQUESTS = "FB_ADMOB_ADS_REQUESTS";
    public static final String FB_ADMOB_MATCHED_REQUESTS = "FB_ADMOB_MATCHED_REQUESTS";
    public static final String FB_ADMOB_REWARDED_STARTS = "FB_ADMOB_REWARDED_STARTS";
    public static final String FB_ADMOB_REWARDED_COMPLETES = "FB_ADMOB_REWARDED_COMPLETES";

    /**
     * Single events without a screen or button, sent when the app is installed through Google Play
     * or when the device is activated.
     */
    public static final String GOOGLEPLAY_INSTALL_SUCCESS = "GOOGLEPLAY_INSTALL_SUCCESS";

    public static final String DEVICE_ACTIVATED = "DEVICE_ACTIVATED";

}
