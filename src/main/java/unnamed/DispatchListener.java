package unnamed;

/**
 * Told by a TaskDispatcher how a dispatch ended.
 */
public interface DispatchListener {
}
