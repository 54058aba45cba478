package com.cynedex.wydsf.sdk.model;

/**
 * Kept in Config only; nothing reads a member of it.
 */
public class Shareinfo {
}
