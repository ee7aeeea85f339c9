/*
 * Wraps one dispatch call so it can run on an executor: the constructor captures the dispatcher,
 * request, payload, timeout and listener, and run forwards them unchanged to
 * TaskDispatcher.dispatch.
 */
package unnamed;

public final class DispatchTask implements Runnable {

    public final TaskDispatcher dispatcher;
    public final DispatchRequest request;
    public final Object payload;
    public final long timeoutMillis;
    public final DispatchListener listener;

    public DispatchTask(TaskDispatcher dispatcher, DispatchRequest request, Object payload, long timeoutMillis, DispatchListener listener, byte[] unused) {
        this.dispatcher = dispatcher;
        this.request = request;
        this.payload = payload;
        this.timeoutMillis = timeoutMillis;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Each run call dispatches again with the same captured arguments.
        dispatcher.dispatch(request, payload, timeoutMillis, listener);
    }
}
