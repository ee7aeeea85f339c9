package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class ExecutorFactory {
    public static Executor getDiskIoExecutor() {
        return DiskIoExecutorHolder.instance();
    }


    public static Executor getNetworkExecutor() {
        return NetworkExecutorHolder.instance();
    }

    public static Executor getComputeExecutor() {
        return ComputeExecutorHolder.instance();
    }

    public static ScheduledExecutorService getScheduledExecutor() {
        return ScheduledExecutorHolder.instance();
    }

    public static ScheduledExecutorService createHandlerScheduler(Handler handler) {
        return new HandlerScheduledExecutor(handler);
    }

    public static Executor createSerialExecutor(Executor executor) {
        return new SerialExecutor(executor);
    }

}
