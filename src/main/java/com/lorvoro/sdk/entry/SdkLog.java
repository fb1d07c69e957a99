/*
 * Static switch for debug logging: init stores the flag, and log passes to Log.d only while that
 * flag is true.
 */
package com.lorvoro.sdk.entry;

import android.content.Context;
import android.util.Log;

/**
 * SDK log, written only when the debug config turns it on.
 */
public class SdkLog {

    private static boolean enabled = false;

    public static void init(Context context, boolean debug) {
        enabled = debug;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
