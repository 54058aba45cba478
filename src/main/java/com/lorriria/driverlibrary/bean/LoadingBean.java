/*
 * Progress as cur out of total, with two display strings.
 */
package com.lorriria.driverlibrary.bean;

/**
 * runProgress的data
 */
public class LoadingBean {
    public int total;
    public int cur;
    public String proText;
    public String tipText;
}
