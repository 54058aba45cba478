// Stand-in for the maker's utility library com.gm88.gmutils: HttpInvoker, a form POST on a worker thread.
// The system property "sdk.server" (e.g. http://127.0.0.1:8765) replaces scheme, host and port of every address.
package com.gm88.gmutils.http;

import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpInvoker {

    private static final String TAG = "HttpInvoker";
    private static final String FAILED = "网络请求数据失败";

    public interface OnResponsetListener {
        void OnResponse(String result);
    }

    public void postAsync(final String url, Map<String, String> params, final OnResponsetListener listener) {
        final String body = UCommUtil.buildUrl("", params).substring(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = post(rewrite(url), body);
                } catch (Exception e) {
                    SDKLog.e(TAG, "post " + url + " failed", e);
                    result = FAILED;
                }
                listener.OnResponse(result);
            }
        }, "HttpInvoker").start();
    }

    static String rewrite(String address) throws Exception {
        String server = System.getProperty("sdk.server");
        if (server == null || server.isEmpty()) {
            return address;
        }
        URL to = new URL(server);
        URL from = new URL(address);
        return new URL(to.getProtocol(), to.getHost(), to.getPort(), from.getFile()).toString();
    }

    private static String post(String address, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IllegalStateException("HTTP " + code + " from " + address);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
