// Stand-in for Tencent MMKV: MMKV is served, but its native library cannot load on the JVM. Each store keeps
// its values in the app's private storage (SharedPreferences named after the mmap id); the crypt key is not used.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
   public static final int SINGLE_PROCESS_MODE = 1;
   private static Context context;
   private final SharedPreferences preferences;

   private MMKV(SharedPreferences preferences) {
      this.preferences = preferences;
   }

   public static String initialize(Context context, MMKVLogLevel logLevel) {
      MMKV.context = context.getApplicationContext();
      return MMKV.context.getFilesDir() + "/mmkv";
   }

   public static MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
      if (context == null) {
         throw new IllegalStateException("MMKV.initialize was not called");
      }
      return new MMKV(context.getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE));
   }

   public boolean encode(String key, String value) {
      this.preferences.edit().putString(key, value).apply();
      return true;
   }

   public String decodeString(String key, String defaultValue) {
      return this.preferences.getString(key, defaultValue);
   }

   public void removeValueForKey(String key) {
      this.preferences.edit().remove(key).apply();
   }

   public String[] allKeys() {
      return this.preferences.getAll().keySet().toArray(new String[0]);
   }
}
