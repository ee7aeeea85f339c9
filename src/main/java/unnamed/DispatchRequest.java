package unnamed;

/**
 * A request that a TaskDispatcher sends.
 */
public interface DispatchRequest {
}
