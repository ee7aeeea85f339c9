package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.ModuleConfig;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The home grid of module tiles: icon, localized name and unread count. A tap on a tile is handed
 * to the listener with the tile's position.
 */
public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ModuleViewHolder> {

    private static final String TAG = ModuleAdapter.class.getSimpleName();

    public Activity activity;
    public ArrayList<ModuleConfig> modules;
    public ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    public ModuleAdapter(Activity activity, ArrayList<ModuleConfig> modules) {
        this.activity = activity;
        this.modules = modules;
    }

    public void updateModules(ArrayList<ModuleConfig> modules) {
        this.modules = modules;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ModuleViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_module, parent, false));
    }

    @Override
    public void onBindViewHolder(final ModuleViewHolder holder, int position) {
        try {
            ModuleConfig config = modules.get(position);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
            holder.nameView.setText(config.getmClientName());
            if (config.getmUnread() > 0) {
                holder.unreadView.setText(String.valueOf(config.getmUnread()));
                holder.unreadView.setVisibility(View.VISIBLE);
            } else {
                holder.unreadView.setVisibility(View.GONE);
            }
            try {
                if (!TextUtils.isEmpty(config.getmColor())) {
                    holder.iconView.setBackgroundColor(Color.parseColor(config.getmColor()));
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
            if (!TextUtils.isEmpty(config.getmIconPath()) && new File(config.getmIconPath()).exists()) {
                Picasso.get().load(new File(config.getmIconPath())).into(holder.iconView);
            } else if (!TextUtils.isEmpty(config.getmIconURL())) {
                Picasso.get().load(config.getmIconURL()).into(holder.iconView);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return modules == null ? 0 : modules.size();
    }

    public static class ModuleViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public ImageView iconView;
        public TextView nameView;
        public TextView unreadView;

        public ModuleViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.moduleContainer);
            iconView = itemView.findViewById(R.id.moduleIcon);
            nameView = itemView.findViewById(R.id.moduleName);
            unreadView = itemView.findViewById(R.id.moduleUnread);
        }
    }
}
