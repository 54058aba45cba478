package com.cynedex.wydsf.sdk.permission;

/**
 * Request codes of the permission requests.
 */
public class PermissionUtils {
    /**
     * The launcher's request for storage and phone permissions.
     */
    public static final int ResultCode1 = 100;
}
