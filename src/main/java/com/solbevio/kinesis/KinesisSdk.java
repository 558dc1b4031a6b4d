/*
 * Public entry point for recording analytics events and user-profile operations on one Kinesis
 * stream. Event and user calls start from an EventJsonFactory record and add an optional time, an
 * operation type and the payload. They then merge stored super properties or system fields and
 * hand the record as a Message to the message worker of AnalyticsMessages. flush and clearAll send
 * control messages instead. KinesisConfig.addInstance must run for a name before getInstance is
 * called with it.
 */
package com.solbevio.kinesis;

import android.os.Message;

import com.calvenex.zombie.townsurvival.StringDecoder;

import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import core.AnalyticsMessages;
import core.ContextManager;
import core.EventJsonFactory;
import core.OperationType;
import core.SuperPropertiesStore;
import core.SuperPropertyType;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

public class KinesisSdk {
   public static final String VERSION;
   /**
    * Keyed by the KinesisConfig object itself. KinesisConfig declares no equals or hashCode, so
    * lookup is by identity, which works because its registry returns one object per name.
    */
   public static final HashMap<KinesisConfig, KinesisSdk> instances;
   public KinesisConfig kinesisConfig;
   public AnalyticsMessages mAnalyticsMessages;
   public final SuperPropertiesStore superProperties;

   static {
      VERSION = StringDecoder.decode("");
      instances = new HashMap();
   }

   /**
    * The workers are started inside the constructor, so a new SDK can accept messages as soon as
    * it exists. A null config, which comes from an unregistered name, cannot get through here
    * because its context is read.
    */
   public KinesisSdk(KinesisConfig kinesisConfig) {
      this.kinesisConfig = kinesisConfig;
      this.mAnalyticsMessages = new AnalyticsMessages(this.kinesisConfig);
      ContextManager.getInstance().init(this.kinesisConfig.getContext());
      this.mAnalyticsMessages.start();
      this.superProperties = new SuperPropertiesStore(kinesisConfig.getKinesisName());
   }

   /**
    * The check is repeated inside the instances lock so concurrent callers create at most one SDK
    * per config. requireNonNull turns a missing entry into a NullPointerException instead of a
    * null return.
    */
   public static synchronized KinesisSdk getInstance(String kinesisName) {
      if (instances.get(KinesisConfig.getInstance(kinesisName)) == null) {
         synchronized(instances) {
            if (instances.get(KinesisConfig.getInstance(kinesisName)) == null) {
               instances.put(KinesisConfig.getInstance(kinesisName), new KinesisSdk(KinesisConfig.getInstance(kinesisName)));
            }
         }
      }

      return Objects.requireNonNull(instances.get(KinesisConfig.getInstance(kinesisName)));
   }

   /**
    * The two kinds are kept apart: PROPERTIES are merged only into track events, while
    * SYSTEM_FIELDS are merged into every record built by track and userOperation.
    */
   public void addSuperProperties(JSONObject superProperties) {
      this.superProperties.add(SuperPropertyType.PROPERTIES, superProperties);
   }

   public void addSuperSystemFields(JSONObject superSystemFields) {
      this.superProperties.add(SuperPropertyType.SYSTEM_FIELDS, superSystemFields);
   }

   /**
    * Sends what=1 to the message worker, not the flush worker. Any clearing is done by that worker
    * when it handles the message.
    */
   public void clearAll() {
      Message message = Message.obtain();
      message.what = 1;
      this.mAnalyticsMessages.messageWorker.handler.sendMessage(message);
   }

   public void clearSuperProperties() {
      this.superProperties.clear(SuperPropertyType.PROPERTIES);
   }

   public void clearSuperSystemFields() {
      this.superProperties.clear(SuperPropertyType.SYSTEM_FIELDS);
   }

   /**
    * Posts what=0 to the flush worker's handler. track also uses what=0 but on the message worker,
    * so a code only has meaning per worker.
    */
   public void flush() {
      Message message = Message.obtain();
      message.what = 0;
      this.mAnalyticsMessages.flushWorker.handler.sendMessage(message);
   }

   public KinesisConfig getKinesisConfig() {
      return this.kinesisConfig;
   }

   public void removeSuperProperty(String key) {
      this.superProperties.remove(SuperPropertyType.PROPERTIES, key);
   }

   public void removeSuperSystemField(String key) {
      this.superProperties.remove(SuperPropertyType.SYSTEM_FIELDS, key);
   }

   /**
    * A null string becomes a null JSONObject. Malformed JSON throws JSONException, which is caught
    * here, so the event is dropped and no message is sent.
    */
   public void track(String eventName, String properties) {
      try {
         if (properties == null) {
            this.track(eventName, (JSONObject)null);
         } else {
            this.track(eventName, new JSONObject(properties));
         }
      } catch (JSONException e) {
      }

   }

   /**
    * time is epoch milliseconds, wrapped in a Date. The parsing rules are the same as in the
    * two-argument form.
    */
   public void track(String eventName, String properties, long time) {
      try {
         if (properties == null) {
            this.track(eventName, null, new Date(time));
         } else {
            this.track(eventName, new JSONObject(properties), new Date(time));
         }
      } catch (JSONException e) {
      }

   }

   /**
    * A null Date means this class adds no explicit time field to the record.
    */
   public void track(String eventName, JSONObject properties) {
      this.track(eventName, properties, null);
   }

   /**
    * The record is filled in a fixed order: factory defaults, optional time, TRACK type, event
    * name, then properties. If any put throws, later keys are skipped, yet the partial record is
    * still sent. Putting a null properties value removes that key, so an event with no properties
    * and no super properties carries none.
    */
   public void track(String eventName, JSONObject properties, Date time) {
      JSONObject dataJson = EventJsonFactory.create(this.kinesisConfig);

      try {
         if (!Objects.isNull(time)) {
            dataJson.put(StringDecoder.decode(""), JsonUtils.dateFormat.format(time.getTime()));
         }

         dataJson.put(StringDecoder.decode(""), OperationType.TRACK.getValue());
         dataJson.put(StringDecoder.decode(""), eventName);
         JSONObject superProps = this.superProperties.get(SuperPropertyType.PROPERTIES);
         // Event properties are merged into the super properties, which then replace them.
         if (superProps != null) {
            if (properties != null) {
               JsonUtils.mergeJson(properties, superProps);
            }

            properties = superProps;
         }

         dataJson.put(StringDecoder.decode(""), properties);
      } catch (JSONException e) {
      }

      // System fields are merged after the try block, so they are applied even when filling the
      // record failed partway.
      JSONObject systemFields = this.superProperties.get(SuperPropertyType.SYSTEM_FIELDS);
      if (!Objects.isNull(systemFields)) {
         JsonUtils.mergeJson(systemFields, dataJson);
      }

      Message message = new Message();
      message.what = 0;
      message.obj = dataJson;
      this.mAnalyticsMessages.messageWorker.handler.sendMessage(message);
   }

   /**
    * The user wrapper methods differ only in the OperationType they pass. String forms parse JSON
    * and drop input that fails to parse, long forms take epoch milliseconds, and JSONObject forms
    * accept null.
    */
   public void userAdd(String properties) {
      this.userOperation(OperationType.USER_ADD, properties);
   }

   public void userAdd(String properties, long time) {
      this.userOperation(OperationType.USER_ADD, properties, time);
   }

   public void userAdd(JSONObject properties) {
      this.userOperation(OperationType.USER_ADD, properties);
   }

   public void userAdd(JSONObject properties, Date time) {
      this.userOperation(OperationType.USER_ADD, properties, time);
   }

   public void userAppend(String properties) {
      this.userOperation(OperationType.USER_APPEND, properties);
   }

   public void userAppend(String properties, long time) {
      this.userOperation(OperationType.USER_APPEND, properties, time);
   }

   public void userAppend(JSONObject properties) {
      this.userOperation(OperationType.USER_APPEND, properties);
   }

   public void userAppend(JSONObject properties, Date time) {
      this.userOperation(OperationType.USER_APPEND, properties, time);
   }

   public void userDelete(String properties) {
      this.userOperation(OperationType.USER_DEL, properties);
   }

   public void userDelete(String properties, long time) {
      this.userOperation(OperationType.USER_DEL, properties, time);
   }

   public void userDelete(JSONObject properties) {
      this.userOperation(OperationType.USER_DEL, properties);
   }

   public void userDelete(JSONObject properties, Date time) {
      this.userOperation(OperationType.USER_DEL, properties, time);
   }

   /**
    * A null string is allowed and becomes a null payload. Malformed text throws, and the call then
    * ends with nothing sent.
    */
   public void userOperation(OperationType type, String properties) {
      try {
         JSONObject json = Objects.isNull(properties) ? null : new JSONObject(properties);
         this.userOperation(type, json);
      } catch (JSONException e) {
      }

   }

   public void userOperation(OperationType type, String properties, long time) {
      try {
         JSONObject json = Objects.isNull(properties) ? null : new JSONObject(properties);
         this.userOperation(type, json, new Date(time));
      } catch (JSONException e) {
      }

   }

   public void userOperation(OperationType type, JSONObject properties) {
      this.userOperation(type, properties, null);
   }

   /**
    * Works like track but adds no event name and merges no super PROPERTIES; only system fields
    * are merged, after the try block. A failed put therefore still leaves a partial record that is
    * sent.
    */
   public void userOperation(OperationType type, JSONObject properties, Date time) {
      JSONObject dataJson = EventJsonFactory.create(this.kinesisConfig);

      try {
         if (!Objects.isNull(time)) {
            dataJson.put(StringDecoder.decode(""), JsonUtils.dateFormat.format(time.getTime()));
         }

         dataJson.put(StringDecoder.decode(""), type.getValue());
         dataJson.put(StringDecoder.decode(""), properties);
      } catch (JSONException e) {
      }

      JSONObject systemFields = this.superProperties.get(SuperPropertyType.SYSTEM_FIELDS);
      if (!Objects.isNull(systemFields)) {
         JsonUtils.mergeJson(systemFields, dataJson);
      }

      Message message = new Message();
      message.what = 0;
      message.obj = dataJson;
      this.mAnalyticsMessages.messageWorker.handler.sendMessage(message);
   }

   public void userSet(String properties) {
      this.userOperation(OperationType.USER_SET, properties);
   }

   public void userSet(String properties, long time) {
      this.userOperation(OperationType.USER_SET, properties, time);
   }

   public void userSet(JSONObject properties) {
      this.userOperation(OperationType.USER_SET, properties);
   }

   public void userSet(JSONObject properties, Date time) {
      this.userOperation(OperationType.USER_SET, properties, time);
   }

   /**
    * USER_SET_ONCE takes exactly the same path as USER_SET. Nothing in this class treats the two
    * types differently.
    */
   public void userSetOnce(String properties) {
      this.userOperation(OperationType.USER_SET_ONCE, properties);
   }

   public void userSetOnce(String properties, long time) {
      this.userOperation(OperationType.USER_SET_ONCE, properties, time);
   }

   public void userSetOnce(JSONObject properties) {
      this.userOperation(OperationType.USER_SET_ONCE, properties);
   }

   public void userSetOnce(JSONObject properties, Date time) {
      this.userOperation(OperationType.USER_SET_ONCE, properties, time);
   }

   public void userUniqAppend(String properties) {
      this.userOperation(OperationType.USER_UNIQ_APPEND, properties);
   }

   public void userUniqAppend(String properties, long time) {
      this.userOperation(OperationType.USER_UNIQ_APPEND, properties, time);
   }

   public void userUniqAppend(JSONObject properties) {
      this.userOperation(OperationType.USER_UNIQ_APPEND, properties);
   }

   public void userUniqAppend(JSONObject properties, Date time) {
      this.userOperation(OperationType.USER_UNIQ_APPEND, properties, time);
   }

   /**
    * USER_UNSET records still carry the given properties object unchanged as payload. This class
    * does not reshape the payload per operation type.
    */
   public void userUnset(String properties) {
      this.userOperation(OperationType.USER_UNSET, properties);
   }

   public void userUnset(String properties, long time) {
      this.userOperation(OperationType.USER_UNSET, properties, time);
   }

   public void userUnset(JSONObject properties) {
      this.userOperation(OperationType.USER_UNSET, properties);
   }

   public void userUnset(JSONObject properties, Date time) {
      this.userOperation(OperationType.USER_UNSET, properties, time);
   }
}
