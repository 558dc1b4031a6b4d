/*
 * Stand-in for SafeDK's Logger, which is not served here: it writes the line to the debug log.
 */
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
