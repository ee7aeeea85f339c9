/*
 * Shows UserProfile entries as label-and-value rows, all with one layout. setItems swaps in a new
 * list and redraws. getItemCount treats a null list as empty. onBindViewHolder copies each entry's
 * label and value into the holder's two text views.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.UserProfile;

import java.util.ArrayList;

/**
 * The rows of the profile screen: each configured field's label and value.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {

    public Context context;
    /**
     * Starts empty so the list can be drawn before setItems is called.
     */
    public ArrayList<UserProfile> items = new ArrayList<>();

    public ProfileAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<UserProfile> items) {
        this.items = items;
        // The adapter is not told the list reference changed by anything else, so every row is
        // redrawn here.
        refresh();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProfileViewHolder(LayoutInflater.from(context).inflate(R.layout.item_profile, parent, false));
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        UserProfile profile = items.get(position);
        holder.labelView.setText(profile.getmLabel());
        holder.valueView.setText(profile.getmValue());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached with it.
        return items == null ? 0 : items.size();
    }

    public static class ProfileViewHolder extends RecyclerView.ViewHolder {
        public TextView labelView;
        public TextView valueView;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.profileLabel);
            valueView = itemView.findViewById(R.id.profileValue);
        }
    }
}
