package unnamed;

import android.content.Context;

/**
 * Plain string values kept in the app's default shared preferences file, outside AppPreferences
 * (the home screen's last module-to-group mapping).
 */
public class SharedPrefsUtils {

    private static final String FILE_NAME = "SharedPrefsUtils";

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
