package com.application.ui.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.AppLogger;

/**
 * A vertical list layout that survives an adapter whose items changed between a change
 * notification and the next layout, instead of ending the app.
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = WrapLinearLayoutManager.class.getSimpleName();

    public WrapLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            AppLogger.logException(TAG, e);
        }
    }
}
