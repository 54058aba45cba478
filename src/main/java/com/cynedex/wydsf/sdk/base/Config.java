/*
 * Holds the SDK's process-wide session state in one lazily created singleton: user, game, payment,
 * order, purchase and share data, each set and read by other SDK code. It also offers static
 * helpers that collect device identifiers into JSON and resolve app resource ids by name.
 * setGameId must run before the resource helpers, because it marks the platform initialised and
 * captures the current activity and its package name. The device helpers return empty strings, not
 * exceptions, when a permission is missing or a lookup fails.
 */
package com.cynedex.wydsf.sdk.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.gm.wzsgdcz.sdk.model.User;
import com.cynedex.wydsf.sdk.GMSDK;
import com.cynedex.wydsf.sdk.googleutil.Purchase;
import com.cynedex.wydsf.sdk.model.FaceUser;
import com.cynedex.wydsf.sdk.model.Game;
import com.cynedex.wydsf.sdk.model.LoadZip;
import com.cynedex.wydsf.sdk.model.OrderInfo;
import com.cynedex.wydsf.sdk.model.PayFailed;
import com.cynedex.wydsf.sdk.model.Payinfo;
import com.cynedex.wydsf.sdk.model.Shareinfo;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONObject;

public class Config{


    private Shareinfo shareinfo;
    private List<LoadZip> zipList;

    private int xieyi;

    private Purchase mPurchase;

    private PayFailed mPayFailed;

    private Game mGame;

    private Payinfo mPayInfo;

    /**
     * Static, so the initialised flag is shared by every caller and set only by setGameId.
     */
    private static boolean isInit;

    private User mUser;

    private FaceUser mFaceUser;

    private OrderInfo orderInfo;

    /**
     * Static although it is reached through instance accessors, so every Config reference sees the
     * same game id.
     */
    private static String gameId;

    private String promote;

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile Config mInstance;

    /**
     * Taken from GMSDK at class-load time and replaced in setGameId; the resource lookups and
     * getDeviceNo use this captured context, not the current activity.
     */
    private static Context mContext = GMSDK.getActivity();

    /**
     * Stays at its initial value until setGameId runs, so resource lookups made earlier search
     * that value rather than the app's package.
     */
    private static String packageName = "";


    private static boolean isDebug;

    private String ad = "";


    public static boolean isDebug(){
        return isDebug;
    }

    public static void setIsDebug(boolean isDebug){
        Config.isDebug = isDebug;
    }

    public int getXieyi() {
        return xieyi;
    }

    public void setXieyi(int xieyi) {
        this.xieyi = xieyi;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public Shareinfo getShareinfo() {
        return shareinfo;
    }

    public void setShareinfo(Shareinfo shareinfo) {
        this.shareinfo = shareinfo;
    }

    private String share;

    public List<LoadZip> getZipList() {
        return zipList;
    }

    public void setZipList(List<LoadZip> zipList) {
        this.zipList = zipList;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public Purchase getmPurchase() {
        return mPurchase;
    }

    public void setmPurchase(Purchase mPurchase) {
        this.mPurchase = mPurchase;
    }

    public PayFailed getmPayFailed() {
        return mPayFailed;
    }

    public void setmPayFailed(PayFailed mPayFailed) {
        this.mPayFailed = mPayFailed;
    }

    public Payinfo getmPayInfo() {
        return mPayInfo;
    }

    public void setmPayInfo(Payinfo mPayInfo) {
        this.mPayInfo = mPayInfo;
    }

    public Game getmGame() {
        return mGame;
    }

    public void setmGame(Game mGame) {
        this.mGame = mGame;
    }

    public User getmUser() {
        return mUser;
    }

    public void setmUser(User mUser) {
        this.mUser = mUser;
    }

    /**
     * A user counts as logged in only while mUser is non-null, so setmUser(null) is how a session
     * ends.
     */
    public boolean isLogin(){
        return getmUser() != null ;
    }

    public FaceUser getmFaceUser() {
        return mFaceUser;
    }

    public void setmFaceUser(FaceUser mFaceUser) {
        this.mFaceUser = mFaceUser;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Besides storing the id, this is the initialisation step: it sets isInit and refreshes the
     * context and package name that later lookups use.
     */
    public void setGameId(String gameId) {
        Config.gameId = gameId;
        isInit = true;
        mContext = GMSDK.getActivity();
        packageName =  mContext.getPackageName();
    }

    /**
     * The first check skips the lock once the instance exists; the second, inside the lock, stops
     * two threads that both saw null from each creating one.
     */
    public static Config getInstance(){
        if (mInstance == null){
            synchronized (Config.class){
                if (mInstance == null){
                    mInstance = new Config();
                }
            }
        }
        return mInstance;
    }

    
    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public static String getPackageName() {
        return packageName;
    }


    public static boolean isInitPlatform(){
        return isInit;
    }

    /**
     * Fills promote from getPromote on first use and returns the cached value afterwards.
     */
    public String getPromoteName(){
           if (promote == null || promote == ""){
               promote = getPromote();
           }
          return promote;
    }

    /**
     * Produces JSON with keys oc, osv, mac and imei; an exception partway through is only logged,
     * so the string holds whatever keys were added before it.
     */
    public static String getDeviceInfo(){

        JSONObject obj = new JSONObject();
        try {
            obj.put("oc","android");
            obj.put("osv", Build.VERSION.RELEASE);
            obj.put("mac",getLocalMacAddressFromIp());
            obj.put("imei",getIMEI(GMSDK.getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj.toString();
    }



    /**
     * Returns an empty string for a null context, a missing READ_PHONE_STATE permission, or a null
     * or empty device id.
     */
    public static String getIMEI(Context context) {
        if (context == null){
            return "";
        }
        String imei = "";
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if(deviceId == null || deviceId.isEmpty()){
                return "";
            }else{
                imei = deviceId;
            }
        }

        return imei;
    }

    /**
     * Finds the interface bound to the address from getLocalIpAddress and hex-encodes its hardware
     * address; any exception, including a null interface or null address, leaves the result empty.
     */
    public static String getLocalMacAddressFromIp() {
        String mac_s= "";
        try {
            NetworkInterface ne=NetworkInterface.getByInetAddress(InetAddress.getByName(getLocalIpAddress()));
            mac_s = byte2hex(ne.getHardwareAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac_s;
    }
    /**
     * byte转为16进制
     */
    public static String byte2hex(byte[] b) {
        // Each byte is masked to 0 to 255 and written as two lowercase hex digits without
        // separators; for bytes 0x0A and 0xFF, toHexString gives "a", padded to "0a", and "ff", so
        // the result is "0aff".
        StringBuffer sb = new StringBuffer(b.length);
        String tmp = "";
        for (int n = 0; n < b.length; n++) {
            tmp = Integer.toHexString(b[n] & 0XFF);
            if (tmp.length() == 1) {
                sb.append("0").append(tmp);
            } else {
                sb.append(tmp);
            }
        }
        return String.valueOf(sb);
    }
    /**
     * 获取移动设备本地IP
     */
    public static String getLocalIpAddress() {
        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            // 遍历所用的网络接口
            while (en.hasMoreElements()) {
                // 得到每一个网络接口绑定的所有ip
                NetworkInterface nif = en.nextElement();

                Enumeration<InetAddress> inet = nif.getInetAddresses();
                // 遍历每一个接口绑定的所有ip
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!(ip instanceof Inet6Address)
                            && !ip.getHostAddress().equals(
                            "127.0.0.1")){
                        ipaddress = ip.getHostAddress();
                        break;
                    }
                }
            }

        } catch (SocketException e) {
            Log.i("yao", "SocketException");
            e.printStackTrace();
        }
        return ipaddress;

    }

    /**
     * The permission is checked against GMSDK's current activity, but the device id is read
     * through the captured mContext.
     */
    public static String getDeviceNo() {
        String deviceNumber = "";
        try {
            if (ActivityCompat.checkSelfPermission(GMSDK.getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return deviceNumber;
            }
            // A null device id stays the empty string.
            String deviceId = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            deviceNumber = deviceId == null ? deviceNumber : deviceId;
        } catch (Exception e) {
        }

         return deviceNumber;
    }

    /**
     * Returns empty when the permission is missing or any exception occurs, since the catch block
     * leaves android_id untouched.
     */
    public static String getAndroidID(){
        String android_id="";
        try {
               if (ActivityCompat.checkSelfPermission(GMSDK.getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                   return android_id;
               }
        android_id = Settings.System.getString(GMSDK.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }
       return android_id;
    }


    /**
     * Reads the game_sdk_version entry from the application's meta-data; a missing key, a null
     * value or any exception, such as an absent meta-data bundle, all fall back to "1.0.0".
     */
    public static String getSDKVersion(){
            String versionString = "1.0.0";
            try {
                versionString = GMSDK.getActivity().getPackageManager()
                        .getApplicationInfo(GMSDK.getActivity().getPackageName(), PackageManager.GET_META_DATA)
                        .metaData
                        .getString("game_sdk_version","1.0.0");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(versionString==null) versionString = "1.0.0";
            return versionString;
    }

    /**
     * Like the helpers below, this resolves a resource id by name and type in packageName and
     * returns 0 when no such resource exists.
     */
    public static int getLayoutByName(String name){
       return  mContext.getResources().getIdentifier(name,"layout",packageName);
    }

    public static int getDrawableByName(String name){
        return  mContext.getResources().getIdentifier(name,"drawable",packageName);
    }

    public static int getIdByName(String name){
        return  mContext.getResources().getIdentifier(name,"id",packageName);
    }

    public static int getStringByName(String name){
        return mContext.getResources().getIdentifier(name,"string",packageName);
    }

    public static int getStringArrayByName(String name){
        return mContext.getResources().getIdentifier(name,"array",packageName);
    }

    public static int getStyleByName(String name){
              return mContext.getResources().getIdentifier(name,"style",packageName);
    }

    public static int getDimensByName(String name){
        return mContext.getResources().getIdentifier(name,"dimen",packageName);
    }

    public static int getAnimByName(String name){
        return mContext.getResources().getIdentifier(name,"anim",packageName);
    }

    /**
     * Styleables are not in the resource table, so this reads the field of R.styleable instead.
     */
    public static int getStyleableByName(String name){
        try {
            return Class.forName(packageName + ".R$styleable").getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Always returns the same fixed value, which getPromoteName caches.
     */
    @NonNull
    public static String getPromote() {
        return "17";
    }


    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
