/*
 * start must run before either worker is used: it reloads the stored events in numeric id order,
 * sets nextId past the highest, creates both handler threads and schedules the first timed flush.
 * MessageWorker appends each event under the next id, or clears all of them when what is 1, drops
 * the oldest events above the maximum count, and wakes the flush worker once the flush count is
 * reached. FlushWorker sends batches oldest first until the queue is empty or a send fails, then
 * re-arms its timer. All access to queue and nextId is synchronized on queue, and every change is
 * mirrored to MMKV.
 */
package core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.solbevio.kinesis.KinesisConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

// The event queue (kept in the instance's MMKV, one key per event) and the two threads that fill and send it.
public class AnalyticsMessages {
   /**
    * A key with this prefix must end in a decimal id; any other suffix makes Long.parseLong throw
    * inside start.
    */
   private static final String EVENT_KEY = "event_";
   private final KinesisConfig config;
   /**
    * Kept sorted by id, so firstKey is the oldest event and batches go out in the order they were
    * tracked.
    */
   private final TreeMap<Long, String> queue = new TreeMap<>();
   private long nextId;
   public MessageWorker messageWorker;
   public FlushWorker flushWorker;

   public AnalyticsMessages(KinesisConfig config) {
      this.config = config;
   }

   public void start() {
      String[] keys = this.config.getMmkvUtils().allKeys();
      synchronized (this.queue) {
         for (String key : keys == null ? new String[0] : keys) {
            if (key.startsWith(EVENT_KEY)) {
               this.queue.put(Long.parseLong(key.substring(EVENT_KEY.length())), this.config.getMmkvUtils().getString(key));
            }
         }
         // For example, stored keys event_4 and event_9 give nextId 10; with nothing stored it
         // starts at 0.
         this.nextId = this.queue.isEmpty() ? 0 : this.queue.lastKey() + 1;
      }
      this.messageWorker = new MessageWorker();
      this.flushWorker = new FlushWorker();
      // Arms the periodic flush, so events go out after one interval even when fewer than the
      // flush count are waiting.
      this.flushWorker.handler.sendEmptyMessageDelayed(0, this.config.getMsgFlushInterval());
   }

   private static Handler newHandler(String name, Handler.Callback callback) {
      HandlerThread thread = new HandlerThread(name);
      thread.start();
      return new Handler(thread.getLooper(), callback);
   }

   private void remove(Long id) {
      if (this.queue.remove(id) != null) {
         this.config.getMmkvUtils().remove(EVENT_KEY + id);
      }
   }

   public class MessageWorker {
      /**
       * The callback runs on this worker's own HandlerThread, so storing never blocks the thread
       * that tracked the event.
       */
      public final Handler handler = newHandler("KinesisMessageWorker", this::handle);

      private boolean handle(Message msg) {
         int size;
         synchronized (queue) {
            if (msg.what == 1) {
               // Iterates over a copy of the keys because remove changes the map, which would
               // break a live iteration.
               for (Long id : new ArrayList<>(queue.keySet())) {
                  remove(id);
               }
               return true;
            }
            long id = nextId++;
            String event = msg.obj.toString();
            queue.put(id, event);
            config.getMmkvUtils().putString(EVENT_KEY + id, event);
            // Trims from the oldest end: with a maximum of 100, the 101st event pushes out the
            // lowest id, from the map and from MMKV alike.
            while (queue.size() > config.getMsgMaxCount()) {
               remove(queue.firstKey());
            }
            size = queue.size();
         }
         config.getLogger().d("stored event, " + size + " waiting");
         // The check runs outside the lock; a what-0 message asks the flush worker for an
         // immediate flush.
         if (size >= config.getMsgFlushCount()) {
            flushWorker.handler.sendEmptyMessage(0);
         }
         return true;
      }
   }

   public class FlushWorker {
      public final Handler handler = newHandler("KinesisFlushWorker", this::handle);

      private boolean handle(Message msg) {
         // First let the message worker store what was tracked before this flush was asked for.
         CountDownLatch stored = new CountDownLatch(1);
         messageWorker.handler.post(stored::countDown);
         try {
            stored.await();
         } catch (InterruptedException e) {
            // If interrupted, this flush is dropped and no new timer is armed here.
            return true;
         }
         while (true) {
            List<Long> ids = new ArrayList<>();
            List<String> events = new ArrayList<>();
            synchronized (queue) {
               for (Map.Entry<Long, String> entry : queue.entrySet()) {
                  // Each batch takes at most the flush size, starting from the oldest ids.
                  if (ids.size() >= config.getMsgFlushSize()) {
                     break;
                  }
                  ids.add(entry.getKey());
                  events.add(entry.getValue());
               }
            }
            // Stops on an empty queue or a failed send; a failed batch stays stored and is tried
            // again on the next flush.
            if (events.isEmpty() || !config.getKinesisSender().send(events)) {
               break;
            }
            config.getLogger().d("sent " + events.size() + " events");
            synchronized (queue) {
               // Only the ids that were sent are removed; events stored during the send have
               // higher ids and wait for the next batch.
               for (Long id : ids) {
                  remove(id);
               }
            }
         }
         // Any pending what-0 message, whether a timer or a count-triggered request, already leads
         // to another flush, so a second timer chain is never started.
         if (!this.handler.hasMessages(0)) {
            this.handler.sendEmptyMessageDelayed(0, config.getMsgFlushInterval());
         }
         return true;
      }
   }
}
