// Stand-in for the Egret runtime (engine and renderer): shows a plain view naming the address it loads, keeps the
// interfaces the native side registers (a run plays the page through callFromPage) and logs and keeps what is
// sent to the page.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    private static final String TAG = "EgretNativeAndroid";

    public final EgretNativeAndroidConfig config = new EgretNativeAndroidConfig();
    private final Context context;
    private final FrameLayout root;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final Map<String, List<String>> messagesToPage = new HashMap<>();
    private String url;

    public EgretNativeAndroid(Context context) {
        this.context = context;
        root = new FrameLayout(context);
    }

    public boolean initialize(String url) {
        Log.i(TAG, "initialize " + url + " showFPS=" + config.showFPS + " disableNativeRender="
                + config.disableNativeRender + " clearCache=" + config.clearCache);
        this.url = url;
        TextView view = new TextView(context);
        view.setText(url);
        root.removeAllViews();
        root.addView(view);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return root;
    }

    public synchronized void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public synchronized void callExternalInterface(String name, String message) {
        Log.i(TAG, "callExternalInterface " + name + ": " + message);
        List<String> list = messagesToPage.get(name);
        if (list == null) {
            list = new ArrayList<>();
            messagesToPage.put(name, list);
        }
        list.add(message);
    }

    public void exitGame() {
        Log.i(TAG, "exitGame " + url);
        root.removeAllViews();
    }

    public String getUrl() {
        return url;
    }

    /** Plays the page: calls the interface registered under name; false when none is. */
    public boolean callFromPage(String name, String message) {
        INativePlayer.INativeInterface callback;
        synchronized (this) {
            callback = interfaces.get(name);
        }
        if (callback == null) {
            return false;
        }
        callback.callback(message);
        return true;
    }

    public synchronized List<String> getMessagesToPage(String name) {
        List<String> list = messagesToPage.get(name);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }
}
