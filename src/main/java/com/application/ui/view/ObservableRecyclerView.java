package com.application.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's list view; the screens watch its scrolling through the usual scroll listeners.
 */
public class ObservableRecyclerView extends RecyclerView {

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
