/*
 * One log message: its level name and its text, both strings.
 */
package com.lorriria.driverlibrary.bean;

/**
 * LOG接口的消息
 */
public class LogBean {
    public String logLvl;
    public String text;
}
