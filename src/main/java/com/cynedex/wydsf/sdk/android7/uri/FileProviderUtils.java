/*
 * Builds Uris for files and attaches them to Intents so another app can open them. On API 24 and
 * above it uses a content Uri from the support FileProvider plus temporary grant flags; below that
 * it uses a plain file Uri with no flags. Both setIntentDataAndType overloads apply the same
 * version check, and the File overload gets its Uri through uriFromFile.
 */
package com.cynedex.wydsf.sdk.android7.uri;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Utility functions for the FileProvider.
 */
public class FileProviderUtils {
    /**
     * Converts a file to a Uri.
     *
     * @param context the context active
     * @param file    the file to be written to
     * @return returns a Uri representing to the content
     */
    public static Uri uriFromFile(Activity context, File file) {
        // The authority is the package name plus ".FileProvider", so the app must declare a
        // provider with exactly that authority; getUriForFile throws IllegalArgumentException for
        // a file outside that provider's configured paths.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file) :
                Uri.fromFile(file);
    }


    /**
     * Sets the intent data and type.
     * <p>
     * Uses 'file' scheme URIs for API<24 or 'content' scheme URIs for API>=24
     *
     * @param context  the context active
     * @param intent   the intent
     * @param mimeType the type of intent
     * @param file     the file being processed
     * @param writeAccess whether the uri should grant write access
     */
    public static void setIntentDataAndType(Activity context, Intent intent, String mimeType, File file, boolean writeAccess) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(uriFromFile(context, file), mimeType);
            // The receiver cannot open a content Uri without this grant; write access is added
            // only when requested.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAccess) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent.setDataAndType(Uri.fromFile(file), mimeType);
        }
    }

    /**
     * Only the flags depend on the API level; the caller's Uri is set unchanged in both branches
     * and context is never read.
     */
    public static void setIntentDataAndType(Context context, Intent intent, String mimeType, Uri uri, boolean writeAccess) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAccess) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent.setDataAndType(uri, mimeType);
        }
    }

}
