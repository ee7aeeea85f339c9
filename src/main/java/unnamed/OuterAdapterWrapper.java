package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The outer of two wrappers around a list adapter: fades each row in when it first shows.
 */
public class OuterAdapterWrapper extends AnimationAdapter {

    public OuterAdapterWrapper(RecyclerView.Adapter adapter) {
        super(adapter);
    }
}
