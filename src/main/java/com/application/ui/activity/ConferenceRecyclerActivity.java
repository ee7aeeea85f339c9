package com.application.ui.activity;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.R;
import com.application.beans.Event;
import com.application.beans.LanguagesKeySet;
import com.application.beans.MobcastTag;
import com.application.beans.TagModel;
import com.application.ui.view.MaterialRippleLayout;
import com.application.ui.view.ObservableRecyclerView;
import com.application.ui.view.ProgressWheel;
import com.application.ui.view.WrapLinearLayoutManager;
import com.application.utils.ApplicationLoader;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.Tab;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.Analytics;
import unnamed.BaseWrapperAdapter;
import unnamed.BroadcastStore;
import unnamed.ConferenceAdapter;
import unnamed.ConferenceContract;
import unnamed.ImageUtils;
import unnamed.ListDividerDecoration;
import unnamed.LoadingDialog;
import unnamed.ModuleTracker;
import unnamed.SectionHeaderDecoration;
import unnamed.ServerApi;
import unnamed.TagContract;
import unnamed.UiUtils;
import unnamed.WrapperAdapter;

/**
 * Shows one module's conference events in tag tabs, with All, Unread and tag filters. Server JSON
 * is stored as content provider rows, read into allEvents, narrowed to visibleEvents for the
 * current tab, and to filteredEvents while a filter is applied.
 */
public class ConferenceRecyclerActivity extends TypefaceActivity {
    public static final String TAG = "ConferenceRecyclerActivity";
    public static String defaultModuleId = "0";
    public String moduleId;
    public boolean useExtraDecoration = false;
    public boolean isFromNotification = false;
    public long lastClickTime;
    public long currentClickTime;

    public Toolbar toolbar;
    public AppCompatTextView titleText;

    public Intent intent;
    public TabLayout tabLayout;
    public ObservableRecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public FrameLayout emptyLayout;
    public AppCompatTextView welcomeTitle;
    public AppCompatTextView welcomeDesc;
    public AppCompatButton refreshButton;
    public ConferenceAdapter adapter;
    /**
     * allEvents holds every loaded event, visibleEvents the current tab's events, and
     * filteredEvents the result of the All/Unread or tag filter.
     */
    public ArrayList<Event> allEvents = new ArrayList<>();
    public ArrayList<Event> visibleEvents = new ArrayList<>();
    public ArrayList<Event> filteredEvents = new ArrayList<>();
    public WrapLinearLayoutManager layoutManager;
    public FrameLayout contentLayout;
    public LinearLayout filterBar;
    public AppCompatTextView allButton;
    public AppCompatTextView unreadButton;
    public ImageView tagFilterIcon;
    public int currentPage = 1;
    /**
     * Accumulates scroll motion in the current direction until it passes 25 px, then resets.
     */
    public int scrollDelta = 0;
    public boolean isScrollingDown = true;
    public boolean isUnreadFilter = false;
    public boolean isTagFilter = false;
    public boolean isFilterApplied = false;
    public boolean isInitialized = false;
    /**
     * Gates paging: while true, reaching the list end starts no request.
     */
    public boolean isLoadingMore = false;
    public Context context;
    public ArrayList<TagModel> tags = new ArrayList<>();
    /**
     * Becomes true on the first user tab pick and is never reset here.
     */
    public boolean isUserTabSelected = false;
    public boolean showAllEvents = false;
    public int pageSize;

    public int visibleItemCount, totalItemCount, firstVisibleItem;
    public ImageView backButton;
    public ImageView menuRefreshIcon;
    public ProgressWheel progressWheel;
    public String isFilterEnabled = "false";
    public String tagId = "";
    public String tagName = "";

    /**
     * An empty JSON object as text, replaced by the TagChildren extra when present.
     */
    public String tagChildren = new JSONObject().toString();

    // ==================== LIFECYCLE ====================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. readIntentExtras supplies moduleId and tagChildren, parseTags fills
        // tags before any cursor rows are read, and initViews loads local rows into allEvents
        // before loadInitialData decides what to fetch from that list's size.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference);

        try {
            onReady();
            readIntentExtras();
            parseTags();
            initToolbar();
            initViews();

            pageSize = ApplicationLoader.getInstance().getPreferences().getPageSize();

            setupRefreshButton();
            // With one or two cached events, both branches run: a silent fetch for newer items and
            // a fetch for older items.
            loadInitialData();

            initMenuComponents();

            // Module tracking
            ModuleTracker.trackModule(this, moduleId, null);


        } catch (Exception ex) {
            // Any exception skips every remaining setup step, leaving the screen partly
            // initialised.
            AppLogger.logException(TAG, ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // This runs before the listeners are set again, and it uses the position stored when a
            // detail screen was opened.
            syncItemFromDatabase();
            setupListeners();


            AppUtils.initializeContext(this);
            /*================================= Analytics ======================================*/
            Analytics.trackScreen("Conference List", this);
            /*==================================================================================*/

        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_base, menu);

        if (UiUtils.hasMenuRipple()) {
            // ripple effect
            MenuItem menuItem = menu.findItem(R.id.action_more);
            if (menuItem != null) {
                View actionView = MenuItemCompat.getActionView(menuItem);
                MaterialRippleLayout rippleLayout = (MaterialRippleLayout) actionView.findViewById(R.id.ripple_layout);
                // These are assigned only here, when ripples are supported and the item exists;
                // otherwise they stay null.
                progressWheel = (ProgressWheel) actionView.findViewById(R.id.progress_wheel);
                menuRefreshIcon = (ImageView) actionView.findViewById(R.id.menuRefreshIcon);


                rippleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_more) {
            return true;
        }

        // Handle Home/Back button
        if (id == android.R.id.home) {
            finish();
            AppUtils.applyExitTransition(this);
            // A notification launch starts MotherActivity after this screen finishes.
            if (isFromNotification) {
                Intent activityIntent = new Intent(this, MotherActivity.class);
                startActivity(activityIntent);
            }

            return true;
        }

        // Search button clicked
        if (id == R.id.action_search) {
            Intent searchIntent = new Intent(this, SearchActivity.class);
            // These extras limit the search to this module.
            searchIntent.putExtra("category", "conference");
            searchIntent.putExtra("moduleFilter", true);
            searchIntent.putExtra("moduleId", moduleId);

            startActivity(searchIntent);
            AppUtils.applyEnterTransition(this);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (isFromNotification) {
            Intent activityIntent = new Intent(this, MotherActivity.class);
            startActivity(activityIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1018 matches the request code used when the tag filter icon opens TagFilterActivity.
        if (requestCode == 1018 && resultCode == RESULT_OK) {
            try {
                ArrayList<MobcastTag> listTags = data.getParcelableArrayListExtra("tagFilter");
                // A null or empty result only shows a toast and keeps the current list.
                if (listTags == null || listTags.size() <= 0) {
                    Toast.makeText(this, "No Filters Applied", Toast.LENGTH_SHORT).show();
                    return;
                }

                ArrayList<MobcastTag> listtempTags = new ArrayList<>();

                for (int i = 0; i < listTags.size(); i++) {
                    // A comma-separated tag id expands into one copy per id with all other fields
                    // copied. For example, "4,7" yields two tags with ids "4" and "7".
                    if (!TextUtils.isEmpty(listTags.get(i).getmTagID()) && listTags.get(i).getmTagID().contains(",")) {
                        String splitTagItems[] = listTags.get(i).getmTagID().split(",");

                        for (int j = 0; j < splitTagItems.length; j++) {
                            MobcastTag temp = new MobcastTag(listTags.get(i).getmModuleID(), listTags.get(i).getmBroadcastID(),
                                    listTags.get(i).getmTagID(), listTags.get(i).getmTagName(), listTags.get(i).getmType(),
                                    listTags.get(i).getmPosition(), listTags.get(i).isSelected(), listTags.get(i).getmPriority(),
                                    listTags.get(i).getmParentTagID(), listTags.get(i).getmList());

                            temp.setmTagID(splitTagItems[j]);
                            listtempTags.add(temp);
                        }

                    } else {
                        if (!TextUtils.isEmpty(listTags.get(i).getmTagID())) {
                            listtempTags.add(listTags.get(i));
                        }
                    }
                }
                // If every id was empty, this returns without a toast or any list change.
                if (listtempTags != null && listtempTags.size() > 0) {
                    listTags = listtempTags;
                } else
                    return;

                // Returns null rather than an empty list when nothing matches.
                filteredEvents = filterByMobcastTags(listTags);

                if (filteredEvents != null && filteredEvents.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    adapter.setItems(filteredEvents, "onActivityResult mListTags Size Greater Zero");
                    refreshAdapter(-1, true);

                    isFilterApplied = true;
                    // Pull to refresh is turned off while filtered; startConferenceRequest would
                    // do nothing then anyway.
                    swipeRefresh.setEnabled(false);

                    updateFilterState(true, false);

                    tagFilterIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tag_filtered));

                    allButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_background_inactive));
                    allButton.setTextColor(getResources().getColor(R.color.primaryTextColor));

                    unreadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_background_inactive));
                    unreadButton.setTextColor(getResources().getColor(R.color.primaryTextColor));

                    Toast.makeText(this, "Filter Applied", Toast.LENGTH_SHORT).show();
                } else {
                    // No match resets every filter flag and shows the current tab list again.
                    isFilterApplied = false;
                    isUnreadFilter = false;
                    isTagFilter = false;
                    swipeRefresh.setEnabled(true);

                    adapter.setItems(visibleEvents, "onActivityResult mListTags Size Zero");
                    refreshAdapter(-1, true);

                    updateFilterState(false, true);

                    tagFilterIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tag));
                    allButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_background_active));
                    allButton.setTextColor(getResources().getColor(R.color.colorWhite));

                    unreadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_background_inactive));
                    unreadButton.setTextColor(getResources().getColor(R.color.primaryTextColor));

                    Toast.makeText(this, "No Content found with Filters", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                try {
                    AppLogger.logException(TAG, ex);
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }
        }
    }

    // ==================== INITIALIZATION ====================

    public final void initToolbar() {
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);

        titleText = (AppCompatTextView) this.findViewById(R.id.txt_title);

        String moduleName = AppUtils2.lookupModuleName("Conference");

        titleText.setText(moduleName);

        backButton = (ImageView) this.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                AppUtils.applyExitTransition(ConferenceRecyclerActivity.this);

                if (isFromNotification) {
                    Intent activityIntent = new Intent(ConferenceRecyclerActivity.this, MotherActivity.class);
                    startActivity(activityIntent);
                }
            }
        });

        setSupportActionBar(toolbar);
    }

    public final void initViews() {
        context = this;

        tabLayout = (TabLayout) this.findViewById(R.id.tabs);

        contentLayout = (FrameLayout) this.findViewById(R.id.content_layout);
        recyclerView = (ObservableRecyclerView) this.findViewById(R.id.recycler_view);
        swipeRefresh = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh);
        emptyLayout = (FrameLayout) this.findViewById(R.id.empty_state_layout);
        welcomeTitle = (AppCompatTextView) this.findViewById(R.id.txt_welcome_title);
        welcomeDesc = (AppCompatTextView) this.findViewById(R.id.txt_welcome_desc);
        refreshButton = (AppCompatButton) this.findViewById(R.id.btn_refresh);
        refreshButton = (AppCompatButton) this.findViewById(R.id.btn_refresh);
        refreshButton.setText(LanguagesKeySet.getInstance().getApp_refresh_button(getResources().getString(R.string.prd_app_refresh)));


        filterBar = (LinearLayout) this.findViewById(R.id.contentFilterBar);
        allButton = (AppCompatTextView) this.findViewById(R.id.allButton);
        unreadButton = (AppCompatTextView) this.findViewById(R.id.unreadButton);
        tagFilterIcon = (ImageView) this.findViewById(R.id.tagFilterIcon);


        layoutManager = new WrapLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Initialize Stored Position in case back from detail activity
        ApplicationLoader.getInstance().getPreferences().setStoredPosition("-1");

        // The adapter does not exist yet, so the adapter and scroll listeners are skipped here
        // because both check for a null adapter. The swipe and button listeners are set now, and
        // onResume sets all of them again once the adapter exists.
        setupListeners();
        setupRecyclerView();
        // This must run after setupListeners, because an empty table triggers
        // refreshButton.performClick(), which only starts a request once setupButtonListeners has
        // attached the click listener.
        loadLocalEvents();
        setupSwipeColors();
    }

    // ==================== DATA LOADING ====================

    public final void loadLocalEvents() {
        // Expired rows are deleted before reading, so they are never shown. This fills allEvents
        // and visibleEvents only; the adapter gets items later from loadEventsFromDatabase or tab
        // filtering.
        try {
            deleteExpiredEvents();
            Cursor cursor = getContentResolver().query(
                    ConferenceContract.CONTENT_URI,
                    null,
                    "_conference_module_id=?",
                    new String[]{moduleId},
                    "_conference_unix_timestamp DESC"
            );

            if (cursor != null && cursor.getCount() > 0) {
                addEventsFromCursor(cursor, false, false);
            } else {
                setEmptyStateVisible(true);
                // The click starts a newer fetch, and with no events yet that uses the base URL.
                refreshButton.performClick();
            }

            if (cursor != null) cursor.close();
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    public final void loadInitialData() {
        try {
            if (allEvents != null && allEvents.size() > 0) {
                startConferenceRequest(true, true, 0, true);
            }

            if (allEvents != null && allEvents.size() < 3) {
                startConferenceRequest(true, false, -1, false);
            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * When connected, this does nothing while a filter is applied. When offline, it reloads from
     * the local table whatever the filter state. useServer chooses fetchPosts or loadFallbackData.
     * isUpdating chooses the newer or older direction. isSilent only hides the error message of a
     * failed newer fetch.
     */
    public final void startConferenceRequest(boolean useServer, boolean isUpdating, int offset, boolean isSilent) {
        try {
            if (AppUtils2.isNetworkAvailable()) {
                if (!isFilterApplied) {
                    // The thread pool lets the newer and older requests from loadInitialData run
                    // side by side instead of one after the other.
                    if (AppUtils.supportsThreadPoolExecutor()) {
                        new FetchConferencesTask(useServer, isUpdating, offset, isSilent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                    } else {
                        new FetchConferencesTask(useServer, isUpdating, offset, isSilent).execute();
                    }
                }
            } else {
                loadEventsFromDatabase(0, "conference");
            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    public class FetchConferencesTask extends AsyncTask<Void, Void, Void> {
        public String response;
        public LoadingDialog progressDialog;
        public boolean isValid = false;
        public String message = "";
        public boolean useServer;
        public boolean isUpdating;
        public int offset;
        public boolean isSilent;

        public FetchConferencesTask(boolean useServer, boolean isUpdating, int offset, boolean isSilent) {
            this.useServer = useServer;
            this.isUpdating = isUpdating;
            this.offset = offset;
            this.isSilent = isSilent;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (visibleEvents == null) {
                progressDialog = new LoadingDialog(ConferenceRecyclerActivity.this);
                progressDialog.setMessage(LanguagesKeySet.getInstance().getApp_loader_refreshing(ApplicationLoader.getAppContext().getResources().getString(R.string.prd_app_loader_refreshing)));
                progressDialog.show();
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                if (useServer)
                    response = fetchPosts(isUpdating, offset);
                else
                    response = loadFallbackData();

                isValid = AppUtils2.isSuccessResponse(response);

            } catch (Exception ex) {
                AppLogger.logException(TAG, ex);
                if (progressDialog != null)
                    progressDialog.dismiss();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Parsing and storing run here on the main thread, and only isValid is computed in
                // the background.
                if (isValid) {
                    parseAndStoreEvents(response, isUpdating ? false : true);
                    // Only a successful older-page fetch re-enables paging. A failed one sets
                    // isLoadingMore to true, so scrolling stops asking for more until an
                    // older-page fetch succeeds.
                    if (!isUpdating) isLoadingMore = false;
                } else {

                    if (isUpdating) {
                        if (!isSilent)
                            AppUtils.showMessage(ConferenceRecyclerActivity.this, AppUtils2.getResponseMessage(response));
                    } else {
                        isLoadingMore = true;
                    }

                }

                if (progressDialog != null)
                    progressDialog.dismiss();

                if (swipeRefresh.isRefreshing())
                    swipeRefresh.setRefreshing(false);

                menuRefreshIcon.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);

            } catch (Exception ex) {
                AppLogger.logException(TAG, ex);
            }
        }
    }

    /**
     * Only the category "conference" is handled. An empty table changes nothing on screen.
     */
    public void loadEventsFromDatabase(final int offset, String category) {
        try {
            if (category.equalsIgnoreCase("conference")) {
                String selection = "_conference_module_id=?";
                String[] selectionArgs = new String[]{moduleId};
                String sortOrder = "_conference_unix_timestamp DESC";
                Cursor cursor = context.getContentResolver().query(
                        ConferenceContract.CONTENT_URI,
                        null,
                        selection,
                        selectionArgs,
                        sortOrder
                );

                if (cursor != null && cursor.getCount() > 0) {
                    swipeRefresh.setEnabled(true);
                    swipeRefresh.setRefreshing(true);

                    cursor.moveToFirst();
                    addEventsFromCursor(cursor, false, showAllEvents);

                    // Apply the loaded data to the list after a short delay
                    AppUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Until the user picks a tab, new data rebuilds the tabs. After that,
                            // the selected tab's filter is applied again so the choice is kept.
                            if (!isUserTabSelected) {
                                // rebuildTabs filters visibleEvents without touching the adapter,
                                // so the setItems call below must follow it.
                                rebuildTabs();

                                if (adapter != null) {
                                    adapter.setItems(visibleEvents, "passDataToFragment " + offset + " " + showAllEvents);
                                    refreshAdapter(-1, true);
                                } else {
                                    setupListeners();
                                }

                                if (recyclerView.getVisibility() == View.GONE) {
                                    emptyLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // The empty state hid the filter bar.
                                    updateTagFilterVisibility();
                                }
                            } else {
                                try {
                                    int position = tabLayout.getSelectedTabPosition();
                                    Tab tab = tabLayout.getTabAt(position);
                                    AppLogger.log(TAG, " == passDataToFragment " + offset + " + isToAddOldDataa with tab Tag id : " + tab.getTag());
                                    filterByTab(tab, "1");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            swipeRefresh.setRefreshing(false);
                        }
                    }, 1000L);

                }

                if (cursor != null) cursor.close();
            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }




    // ==================== FILTERING ====================

    public final void filterByTab(Tab tab, String fromWhere) {
        // Concatenating with "" turns a null tag value into the text "null".
        String tagId = tab.getTag() + "";
        // Filtering is skipped until setupRecyclerView has created the adapter.
        if (adapter != null)
            applyTagFilter(tagId, allEvents, fromWhere);
    }

    /**
     * Rebuilds visibleEvents from the given list, matching tag ids without regard to case. Only
     * fromWhere "1" pushes the result to the adapter; the "Direct Filtering" caller relies on
     * loadEventsFromDatabase to do that.
     */
    public void applyTagFilter(String tagId, ArrayList<Event> allEvents, String fromWhere) {
        try {
            AppLogger.log(TAG, "===================== " + fromWhere);
            visibleEvents.clear();

            for (int i = 0; i < allEvents.size(); i++) {
                Event currentEvent = allEvents.get(i);
                AppLogger.log(TAG, currentEvent.getTagID() + " : event Tag :" + currentEvent.getTitle() + ": Tab Tag : " + tagId);
                // An event whose tag id is null throws here, and the catch leaves visibleEvents
                // holding only the matches found before it.
                if (currentEvent.getTagID().equalsIgnoreCase(tagId)) {
                    visibleEvents.add(currentEvent);
                }
            }
            AppLogger.log(TAG, "Came From ::: " + fromWhere);

            if (fromWhere.equalsIgnoreCase("1")) {
                adapter.setItems(visibleEvents, "Pressed Tab with Tag Id :: " + tagId);

                // The refresh is posted 500 ms after setItems.
                AppUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            refreshAdapter(-1, true);
                        }
                    }
                }, 500L);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The stored position indexes the list that was on screen at the click: visibleEvents without
     * a filter, filteredEvents with one. A value that is not numeric throws, and the catch logs
     * it.
     */
    public final void syncItemFromDatabase() {
        try {
            String position = ApplicationLoader.getInstance().getPreferences().getStoredPosition();

            int clickedItemPosition = Integer.parseInt(position);

            if (!isFilterApplied) {
                // A negative position, including the "-1" set in initViews, means no item was
                // opened, and nothing is synced.
                if (clickedItemPosition >= 0 && clickedItemPosition < visibleEvents.size()) {

                    if (visibleEvents != null && visibleEvents.size() > 0) {
                        String selection = "_conference_id=? AND _conference_module_id=?";

                        String[] selectionArgs = new String[]{visibleEvents.get(clickedItemPosition).getBroadcastID(), moduleId};
                        Cursor cursor = getContentResolver().query(
                                ConferenceContract.CONTENT_URI,
                                new String[]{"_conference_id", "_conference_is_read", "_conference_is_like", "_conference_like_no", "_conference_read_no", "_conference_is_join", "_conference_going_no", "_conference_module_id"},
                                selection,
                                selectionArgs,
                                null
                        );

                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            // Stored flags are the text "true" or "false". Boolean.parseBoolean
                            // gives false for anything else, including null.
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("_conference_is_read")))) {
                                // The read flag is only ever set to true here, never back to
                                // false.
                                visibleEvents.get(clickedItemPosition).setIsRead(true);
                            }

                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("_conference_is_like")))) {
                                visibleEvents.get(clickedItemPosition).setIsLike(true);
                            } else {
                                visibleEvents.get(clickedItemPosition).setIsLike(false);
                            }

                            visibleEvents.get(clickedItemPosition).setLikeCount(AppUtils.formatCompactNumber(cursor.getString(cursor.getColumnIndex("_conference_like_no"))));
                            visibleEvents.get(clickedItemPosition).setViewCount(AppUtils.formatCompactNumber(cursor.getString(cursor.getColumnIndex("_conference_read_no"))));
                            visibleEvents.get(clickedItemPosition).setIsGoing(cursor.getString(cursor.getColumnIndex("_conference_is_join")));
                            visibleEvents.get(clickedItemPosition).setTotalGoing(cursor.getString(cursor.getColumnIndex("_conference_going_no")));

                            refreshAdapter(clickedItemPosition, true);

                        }
                        if (cursor != null) cursor.close();
                    }
                }
            } else {
                // With a filter applied, the opened item is removed from filteredEvents rather
                // than refreshed.
                if (clickedItemPosition >= 0 && clickedItemPosition < filteredEvents.size()) {
                    if (filteredEvents != null && filteredEvents.size() > 0) {
                        filteredEvents.remove(clickedItemPosition);
                        adapter.setItems(filteredEvents, "checkReadFromDBAndUpdateToObj filter applied");
                        refreshAdapter(clickedItemPosition, true);
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * showAll true clears every filter flag and restores the current tab list. Otherwise it
     * filters unread items, falling back to the All state when none are unread.
     */
    public final void filterByUnread(boolean showAll) {
        try {
            if (showAll) {
                isFilterApplied = false;
                isUnreadFilter = false;
                isTagFilter = false;
                swipeRefresh.setEnabled(true);

                adapter.setItems(visibleEvents, "filterConferenceByUnread ::: isToClear " + showAll);
                updateFilterState(false, false);

                refreshAdapter(-1, true);

                allButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_background_active));
                allButton.setTextColor(getResources().getColor(R.color.colorWhite));

                unreadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_background_inactive));
                unreadButton.setTextColor(getResources().getColor(R.color.primaryTextColor));


                tagFilterIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tag));

                return;
            }
            // getUnreadEvents returns null, not an empty list, when nothing is unread.
            filteredEvents = getUnreadEvents();

            if (filteredEvents != null && filteredEvents.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                adapter.setItems(filteredEvents, "filterConferenceByUnread ::: isToClear " + showAll);
                refreshAdapter(-1, true);

                isFilterApplied = true;
                isUnreadFilter = true;
                isTagFilter = false;
                swipeRefresh.setEnabled(false);

                updateFilterState(true, false);

                unreadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_background_active));
                unreadButton.setTextColor(getResources().getColor(R.color.colorWhite));

                allButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_background_inactive));
                allButton.setTextColor(getResources().getColor(R.color.primaryTextColor));

                tagFilterIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tag));
            } else {
                isFilterApplied = false;
                isUnreadFilter = false;
                isTagFilter = false;
                swipeRefresh.setEnabled(true);

                adapter.setItems(visibleEvents, "filterConferenceByUnread ::: isToClear " + showAll);
                refreshAdapter(-1, true);

                updateFilterState(false, true);

                allButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_background_active));
                allButton.setTextColor(getResources().getColor(R.color.colorWhite));

                unreadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_background_inactive));
                unreadButton.setTextColor(getResources().getColor(R.color.primaryTextColor));


                tagFilterIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tag));

            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * The filteredEvents list object is cleared and reused. Only visibleEvents, meaning the
     * current tab, is searched. An event is added once per matching tag, so an id repeated in
     * listTags adds that event twice. This sets the filter flags itself and returns null when
     * nothing matches.
     */
    public final ArrayList<Event> filterByMobcastTags(ArrayList<MobcastTag> listTags) {
        try {


            if (filteredEvents != null)
                filteredEvents.clear();
            else filteredEvents = new ArrayList<>();

            if (visibleEvents != null && visibleEvents.size() > 0) {
                for (int i = 0; i < visibleEvents.size(); i++) {

                    Event event = visibleEvents.get(i);

                    for (int j = 0; j < listTags.size(); j++) {

                        if (event.getTagID().equalsIgnoreCase(listTags.get(j).getmTagID())) {
                            filteredEvents.add(event);
                        }
                    }
                }
            }
            if (filteredEvents != null && filteredEvents.size() > 0) {
                isTagFilter = true;
                isFilterApplied = true;
                return filteredEvents;
            } else {
                isTagFilter = false;
                isFilterApplied = false;
            }


        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }

        return null;
    }

    /**
     * This leaves the filter flags unchanged and returns null when nothing is unread.
     */
    public final ArrayList<Event> getUnreadEvents() {
        try {

            if (filteredEvents != null)
                filteredEvents.clear();
            else filteredEvents = new ArrayList<>();

            if (visibleEvents != null && visibleEvents.size() > 0) {
                for (int i = 0; i < visibleEvents.size(); i++) {
                    Event event = visibleEvents.get(i);

                    if (!event.getIsRead()) {
                        filteredEvents.add(event);
                    }
                }
            }
            if (filteredEvents != null && filteredEvents.size() > 0)
                return filteredEvents;

        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }

        return null;
    }

    // ==================== HELPERS ====================

    public final void readIntentExtras() {
        // defaultModuleId replaces a missing moduleId only for notification launches.
        intent = getIntent();
        if (intent != null) {
            try {
                isFromNotification = intent.getBooleanExtra("isFromNotification", false);
                moduleId = intent.getStringExtra("moduleId");

                if (moduleId == null) {
                    if (isFromNotification)
                        moduleId = defaultModuleId;
                }

                if (intent.hasExtra("TagID")) {
                    tagId = intent.getStringExtra("TagID");
                }
                if (intent.hasExtra("TagName")) {
                    tagName = intent.getStringExtra("TagName");
                }
                if (intent.hasExtra("TagChildren")) {
                    tagChildren = intent.getStringExtra("TagChildren");
                }
                if (intent.hasExtra("IsFilterEnabled")) {
                    isFilterEnabled = intent.getStringExtra("IsFilterEnabled");
                }
            } catch (Exception ex) {
                AppLogger.logException(TAG, ex);
            }
        }
    }

    /**
     * Builds the paging URL from the timestamps in visibleEvents, which is sorted newest first.
     * For example, with 10 events holding timestamps t0..t9: an update request appends
     * "/t0/newer"; offset -1 appends "/t9/older"; any other offset, such as 20, appends
     * "/t8/older". The offset value itself is never sent; it is only compared with -1.
     */
    public String fetchPosts(boolean isUpdating, int offset) {
        try {
            String url = "https://api.example/api/broadcast/posts/" + moduleId + "/" + ApplicationLoader.getInstance().getPreferences().getUserId();
            // If the list is empty, an update request falls through to the base URL with no
            // timestamp part.
            if (isUpdating) {
                if (visibleEvents != null && visibleEvents.size() > 0) {
                    Event last_broadcast = visibleEvents.get(0);
                    url = url + "/" + last_broadcast.getUnixTimestamp() + "/newer";
                }
            } else {
                if (visibleEvents != null) {
                    // An older-page request adds no suffix with 2 or fewer events when offset is
                    // not -1, and with 1 or no event when offset is -1.
                    if (offset != -1) {
                        if (visibleEvents.size() > 2)
                            url = url + "/" + visibleEvents.get(visibleEvents.size() - 2).getUnixTimestamp() + "/older";
                    } else {
                        if (visibleEvents.size() > 1) {
                            url = url + "/" + visibleEvents.get(visibleEvents.size() - 1).getUnixTimestamp() + "/older";
                        }
                    }
                }
            }

            // Returns null on any exception, so the caller treats the response as not valid.
            return ServerApi.sendRequest(0, url, new JSONObject(), TAG, null, null);

        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }

        return null;
    }

    public String loadFallbackData() {
        return null;
    }

    /**
     * Each entry reads its type from the nested ConfigurationID object and its value from the
     * entry itself, matching types without regard to case. An absent or "null" array leaves the
     * values unchanged, and an entry that fails to parse stops the remaining ones but keeps values
     * already put.
     */
    public final ContentValues applyAdvancedConfigs(ContentValues contentValues, JSONObject eachObject) {
        try {
            if (eachObject.has("AdvancedConfigurations") && !("" + eachObject.get("AdvancedConfigurations")).equals("null")) {
                JSONArray advanced_conf_array = eachObject.getJSONArray("AdvancedConfigurations");

                for (int j = 0; j < advanced_conf_array.length(); j++) {
                    JSONObject each_advanced = advanced_conf_array.getJSONObject(j).getJSONObject("ConfigurationID");

                    if (each_advanced.getString("ConfigurationType").equalsIgnoreCase("content-expiry")) {
                        String expiry_date = advanced_conf_array.getJSONObject(j).getString("ConfigurationValue");
                        // This stores the expiry as milliseconds, which deleteExpiredEvents
                        // compares with the current time.
                        if (!TextUtils.isEmpty(expiry_date))
                            contentValues.put("_conference_expiry_date_formatted", AppUtils.parseDateTimeMillis(expiry_date));
                    } else if (each_advanced.getString("ConfigurationType").equalsIgnoreCase("content-sharing")) {
                        String content_conf = advanced_conf_array.getJSONObject(j).getString("ConfigurationValue");
                        boolean sharing_value = ("" + content_conf).toLowerCase().equals("true");
                        // Only "true" overwrites the sharing column. Any other value keeps the
                        // top-level IsSharing value.
                        if (sharing_value)
                            contentValues.put("_conference_sharing", "true");
                    } else if (each_advanced.getString("ConfigurationType").equalsIgnoreCase("conference-limited-seats")) {
                        String count_seats = "" + advanced_conf_array.getJSONObject(j).getString("ConfigurationValue");
                        contentValues.put("_conference_limited_seats", count_seats);

                    } else if (each_advanced.getString("ConfigurationType").equalsIgnoreCase("content-action-url")) {
                        String custom_link_name = each_advanced.getString("ConfigurationName");
                        // An empty or missing name or link is stored as an empty string.
                        if (!TextUtils.isEmpty(custom_link_name))
                            contentValues.put("_mobcast_link_name", custom_link_name);
                        else
                            contentValues.put("_mobcast_link_name", "");


                        String custom_link = advanced_conf_array.getJSONObject(j).getString("ConfigurationValue");
                        if (!TextUtils.isEmpty(custom_link))
                            contentValues.put("_mobcast_link", custom_link);
                        else
                            contentValues.put("_mobcast_link", "");
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }

        return contentValues;
    }

    /**
     * A missing required field throws and stops the whole import, as the loop comment says. TagID,
     * IsGoing, IsCancelled and FileInfo are each read in their own try block, so a failure on them
     * only skips that field.
     */
    public void parseAndStoreEvents(String response, boolean isToAddOldData) {
        try {
            if (!AppUtils2.isSuccessResponse(response))
                return;

            JSONObject jsonObj = new JSONObject(response);
            JSONArray jsonArray = jsonObj.getJSONArray("data");

            // A failure on any item stops the import and skips the follow-up steps
            for (int parsed = 0; parsed < jsonArray.length(); parsed++) {
                JSONObject eachObject = jsonArray.getJSONObject(parsed);
                String broadcastId = eachObject.getString("BroadcastID");

                String received_date = eachObject.getString("SentDate");
                String received_time = eachObject.getString("SentTime");

                ContentValues contentValues = new ContentValues();
                contentValues.put("_conference_id", broadcastId);
                contentValues.put("_conference_title", eachObject.getString("Title"));
                contentValues.put("_conference_by", eachObject.getString("By"));
                contentValues.put("_conference_desc", eachObject.getString("Description"));
                contentValues.put("_conference_going_no", eachObject.getString("TotalGoing"));
                contentValues.put("_conference_like_no", eachObject.getString("LikeCount"));
                contentValues.put("_conference_read_no", eachObject.getString("ViewCount"));
                contentValues.put("_conference_invited_no", eachObject.getString("TotalInvited"));
                contentValues.put("_conference_received_date", received_date);
                contentValues.put("_conference_received_time", received_time);
                // The formatted received time is computed from SentDate and SentTime together.
                contentValues.put("_conference_received_date_formatted", AppUtils.parseDateAndTimeMillis(received_date, received_time));
                contentValues.put("_conference_is_read", "" + eachObject.getString("IsRead"));
                contentValues.put("_conference_is_like", "" + eachObject.getString("IsLiked"));

                // Sharing ...
                contentValues.put("_conference_sharing", "" + eachObject.getString("IsSharing"));

                contentValues.put("_conference_module_id", moduleId);
                try {
                    contentValues.put("_conference_tag_id", eachObject.getString("TagID"));
                } catch (Exception ex) {
                    AppLogger.logException(TAG, ex);
                }
                try {
                    String IsGoing = "" + eachObject.getString("IsGoing");
                    // Only "true" stores "1". Empty, "null", "false", any other text, or a missing
                    // field stores "0".
                    if (TextUtils.isEmpty(IsGoing) || IsGoing.equalsIgnoreCase("null"))
                        contentValues.put("_conference_is_join", "0");
                    else if (eachObject.getString("IsGoing").equalsIgnoreCase("true"))
                        contentValues.put("_conference_is_join", "1");
                    else if (eachObject.getString("IsGoing").equalsIgnoreCase("false"))
                        contentValues.put("_conference_is_join", "0");
                    else
                        contentValues.put("_conference_is_join", "0");

                } catch (Exception ex) {
                    AppLogger.logException(TAG, ex);

                    contentValues.put("_conference_is_join", "0");
                }
                contentValues.put("_conference_start_date", eachObject.getString("StartDate"));
                contentValues.put("_conference_end_date", eachObject.getString("EndDate"));
                contentValues.put("_conference_start_time", eachObject.getString("StartTime"));
                contentValues.put("_conference_end_time", eachObject.getString("EndTime"));
                contentValues.put("_conference_venue", eachObject.getString("Venue"));
                contentValues.put("_conference_unix_timestamp", eachObject.getString("UnixTimestamp"));

                try {
                    contentValues.put("_conference_tag_id", eachObject.getString("TagID"));
                } catch (JSONException ex) {
                    AppLogger.logException(TAG, ex);
                }

                // Cancelled ...
                try {
                    // Stored as 1 or 0 so that deleteCancelledCalendarEvents can select cancelled
                    // rows with the argument "1".
                    contentValues.put("_conference_is_cancelled", eachObject.getBoolean("IsCancelled") ? 1 : 0);
                } catch (Exception ex) {
                    AppLogger.logException(TAG, ex);
                }

                // Save Advanced Configs
                contentValues = applyAdvancedConfigs(contentValues, eachObject);

                // IS FILE EXISTS
                try {
                    if (eachObject.has("FileInfo") && !("" + eachObject.get("FileInfo")).equalsIgnoreCase("null")) {
                        JSONArray json_array_files = eachObject.getJSONArray("FileInfo");

                        // Only the first FileInfo entry is stored.
                        JSONObject json_obj_file = json_array_files.getJSONObject(0);
                        String remote_url = json_obj_file.getString("RemoteURL");
                        String file_name = AppUtils2.getFileNameFromPath(remote_url);

                        contentValues.put("_conference_file_link", remote_url);
                        contentValues.put("_conference_file_path", AppUtils2.buildDownloadPath(0, false, file_name));
                        contentValues.put("_conference_file_size", json_obj_file.getString("Size"));
                    }
                } catch (Exception ex) {
                    AppLogger.logException(TAG, ex);
                }
                // A conference already stored (a refresh, or the overlap of an older page) is
                // updated in place rather than stored twice.
                if (getContentResolver().update(ConferenceContract.CONTENT_URI, contentValues, "_conference_id=? AND _conference_module_id=?",
                        new String[]{broadcastId, moduleId}) == 0) {
                    getContentResolver().insert(ConferenceContract.CONTENT_URI, contentValues);
                }
            }

            // These follow-up steps run only if every item was inserted. Expired rows are deleted
            // after the inserts, so newly received expired items are gone before the list reloads.
            saveDeclineReasons(jsonObj);

            BroadcastStore.saveBroadcastMeta(jsonObj, moduleId);
            deleteExpiredEvents();

            deleteCancelledCalendarEvents();

            loadEventsFromDatabase(0, "conference");
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * The cursor must hold at least one row, because the do/while reads the first row before any
     * move check. Both callers check getCount() > 0 first.
     */
    public final void addEventsFromCursor(Cursor cursor, boolean isToAddOldDataa, boolean showAll) {
        try {
            int columnConferenceId = cursor.getColumnIndex("_conference_id");
            int columnConferenceTitle = cursor.getColumnIndex("_conference_title");
            int columnConferenceDesc = cursor.getColumnIndex("_conference_read_no");
            int columnConferenceNoLikes = cursor.getColumnIndex("_conference_like_no");
            int columnConferenceNoViews = cursor.getColumnIndex("_conference_going_no");
            int columnConferenceDate = cursor.getColumnIndex("_conference_by");
            int columnStartDate = cursor.getColumnIndex("_conference_start_date");
            int columnStartTime = cursor.getColumnIndex("_conference_start_time");
            int columnReceivedDate = cursor.getColumnIndex("_conference_received_date");
            int columnReceivedTime = cursor.getColumnIndex("_conference_received_time");
            int columnConferenceRead = cursor.getColumnIndex("_conference_is_read");
            int columnTagId = cursor.getColumnIndex("_conference_tag_id");
            int columnConferenceIsLike = cursor.getColumnIndex("_conference_is_like");
            int columnConferenceIsJoin = cursor.getColumnIndex("_conference_is_join");
            int columnConferenceTime = cursor.getColumnIndex("_conference_unix_timestamp");
            int columnLimitedSeats = cursor.getColumnIndex("_conference_limited_seats");
            // False replaces allEvents with the cursor rows. True inserts each row at the front,
            // but the sort below fixes the final order either way.
            if (!isToAddOldDataa) {
                allEvents.clear();
            }
            cursor.moveToFirst();
            do {
                Event event = new Event();
                String broadcastId = cursor.getString(columnConferenceId);
                String receivedDate = cursor.getString(columnReceivedDate);
                String receivedTime = cursor.getString(columnReceivedTime);

                String tagId = cursor.getString(columnTagId);

                event.setBroadcastID(broadcastId);
                event.setTitle(cursor.getString(columnConferenceTitle));

                String joinedBy = cursor.getString(columnConferenceDate);

                String isLimitedSeat = "" + cursor.getString(columnLimitedSeats);

                if(!TextUtils.isEmpty(isLimitedSeat))
                {  if(isLimitedSeat.equalsIgnoreCase("null")) isLimitedSeat = "0";}

                String date = cursor.getString(columnStartDate);
                event.setStartDate(AppUtils.formatDateMonthYear("" + date));
                event.setStartTime(AppUtils.formatTime12("" + cursor.getString(columnStartTime)));

                event.setBy(AppUtils.buildAuthorLine(joinedBy, receivedDate, receivedTime));

                event.setLikeCount(AppUtils.formatCompactNumber(cursor.getString(columnConferenceNoLikes)));
                event.setViewCount(AppUtils.formatCompactNumber(cursor.getString(columnConferenceDesc)));

                event.setTotalGoing(cursor.getString(columnConferenceNoViews));   /* BASED ON TOTAL GOING !!!!! */
                event.setIsGoing(cursor.getString(columnConferenceIsJoin));
                event.setIsRead(Boolean.parseBoolean(cursor.getString(columnConferenceRead)));
                event.setIsLike(Boolean.parseBoolean(cursor.getString(columnConferenceIsLike)));

                event.setUnixTimestamp(cursor.getString(columnConferenceTime));

                event.setType("conference");
                event.setTagID(tagId);

                if (!allEvents.contains(event)) {
                    if (tags.contains(event)) {
                        if (!isToAddOldDataa)
                            allEvents.add(event);
                        else
                            allEvents.add(0, event);
                    }
                }
            } while (cursor.moveToNext());

            // Sorting is newest first, which fetchPosts relies on: index 0 is the newest event and
            // the last index is the oldest.
            Collections.sort(allEvents, new UnixTimestampComparator());

            // visibleEvents is reset to every event, which drops any tab selection. Callers
            // reapply the tab through rebuildTabs or filterByTab.
            visibleEvents.clear();
            visibleEvents.addAll(allEvents);

        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Without WRITE_CALENDAR this returns silently. Stored calendar ids are not cleared here, so
     * each later import repeats the deletes.
     */
    public final void deleteCancelledCalendarEvents() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            String[] projection = new String[]{"_conference_cal_id"};

            // Calendar ids stored for cancelled conferences
            String selection = "_conference_cal_id IS NOT NULL AND _conference_cal_id != \"\" AND _conference_is_cancelled = ?";

            String[] selectionArgs = {
                    "1"
            };

            String sortOrder = null;

            Cursor cursor = this.getContentResolver().query(
                    ConferenceContract.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder
            );

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String calenderEventId = cursor.getString(0);
                    getContentResolver().delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events._ID + " = ?",
                            new String[]{calenderEventId});
                    // A calendar id that is not numeric makes Long.parseLong throw, which ends the
                    // loop.
                    Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(calenderEventId));
                    this.getContentResolver().delete(deleteUri, null, null);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Rows with a null expiry are kept, since an SQL comparison with NULL is never true.
     * Exceptions are not caught here and reach the caller's catch.
     */
    public final void deleteExpiredEvents() {
        long current_time = System.currentTimeMillis();
        String selection = "_conference_expiry_date_formatted<?";

        String[] selectionArgs = {String.valueOf(current_time)};
        getContentResolver().delete(ConferenceContract.CONTENT_URI, selection, selectionArgs);
    }

    /**
     * Tags are cleared first so repeated calls do not accumulate, and duplicates are skipped by
     * contains. A parse failure leaves the list empty or partial.
     */
    public final void parseTags() {
        try {
            tags.clear();
            JsonParser parser = new JsonParser();
            JsonArray array = parser.parse(tagChildren).getAsJsonArray();

            for (int i = 0; i < array.size(); i++) {
                TagModel tag = new TagModel(array.get(i).getAsJsonObject());
                if (!tags.contains(tag)) {
                    tags.add(tag);
                }

            }

            for (int i = 0; i < tags.size(); i++) {
                AppLogger.log(TAG, tags.get(i).getTagID() + " - " + tags.get(i).getTagName());
            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    // ==================== UI SETUP ====================


    public final void rebuildTabs() {
        try {
            tabLayout.removeAllTabs();

            for (int j = 0; j < tags.size(); j++) {
                if (!allEvents.contains(tags.get(j))) {
                    tags.remove(j);
                    // Stepping j back keeps the next tag from being skipped. For example, with [A,
                    // B, C] and B unused, B is removed at index 1, j returns to 0, and the loop
                    // then checks C at its new index 1.
                    j--;
                }
            }


            for (int i = 0; i < tags.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(tags.get(i).getTagName()).setTag(tags.get(i).getTagID()));
            }


            if (tags.size() > 0) {
                // Tabs are shown only while the empty-state layout is hidden.
                if (emptyLayout.getVisibility() == View.GONE) {
                    tabLayout.setVisibility(View.VISIBLE);
                } else {
                    tabLayout.setVisibility(View.GONE);
                }

                Tab tab = tabLayout.getTabAt(0);
                if (tab != null) {
                    tab.select();
                }

               // The first tab is filtered without pushing to the adapter. loadEventsFromDatabase
               // calls setItems right after this.
               if(!isUserTabSelected) {
                   filterByTab(tab, "Direct Filtering");
               }

            } else {
                tabLayout.setVisibility(View.GONE);

                setEmptyStateVisible(true);
            }

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabReselected(Tab tab) {

                }

                @Override
                public void onTabSelected(Tab tab) {
                    // After the first user pick, reloads keep the selected tab instead of
                    // rebuilding the tabs.
                    isUserTabSelected = true;
                    filterByTab(tab, "1");
                }

                @Override
                public void onTabUnselected(Tab tab) {

                }
            });
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Strips quotes and brackets to store a comma-joined list. For example, ["Busy","Travel"]
     * becomes Busy,Travel. If the meta path is missing, it throws and the previous value is kept.
     */
    public static void saveDeclineReasons(JSONObject json) {
        try {
            ApplicationLoader.getInstance().getPreferences().setEventDeclineReason(json.getJSONObject("meta").getJSONObject("Decline").getJSONArray("Reasons").toString().replace("\"", "").replace("[", "").replace("]", "").toString());
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    public final void storePosition(int position) {
        try {
            ApplicationLoader.getInstance().getPreferences().setStoredPosition(String.valueOf(position));
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    public final void setEmptyStateVisible(boolean visible) {
        try {
            if (visible) {
                emptyLayout.setVisibility(View.VISIBLE);
                filterBar.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);

                welcomeTitle.setText(LanguagesKeySet.getInstance().getApp_welcome(getResources().getString(R.string.prd_app_welcome)) + " " + AppUtils2.lookupModuleName(moduleId));
                welcomeDesc.setText(LanguagesKeySet.getInstance().getApp_welcome_desc(getResources().getString(R.string.prd_app_welcome_desc) + " " + AppUtils2.lookupModuleName(moduleId) + ", it will show up here."));
            } else {
                emptyLayout.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);

            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    public final void setupRefreshButton() {
        try {
            applyLightRipple(refreshButton);
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Wrapper adapters are used when parallel tasks are supported. The decorations always take the
     * inner adapter.
     */
    public final void setupRecyclerView() {
        try {
            adapter = new ConferenceAdapter(context);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setHasFixedSize(false);

            RecyclerView.Adapter wrapperAdapter;

            if (AppUtils.supportsThreadPoolExecutor()) {
                BaseWrapperAdapter baseWrapperAdapter = new BaseWrapperAdapter(adapter);
                wrapperAdapter = new WrapperAdapter(baseWrapperAdapter);
                recyclerView.setAdapter(wrapperAdapter);
            } else {
                recyclerView.setAdapter(adapter);
            }

            recyclerView.addItemDecoration(new ListDividerDecoration.Builder(this)
                    .setColor(AppUtils2.getDefaultColor())
                    .setSizeRes(R.dimen.list_divider_size)
                    .setAdapter(adapter)
                    .build());

            // Add SectionHeaderDecoration conditionally using boolean value
            if (useExtraDecoration) {
                recyclerView.addItemDecoration(new SectionHeaderDecoration.Builder(this)
                        .setColor(AppUtils2.getDefaultColor())
                        .setSizeRes(R.dimen.list_divider_size)
                        .setAdapter(adapter)
                        .build());
            }
            if (isFilterEnabled.equalsIgnoreCase("true"))
                filterBar.setVisibility(View.VISIBLE);

            // This can hide the filter bar again. It stays visible only when the flag is "true"
            // and the module has stored tag rows.
            updateTagFilterVisibility();
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    public final void updateTagFilterVisibility() {
        try {
            String selection = "_mobcast_tag_module_id=?";
            String[] args = new String[]{moduleId};
            Cursor cursor = this.getContentResolver().query(TagContract.CONTENT_URI, null, selection, args, null);
            if (cursor != null && cursor.getCount() > 0 && isFilterEnabled.equalsIgnoreCase("true")) {
                filterBar.setVisibility(View.VISIBLE);
                tagFilterIcon.setVisibility(View.VISIBLE);
            } else {
                filterBar.setVisibility(View.GONE);
            }
            if (cursor != null) cursor.close();
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * The clicked position must index the same list that was last handed to the adapter:
     * filteredEvents while a filter is active, otherwise visibleEvents.
     */
    public final void setupAdapterListeners() {
        try {
            if (adapter != null)
                adapter.setOnItemClickListener(new ConferenceAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {
                        try {
                            Event clicked_event_item = null;
                            String broadcastId = null;
                            if (isFilterApplied || isUnreadFilter) {
                                // If a filter flag is set but filteredEvents is empty, broadcastId
                                // stays null.
                                if (filteredEvents != null && filteredEvents.size() > 0) {
                                    clicked_event_item = filteredEvents.get(position);
                                    broadcastId = clicked_event_item.getBroadcastID();
                                }
                            } else {
                                clicked_event_item = visibleEvents.get(position);
                                broadcastId = clicked_event_item.getBroadcastID();
                            }

                            try {
                                // Ignore rapid repeated clicks
                                currentClickTime = System.currentTimeMillis();
                                long clickTime = currentClickTime - lastClickTime;
                                // lastClickTime moves only on an accepted click. For example, with
                                // clicks at 1000, 1400 and 1700 ms, the one at 1400 is ignored
                                // (400 < 600) and the one at 1700 is accepted (700 since 1000).
                                if (clickTime < 600L) {
                                    return;
                                }
                                lastClickTime = currentClickTime;

                            } catch (Exception ex) {
                                AppLogger.logException(TAG, ex);
                            }

                            // Handle item click
                            if (view.getId() == R.id.favorite_holder) {
                                Intent intent = new Intent(ConferenceRecyclerActivity.this, ConferenceDetailActivity.class);
                                intent.putExtra("category", "conference");
                                intent.putExtra("id", broadcastId);
                                intent.putExtra("moduleId", moduleId);
                                // The position is stored before the detail screen starts, so the
                                // next onResume can sync that row.
                                storePosition(position);
                                startActivity(intent);
                                AppUtils.applyEnterTransition(ConferenceRecyclerActivity.this);
                            }
                        } catch (Exception ex) {
                            AppLogger.logException(TAG, ex);
                        }
                    }
                });

            if (adapter != null)
                adapter.setOnItemLongClickListener(new ConferenceAdapter.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(View view, final int position) {
                        // Long clicks need no action
                    }
                });
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    public final void setupScrollListener() {
        try {
            if (adapter != null)
                recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        int scrollPosition = 0;
                        if (recyclerView != null && recyclerView.getChildCount() != 0) {
                            View firstChild = recyclerView.getChildAt(0);
                            scrollPosition = firstChild != null ? firstChild.getTop() : 0;
                        }

                        // Pull to refresh is allowed only with no filter and with the first
                        // child's top at 0 or below the list top, which is true when the list is
                        // scrolled to the start.
                        swipeRefresh.setEnabled(!isFilterApplied && scrollPosition >= 0);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        try {
                            firstVisibleItem = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            visibleItemCount = layoutManager.findFirstVisibleItemPosition();

                            // isLoadingMore is set before the request starts, so later onScrolled
                            // calls do not start duplicate page loads.
                            if (!isLoadingMore) {
                                if (visibleEvents != null && visibleEvents.size() > 2) {
                                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                                        isLoadingMore = true;

                                        // Any offset other than -1 makes fetchPosts use the
                                        // second-to-last event's timestamp.
                                        startConferenceRequest(true, false, 20, false);
                                    }
                                }

                            }

                            // The check runs before the current dy is added. For example, with dy
                            // = 10 three times, scrollDelta reaches 30, and the fourth call hides
                            // the bar.
                            if (isScrollingDown && scrollDelta > 25) {
                                animateFilterBar(false);
                                scrollDelta = 0;

                                isScrollingDown = false;
                            } else if (!isScrollingDown && scrollDelta < -25) {
                                animateFilterBar(true);
                                scrollDelta = 0;

                                isScrollingDown = true;
                            }

                            // Only movement in the current direction is accumulated.
                            // isScrollingDown flips after each hide or show, so the next trigger
                            // needs 25 px of motion the other way.
                            if (isScrollingDown && dy > 0 || !isScrollingDown && dy < 0) {
                                scrollDelta += dy;
                            }

                        } catch (Exception ex) {
                            AppLogger.logException(TAG, ex);
                        }
                    }
                });
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Called from initViews and from every onResume; the view listeners set here replace the
     * previous ones.
     */
    public final void setupListeners() {
        setupAdapterListeners();
        setupScrollListener();
        setupSwipeRefresh();
        setupButtonListeners();
    }

    public final void setupSwipeColors() {
        try {
            swipeRefresh.setColorSchemeColors(Color.parseColor("#FD3F1F"), Color.parseColor("#FFCD00"), Color.parseColor("#8F46AD"), Color.parseColor("#02B86B"),
                    Color.parseColor("#008CED"));
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    public final void setupSwipeRefresh() {
        try {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    menuRefreshIcon.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);
                    // A non-silent newer fetch, so a failure shows its message.
                    startConferenceRequest(true, true, 0, false);
                }
            });
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    // ==================== ANIMATIONS ====================

    public final void animateFilterBar(boolean show) {
        try {
            if (show) {
                filterBar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();

            } else {
                // Moves the bar 5 px beyond its own height so that it leaves the view fully.
                filterBar.animate().translationY(filterBar.getHeight() + 5).setInterpolator(new AccelerateInterpolator(2)).start();
            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    // ==================== STATE MANAGEMENT ====================

    public final void updateFilterState(boolean filtered, boolean all) {
        try {
            if (!isInitialized) {
                isInitialized = true;
            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    // ==================== BUTTON LISTENERS =====================

    public final void setupButtonListeners() {
        try {
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A newer fetch; the offset value is not used in that direction.
                    startConferenceRequest(true, true, 20, false);
                }
            });

            allButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyUnreadFilter(false); // For ALL
                }
            });

            unreadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyUnreadFilter(true); // For UNREAD
                }
            });

            tagFilterIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConferenceRecyclerActivity.this, TagFilterActivity.class);
                    intent.putExtra("moduleId", moduleId);
                    startActivityForResult(intent, 1018);
                    AppUtils.applyEnterTransition(ConferenceRecyclerActivity.this);
                }
            });

        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * The mapping is inverted: true shows unread items through filterByUnread(false), and false
     * shows all items through filterByUnread(true).
     */
    public final void applyUnreadFilter(boolean isToClear) {
        try {
            if (isToClear) {
                filterByUnread(false);
            } else {
                filterByUnread(true);
            }
            supportInvalidateOptionsMenu();
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Orders events newest first. Integer.parseInt accepts values up to 2147483647; a larger or
     * non-numeric timestamp falls to the catch and returns -1.
     */
    public class UnixTimestampComparator implements Comparator<Event> {
        @Override
        public int compare(Event first_event, Event second_event) {
            try {
                int a = Integer.parseInt(first_event.getUnixTimestamp());
                int b = Integer.parseInt(second_event.getUnixTimestamp());

                if (a < b)
                    return 1;
                else if (a > b)
                    return -1;
                else
                    return 0;

            } catch (Exception ex) {
                AppLogger.logException(TAG, ex);
            }

            return -1;
        }
    }

    public final void initMenuComponents() {
        try {
            ImageUtils.getInstance(this).applyToolbarTheme(this, this, toolbar);

        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * When i is -1, the whole range from 0 to the adapter's item count is refreshed; otherwise
     * only position i. b selects which notification is sent. The work is posted, so it runs after
     * the current message and after any setItems call made just before.
     */
    public final void refreshAdapter(final int i, final boolean b) {

        try {
            // Post the adapter notification to run after the current work
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (i == -1 && b) {
                            if (adapter == null) return;
                            recyclerView.getAdapter().notifyItemRangeChanged(0, adapter.getItemCount());
                        } else if (i != -1 && b) {
                            // The single-position path requires the item count to be at least i.
                            if (recyclerView.getAdapter().getItemCount() >= i)
                                recyclerView.getAdapter().notifyItemChanged(i);
                        } else if (i == -1 && !b) {
                            if (adapter.getItemCount() <= 0)
                                return;
                            recyclerView.getAdapter().notifyItemRangeChanged(0, adapter.getItemCount());
                        } else if (i != -1 && !b) {
                            if (recyclerView.getAdapter().getItemCount() >= i && i > 0)
                                recyclerView.getAdapter().notifyItemRemoved(i);
                        }

                    } catch (Exception ex) {
                        AppLogger.logException(TAG, ex);
                    }
                }
            });


        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }

    }

}
