package unnamed;

/**
 * The profile tab's link to MotherActivity (held there as profileCommunicator).
 */
public interface ProfileCommunicator {
}
