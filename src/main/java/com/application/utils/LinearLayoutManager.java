package com.application.utils;

import android.content.Context;

/**
 * The app's vertical list layout for RecyclerViews.
 */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }
}
