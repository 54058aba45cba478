/*
 * Reads the zip-mode JSON file over HTTP on a worker thread and hands back its zip path and
 * version. parseHost gives the directory address that the zip path is relative to. Both callbacks
 * run on that worker thread, not on the main thread.
 */
package com.lorriria.driverlibrary.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * zip模式的json：{"zip":"game.zip","version":"1.0.0"}，zip为相对于json所在目录的路径
 */
public class ParseJsonUtil {

    private static final String TAG = "ParseJsonUtil";

    /**
     * 地址到最后一个"/"（含），如 "http://h/game/game.json" 得 "http://h/game/"；没有"/"时为空
     */
    public String parseHost(String url) {
        // A null address gives an empty string rather than throwing.
        if (url == null) {
            return "";
        }
        int end = url.lastIndexOf('/');
        if (end < 0) {
            return "";
        }
        return url.substring(0, end + 1);
    }

    /**
     * 在子线程读取json，成功回调parseSuccess(zip路径, 版本)，否则parseFail(原因)
     */
    public void parseFileJsonOnLine(final String url, final ParseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String zip;
                String version;
                try {
                    JSONObject json = new JSONObject(get(url));
                    // optString yields an empty string for a missing key, so a missing version is
                    // passed on as empty and a missing zip is caught below.
                    zip = json.optString("zip");
                    version = json.optString("version");
                } catch (Exception e) {
                    LogUtil.e(TAG, "json读取失败：" + e);
                    callback.parseFail(String.valueOf(e));
                    return;
                }
                if (TextUtils.isEmpty(zip)) {
                    callback.parseFail("json没有zip");
                    return;
                }
                callback.parseSuccess(zip, version);
            }
        }).start();
    }

    private String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The whole body is buffered first and then decoded as UTF-8.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public interface ParseCallback {
        /**
         * jsonResult receives the zip path and jsonAppVers the version, which may be empty.
         */
        void parseSuccess(String jsonResult, String jsonAppVers);

        void parseFail(String failStr);
    }
}
