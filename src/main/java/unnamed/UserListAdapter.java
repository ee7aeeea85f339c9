package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.MgtDashUserList;

import java.util.ArrayList;

/**
 * The employees of one manager-dashboard tab: name, designation and, where there is one, when
 * they last acted on the post.
 */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {

    private final Activity activity;
    private ArrayList<MgtDashUserList> users = new ArrayList<MgtDashUserList>();
    private String actionName = "";

    public UserListAdapter(Activity activity) {
        this.activity = activity;
    }

    /** Shows a copy of the list for the tab whose status is actionName. */
    public void updateList(ArrayList<MgtDashUserList> users, String actionName) {
        this.users = new ArrayList<MgtDashUserList>(users);
        this.actionName = actionName;
        notifyDataSetChanged();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_user_list, parent, false));
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        MgtDashUserList user = users.get(position);
        holder.nameText.setText(user.getEmployeeName());
        holder.designationText.setText(user.getEmployeeDesignation());
        // Nobody on the pending tab has acted yet, so only the other tabs show a last activity.
        boolean showActivity = !"Pending".equalsIgnoreCase(actionName) && user.getLastActivity().length() > 0;
        holder.activityText.setVisibility(showActivity ? View.VISIBLE : View.GONE);
        holder.activityText.setText(user.getLastActivity());
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText, designationText, activityText;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.userName);
            designationText = itemView.findViewById(R.id.userDesignation);
            activityText = itemView.findViewById(R.id.userLastActivity);
        }
    }
}
