/*
 * Lists the stored broadcast rows whose _title contains the text typed in MotherActivity's shared
 * search field, using a SimpleCursorAdapter that shows _title. onAttach registers this fragment as
 * the activity's searchCommunicator. onResume shows the field, listens to it and runs a search;
 * onPause undoes both and drops the cursor. Each text change calls communicate, which queries
 * again and swaps the cursor. A tapped row is turned into a Universal by its module and broadcast
 * ids and opened through the activity.
 */
package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.application.R;
import com.application.beans.LanguagesKeySet;
import com.application.beans.Universal;
import com.application.ui.activity.MotherActivity;

/**
 * The Search tab of MotherActivity: the stored posts of every module whose title holds the text of
 * MotherActivity's search field; a picked post opens as its module opens it.
 */
public class SearchFragment extends BaseFragment implements MotherActivity.SearchFragmentCommunicator, TextWatcher {
    public static final String TAG = SearchFragment.class.getSimpleName();

    public MotherActivity mother;
    public SimpleCursorAdapter adapter;
    public TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        try {
            ListView listView = rootView.findViewById(R.id.searchList);
            emptyText = rootView.findViewById(R.id.searchEmpty);
            listView.setEmptyView(emptyText);
            // The adapter starts with no cursor, and rows arrive later through changeCursor in
            // communicate. Flags 0 turns off automatic requery. mother is already set here because
            // onAttach runs before onCreateView.
            adapter = new SimpleCursorAdapter(mother, android.R.layout.simple_list_item_1, null,
                    new String[]{"_title"}, new int[]{android.R.id.text1}, 0);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                // A cursor adapter's getItem returns the cursor moved to that row, so the column
                // reads below take the tapped row's ids.
                Cursor cursor = (Cursor) adapter.getItem(position);
                mother.openUniversal(Universal.find(cursor.getString(cursor.getColumnIndex("_moduleid")), cursor.getString(cursor.getColumnIndex("_broadcastid"))));
            });
        } catch (Exception e) {
            // A setup failure is only logged, and the inflated view is still returned.
            AppLogger.logException(TAG, e);
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be MotherActivity. Registering here lets the activity reach this fragment
        // through communicate.
        mother = (MotherActivity) getActivity();
        mother.searchCommunicator = this;
    }

    /** The search field shows, and searches, while this tab is open; its results close with it. */
    @Override
    public void onResume() {
        super.onResume();
        mother.searchField.setVisibility(View.VISIBLE);
        // This is added here and removed in onPause, so the shared field holds one listener only
        // while this tab is resumed. Without the removal, each resume would add another listener
        // and a hidden tab would keep querying.
        mother.searchField.addTextChangedListener(this);
        // Searches at once, so text already in the field shows its results on return.
        communicate(0, null, null, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        mother.searchField.removeTextChangedListener(this);
        mother.searchField.setVisibility(View.GONE);
        // changeCursor closes the previous cursor, releasing the query while the tab is hidden.
        adapter.changeCursor(null);
    }

    /** Lists the stored posts whose title holds the search text. */
    @Override
    public void communicate(int position, String tag, String value, boolean reset) {
        try {
            // Trimming makes text of only spaces count as empty.
            String text = mother.searchField.getText().toString().trim();
            // Empty text gives no cursor at all, not every row, so the list stays blank. Wrapping
            // the text in % makes a substring match: "pay" matches "Monthly payslip". The text is
            // bound as an argument, but a % or _ inside it still acts as a LIKE wildcard.
            Cursor cursor = text.length() == 0 ? null : mother.getContentResolver().query(BroadcastContract.CONTENT_URI, null,
                    "_title LIKE ?", new String[]{"%" + text + "%"}, "_title ASC");
            // Empty text also blanks the empty view, so the no-content message appears only after
            // something is typed.
            emptyText.setText(text.length() == 0 ? "" : LanguagesKeySet.getInstance().getApp_product_portfolio_no_content_found("No content found!"));
            adapter.changeCursor(cursor);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only this callback acts; the other two exist because TextWatcher requires them.
        communicate(0, null, null, false);
    }
}
