package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The inner of two wrappers around a list adapter: shows the wrapped adapter's rows unchanged.
 */
public class InnerAdapterWrapper extends AdapterWrapper {

    public InnerAdapterWrapper(RecyclerView.Adapter adapter) {
        super(adapter);
    }
}
