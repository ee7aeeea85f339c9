/*
 * Asks ContentRequester once in onCreate for the module's latest topics, with this activity as the
 * listener; when they arrive in onCompleteAction they replace topics and the current query is
 * applied again. filter rebuilds two lists in step, shown holding the topics and the adapter their
 * titles, so a row's position in the list is also its index in shown, which onRowClicked relies
 * on. Every text change refilters the whole of topics. filter, matches and onRowClicked are
 * overridable, and DiscussionForumTagActivity changes all three.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.application.R;
import com.application.beans.DiscussionForumCompletionListener;
import com.application.beans.DiscussionForumItem;
import com.application.beans.LanguagesKeySet;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.ContentRequester;

/**
 * Searches the topics of a forum module: the topics whose title, text or tag hold the typed words;
 * a tap opens the topic.
 */
public class DiscussionForumSearchActivity extends TypefaceActivity implements DiscussionForumCompletionListener {

    public String moduleId, title;
    public EditText searchInput;
    public ListView resultList;
    /**
     * Every topic from the last delivery; cleared and refilled on each one.
     */
    public final ArrayList<DiscussionForumItem> topics = new ArrayList<>();
    /**
     * Kept index for index with the adapter's rows.
     */
    public final ArrayList<DiscussionForumItem> shown = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_forum_search);
        onReady();
        moduleId = getIntent().getStringExtra("moduleId");
        title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.search_title)).setText(title);
        searchInput = findViewById(R.id.search_input);
        searchInput.setHint(LanguagesKeySet.getInstance().getApp_discussion_forum_search("Search"));
        resultList = findViewById(R.id.search_results);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener((parent, view, position, id) -> onRowClicked(position));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        // The results come back through onCompleteAction, since this activity is passed as the
        // listener.
        ContentRequester.getInstance().requestDiscussionForumContent(this, moduleId, "latest", "", true, "", "", true, "Loading...", this, true);
    }

    @Override
    public void onCompleteAction(ArrayList<DiscussionForumItem> items, int comingFrom, int comingFromVariant, boolean clearOldData) {
        // Always replaced rather than appended, whatever clearOldData says.
        topics.clear();
        topics.addAll(items);
        // Reapplies whatever is already typed, so text entered while loading still filters the new
        // topics.
        filter(searchInput.getText().toString());
    }

    /** Shows the topics that hold the words, all of them for an empty query. */
    public void filter(String query) {
        String words = query.trim().toLowerCase(Locale.ROOT);
        shown.clear();
        // Both lists are cleared together so they stay the same length.
        adapter.clear();
        for (DiscussionForumItem topic : topics) {
            if (matches(topic, words)) {
                shown.add(topic);
                adapter.add(topic.getTitle());
            }
        }
    }

    /** Whether the topic's title, text or tag hold the words, given in lower case. */
    public boolean matches(DiscussionForumItem topic, String words) {
        // Title, text and tag are joined with spaces and searched as one string, so the words may
        // span two fields: title "Intro Java" and text "beginners guide" give "intro java
        // beginners guide", which holds "java beginners".
        return (topic.getTitle() + " " + topic.getDescription() + " " + topic.getTagName()).toLowerCase(Locale.ROOT).contains(words);
    }

    public void onRowClicked(int position) {
        // Valid because shown and the adapter rows are built in the same order.
        DiscussionForumItem topic = shown.get(position);
        Intent intent = new Intent(this, DiscussionForumDetailsActivity.class);
        // The topic itself goes along with its module, screen title and broadcast id.
        intent.putExtra("object", topic);
        intent.putExtra("title", title);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("id", topic.getBroadcastID());
        startActivity(intent);
        AppUtils.applyEnterTransition(this);
    }
}
