/*
 * A frame built from modo_main_view that holds a loading panel and a debug console. Each public
 * method wraps its UI work in runOnMain, so callers may use any thread. The console shows a
 * snapshot of ConsoleLogUtil lines taken when showDebug(true) runs, and it is not refreshed
 * afterwards.
 */
package com.lorriria.driverlibrary.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huang.pyy.mododriverlibrary.R;
import com.lorriria.driverlibrary.util.ConsoleLogUtil;

/**
 * 加载界面：进度条和进度文字，以及显示ConsoleLogUtil日志的调试控制台
 */
public class MainView extends FrameLayout {

    private View mLoadingPanel;
    private ProgressBar mProgressBar;
    private TextView mLoadingText;
    private View mConsole;
    private TextView mConsoleText;

    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public MainView(Context context) {
        super(context);
        // With attachToRoot true the layout is placed inside this frame, so the findViewById calls
        // below find its views.
        LayoutInflater.from(context).inflate(R.layout.modo_main_view, this, true);
        mLoadingPanel = findViewById(R.id.modo_loading_panel);
        mProgressBar = findViewById(R.id.modo_loading_progress);
        mLoadingText = findViewById(R.id.modo_loading_text);
        mConsole = findViewById(R.id.modo_debug_console);
        mConsoleText = findViewById(R.id.modo_debug_text);
    }

    /**
     * 显示进度（0-100）和 stringId 的文字
     */
    public void setLoadingProgress(final int progress, final int stringId) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setProgress(progress);
                // With progress 45 the text is the string for stringId followed by " 45%".
                mLoadingText.setText(getContext().getString(stringId) + " " + progress + "%");
            }
        });
    }

    /**
     * 显示或隐藏调试控制台；加载界面已关闭时，只显示控制台
     */
    public void showDebug(final boolean enabled) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    mConsoleText.setText(TextUtils.join("\n", ConsoleLogUtil.getLines()));
                    mConsole.setVisibility(VISIBLE);
                    // When the loading screen is already hidden, hiding its panel and showing the
                    // frame leaves only the console on screen.
                    if (getVisibility() != VISIBLE) {
                        mLoadingPanel.setVisibility(GONE);
                        setVisibility(VISIBLE);
                    }
                } else {
                    mConsole.setVisibility(GONE);
                    // The frame is hidden only when the loading panel is not showing either.
                    if (mLoadingPanel.getVisibility() != VISIBLE) {
                        setVisibility(GONE);
                    }
                }
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the work runs at once, before the method returns; otherwise it is
        // queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
