package unnamed;

/**
 * Implemented by the activity that hosts the home tabs (MotherActivity); the tab fragments cast
 * their host to it.
 */
public interface ActivityCallbacks {
}
