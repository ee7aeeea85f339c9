package unnamed;

import android.database.Cursor;

import com.application.utils.ApplicationLoader;

import java.util.Locale;

/**
 * Helpers of the score screen: the time a quiz took as a value and a unit, and a module's id
 * looked up by its name.
 */
public class CommonUtils {

    private static final String TAG = CommonUtils.class.getSimpleName();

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
        Cursor cursor = null;
        try {
            cursor = ApplicationLoader.getAppContext().getContentResolver().query(ModuleContract.CONTENT_URI, null,
                    "_module_name=? COLLATE NOCASE", new String[]{moduleName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_module_id"));
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }
}
