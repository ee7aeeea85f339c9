package unnamed;

/**
 * Whether the home screen has stored the module list from the server in this run of the app.
 */
public class HomeSyncState {

    public static volatile boolean modulesSynced = false;

    public static void setModulesSynced(boolean synced) {
        modulesSynced = synced;
    }
}
