/*
 * Stores two JSON objects, one per SuperPropertyType, as strings in the MMKV of the Kinesis
 * instance named at construction. add merges the new keys over the stored ones, remove drops one
 * key, and clear deletes the entry. Each call is a synchronized read-modify-write, so concurrent
 * calls on one store do not lose updates. A missing or unparsable stored value reads as an empty
 * object.
 */
package core;

import com.solbevio.kinesis.KinesisConfig;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

public class SuperPropertiesStore {
   private final MmkvUtils mmkvUtils;

   public SuperPropertiesStore(String kinesisName) {
      this.mmkvUtils = KinesisConfig.getInstance(kinesisName).getMmkvUtils();
   }

   public synchronized void add(SuperPropertyType type, JSONObject json) {
      JSONObject stored = this.get(type);
      // New values win: stored {"level":2,"a":1} merged with {"level":3} becomes
      // {"level":3,"a":1}.
      JsonUtils.mergeJson(json, stored);
      this.mmkvUtils.putString(key(type), stored.toString());
   }

   public synchronized void remove(SuperPropertyType type, String key) {
      JSONObject stored = this.get(type);
      stored.remove(key);
      this.mmkvUtils.putString(key(type), stored.toString());
   }

   public synchronized void clear(SuperPropertyType type) {
      this.mmkvUtils.remove(key(type));
   }

   // A new object parsed from the store each time: callers may change it freely.
   public synchronized JSONObject get(SuperPropertyType type) {
      String stored = this.mmkvUtils.getString(key(type));
      if (stored != null) {
         try {
            return new JSONObject(stored);
         } catch (JSONException e) {
         }
      }
      return new JSONObject();
   }

   private static String key(SuperPropertyType type) {
      // For example, SYSTEM_FIELDS is stored under super_system_fields.
      return "super_" + type.name().toLowerCase();
   }
}
