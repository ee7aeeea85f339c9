/*
 * Hands out executors by delegating each factory method to CameraXExecutors, so callers get the
 * executors that class provides.
 */
package unnamed;

import android.os.Handler;

import androidx.camera.core.impl.utils.executor.CameraXExecutors;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class ExecutorFactory {
    public static Executor getDiskIoExecutor() {
        return CameraXExecutors.ioExecutor();
    }


    /**
     * Returns CameraX's audio executor rather than a separate pool.
     */
    public static Executor getNetworkExecutor() {
        return CameraXExecutors.audioExecutor();
    }

    public static Executor getComputeExecutor() {
        return CameraXExecutors.highPriorityExecutor();
    }

    public static ScheduledExecutorService getScheduledExecutor() {
        // Backed by CameraX's main-thread executor, so scheduled tasks run on the main thread.
        return CameraXExecutors.mainThreadExecutor();
    }

    public static ScheduledExecutorService createHandlerScheduler(Handler handler) {
        return CameraXExecutors.newHandlerExecutor(handler);
    }

    public static Executor createSerialExecutor(Executor executor) {
        // Wraps the given executor so submitted tasks run one at a time in submission order.
        return CameraXExecutors.newSequentialExecutor(executor);
    }

}
