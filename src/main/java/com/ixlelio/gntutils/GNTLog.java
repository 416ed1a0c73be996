/*
 * Thin wrappers over android.util.Log that tag every message with GNTGlobals.TAG and write it only
 * when BuildConfig.DEBUG is true, so in a non-debug build every call, errors included, does
 * nothing. Each level comes in two forms, with and without a Throwable whose stack trace Log
 * appends.
 */
package com.ixlelio.gntutils;

import android.util.Log;

public class GNTLog {

    public static void d(String message) {
        if(BuildConfig.DEBUG) {
            Log.d(GNTGlobals.TAG, message);
        }
    }

    public static void d(String message, Throwable t) {
        if(BuildConfig.DEBUG) {
            Log.d(GNTGlobals.TAG, message, t);
        }
    }

    public static void e(String message) {
        if(BuildConfig.DEBUG) {
            Log.e(GNTGlobals.TAG, message);
        }
    }

    public static void e(String message, Throwable t) {
        if(BuildConfig.DEBUG) {
            Log.e(GNTGlobals.TAG, message, t);
        }
    }

    public static void i(String message) {
        if(BuildConfig.DEBUG) {
            Log.i(GNTGlobals.TAG, message);
        }
    }

    public static void i(String message, Throwable t) {
        if(BuildConfig.DEBUG) {
            Log.i(GNTGlobals.TAG, message, t);
        }
    }

    /**
     * Goes to Log.wtf, the platform's level for conditions that should never occur, and is gated
     * by DEBUG like the rest.
     */
    public static void wtf(String message) {
        if(BuildConfig.DEBUG) {
            Log.wtf(GNTGlobals.TAG, message);
        }
    }

    public static void wtf(String message, Throwable t) {
        if(BuildConfig.DEBUG) {
            Log.wtf(GNTGlobals.TAG, message, t);
        }
    }
}
