/*
 * Static logging helpers that send messages to android.util.Log under one decoded tag. A shared
 * numeric level decides what gets through, and lower values let more through; the Format variants
 * join their arguments into one string first.
 */
package com.calratec.sdk.utils;

import android.util.Log;

import com.calvenex.zombie.townsurvival.StringDecoder;

public class LogUtil {
   /**
    * Thresholds: info prints only at 1 or below, debug at 2 or below, warn at 3 or below, error at
    * 4 or below. For example, setLogLevel(3) keeps just warn and error, and 5 or more silences
    * every level.
    */
   public static int logLevel = 1;

   public LogUtil() {
   }

   /**
    * Each argument is appended with a trailing space, so ("a", 5) gives "a 5 " and a null element
    * gives "null ". No arguments give an empty string, which still passes the null checks below.
    */
   public static String formatLogString(Object... args) {
      StringBuilder builder = new StringBuilder();

      for(int i = 0; i < args.length; ++i) {
         builder.append(args[i]).append(" ");
      }

      return builder.toString();
   }

   public static void logDebug(String msg) {
      if (msg == null) {
         return;
      }

      if (logLevel <= 2) {
         Log.d(StringDecoder.decode(""), msg);
      }

   }

   public static void logDebugFormat(Object... args) {
      logDebug(formatLogString(args));
   }

   public static void logError(String msg) {
      if (msg == null) {
         return;
      }

      if (logLevel <= 4) {
         Log.e(StringDecoder.decode(""), msg);
      }

   }

   public static void logErrorFormat(Object... args) {
      logError(formatLogString(args));
   }

   public static void logInfo(String msg) {
      if (msg == null) {
         return;
      }

      if (logLevel <= 1) {
         Log.i(StringDecoder.decode(""), msg);
      }

   }

   public static void logInfoFormat(Object... args) {
      logInfo(formatLogString(args));
   }

   public static void logTest(String msg) {
   }

   public static void logTestFormat(Object... args) {
      logTest(formatLogString(args));
   }

   public static void logWarn(String msg) {
      if (msg == null) {
         return;
      }

      if (logLevel <= 3) {
         Log.w(StringDecoder.decode(""), msg);
      }

   }

   public static void logWarnFormat(Object... args) {
      logWarn(formatLogString(args));
   }

   public static void setLogLevel(int level) {
      logLevel = level;
   }
}
