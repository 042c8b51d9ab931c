/*
 * Static helpers for network state, blank-string checks, and choosing or creating a directory for
 * cached files.
 */
package com.cytetra.apprater;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import androidx.core.content.ContextCompat;

import java.io.File;

public class RateUtils {

    private static final String DIR_ANDROID = "Android";
    private static final String DIR_FILES = "files";
    private static final String DIR_DATA = "data";

    public static boolean isNetworkConnected(Context context) {
        // Starts as true, so an exception during the lookup is treated as connected; otherwise
        // connected means an active network exists.
        boolean result = true;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            result = (conMgr.getActiveNetworkInfo() != null);
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isEmpty(String... params) {
        // True for null, no arguments, or a single blank string such as "  "; with two or more
        // strings it is false whatever they contain.
        return params == null || params.length == 0 || (params.length == 1 && params[0].trim().length() == 0);
    }

    public static File dirCache(Context context, String dirName, String packageName) {
        File cacheDir = null;
        // The external path Android/data/<packageName>/files/<dirName> is used only with write
        // permission and mounted storage; otherwise the path is <cacheDir>/files/<dirName>.
        boolean canDataSdCard = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (canDataSdCard && android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            cacheDir = buildPath(Environment.getExternalStorageDirectory(), DIR_ANDROID, DIR_DATA, packageName, DIR_FILES, dirName);
        else
            cacheDir = buildPath(context.getCacheDir(), DIR_FILES, dirName);
        return cacheDir;
    }

    /**
     * Appends each segment in turn and creates it when missing, so buildPath(base, "a", "b")
     * yields base/a/b with both levels made; a null base returns null.
     */
    public static File buildPath(File base, String... segments) {
        File cur = base;
        for (String segment : segments) {
            if (cur == null) {
                return null;
            }
            cur = new File(cur, segment);
            if (!cur.exists()) {
                cur.mkdirs();
            }
        }
        return cur;
    }
}
