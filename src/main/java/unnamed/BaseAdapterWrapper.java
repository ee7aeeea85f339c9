package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The inner of two wrappers around a list adapter: shows the wrapped adapter's rows unchanged.
 */
public class BaseAdapterWrapper extends AdapterWrapper {

    public BaseAdapterWrapper(RecyclerView.Adapter adapter) {
        super(adapter);
    }
}
