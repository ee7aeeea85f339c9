package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's progress dialog: a message with a spinner, or a bar where a caller sets a maximum.
 */
public class LoadingDialog extends ProgressDialog {

    private Integer textColor;
    private Integer buttonColor;

    public LoadingDialog(Context context) {
        super(context);
    }

    /** The colour behind the spinner and the message. */
    public void setBackgroundColor(int color) {
        getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

    /** The colour of the message (applied when the dialog shows). */
    public void setTextColor(int color) {
        textColor = color;
    }

    /** The colour of the spinner (applied when the dialog shows). */
    public void setButtonColor(int color) {
        buttonColor = color;
    }

    /** Places the dialog y pixels below the top of the screen. */
    public void setYOffset(int y) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = y;
        getWindow().setAttributes(params);
    }

    /** Shows a tick in place of the spinner for a moment, then closes; the next show() has the spinner again. */
    public void showSuccess() {
        final View progress = findViewById(android.R.id.progress);
        final TextView message = findViewById(android.R.id.message);
        if (progress == null || message == null) {
            dismiss();
            return;
        }
        final CharSequence text = message.getText();
        progress.setVisibility(View.GONE);
        message.setText("\u2713");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dismiss();
                    progress.setVisibility(View.VISIBLE);
                    message.setText(text);
                } catch (Exception e) {
                    AppLogger.logException(LoadingDialog.class.getSimpleName(), e);
                }
            }
        }, 800);
    }

    @Override
    public void onStart() {
        super.onStart();
        TextView message = findViewById(android.R.id.message);
        if (message != null && textColor != null) {
            message.setTextColor(textColor);
        }
        View progress = findViewById(android.R.id.progress);
        if (progress instanceof ProgressBar && buttonColor != null) {
            ((ProgressBar) progress).setIndeterminateTintList(ColorStateList.valueOf(buttonColor));
        }
    }
}
