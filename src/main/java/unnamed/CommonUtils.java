package unnamed;

import java.util.Locale;

/**
 * Helpers of the score screen: the time a quiz took as a value and a unit, and a module's id
 * looked up by its name.
 */
public class CommonUtils {

    /**
     * Seconds as "value unit": under a minute in seconds ("45 Sec"), under an hour in minutes and
     * seconds ("2:05 Min"), else in hours and minutes ("1:30 Hrs").
     */
    public static String formatCourseDuration(long seconds) {
        if (seconds < 60) {
            return seconds + " Sec";
        } else if (seconds < 3600) {
            return String.format(Locale.US, "%d:%02d Min", seconds / 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d Hrs", seconds / 3600, (seconds % 3600) / 60);
    }

    /** The id of the module with this name (ignoring case), from the module table; "" when none. */
    public static String getModuleIdByName(String moduleName) {
        String[] row = AppUtils2.queryModule("_module_name=? COLLATE NOCASE", moduleName, "_module_id");
        return row == null ? "" : row[0];
    }
}
