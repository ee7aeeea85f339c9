package com.application.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * A dialog that offers the items of a menu (attachment sources, share targets) as a list or a
 * grid; a tap runs the item's click listener and closes the dialog. Item titles may be changed
 * through getMenu() until the dialog is shown.
 */
public class AttachmentDialog extends Dialog {

    private final AttachmentDialogBuilder builder;
    private boolean fullWidth;
    private DialogInterface.OnDismissListener dismissListener;

    private AttachmentDialog(AttachmentDialogBuilder builder) {
        super(builder.context);
        this.builder = builder;
    }

    public Menu getMenu() {
        return builder.menu;
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    /** A collapsed dialog keeps the width of its items; an expanded one fills the screen's width. */
    public void setCollapsed(boolean collapsed) {
        setFullWidth(!collapsed);
    }

    /**
     * A DialogFragment showing this dialog takes the Dialog's own listener slot, so any other
     * listener is kept here and told when the dialog is dismissed (onStop).
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (listener instanceof android.app.DialogFragment) {
            super.setOnDismissListener(listener);
        } else {
            dismissListener = listener;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Context context = getContext();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        if (builder.icon != null || !TextUtils.isEmpty(builder.title)) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(18);
            title.setCompoundDrawablesWithIntrinsicBounds(builder.icon, null, null, null);
            root.addView(title);
        }
        if (!TextUtils.isEmpty(builder.message)) {
            TextView message = new TextView(context);
            message.setText(builder.message);
            root.addView(message);
        }
        GridLayout items = new GridLayout(context);
        items.setColumnCount(builder.columnCount);
        for (int i = 0; i < builder.menu.size(); i++) {
            MenuItem item = builder.menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextSize(16);
            row.setPadding(padding / 2, padding, padding, padding);
            row.setOnClickListener(v -> {
                builder.menu.performIdentifierAction(item.getItemId(), 0);
                dismiss();
            });
            items.addView(row);
        }
        root.addView(items);
        setContentView(root);
        if (fullWidth && getWindow() != null) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static class AttachmentDialogBuilder {

        private final Context context;
        private Menu menu;
        private CharSequence title;
        private CharSequence message;
        private Drawable icon;
        private int columnCount = 1;

        public AttachmentDialogBuilder(Context context) {
            this.context = context;
            withDefaults();
        }

        /** Back to an empty one-column dialog with no title. */
        public AttachmentDialogBuilder withDefaults() {
            menu = new PopupMenu(context, new View(context)).getMenu();
            title = null;
            message = null;
            icon = null;
            columnCount = 1;
            return this;
        }

        public AttachmentDialogBuilder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public AttachmentDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public AttachmentDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /** Adds the items of the menu resource. */
        public AttachmentDialogBuilder setMenu(int menuRes) {
            new android.view.MenuInflater(context).inflate(menuRes, menu);
            return this;
        }

        /** The number of columns, from an integer resource. */
        public AttachmentDialogBuilder setColumnCount(int integerRes) {
            columnCount = Math.max(1, context.getResources().getInteger(integerRes));
            return this;
        }

        public Menu getMenu() {
            return menu;
        }

        public AttachmentDialog build() {
            return new AttachmentDialog(this);
        }
    }
}
