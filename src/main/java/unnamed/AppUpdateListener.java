package unnamed;

/**
 * A tab fragment that MotherActivity keeps as its appUpdateHelper.
 */
public interface AppUpdateListener {
}
