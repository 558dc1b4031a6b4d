/*
 * Static helpers that pass debug and error lines to android.util.Log under the caller's tag and
 * report the module's BuildConfig.DEBUG flag.
 */
package com.renrolin.pushnotification;

import android.util.Log;

public class Utile
{
    public static boolean isDebug()
    {
        return BuildConfig.DEBUG;
    }

    public static void LogDebug(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    public static void LogError(String tag, String msg)
    {
        Log.e(tag, msg);
    }
}
