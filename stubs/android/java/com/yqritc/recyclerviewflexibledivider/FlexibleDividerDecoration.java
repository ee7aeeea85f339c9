/*
 * Stand-in for com.yqritc:recyclerview-flexibledivider (not served here): FlexibleDividerDecoration
 * with only the member the app calls, VisibilityProvider.
 */
package com.yqritc.recyclerviewflexibledivider;

import androidx.recyclerview.widget.RecyclerView;

/** The base of the list dividers. */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    /** Answers whether the divider below a row is left out. */
    public interface VisibilityProvider {
        boolean shouldHideDivider(int position, RecyclerView parent);
    }
}
