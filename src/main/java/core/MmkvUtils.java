/*
 * Wraps one MMKV instance, opened by id in single-process mode and encrypted with the given key;
 * strings are stored by key, and a missing key reads as null.
 */
package core;

import com.tencent.mmkv.MMKV;

public class MmkvUtils {
   private final MMKV mmkv;

   public MmkvUtils(String mmapId, String cryptKey) {
      this.mmkv = MMKV.mmkvWithID(mmapId, MMKV.SINGLE_PROCESS_MODE, cryptKey);
   }

   public void putString(String key, String value) {
      this.mmkv.encode(key, value);
   }

   public String getString(String key) {
      return this.mmkv.decodeString(key, null);
   }

   public void remove(String key) {
      this.mmkv.removeValueForKey(key);
   }

   public String[] allKeys() {
      return this.mmkv.allKeys();
   }
}
