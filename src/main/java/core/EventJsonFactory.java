/*
 * Builds the fields every event starts with: the config's app id, a random UUID as event id, and
 * the current time in JsonUtils' format. A JSONException leaves the fields already put.
 */
package core;

import com.solbevio.kinesis.KinesisConfig;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

public class EventJsonFactory {
   public static JSONObject create(KinesisConfig config) {
      JSONObject json = new JSONObject();
      try {
         json.put("app_id", config.getAppId());
         json.put("event_id", UUID.randomUUID().toString());
         json.put("time", JsonUtils.dateFormat.format(new Date()));
      } catch (JSONException e) {
      }
      return json;
   }
}
