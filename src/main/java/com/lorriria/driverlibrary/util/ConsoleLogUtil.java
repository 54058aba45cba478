/*
 * Sends each console message to logcat through LogUtil. It also keeps a copy, prefixed with the
 * level and, when given, the type and code, in a bounded buffer that the debug console reads.
 */
package com.lorriria.driverlibrary.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 控制台日志：写入log，并保留最近的行给调试控制台(MainView.showDebug)显示
 */
public class ConsoleLogUtil {

    private static final String TAG = "ConsoleLog";

    // 保留的最大行数
    private static final int MAX_LINES = 200;

    private static final LinkedList<String> sLines = new LinkedList<String>();

    public static void logI(String msg) {
        LogUtil.i(TAG, msg);
        keep("I: " + msg);
    }

    public static void logI(String msg, String type, int code) {
        LogUtil.i(TAG, "[" + type + ":" + code + "] " + msg);
        keep("I[" + type + ":" + code + "]: " + msg);
    }

    public static void logE(String msg, String type, int code) {
        LogUtil.e(TAG, "[" + type + ":" + code + "] " + msg);
        keep("E[" + type + ":" + code + "]: " + msg);
    }

    /**
     * 最近的日志行，从旧到新
     */
    public static synchronized List<String> getLines() {
        // Returns a copy, so the caller can read it without holding the lock.
        return new ArrayList<String>(sLines);
    }

    /**
     * Synchronized with getLines because logs can arrive from any thread. The 201st line pushes
     * out the oldest, so at most 200 remain.
     */
    private static synchronized void keep(String line) {
        sLines.add(line);
        if (sLines.size() > MAX_LINES) {
            sLines.removeFirst();
        }
    }
}
