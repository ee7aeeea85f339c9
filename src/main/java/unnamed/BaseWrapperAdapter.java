package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The inner of two wrappers around a list adapter: shows the wrapped adapter's rows unchanged.
 */
public class BaseWrapperAdapter extends AdapterWrapper {

    public BaseWrapperAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
    }
}
