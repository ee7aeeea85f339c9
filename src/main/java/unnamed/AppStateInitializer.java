package unnamed;

import android.content.Context;

import com.application.beans.LanguagesKeySet;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonParser;

/**
 * Brings the in-memory state in line with the stored preferences: at start and after a reset.
 */
public class AppStateInitializer {

    private static final String TAG = AppStateInitializer.class.getSimpleName();

    public static void initialize(Context context) {
        try {
            LanguagesKeySet.getInstance().dataSetter(JsonParser.parseString(ApplicationLoader.getInstance().getPreferences().getLanguageKeySet()).getAsJsonObject());
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
