/*
 * Delivers SDK status codes to a fixed internal handler on the UI thread of GMSDK's stored
 * Activity. sendMsg wraps the code and an optional object in a Message and posts it with
 * runOnUiThread. The handler ignores init success and shows a short toast on the stored Activity
 * when login fails.
 */
package com.cynedex.wydsf.sdk;

import android.os.Message;
import android.widget.Toast;

import com.cynedex.wydsf.sdk.base.GMActionCode;
import com.cynedex.wydsf.sdk.manager.GMCallback;

public class UserControl
{
    private static final String TAG = UserControl.class.getName();


    private static GMCallback userCallBack = new GMCallback() {
        @Override
        public void onCallBack(Message msg) {
            switch (msg.what) {
                case GMActionCode.ACTION_INIT_SUCC:
                    break;
                case GMActionCode.ACTION_LOGIN_FAILED:
                    Toast.makeText(GMSDK.getActivity(), " 로딩 실패,다시 로그인하세요.", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 发送提醒
     */
    public static void sendMsg(int code){
        sendMsg(code, null);
    }

    public static void sendMsg(final int code, final Object obj){
        GMSDK.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Message is built inside the runnable from the final code and obj, so it is
                // created on the UI thread that handles it.
                Message message = new Message();
                message.what = code;
                message.obj = obj;
                userCallBack.onCallBack(message);
            }
        });

    }
}
