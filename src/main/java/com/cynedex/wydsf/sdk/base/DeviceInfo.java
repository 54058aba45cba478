/*
 * Static helpers that read hardware details from the system: the Wi-Fi MAC address, the device
 * model and manufacturer from Build, and the telephony device id when READ_PHONE_STATE is granted.
 */
package com.cynedex.wydsf.sdk.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

public class DeviceInfo {
    /**
     * 获取Mac地址
     */
    public static String getLocalMacAddress(Context cont) {
        String macSerial = "";
        try {
            WifiManager wifi = (WifiManager) cont
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    macSerial = info.getMacAddress();
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } catch (Exception ex) {
            // On failure this returns a fixed message followed by the exception text, not an empty
            // string, so callers cannot use emptiness alone to detect an error.
            return " 获取本机mac地址出错,请保证是WIFI,或者请重新打开网络!\n" + ex.getMessage();
        }
        return macSerial;
    }

    public static String getDeviceModelName() {
        return Build.MODEL;
    }

    public static String getDeviceManufacturerName() {
        return Build.MANUFACTURER;
    }

    public static String getIMEI(Context context) {

        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                 return "";
            }
           // String.valueOf turns a null device id into the text "null"; any exception falls
           // through to the empty return below.
           return String.valueOf(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        } catch (Exception e) {
        }
        return "";
    }
}
