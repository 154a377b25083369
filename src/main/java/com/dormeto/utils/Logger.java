package com.dormeto.utils;

import android.util.Log;

/**
 * Writes the module's messages to the Android log under one tag. A null message is logged as
 * "null", since Log refuses null.
 */
public class Logger {
    private static final String TAG = "DormeTo";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String message, Throwable error) {
        Log.e(TAG, String.valueOf(message), error);
    }
}
