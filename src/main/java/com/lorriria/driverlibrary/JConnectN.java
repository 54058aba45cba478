/*
 * Bridges an Android activity and an Egret native game runtime: it drives a timed loading bar,
 * fetches SDK init data with retries, picks between a downloaded zip build and a remote HTML url,
 * and routes JSON messages from the game to a host callback. A Handler raises the loading
 * percentage once a second through stages (connect network up to 25, JS ready up to 50, resource
 * loading up to 90, login up to 99), and each stage's message removes the previous stage's pending
 * tick. The host reports the SDK result through getSdkDataSuc or getSdkDataFail and then receives
 * initEngine. It then passes the runtime to setExternalInterface, which registers the J2N, LOG and
 * @on handlers. Replies go back to the game through N2J as the JSON of a ConnectionBean, and
 * mConnectionBean keeps the last J2N message so that loginFail can answer it.
 */
package com.lorriria.driverlibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huang.pyy.mododriverlibrary.R;
import com.lorriria.driverlibrary.activity.ModoGameWebviewActivity;
import com.lorriria.driverlibrary.bean.AdBean;
import com.lorriria.driverlibrary.bean.ConnectionBean;
import com.lorriria.driverlibrary.bean.ConsoleBean;
import com.lorriria.driverlibrary.bean.ConversationBean;
import com.lorriria.driverlibrary.bean.InitBean;
import com.lorriria.driverlibrary.bean.LoadingBean;
import com.lorriria.driverlibrary.bean.LogBean;
import com.lorriria.driverlibrary.bean.NativeConfig;
import com.lorriria.driverlibrary.bean.PayBean;
import com.lorriria.driverlibrary.bean.PayConnectionBean;
import com.lorriria.driverlibrary.bean.RoleLevelUpBean;
import com.lorriria.driverlibrary.bean.TagLayerBean;
import com.lorriria.driverlibrary.bean.TagModuleBean;
import com.lorriria.driverlibrary.bean.Userinfo;
import com.lorriria.driverlibrary.preload.PreloadUtil;
import com.lorriria.driverlibrary.util.ConsoleLogUtil;
import com.lorriria.driverlibrary.util.LogUtil;
import com.lorriria.driverlibrary.util.ParseJsonUtil;
import com.lorriria.driverlibrary.util.ToastUtil;
import com.lorriria.driverlibrary.view.MainView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * 跟egret交互的桥梁
 */
public class JConnectN {

    // TAG
    private final String TAG = "JConnectN";

    // 第一次初始化 ：获取sdk信息的进度
    private final int MAX_CONNECT_PROGRESS = 25;
    // 第一次初始化 ： 资源准备完成的的进度
    private final int MAX_JS_READY = 50;
    // 第一次初始化 ： runProgress回调的进度
    private final int MAX_LOAD_RESOURCE_PROGRESS = 90;
    //  每次更新progress的延迟时间 1000毫秒
    private final int DELAY_TIME_STEP = 1000;

    // loading 状态 连接网络
    private final int LOADING_CONNECT_NETWORK = 3;
    // loading 状态 下载资源
    private final int LOADING_DOWNLOADING_RESOURCE = 7;
    // loading 状态 完成
    private final int LOADING_FINISH = 8;
    // loading 状态 登录中
    private final int LOADING_LOGIN = 9;
    // loading 状态 js就绪
    private final int LOADING_JS_FINISH = 16;

    /**
     * Message code for the one-off log that the SDK has not answered. It is posted 20000 ms after
     * construction, always removed by getSdkDataSuc, and removed by getSdkDataFail only once its
     * retries run out.
     */
    private final int DELAY_TIME = 6;

    // 重加载次数
    private int mReloadInitTimes = 0;
    // 最多重新加载4次
    private final int MAX_RELOAD_INIT_TIMES = 4;

    // 解析json重载次数
    private int mReloadJsonTimes = 0;
    // 下载zip重载次数
    private int mReloadZipTimes = 0;

    // 当前Activity
    private Activity mActivity;

    /**
     * Shows the loading percentage with a text resource, and the debug console toggle. Every use
     * checks it for null first.
     */
    private MainView mMainView;
    // gson解析工具
    private Gson mGson;
    // 当前的进度
    private int mProgress;
    // sdk请求之后返回的init接口
    private InitBean mInitBean;
    // JConnectN回调
    private JConnectNCallback mCallback;
    // bean
    private ConnectionBean mConnectionBean;
    // 显示loading的view
    private View mLoadingView;

    /**
     * Set by setExternalInterface. Until then N2J sends nothing.
     */
    private EgretNativeAndroid mNativeAndroid;

    /**
     * Rebuilt on every downloadZip call, retries included, and each new instance replaces the
     * previous one.
     */
    private PreloadUtil mPreloadUtil;

    // 是否初始化过
    private boolean isInit = false;

    /**
     * Once this is true, a connect stage that runs past its cap no longer calls requestSdk.
     */
    public void setInit(boolean isInit) {
        this.isInit = isInit;
    }

    /**
     * 是否有写存储卡权限
     */
    private boolean isHaveWriteExtPermisson = false;

    /**
     * Zip mode is chosen only when this is true. Otherwise getSdkDataSuc starts the HTML url even
     * if the config asks for zip.
     */
    public void setHaveWriteExtPermisson(boolean haveWriteExtPermisson) {
        isHaveWriteExtPermisson = haveWriteExtPermisson;
    }

    /**
     * 点位
     */
    private TagModuleBean mTagModuleBean;

    /**
     * Last tagModule and tagLayerList payloads. They are only read to build the description logged
     * on a JS error.
     */
    private TagLayerBean mTagLayerBean;

    /**
     * No Looper is passed, so messages run on the Looper of the thread that built this object.
     * Each loading stage adds 1 to mProgress per second and reposts itself until its cap. Code
     * that jumps mProgress to the previous stage's cap, such as 25 in getSdkDataSuc, makes the
     * next stage start from there.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DELAY_TIME:
                    ConsoleLogUtil.logE("请求SDK20秒了，还没有返回", "login", 0);
                    break;
                // Connect stage: from 1 it ticks up to 25, about 25 seconds. Example: at 25 the
                // next tick makes 26, which is over the cap, so the stage ends without reposting.
                case LOADING_CONNECT_NETWORK:
                    mProgress++;
                    if (mProgress > MAX_CONNECT_PROGRESS) {
                        ConsoleLogUtil.logE("连接SDK错误，连接不上", "login", 0);
                        // A new SDK request is made only while fewer than four init attempts have
                        // been counted and the bridge is not marked initialised. Otherwise the
                        // stage just stops.
                        if (mReloadInitTimes < MAX_RELOAD_INIT_TIMES && !isInit) {
                            // 重新请求sdk
                            ConsoleLogUtil.logI("重新请求SDK了");
                            if (mCallback != null) {
                                mCallback.requestSdk();
                            }
                            // mProgress is not reset here. A later getSdkDataSuc sets it to 25
                            // before the JS stage starts.
                            mHandler.removeMessages(LOADING_CONNECT_NETWORK);
                        }
                        return false;
                    }
                    if (mMainView != null) {
                        mMainView.setLoadingProgress(mProgress, R.string.loaidng_connect_network);
                    }
                    mHandler.sendEmptyMessageDelayed(LOADING_CONNECT_NETWORK, DELAY_TIME_STEP);
                    break;
                // JS stage. Removing the connect tick keeps only one stage ticking. After
                // getSdkDataSuc sets 25, the first tick shows 26, and the stage stops when it
                // would pass 50.
                case LOADING_JS_FINISH:
                    mHandler.removeMessages(LOADING_CONNECT_NETWORK);
                    mProgress++;
                    if (mProgress > MAX_JS_READY) {
                        return false;
                    }
                    if (mMainView != null) {
                        mMainView.setLoadingProgress(mProgress, R.string.loaidng_js_finish);
                    }
                    mHandler.sendEmptyMessageDelayed(LOADING_JS_FINISH, DELAY_TIME_STEP);
                    break;
                // Resource stage, capped at 90. It stops the JS-stage loop when its message
                // arrives.
                case LOADING_DOWNLOADING_RESOURCE:
                    mHandler.removeMessages(LOADING_JS_FINISH);
                    mProgress++;
                    if (mProgress > MAX_LOAD_RESOURCE_PROGRESS) {
                        return false;
                    }
                    if (mMainView != null) {
                        mMainView.setLoadingProgress(mProgress, R.string.loaidng_downloading_resource);
                    }
                    mHandler.sendEmptyMessageDelayed(LOADING_DOWNLOADING_RESOURCE, DELAY_TIME_STEP);
                    break;
                // Login stage, capped at 99, so ticking alone never shows 100.
                case LOADING_LOGIN:
                    mHandler.removeMessages(LOADING_DOWNLOADING_RESOURCE);
                    mProgress++;
                    if (mProgress > 99) {
                        return false;
                    }
                    if (mMainView != null) {
                        mMainView.setLoadingProgress(mProgress, R.string.loaidng_login);
                    }
                    mHandler.sendEmptyMessageDelayed(LOADING_LOGIN, DELAY_TIME_STEP);
                    break;
                // Stops the login tick and hides the loading view. It does not change mProgress or
                // remove the pending ticks of the other stages.
                case LOADING_FINISH:
                    mHandler.removeMessages(LOADING_LOGIN);
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Starts the connect stage at progress 1 at once and schedules the 20-second log. The Handler
     * field is created during construction, so the constructing thread needs a Looper, such as the
     * UI thread.
     */
    public JConnectN(Activity activity, MainView mainView) {
        mGson = new Gson();
        mActivity = activity;
        mMainView = mainView;
        mProgress = 1;
        mHandler.sendEmptyMessage(LOADING_CONNECT_NETWORK);
        //20秒之后，发送消息，表示sdk还没有返回
        mHandler.sendEmptyMessageDelayed(DELAY_TIME, 20000);
    }

    /**
     * 设置gameworld与android互调的回调
     *
     * @param callback
     */
    public void setJCNCallback(JConnectNCallback callback) {
        // Every callback call in this class is guarded by a null check, so events that arrive
        // before this is set skip the host.
        mCallback = callback;
    }

    /**
     * 设置loading view
     *
     * @param loadingView
     */
    public void setLoadingView(View loadingView) {
        // Hidden only when the LOADING_FINISH message is handled. A null view means nothing is
        // hidden.
        mLoadingView = loadingView;
    }

    // 请求到了sd服务器的init信息
    public void getSdkDataSuc(InitBean initBean) {
        // Progress jumps to 25 and the JS stage starts before the bean is checked. The attempt
        // count rises on every call, so an empty result still counts toward the limit of four.
        this.mInitBean = initBean;
        ConsoleLogUtil.logI("请求到SDK的init数据", "login", 1);
        mProgress = MAX_CONNECT_PROGRESS;
        mHandler.sendEmptyMessage(LOADING_JS_FINISH);
        mReloadInitTimes ++;
        // The pending 20-second log is cancelled here, whatever the bean holds.
        mHandler.removeMessages(DELAY_TIME);

        if (mInitBean == null) {
            ConsoleLogUtil.logE("服务器发生错误,initBean返回为空", "login", 0);
            // Null bean: counts 1 to 3 ask for the SDK again, and count 4 reports requestSdkFail.
            // Example: a first null reply makes the count 1, which is below 4, so requestSdk is
            // called.
            if (mReloadInitTimes < MAX_RELOAD_INIT_TIMES) {
                LogUtil.e("TAG","重新加載的次數;" + mReloadInitTimes);
                if (mCallback != null) {
                    mCallback.requestSdk();
                }
                return;
            } else if (mCallback != null) {
                mCallback.requestSdkFail("load sdk error");
                return;
            }
            return;
        }

        // Needs configUrl in a non-null bean. Zip mode takes over only when its mode is exactly
        // "zip" and write permission was granted.
        if ("zip".equals(mInitBean.configUrl.mode) && isHaveWriteExtPermisson) {
            startZipModel();
            return;
        }

        // HTML mode: the engine starts with the url from the init data.
        ConsoleLogUtil.logI("启动model html model");
        if (mCallback != null) {
            mCallback.initEngine(mInitBean.nativeConfig, mInitBean.url);
        }
    }

    // 请求sdk失败
    public void getSdkDataFail(String reason) {
        // Shares its counter with getSdkDataSuc. Counts 1 to 3 retry through requestSdk, and count
        // 4 gives up. Example: two null successes then one failure make the count 3, which still
        // retries.
        mReloadInitTimes ++;
        if (mReloadInitTimes < MAX_RELOAD_INIT_TIMES) {
            LogUtil.e("TAG","重新加載的次數;" + mReloadInitTimes);
            if (mCallback != null) {
                mCallback.requestSdk();
            }
            return;
        }
        // The 20-second log stays scheduled during retries and is cancelled only on the final
        // failure.
        mHandler.removeMessages(DELAY_TIME);
        ConsoleLogUtil.logE("服务器发生错误：" + reason, "login", 0);
        if (mCallback != null) {
            mCallback.requestSdkFail(reason);
        }
    }

    /**
     * Zip mode fetches the JSON at configUrl.jsonUrl, then hands its result to downloadZip. JSON
     * failures rerun this method up to a limit and then fall back to the HTML url.
     */
    private void startZipModel() {
        ConsoleLogUtil.logI("启动model zip model");
        final String jsonUrl = mInitBean.configUrl.jsonUrl;
        ParseJsonUtil util = new ParseJsonUtil();
        final String baseHost = util.parseHost(jsonUrl);
        // If no host can be taken from the url, this returns without starting the engine or
        // falling back to HTML mode.
        if (TextUtils.isEmpty(baseHost)) {
            return;
        }

        ParseJsonUtil.ParseCallback parseCallback = new ParseJsonUtil.ParseCallback() {
            @Override
            public void parseSuccess(String jsonResult, String jsonAppVers) {
                // jsonResult is appended to baseHost in downloadZip to form the download address.
                // This path does not switch to the UI thread before starting the download.
                LogUtil.e(TAG, "JSON解析成功：");
                // 下载zip 执行zip的解压
                downloadZip(baseHost, jsonResult);
            }

            @Override
            public void parseFail(final String failStr) {
                // Failure handling runs on the UI thread, so the counter changes and the retry
                // start there.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mReloadJsonTimes++;
                        ConsoleLogUtil.logE("JSON解析失败：" + failStr + "次数："+ mReloadJsonTimes, "login", 10003);

                        // Uses <=, so failures 1 to 4 each retry and the fifth falls back to the
                        // init url. That allows up to five JSON attempts. The counter is never
                        // reset.
                        if (mReloadJsonTimes <= MAX_RELOAD_INIT_TIMES) {
                            startZipModel();
                        } else {
                            ConsoleLogUtil.logI("json解析失败了，进入备用HTML模式");
                            if (mCallback != null) {
                                mCallback.initEngine(mInitBean.nativeConfig, mInitBean.url);
                            }
                        }
                    }
                });
            }
        };

        // 发起解析请求，解析json成功后，通过回调执行后续操作
        util.parseFileJsonOnLine(jsonUrl, parseCallback);
    }

    // zip的下载
    private void downloadZip(final String baseHost, final String url) {

        // Built from the application context. PreloadUtil gets the full address baseHost + url and
        // baseHost as the root.
        mPreloadUtil = new PreloadUtil(mActivity.getApplicationContext());
        mPreloadUtil.preloadGame(baseHost + url, baseHost, new PreloadUtil.PreloadCallback() {
            @Override
            public void downloadFinish(final boolean result, final String msg, final String indexHtml) {
                // The result is handled on the UI thread before the engine is started or the
                // download retried.
                mActivity.runOnUiThread(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        if (result) {
                            if (TextUtils.isEmpty(msg)) {
                                ConsoleLogUtil.logI("zip下载完成");
                            } else {
                                ConsoleLogUtil.logI(msg);
                            }

                            // Runs the downloaded entry page under baseHost with the init params
                            // as the query. Example: host h, page i and params p give h + i + "?"
                            // + p.
                            String egretRunUrl = baseHost + indexHtml + "?" + mInitBean.params;
                            if (mCallback != null) {
                                mCallback.initEngine(mInitBean.nativeConfig, egretRunUrl);
                            }
                        } else {
                            // Kept apart from the JSON counter and never reset, so every download
                            // attempt in this object's life counts toward one limit.
                            mReloadZipTimes++;
                            ConsoleLogUtil.logE("zip下载失败，重载次数：" + mReloadZipTimes, "login", 10004);

                            if (TextUtils.isEmpty(msg)) {
                                ConsoleLogUtil.logI("ZIP下载失败");
                            } else {
                                ConsoleLogUtil.logI(msg);
                            }

                            // 重载
                            if (mReloadZipTimes <= MAX_RELOAD_INIT_TIMES) {
                                // Failures 1 to 4 retry the same download with a new PreloadUtil,
                                // and the fifth falls back to the init url.
                                downloadZip(baseHost, url);
                            } else {
                                ConsoleLogUtil.logI("zip解析失败了，进入备用HTML模式");
                                if (mCallback != null) {
                                    mCallback.initEngine(mInitBean.nativeConfig, mInitBean.url);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * js打包后，初始化，与js进行交互
     */
    public void setExternalInterface(EgretNativeAndroid nativeAndroid) {
        // With null, any runtime and handlers set earlier stay as they were.
        if (nativeAndroid == null) {
            return;
        }
        mNativeAndroid = nativeAndroid;

        // State reports are only logged and are not forwarded to the host.
        mNativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String msg = "Native:@onState,message:" + message;
                ConsoleLogUtil.logI(msg, "login", 10010);
                LogUtil.i(TAG, msg);
            }
        });

        // Runtime errors are logged under the error tag and passed to the host with the raw
        // message.
        mNativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String msg = "Native:@onError,message: " + message;
                ConsoleLogUtil.logE(msg, "error", 10020);
                if (mCallback != null) {
                    mCallback.onError(message);
                }
            }
        });

        // A JS error is first echoed back to the game as an onJSError event with the message under
        // msg. It is then logged with the last tag payloads for context and finally passed to the
        // host.
        mNativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @SuppressWarnings("unchecked")
            @Override
            public void callback(String message) {
                String msg = "Native:@onJSError,message: " + message;
                ConsoleLogUtil.logE(msg, "jsError", 10030);

                ConnectionBean connectionBean = new ConnectionBean();
                connectionBean.event = "onJSError";
                Map<String, String> data = new HashMap<String, String>();
                data.put("msg", message);
                connectionBean.data = data;
                N2J(connectionBean);

                // Builds text like tagModule:{...}tagLayerList:{...}onJsError:msg, leaving out
                // each tag part whose bean is still null.
                String description = "";
                if (mTagModuleBean != null) {
                    description += "tagModule:" + mGson.toJson(mTagModuleBean);
                }

                if (mTagLayerBean != null) {
                    description += "tagLayerList:" + mGson.toJson(mTagLayerBean);
                }
                description += "onJsError:" + message;

                ConsoleLogUtil.logE(description, "tag", 10050);
                if (mCallback != null) {
                    mCallback.onJSError(message);
                }
            }
        });

        // Main game-to-native channel. Each message is parsed as a ConnectionBean and dispatched
        // on its event name, and an unknown name is sent back with err set. The parsed bean
        // replaces mConnectionBean on every message, so loginFail and the init reply work on
        // whichever message came last.
        mNativeAndroid.setExternalInterface("J2N", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                // Parsing runs with no try block, so malformed JSON throws out of this callback
                // before any dispatch.
                mConnectionBean = mGson.fromJson(message, ConnectionBean.class);

                if ("modoLogin".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        mCallback.login(mConnectionBean);
                    }
                } else if ("modoPay".equals(mConnectionBean.event)) {
                    // The message is parsed again as PayConnectionBean so the pay fields are read
                    // as typed values, not from a generic map.
                    PayConnectionBean payConnectionBean = mGson.fromJson(message, PayConnectionBean.class);
                    PayBean payBean = payConnectionBean.data;
                    if (mCallback != null) {
                        mCallback.pay(payBean.cp_order_id, payBean.openid, payBean.appid, payBean.order_name, payBean.order_amount, payBean.notify_url, payBean.signature, payBean.timestamp, payBean.roleId, payBean.serverId);
                    }
                } else if ("init".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        // 初始化init()
                        mCallback.init();
                    }
                    // 返回当前游戏的资源路径
                    Map<String, String> initMap = new HashMap<String, String>();
                    // Needs mInitBean from getSdkDataSuc. The game's own bean is reused as the
                    // reply, with data swapped for url and status success, so event and the other
                    // fields go back unchanged.
                    initMap.put("url", mInitBean.url);
                    initMap.put("status", "success");
                    mConnectionBean.data = initMap;
                    N2J(mConnectionBean);
                    ConsoleLogUtil.logI("调用init", "login", 3);

                } else if ("doJsReady".equals(mConnectionBean.event)) {
                    // Sets 50 directly. The JS-stage ticker stops on its next tick because 51 is
                    // past its cap.
                    mProgress = MAX_JS_READY;
                    if (mMainView != null) {
                        mMainView.setLoadingProgress(mProgress, R.string.loaidng_js_finish);
                    }
                    if (mCallback != null) {
                        mCallback.doJsReady();
                    }
                } else if ("runProgress".equals(mConnectionBean.event)) {
                    // data arrives as a generic decoded value, so it is turned back into JSON and
                    // parsed as LoadingBean to get typed fields.
                    LoadingBean loadingBean = mGson.fromJson(mGson.toJson(mConnectionBean.data), LoadingBean.class);
                    if (mCallback != null) {
                        mCallback.runProgress(loadingBean.total, loadingBean.cur, loadingBean.proText, loadingBean.tipText);
                    }
                    // The bar jumps to 90 only once cur reaches total. Example: total 40 and cur
                    // 40 set 90, while cur 39 only reaches the host callback.
                    if (loadingBean.total <= loadingBean.cur) {
                        ConsoleLogUtil.logI("調用到runProgress(" + loadingBean.cur + "/" + loadingBean.total + ")", "login", 5);
                        mProgress = MAX_LOAD_RESOURCE_PROGRESS;
                        if (mMainView != null) {
                            mMainView.setLoadingProgress(mProgress, R.string.loaidng_downloading_resource);
                        }
                    }
                } else if ("closeLoading".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        mCallback.closeLoading();
                    }
                    ConsoleLogUtil.logI("調用到closeLoading()", "login", 7);
                    if (mMainView != null) {
                        // Shows 99 and then posts LOADING_FINISH, which hides the loading view and
                        // stops the login tick.
                        mMainView.setLoadingProgress(99, R.string.loaidng_finish);
                    }
                    mHandler.sendEmptyMessage(LOADING_FINISH);
                } else if ("reloadGame".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        mCallback.reloadGame();
                    }
                } else if ("exitGame".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        mCallback.exitGame();
                    }
                } else if ("openUrl".equals(mConnectionBean.event)) {
                    try {
                        //{'url':'xxx'}
                        // data is the decoded map; its url is opened whole. Any failure is only
                        // logged.
                        String url = (String) ((Map) mConnectionBean.data).get("url");
                        // 打开webview，加载url
                        ModoGameWebviewActivity.open(mActivity, url);
                    } catch (Exception e) {
                        ConsoleLogUtil.logE(mConnectionBean.event + "数据格式异常", "normal", 3);
                    }
                } else if ("openDebug".equals(mConnectionBean.event)) {
                    // Without data the debug view is left as it is.
                    if (mConnectionBean.data == null) {
                        return;
                    }

                    // Parsed again with a TypeToken so data comes back typed as ConsoleBean rather
                    // than a map.
                    Type type = new TypeToken<ConnectionBean<ConsoleBean>>() {
                    }.getType();
                    ConsoleBean data = ((ConnectionBean<ConsoleBean>) mGson.fromJson(message, type)).data;
                    if (mMainView != null) {
                        mMainView.showDebug(data.enabled);
                    }
                } else if ("loginSuccess".equals(mConnectionBean.event)) {
                    ConsoleLogUtil.logI("loginSuccess:");

                    if (mCallback != null) {
                        mCallback.loginSuc();
                    }

                } else if ("loginFail".equals(mConnectionBean.event)) {
                    // Only the connect-stage ticker is removed. When data is null the host gets an
                    // empty string.
                    ConsoleLogUtil.logE("loginFailed:" + String.valueOf(mConnectionBean.data), "login", 10000);
                    mHandler.removeMessages(LOADING_CONNECT_NETWORK);
                    if (mCallback != null) {
                        String errorMsg = "";
                        if (mConnectionBean.data != null) {
                            errorMsg = mConnectionBean.data.toString();
                        }
                        mCallback.loginFail(errorMsg);
                    }
                } else if ("showConversation".equals(mConnectionBean.event)) {
                    Type type = new TypeToken<ConnectionBean<ConversationBean>>() {
                    }.getType();
                    // The player uid and server id are turned into text with + "" before reaching
                    // the host.
                    ConversationBean data = ((ConnectionBean<ConversationBean>) mGson.fromJson(message, type)).data;
                    if (mCallback != null) {
                        mCallback.showConversation(data.playerUid + "", data.playerName, data.serverId + "");
                    }
                } else if ("modoAccountCreate".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        mCallback.accountCreate();
                    }
                } else if ("modoAccountLogin".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        mCallback.accountLogin();
                    }
                } else if ("modoRoleCreate".equals(mConnectionBean.event)) {
                    // {"data":{"roleName":"11","roleLevel":"1","roleId":"11","roleServer":"s1","serverId":"11"},"event":"modoRoleCreate","callbackName":""}
                    if (mCallback != null) {
                        // Role creation, role login and level up all use the RoleLevelUpBean shape
                        // shown in the sample above.
                        Type type = new TypeToken<ConnectionBean<RoleLevelUpBean>>() {}.getType();
                        RoleLevelUpBean data = ((ConnectionBean<RoleLevelUpBean>) mGson.fromJson(message, type)).data;
                        mCallback.roleCreate(data.roleName, data.roleServer, data.roleLevel, data.roleId, data.serverId);
                    }
                } else if ("modoRoleLogin".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        Type type = new TypeToken<ConnectionBean<RoleLevelUpBean>>() {
                        }.getType();
                        RoleLevelUpBean data = ((ConnectionBean<RoleLevelUpBean>) mGson.fromJson(message, type)).data;
                        mCallback.roleLogin(data.roleName, data.roleServer, data.roleLevel, data.roleId, data.serverId);
                    }
                } else if ("sdk2Adjust".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        // The host receives toString of the decoded data, not the raw JSON text.
                        ConsoleLogUtil.logI("测试调用Adjust的方法：" + mConnectionBean.data.toString());
                        mCallback.sdk2Adjust(mConnectionBean.data.toString());
                    }
                } else if ("tagModule".equals(mConnectionBean.event)) {
                    // A message without data keeps the previous stored tag value. The same rule
                    // applies to tagLayerList below.
                    if (mConnectionBean.data == null) {
                        return;
                    }

                    // module的信息
                    mTagModuleBean = mGson.fromJson(mGson.toJson(mConnectionBean.data), TagModuleBean.class);

                } else if ("tagLayerList".equals(mConnectionBean.event)) {
                    if (mConnectionBean.data == null) {
                        return;
                    }
                    // layer的信息
                    mTagLayerBean = mGson.fromJson(mGson.toJson(mConnectionBean.data), TagLayerBean.class);
                } else if ("modoSetRoleLevel".equals(mConnectionBean.event)) {
                    Type type = new TypeToken<ConnectionBean<RoleLevelUpBean>>() {}.getType();
                    RoleLevelUpBean data = ((ConnectionBean<RoleLevelUpBean>) mGson.fromJson(message, type)).data;
                    if (mCallback != null) {
                        mCallback.roleLevelUp(data.roleName, data.roleServer, data.roleLevel, data.roleId, data.serverId);
                    }
                } else if ("modoPlayVideo".equals(mConnectionBean.event)) {
                    Type type = new TypeToken<ConnectionBean<AdBean>>() {}.getType();
                    AdBean data = ((ConnectionBean<AdBean>) mGson.fromJson(message, type)).data;
                    if (mCallback != null) {
                        // Null ad data is logged and dropped, but only when a callback is set.
                        // Otherwise extra is passed as its toString.
                        if (data == null) {
                            LogUtil.e(TAG, "广告参数错误");
                            return;
                        }
                        mCallback.playVideo(mConnectionBean, data.adType, data.extra.toString());
                    }
                } else {
                    // The caller's bean goes back with err naming the event that has no handler.
                    mConnectionBean.err = "调用方法不存在，方法名：" + mConnectionBean.event;
                    N2J(mConnectionBean);
                    ConsoleLogUtil.logE("调用方法不存在，方法名：" + mConnectionBean.event, "normal", 10000);
                }
            }
        });

        // 服务器发送log给客户端，客户端根据状态显示
        mNativeAndroid.setExternalInterface("LOG", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    // Any parse failure is caught and only logged as a generic error.
                    LogBean logBean = mGson.fromJson(message, LogBean.class);
                    ConsoleLogUtil.logI("H5日志输出：" + logBean.logLvl + ":" + logBean.text, "normal", 10001);
                } catch (Exception e) {
                    ConsoleLogUtil.logE("服务器打印log发生错误", "normal", 10000);
                }
            }
        });
    }

    /**
     * Checks the bean, then appId, openId, signature and timestamp in that order. The first
     * problem shows a toast and nothing is sent. When all are present, the user info becomes the
     * reply data.
     */
    public void loginSuccess(ConnectionBean connectionBean, Userinfo userinfo) {

        if (connectionBean == null || userinfo == null) {
            ToastUtil.showMsg(mActivity.getApplicationContext(), "connectionBean or userinfo is null");
            return;
        }

        if (TextUtils.isEmpty(userinfo.getAppId())) {
            ToastUtil.showMsg(mActivity.getApplicationContext(), "appId is null");
            return;
        }

        if (TextUtils.isEmpty(userinfo.getOpenId())) {
            ToastUtil.showMsg(mActivity.getApplicationContext(), "openId is null");
            return;
        }

        if (TextUtils.isEmpty(userinfo.getSignature())) {
            ToastUtil.showMsg(mActivity.getApplicationContext(), "signature is null");
            return;
        }

        if (TextUtils.isEmpty(userinfo.getTimestamp())) {
            ToastUtil.showMsg(mActivity.getApplicationContext(), "timestamp is null");
            return;
        }

        // Overwrites data on the caller's bean before sending it.
        connectionBean.data = userinfo;
        N2J(connectionBean);
    }

    /**
     * Answers the last received bean with err and a status of error; before any message there is
     * nothing to answer.
     */
    public void loginFail() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("status", "error");
        if (mConnectionBean == null) {
            return;
        }
        mConnectionBean.data = map;
        mConnectionBean.err = "登录异常";
        N2J(mConnectionBean);
    }

    /**
     * Replies on the ad request bean with status and the ad id under extra. The bean must not be
     * null, and its previous data is replaced.
     */
    public void adVideoCallback(ConnectionBean connectionBean, String status, String advertID) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("status", status);
        map.put("extra", advertID);

        connectionBean.data = map;
        N2J(connectionBean);
    }


    /**
     * native与web交互，native给web发送消息
     */
    @SuppressWarnings("unchecked")
    private void N2J(ConnectionBean connectionBean) {
        // Messages sent before setExternalInterface are dropped without notice.
        if (mNativeAndroid != null) {
            mNativeAndroid.callExternalInterface("N2J", mGson.toJson(connectionBean));
        }
    }

    /**
     * Host side of the bridge. Most methods match one J2N event, while requestSdk, requestSdkFail
     * and initEngine come from the SDK and zip flows.
     */
    public interface JConnectNCallback {
        void login(ConnectionBean bean);

        void loginSuc();

        void loginFail(String args);

        /**
         * Receives the PayBean fields in this order, as they were parsed.
         */
        void pay(String cp_order_id, String openid, String appid, String order_name, String order_amount, String notify_url, String signature, String timestamp,
                 Long roleId, int serverId);

        void init();

        void doJsReady();

        void accountLogin();

        void accountCreate();

        void roleLevelUp(String roleName, String roleServer, String roleLevel, Long roleId, int serverId);

        void roleCreate(String roleName, String roleServer, String roleLevel, Long roleId, int serverId);

        void roleLogin(String roleName, String roleServer, String roleLevel, Long roleId, int serverId);

        void exitGame();

        void reloadGame();

        void closeLoading();

        /**
         * egret 游戏加载进度
         *
         * @param total   资源总数
         * @param cur     当前资源加载序号(min:1)
         * @param proText 进度显示文本
         * @param tipText TIP说明文本
         */
        void runProgress(int total, int cur, String proText, String tipText);

        void onError(String e);

        /**
         * js 错误，可用这个callBack跟上报服务器
         * @param e
         */
        void onJSError(String e);

        /**
         * Called for each retry of the SDK init request: from a connect stage that ran past its
         * cap, an empty result, or a failed one.
         */
        void requestSdk();

        void requestSdkFail(String error);

        /**
         * gameUrl is either the init url, in HTML mode or after a fallback, or the downloaded
         * entry page with the init params in zip mode.
         */
        void initEngine(NativeConfig nativeConfig, String gameUrl);

        void showConversation(String playerUid, String playerName, String serverId);

        void sdk2Adjust(String adjustEvent);

        /**
         * Receives the request bean, which adVideoCallback can later answer with the ad status.
         */
        void playVideo(ConnectionBean connectionBean, Integer adType, String adData);

    }
}
