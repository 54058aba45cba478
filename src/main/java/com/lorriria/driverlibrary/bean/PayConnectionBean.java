/*
 * Wraps the payment fields in data, matching the message's data key.
 */
package com.lorriria.driverlibrary.bean;

/**
 * modoPay消息，data为支付信息
 */
public class PayConnectionBean {
    public PayBean data;
}
