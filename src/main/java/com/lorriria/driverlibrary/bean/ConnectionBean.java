/*
 * T is the type the data field holds; the other three fields are plain strings.
 */
package com.lorriria.driverlibrary.bean;

/**
 * 页面与native之间的消息：{"event":"...","data":{...},"callbackName":"...","err":"..."}
 */
public class ConnectionBean<T> {
    public String event;
    public T data;
    public String callbackName;
    public String err;
}
