package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider between list rows drawn with a drawable (or a colour when none is given).
 */
public class ItemDecoration {

    public static class Builder {

        private final Context context;
        private int color;
        private Drawable drawable;
        private RecyclerViewHelper.OnItemTouchListener provider;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setDividerRes(int dividerRes) {
            this.drawable = ContextCompat.getDrawable(context, dividerRes);
            return this;
        }

        /** An adapter that is a RecyclerViewHelper.OnItemTouchListener decides which rows get none. */
        public Builder setAdapter(RecyclerView.Adapter adapter) {
            if (adapter instanceof RecyclerViewHelper.OnItemTouchListener) {
                provider = (RecyclerViewHelper.OnItemTouchListener) adapter;
            }
            return this;
        }

        public RecyclerView.ItemDecoration build() {
            int size = drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight()
                    : Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
            return new DividerDecoration(color, drawable, size, 0, 0, provider);
        }
    }
}
