package unnamed;

/**
 * Whether a background sync of the app is running; the home screen clears it when it comes back
 * to the front.
 */
public class SyncHelper {

    public static boolean active = false;

    public static void setActive(boolean isActive) {
        active = isActive;
    }
}
