package unnamed;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The divider between the rows of a plain list (a DividerDecoration without side margins).
 */
public class ListDividerDecoration {

    public static class Builder {

        private final DividerDecoration.DividerDecorationBuilder builder;

        public Builder(Context context) {
            builder = new DividerDecoration.DividerDecorationBuilder(context);
        }

        public Builder setColor(int color) {
            builder.color(color);
            return this;
        }

        public Builder setSizeRes(int sizeRes) {
            builder.sizeResId(sizeRes);
            return this;
        }

        /** An adapter that is a RecyclerViewHelper.OnItemTouchListener decides which rows get none. */
        public Builder setAdapter(RecyclerView.Adapter adapter) {
            if (adapter instanceof RecyclerViewHelper.OnItemTouchListener) {
                builder.visibilityProvider((RecyclerViewHelper.OnItemTouchListener) adapter);
            }
            return this;
        }

        public RecyclerView.ItemDecoration build() {
            return builder.build();
        }
    }
}
