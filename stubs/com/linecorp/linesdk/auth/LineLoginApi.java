// Stand-in for the LINE SDK: LineLoginApi. The login Intent opens the stand-in screen LineAuthenticationActivity,
// whose result Intent carries the LineLoginResult.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;

/**
 * Unlike the LINE SDK, the login Intent always opens the in-app screen and passes only the channel
 * id and the scope list as text.
 */
public class LineLoginApi {

    static final String EXTRA_CHANNEL_ID = "line_channel_id";
    static final String EXTRA_SCOPES = "line_scopes";
    static final String EXTRA_RESULT = "line_login_result";

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent(context, LineAuthenticationActivity.class)
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putExtra(EXTRA_SCOPES, params.scopes.toString());
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        Object result = intent == null ? null : intent.getSerializableExtra(EXTRA_RESULT);
        if (result instanceof LineLoginResult) {
            return (LineLoginResult) result;
        }
        return new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null, null,
                new LineApiError(intent == null ? "no result Intent" : "no LINE login result in the Intent"));
    }
}
