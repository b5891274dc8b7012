/*
 * Sends debug and error messages to Android's log under one fixed tag, but only when isDebug()
 * returns true.
 */
package com.dormeto.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "Bubble Button";

    public static void log(String message) {
        if (isDebug()) {
            Log.d(TAG, message);
        }
    }

    public static void log(String message, Throwable tr) {
        if (isDebug()) {
            Log.e(TAG, message, tr);
        }
    }

    /**
     * Returns a constant false, so both log methods write nothing.
     */
    public static boolean isDebug() {
        return false;
    }
}
