// Stand-in for the LINE SDK's login screen (normally the LINE app or its web login). Views built in code:
// "로그인" (tag line_login) signs in as the LINE user of this device and channel, "취소" (tag line_cancel) cancels.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

import java.util.UUID;

/**
 * Unlike the LINE SDK, no LINE app or server is contacted: the login button returns a random
 * access token at once, and a user id built from the hash of ANDROID_ID and channel id, so the
 * same pair always gives the same user id.
 */
public class LineAuthenticationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String channelId = getIntent().getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("LINE 로그인 (" + channelId + ", " + getIntent().getStringExtra(LineLoginApi.EXTRA_SCOPES) + ")");
        root.addView(title);

        Button login = new Button(this);
        login.setTag("line_login");
        login.setText("로그인");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String userId = "U" + Integer.toHexString((device + "/" + channelId).hashCode());
                LineLoginResult result = new LineLoginResult(LineApiResponseCode.SUCCESS,
                        new LineCredential(new LineAccessToken(UUID.randomUUID().toString())),
                        new LineProfile(userId, "LINE " + userId), null);
                setResult(RESULT_OK, new Intent().putExtra(LineLoginApi.EXTRA_RESULT, result));
                finish();
            }
        });
        root.addView(login);

        Button cancel = new Button(this);
        cancel.setTag("line_cancel");
        cancel.setText("취소");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LineLoginResult result = new LineLoginResult(LineApiResponseCode.CANCEL, null, null, null);
                setResult(RESULT_CANCELED, new Intent().putExtra(LineLoginApi.EXTRA_RESULT, result));
                finish();
            }
        });
        root.addView(cancel);
        setContentView(root);
    }
}
