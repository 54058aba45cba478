/*
 * Offers the most recently saved account a one-tap login with its stored token, or a move to the
 * regular login fragment. The view reads the saved list once when it is created. The login call
 * answers off the main thread, and its callbacks post numbered messages to mHandler. mHandler
 * performs every UI step on the thread that created it: it dismisses the loading dialog, then
 * either opens MainActivity with the uid and closes this screen, or stays on the screen.
 */
package com.cynedex.wydsf.sdk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gm.wzsgdcz.sdk.model.User;
import com.cynedex.wydsf.MainActivity;
import com.cynedex.wydsf.R;
import com.cynedex.wydsf.sdk.base.Config;
import com.cynedex.wydsf.sdk.listenner.HttpRequestCallback;
import com.cynedex.wydsf.sdk.manager.FileUserInfoManager;
import com.cynedex.wydsf.sdk.manager.GmHttpManager;

import java.util.List;

/****************************************
 * 功能说明: 已保存用户的登录页 (最新保存的用户用 token 登录)
 ****************************************/
public class SpecialLoginFragment extends BaseFragment implements View.OnClickListener {

    private TextView mUserName, mLogin, mOtherAccount;
    /**
     * The newest saved user (the list is kept newest first); null when the list is empty.
     */
    private User mUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gm_login_special_view, null, false);
        mUserName = view.findViewById(R.id.gm_special_user_name);
        mLogin = view.findViewById(R.id.gm_special_login);
        mOtherAccount = view.findViewById(R.id.gm_special_other_account);

        List<User> users = FileUserInfoManager.getInstance().getUserList();
        mUser = (users == null || users.isEmpty()) ? null : users.get(0);
        if (mUser == null) {
            // With no saved user the login button is hidden, so doTokenLogin can only run while
            // mUser is set; the other-account link stays visible.
            mLogin.setVisibility(View.GONE);
        } else {
            mUserName.setText(mUser.getNickname());
        }

        mLogin.setOnClickListener(this);
        mOtherAccount.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The view ids are compared because both views share this one listener.
        if (v.getId() == mLogin.getId()) {
            doTokenLogin();
        } else if (v.getId() == mOtherAccount.getId()) {
            // Reuses a LoginFragment the activity already holds and puts this screen on the back
            // stack, so back returns here.
            redirectFragment(BaseFragment.getFragmentByName(baseActivity, LoginFragment.class));
        }
    }

    private void doTokenLogin() {
        // The loading dialog stays up until mHandler receives either message.
        baseActivity.showLoading();
        // The reply comes on the HTTP worker thread; the result reaches the screen through mHandler.
        // A refusal is already toasted by GmHttpManager (code 112).
        GmHttpManager.doTokenLogin(mUser.getToken(), new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                // GmHttpManager has already kept the user in Config and FileUserInfoManager.
                Message message = new Message();
                // The value 1 means success and carries the uid in obj, while 2 means failure and
                // carries no payload.
                message.what = 1;
                message.obj = Config.getInstance().getmUser().getUid();
                mHandler.sendMessage(message);
            }

            @Override
            public void onFail(String why) {
                Message message = new Message();
                message.what = 2;
                mHandler.sendMessage(message);
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    baseActivity.dismissLoading();
                    // MainActivity receives the uid as the "uid" extra, and dofinish then closes
                    // the login activity so that back does not return to it.
                    baseActivity.goToActivity(MainActivity.class, (String) msg.obj);
                    dofinish();
                    break;
                case 2:
                    // On failure the loading dialog is only cleared; the screen stays so the user
                    // can try again or pick another account.
                    baseActivity.dismissLoading();
                    break;
                default:
                    break;
            }
        }
    };
}
