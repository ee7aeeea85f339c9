package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog: a message with a spinner, or a bar where a caller sets a maximum.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
