/*
 * A process-wide singleton holding the application context; context stays null until init is
 * called.
 */
package core;

import android.content.Context;

public class ContextManager {
   private static final ContextManager INSTANCE = new ContextManager();
   public Context context;

   public static ContextManager getInstance() {
      return INSTANCE;
   }

   public void init(Context context) {
      this.context = context.getApplicationContext();
   }
}
