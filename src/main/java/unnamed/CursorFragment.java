package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.fragment.app.Fragment;

import com.application.R;

/**
 * A page that lists the rows of a cursor its activity loads; the cursor stays owned by the loader.
 * Subclasses name the two columns each row shows.
 */
public abstract class CursorFragment extends Fragment {

    private SimpleCursorAdapter adapter;
    private Cursor cursor;

    /** The column shown on a row's first line and the one on its second (null for none). */
    protected abstract String[] getColumns();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_award_list, container, false);
        ListView listView = view.findViewById(R.id.awardList);
        String[] columns = getColumns();
        if (columns.length > 1 && columns[1] == null) {
            columns = new String[]{columns[0]};
        }
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, cursor, columns,
                columns.length > 1 ? new int[]{android.R.id.text1, android.R.id.text2} : new int[]{android.R.id.text1}, 0);
        listView.setAdapter(adapter);
        return view;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        if (adapter != null) {
            adapter.swapCursor(cursor);
        }
    }
}
