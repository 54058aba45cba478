/*
 * Payment fields from the page. Ids, amount and signature stay strings, roleId may be null and
 * serverId defaults to 0.
 */
package com.lorriria.driverlibrary.bean;

/**
 * modoPay的data
 */
public class PayBean {
    public String cp_order_id;
    public String openid;
    public String appid;
    public String order_name;
    public String order_amount;
    public String notify_url;
    public String signature;
    public String timestamp;
    public Long roleId;
    public int serverId;
}
