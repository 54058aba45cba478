/*
 * Fetches a game zip over HTTP on a worker thread, unpacks it into a directory derived from the
 * base host, and reports through PreloadCallback which index.html the page should open.
 * preloadGame drives the sequence: getPreloadDir picks the directory, download writes the zip
 * beside it, unzip fills the directory and chooses the index, and the zip is deleted afterwards.
 * Every callback runs on that worker thread, not on the main thread.
 */
package com.lorriria.driverlibrary.preload;

import android.content.Context;

import com.lorriria.driverlibrary.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip模式的预加载：下载游戏zip，解压到该host的预加载目录
 * （外部存储的应用目录 preload/ 下，按host分目录，如 "http://h:80/game/" 得 "http/h#0A80/game/"）
 */
public class PreloadUtil {

    private static final String TAG = "PreloadUtil";

    private static final String INDEX_HTML = "index.html";

    /**
     * Used only to find the storage roots for the preload directory.
     */
    private Context mContext;

    public PreloadUtil(Context context) {
        mContext = context;
    }

    /**
     * 在子线程下载并解压，完成后回调 downloadFinish(true, 信息, index页面相对该目录的路径)，
     * 失败回调 downloadFinish(false, 原因, null)
     */
    public void preloadGame(final String zipUrl, final String baseHost, final PreloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = getPreloadDir(baseHost);
                File zipFile = new File(dir.getParentFile(), dir.getName() + ".zip");
                String index;
                try {
                    // mkdirs also creates the parent, which the zip file needs before download
                    // writes into it.
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("无法创建目录 " + dir);
                    }
                    download(zipUrl, zipFile);
                    index = unzip(zipFile, dir);
                } catch (Exception e) {
                    LogUtil.e(TAG, "zip失败：" + e);
                    // Only the zip is removed here; any files already unpacked before the failure
                    // stay in the directory.
                    zipFile.delete();
                    callback.downloadFinish(false, "zip失败：" + e, null);
                    return;
                }
                zipFile.delete();
                // A zip that unpacked without error but holds no index.html still ends as a
                // failure.
                if (index == null) {
                    callback.downloadFinish(false, "zip中没有" + INDEX_HTML, null);
                    return;
                }
                callback.downloadFinish(true, "zip下载解压完成：" + dir, index);
            }
        }).start();
    }

    private File getPreloadDir(String baseHost) {
        File root = mContext.getExternalFilesDir("preload");
        // getExternalFilesDir gives null when shared storage is unavailable, and the internal
        // files directory then takes its place.
        if (root == null) {
            root = new File(mContext.getFilesDir(), "preload");
        }
        return new File(root, baseHost.replaceFirst("://", "/").replace(":", "#0A"));
    }

    private void download(String zipUrl, File zipFile) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(zipUrl).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // Any status other than 200 fails the whole preload, with the code and address in the
            // message.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + zipUrl);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(zipFile);
            try {
                copy(in, out);
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 解压到dir，跳过会写到dir之外的条目；返回层级最浅的index.html的相对路径，没有时为null
     */
    private String unzip(File zipFile, File dir) throws IOException {
        // The trailing separator keeps a sibling such as "game2" from passing as inside "game".
        String basePath = dir.getCanonicalPath() + File.separator;
        String index = null;
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                String name = entry.getName();
                File target = new File(dir, name);
                // Canonical paths resolve ".." parts, so an entry like "../x" lands outside dir
                // and is skipped.
                if (!target.getCanonicalPath().startsWith(basePath)) {
                    LogUtil.e(TAG, "跳过目录之外的条目：" + name);
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Zips need not list directory entries before their files, so the parent is
                // created here; FileOutputStream then overwrites any file of the same name.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // copy takes only this entry's bytes.
                    copy(zin, out);
                } finally {
                    out.close();
                }
                // The shallowest index.html wins and ties keep the first one found. With
                // "game/index.html" then "index.html", depths 2 and 1 give "index.html".
                if ((name.equals(INDEX_HTML) || name.endsWith("/" + INDEX_HTML))
                        && (index == null || depth(name) < depth(index))) {
                    index = name;
                }
            }
        } finally {
            zin.close();
        }
        return index;
    }

    private static int depth(String name) {
        // Counts path segments: "a/b/index.html" gives 3 and "index.html" gives 1.
        return name.split("/").length;
    }

    /**
     * Leaves both streams open; the callers close them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * When result is true, indexHtml is a path relative to the preload directory; when it is
     * false, indexHtml is null and msg holds the reason.
     */
    public interface PreloadCallback {
        void downloadFinish(boolean result, String msg, String indexHtml);
    }
}
