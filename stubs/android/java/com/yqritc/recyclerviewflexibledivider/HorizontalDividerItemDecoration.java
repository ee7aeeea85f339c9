/*
 * Stand-in for com.yqritc:recyclerview-flexibledivider (not served here): HorizontalDividerItemDecoration
 * with only the members the app calls (Builder: color, drawable, sizeResId, margin, visibilityProvider, build).
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A line of one colour below each row, with side margins; rows the provider names get none. */
public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    private final Paint paint = new Paint();
    private final Drawable drawable;
    private final int size;
    private final int marginLeft;
    private final int marginRight;
    private final VisibilityProvider provider;

    private HorizontalDividerItemDecoration(Builder builder) {
        paint.setColor(builder.color);
        drawable = builder.drawable;
        size = builder.size;
        marginLeft = builder.marginLeft;
        marginRight = builder.marginRight;
        provider = builder.provider;
    }

    private boolean isHidden(int position, RecyclerView parent) {
        return position == RecyclerView.NO_POSITION || (provider != null && provider.shouldHideDivider(position, parent));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, isHidden(parent.getChildAdapterPosition(view), parent) ? 0 : size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // This stub draws a divider below every row that has an adapter position, the last row
        // included, and getItemOffsets reserves room for it as well; the library leaves out the
        // last row's divider unless the builder's showLastDivider() is called.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isHidden(parent.getChildAdapterPosition(child), parent)) {
                continue;
            }
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin + Math.round(child.getTranslationY());
            int left = parent.getPaddingLeft() + marginLeft;
            int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
            if (drawable != null) {
                drawable.setBounds(left, top, right, top + size);
                drawable.draw(c);
            } else {
                c.drawRect(left, top, right, top + size, paint);
            }
        }
    }

    public static class Builder {

        private final Context context;
        private int color;
        private Drawable drawable;
        private int size;
        private int marginLeft;
        private int marginRight;
        private VisibilityProvider provider;

        public Builder(Context context) {
            this.context = context;
            this.size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        /** Draws the divider with the drawable, as high as the drawable is (or the size given). */
        public Builder drawable(int drawableResId) {
            this.drawable = androidx.core.content.ContextCompat.getDrawable(context, drawableResId);
            if (drawable != null && drawable.getIntrinsicHeight() > 0) {
                this.size = drawable.getIntrinsicHeight();
            }
            return this;
        }

        public Builder sizeResId(int sizeResId) {
            this.size = context.getResources().getDimensionPixelSize(sizeResId);
            return this;
        }

        public Builder margin(int leftMargin, int rightMargin) {
            this.marginLeft = leftMargin;
            this.marginRight = rightMargin;
            return this;
        }

        public Builder visibilityProvider(VisibilityProvider provider) {
            this.provider = provider;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
