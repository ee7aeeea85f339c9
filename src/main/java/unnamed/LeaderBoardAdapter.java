/*
 * Positions shift by one when a header view exists: getItemViewType marks position 0 as the
 * header, getItemCount adds one, and onBindViewHolder reads cursor row position - 1. The header
 * needs no binding; its holder only wraps the given view. changeCursor swaps the rows that the
 * next binds read.
 */
package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.ui.view.CircleImageView;
import com.squareup.picasso.Picasso;

/**
 * The leaderboard list: the header view first, then one row per cursor row (rank, picture, name,
 * designation and points).
 */
public class LeaderBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = LeaderBoardAdapter.class.getSimpleName();
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;

    public Activity activity;
    public Cursor cursor;
    public View headerView;

    public LeaderBoardAdapter(Activity activity, Cursor cursor, View headerView) {
        this.activity = activity;
        this.cursor = cursor;
        this.headerView = headerView;
    }

    /** Replaces the rows; the old cursor is closed. */
    public void changeCursor(Cursor newCursor) {
        // Passing the cursor already held leaves it open. Passing null gives an empty list, since
        // getItemCount treats null as no rows.
        if (cursor != null && cursor != newCursor && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = newCursor;
    }

    @Override
    public int getItemViewType(int position) {
        return headerView != null && position == 0 ? TYPE_HEADER : TYPE_ROW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // A view can have only one parent, so the header is taken out of any layout it was in
            // before RecyclerView adds it; it then spans the width and wraps its height.
            if (headerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        return new RowViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_leaderboard, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof RowViewHolder)) {
            return;
        }
        try {
            RowViewHolder row = (RowViewHolder) holder;
            // Example with a header and three rows: getItemCount is 4, position 1 reads cursor row
            // 0, and position 3 reads row 2.
            cursor.moveToPosition(headerView != null ? position - 1 : position);
            // Columns are found by name; any exception here, such as one from a missing column, is
            // logged, and the row is left as far as it got.
            row.rankView.setText(cursor.getString(cursor.getColumnIndex("_rank")));
            row.nameView.setText(cursor.getString(cursor.getColumnIndex("_name")));
            row.designationView.setText(cursor.getString(cursor.getColumnIndex("_designation")));
            row.pointsView.setText(cursor.getString(cursor.getColumnIndex("_points")));
            String picture = cursor.getString(cursor.getColumnIndex("_profile_url"));
            // A non-empty picture URL is loaded at 150 by 150 pixels; an empty one starts no load.
            if (!TextUtils.isEmpty(picture)) {
                Picasso.get().load(picture).resize(150, 150).into(row.avatarView);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        int rows = cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
        return headerView != null ? rows + 1 : rows;
    }

    public static class RowViewHolder extends RecyclerView.ViewHolder {
        public TextView rankView, nameView, designationView, pointsView;
        public CircleImageView avatarView;

        public RowViewHolder(View itemView) {
            super(itemView);
            rankView = itemView.findViewById(R.id.row_rank);
            nameView = itemView.findViewById(R.id.row_name);
            designationView = itemView.findViewById(R.id.row_designation);
            pointsView = itemView.findViewById(R.id.row_points);
            avatarView = itemView.findViewById(R.id.row_avatar);
        }
    }
}
