/*
 * Lazily creates a singleton that keeps an in-memory list of PayNotify records mirrored to one
 * file on external storage. The file holds a Base64 string of the Java-serialized list.
 * getPayNotifyList loads it on first use, and savePayNotify puts a record at the head of the list,
 * replacing any entry with the same purchase ID, then rewrites the whole file. Reading limits
 * which classes the object stream may resolve. The file path is computed once and cached in
 * mFilePath.
 */
package com.cynedex.wydsf.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.gm88.gmutils.SDKLog;
import com.cynedex.wydsf.sdk.model.PayNotify;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

public class SerializeUtils {
    private static final String TAG = "SerializeUtils";

    /**
     * Appended to the storage root from getSDCardPath to form the file path.
     */
    private static final String PAY_NOTIFY_FILE_NAME = "/guaimao/outsea1665";

    private static SerializeUtils mInstance;
    /**
     * Null until getPayNotifyList first fills it; after that savePayNotify changes this same list
     * in place.
     */
    private List<PayNotify> mPayNotifyList;
    private static Object lock = new Object();

    private SerializeUtils() {
    }


    /**
     * The null test outside the lock skips locking once the instance exists. The second test
     * inside the lock stops two threads that both saw null from creating two instances.
     */
    public static SerializeUtils getInstance() {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new SerializeUtils();
                }
            }
        }

        return mInstance;
    }



    private String mFilePath;

    /**
     * Returns the same list object on every call after the first. A missing, empty or unreadable
     * file becomes a new empty list, and the file is not read again for this instance. Callers get
     * the live list, so their changes are included in the next save.
     */
    public List<PayNotify> getPayNotifyList() {
        if (mPayNotifyList == null) {
            mPayNotifyList = getPayNotifyListFromFile();
        }

        if (mPayNotifyList == null) {
            mPayNotifyList = new ArrayList<>();
        }
        return mPayNotifyList;
    }

    /**
     * 从文件中读取列表
     *
     * @return
     */
    public List<PayNotify> getPayNotifyListFromFile() {
        SharedPreferencesUtil.getString("usersku","");
        File file = new File(getFilePath());
        if (file == null || !file.exists()) {
            Log.w(TAG, "file account is not exists !!!");
            return null;
        }

        String account = "";

        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            StringBuilder sb = new StringBuilder();
            // Lines are joined back with the platform separator, so the multi-line Base64 text
            // written by savePayNotifyListToFile reaches the decoder whole.
            BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
            String line = reader.readLine();
            if (line != null) {
                sb.append(line);
                while ((line = reader.readLine()) != null) {
                    sb.append(System.getProperty("line.separator"));
                    sb.append(line);
                }
            }
            reader.close();
            account = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any read error returns null, which getPayNotifyList turns into an empty list.
            return null;
        }

        if (TextUtils.isEmpty(account)) {
            SDKLog.w(TAG, "file account is emtpy !!!");
            return null;
        }

        List<PayNotify> list = null;
        try {
            byte[] output = Base64.decode(account, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(output);
            // Each class descriptor is checked before it is loaded. A name rejected by
            // isAllowedClass makes readObject throw InvalidClassException, which the catch below
            // logs, leaving list null.
            ObjectInputStream ois = new ObjectInputStream(bais) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isAllowedClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in pay notify file");
                    }
                    return super.resolveClass(desc);
                }
            };
            Object object = ois.readObject();
            ois.close();
            SDKLog.e(TAG, "Object list is ?  : " + (object == null ? "null" : object.toString()));
            // Any object that is not a List leaves list null, so the caller sees the same result
            // as for a missing file.
            if (object instanceof java.util.List) {
                list = (List<PayNotify>) object;
                SDKLog.e(TAG, "list is  ?  : " + (list == null ? "null" : list.toString()));
            } else {
                SDKLog.w(TAG, "[getPayNotifyListFromFile] raed base64 can not convert to list !!!");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "[getPayNotifyListFromFile] failed,", e);
        }
        SDKLog.d(TAG, "[getPayNotifyListFromFile] PayNotify list size: " + (list == null ? "0" : list.size()));

        return list;
    }

    /**
     * 保存玩家pay notify
     *
     * @param notify
     */
    public void savePayNotify(PayNotify notify) {

        // The call loads the cache from the file when needed, so mPayNotifyList below refers to
        // the loaded list.
        if (getPayNotifyList() == null) {
            mPayNotifyList = new ArrayList<>();
        }

        //检查是否已经保存过账号
        int index = getPayNotifyIndex(notify, mPayNotifyList);
        SDKLog.d(TAG, "save user index:" + index);
        // Example: with the list [A,B,C] and a notify matching B's purchase ID, the index is 1. B
        // is removed and the notify goes to the front, giving [notify,A,C]. With no match the
        // result is [notify,A,B,C], so the list stays newest first.
        if (index != -1) {
            //list中已经有，需要从list中删除，再保存
            mPayNotifyList.remove(index);
        }
        mPayNotifyList.add(0, notify);
        // Every save rewrites the whole list to the file rather than appending to it.
        savePayNotifyListToFile(mPayNotifyList);
    }

    /**
     * Array dimensions are stripped first, so "[[Ljava.lang.String;" becomes "java.lang.String". A
     * single remaining character is a primitive element type such as "I" and passes. Other names
     * pass only under java.lang. or java.util., in PayNotify's own package, or as the one named
     * Purchase class.
     */
    private static boolean isAllowedClass(String name) {
        String n = name;
        while (n.startsWith("[")) {
            n = n.substring(1);
        }
        if (n.length() == 1) {
            return true;
        }
        if (n.startsWith("L") && n.endsWith(";")) {
            n = n.substring(1, n.length() - 1);
        }
        String modelName = PayNotify.class.getName();
        // The package prefix keeps its trailing dot, so a sibling package whose name merely starts
        // with the same text does not match.
        String modelPackage = modelName.substring(0, modelName.lastIndexOf('.') + 1);
        return n.startsWith("java.lang.") || n.startsWith("java.util.") || n.startsWith(modelPackage) || n.equals("com.cynedex.wydsf.sdk.googleutil.Purchase");
    }

    /**
     * Matches on purchase ID only and returns the first match. A notify with an empty or null
     * purchase ID never matches, so each such save adds a new entry.
     */
    private int getPayNotifyIndex(PayNotify notify, List<PayNotify> list) {
        if (notify == null || list == null) {
            SDKLog.w(TAG, "[getPayNotifyIndex] notify is null or list is null !!!");
            return -1;
        }

        for (int i = 0; i < list.size(); i++) {
            SDKLog.d(TAG, "list user,  getPurchaseId:" + list.get(i).getPurchaseId());
            if (!TextUtils.isEmpty(notify.getPurchaseId()) && notify.getPurchaseId().equals(list.get(i).getPurchaseId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 把pay notify 列表保存到文件去
     *
     * @param payNotifyList
     */
    public void savePayNotifyListToFile(List<PayNotify> payNotifyList) {
        if (payNotifyList == null) {
            SDKLog.w(TAG, "[savePayNotifyListToFile]  PayNotify list is null !!!");
            return;
        }
        SDKLog.d(TAG, "PayNotify list size:" + payNotifyList.size());
        SDKLog.d(TAG, "PayNotify list :" + payNotifyList.toString());
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // writeObject serializes the list and every element. Any element that is not
            // Serializable throws; the catch below logs it and leaves the file unchanged.
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(payNotifyList);
            // Base64.DEFAULT inserts line breaks, which is why the reader joins lines back
            // together.
            String base64Code = new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));

            File file = new File(getFilePath());
            SDKLog.d(TAG, "getFilePath  :  " + file.getAbsolutePath());
            // Parent directories are created only when missing. The result of mkdirs is not
            // checked, so a failure shows up as an exception from FileWriter.
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }
            // Passing false truncates the old contents before writing.
            BufferedWriter bw = new BufferedWriter(new FileWriter(file, false));
            bw.write(base64Code);
            bw.close();
        } catch (Exception e) {
            SDKLog.e(TAG, "[savePayNotifyListToFile] error,", e);
        }


    }

    /**
     * 删除储存文件
     */
    public void deleteFile() {
        // Deleting and recreating leaves an empty file, which getPayNotifyListFromFile reports as
        // empty and returns null for. The in-memory mPayNotifyList is not cleared here, so
        // getPayNotifyList keeps returning the old entries.
        File file = new File(getFilePath());
        if (file.exists()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * get file path
     *
     * @return
     */
    public String getFilePath() {

        // Computed on first call only; later changes in storage state do not change the cached
        // path.
        if (TextUtils.isEmpty(mFilePath)) {
            this.mFilePath = getSDCardPath() + PAY_NOTIFY_FILE_NAME;
        }

        return this.mFilePath;
    }
    /**
     * Returns true below API 23 or when write permission is already granted. Otherwise it starts
     * an asynchronous request with code 0X001 and returns false, and the outcome arrives in the
     * activity's onRequestPermissionsResult. Only the write permission is checked, though both are
     * requested.
     */
    public boolean isGrantExternalRW(Activity activity) {

        //先判断所需权限是否已经授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {

            //动态申请权限，记得设置返回码，方便回调判断
            activity.requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    , 0X001);

            return false;
        }
        return true;
    }
    /**
     * get sdcard path
     *
     * @return
     */
    public String getSDCardPath() {

        // When storage is mounted, the returned path has no trailing slash, so the leading slash
        // of the file name joins cleanly. The fallback "/sdcard/" produces a doubled slash, which
        // File normalizes.
        if (isSDCardExist())
            return android.os.Environment.getExternalStorageDirectory().getAbsolutePath();//sdcard 存在，直接获取存储路径
        else
            return "/sdcard/";     //如果sdcard不存在
    }

    /**
     * 判断sdcard 是否可用
     *
     * @return
     */
    private boolean isSDCardExist() {
        String sdcard = Environment.getExternalStorageState();
        if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }
}
