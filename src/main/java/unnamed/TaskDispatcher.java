package unnamed;

/**
 * Sends a request with its payload and tells the listener the outcome; DispatchTask calls it.
 */
public interface TaskDispatcher {
    void dispatch(DispatchRequest request, Object payload, long timeoutMillis, DispatchListener listener);
}
