/*
 * A singleton that runs submitted tasks one at a time, in submission order, on a single background
 * thread; a task queued last therefore runs only after every earlier one.
 */
package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdHealthExecutor {
    private static final AdHealthExecutor instance = new AdHealthExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static AdHealthExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
