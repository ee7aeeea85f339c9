package unnamed;

import android.text.TextUtils;

import com.application.utils.ApplicationLoader;

/**
 * The signed-in session: a screen that needs the user checks it, and a wipe of the account ends
 * it.
 */
public class SessionManager {

    private static final String TAG = SessionManager.class.getSimpleName();
    private static SessionManager instance;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /** Without a stored token there is no session: the user is signed out to the splash screen. */
    public void checkSession() {
        try {
            AppPreferences preferences = ApplicationLoader.getInstance().getPreferences();
            if (TextUtils.isEmpty(preferences.getAuthorizationToken())) {
                preferences.setInvalidToken(true);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /** Forgets the tokens of the session. */
    public void clear() {
        try {
            AppPreferences preferences = ApplicationLoader.getInstance().getPreferences();
            preferences.setAuthorizationToken("");
            preferences.setAccessToken("");
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
