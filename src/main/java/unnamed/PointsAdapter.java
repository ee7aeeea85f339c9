/*
 * Shows a list of Points as RecyclerView rows, using a header layout or a label-and-value layout
 * for each row. getItemViewType picks the type from the item's element type. RecyclerView passes
 * that type to onCreateViewHolder, which inflates the matching layout. onBindViewHolder then fills
 * the label, and the value when the layout has a value view.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.Points;

import java.util.ArrayList;

/**
 * The rows of the points table: a header row per tag ("header") and a description with its points
 * for each rule ("label").
 */
public class PointsAdapter extends RecyclerView.Adapter<PointsAdapter.PointsViewHolder> {

    /**
     * View type codes returned by getItemViewType and passed back to onCreateViewHolder; any
     * element type other than "header", including null, gets TYPE_LABEL.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LABEL = 1;
    private final Context context;
    private final ArrayList<Points> items;

    public PointsAdapter(Context context, ArrayList<Points> items) {
        this.context = context;
        // The caller's list is kept by reference, not copied, so the caller's later edits show
        // only after the adapter is notified.
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return "header".equalsIgnoreCase(items.get(position).getmElementType()) ? TYPE_HEADER : TYPE_LABEL;
    }

    @Override
    public PointsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_points_header : R.layout.item_points_row;
        return new PointsViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(PointsViewHolder holder, int position) {
        Points points = items.get(position);
        holder.labelText.setText(points.getmLabel());
        // A layout with no pointsValue view leaves valueText null in the holder, so the value is
        // set only where the layout has one.
        if (holder.valueText != null) {
            holder.valueText.setText(points.getmValue());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PointsViewHolder extends RecyclerView.ViewHolder {

        public TextView labelText;
        public TextView valueText;

        public PointsViewHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.pointsLabel);
            valueText = itemView.findViewById(R.id.pointsValue);
        }
    }
}
