/*
 * Tests KinesisSdk against a local KinesisServer that keeps each put it gets as a Record holding
 * the stream name, the data and whether the data was gzipped. setUp empties the static instance
 * maps of KinesisConfig and KinesisSdk and registers stream1 afresh on port 0, reading the real
 * port back with getPort. Events queue up on track and user calls and are sent on flush(), once
 * the flush count is reached, or when the interval passes. Event and super properties arrive
 * nested under the JSON key "", while app_id and system fields sit at the top level.
 */
package com.solbevio.kinesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import core.OperationType;
import core.SuperPropertiesStore;
import core.SuperPropertyType;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kinesis.KinesisServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class KinesisSdkTest {
   private KinesisServer server;
   private KinesisSdk sdk;

   @Before
   public void setUp() throws Exception {
      KinesisConfig.instances.clear();
      KinesisSdk.instances.clear();
      server = new KinesisServer(0);
      server.start();
      KinesisConfig.addInstance(RuntimeEnvironment.getApplication(), "app1", "pw",
            "http://127.0.0.1:" + server.getPort() + "/", "us-east-1", "stream1");
      sdk = KinesisSdk.getInstance("stream1");
   }

   @After
   public void tearDown() {
      server.stop();
   }

   private List<KinesisServer.Record> awaitRecords(int n) throws InterruptedException {
      // Polls every 20 ms for up to 5 s. assertEquals then needs exactly n records, so extra sends
      // fail too.
      for (long end = System.currentTimeMillis() + 5000; server.getRecords().size() < n && System.currentTimeMillis() < end; ) {
         Thread.sleep(20);
      }
      List<KinesisServer.Record> records = server.getRecords();
      assertEquals(n, records.size());
      return records;
   }

   // Flushes, waits until the flush worker is done and checks how many records the server holds.
   private List<KinesisServer.Record> flushed(int n) throws InterruptedException {
      sdk.flush();
      // The latch is posted behind the flush on the same handler, which runs its messages in
      // order, so it fires only after the flush message is handled. The count check right after
      // relies on the send finishing within that message.
      CountDownLatch done = new CountDownLatch(1);
      sdk.mAnalyticsMessages.flushWorker.handler.post(done::countDown);
      assertTrue(done.await(5, TimeUnit.SECONDS));
      assertEquals(n, server.getRecords().size());
      return server.getRecords();
   }

   private static JSONObject data(KinesisServer.Record record) throws Exception {
      return new JSONObject(record.data);
   }

   @Test
   public void trackSendsEventWithSuperPropertiesAndSystemFields() throws Exception {
      // getInstance gives the same object each time for the same stream.
      assertTrue(sdk == KinesisSdk.getInstance("stream1"));
      sdk.addSuperProperties(new JSONObject("{\"level\":3}"));
      sdk.addSuperSystemFields(new JSONObject("{\"device\":\"x1\"}"));
      sdk.track("start", new JSONObject("{\"score\":10}"));
      KinesisServer.Record record = flushed(1).get(0);
      assertEquals("stream1", record.stream);
      // Gzip is off unless setGzip turns it on.
      assertFalse(record.gzipped);
      JSONObject event = data(record);
      assertEquals("app1", event.getString("app_id"));
      assertEquals("x1", event.getString("device"));
      assertEquals(3, event.getJSONObject("").getInt("level"));
      assertEquals(10, event.getJSONObject("").getInt("score"));
   }

   @Test
   public void userOperationIsSent() throws Exception {
      sdk.userSetOnce("{\"name\":\"ann\"}");
      JSONObject event = data(flushed(1).get(0));
      assertEquals("ann", event.getJSONObject("").getString("name"));
   }

   @Test
   public void superPropertiesAreKeptPerInstance() throws Exception {
      sdk.addSuperProperties(new JSONObject("{\"a\":1,\"b\":2}"));
      sdk.removeSuperProperty("a");
      sdk.addSuperSystemFields(new JSONObject("{\"s\":1}"));
      sdk.clearSuperSystemFields();
      // A separate store for stream1 sees both the removal and the clear, so these changes are
      // kept beyond the sdk object.
      SuperPropertiesStore store = new SuperPropertiesStore("stream1");
      assertEquals("{\"b\":2}", store.get(SuperPropertyType.PROPERTIES).toString());
      assertEquals(0, store.get(SuperPropertyType.SYSTEM_FIELDS).length());
      // A stream registered later gets its own empty properties.
      KinesisConfig.addInstance(RuntimeEnvironment.getApplication(), "app1", "pw", "http://127.0.0.1:1/", "r", "other");
      assertEquals(0, new SuperPropertiesStore("other").get(SuperPropertyType.PROPERTIES).length());
   }

   @Test
   public void eventPropertiesWinAndDoNotLeakIntoSuperProperties() throws Exception {
      sdk.addSuperProperties(new JSONObject("{\"a\":1,\"b\":1}"));
      sdk.track("e", new JSONObject("{\"b\":2,\"c\":3}"));
      // The event's b=2 overrides the super b=1, yet the stored super properties stay
      // {"a":1,"b":1}.
      assertEquals("{\"a\":1,\"b\":2,\"c\":3}", data(flushed(1).get(0)).getJSONObject("").toString());
      assertEquals("{\"a\":1,\"b\":1}", sdk.superProperties.get(SuperPropertyType.PROPERTIES).toString());
   }

   @Test
   public void stringPropertiesThatAreNotJsonSendNothing() throws Exception {
      // Strings that don't parse as JSON queue nothing, so only "good" reaches the server.
      sdk.track("bad", "not json");
      sdk.userSet("{broken");
      sdk.track("good", "{\"n\":1}");
      assertEquals(1, data(flushed(1).get(0)).getJSONObject("").getInt("n"));
   }

   @Test
   public void flushesByItselfOnceFlushCountEventsWait() throws Exception {
      // With a flush count of 2, the second track sends without flush(). There is no worker to
      // wait on, so the test polls.
      sdk.getKinesisConfig().setMsgFlushCount(2);
      sdk.track("e1", "{}");
      sdk.track("e2", "{}");
      awaitRecords(2);
   }

   @Test
   public void failedSendKeepsEventsForTheNextFlush() throws Exception {
      int port = server.getPort();
      // The send fails while the server is down; flushed(0) confirms nothing arrived. The new
      // server uses the same port because the registered URL holds it.
      server.stop();
      sdk.track("e", "{\"n\":1}");
      flushed(0);
      server = new KinesisServer(port);
      server.start();
      assertEquals(1, data(flushed(1).get(0)).getJSONObject("").getInt("n"));
   }

   @Test
   public void clearAllEmptiesTheQueue() throws Exception {
      sdk.track("e", "{\"n\":1}");
      // clearAll drops the queued n=1, so only n=2 is sent.
      sdk.clearAll();
      sdk.track("e", "{\"n\":2}");
      assertEquals(2, data(flushed(1).get(0)).getJSONObject("").getInt("n"));
   }

   @Test
   public void queueDropsTheOldestPastMaxCountAndIsSentInBatches() throws Exception {
      // With max count 2, tracking n=3 drops n=1. Flush size 1 still delivers both kept events, in
      // queue order.
      sdk.getKinesisConfig().setMsgMaxCount(2);
      sdk.getKinesisConfig().setMsgFlushSize(1);
      for (int i = 1; i <= 3; i++) {
         sdk.track("e", "{\"n\":" + i + "}");
      }
      List<KinesisServer.Record> records = flushed(2);
      assertEquals(2, data(records.get(0)).getJSONObject("").getInt("n"));
      assertEquals(3, data(records.get(1)).getJSONObject("").getInt("n"));
   }

   @Test
   public void flushesEveryInterval() throws Exception {
      sdk.track("e", "{}");
      // Moving Robolectric's clock 60000 ms ahead is enough to set off the periodic flush.
      ShadowSystemClock.advanceBy(Duration.ofMillis(60000));
      awaitRecords(1);
   }

   @Test
   public void gzipSendsCompressedData() throws Exception {
      sdk.getKinesisConfig().setGzip(true);
      sdk.track("e", "{\"n\":1}");
      KinesisServer.Record record = flushed(1).get(0);
      assertTrue(record.gzipped);
      // The gzipped record still parses as JSON, so the server hands the data back uncompressed.
      assertEquals(1, data(record).getJSONObject("").getInt("n"));
   }
}
