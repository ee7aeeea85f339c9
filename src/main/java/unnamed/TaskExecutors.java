package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs FontLoader's loads: one named worker thread that ends when idle, results handed back on
 * the caller's looper.
 */
public final class TaskExecutors {

    /** priority is an android.os.Process thread priority; the thread ends after keepAliveMillis idle. */
    public static ExecutorService createExecutor(final String threadName, final int priority, int keepAliveMillis) {
        return new ThreadPoolExecutor(0, 1, keepAliveMillis, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(),
                runnable -> new Thread(() -> {
                    Process.setThreadPriority(priority);
                    runnable.run();
                }, threadName));
    }

    /** A callable that throws gives the consumer null. */
    public static <T> void execute(Executor executor, final Callable<T> callable, final Consumer<T> consumer) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        executor.execute(() -> {
            T result;
            try {
                result = callable.call();
            } catch (Exception e) {
                result = null;
            }
            final T value = result;
            handler.post(() -> consumer.accept(value));
        });
    }

    /** Waits up to timeoutMillis; a wait that runs out is reported as an interruption. */
    public static <T> T submit(ExecutorService executor, Callable<T> callable, int timeoutMillis) throws InterruptedException {
        Future<T> future = executor.submit(callable);
        try {
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (TimeoutException e) {
            throw new InterruptedException("timeout");
        }
    }
}
