/*
 * Runs execute() with a gRPC Context attached to the current thread and then restores the context
 * that was there before.
 */
package unnamed;

import io.grpc.Context;

public abstract class ScopedRunnable implements Runnable {
    public final Context tracker;

    public ScopedRunnable(Context tracker) {
        this.tracker = tracker;
    }

    public abstract void execute();

    @Override
    public final void run() {
        Context prev = tracker.attach();
        try {
            execute();
        } finally {
            // detach runs in finally, so the earlier context is restored even if execute throws.
            tracker.detach(prev);
        }
    }
}
