package com.application.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's round action button, drawn by the material library's floating action button.
 */
public class FloatingActionButton extends com.google.android.material.floatingactionbutton.FloatingActionButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
