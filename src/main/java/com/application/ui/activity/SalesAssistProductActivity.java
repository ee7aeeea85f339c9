/*
 * Lists the products stored for one tag and module and opens the chosen one. onCreate reads the
 * extras. loadProducts then queries the content provider and fills contentIds and contentTitles as
 * parallel lists before the adapter is built over the titles. A tap passes its row index to
 * openProduct, which reads that index from both lists and starts the detail screen, carrying the
 * category and module along.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.application.R;

import java.util.ArrayList;

import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.SalesAssistContentContract;

/**
 * The products of one sales assist tag (extras "id" = tag id, "title", "category", "moduleId"),
 * read from the stored contents; a tap opens the product in SalesAssistFullDetailActivity.
 */
public class SalesAssistProductActivity extends BaseActivity {

    public static final String TAG = SalesAssistProductActivity.class.getSimpleName();
    public String tagId, title, category, moduleId;
    /**
     * Kept index-aligned with contentTitles: row i of the list is the product contentIds.get(i).
     */
    public ArrayList<String> contentIds = new ArrayList<>();
    public ArrayList<String> contentTitles = new ArrayList<>();
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_sales_assist_product);
            onReady();
            Intent intent = getIntent();
            tagId = intent.getStringExtra("id");
            title = intent.getStringExtra("title");
            category = intent.getStringExtra("category");
            moduleId = intent.getStringExtra("moduleId");
            // The toolbar shows the category as the title and the tag title beneath it.
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            ((AppCompatTextView) findViewById(R.id.toolbar_title)).setText(category);
            ((AppCompatTextView) findViewById(R.id.toolbar_sub_title)).setText(title);
            ((ImageView) findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    AppUtils.applyExitTransition(SalesAssistProductActivity.this);
                }
            });
            listView = findViewById(R.id.product_list);
            // Runs before setAdapter, so the adapter starts over the filled titles; the query runs
            // on the calling thread.
            loadProducts();
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, contentTitles));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openProduct(position);
                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /** The tag's stored contents of this module, in priority order. */
    public final void loadProducts() {
        try {
            // Both the tag id and the module id must match, and lower priority values come first.
            Cursor cursor = getContentResolver().query(SalesAssistContentContract.CONTENT_URI, null, "_sales_assist_tag_id=? AND _sales_assist_module_id=?", new String[]{tagId, moduleId}, "_sales_assist_priority ASC");
            // A null cursor leaves both lists empty, and the list shows no rows.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Appends without clearing, so each call adds all rows again.
                    contentIds.add(cursor.getString(cursor.getColumnIndex("_sales_assist_id")));
                    contentTitles.add(cursor.getString(cursor.getColumnIndex("_sales_assist_title")));
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public final void openProduct(int position) {
        try {
            Intent intent = new Intent(this, SalesAssistFullDetailActivity.class);
            // The detail screen gets the tapped row's product id and title, plus this screen's
            // category and module.
            intent.putExtra("id", contentIds.get(position));
            intent.putExtra("title", contentTitles.get(position));
            intent.putExtra("category", category);
            intent.putExtra("moduleId", moduleId);
            startActivity(intent);
            AppUtils.applyEnterTransition(this);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
