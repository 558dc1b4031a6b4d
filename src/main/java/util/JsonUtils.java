/*
 * Holds the event timestamp format (ISO-8601 with milliseconds and zone offset, US locale) and
 * mergeJson, which copies each top-level key of source into target, replacing values under the
 * same key; nested objects are replaced whole, not merged.
 */
package util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
   public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);

   public static void mergeJson(JSONObject source, JSONObject target) {
      Iterator<String> keys = source.keys();
      while (keys.hasNext()) {
         String key = keys.next();
         try {
            target.put(key, source.opt(key));
         } catch (JSONException e) {
         }
      }
   }
}
