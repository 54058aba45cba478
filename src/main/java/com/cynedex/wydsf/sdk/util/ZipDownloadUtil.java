/*
 * Downloads zip archives into a per-game folder on external storage and unpacks them in place.
 * preloadGame builds the folder from the game's download URL and queues one task per list entry.
 * The tasks run one at a time on a single background thread, and all of them write the same
 * game.zip in that folder. A task unzips the archive and deletes it only when the download
 * succeeded.
 */
package com.cynedex.wydsf.sdk.util;

import com.cynedex.wydsf.sdk.base.Config;
import com.cynedex.wydsf.sdk.model.LoadZip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipDownloadUtil {

    private static final String zipUrl = "http://tool.egret-labs.org/Weiduan/game/game2.zip";

    /**
     * Root for all downloads. The URL-derived subfolder is appended directly after it, so this
     * must end with a slash.
     */
    private static final String preloadPath = "/sdcard/wzsgdcz/";

    private static Object lock = new Object();

    // 下载按顺序逐个进行，game.zip 同一时间只有一个下载在写
    private static final ExecutorService downloader = Executors.newSingleThreadExecutor();

    /**
     * Work on the calling thread stops once the tasks are queued, so this returns before any
     * download finishes. The lock only serializes the queuing loop across concurrent callers; the
     * run order comes from the executor.
     */
    public static void preloadGame(List<LoadZip> url_list) {
        //需要将文件下载到指定目录
        String url = Config.getInstance().getmGame().getDown_url();
        String filePath = preloadPath + getFileDirByUrl(url);
        File filePathDir = new File(filePath);

        if (!filePathDir.exists()) {
            filePathDir.mkdirs();
        }

        synchronized (lock) {
            for (int i = 0; i < url_list.size(); i++) {
                downloadGameRes(url_list.get(i).getUrl(), filePath);
            }
        }
    }

    /**
     * 判断文件md5是否一致，不一致要下载
     * @param filePath
     * @param md5
     */
    private static void checkFileMD5(String filePath, String md5) {

        // The stored value defaults to "0" when absent. When it differs from md5, three full
        // download-and-unzip tasks for the fixed zipUrl are queued and run one after another.
        String local_md5 = SharedPreferencesUtil.getString("filemd5", "0");

        if (!md5.equals(local_md5)) {
            //这里是可能需要写 retry函数
            for(int i =0;i<3;i++) {
                downloadGameRes(zipUrl, filePath);
            }
        }
    }

    private static void downloadGameRes(final String zipUrl, final String filePath) {
        // filePath is concatenated directly with "game.zip", so it must end with "/".
        final String fileName = filePath + "game.zip";
        final File zipFile = new File(fileName);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                InputStream is = null;
                FileOutputStream output = null;
                // 下载过程中没有出现异常时才解压
                boolean flag = true;

                try {
                    URL url = new URL(zipUrl);
                    //打开一个连接
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Only a 200 response is written to disk. Any other code leaves the previous
                    // game.zip as it was and skips unzip.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = urlConnection.getInputStream();
                        // Truncates any earlier game.zip. Because every task shares this file, the
                        // single-thread executor is what keeps two tasks from writing it at once.
                        output = new FileOutputStream(zipFile);
                        int len = -1;
                        byte[] buffer = new byte[1024 * 4];
                        while ((len = is.read(buffer)) != -1) {
                            output.write(buffer, 0, len);
                        }
                    } else {
                        flag = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    flag = false;
                } finally {
                    // A failure to close returns early and skips unzip, even if the whole body was
                    // downloaded.
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    try {
                        if (is != null) {
                            is.close();
                        }

                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }

                // flag is false after a non-200 response or any exception during the download.
                if (flag) {
                    unzip(zipFile);
                }
            }
        };

        downloader.execute(runnable);

    }

    /**
     * 将下载包解压到其所在目录，完成后删除下载包
     *
     * @param file
     */
    private static void unzip(final File file) {
        // Entries are extracted into the archive's own directory.
        String filePath = file.getParent() + "/";
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(file.getAbsolutePath())))) {
            ZipEntry ze = null;
            int BUFFER_SIZE = 1024 * 4;
            // The canonical base keeps a trailing separator, so a sibling directory sharing the
            // same prefix does not count as inside. Example: an entry named "../x" resolves
            // outside the base and is skipped.
            String basePath = new File(filePath).getCanonicalPath() + File.separator;

            while ((ze = zin.getNextEntry()) != null) {
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int readCount = 0;
                    String fullPath = filePath + ze.getName();
                    File entryFile = new File(fullPath);

                    // 跳过会写到目标目录之外的条目
                    if (!entryFile.getCanonicalPath().startsWith(basePath)) {
                        continue;
                    }

                    // Zip directory entries have names ending in "/"; they only need the folder
                    // created.
                    if (ze.getName().endsWith("/")) {
                        entryFile.mkdirs();
                        continue;
                    }

                    File fileParent = new File(entryFile.getParent());
                    if (!fileParent.exists()) {
                        fileParent.mkdirs();
                    }
                    // An existing file with the same name is overwritten.
                    FileOutputStream fos = new FileOutputStream(entryFile);

                    try (BufferedOutputStream out = new BufferedOutputStream(fos, BUFFER_SIZE)) {
                        // zin.read returns -1 at the end of the current entry, not the end of the
                        // archive, so this loop copies exactly one entry.
                        while ((readCount = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            out.write(buffer, 0, readCount);
                        }
                        out.flush();
                    }

                } catch (Exception ex) {
                    // An error on any single entry stops extraction and returns without deleting
                    // the archive.
                    ex.printStackTrace();
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }



        // Reached only after every entry has been processed; removes game.zip.
        file.delete();

    }

    /**
     * Keeps everything up to and including the last slash, turns the first "://" into "/", then
     * replaces every remaining ":" (for example before a port) with "#0A".
     */
    private static String getFileDirByUrl(String url) {
        return url.substring(0, url.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
    }

}
