/*
 * Every call goes to Log exactly as given, with no build check, so these messages are written in
 * every build.
 */
package com.jalroza.agrinet.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log: logError writes at error level, log at debug level.
 */
public class DebugLog {
    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
