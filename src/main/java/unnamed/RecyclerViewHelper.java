package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list hooks that the app's divider decorations ask their adapter about.
 */
public class RecyclerViewHelper {

    /** Answers whether the divider below a row is left out. */
    public interface OnItemTouchListener {
        boolean onItemTouch(int position, RecyclerView parent);
    }
}
