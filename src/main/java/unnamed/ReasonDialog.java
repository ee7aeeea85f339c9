package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The dialog that asks for a reason to decline an event; its content comes from the caller.
 */
public class ReasonDialog extends Dialog {

    public ReasonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
