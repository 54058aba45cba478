/*
 * Three boolean engine switches, each false unless set.
 */
package com.lorriria.driverlibrary.bean;

/**
 * egret引擎配置
 */
public class NativeConfig {
    public boolean showFPS;
    public boolean disableNativeRender;
    public boolean clearCache;
}
