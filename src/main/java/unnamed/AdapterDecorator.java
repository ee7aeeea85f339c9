package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The outer of two wrappers around a list adapter: fades each row in when it first shows.
 */
public class AdapterDecorator extends AnimationAdapter {

    public AdapterDecorator(RecyclerView.Adapter adapter) {
        super(adapter);
    }
}
