package com.pelnenix.util;

import android.util.Log;

/**
 * CCLogger writes the app's log lines to android.util.Log, prefixing each message with the
 * method that logged it.
 */
public class CCLogger {

    public static void error(String tag, String method, String message) {
        Log.e(tag, method + message);
    }

    public static void verbose(String tag, String method, String message) {
        Log.v(tag, method + message);
    }
}
