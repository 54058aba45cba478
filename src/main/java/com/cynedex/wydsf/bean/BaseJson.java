/*
 * Generic response wrapper that holds a payload, a numeric status and a message; a status of 1
 * counts as success.
 */
package com.cynedex.wydsf.bean;

import java.io.Serializable;

public class BaseJson<T> implements Serializable {


    private T data;

    private Integer status;

    private String msg;

    public BaseJson() {
    }

    public T getData() {
        return data;
    }

    public Integer getCode() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return status.equals(1);
    }
}
