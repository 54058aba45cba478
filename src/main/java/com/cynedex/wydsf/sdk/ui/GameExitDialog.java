/*
 * Confirms quitting the game in a full-screen, title-less dialog with a transparent window
 * background. Cancel only dismisses it. Confirm sends the GAME_EXIT action through CallBackManager
 * and then finishes the activity that owns the dialog. The content is the shared quick-login tips
 * layout, reused with the same cancel, confirm and tip view ids.
 */
package com.cynedex.wydsf.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynedex.wydsf.R;
import com.cynedex.wydsf.sdk.base.GMActionCode;
import com.cynedex.wydsf.sdk.manager.CallBackManager;


public class GameExitDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = GameExitDialog.class.getName();
    private RelativeLayout close_RL;
    private TextView cancel_TV;
    private TextView confirm_TV;
    private TextView tips_TV;
    /**
     * Kept so the confirm button can finish the host activity itself, not just close the dialog.
     */
    private Activity activity;

    public GameExitDialog(@NonNull Activity context) {
        super(context, R.style.gm_dialog);
        this.activity = context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is set, which is why initView runs
        // last in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only outside touches are blocked; the back key can still cancel the dialog because
        // cancelable is left at its default.
        setCanceledOnTouchOutside(false);
        // The transparent window lets the layout's own background and shape show instead of the
        // dialog theme's frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }


    private void initView() {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.gm_login_fast_tips, null, false);
        cancel_TV = view.findViewById(R.id.tv_id_card_info_tips_cancel_gm);
        confirm_TV = view.findViewById(R.id.tv_id_card_info_tips_confirm_gm);
        tips_TV = view.findViewById(R.id.gm_toast_test_info_tips);

        cancel_TV.setOnClickListener(this);
        confirm_TV.setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == cancel_TV.getId()) {
            dismiss();
        }
        if (view.getId() == confirm_TV.getId()) {
            // 通知退出游戏
            CallBackManager.makeCallBack(GMActionCode.ACTION_GAME_EXIT);
            activity.finish();
        }
    }


}
