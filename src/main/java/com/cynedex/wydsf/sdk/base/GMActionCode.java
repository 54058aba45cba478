package com.cynedex.wydsf.sdk.base;

/**
 * 回调接口动作码
 */
public class GMActionCode {
    //初始化成功
    public static final int ACTION_INIT_SUCC = 100;
    //初始化失败
    public static final int ACTION_INIT_FAILED = 101;
    //支付成功
    public static final int ACTION_PAY_SUCC = 200;
    //支付取消
    public static final int ACTION_PAY_CANCEL = 201;
    //支付失败
    public static final int ACTION_PAY_FAILED = 202;
    //登陆成功
    public static final int ACTION_LOGIN_SUCC = 110;
    //登陆取消
    public static final int ACTION_LOGIN_CANCEL = 111;
    //登陆失败
    public static final int ACTION_LOGIN_FAILED = 112;
    //注销成功
    public static final int ACTION_LOGOUT_SUCC = 115;
    //注销失败
    public static final int ACTION_LOGOUT_FAILED = 116;
    //游戏退出
    public static final int ACTION_GAME_EXIT = 400;



}
