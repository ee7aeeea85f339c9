package com.application.ui.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.application.R;
import com.application.utils.ApplicationLoader;

/**
 * The base of the app's screens: the window policy and the button styling they share.
 */
public class BaseActivity extends AppCompatActivity {

    /** Applies the app's screenshot policy to the screen's window once its content is set. */
    public void onReady() {
        if (ApplicationLoader.getInstance().getPreferences().isDevScreenshotModeEnabled()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /** Whether a read of an item is to be reported: the first read, or any read where the app allows several. */
    public boolean hasAccess(boolean alreadyRead) {
        return !alreadyRead || ApplicationLoader.getInstance().getPreferences().isMultipleReadAllowed();
    }

    /** Gives every button of the screen the app's button colours. */
    public void applyButtonStyle() {
        applyButtonStyle(findViewById(android.R.id.content));
    }

    private void applyButtonStyle(View view) {
        if (view instanceof AppCompatButton) {
            applyButtonTheme((AppCompatButton) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyButtonStyle(group.getChildAt(i));
            }
        }
    }

    public void applyButtonTheme(AppCompatButton button) {
        button.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary)));
        button.setTextColor(ContextCompat.getColor(this, R.color.color_white));
    }

    /** Gives the screen's window the app's status bar colour; called once the layout is set. */
    public void setUpBaseViews() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    public void setupToolbar(androidx.appcompat.widget.Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /** Rebuilds the options menu, so its items show the screen's current state. */
    public void refreshOptionsMenu() {
        invalidateOptionsMenu();
    }

    /** A light ripple over the view when it is touched. */
    public void applyLightRipple(View view) {
        view.setForeground(new RippleDrawable(ColorStateList.valueOf(Color.argb(51, 255, 255, 255)), null, null));
    }
}
