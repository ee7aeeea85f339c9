package com.application.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.application.beans.DiscussionForumItem;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Browses a forum module by tag: the module's tags first; a tap on a tag lists its topics, a tap
 * on a topic opens it.
 */
public class DiscussionForumTagActivity extends DiscussionForumSearchActivity {

    public final ArrayList<String> tags = new ArrayList<>();
    public String selectedTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchInput.setVisibility(View.GONE);
        String tagList = getIntent().getStringExtra("TagList");
        if (!TextUtils.isEmpty(tagList)) {
            for (String tag : Arrays.asList(tagList.split(","))) {
                if (!tag.trim().isEmpty()) {
                    tags.add(tag.trim());
                }
            }
        }
        showTags();
    }

    public void showTags() {
        selectedTag = null;
        adapter.clear();
        adapter.addAll(tags);
    }

    @Override
    public void filter(String query) {
        if (selectedTag != null) {
            super.filter(selectedTag);
        }
    }

    /** A topic is listed under a tag when it carries that tag, not when its text holds the word. */
    @Override
    public boolean matches(DiscussionForumItem topic, String words) {
        return selectedTag.equalsIgnoreCase(topic.getTagName());
    }

    @Override
    public void onRowClicked(int position) {
        if (selectedTag == null) {
            selectedTag = tags.get(position);
            super.filter(selectedTag);
        } else {
            super.onRowClicked(position);
        }
    }

    @Override
    public void onBackPressed() {
        if (selectedTag != null) {
            showTags();
        } else {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }
}
