package unnamed;

/**
 * The home tab, kept by MotherActivity as its appUpdateHelper like the profile tab.
 */
public interface HomeRefreshListener extends AppUpdateListener {
}
