package unnamed;

import android.content.Context;

/**
 * The divider between the rows of a plain list: a line of one colour and height.
 */
public class ListDividerDecoration {

    public static class Builder extends ItemDecoration.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
