package com.application.ui.pagerui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The app's pager for carousels (the home banners).
 */
public class MobcastViewPager extends ViewPager {

    public MobcastViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
