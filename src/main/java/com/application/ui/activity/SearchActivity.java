/*
 * Searches one of two content providers by title as the user types and opens the tapped row in a
 * detail screen. onCreate reads the category, module id and module filter from the launching
 * intent and binds a SimpleCursorAdapter to the list. Each edit of the input calls search(), which
 * swaps a fresh cursor into the adapter and closes the previous one. onDestroy closes the last
 * cursor. titleColumn(), search() and openItem() all pick their column prefix from
 * isSalesAssist(), so the three must agree.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.application.R;
import com.application.beans.LanguagesKeySet;

import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.ConferenceContract;
import unnamed.SalesAssistContentContract;

/**
 * Searches the stored content of a category ("conference" or "salesAssist") by title, within one
 * module when "moduleFilter" is set, and opens the picked item.
 */
public class SearchActivity extends TypefaceActivity {

    private static final String TAG = "SearchActivity";
    /**
     * Any category other than "salesAssist" (in any case), null included, is handled as conference
     * content.
     */
    private String category, moduleId;
    /**
     * Defaults to false when the extra is absent, and then results from every module are listed.
     */
    private boolean moduleFilter;
    /**
     * Holds the cursor currently shown; it has none until the first non-empty search, so the list
     * starts empty.
     */
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        onReady();

        // A failure anywhere in setup is logged and the rest of the setup is skipped, which can
        // leave adapter null; onDestroy allows for that.
        try {
            category = getIntent().getStringExtra("category");
            moduleId = getIntent().getStringExtra("moduleId");
            moduleFilter = getIntent().getBooleanExtra("moduleFilter", false);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ((AppCompatTextView) findViewById(R.id.toolbarTitle)).setText(AppUtils2.lookupModuleName(moduleId));
            findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());

            ListView listView = findViewById(R.id.searchList);
            TextView emptyText = findViewById(R.id.searchEmpty);
            emptyText.setText(LanguagesKeySet.getInstance().getApp_product_portfolio_no_content_found("No content found!"));
            listView.setEmptyView(emptyText);
            // Starts with no cursor and maps only the title column to the row's single text view;
            // flag 0 registers no content observer, so rows change only through search().
            adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                    new String[]{titleColumn()}, new int[]{android.R.id.text1}, 0);
            listView.setAdapter(adapter);
            // getItem returns the adapter's cursor moved to the tapped row, so openItem reads that
            // row's columns.
            listView.setOnItemClickListener((parent, view, position, id) -> openItem((Cursor) adapter.getItem(position)));

            EditText searchInput = findViewById(R.id.searchInput);
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs on every edit; the trim means whitespace-only input counts as empty and
                    // clears the list.
                    search(s.toString().trim());
                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private boolean isSalesAssist() {
        // Calling equalsIgnoreCase on the literal keeps a null category from throwing; it simply
        // yields false.
        return "salesAssist".equalsIgnoreCase(category);
    }

    private String titleColumn() {
        return isSalesAssist() ? "_sales_assist_title" : "_conference_title";
    }

    private void search(String text) {
        Cursor cursor = null;
        // For empty text no query runs, so the null cursor swapped in below clears the list and
        // the empty view shows.
        if (text.length() > 0) {
            String prefix = isSalesAssist() ? "_sales_assist" : "_conference";
            // Example: category "salesAssist" with moduleFilter set gives "_sales_assist_title
            // LIKE ? AND _sales_assist_module_id=?".
            String selection = titleColumn() + " LIKE ?" + (moduleFilter ? " AND " + prefix + "_module_id=?" : "");
            // The arguments follow the placeholder order; typing "ab" binds "%ab%", which matches
            // any title that contains "ab".
            String[] args = moduleFilter ? new String[]{"%" + text + "%", moduleId} : new String[]{"%" + text + "%"};
            cursor = getContentResolver().query(isSalesAssist() ? SalesAssistContentContract.CONTENT_URI : ConferenceContract.CONTENT_URI,
                    null, selection, args, titleColumn() + " ASC");
        }
        // swapCursor hands back the previous cursor without closing it, unlike changeCursor, so it
        // is closed here to release it.
        Cursor old = adapter.swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    private void openItem(Cursor cursor) {
        Intent intent;
        if (isSalesAssist()) {
            intent = new Intent(this, SalesAssistFullDetailActivity.class);
            intent.putExtra("id", cursor.getString(cursor.getColumnIndex("_sales_assist_id")));
            intent.putExtra("title", cursor.getString(cursor.getColumnIndex("_sales_assist_title")));
            intent.putExtra("moduleId", cursor.getString(cursor.getColumnIndex("_sales_assist_module_id")));
        } else {
            // The conference branch sends no title extra, only id and module id.
            intent = new Intent(this, ConferenceDetailActivity.class);
            intent.putExtra("id", cursor.getString(cursor.getColumnIndex("_conference_id")));
            intent.putExtra("moduleId", cursor.getString(cursor.getColumnIndex("_conference_module_id")));
        }
        // The category goes along in both branches.
        intent.putExtra("category", category);
        startActivity(intent);
        // The transition is applied after startActivity so that it animates this launch.
        AppUtils.applyEnterTransition(this);
    }

    @Override
    protected void onDestroy() {
        // adapter is null if onCreate failed before creating it; the current cursor is detached
        // and closed before the activity is torn down.
        Cursor old = adapter == null ? null : adapter.swapCursor(null);
        if (old != null) {
            old.close();
        }
        super.onDestroy();
    }
}
