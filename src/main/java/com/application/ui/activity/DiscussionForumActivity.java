/*
 * Shows one module's discussion-forum posts in a RecyclerView, with "latest" and "trending" tabs,
 * pull-to-refresh, and buttons that open the tag, search, create-post and detail screens. onCreate
 * needs its order: readIntentExtras fills title and moduleId, initViews and initToolbar bind the
 * views, then the layout manager, adapter and listeners are attached to those views. Every fetch
 * goes through loadData, which works out paging ids from the shared items list and asks
 * ContentRequester for content. Results come back through onCompleteAction, which merges them into
 * items, hands the list to the adapter and shows or hides the empty view. currentTab and
 * scrollToTop carry state from the tab listener to the next request and its callback.
 */
package com.application.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.R;
import com.application.beans.DiscussionForumCompletionListener;
import com.application.beans.DiscussionForumItem;
import com.application.beans.LanguagesKeySet;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import unnamed.ContentRequester;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.DiscussionForumAdapter;
import unnamed.AppLogger;

public class DiscussionForumActivity extends CommentsActivity implements DiscussionForumCompletionListener {
    /**
     * Log tag set once in the static block and used by every AppLogger call here.
     */
    public static final String TAG;
    public Toolbar toolbar;
    public String moduleId;
    public String title, tagList;
    /**
     * Accumulated posts for the current tab, deduplicated with contains (so by DiscussionForumItem
     * equality), and passed to the adapter whole in onCompleteAction.
     */
    public ArrayList<DiscussionForumItem> items = new ArrayList<>();
    public boolean fromNotification = false;
    /**
     * Holds the tag of the selected tab, "latest" or "trending", and is sent as the tab type on
     * every request.
     */
    public String currentTab = "latest";
    /**
     * Set only by tab selection, then read and reset in the next onCompleteAction so the list
     * scrolls back to the start once.
     */
    public boolean scrollToTop = false;
    public String latestLabel, trendingLabel, searchLabel;
    public Context context;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public DiscussionForumAdapter adapter;
    public AppCompatTextView emptyView;
    public ImageView backButton, searchButton, tagButton;
    public FloatingActionButton fab;
    public TabLayout tabLayout;

    static {
        TAG = DiscussionForumActivity.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_forum);
        onReady();
        initLabels();
        context = this;
        items = new ArrayList<>();

        AppUtils2.startOfflineSync(DiscussionForumActivity.this, 107);

        readIntentExtras();
        initViews();
        initToolbar();
        initLayoutManager();
        initAdapter();
        setListeners();

        ArrayList<DiscussionForumItem> temp = new ArrayList<>();

        // First load uses an empty list and no clearing, so topID and lastID stay "" and the
        // request starts from the beginning; isFromSwipeDown is true, so the loader text is
        // "Refreshing...".
        loadData(temp, currentTab, false, true, true, true);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When the screen was opened from a notification, MotherActivity is started before this
        // one finishes.
        if (fromNotification) {
            Intent intent = new Intent(this, MotherActivity.class);
            startActivity(intent);
        }

        finish();
        AppUtils.applyExitTransition(this);


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final void readIntentExtras() {
        try {
            // Missing extras leave title, moduleId and tagList null; initToolbar later replaces an
            // empty title with the module name.
            Intent intent = getIntent();
            if (intent != null) {
                try {
                    fromNotification = intent.getBooleanExtra("isFromNotification", false);
                    if (intent.hasExtra("title")) {
                        title = intent.getStringExtra("title");
                        AppLogger.log(DiscussionForumActivity.TAG, "mTitle : " + title);
                    }
                    if (intent.hasExtra("moduleId")) {
                        moduleId = intent.getStringExtra("moduleId");
                        AppLogger.log(DiscussionForumActivity.TAG, "mModuleId : " + moduleId);

                    }
                    if (intent.hasExtra("TagList")) {
                        tagList = intent.getStringExtra("TagList");
                        AppLogger.log(DiscussionForumActivity.TAG, "mTagList : " + tagList);

                    }
                } catch (Exception e) {
                    AppLogger.logException(DiscussionForumActivity.TAG, e);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(DiscussionForumActivity.TAG, e);
        }

    }

    /**
     * Works out the paging bounds for a request and forwards the flags; isBackground decides
     * whether this activity gets the onCompleteAction callback (false passes null).
     */
    public final void loadData(ArrayList<DiscussionForumItem> tempItems, String tabType, boolean clearOldData,
                          boolean isFromSwipeDown, boolean isShowProgressDialog, boolean isBackground) {


        // With clearOldData, items is emptied before the request and refilled from tempItems,
        // skipping duplicates. Every caller in this class passes an empty list, so items ends up
        // empty and the callback fills it from scratch.
        if (clearOldData) {
            items.clear();
            for (int i = 0; i < tempItems.size(); i++) {
                if (!items.contains(tempItems.get(i))) {
                    items.add(tempItems.get(i));
                }
            }
        }
        String topID = "";
        String lastID = "";
        // topID and lastID are the broadcast ids of the first and last items, e.g. ids A to Z give
        // "A" and "Z"; an empty list keeps both as "".
        if (items.size() > 0) {
            topID = items.get(0).getBroadcastID();
            lastID = items.get(items.size() - 1).getBroadcastID();
        }
        // for trending, the size of the passed list replaces both ids
        if (tabType.equalsIgnoreCase("trending")) {
            // For example, a tempItems of 20 sends "20" as both ids. Callers in this class pass
            // empty lists, so from here trending always sends "0".
            topID = "" + tempItems.size();
            lastID = "" + tempItems.size();
        }
        // isFromSwipeDown selects the loader text, and clearOldData is passed on to the request.
        ContentRequester.getInstance().requestDiscussionForumContent(this, moduleId, tabType, "", isFromSwipeDown, topID,
                lastID, isShowProgressDialog, isFromSwipeDown ? "Refreshing..." : "Loading...", isBackground ? this : null,
                clearOldData);

    }


    /**
     * Paging entry point: always uses the current tab, never counts as a swipe, and always asks
     * for the callback.
     */
    public void loadMore(ArrayList<DiscussionForumItem> tempItems, boolean clearOldData, boolean isShowProgressDialog) {

        AppLogger.log(DiscussionForumActivity.TAG, " goForLoadMoreDatabaseData al:" + tempItems.size() + " clearOldData:" + clearOldData + " isShowProgressDialog:" + isShowProgressDialog);
        loadData(tempItems, currentTab, clearOldData, false, isShowProgressDialog, true);


    }

    public final void initToolbar() {
        try {
            toolbar = findViewById(R.id.ToolBar2);
            AppCompatTextView mTitle = findViewById(R.id.toolbar_title_txt);
            backButton = findViewById(R.id.back_btn);
            searchButton = findViewById(R.id.search_btn);
            tagButton = findViewById(R.id.tag_btn);
            // TextUtils.isEmpty treats both null and "" as empty, so a missing title extra falls
            // back to the module name.
            if (TextUtils.isEmpty(title)) {
                title = AppUtils2.lookupModuleName(moduleId);
            }
            mTitle.setText(title);
            mTitle.setTextColor(getResources().getColor(R.color.black));


            // setListeners uses backButton, searchButton and tagButton, which are bound here, so
            // this must run before it.
            setSupportActionBar(toolbar);

        } catch (Exception e) {
            AppLogger.logException(DiscussionForumActivity.TAG, e);
        }
    }

    public final void initViews() {
        try {

            emptyView = findViewById(R.id.empty_view_txt);
            emptyView.setText(LanguagesKeySet.getInstance().getApp_discussion_forum_this_section_is_empty(getString(2131887233)));
            recyclerView = findViewById(R.id.recyclerView);
            swipeRefreshLayout = findViewById(R.id.swiperefresh);
            fab = findViewById(R.id.fab);
            tabLayout = findViewById(R.id.tabLayout);
            // Starts with the pull-to-refresh spinner hidden; onCompleteAction hides it again
            // after each load.
            swipeRefreshLayout.setRefreshing(false);

            AppUtils2.makeBold(emptyView);


        } catch (Exception e) {
            AppLogger.logException(DiscussionForumActivity.TAG, e);
        }
    }

    public void openDetails(DiscussionForumItem item) {
        // Marks the item read in memory before it is sent in the intent.
        item.setIsRead("true");


        Intent intent = new Intent(this, DiscussionForumDetailsActivity.class);
        intent.putExtra("object", item);
        intent.putExtra("title", title);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("id", item.getBroadcastID());
        // Request code 14856 sends the result to the branch in onActivityResult that updates this
        // single row.
        startActivityForResult(intent, 14856);
        AppUtils.applyEnterTransition(DiscussionForumActivity.this);


    }

    public final void initLabels() {
        latestLabel = LanguagesKeySet.getInstance().getApp_discussion_forum_latest("Latest");
        trendingLabel = LanguagesKeySet.getInstance().getApp_discussion_forum_trending("Trending");
        searchLabel = LanguagesKeySet.getInstance().getApp_discussion_forum_search("Search");
    }

    public final void initAdapter() {
        try {
            // Gets the title as it stands at this point, so it must run after initToolbar has
            // applied its fallback.
            adapter = new DiscussionForumAdapter(this, title, 1);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.logException(DiscussionForumActivity.TAG, e);
        }
    }

    public final void initLayoutManager() {
        try {
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
        } catch (Exception e) {
            AppLogger.logException(DiscussionForumActivity.TAG, e);
        }
    }

    public final void setListeners() {


        // Back arrow takes the same path as the system back button, including the notification
        // case.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscussionForumActivity.this, DiscussionForumTagActivity.class);
                intent.putExtra("comingfrom", "1");

                intent.putExtra("moduleId", moduleId);
                intent.putExtra("title", title);
                intent.putExtra("TagList", tagList);
                // The tag screen and the create-post screen share request code 14651, so an OK
                // result from either reloads the current tab.
                startActivityForResult(intent, 14651);
                AppUtils.applyEnterTransition(DiscussionForumActivity.this);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscussionForumActivity.this, DiscussionForumSearchActivity.class);
                intent.putExtra("moduleId", moduleId);
                intent.putExtra("title", title + " " + searchLabel);


                // Started without a result, so returning from search does not trigger a reload.
                startActivity(intent);
                AppUtils.applyEnterTransition(DiscussionForumActivity.this);
            }
        });


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Clears and reloads the current tab without the progress dialog, since the swipe
                // spinner is already showing.
                loadData(new ArrayList<DiscussionForumItem>(), currentTab, true, true, false, true);

            }
        });


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscussionForumActivity.this, AskInForumActivity.class);
                intent.putExtra("TagList", tagList);

                intent.putExtra("moduleId", moduleId);
                intent.putExtra("title", LanguagesKeySet.getInstance().getApp_discussion_forum_create_post("Create Post"));
                startActivityForResult(intent, 14651);


                AppUtils.applyEnterTransition(DiscussionForumActivity.this);
            }
        });

        // TabLayout selects the first tab added to an empty layout. The listener is registered
        // after both tabs, so no load starts here; onCreate's loadData covers the first fetch.
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(latestLabel);
        tab.setTag("latest");
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText(trendingLabel);
        tab.setTag("trending");
        tabLayout.addTab(tab);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The tab's tag ("latest" or "trending") becomes currentTab by string
                // concatenation and drives both the adapter mode and the request type.
                TabLayout.Tab tab1 = tabLayout.getTabAt(tab.getPosition());
                if (tab1 != null) {
                    currentTab = "" + tab1.getTag();
                }

                if (adapter != null) {
                    if (currentTab.equalsIgnoreCase("trending")) {
                        adapter.setShowLatest(false);
                    } else {
                        adapter.setShowLatest(true);
                    }
                }
                // Switching tabs clears the list and reloads it with the progress dialog, and the
                // scroll back to the top waits for the callback.
                scrollToTop = true;

                loadData(new ArrayList<DiscussionForumItem>(), currentTab, true, true, true, true);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Result from the tag or create-post screen: on RESULT_OK the whole current tab
            // reloads, cleared.
            if (requestCode == 14651) {
                if (resultCode == RESULT_OK) {
                    loadData(new ArrayList<DiscussionForumItem>(), currentTab, true, true, true, true);
                }
            } else if (requestCode == 14856) {
                if (resultCode == RESULT_OK) {
                    // Result from the detail screen: the adapter updates the row matching the
                    // returned id and moduleId in place, without a network reload. Both must be
                    // non-empty, and the returned object may be null when the "object" extra is
                    // absent.
                    if (data != null && data.hasExtra("objectlink")) {
                        ArrayList contentObjectLink = data.getParcelableArrayListExtra("objectlink");


                        DiscussionForumItem mListItem = null;
                        if (data.hasExtra("object"))
                            mListItem = data.getParcelableExtra("object");

                        String moduleIdNew = data.hasExtra("moduleId") ? data.getStringExtra("moduleId") : "";
                        String slug = data.hasExtra("id") ? data.getStringExtra("id") : "";

                        if (adapter != null && !TextUtils.isEmpty(slug) && !TextUtils.isEmpty(moduleIdNew))
                            adapter.updateItem(slug, moduleIdNew, contentObjectLink, mListItem);

                    }
                }
            }

        } catch (Exception e) {
            AppLogger.logException(DiscussionForumActivity.TAG, e);
        }

    }

    /**
     * Runs after a request started with isBackground true. It dismisses the loader, merges
     * tempItems into items without duplicates and refreshes the adapter.
     */
    @Override
    public void onCompleteAction(ArrayList<DiscussionForumItem> tempItems, int comingFrom, int comingFromVarient, boolean clearOldData) {
        try {

            AppLogger.log(DiscussionForumActivity.TAG, " DiscussionForumItem Count : " + tempItems.size());
            AppLogger.log(DiscussionForumActivity.TAG, " onCompleteAction comingFrom:" + comingFrom + " comingFromVarient:" + comingFromVarient + " clearOldData:" + clearOldData);
            AppUtils2.dismissLoader();
            swipeRefreshLayout.setRefreshing(false);

            // A non-empty page keeps load-more open, and an empty page marks it finished so paging
            // stops.
            if (tempItems.size() > 0) {
                if (adapter != null) {
                    for (int i = 0; i < tempItems.size(); i++) {
                        if (!items.contains(tempItems.get(i))) {
                            items.add(tempItems.get(i));

                        }
                    }
                    adapter.setLoadMoreFinished(false);
                }
            } else {
                adapter.setLoadMoreFinished(true);
            }

            if (adapter != null) {
                // The adapter gets the same items list, so later merges show up once
                // notifyDataSetChanged runs.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
            try {
                // The scroll only happens for a tab-switch load that returned rows, and the flag
                // is cleared either way so later pages do not jump to the top.
                if (scrollToTop && items.size() > 0)
                    recyclerView.smoothScrollToPosition(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            scrollToTop = false;

            if (adapter != null) {
                // The empty-section text is shown only when the merged list has no rows.
                if (items.size() > 0)
                    emptyView.setVisibility(View.GONE);
                else
                    emptyView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
