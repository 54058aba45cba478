/*
 * Shows one of two fixed texts, chosen from Config's xieyi value when the view is created, along
 * with a back control. The choice is made once per view, so a later change to xieyi shows only
 * when the view is created again.
 */
package com.cynedex.wydsf.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynedex.wydsf.R;
import com.cynedex.wydsf.sdk.base.Config;

/****************************************
 * 功能说明: 用户协议 (xieyi 1) / 隐私政策 (xieyi 2)
 ****************************************/
public class LoginTipsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gm_login_tips_view, null, false);
        TextView title = view.findViewById(R.id.gm_tips_title);
        TextView content = view.findViewById(R.id.gm_tips_content);
        // Only the value 1 picks the terms texts; every other value, including 2, 0 or an unset
        // value, picks the privacy texts.
        boolean terms = Config.getInstance().getXieyi() == 1;
        title.setText(terms ? R.string.user_terms : R.string.privacy);
        content.setText(terms ? R.string.gm_user_terms_text : R.string.gm_privacy_text);
        view.findViewById(R.id.gm_tips_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's back handling, so this fragment comes off the back
                // stack, or the screen closes when it was the first fragment.
                baseActivity.onBackPressed();
            }
        });
        return view;
    }
}
