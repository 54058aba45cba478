package com.lorriria.driverlibrary.bean;

/**
 * modoPlayVideo的data：adType 11 banner, 12 插屏, 13 激励视频
 */
public class AdBean {
    public Integer adType;
    public Object extra;
}
