/*
 * Stand-in for com.jetradarmobile.snowfall.SnowfallView (android-snowfall), which no Maven
 * repository reachable here serves: a plain view that draws nothing. The home layout holds one in
 * a hidden layer, as the app's festive decoration.
 */
package com.jetradarmobile.snowfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SnowfallView extends View {

    public SnowfallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
