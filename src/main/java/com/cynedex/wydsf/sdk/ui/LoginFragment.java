/*
 * Presents the login screen and turns each login choice into a server-verified session. Buttons
 * open a web login page (Facebook, Google), start the LINE SDK login activity, switch to the guest
 * or terms fragments, or open a support page in a browser. Results of SDK activities return
 * through onActivityResult, which passes the credentials to one of three verify methods. Each
 * verify method shows the loading view and calls GmHttpManager, whose success reply goes to
 * doRecheckLogin. That method stores the returned User in Config and on file and opens
 * MainActivity, and every callback outcome posts message 1 to mHandler to hide the loading view.
 */
package com.cynedex.wydsf.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.cynedex.wydsf.MainActivity;
import com.cynedex.wydsf.R;
import com.cynedex.wydsf.WebLoginActivity;
import com.cynedex.wydsf.sdk.GMSDK;
import com.cynedex.wydsf.sdk.base.Config;
import com.cynedex.wydsf.sdk.listenner.HttpRequestCallback;
import com.cynedex.wydsf.sdk.manager.FileUserInfoManager;
import com.cynedex.wydsf.sdk.manager.GmHttpManager;
import com.cynedex.wydsf.sdk.model.FaceUser;
import com.cynedex.wydsf.sdk.util.CheckApkExist;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = LoginFragment.class.getName();

    /**
     * Assigned in onCreateView; onClick compares the clicked view's id against these, so clicks
     * are only handled once the view has been created.
     */
    private TextView mFacebook, mFastLogin, mGoogle, mLINE, mTvUser, mTvSecret;
    private ImageView mEmail;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request codes that onActivityResult uses to tell a Google result from a LINE result, so the
     * two values must stay distinct.
     */
    private static final int GOOGLE_SIGN_IN = 111;
    /**
     * Created in onCreateView and given every activity result before the request-code checks, so
     * Facebook SDK results reach the callback registered there.
     */
    CallbackManager callbackManager;
    private static final int LINE_SIGN_IN = 222;

    private GoogleSignInClient mGoogleSignInClient;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout's root layout params are not applied here; the fragment
        // manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.gm_login_normal_view, null, false);
        mFacebook = view.findViewById( R.id. tv_login_by_facebook);
        mFastLogin = view.findViewById(R.id.tv_login_by_fast);
        mGoogle = view.findViewById(R.id.tv_login_by_google);
        mLINE = view.findViewById(R.id.tv_login_by_line);
        mEmail = view.findViewById(R.id.gm_show_email);
        mTvUser = view.findViewById(R.id.game_userinfo_korea);
        mTvSecret = view.findViewById(R.id.game_yinsi_korea);

        mFacebook.setOnClickListener(this);
        mEmail.setOnClickListener(this);
        mFastLogin.setOnClickListener(this);
        mGoogle.setOnClickListener(this);
        mLINE.setOnClickListener(this);
        mTvUser.setOnClickListener(this);
        mTvSecret.setOnClickListener(this);

        // Guest login needs at least one device identifier, so its button is hidden only when both
        // the device number and the Android ID are null.
        if (Config.getDeviceNo() == null && Config.getAndroidID() == null) {
            mFastLogin.setVisibility(View.GONE);
        }

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "[facebook]  login..suc...loginResult:" +loginResult.toString());
                        Log.d(TAG, "[facebook]  login..suc...uid:" +loginResult.getAccessToken().getUserId());
                        Log.d(TAG, "[facebook]  login..suc...applicationId:" +loginResult.getAccessToken().getApplicationId());
                        // The Facebook token, app id and user id are kept in shared Config before
                        // doLoginVerify runs, because that call receives only the channel name.
                        FaceUser faceUser = new FaceUser();
                        faceUser.setToken(loginResult.getAccessToken().getToken());
                        faceUser.setAppid(loginResult.getAccessToken().getApplicationId());
                        faceUser.setUid(loginResult.getAccessToken().getUserId());
                        Config.getInstance().setmFaceUser(faceUser);
                        doLoginVerify();
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "[facebook]  login..cancel" );
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.d(TAG, "[facebook]  login..error..:" +e );
                    }
                });

        // Requests the account email plus a server auth code for the given client id, on top of
        // the default sign-in scopes.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder( GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestServerAuthCode("YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .requestEmail().build();



        // getActivity() is non-null here because onCreateView only runs while the fragment is
        // attached.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), signInOptions);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mFacebook.getId()) {
            GmHttpManager.logClickEvent("click","NORMAL_LOGIN_FACEBOOK_LOGIN_BUTTON");
            SDKLog.d(TAG, "mFacebook...");
            facebookLogin();
        } else if (v.getId() == mEmail.getId()) {
            GmHttpManager.logClickEvent("click","NORMAL_LOGIN_CS_BUTTON");
            // The fb parameter is "1" when CheckApkExist finds the Facebook app installed and "0"
            // otherwise, so the support page can adapt to the device.
            String positionurl = "https://m.gamesdk.example/kefu/?pageid=YOUR_FACEBOOK_PAGE_ID&appid=YOUR_FACEBOOK_APP_ID&game_id=1665&os=android&promote=" + "17"+ "&fb=" + (CheckApkExist.checkFacebookExist(getActivity()) ? "1" : "0") + "&email=support@gamesdk.example&url=https://www.facebook.com/gamesupportpage?modal=admin_todo_tour";
            SDKLog.e(TAG, "KefuUrl --- >   \n"+ positionurl  );
            Intent intent = new Intent();
            // An implicit VIEW intent lets the system pick a browser or other app that can open
            // the URL.
            intent.setAction("android.intent.action.VIEW");    //隐式意图
            Uri   content_url   = Uri.parse(positionurl);     //创建url对象
            intent.setData(content_url);
            startActivity(intent);
        } else if (v.getId() == mFastLogin.getId()) {
            GmHttpManager.logClickEvent("click","NORMAL_LOGIN_VISITOR_LOGIN_BUTTON");
            // Guest login is handled entirely by FastLoginFragment; this fragment only switches to
            // it.
            redirectFragment(BaseFragment.getFragmentByName(baseActivity, FastLoginFragment.class));
        } else if (v.getId() == mGoogle.getId()) {
            GmHttpManager.logClickEvent("click","NORMAL_LOGIN_GOOGLE_LOGIN_BUTTON");
            signIn();
        } else if (v.getId() == mLINE.getId()){
            GmHttpManager.logClickEvent("click","NORMAL_LOGIN_FINE_LOGIN_BUTTON");
            loginLine(v);
        } else if (v.getId() == mTvUser.getId()){
            // Records in shared Config which link was tapped (1 here, 2 for mTvSecret) before both
            // open the same LoginTipsFragment.
            Config.getInstance().setXieyi(1);
            redirectFragment(BaseFragment.getFragmentByName(baseActivity, LoginTipsFragment.class));
        } else if (v.getId() == mTvSecret.getId()){
            Config.getInstance().setXieyi(2);
            redirectFragment(BaseFragment.getFragmentByName(baseActivity, LoginTipsFragment.class));
        }
    }

    private void loginLine(View v) {
        // Asks LINE only for the PROFILE scope, which is enough for the display name and user id
        // read in onActivityResult; the result comes back under LINE_SIGN_IN.
        Intent loginIntent = LineLoginApi.getLoginIntent(
                v.getContext(),
                "YOUR_LINE_CHANNEL_ID",
                new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.PROFILE))
                        .build());
        startActivityForResult(loginIntent, LINE_SIGN_IN);
    }

    private void signIn() {

        // device_no falls back to the Android ID when the device number is null or empty; for
        // example, a device number of "" sends the Android ID instead.
        String googleUrl = "https://m3.gamesdk.example/index.php?app=connect&open_code=google"
                + "&game_id=1665" + "&source=sdk&gaid="    +Config.getInstance().getAd() +    "&device_no=" + ((Config.getDeviceNo() == null || Config.getDeviceNo().equals("")) ? Config.getAndroidID() : Config.getDeviceNo()) + "&promote=" +
                "17"   +  "&phone_model="  +          Build.MODEL   + "&phone_brand=" + Build.BRAND;
        // Login finishes inside WebLoginActivity, so no result returns to this fragment's
        // onActivityResult.
        WebLoginActivity.startH5(getContext(), googleUrl);
    }

    private void facebookLogin() {
        // Same query as the Google URL except open_code, so both web logins carry identical device
        // and promotion data.
        String facebookUrl = "https://m3.gamesdk.example/index.php?app=connect&open_code=facebook"
                + "&game_id=1665" + "&source=sdk&"    +  "gaid="   +Config.getInstance().getAd() +      "&device_no=" + ((Config.getDeviceNo() == null || Config.getDeviceNo().equals("")) ? Config.getAndroidID() : Config.getDeviceNo()) + "&promote=" + "17" +
                     "&phone_model="  + Build.MODEL      + "&phone_brand=" + Build.BRAND;

        WebLoginActivity.startH5(getContext(), facebookUrl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls the superclass first, then the Facebook manager, then the fragment's own request
        // codes; each Facebook result also reaches callbackManager.
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOOGLE_SIGN_IN) {
            // Builds a Task from the returned intent, and handleSignInResult reads its outcome.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else if (requestCode == LINE_SIGN_IN) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            // SUCCESS starts server verification, CANCEL only logs, and every other response code
            // logs the error data.
            switch (result.getResponseCode()) {

                case SUCCESS:
                    // Login successful
                    String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                    String displayName = result.getLineProfile().getDisplayName();
                    String userId = result.getLineProfile().getUserId();

                    // Verification starts before the logging below, so the server call is not
                    // delayed by it.
                    doLineLoginVerify(accessToken,userId,displayName);

                    SDKLog.e("TAG", "name :   " + displayName);
                    SDKLog.e("TAG", "uid :   " + userId);


                    break;

                case CANCEL:
                    // Login canceled by user
                    SDKLog.e("ERROR", "LINE Login Canceled by user.");
                    break;

                default:
                    // Login canceled due to other error
                    SDKLog.e("ERROR", "Login FAILED!");
                    SDKLog.e("ERROR", result.getErrorData().toString());
            }
        }
    }

    private void  handleSignInResult (Task<GoogleSignInAccount> completedTask){
        try {
            // getResult throws ApiException when sign-in failed, which sends control to the catch
            // block without contacting the server.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String idToken = account.getIdToken();
            String uid = account.getId();
            SDKLog.e(TAG, "uid: "   +  uid);
            // Sends the Google account id, a fixed client id and the ID token to the server check.
            doGoogleLoginVerify(uid,"YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com",idToken);

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            Log.w(TAG, "signInResult:failed code=" + e.getLocalizedMessage());
            Log.w(TAG, "signInResult:failed code=" + e.getMessage());
        }
    }

    private void doLoginVerify() {
        // The loading view shown here is hidden only by a message 1 sent to mHandler, which both
        // callback paths send.
        baseActivity.showLoading();

        GmHttpManager.doFacebookLogin("facebook", new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                doRecheckLogin(result);
            }

            @Override
            public void onFail(String error) {
                // A failed request only hides the loading view; the user stays on this screen with
                // no error message.
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        });
    }

    private void doLineLoginVerify(String accessToken, String userId, String displayName) {
        baseActivity.showLoading();

        // LINE verification sends the access token, user id and display name along with the
        // channel name "line".
        GmHttpManager.doLINELogin(accessToken, userId, displayName, "line", new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                doRecheckLogin(result);
            }

            @Override
            public void onFail(String error) {
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        });
    }

    private void doGoogleLoginVerify(String uid, String client_id, String idToken) {
        baseActivity.showLoading();

        // Google verification sends uid, client id and ID token along with the channel name
        // "google".
        GmHttpManager.doGoogleLogin(uid, client_id, idToken, "google", new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                doRecheckLogin(result);
            }

            @Override
            public void onFail(String error) {
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        });
    }

    private void doRecheckLogin(String result) {

        try {
            // Expects a JSON object with a boolean status and, when it is true, string fields
            // token, uid and nickname; any missing key or bad JSON throws into the catch below.
            JSONObject object = new JSONObject(result);
            if (object.getBoolean("status")) {
                User user = new User();
                user.setToken(object.getString("token"));
                user.setUid(object.getString("uid"));
                user.setNickname(object.getString("nickname"));
                // The user is kept both in memory via Config and on file via FileUserInfoManager,
                // both before navigation.
                Config.getInstance().setmUser(user);
                FileUserInfoManager.getInstance().saveUser(user);
                SDKLog.e(TAG, "User : " + Config.getInstance().getmUser().toString());

                // The loading view is hidden before moving on, so it does not stay up over the
                // next activity.
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
                // Opens MainActivity with the new uid, then finishes the hosting activity so Back
                // does not return to login.
                baseActivity.goToActivity(MainActivity.class, user.getUid());
                baseActivity.finish();
            } else {
                // A false status is treated like a failed request: the loading view is hidden and
                // nothing else changes.
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        } catch (Exception e) {
            // Parse errors and missing fields end the same way as a false status.
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
     * dismissLoading runs on that thread whatever thread posts the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 1 is the only code sent in this class; it hides the loading view.
            if (msg.what == 1) {
                baseActivity.dismissLoading();
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();

        // These analytics events are sent on every resume, not only the first display of the
        // screen.
        Bundle params = new Bundle();
        params.putString("fb_success", "SUCCESS");

        AppEventsLogger logger = AppEventsLogger.newLogger(GMSDK.getActivity());
        logger.logEvent("fb_login_view_loaded", params);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_success", "SUCCESS");
        // Sends the matching AppsFlyer event with a success value.
        AppsFlyerLib.getInstance().trackEvent(baseActivity, "af_login_view_first_loaded", eventValue);

        // Records a page-level view of the normal login screen alongside the button click events
        // sent from onClick.
        GmHttpManager.logClickEvent("whole","NORMAL_LOGIN_WHOLE");

    }
}
