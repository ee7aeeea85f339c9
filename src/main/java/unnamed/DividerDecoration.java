package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal divider below each row of a list: a colour or a drawable, of a given height, with
 * side margins; rows the adapter names (RecyclerViewHelper.OnItemTouchListener) get none.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final Drawable drawable;
    private final int size;
    private final int marginLeft;
    private final int marginRight;
    private final RecyclerViewHelper.OnItemTouchListener provider;

    public DividerDecoration(int color, Drawable drawable, int size, int marginLeft, int marginRight, RecyclerViewHelper.OnItemTouchListener provider) {
        paint.setColor(color);
        this.drawable = drawable;
        this.size = size;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.provider = provider;
    }

    private boolean isHidden(int position, RecyclerView parent) {
        return position == RecyclerView.NO_POSITION || (provider != null && provider.onItemTouch(position, parent));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, isHidden(parent.getChildAdapterPosition(view), parent) ? 0 : size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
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

    /** Builds a DividerDecoration: colour, height from a dimension, side margins and the adapter. */
    public static class DividerDecorationBuilder {

        private final Context context;
        private int color;
        private int size;
        private int marginLeft;
        private int marginRight;
        private RecyclerViewHelper.OnItemTouchListener provider;

        public DividerDecorationBuilder(Context context) {
            this.context = context;
            this.size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        }

        public DividerDecorationBuilder color(int color) {
            this.color = color;
            return this;
        }

        public DividerDecorationBuilder sizeResId(int sizeResId) {
            this.size = context.getResources().getDimensionPixelSize(sizeResId);
            return this;
        }

        public DividerDecorationBuilder margin(int left, int right) {
            this.marginLeft = left;
            this.marginRight = right;
            return this;
        }

        public DividerDecorationBuilder visibilityProvider(RecyclerViewHelper.OnItemTouchListener provider) {
            this.provider = provider;
            return this;
        }

        public DividerDecoration build() {
            return new DividerDecoration(color, null, size, marginLeft, marginRight, provider);
        }
    }
}
