/*
 * Plain holder of two public string fields, a status and a resource URL.
 */
package com.cynedex.wydsf.bean;

public class UrlBean
{
    public String status;
    public String resUrl;
}
