package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for a run-time permission for a screen that implements OnPermissionCallback and tells it
 * the outcome: granted, already granted, explanation needed, declined, or declined for good.
 */
public class PermissionHelper {

    public static final int REQUEST_CODE = 1700;

    /** The outcomes a screen that asks for a permission is told. */
    public interface OnPermissionCallback {
        void onPermissionGranted(String[] grantedPermission);

        void onPermissionRationale(String permissionRationale);

        void onPermissionDenied(String[] permissionDenied);

        void onPermissionRejected(String permissionDenied);

        void onNoPermissionRequired();

        void onPermissionPreGranted(String permission);
    }

    private final Activity activity;
    private final OnPermissionCallback callback;
    private boolean mandatory;
    private String pending;

    private PermissionHelper(Activity activity) {
        this.activity = activity;
        this.callback = (OnPermissionCallback) activity;
    }

    /** The activity must implement OnPermissionCallback. */
    public static PermissionHelper create(Activity activity) {
        return new PermissionHelper(activity);
    }

    /** A mandatory permission is asked for again, with an explanation, until it is granted. */
    public PermissionHelper setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
        return this;
    }

    public PermissionHelper request(String permission) {
        pending = permission;
        if (!AppUtils.isRuntimePermissionRequired()) {
            callback.onNoPermissionRequired();
        } else if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionPreGranted(permission);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            callback.onPermissionRationale(permission);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        }
        return this;
    }

    /** Asks again after the user was told why the permission is needed. */
    public void requestAgain(String permission) {
        pending = permission;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || permissions.length == 0) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionGranted(permissions);
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
            callback.onPermissionRejected(permissions[0]);
        } else if (mandatory) {
            callback.onPermissionRationale(permissions[0]);
        } else {
            callback.onPermissionDenied(permissions);
        }
    }

    /** Back from the system settings screen: reports whether the pending permission is now granted. */
    public void onActivityResult(int requestCode) {
        if (requestCode == REQUEST_CODE && pending != null) {
            if (ContextCompat.checkSelfPermission(activity, pending) == PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionGranted(new String[]{pending});
            } else {
                callback.onPermissionDenied(new String[]{pending});
            }
        }
    }
}
