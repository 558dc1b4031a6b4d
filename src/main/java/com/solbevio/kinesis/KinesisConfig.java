/*
 * Holds per-stream settings for a Kinesis analytics sender, kept in a static registry keyed by
 * stream name. addInstance builds each config once: it opens an MMKV-backed store, then creates a
 * KinesisSender and a logger bound to the config. getInstance returns the stored config later, or
 * null if that name was never added. Flush and size limits start at fixed defaults and can be
 * changed through the setters.
 */
package com.solbevio.kinesis;

import android.content.Context;

import com.calvenex.zombie.townsurvival.StringDecoder;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import java.util.HashMap;

import core.KinesisLogger;
import core.KinesisLoggerFactory;
import core.KinesisSender;
import core.MmkvUtils;

public class KinesisConfig {
   /**
    * Access goes through synchronized blocks on this map. The key is kinesisName only, so two
    * configs with the same name but different appId cannot both be registered.
    */
   public static final HashMap<String, KinesisConfig> instances = new HashMap();
   public final String appId;
   public final Context context;
   public boolean gzipEnabled = false;
   public final KinesisSender kinesisSender;
   public final String kinesisName;
   public final KinesisLogger logger;
   public MmkvUtils mmkvUtils;
   public int msgFlushCount = 100;
   public long msgFlushInterval;
   public int msgFlushSize;
   public int msgMaxCount;

   /**
    * MMKV.initialize runs before MmkvUtils is built, since MMKV must be initialized before any
    * store is opened. The store id is the plain concatenation, e.g. appId "app" and name "events"
    * give "appevents".
    */
   public KinesisConfig(Context context, String appId, String mmkvPassWord, String endpoint, String region, String kinesisName) {
      // Defaults are 100 for flush count and flush size, 60000 for the flush interval and 10000
      // for the max count.
      this.msgFlushInterval = 60000L;
      this.msgMaxCount = 10000;
      this.msgFlushSize = 100;
      // Keeping the application context rather than the caller's context avoids holding a
      // short-lived component alive for as long as this registry entry exists.
      this.context = context.getApplicationContext();
      this.appId = appId;
      this.kinesisName = kinesisName;
      MMKV.initialize(context, MMKVLogLevel.LevelNone);
      this.mmkvUtils = new MmkvUtils(appId + kinesisName, mmkvPassWord);
      this.kinesisSender = new KinesisSender(this, endpoint, region);
      this.logger = KinesisLoggerFactory.getLogger(StringDecoder.decode("") + kinesisName);
   }

   public static void addInstance(Context context, String appId, String mmkvPassWord, String endpoint, String region, String kinesisName) {
      synchronized(instances) {
         // A later call with an existing name is ignored, so the new endpoint, region and password
         // passed in it never take effect.
         if (instances.get(kinesisName) == null) {
            instances.put(kinesisName, new KinesisConfig(context.getApplicationContext(), appId, mmkvPassWord, endpoint, region, kinesisName));
         }
      }
   }

   public static KinesisConfig getInstance(String kinesisName) {
      synchronized(instances) {
         return instances.get(kinesisName);
      }
   }

   public String getAppId() {
      return this.appId;
   }

   public Context getContext() {
      return this.context;
   }

   public String getKinesisName() {
      return this.kinesisName;
   }

   public KinesisSender getKinesisSender() {
      return this.kinesisSender;
   }

   public KinesisLogger getLogger() {
      return this.logger;
   }

   public MmkvUtils getMmkvUtils() {
      return this.mmkvUtils;
   }

   public int getMsgFlushCount() {
      return this.msgFlushCount;
   }

   public long getMsgFlushInterval() {
      return this.msgFlushInterval;
   }

   public int getMsgFlushSize() {
      return this.msgFlushSize;
   }

   public int getMsgMaxCount() {
      return this.msgMaxCount;
   }

   public String getRegion() {
      return StringDecoder.decode("");
   }

   public boolean isGzip() {
      return this.gzipEnabled;
   }

   public void setGzip(boolean gzipEnabled) {
      this.gzipEnabled = gzipEnabled;
   }

   /**
    * Switches output on or off for the logger created for this stream in the constructor.
    */
   public void setLog(boolean log) {
      this.logger.enabled = log;
   }

   public void setMmkvUtils(MmkvUtils mmkvUtils) {
      this.mmkvUtils = mmkvUtils;
   }

   public void setMsgFlushCount(int msgFlushCount) {
      this.msgFlushCount = msgFlushCount;
   }

   public void setMsgFlushInterval(long msgFlushInterval) {
      this.msgFlushInterval = msgFlushInterval;
   }

   public void setMsgFlushSize(int msgFlushSize) {
      this.msgFlushSize = msgFlushSize;
   }

   public void setMsgMaxCount(int msgMaxCount) {
      this.msgMaxCount = msgMaxCount;
   }
}
