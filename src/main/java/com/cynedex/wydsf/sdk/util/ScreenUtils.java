/*
 * Measures the display height two ways and uses the gap between them to detect a bottom navigation
 * bar: getHeight gives the usable height from getMetrics, and getRealHeight gives the full
 * physical height where the platform supports it. setNavigationListener compares the two once,
 * then watches the root view's layouts and calls the listener's hide when the view spans the real
 * height, or show with the height difference when it does not.
 */
package com.cynedex.wydsf.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

/**
 * 屏幕相关帮助类
 */
public class ScreenUtils {

    /**
     * 获取屏幕高度
     */
    public static int getHeight(Activity activity) {
        // getMetrics leaves out system decorations such as a navigation bar, so this can be
        // smaller than getRealHeight.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * 获取屏幕真实高度
     */
    public static int getRealHeight(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics exists from API 17. Below that, the result equals getHeight, so
        // setNavigationListener returns early on those devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(displayMetrics);
        } else {
            display.getMetrics(displayMetrics);
        }
        return displayMetrics.heightPixels;
    }


    public static void setNavigationListener(final Activity activity, final View rootView, final NavigationListener navigationListener) {
        if (rootView == null || navigationListener == null) {
            return;
        }

        if (getRealHeight(activity) == getHeight(activity)) {
            // 屏幕高度等于可用高度,则底部无虚拟键盘,直接返回
            return;
        }

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // The field starts at 0, so the first layout with a nonzero height always
                    // triggers a callback. Later layouts trigger one only when the height changes.
                    int rootViewHeight;
                    @Override
                    public void onGlobalLayout() {
                        int newRootViewHeight = rootView.getHeight();
                        if (rootViewHeight != newRootViewHeight) {
                            rootViewHeight = newRootViewHeight;
                            // Example: real height 2340 and usable height 2220. A root view 2340
                            // high calls hide; any other height calls show(120). The value passed
                            // to show comes from the display metrics, not from the view height.
                            if (newRootViewHeight == getRealHeight(activity)) {
                                if (navigationListener != null)  navigationListener.hide();
                            } else {
                                if (navigationListener != null)  navigationListener.show(getRealHeight(activity) - getHeight(activity));
                            }
                        }
                    }
                });
    }

    /**
     * show receives the navigation bar height in pixels, computed as real height minus usable
     * height.
     */
    public interface NavigationListener {
        void show(int navigationHeight);
        void hide();
    }
}
