package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.application.R;
import com.application.ui.view.SmoothProgressBar;

/**
 * The app's theming helper: the toolbar and layout colours of a screen, tinted menus and progress
 * bars, file-type icons, and the one-time tutorial hint on a screen's main control.
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();
    private static final String TUTORIAL_PREFS = "tutorial";

    private final Context context;

    private ImageUtils(Context context) {
        this.context = context;
    }

    public static ImageUtils getInstance(Context context) {
        return new ImageUtils(context);
    }

    /** Gives the toolbar the app's colour with white titles, and the status bar the darker shade. */
    public void applyToolbarTheme(Context context, Activity activity, Toolbar toolbar) {
        try {
            if (toolbar != null) {
                toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                toolbar.setTitleTextColor(Color.WHITE);
            }
            if (activity != null) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public void applyLayoutColor(int color, View view) {
        try {
            if (view != null) {
                view.setBackgroundColor(color);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * The first time a screen opens, its main control pulses twice to show where to start; the
     * screen is then remembered and the hint not shown again.
     */
    public void showTutorial(Context context, Activity activity, Toolbar toolbar, View anchor) {
        try {
            SharedPreferences prefs = this.context.getSharedPreferences(TUTORIAL_PREFS, Context.MODE_PRIVATE);
            String key = activity.getClass().getSimpleName();
            if (anchor == null || prefs.getBoolean(key, false)) {
                return;
            }
            prefs.edit().putBoolean(key, true).apply();
            anchor.animate().scaleX(1.15f).scaleY(1.15f).setDuration(300).withEndAction(() ->
                    anchor.animate().scaleX(1f).scaleY(1f).setDuration(300).withEndAction(() ->
                            anchor.animate().scaleX(1.15f).scaleY(1.15f).setDuration(300).withEndAction(() ->
                                    anchor.animate().scaleX(1f).scaleY(1f).setDuration(300)))).start();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /** Tints every icon of the menu white, to sit on the coloured toolbar. */
    public static void applyMenuTint(Context context, Menu menu) {
        try {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                Drawable icon = item.getIcon();
                if (icon != null) {
                    icon = DrawableCompat.wrap(icon.mutate());
                    DrawableCompat.setTint(icon, ContextCompat.getColor(context, R.color.color_white));
                    item.setIcon(icon);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /** The page progress bar in the app's colour; in the dark theme (mode 1) in white. */
    public static void tintProgressBar(int themeMode, SmoothProgressBar progressBar) {
        try {
            if (progressBar != null) {
                int color = themeMode == 1 ? Color.WHITE : ContextCompat.getColor(progressBar.getContext(), R.color.colorPrimary);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
                progressBar.setProgressTintList(ColorStateList.valueOf(color));
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Shows the file icon for a type code (as AppUtils2.getTypeCode gives), coloured by the kind
     * (image, video, audio, pdf, quiz or feedback, web, other) when tinted, with the padding in pixels.
     */
    public static void setFileTypeIcon(ImageView view, Resources res, boolean tinted, int typeCode, int padding) {
        try {
            int color;
            switch (typeCode) {
                case 0:
                    color = Color.parseColor("#43A047");
                    break;
                case 1:
                    color = Color.parseColor("#E53935");
                    break;
                case 2:
                    color = Color.parseColor("#8E24AA");
                    break;
                case 4:
                    color = Color.parseColor("#C62828");
                    break;
                case 10:
                case 11:
                    color = Color.parseColor("#FB8C00");
                    break;
                case 27:
                case 28:
                    color = Color.parseColor("#1E88E5");
                    break;
                default:
                    color = Color.parseColor("#546E7A");
                    break;
            }
            view.setImageDrawable(res.getDrawable(R.drawable.ic_file_type, null));
            if (tinted) {
                view.setImageTintList(ColorStateList.valueOf(color));
            }
            view.setPadding(padding, padding, padding, padding);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
