/*
 * Shows the visitor quick-login prompt as a fragment inside a BaseActivity. Cancel goes back, and
 * confirm calls GmHttpManager.doFastLogin. The request callback only posts a Message to mHandler,
 * which then dismisses the loading indicator. On success it opens MainActivity with the user's uid
 * and finishes; on failure it shows a toast. Each visible step also logs a named event through
 * GmHttpManager.
 */
package com.cynedex.wydsf.sdk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gm88.gmutils.ToastHelper;
import com.cynedex.wydsf.MainActivity;
import com.cynedex.wydsf.R;
import com.cynedex.wydsf.sdk.GMSDK;
import com.cynedex.wydsf.sdk.base.Config;
import com.cynedex.wydsf.sdk.listenner.HttpRequestCallback;
import com.cynedex.wydsf.sdk.manager.GmHttpManager;

/****************************************
 * 功能说明: 快速登录弹出框的fragment
 ****************************************/


public class FastLoginFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = FastLoginFragment.class.getName();
    /**
     * Set in onCreateView; onClick compares click ids against these, so clicks can only be handled
     * after the view has been created.
     */
    private TextView cancel_TV;
    private TextView confirm_TV;
    private TextView tips_TV;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, attachToRoot has no effect and the inflated layout's own root view is
        // returned as the fragment view.
        View view = inflater.inflate(R.layout.fragment_fastlogin_view, null, true);

        cancel_TV = view.findViewById(R.id.tv_id_card_info_tips_cancel_gm);
        confirm_TV = view.findViewById(R.id.tv_id_card_info_tips_confirm_gm);
        tips_TV = view.findViewById(R.id.gm_toast_test_info_tips);

        cancel_TV.setOnClickListener(this);
        confirm_TV.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this fragment logs the whole-page event again.
        GmHttpManager.logClickEvent("whole", "VISITOR_LOGIN_WHOLE");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {

        // The two checks are separate ifs, so a view matches at most one branch as long as the two
        // ids differ.
        if (view.getId() == cancel_TV.getId()) {
            GmHttpManager.logClickEvent("click", "VISITOR_LOGIN_CANCEL_BUTTON");
            baseActivity.onBackPressed();
        }

        if (view.getId() == confirm_TV.getId()) {
            //第一次登录游客的话要调接口
            GmHttpManager.logClickEvent("click", "VISITOR_LOGIN_VISITOR_VISIT_BUTTON");
            // Every result path in mHandler dismisses this loading indicator again.
            baseActivity.showLoading();
            GmHttpManager.doFastLogin(getActivity(), new HttpRequestCallback() {
                @Override
                public void onSuccess(String data) {
                    // The callback only packs the result into a Message, and the UI work happens
                    // in mHandler; what 1 means success and carries the uid read from Config's
                    // current user at that moment.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = Config.getInstance().getmUser().getUid();
                    mHandler.sendMessage(message);
                }

                @Override
                public void onFail(String msg) {
                    Message message = new Message();
                    // Code 2 carries no payload; the handler only needs it to clear loading and
                    // toast.
                    message.what = 2;
                    mHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this fragment, so
     * handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    baseActivity.dismissLoading();
                    // String.valueOf turns the uid object into the extra passed to MainActivity; a
                    // null uid becomes the text "null".
                    baseActivity.goToActivity(MainActivity.class, String.valueOf(msg.obj));
                    // Called only after the next activity has been requested, so the prompt closes
                    // once login has succeeded.
                    dofinish();
                    break;
                case 2:
                    baseActivity.dismissLoading();
                    // The message text is fixed here rather than taken from resources, and the
                    // toast uses GMSDK's activity instead of baseActivity.
                    ToastHelper.toast(GMSDK.getActivity(), "로그인 실패");
                    break;
                default:
                    break;
            }
        }
    };
}
