/*
 * Logs under a fixed tag through android.util.Log only while the public enabled flag is true; it
 * starts false, so nothing is logged until a caller sets it.
 */
package core;

import android.util.Log;

public class KinesisLogger {
   public boolean enabled = false;
   private final String tag;

   public KinesisLogger(String tag) {
      this.tag = tag;
   }

   public void d(String message) {
      if (this.enabled) {
         Log.d(this.tag, message);
      }
   }

   public void e(String message, Throwable t) {
      if (this.enabled) {
         Log.e(this.tag, message, t);
      }
   }
}
