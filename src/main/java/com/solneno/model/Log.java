/*
 * Static logging wrapper that sends messages to android.util.Log under one fixed tag. Every method
 * does nothing until setDEBUG(true) is called, because the flag defaults to false.
 */
package com.solneno.model;

public class Log {
    private static boolean DEBUG;
    public static void setDEBUG(boolean DEBUG) {
        Log.DEBUG = DEBUG;
    }
    private static String TAG = "FFMPEG_LIB";

    public static void logDebug(Object message) {
        if (DEBUG) {
            // A null message is passed on as null rather than as the string "null".
            android.util.Log.d(TAG, message == null ? null : message.toString());
        }
    }

    public static void logInfo(Object message) {
        if (DEBUG) {
            android.util.Log.i(TAG, message == null ? null : message.toString());
        }
    }

    public static void logError(Object message) {
        if (DEBUG) {
            android.util.Log.e(TAG, message == null ? null : message.toString());
        }
    }

    public static void logErrorWithCause(Object message, Throwable cause) {
        if (DEBUG) {
            android.util.Log.e(TAG, message == null ? null : message.toString(), cause);
        }
    }

    public static void logException(Throwable e) {
        if (DEBUG) {
            // The message is empty, so the throwable's stack trace carries all the information.
            android.util.Log.e(TAG, "", e);
        }
    }
}
