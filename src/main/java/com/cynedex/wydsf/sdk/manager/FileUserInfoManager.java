/*
 * Keeps the device's saved accounts in one process-wide instance and mirrors them into a single
 * file. The first getUserList call loads the file lazily, and each saveUser call edits the cached
 * list and then rewrites the whole file. Reading and writing both use Java serialization wrapped
 * in Base64 text. Every failure is logged rather than thrown, so callers only ever see a null list
 * or an unchanged file.
 */
package com.cynedex.wydsf.sdk.manager;

import android.text.TextUtils;
import android.util.Base64;

import com.cynedex.wydsf.sdk.util.SerializeUtils;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

/**
 * The users who logged in on this device, kept like SerializeUtils keeps pay notifications: a
 * serialized list, Base64, in a file on external storage; newest first, one entry per uid.
 */
public class FileUserInfoManager {
    private static final String TAG = "FileUserInfoManager";

    private static final String USER_FILE_NAME = "/guaimao/users1665";

    private static FileUserInfoManager mInstance;
    /**
     * Cache of the file's contents; it stays null until a read or a save produces a list, and it
     * is the same object that getUserList hands out.
     */
    private List<User> mUserList;

    private FileUserInfoManager() {
    }

    public static synchronized FileUserInfoManager getInstance() {
        if (mInstance == null) {
            mInstance = new FileUserInfoManager();
        }
        return mInstance;
    }

    /** The saved users, newest first; null while no user was ever saved. */
    public synchronized List<User> getUserList() {
        if (mUserList == null) {
            mUserList = readFile();
        }
        return mUserList;
    }

    /** Saves the user first in the list, replacing the entry with the same uid. */
    public synchronized void saveUser(User user) {
        // Calling getUserList loads mUserList as a side effect, so whenever that call returns
        // non-null, mUserList is already the loaded list here.
        List<User> list = getUserList() == null ? new ArrayList<User>() : mUserList;
        // Walks backwards so that removing an entry does not shift the entries still to be
        // checked; e.g. saving B into [A, B, C] removes index 1, and the add below then gives [B,
        // A, C].
        for (int i = list.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(list.get(i).getUid(), user.getUid())) {
                list.remove(i);
            }
        }
        list.add(0, user);
        mUserList = list;
        // The cache is updated even when the write fails, so the change then holds only for this
        // process.
        writeFile(list);
    }

    private File file() {
        return new File(SerializeUtils.getInstance().getSDCardPath() + USER_FILE_NAME);
    }

    @SuppressWarnings("unchecked")
    private List<User> readFile() {
        File file = file();
        // A missing file yields null, and so does any read or decode failure below.
        if (!file.exists()) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                // Newlines are put back because Base64.DEFAULT output is line-wrapped, and the
                // decoder skips them.
                sb.append(line).append('\n');
            }
            reader.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
                    Base64.decode(sb.toString(), Base64.DEFAULT))) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String n = desc.getName();
                    // Only java.util, java.lang and User classes may be rebuilt; any other class
                    // aborts the read with an exception, which the catch turns into null.
                    if (!n.startsWith("java.util.") && !n.startsWith("java.lang.") && !n.equals(User.class.getName())) {
                        throw new InvalidClassException(n, "unexpected class in user file");
                    }
                    return super.resolveClass(desc);
                }
            };
            Object object = ois.readObject();
            ois.close();
            // A file that decodes to something other than a List also yields null.
            return object instanceof List ? (List<User>) object : null;
        } catch (Exception e) {
            SDKLog.e(TAG, "[readFile] failed,", e);
            return null;
        }
    }

    private void writeFile(List<User> list) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(list);
            oos.close();
            File file = file();
            // Creates any missing folders before the first write.
            file.getParentFile().mkdirs();
            // Passing false truncates the file, so it always holds only the latest list.
            BufferedWriter bw = new BufferedWriter(new FileWriter(file, false));
            bw.write(new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT)));
            bw.close();
        } catch (Exception e) {
            SDKLog.e(TAG, "[writeFile] error,", e);
        }
    }
}
