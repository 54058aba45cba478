// Stand-in for the maker's utility library com.gm88.gmutils: UCommUtil, request parameter logging and URL building.
package com.gm88.gmutils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UCommUtil {

    private static final String TAG = "UCommUtil";

    public static void testMapInfo(Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            SDKLog.d(TAG, e.getKey() + " = " + e.getValue());
        }
    }

    /** The address followed by "?" and the parameters as a URL-encoded query. */
    public static String buildUrl(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url + "?" + sb;
    }
}
