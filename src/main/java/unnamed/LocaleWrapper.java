package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import com.application.utils.ApplicationLoader;

import java.util.Locale;

/**
 * Gives a screen's context the language the user chose in the app (its stored language code), so
 * its resources resolve in that language whatever the device's language is.
 */
public class LocaleWrapper {

    private static final String TAG = LocaleWrapper.class.getSimpleName();

    public static Context wrap(Context base) {
        try {
            Locale locale = new Locale(ApplicationLoader.getInstance().getPreferences().getAppLanguageCode());
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            configuration.setLocale(locale);
            return base.createConfigurationContext(configuration);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            return base;
        }
    }
}
