/*
 * Returns a new KinesisLogger for the tag on every call; nothing is cached.
 */
package core;

public class KinesisLoggerFactory {
   public static KinesisLogger getLogger(String tag) {
      return new KinesisLogger(tag);
   }
}
