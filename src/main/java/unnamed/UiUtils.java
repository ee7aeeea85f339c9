package unnamed;

import android.os.Build;

/**
 * Helpers for how screens draw their toolbar actions.
 */
public class UiUtils {

    /** Toolbar actions get their own ripple view where the platform draws ripples (API 21+). */
    public static boolean hasMenuRipple() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
