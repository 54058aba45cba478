/*
 * Settings screen that keeps a game URL and three on/off flags in SPUtil storage. Each value is
 * restored into its widget in onCreate and written back when the user edits it. The URL is saved
 * when the begin button is tapped, and each checkbox saves its flag as soon as it is toggled. Back
 * must be pressed twice within two seconds to exit; isExit tracks this, and a delayed Handler
 * message clears it.
 */
package com.cynedex.wydsf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lorriria.driverlibrary.util.SPUtil;
import com.lorriria.driverlibrary.util.ToastUtil;

public class MainUrl extends Activity {
    /**
     * Public storage keys for the checkbox flags; onCreate reads each one to set that box's
     * initial checked state.
     */
    public static final String ISSHOWFPS = "isShowFPS";
    public static final String DISABLENATIVERENDER = "disableNativeRender";
    public static final String CLEARCACHE = "clearCache";
    private final String GAME_URL = "game_url";
    private final int FINISH_APP = 4;
    Button begin_btn;
    EditText edit_url;
    private String mGameUrl;
    private boolean isExit;


    /**
     * Receives the delayed FINISH_APP message and clears isExit, which closes the two-second
     * window for a second back press.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == FINISH_APP)
                isExit = false;
            return false;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_url);
        begin_btn = findViewById(R.id.begin_btn);
        edit_url = findViewById(R.id.edit_url);
        mGameUrl = SPUtil.getInstance(this).getString(GAME_URL);
        if (!TextUtils.isEmpty(mGameUrl)) {
            edit_url.setText(mGameUrl);
        }
        begin_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed so stray spaces are not stored; the saved text is what onCreate puts
                // back into edit_url on the next launch.
                mGameUrl = edit_url.getText().toString().trim();
                if (TextUtils.isEmpty(mGameUrl)) {
                    ToastUtil.showMsg(MainUrl.this, "么有填写地址");
                }
                SPUtil.getInstance(MainUrl.this).putString(GAME_URL, mGameUrl);
            }
        });

        CheckBox isShowFPS = findViewById(R.id.isShowFPS);
        isShowFPS.setChecked(SPUtil.getInstance(this).getBoolean(ISSHOWFPS));
        isShowFPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SPUtil.getInstance(MainUrl.this).putBoolean(ISSHOWFPS, isChecked);
            }
        });
        CheckBox disableNativeRender = findViewById(R.id.disableNativeRender);
        disableNativeRender.setChecked(SPUtil.getInstance(this).getBoolean(DISABLENATIVERENDER));
        disableNativeRender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SPUtil.getInstance(MainUrl.this).putBoolean(DISABLENATIVERENDER, isChecked);
            }
        });
        CheckBox clearCache = findViewById(R.id.clearCache);
        clearCache.setChecked(SPUtil.getInstance(this).getBoolean(CLEARCACHE));
        clearCache.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SPUtil.getInstance(MainUrl.this).putBoolean(CLEARCACHE, isChecked);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of zero ignores auto-repeats from a held key, so only separate presses
        // count.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Example: a press at 0 ms sets isExit and schedules the reset for 2000 ms. A press at
            // 1500 ms finds isExit true, drops the pending message, finishes and ends the process.
            // A press at 2500 ms starts over with a new toast.
            if (!isExit) {
                isExit = true;
                ToastUtil.showMsg(getApplicationContext(), "再按一次退出程序");
                mHandler.sendEmptyMessageDelayed(FINISH_APP, 2000);
            } else {
                mHandler.removeMessages(FINISH_APP);
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
