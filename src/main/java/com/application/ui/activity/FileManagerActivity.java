/*
 * Lets the user walk folders from the external storage root and pick one file. onCreate builds the
 * list and shows the root. show fills two parallel lists, entries with the File objects and the
 * adapter with their labels, so a tapped row index maps back to its file. open either descends
 * through show or ends the screen with the pick, and onBackPressed climbs one level through show
 * until the root, then leaves.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;

import com.application.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AppLogger;
import unnamed.AppUtils;

/**
 * A plain file picker over the device's shared storage: folders open, a file is returned to the
 * caller as the result's data (a file URI) and as the one entry of "SelectedFiles".
 */
public class FileManagerActivity extends TypefaceActivity {

    private static final String TAG = FileManagerActivity.class.getSimpleName();

    private File root;
    private File current;
    /**
     * Same order and length as the adapter's rows; row i opens entries.get(i), and the ".." row
     * holds the parent folder.
     */
    private final ArrayList<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private AppCompatTextView pathText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        try {
            pathText = findViewById(R.id.file_manager_path);
            findViewById(R.id.file_manager_back).setOnClickListener(v -> onBackPressed());
            ListView listView = findViewById(R.id.file_manager_list);
            listView.setEmptyView(findViewById(R.id.file_manager_empty));
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> open(entries.get(position)));
            // The root is also the ceiling: show adds no ".." row here, and back leaves the screen
            // once the root is reached.
            root = Environment.getExternalStorageDirectory();
            show(root);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /** Lists the folder: ".." (up) first unless it is the root, then its folders, then its files, each by name. */
    private void show(File folder) {
        current = folder;
        pathText.setText(folder.getAbsolutePath());
        entries.clear();
        adapter.clear();
        if (!folder.equals(root) && folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
            adapter.add("..");
        }
        // listFiles gives null for a folder that cannot be read, which leaves only the ".." row,
        // or the empty view at the root.
        File[] files = folder.listFiles();
        if (files != null) {
            // Folders come before files, then names ignoring case: a folder zeta and files
            // Beta.pdf and alpha.txt list as zeta/, alpha.txt, Beta.pdf.
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                // Hidden entries are left out of both lists together, which keeps them aligned.
                if (!file.isHidden()) {
                    entries.add(file);
                    adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void open(File file) {
        if (file.isDirectory()) {
            show(file);
            return;
        }
        ArrayList<String> selected = new ArrayList<>();
        selected.add(file.getAbsolutePath());
        Intent result = new Intent();
        // The caller gets the pick twice: as a file URI in the data and as the absolute path in a
        // one-item list.
        result.setData(Uri.fromFile(file));
        result.putStringArrayListExtra("SelectedFiles", selected);
        setResult(RESULT_OK, result);
        finish();
        AppUtils.applyExitTransition(this);
    }

    @Override
    public void onBackPressed() {
        if (current != null && !current.equals(root) && current.getParentFile() != null) {
            show(current.getParentFile());
        } else {
            super.onBackPressed();
            AppUtils.applyExitTransition(this);
        }
    }
}
