package unnamed;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

/**
 * A divider between list rows drawn with a drawable, or a line of one colour and height.
 */
public class ItemDecoration {

    public static class Builder {

        private final HorizontalDividerItemDecoration.Builder builder;

        public Builder(Context context) {
            builder = new HorizontalDividerItemDecoration.Builder(context);
        }

        public Builder setColor(int color) {
            builder.color(color);
            return this;
        }

        public Builder setDividerRes(int dividerRes) {
            builder.drawable(dividerRes);
            return this;
        }

        public Builder setSizeRes(int sizeRes) {
            builder.sizeResId(sizeRes);
            return this;
        }

        /** An adapter that is a VisibilityProvider decides which rows get no divider. */
        public Builder setAdapter(RecyclerView.Adapter adapter) {
            if (adapter instanceof FlexibleDividerDecoration.VisibilityProvider) {
                builder.visibilityProvider((FlexibleDividerDecoration.VisibilityProvider) adapter);
            }
            return this;
        }

        public RecyclerView.ItemDecoration build() {
            return builder.build();
        }
    }
}
