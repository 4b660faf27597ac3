/*
 * Static pass-throughs for four android.util.Log levels; the int that android.util.Log returns is
 * discarded.
 */
package com.talvara.vingttroisheuresbdunofficial.app.util;

/**
 * Hands every call on to android.util.Log with the same tag and message.
 */
public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
