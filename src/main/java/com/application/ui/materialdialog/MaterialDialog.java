/*
 * An AlertDialog subclass whose Builder stores plain fields. build() turns those fields into the
 * dialog's title, message, buttons and optional inflated body. Both buttons share one click
 * listener, which dispatches to the ButtonCallback by button id. show() builds and shows the
 * dialog, and only then recolours the title, message and buttons and sets the title typeface:
 * AlertDialog creates those views when it is shown, so findViewById and getButton return null
 * before that. A colour of 0 means the theme's colour is kept.
 */
package com.application.ui.materialdialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's dialog: a title, a message and up to three buttons, each reported to a ButtonCallback.
 */
public class MaterialDialog extends AlertDialog {

    /** Told which button was pressed; each method does nothing unless overridden. */
    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }

        public void onNeutral(MaterialDialog dialog) {
        }
    }

    /**
     * Protected, so callers obtain instances through Builder.build or Builder.show.
     */
    protected MaterialDialog(Context context) {
        super(context);
    }

    /** The view given to Builder.customView, or null. */
    public android.view.View customView;

    /**
     * Set only by build(), when a layout resource was given.
     */
    public android.view.View getCustomView() {
        return customView;
    }

    public static class Builder {
        public final Context context;
        public CharSequence title, content, positiveText, negativeText;
        /**
         * 0 means unset: show() leaves the view's theme colour in place.
         */
        public int contentColor, positiveColor, negativeColor;
        /**
         * Defaults to true, so back or an outside tap closes the dialog unless cancelable(false)
         * is called.
         */
        public boolean cancelable = true;
        public ButtonCallback callback;
        public int titleColor;
        public android.graphics.Typeface typeface;
        /**
         * 0 means no custom body; any other value is inflated in build().
         */
        public int customViewRes;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        /** The typeface of the title. */
        public Builder typeface(android.graphics.Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        /** A layout shown as the dialog's body; the inflated view is the dialog's getCustomView(). */
        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            this.customViewRes = layoutRes;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder contentColor(int color) {
            this.contentColor = color;
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder negativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public MaterialDialog build() {
            final MaterialDialog dialog = new MaterialDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(content);
            // One listener serves both buttons: BUTTON_POSITIVE and BUTTON_NEGATIVE get their own
            // methods, and any other id falls through to onNeutral.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // With no callback a tap only lets AlertDialog close the dialog, as it does
                    // after a button click.
                    if (callback == null) {
                        return;
                    }
                    if (which == BUTTON_POSITIVE) {
                        callback.onPositive(dialog);
                    } else if (which == BUTTON_NEGATIVE) {
                        callback.onNegative(dialog);
                    } else {
                        callback.onNeutral(dialog);
                    }
                }
            };
            // A null text adds no button at all, so a dialog with neither text has no buttons.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, listener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, listener);
            }
            if (customViewRes != 0) {
                // Inflated with no parent, so the layout's root layout params are not applied; the
                // view is kept on the dialog for getCustomView().
                dialog.customView = android.view.LayoutInflater.from(context).inflate(customViewRes, null);
                dialog.setView(dialog.customView);
            }
            // Applied last, after all the content has been set.
            dialog.setCancelable(cancelable);
            return dialog;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            // Looked up after show(), because the title view does not exist before; the AppCompat
            // alertTitle id is the one this dialog class uses.
            android.widget.TextView titleView = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (titleView != null) {
                if (titleColor != 0) {
                    titleView.setTextColor(titleColor);
                }
                if (typeface != null) {
                    titleView.setTypeface(typeface);
                }
            }
            // The message view is looked up by the platform id, and nothing happens if that lookup
            // returns null.
            if (contentColor != 0 && dialog.findViewById(android.R.id.message) != null) {
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).setTextColor(contentColor);
            }
            // getButton returns null for a button whose text was never set, hence the check.
            if (positiveColor != 0 && dialog.getButton(BUTTON_POSITIVE) != null) {
                dialog.getButton(BUTTON_POSITIVE).setTextColor(positiveColor);
            }
            if (negativeColor != 0 && dialog.getButton(BUTTON_NEGATIVE) != null) {
                dialog.getButton(BUTTON_NEGATIVE).setTextColor(negativeColor);
            }
            // The returned dialog is already showing.
            return dialog;
        }
    }
}
