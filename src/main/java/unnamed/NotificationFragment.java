/*
 * Shows the notifications table as a two-line list. onCreateView builds the adapter with no
 * cursor, and communicate swaps in a fresh query; MotherActivity can also call communicate through
 * the communicator registered in onAttach. A tap goes to openNotification, which writes the read
 * flag, updates the badge and hands the ids to MotherActivity as if it had been launched from a
 * notification. onDestroyView lets go of the cursor.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.application.R;
import com.application.ui.activity.MotherActivity;

/**
 * The Notifications tab of MotherActivity: the stored notifications, newest first, unread ones in
 * bold, kept up to date with the table. A tap marks the row read and opens its post as a
 * notification launch does.
 */
public class NotificationFragment extends BaseFragment implements MotherActivity.NotificationFragmentCommunicator {
    public static final String TAG = NotificationFragment.class.getSimpleName();

    public SimpleCursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        try {
            ListView listView = rootView.findViewById(R.id.notification_list);
            adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                    new String[]{"_notification_title", "_notification_message"}, new int[]{android.R.id.text1, android.R.id.text2}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            // The binder only sets the title's weight and returns false, so the adapter still
            // fills in the text. A read value of false (in any case) or 0 shows in bold, and
            // anything else, null included, shows normal.
            adapter.setViewBinder((view, cursor, column) -> {
                if (view.getId() == android.R.id.text1) {
                    String read = cursor.getString(cursor.getColumnIndex("_notification_is_read"));
                    ((TextView) view).setTypeface(null, "false".equalsIgnoreCase(read) || "0".equals(read) ? Typeface.BOLD : Typeface.NORMAL);
                }
                return false;
            });
            listView.setAdapter(adapter);
            // getItem returns the adapter's cursor moved to the tapped row, so openNotification
            // reads that row.
            listView.setOnItemClickListener((parent, view, position, id) -> openNotification((Cursor) adapter.getItem(position)));
            // The first load has to follow the adapter's creation, because communicate writes to
            // the adapter.
            communicate(0, null, null, false);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return rootView;
    }

    public void openNotification(Cursor cursor) {
        try {
            String broadcastId = cursor.getString(cursor.getColumnIndex("_notification_broadcast_id"));
            String moduleId = cursor.getString(cursor.getColumnIndex("_notification_module_id"));
            ContentValues values = new ContentValues();
            values.put("_notification_is_read", "true");
            // The row is matched by its _notification_id and only the read flag changes; the
            // observer flag set on the adapter lets the list pick up the change.
            getActivity().getContentResolver().update(NotificationsContract.CONTENT_URI, values, "_notification_id=?",
                    new String[]{cursor.getString(cursor.getColumnIndex("_notification_id"))});

            MotherActivity mother = (MotherActivity) getActivity();
            // The badge refresh comes after the update, so any recount it does sees this row as
            // read.
            mother.refreshNotificationBadge();
            // The launch of a notification: the post is synced, then its screen opens.
            mother.setIntent(new Intent(mother, MotherActivity.class).putExtra("id", broadcastId).putExtra("moduleId", moduleId));
            mother.readIntentExtras();
            mother.startSyncService();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MotherActivity; registering here lets it reload this list through
        // communicate.
        super.onAttach(activity);
        ((MotherActivity) getActivity()).notificationFragmentCommunicator = this;
    }

    /** Reloads the list from the stored notifications. */
    @Override
    public void communicate(int position, String tag, String value, boolean reset) {
        try {
            // All four arguments are ignored. Rows are ordered by _notification_timestamp_, the
            // INTEGER column, so they sort by number rather than as text.
            adapter.changeCursor(getActivity().getContentResolver().query(NotificationsContract.CONTENT_URI, null, null, null,
                    "_notification_timestamp_ DESC"));
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // changeCursor closes the old cursor, so the query is not left open after the list's view
        // is gone.
        adapter.changeCursor(null);
    }
}
