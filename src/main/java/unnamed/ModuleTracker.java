package unnamed;

import android.app.Activity;

/**
 * Records that the user opened a module (and, where given, one of its tags).
 */
public class ModuleTracker {

    public static void trackModule(Activity activity, String moduleId, String tagId) {
        Analytics.trackEvent("Module Opened", AppUtils2.lookupModuleName(moduleId) + (tagId == null ? "" : " / " + tagId));
    }
}
