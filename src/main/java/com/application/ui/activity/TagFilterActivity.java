/*
 * Lets the user multi-select the tags stored for one module and hands the picks back to the
 * caller. onCreate reads every tag row of the module, sorted by name, into two lists filled in
 * step: tags holds MobcastTag objects and names holds their labels for a multiple-choice ListView.
 * applyFilter maps the checked list positions back to indexes in tags, marks those tags selected
 * and returns them as "tagFilter" with RESULT_OK before finishing.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.application.R;
import com.application.beans.MobcastTag;

import java.util.ArrayList;

import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.TagContract;

/**
 * Lets the user pick tags of a module; "Apply" returns the picked tags as "tagFilter".
 */
public class TagFilterActivity extends TypefaceActivity {

    private static final String TAG = "TagFilterActivity";
    /**
     * Index i here is row i of the list, because both lists are filled in the same loop;
     * applyFilter relies on this.
     */
    private final ArrayList<MobcastTag> tags = new ArrayList<MobcastTag>();
    /**
     * Kept as a field so that applyFilter can read the checked positions.
     */
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_filter);
        onReady();

        // Apply gets its listener last, so if an earlier step throws, the failure is logged and
        // the button does nothing.
        try {
            String moduleId = getIntent().getStringExtra("moduleId");
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ((AppCompatTextView) findViewById(R.id.toolbarTitle)).setText(getString(R.string.filter_by_tags));
            findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());

            ArrayList<String> names = new ArrayList<String>();
            // The rows are sorted by tag_name, and the list shows them in the same order.
            Cursor cursor = getContentResolver().query(TagContract.CONTENT_URI, null, "_mobcast_tag_module_id=?", new String[]{moduleId}, "tag_name ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String tagId = cursor.getString(cursor.getColumnIndex("tag_id"));
                    String tagName = cursor.getString(cursor.getColumnIndex("tag_name"));
                    // tags.size() is read before the add, so it is this tag's row index (0, 1, 2,
                    // ...); the category is always "conference" and the tag starts unselected.
                    tags.add(new MobcastTag(moduleId, null, tagId, tagName, "conference", tags.size(), false, null,
                            cursor.getString(cursor.getColumnIndex("parent_tag_id")), new ArrayList<MobcastTag>()));
                    names.add(tagName);
                }
                // Closed as soon as the rows are copied, since nothing else reads this cursor.
                cursor.close();
            }

            listView = findViewById(R.id.tagList);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // The multiple-choice row layout shows a checkbox, which reflects the choice mode set
            // above.
            listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));

            AppCompatButton applyButton = findViewById(R.id.btnApply);
            applyButton.setText(getString(R.string.apply_filter));
            applyButton.setOnClickListener(v -> applyFilter());
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void applyFilter() {
        ArrayList<MobcastTag> selected = new ArrayList<MobcastTag>();
        // Positions that were never checked read as false from get(i).
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < tags.size(); i++) {
            if (checked.get(i)) {
                // This sets the flag on the stored tag objects themselves, not on copies.
                tags.get(i).setSelected(true);
                selected.add(tags.get(i));
            }
        }
        // RESULT_OK is sent even when nothing is checked; the caller then receives an empty list.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("tagFilter", selected));
        finish();
        // The exit transition is applied after finish so that it animates this close.
        AppUtils.applyExitTransition(this);
    }
}
