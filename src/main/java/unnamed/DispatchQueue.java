package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A queue of work run one job at a time, in order, on its own background thread.
 */
public class DispatchQueue {

    private static final String TAG = DispatchQueue.class.getSimpleName();
    private final ExecutorService executor;

    public DispatchQueue(final String name) {
        executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    public void postRunnable(final Runnable runnable) {
        executor.execute(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        });
    }
}
