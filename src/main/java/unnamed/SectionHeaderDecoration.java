package unnamed;

import android.content.Context;

/**
 * The divider drawn under section rows; built like a ListDividerDecoration.
 */
public class SectionHeaderDecoration {

    public static class Builder extends ListDividerDecoration.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
