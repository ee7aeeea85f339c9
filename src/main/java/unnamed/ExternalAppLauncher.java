package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens a downloaded file (Word, Excel, PowerPoint) in another app: the preferred app when it is
 * installed, else any app that views the type; with none, the preferred app's store page.
 */
public class ExternalAppLauncher {

    private static final String TAG = ExternalAppLauncher.class.getSimpleName();

    /** The FileProvider authority of the app's manifest. */
    public static final String AUTHORITY = "com.example.app";

    public static void open(Activity activity, String path, String mimeType, String preferredPackage) {
        try {
            Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (isInstalled(activity, preferredPackage)) {
                intent.setPackage(preferredPackage);
            }
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + preferredPackage)));
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private static boolean isInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
