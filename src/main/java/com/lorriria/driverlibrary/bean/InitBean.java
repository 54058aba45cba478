/*
 * Parsed init reply: configUrl picks html or zip mode, nativeConfig carries engine options, and
 * url and params stay plain strings.
 */
package com.lorriria.driverlibrary.bean;

/**
 * sdk服务器game.info返回的init信息
 */
public class InitBean {
    public ConfigUrl configUrl;
    public NativeConfig nativeConfig;
    public String url;
    public String params;

    /**
     * mode: "html" 或 "zip"；jsonUrl: zip模式的json地址
     */
    public static class ConfigUrl {
        public String mode;
        public String jsonUrl;
    }
}
