package com.cydanex.meitu.util;

import android.util.Log;

import com.cydanex.meitu.base.VersionControl;

/**
 * Logcat output for debug builds only; a null message is logged as "null".
 */
public class MyLog {
    private static final String TAG = "MyLog";

    public static void Log(String msg) {
        d(TAG, msg);
    }

    public static void Log(String tag, String msg) {
        d(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (!VersionControl.isRelease) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (!VersionControl.isRelease) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
