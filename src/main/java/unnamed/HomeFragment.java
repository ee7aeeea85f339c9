/*
 * Drives a home screen that shows a grid of module tiles and an auto-scrolling banner pager, each
 * filled from a stored copy first and then from a network fetch. At view creation the stored
 * module config JSON is parsed into moduleList and stored banner rows are loaded into the pager.
 * Network fetches then refresh both, and parseModulesResponse and saveBannersFromResponse rewrite
 * the module, mapping, banner and cache tables through the content resolver before the UI is
 * rebuilt. moduleList, banners, the adapters and the shared Handler are the state that every
 * fetch, database read and UI method reads or replaces. A self-reposting Runnable advances the
 * banner pages until onDestroyView removes it.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.application.R;
import com.airbnb.lottie.LottieAnimationView;
import com.application.beans.Banner;
import com.application.beans.CompletionListener;
import com.application.beans.LanguagesKeySet;
import com.application.beans.ModuleConfig;
import com.application.beans.Universal;
import com.application.ui.activity.MotherActivity;
import com.application.ui.pagerui.MobcastViewPager;
import com.application.ui.view.CirclePageIndicator;
import com.application.ui.view.ObservableRecyclerView;
import com.application.ui.view.ProgressWheel;
import com.application.utils.ApplicationLoader;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jetradarmobile.snowfall.SnowfallView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that owns both the module grid and the banner pager, and is registered with its
 * MotherActivity host both as an update helper and as the communicator that triggers module
 * refreshes. Nearly every method catches Exception and logs it through AppLogger, so a failure
 * leaves the fields it had not yet set untouched instead of crashing the screen.
 */
public class HomeFragment extends BaseFragment implements HomeRefreshListener, MotherActivity.HomeFragmentCommunicator {
    /**
     * Log tag for every AppLogger call in this class; it is also passed to each ApiRequestTask.
     */
    public static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Default pause, in milliseconds, between automatic banner page advances; 5000 means one step
     * every five seconds.
     */
    private static final int BANNER_DELAY = 5000;

    /**
     * Created in the constructor, so it is bound to the looper of the thread that constructs the
     * fragment; bannerScroller is posted to it and removed from it.
     */
    public Handler handler;
    /**
     * Single Runnable instance, so removeCallbacks(bannerScroller) cancels any pending post no
     * matter which method scheduled it.
     */
    public BannerAutoScroller bannerScroller;

    /**
     * Set to true by updateScrollTopVisibility once the content is found to be taller than the
     * scroll view; the scroll-arrow click does nothing while it is false.
     */
    public boolean hasScrollableContent = false;
    public ActivityCallbacks activityCallback;

    /**
     * Arrow mode used by the scroll-arrow click: 0 makes the click jump to the bottom and 1 makes
     * it jump to the top; the scroll listener switches it at the two ends.
     */
    public int scrollState = 0;
    /**
     * Timestamps, in milliseconds, of the latest tile click and the last accepted one, used to
     * drop taps that arrive less than 600 ms after an accepted tap.
     */
    public long currentClickTime, previousClickTime;
    public ModuleAdapter moduleAdapter;
    public BannerPagerAdapter bannerAdapter;

    /**
     * Banners shown by the pager; it is only replaced when the banner table holds rows, so an
     * empty table keeps the previous list.
     */
    public ArrayList<Banner> banners = new ArrayList<>();

    public Context hostContext;
    public GridLayoutManager gridLayoutManager;
    public Activity hostActivity;

    public View loadingView;

    public ProgressWheel progressWheel;

    public LottieAnimationView animationViewOne;
    public LottieAnimationView animationViewTwo;
    public LottieAnimationView animationViewThree;
    public LottieAnimationView animationViewFour;

    public AppCompatImageView bannerIcon;
    public LottieAnimationView animationViewFive;

    /**
     * Delay used both by scheduleBannerAutoScroll and by each re-post inside
     * BannerAutoScroller.run.
     */
    public int bannerDelay = BANNER_DELAY;

    /**
     * Number of grid columns given to the GridLayoutManager in onCreateView.
     */
    public int gridSpanCount = 3;
    public int moduleSortOrder = 0;
    /**
     * Page the auto-scroller last moved to; -1 means none yet, and loadBannersFromDatabase
     * restores it only when it is below the banner count.
     */
    public int currentBannerPage = -1;
    public boolean autoScrollPaused = false;

    public RelativeLayout bannerContainer;
    public RelativeLayout bannerLayout;
    public RelativeLayout snowfallLayout;
    public SnowfallView snowfallView;

    public FrameLayout bannerPlaceholder;
    public FrameLayout bannerContent;
    public FrameLayout bannerLoadingLayout;
    public ObservableRecyclerView moduleRecyclerView;

    public FrameLayout emptyContainer;
    public AppCompatImageView emptyIcon;
    public AppCompatTextView emptyTitleView;
    public AppCompatTextView emptyMessageView;
    public AppCompatButton refreshButton;

    public MobcastViewPager bannerViewPager;
    public CirclePageIndicator bannerIndicator;

    /**
     * Top-level tiles shown in the grid. It is rebuilt by parseModulesResponse and applyModuleList
     * and passed as-is to ModuleAdapter, so later changes to it reach the adapter only through
     * updateModules and the notify calls.
     */
    public ArrayList<ModuleConfig> moduleList;

    /**
     * Outer scroll container; the module RecyclerView has nested scrolling disabled, so scrolling
     * and the scroll-arrow jumps act on this view.
     */
    public NestedScrollView contentScrollView;
    public ImageView scrollTopImage;

    public AppCompatImageView scrollTopIcon;

    /**
     * Both the Handler and the scroller exist before any view, so scheduleBannerAutoScroll and
     * onDestroyView can use them without null checks.
     */
    public HomeFragment() {
        this.handler = new Handler();
        this.bannerScroller = new BannerAutoScroller();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View rootView = inflater.inflate(R.layout.fragment_home, container,
                false);

        // All lookups and loads share one try block, so an exception part-way through leaves every
        // later field null and still returns the inflated view.
        try {
            hostActivity = getActivity();
            moduleRecyclerView = (ObservableRecyclerView) rootView
                    .findViewById(R.id.moduleRecyclerView);
            // Inflated with no parent, so this footer view is not attached anywhere at this point.
            loadingView = LayoutInflater.from(hostActivity).inflate(
                    R.layout.list_footer_view_loader, null);
            emptyContainer = (FrameLayout) rootView
                    .findViewById(R.id.emptyContainer);
            progressWheel = (ProgressWheel) rootView
                    .findViewById(R.id.progressWheel);
            emptyIcon = (AppCompatImageView) rootView.findViewById(R.id.emptyIcon);
            emptyTitleView = (AppCompatTextView) rootView.findViewById(R.id.emptyTitleView);
            emptyMessageView = (AppCompatTextView) rootView.findViewById(R.id.emptyMessageView);
            refreshButton = (AppCompatButton) rootView.findViewById(R.id.refreshButton);
            bannerViewPager = (MobcastViewPager) rootView
                    .findViewById(R.id.bannerViewPager);
            bannerIndicator = (CirclePageIndicator) rootView
                    .findViewById(R.id.bannerIndicator);
            bannerContent = (FrameLayout) rootView.findViewById(R.id.bannerContent);
            bannerLoadingLayout = (FrameLayout) rootView
                    .findViewById(R.id.bannerLoadingLayout);
            bannerPlaceholder = (FrameLayout) rootView.findViewById(R.id.bannerPlaceholder);
            contentScrollView = rootView.findViewById(R.id.scroll_view);
            // The RecyclerView gets its grid layout here, before any adapter exists, so the
            // adapter that showModules attaches later is laid out in gridSpanCount columns.
            gridLayoutManager = new GridLayoutManager(hostActivity, gridSpanCount);
            moduleRecyclerView.setLayoutManager(gridLayoutManager);
            scrollTopImage = rootView.findViewById(R.id.scrollTopImage);

            // The app-theme preference value is read into moduleSortOrder during view creation.
            moduleSortOrder = ApplicationLoader.getInstance().getPreferences()
                    .getAppTheme();

            // Fills moduleList from the stored module config before loadInitialData runs, because
            // loadInitialData picks a silent background fetch when that list is non-empty and a
            // visible one otherwise.
            applyCachedModules();

            // Loads stored banners first so the banners check in loadInitialData reflects what the
            // pager already shows.
            loadBannersFromDatabase();

            setupRefreshButton();
            // Must run after applyCachedModules and loadBannersFromDatabase, because both of its
            // branches depend on the lists those calls fill.
            loadInitialData();
            // Starts the auto-scroll cycle even when no banners are loaded yet; each run advances
            // the pager, which stays empty until an adapter is set.
            scheduleBannerAutoScroll();

            bannerContainer = (RelativeLayout) rootView
                    .findViewById(R.id.bannerContainer);
            animationViewOne = (LottieAnimationView) rootView
                    .findViewById(R.id.animation_view_one);
            animationViewTwo = (LottieAnimationView) rootView
                    .findViewById(R.id.animation_view_two);
            animationViewThree = (LottieAnimationView) rootView
                    .findViewById(R.id.animation_view_three);
            bannerLayout = (RelativeLayout) rootView.findViewById(R.id.bannerLayout);
            animationViewFour = (LottieAnimationView) rootView
                    .findViewById(R.id.animation_view_four);
            bannerIcon = (AppCompatImageView) rootView.findViewById(R.id.bannerIcon);

            snowfallLayout = (RelativeLayout) rootView.findViewById(R.id.snowfallLayout);
            snowfallView = (SnowfallView) rootView.findViewById(R.id.snowfallView);
            scrollTopIcon = (AppCompatImageView) rootView.findViewById(R.id.scroll_top_icon);
            animationViewFive = (LottieAnimationView) rootView
                    .findViewById(R.id.animation_view_five);

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return rootView;
    }

    /**
     * Writes one module or group row to the module table, updating the row with the same
     * _module_id if one exists and inserting otherwise, then saves its tags. parseModulesResponse
     * deletes the whole table first, so during a full parse the insert branch is the one normally
     * taken. Boolean fields are stored as the strings "1" and "0", which applyModuleList reads
     * back by accepting "1" or "true".
     */
    public final void saveModuleToDatabase(ModuleConfig config) {
        try {
            ContentValues moduleCv = new ContentValues();
            moduleCv.put("_module_id", config.getmModuleID());
            moduleCv.put("_module_name", config.getmName());
            moduleCv.put("_module_client_name", config.getmClientName());
            moduleCv.put("_module_icon_color", config.getmIconURL());
            moduleCv.put("_module_icon_path", config.getmIconPath());
            moduleCv.put("_module_icon_url", config.getmIconURL());
            moduleCv.put("_module_priority", config.getmPriority());
            moduleCv.put("_module_group_id", config.getmGroupId());
            moduleCv.put("_module_group_type", config.getmGroupType());
            moduleCv.put("_module_color", config.getmColor());
            moduleCv.put("_module_icon_name", config.getmIconName());
            moduleCv.put("_module_is_group", config.isGroup() ? "1" : "0");
            moduleCv.put("_module_unread", config.getmUnread());
            moduleCv.put("_module_tag_template_type", config.getTagTemplateType());
            moduleCv.put("_module_is_tag_list_enabled", config.getIsTagListEnabled());
            moduleCv.put("_module_is_filter_enabled", config.getIsFilterEnabled());
            moduleCv.put("_module_is_hidden", config.getIsHidden() ? "1" : "0");
            moduleCv.put("_module_broadcast_tags", config.getBroadcastTags());

            // Looks up only the _module_id column, because the query only has to tell whether a
            // row with this ID already exists.
            Cursor c = getActivity().getContentResolver().query(ModuleContract.CONTENT_URI, new String[]{"_module_id"}, "_module_id=?", new String[]{config.getmModuleID()}, null);
            if (c != null && c.getCount() > 0) {
                getActivity().getContentResolver().update(ModuleContract.CONTENT_URI, moduleCv, "_module_id=?", new String[]{config.getmModuleID()});
            } else {
                getActivity().getContentResolver().insert(ModuleContract.CONTENT_URI, moduleCv);
            }
            // The cursor is closed after the write, so the update or insert has already run when
            // it is released.
            if (c != null && !c.isClosed()) {
                c.close();
            }
            // Called after the module row is written, whichever branch ran.
            AppUtils2.saveModuleTags(getActivity().getContentResolver(), config);

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Sets moduleList either from the given list, sorted by priority, or, when that list is empty,
     * from the stored top-level rows of the module table. On the non-empty path moduleList becomes
     * the same object as the argument, so the caller's list and the field are shared afterwards.
     */
    public final void applyModuleList(ArrayList<ModuleConfig> list) {
        try {
            if (moduleList == null) {
                moduleList = new ArrayList<>();
            }
            // Clearing first means the database path below starts from an empty list instead of
            // appending to old tiles.
            if (moduleList.size() > 0) {
                moduleList.clear();
            }


            if (list.size() > 0) {
                // Sorted twice: first by numeric module ID, then by priority. Collections.sort is
                // stable, so the second sort keeps the ID order among entries with equal priority.
                // For example priorities 2, 1, 1 with IDs 5, 9, 3 end as ID 3 (priority 1), ID 9
                // (priority 1), ID 5 (priority 2).
                Collections.sort(list, new Comparator<ModuleConfig>() {
                    @Override
                    public int compare(ModuleConfig obj1, ModuleConfig obj2) {
                        String p1 = obj1.getmModuleID();
                        String p2 = obj2.getmModuleID();

                        // An empty or null ID compares as 0, so such entries sort before positive
                        // IDs.
                        p1 = !TextUtils.isEmpty(p1) ? p1 : "0";
                        p2 = !TextUtils.isEmpty(p2) ? p2 : "0";

                        // Removes the "G-" prefix added to group IDs so they parse as numbers;
                        // "G-12" compares as 12 next to plain module IDs.
                        p1 = p1.replaceAll("G-", "");
                        p2 = p2.replaceAll("G-", "");

                        // Subtracting the two parsed values gives a negative, zero or positive
                        // result; an ID that is not numeric throws NumberFormatException, which
                        // the outer catch logs, leaving moduleList still empty.
                        return Integer.parseInt(p1) - Integer.parseInt(p2);
                    }

                });

                // The priority sort applied second decides the final order; ties keep the
                // module-ID order from the first sort.
                Collections.sort(list, new Comparator<ModuleConfig>() {

                    @Override
                    public int compare(ModuleConfig obj1, ModuleConfig obj2) {
                        String p1 = obj1.getmPriority();
                        String p2 = obj2.getmPriority();

                        p1 = !TextUtils.isEmpty(p1) ? p1 : "0";
                        p2 = !TextUtils.isEmpty(p2) ? p2 : "0";

                        return Integer.parseInt(p1) - Integer.parseInt(p2);
                    }
                });

                moduleList = list;
            } else {
                // The fallback reads only rows whose group ID is "0", that is top-level modules
                // and groups, with the SQL ordering playing the role of the two in-memory sorts
                // above.
                Cursor c = getActivity().getContentResolver().query(ModuleContract.CONTENT_URI, null, "_module_group_id=?", new String[]{"0"}, "_module_priority ASC, _module_id ASC");
                if (c != null && c.getCount() > 0) {
                    // Only reached when the cursor has at least one row, so the do-while can read
                    // the first row before advancing.
                    c.moveToFirst();

                    do {
                        ModuleConfig config = new ModuleConfig();

                        config.setmModuleID(c.getString(c.getColumnIndex("_module_id")));
                        config.setmIconURL(c.getString(c.getColumnIndex("_module_icon_url")));
                        config.setmIconPath(c.getString(c
                                .getColumnIndex("_module_icon_path")));
                        config.setmColor(c.getString(c
                                .getColumnIndex("_module_color")));
                        config.setmClientName(c.getString(c
                                .getColumnIndex("_module_client_name")));
                        config.setmName(c.getString(c
                                .getColumnIndex("_module_name")));
                        config.setIsTagListEnabled(c.getString(c
                                .getColumnIndex("_module_is_tag_list_enabled")));
                        config.setIsFilterEnabled(c.getString(c
                                .getColumnIndex("_module_is_filter_enabled")));
                        config.setIsHidden(c.getString(c
                                .getColumnIndex("_module_is_hidden")));
                        config.setTagTemplateType(c.getString(c
                                .getColumnIndex("_module_tag_template_type")));

                        config.setBroadcastTags(c.getString(c.getColumnIndex("_module_broadcast_tags")));

                        config.setmPriority(c.getString(c
                                .getColumnIndex("_module_priority")));
                        config.setmGroupId(c.getString(c
                                .getColumnIndex("_module_group_id")));
                        config.setmGroupType(c.getString(c
                                .getColumnIndex("_module_group_type")));
                        // A stored group flag counts as true when it is "true" or "1" in any
                        // letter case; saveModuleToDatabase writes "1" or "0".
                        config.setGroup(c
                                .getString(
                                        c.getColumnIndex("_module_is_group"))
                                .equalsIgnoreCase("true")
                                || c.getString(
                                c.getColumnIndex("_module_is_group"))
                                .equalsIgnoreCase("1"));
                        // The unread column is parsed as an int; a null or non-numeric value
                        // throws and ends the whole loop through the outer catch.
                        config.setmUnread(Integer.parseInt(c.getString(c
                                .getColumnIndex("_module_unread"))));
                        // Every tile rebuilt from the database is given the "GRID" UI type, the
                        // same value parseModulesResponse sets on visible entries.
                        config.setmUiType("GRID");
                        // Hidden rows stay in the table but are left out of the shown list.
                        if (!config.getIsHidden())
                            moduleList.add(config);
                    } while (c.moveToNext());
                }
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }


        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Returns true when the first child plus the vertical padding is taller than the scroll view,
     * that is when the content can scroll. For example a 800 px view with a 900 px child and 20 px
     * padding at top and bottom gives 800 < 940, so true. It returns false when there is no child
     * or an exception occurs.
     */
    public final boolean isContentShorterThanView(NestedScrollView scrollView) {
        try {
            View childView = scrollView.getChildAt(0);
            if (childView != null) {
                int childHeight = childView.getHeight();
                // Compares laid-out heights, so before layout both are 0 and the result is false;
                // setupModuleRecyclerView delays its check by 1000 ms for this reason.
                return scrollView.getHeight() < childHeight + scrollView.getPaddingTop()
                        + scrollView.getPaddingBottom();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return false;
    }

    /**
     * Moves the pager one page forward, or back to page 0 after the last banner, and records the
     * new index in currentBannerPage. For example with 3 banners on page 2, nextPage is 3, so the
     * pager returns to page 0 and currentBannerPage holds 3.
     */
    public final void advanceBannerPage() {
        try {
            int nextPage = bannerViewPager.getCurrentItem() + 1;
            currentBannerPage = nextPage;

            // nextPage is compared with the banner list size, not the adapter count; both come
            // from the same list in loadBannersFromDatabase.
            if (nextPage < banners.size()) {
                bannerViewPager.setCurrentItem(nextPage, true);
            } else {
                // The jump back to 0 is animated, so the pager visibly scrolls to the start.
                bannerViewPager.setCurrentItem(0, true);
                // When this runs from BannerAutoScroller.run, nothing is pending at that moment;
                // run then checks the current item, which is now 0, and posts again, so the cycle
                // continues from the first page.
                handler.removeCallbacks(bannerScroller);
            }
        } catch (Exception e) {
            AppLogger.logException(HomeFragment.TAG, e);
        }
    }

    /**
     * Shows the scroll arrow only when the content can scroll, and resets scrollState to 0 so the
     * first click jumps to the bottom.
     */
    public final void updateScrollTopVisibility() {
        try {
            if (isContentShorterThanView(contentScrollView)) {
                hasScrollableContent = true;
                scrollTopImage.setVisibility(View.VISIBLE);
                scrollState = 0;
            } else {
                scrollTopImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Drops each group tile from moduleList that has no row in the module table whose group ID
     * equals the group's number. It runs after applyModuleList and before showModules, so an empty
     * group never appears as a tile.
     */
    public final void removeEmptyGroups() {
        try {
            if (moduleList != null && moduleList.size() > 0) {
                for (int i = 0; i < moduleList.size(); i++) {
                    try {
                        if (moduleList.get(i).isGroup()) {
                            // Group tiles carry "G-" plus the group number, while their children
                            // store just the number as _module_group_id, so the prefix is stripped
                            // for the lookup.
                            String gid = moduleList.get(i).getmModuleID().replace("G-", "");
                            // Any row counts, hidden ones included, because the query filters on
                            // the group ID only.
                            Cursor grpChildrenCur = getActivity().getContentResolver().query(ModuleContract.CONTENT_URI, null, "_module_group_id=?", new String[]{gid}, null);
                            // A null cursor is treated like an empty group, so the tile is
                            // removed.
                            if (grpChildrenCur == null || grpChildrenCur.getCount() <= 0) {
                                moduleList.remove(i);
                                // Stepping i back after remove(i) makes the next loop pass look at
                                // the element that moved into slot i. For example with [A, G-1, B]
                                // and G-1 empty, i goes from 1 back to 0, then to 1, which now
                                // holds B.
                                i--;
                            }
                            if (grpChildrenCur != null && !grpChildrenCur.isClosed())
                                grpChildrenCur.close();
                        }
                    } catch (Exception e) {
                        AppLogger.logException(HomeFragment.TAG, e);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(HomeFragment.TAG, e);
        }
    }

    /**
     * Stores the module-to-group mapping JSON in shared preferences and, when a stored copy exists
     * and differs, writes mapping table rows for modules whose value changed. Values have the form
     * "groupId##groupType". Keys that are new in the mapping produce no row, and on the first
     * call, with nothing stored, only the preference is written.
     */
    public final void saveModuleMapping(Context c, JsonObject json) {
        String old = SharedPrefsUtils.getString(c, "ModuleMapping");
        if (!TextUtils.isEmpty(old)) {
            // The comparison ignores case, so mappings that differ only in letter case count as
            // unchanged.
            if (!json.toString().equalsIgnoreCase(old)) {
                JsonObject oldJson = new JsonParser().parse(old).getAsJsonObject();
                // Walks the new mapping's keys; keys that exist only in the old mapping are not
                // visited.
                for (Object key : json.keySet()) {
                    String value = json.get("" + key).getAsString();
                    if (oldJson.has("" + key)) {
                        String oldValue = oldJson.get("" + key).getAsString();
                        if (!oldValue.equalsIgnoreCase(value)) {
                            // Splitting "5##2" gives group "5" and type "2"; a value without "##"
                            // would make splt[1] throw, and this method has no catch of its own,
                            // so the exception reaches its caller.
                            String[] splt = value.split("##");
                            ContentValues cv = new ContentValues();
                            cv.put("_moduleid", "" + key);
                            cv.put("_groupid", "" + splt[0]);
                            cv.put("_grouptype", "" + splt[1]);
                            if (!value.equalsIgnoreCase(oldValue)) {
                                UniversalContentFetcher.getInstance().insertOrUpdate(c, c.getContentResolver(), ModuleMappingTable.CONTENT_URI, cv,
                                        false, "", null);
                            }
                        }
                    }
                }
            }
        }
        // Runs whether or not anything changed, so the next call compares against this mapping.
        SharedPrefsUtils.putString(c, "ModuleMapping", json.toString());
    }

    /**
     * Resets a fixed set of per-module ID preferences to -1 on AppUtils2.backgroundQueue instead
     * of the calling thread. parseModulesResponse calls it while it rebuilds the module table; the
     * resets run asynchronously, so they may finish after the new module rows are saved.
     */
    public final void resetUnreadCounts() {
        try {
            AppUtils2.backgroundQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        ApplicationLoader.getInstance().getPreferences().setModuleIdMainFeed(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdRecruitment(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdAward(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdTodo(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdCustomTodo(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdCustomTodoApproval(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdCustomLeaderboard(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdTraining(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdRcu(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdEventAttendance(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdEvent(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdConference(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdSalesAssist(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdEmailDeclaration(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdKnowledgeBank(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdFeedback(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdAssessment(-1);
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Requests the banner list when the network is available and passes a successful response to
     * saveBannersFromResponse. With isFromCache false, the banner content and placeholder are
     * hidden until stored banners are loaded again. Without network nothing happens, not even
     * hiding views.
     */
    public final void fetchBanners(final boolean isFromCache) {
        if (AppUtils2.isNetworkAvailable()) {
            JSONObject jsonSend = new JSONObject();
            if (!isFromCache) {
                bannerContent.setVisibility(View.GONE);
                bannerPlaceholder.setVisibility(View.GONE); // Hide banner placeholder
            }

            // The request body is an empty JSON object; the endpoint takes no parameters from this
            // method.
            String requestLink = "https://api.example/api/banners";

            ApiRequestTask task = new ApiRequestTask(getActivity(),
                    false, LanguagesKeySet
                    .getInstance()
                    .getApp_loader_requesting(
                            ApplicationLoader
                                    .getInstance()
                                    .getResources()
                                    .getString(
                                            R.string.app_loader_requesting)),
                    jsonSend, requestLink, 0, TAG);

            // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside other
            // AsyncTasks instead of waiting on the serial default executor; the three nulls are
            // the varargs passed to the task.
            if (AppUtils.supportsThreadPoolExecutor())
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{null, null, null});
            else
                task.execute();

            // Runs when the task delivers its response; a non-success response only hides the
            // progress wheel and leaves the shown banners as they are.
            task.setCallback(response -> {
                try {
                    if (AppUtils2.isSuccessResponse(response)) {
                        saveBannersFromResponse(response, isFromCache);
                    }
                    if (progressWheel != null)
                        progressWheel.setVisibility(View.GONE);
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            });
        }
    }

    /**
     * Fetches the module config for the stored user ID and passes a success to
     * parseModulesResponse, then decides whether to refresh language strings. With isFromCache
     * false, the progress wheel is shown and the grid and empty view are hidden, and a failure
     * shows the server message plus the empty view. With true, the fetch runs silently.
     */
    public final void fetchModules(final boolean isFromCache) {
        if (AppUtils2.isNetworkAvailable()) {
            JSONObject jsonSend = new JSONObject();
            if (!isFromCache) {
                progressWheel.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
                moduleRecyclerView.setVisibility(View.GONE);
            }

            // The user ID from preferences is appended as the last path segment, so the fetched
            // config is for that user.
            String requestLink = "https://api.example/api/modules/"
                    + ApplicationLoader.getInstance().getPreferences().getUserId();

            ApiRequestTask task = new ApiRequestTask(getActivity(),
                    false, LanguagesKeySet
                    .getInstance()
                    .getApp_loader_requesting(
                            ApplicationLoader
                                    .getInstance()
                                    .getResources()
                                    .getString(
                                            R.string.app_loader_requesting)),
                    jsonSend, requestLink, 0, TAG);

            if (AppUtils.supportsThreadPoolExecutor()) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{null, null, null});
            } else {
                task.execute();
            }
            // The language check runs after parseModulesResponse, so a new SelectedLanguageID from
            // the meta block is already stored when requestLanguageStrings builds its request.
            task.setCallback(response -> {
                try {
                    if (AppUtils2.isSuccessResponse(response)) {
                        parseModulesResponse(response, isFromCache);
                        long oldDate = ApplicationLoader.getInstance().getPreferences().getLanguageUpdateDate();
                        // Milliseconds since the last language download; 10800000 below is 3 × 60
                        // × 60 × 1000, so strings are refreshed when they are more than three
                        // hours old.
                        long languageUpdatedDate = System.currentTimeMillis() - oldDate;
                        String languageKeySet = ApplicationLoader.getInstance().getPreferences().getLanguageKeySet();

                        // Never downloaded (date 0) or nothing stored leads to a request. A stored
                        // key set longer than 2 characters and more than three hours old also
                        // leads to a request. For example, data 2 hours old goes to the final
                        // branch, and a non-empty key set of 2 characters or fewer always does.
                        if (oldDate == 0 || TextUtils.isEmpty(languageKeySet)) {
                            if (AppUtils2.isNetworkAvailable()) {

                                AppLogger.log(TAG, " languageUpdatedDate: called");
                                requestLanguageStrings();
                            }
                        } else if (!TextUtils.isEmpty(languageKeySet)
                                && languageKeySet.length() > 2
                                && languageUpdatedDate > 10800000) {

                            if (AppUtils2.isNetworkAvailable()) {

                                AppLogger.log(TAG, " languageUpdatedDate: called");
                                requestLanguageStrings();
                            }
                        } else {
                            AppLogger.log(TAG, " languageUpdatedDate: else already updated for today called");
                            // When no download is started, setSet(false) is called on
                            // LanguagesKeySet, the same call requestLanguageStrings makes after a
                            // successful download.
                            LanguagesKeySet.getInstance().setSet(false);
                        }
                    } else {
                        // Errors are shown to the user only on a non-cache fetch. The empty view
                        // appears only when the module list is missing or empty.
                        if (!isFromCache) {
                            if (moduleList == null || moduleList.size() == 0)
                                showEmptyMessage();

                            AppUtils.showMessage(getActivity(), AppUtils2.getResponseMessage(response));
                        }
                    }
                    if (progressWheel != null)
                        progressWheel.setVisibility(View.GONE);
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            });
        }
    }

    /**
     * Same flow as fetchModules, except that the second ApiRequestTask argument is true and, on
     * failure, the empty view appears only when moduleList is null, not when it is merely empty.
     * refreshModulesIfNeeded calls it with isFromCache true, so that path neither shows the
     * progress wheel nor reports errors.
     */
    public final void fetchModulesForced(final boolean isFromCache) {
        if (AppUtils2.isNetworkAvailable()) {
            JSONObject jsonSend = new JSONObject();
            if (!isFromCache) {
                progressWheel.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
                moduleRecyclerView.setVisibility(View.GONE);
            }

            String requestLink = "https://api.example/api/modules/"
                    + ApplicationLoader.getInstance().getPreferences().getUserId();

            ApiRequestTask task = new ApiRequestTask(getActivity(),
                    true, LanguagesKeySet
                    .getInstance()
                    .getApp_loader_requesting(
                            ApplicationLoader
                                    .getInstance()
                                    .getResources()
                                    .getString(
                                            R.string.app_loader_requesting)),
                    jsonSend, requestLink, 0, TAG);
            if (AppUtils.supportsThreadPoolExecutor()) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{null, null, null});
            } else {
                task.execute();
            }

            task.setCallback(response -> {
                try {
                    if (AppUtils2.isSuccessResponse(response)) {
                        parseModulesResponse(response, isFromCache);
                        long oldDate = ApplicationLoader.getInstance().getPreferences().getLanguageUpdateDate();
                        long languageUpdatedDate = System.currentTimeMillis() - oldDate;
                        String languageKeySet = ApplicationLoader.getInstance().getPreferences().getLanguageKeySet();

                        if (oldDate == 0 || TextUtils.isEmpty(languageKeySet)) {
                            if (AppUtils2.isNetworkAvailable()) {

                                AppLogger.log(TAG, " languageUpdatedDate: called");
                                requestLanguageStrings();
                            }
                        } else if (!TextUtils.isEmpty(languageKeySet)
                                && languageKeySet.length() > 2
                                && languageUpdatedDate > 10800000) {

                            if (AppUtils2.isNetworkAvailable()) {

                                AppLogger.log(TAG, " languageUpdatedDate: called");
                                requestLanguageStrings();
                            }
                        } else {
                            AppLogger.log(TAG, " languageUpdatedDate: else already updated for today called");
                            LanguagesKeySet.getInstance().setSet(false);
                        }
                    } else {
                        if (!isFromCache) {
                            if (moduleList == null)
                                showEmptyMessage();

                            AppUtils.showMessage(getActivity(), AppUtils2.getResponseMessage(response));
                        }
                    }
                    if (progressWheel != null)
                        progressWheel.setVisibility(View.GONE);
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            });
        }
    }

    /**
     * Downloads the strings for the selected language ID from preferences. On a success whose
     * message is non-empty, the whole response is stored as the language key set, loaded into
     * LanguagesKeySet, and the current time saved as the update date that fetchModules compares
     * against.
     */
    public final void requestLanguageStrings() {
        try {
            // The request body comes from ErrorMessageHelper for the stored language ID, so a
            // language ID from the latest module meta is used once parseModulesResponse has saved
            // it.
            JSONObject jsono = ErrorMessageHelper
                    .getLanguageRequest(ApplicationLoader.getInstance().getPreferences().getSelectedLanguageId());
            String requestLink = "https://api.example/api/get-language-strings";

            ApiRequestTask task = new ApiRequestTask(
                    getActivity(),
                    false,
                    LanguagesKeySet
                            .getInstance()
                            .getApp_loader_submitting(
                                    ApplicationLoader
                                            .getAppContext()
                                            .getResources()
                                            .getString(
                                                    R.string.app_loader_submitting)),
                    jsono, requestLink, 1,
                    TAG);
            if (AppUtils.supportsThreadPoolExecutor()) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{null, null, null});
            } else {
                task.execute();
            }

            task.setCallback(response -> {
                try {
                    if (AppUtils2.isSuccessResponse(response)) {
                        String message = AppUtils2.getResponseMessage(response);
                        // A success with an empty message leaves the stored strings and the update
                        // date unchanged, so the three-hour check in fetchModules stays based on
                        // the older date.
                        if (!TextUtils.isEmpty(message)) {
                            ApplicationLoader.getInstance().getPreferences()
                                    .setLanguageKeySet(response);
                            // The same response string is stored raw in preferences and parsed
                            // with Gson into LanguagesKeySet, so both copies match.
                            JsonObject jobj = new JsonParser().parse(response).getAsJsonObject();
                            LanguagesKeySet.getInstance().dataSetter(jobj);
                            LanguagesKeySet.getInstance().setSet(false);
                            ApplicationLoader.getInstance().getPreferences().setLanguageUpdateDate(System.currentTimeMillis());
                        }
                    } else {
                        TextUtils.isEmpty(AppUtils2.getResponseMessage(response));
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Rebuilds the grid from the last stored module config without any network call. It passes
     * isFromCache false so parseModulesResponse always resets and shows the list. An empty stored
     * config leaves moduleList null.
     */
    public final void applyCachedModules() {
        try {
            if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences()
                    .getModuleConfig())) {
                parseModulesResponse(ApplicationLoader.getInstance().getPreferences()
                        .getModuleConfig(), false);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Replaces every stored banner with the entries in a successful response, reloads the pager
     * once the last insert reports completion, and stores the response as the cached banner JSON
     * under the tag "banner". A response with zero banners empties the table without a reload, so
     * the pager keeps its current list.
     */
    public void saveBannersFromResponse(String response, boolean isFromCache) {
        try {
            if (AppUtils2.isSuccessResponse(response)) {
                JSONObject respObj = new JSONObject(response);
                final JSONArray data = respObj.getJSONArray("data");

                String oldConfig = "";
                // Reads through the application context's resolver, so this lookup does not depend
                // on the fragment being attached.
                Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(CacheContract.CONTENT_URI, null, "_tag=?", new String[]{"banner"}, null);

                // The first response ever creates the cache row here; when a row already exists,
                // its JSON is read into oldConfig.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    oldConfig = cursor.getString(cursor.getColumnIndex("_json"));
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("_json", response);
                    cv.put("_tag", "banner");
                    cv.put("_timeStamp", System.currentTimeMillis());
                    ApplicationLoader.getAppContext().getContentResolver().insert(CacheContract.CONTENT_URI, cv);
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                if (TextUtils.isEmpty(oldConfig) || !response.equalsIgnoreCase(oldConfig)) {
                    if (!TextUtils.isEmpty(oldConfig) && !response.equalsIgnoreCase(oldConfig)) {
                    }
                }

                // The delete and inserts below use the activity's resolver, so they need the
                // fragment to be attached; getActivity() returning null throws and the catch logs
                // it.
                ContentResolver contentResolver = getActivity().getContentResolver();

                // Replace all stored banners with the ones from the response
                contentResolver.delete(BannerTable.CONTENT_URI, null, null);

                // Each banner is parsed by Banner.dataSetter and turned into ContentValues by
                // insertIntoDatabase before the insert.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jo = data.getJSONObject(i);
                    Banner b = new Banner();
                    b.dataSetter(jo);

                    // Copied into a final local so the listener can compare its own position with
                    // the array length.
                    final int index = i;
                    ContentValues cv = b.insertIntoDatabase();
                    UniversalContentFetcher.getInstance().insertOrUpdate(getActivity(), contentResolver,
                            BannerTable.CONTENT_URI, cv, false, "",
                            new CompletionListener() {
                                @Override
                                public void onCompleteAction(ArrayList<Universal> items, int first, int second, boolean completed) {
                                    // Reload the banners once the last insert has completed
                                    if (index + 1 == data.length()) {
                                        // Only the listener of the last index reloads, so the
                                        // pager is rebuilt once instead of once per banner; this
                                        // assumes the last insert completes after the others.
                                        loadBannersFromDatabase();
                                    }
                                }
                            });
                }

                // Store the response as the new cached banner config
                ContentValues cv = new ContentValues();
                // Overwrites the cache row, which either existed or was just inserted above, with
                // the latest response.
                cv.put("_json", response);
                cv.put("_tag", "banner");
                cv.put("_timeStamp", System.currentTimeMillis());
                getActivity().getContentResolver().update(CacheContract.CONTENT_URI, cv, "_tag=?", new String[]{"banner"});
            }
        } catch (Exception e) {
            AppLogger.logException(HomeFragment.TAG, e);
        }
    }

    /**
     * Turns a successful module response into stored settings, database rows and the visible grid.
     * The meta block is read key by key into preferences and deletions, then the module table is
     * cleared and refilled from Groupings and data, and the mapping is saved. The list is rebuilt
     * and shown when resetList ends true, and the response is stored as the new module config.
     * Each meta key has its own try so one missing or malformed key does not stop the rest.
     */
    public void parseModulesResponse(String response, boolean isFromCache) {
        try {
            // Anything other than a success response leaves all state, tables and the stored
            // config unchanged.
            if (AppUtils2.isSuccessResponse(response)) {
                JSONObject respObj = new JSONObject(response);
                JSONArray data = respObj.getJSONArray("data");

                // Meta Data
                try {
                    // org.json returns JSONObject.NULL for a JSON null, whose string form is
                    // "null"; that is why each key is checked against "null" before use.
                    if (respObj.getJSONObject("meta").has("StatisticsActions")) {
                        if (!(respObj.getJSONObject("meta").get("StatisticsActions") + "").equals("null")) {
                            JSONObject tempObj = respObj.getJSONObject("meta").getJSONObject("StatisticsActions");
                            ApplicationLoader.getInstance().getPreferences().setApplicationActionId(tempObj.toString());
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(HomeFragment.TAG, e);
                }

                try {
                    if (respObj.getJSONObject("meta").has("IsMultipleReadAllowed")) {
                        String isMultipleReadAllowed = respObj.getJSONObject("meta").get("IsMultipleReadAllowed") + "";
                        if (!isMultipleReadAllowed.equals("null")) {
                            ApplicationLoader.getInstance().getPreferences().setMultipleReadAllowed(isMultipleReadAllowed);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(HomeFragment.TAG, e);
                }

                try {
                    if (respObj.getJSONObject("meta").has("IsUserActiveStatsReportAllowed")) {
                        String isUserActiveStatsReportAllowed = respObj.getJSONObject("meta").get("IsUserActiveStatsReportAllowed") + "";
                        if (!isUserActiveStatsReportAllowed.equals("null")) {
                            ApplicationLoader.getInstance().getPreferences().setUserActiveStatsReportAllowed(isUserActiveStatsReportAllowed);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(HomeFragment.TAG, e);
                }

                try {
                    if (respObj.getJSONObject("meta").has("ManagerDashboard")) {
                        if (!(respObj.getJSONObject("meta").get("ManagerDashboard") + "").equals("null")) {
                            JSONObject tempObj = respObj.getJSONObject("meta").getJSONObject("ManagerDashboard");
                            ApplicationLoader.getInstance().getPreferences().setApplicationManagerDashboard(tempObj.toString());
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(HomeFragment.TAG, e);
                }

                try {
                    if (respObj.getJSONObject("meta").has("DeletedBroadcasts")) {
                        if (!(respObj.getJSONObject("meta").get("DeletedBroadcasts") + "").equals("null")) {
                            JSONArray tempObj = respObj.getJSONObject("meta").getJSONArray("DeletedBroadcasts");
                            JsonArray deletedArray = new JsonParser().parse(tempObj.toString()).getAsJsonArray();

                            BroadcastHelper.deleteBroadcasts(getActivity(), deletedArray);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(HomeFragment.TAG, e);
                }

                try {
                    if (respObj.getJSONObject("meta").has("CancelledEvents")) {
                        if (!(respObj.getJSONObject("meta").get("CancelledEvents") + "").equals("null")) {
                            JSONArray tempObj = respObj.getJSONObject("meta").getJSONArray("CancelledEvents");
                            JsonArray canceledArray = new JsonParser().parse(tempObj.toString()).getAsJsonArray();

                            BroadcastHelper.cancelEvents(getActivity(), canceledArray);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(HomeFragment.TAG, e);
                }

                try {
                    if (respObj.getJSONObject("meta").has("DeletedCommentEntryIDs")) {
                        String deletedCommentsStr = respObj.getJSONObject("meta").get("DeletedCommentEntryIDs") + "";

                        if (!deletedCommentsStr.equals("null")) {
                            // The IDs are parsed as strings, so numeric IDs in the response become
                            // their text form before the delete.
                            ArrayList<String> deletedComments = new Gson().fromJson(deletedCommentsStr, new TypeToken<ArrayList<String>>() {
                            }.getType());

                            String[] deletedCommentArgs = deletedComments.toArray(new String[0]);
                            // One "?" per ID keeps the values as bound arguments; three IDs give
                            // the selection "entryid IN (?,?,?)".
                            String placeholders = TextUtils.join(",", Collections.nCopies(deletedCommentArgs.length, "?"));

                            getActivity().getContentResolver().
                                    delete(ContentContract.CONTENT_URI, "entryid IN (" + placeholders + ")", deletedCommentArgs);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(HomeFragment.TAG, e);
                }

                try {
                    // A missing or null "Post" stores "{}", so the post tags preference always
                    // holds a JSON object string after a successful parse.
                    if (respObj.getJSONObject("meta").has("Post")) {
                        String postTags = respObj.getJSONObject("meta").get("Post") + "";
                        if (!postTags.equals("null")) {
                            ApplicationLoader.getInstance().getPreferences().setPostTags(postTags);
                        } else {
                            ApplicationLoader.getInstance().getPreferences().setPostTags("{}");
                        }
                    } else {
                        ApplicationLoader.getInstance().getPreferences().setPostTags("{}");
                    }
                } catch (Exception e) {
                    AppLogger.logException(HomeFragment.TAG, e);
                }

                // saving selected tags
                try {
                    // Each key of SelectedTags holds an array of tags that is stored per key as a
                    // single string; one bad entry is skipped without stopping the others.
                    if (respObj.getJSONObject("meta").has("SelectedTags")) {
                        String selectedTags = respObj.getJSONObject("meta").get("SelectedTags") + "";
                        if (!selectedTags.equals("null")) {
                            JsonObject jsonObject = new JsonParser().parse(selectedTags).getAsJsonObject();

                            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                                try {
                                    String key = entry.getKey();
                                    String dataStr = entry.getValue() + "";
                                    ArrayList<String> dataList = new Gson().fromJson(dataStr, new TypeToken<ArrayList<String>>() {
                                    }.getType());

                                    // Tags are joined with the two-character separator ",,"; ["a",
                                    // "b"] is stored as "a,,b".
                                    String formatedString = StringUtils.join(dataList, ",,");

                                    ApplicationLoader.getInstance().getPreferences().setDiscussionForumTag(key, formatedString);
                                } catch (Exception e) {
                                    AppLogger.logException(HomeFragment.TAG, e);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(HomeFragment.TAG, e);
                }

                // Reading the value again with getString gives the raw string instead of the
                // concatenated form used for the null check.
                try {
                    if (respObj.getJSONObject("meta").has("SelectedLanguageID")) {
                        String selectedLanguage = respObj.getJSONObject("meta").get("SelectedLanguageID") + "";
                        if (!selectedLanguage.equals("null")) {
                            selectedLanguage = respObj.getJSONObject("meta").getString("SelectedLanguageID");
                            ApplicationLoader.getInstance().getPreferences().setSelectedLanguageId(selectedLanguage.toString());
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(HomeFragment.TAG, e);
                }

                try {
                    // Tab titles are stored as a JSON array string and, when the host is a
                    // MotherActivity, also handed to it so its tabs update now.
                    if (respObj.getJSONObject("meta").has("TabTitles")) {
                        String tabTitles = respObj.getJSONObject("meta").get("TabTitles") + "";
                        if (!tabTitles.equals("null")) {
                            JSONArray selectedLanguage = respObj.getJSONObject("meta").getJSONArray("TabTitles");
                            ApplicationLoader.getInstance().getPreferences().setTabTitles(selectedLanguage.toString());
                            if (getActivity() instanceof MotherActivity)
                                ((MotherActivity) getActivity()).parseTabTitles(selectedLanguage.toString());
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(HomeFragment.TAG, e);
                }

                // configuration
                boolean resetList = false;
                // A non-cache parse always starts a fresh list; a cache parse keeps the existing
                // list unless there is none.
                if (!isFromCache) {
                    moduleList = new ArrayList<>();
                    resetList = true;
                } else {
                    if (moduleList == null) {
                        moduleList = new ArrayList<>();
                        resetList = true;
                    }
                }

                // An equal stored config means nothing changed, so the list is not rebuilt; a
                // different one clears the list and forces a rebuild. For example a silent refresh
                // returning the same JSON leaves the shown grid and adapter as they are.
                if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getModuleConfig())
                        && response.equalsIgnoreCase(ApplicationLoader.getInstance().getPreferences()
                        .getModuleConfig())) {
                    resetList = false;
                } else if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences()
                        .getModuleConfig())
                        && !response.equalsIgnoreCase(ApplicationLoader.getInstance().getPreferences()
                        .getModuleConfig())) {
                    if (moduleList != null && moduleList.size() > 0) {
                        moduleList.clear();
                    }
                    resetList = true;
                }

                // Overrides the equality check above, so a non-cache parse always rebuilds the
                // grid.
                if (!isFromCache) {
                    resetList = true;
                }

                // The whole module table is cleared before the new rows are written, so modules
                // missing from this response disappear from storage.
                getActivity().getContentResolver().delete(ModuleContract.CONTENT_URI, null, null);

                resetUnreadCounts();

                // Collects only visible top-level entries: groups and modules whose group ID is
                // "0".
                ArrayList<ModuleConfig> moduleConfigArrayList = new ArrayList<>();

                try {
                    // Groups are handled before plain modules, so they are written to the table
                    // and added to the list first; their final order is set by the sorts in
                    // applyModuleList.
                    if (respObj.getJSONObject("meta").has("Groupings")) {
                        String groupings = respObj.getJSONObject("meta").get("Groupings") + "";

                        // An empty or null Groupings value skips group handling entirely.
                        if (!groupings.equalsIgnoreCase("") && !groupings.equalsIgnoreCase("null")) {
                            JSONArray data1 = respObj.getJSONObject("meta").getJSONArray("Groupings");

                            for (int i = 0; i < data1.length(); i++) {
                                JSONObject o = data1.getJSONObject(i);

                                ModuleConfig config = new ModuleConfig();
                                // Group IDs get the "G-" prefix so they cannot collide with plain
                                // module IDs in the shared table; the sort and removeEmptyGroups
                                // strip it again.
                                config.setmModuleID("G-" + o.getString("GroupID"));
                                config.setmName(o.getString("GroupName"));
                                config.setmGroupType(o.getString("GroupType"));
                                config.setmClientName(AppUtils2.getLocalizedGroupName(o));
                                config.setmPriority(o.getString("Priority"));
                                config.setmIconURL(o
                                        .getJSONObject("IconID")
                                        .getString("IconRemoteURL"));
                                // The local icon path is built from the file name of the remote
                                // icon URL.
                                config.setmIconPath(AppUtils2.buildDownloadPath(0, true, AppUtils2.getFileNameFromPath(config.getmIconURL())));
                                config.setmIconName(o
                                        .getJSONObject("IconID")
                                        .getString("IconName"));

                                // Groups are always stored as top-level entries with group ID "0",
                                // so applyModuleList's database fallback picks them up.
                                config.setmGroupId("0");
                                config.setGroup(true);

                                try {
                                    // Missing flags get defaults: not hidden, empty template type,
                                    // tag list and filter "false", and broadcast tags "[]".
                                    if (o.has("IsHidden")) {
                                        config.setIsHidden(String
                                                .valueOf(o.get("IsHidden")));
                                    } else {
                                        config.setIsHidden("0");
                                    }

                                    if (o.has("TagTemplateType")) {
                                        config.setTagTemplateType(o.get("TagTemplateType") + "");
                                    } else {
                                        config.setTagTemplateType("");
                                    }

                                    if (o.has("IsTagListEnabled")) {
                                        config.setIsTagListEnabled(o.get("IsTagListEnabled") + "");
                                    } else {
                                        config.setIsTagListEnabled("false");
                                    }

                                    if (o.has("IsFilterEnabled")) {
                                        config.setIsFilterEnabled(o.get("IsFilterEnabled") + "");
                                    } else {
                                        config.setIsFilterEnabled("false");
                                    }

                                    // A null or empty BroadcastTags value becomes "[]", so the
                                    // stored value is always a JSON array string.
                                    if (o.has("BroadcastTags")) {
                                        String broadcastTagsStr = o.get("BroadcastTags") + "";
                                        if (broadcastTagsStr.equalsIgnoreCase("null") || broadcastTagsStr.equalsIgnoreCase("")) {
                                            broadcastTagsStr = "[]";
                                        }

                                        config.setBroadcastTags(broadcastTagsStr);
                                    } else {
                                        config.setBroadcastTags("[]");
                                    }
                                } catch (Exception e) {
                                    AppLogger.logException(HomeFragment.TAG, e);
                                }

                                // Hidden groups are still saved to the table below but never shown
                                // as tiles.
                                if (!config.getIsHidden()) {
                                    config.setmUiType("GRID");
                                    moduleConfigArrayList.add(config);
                                }

                                // Saved whether hidden or not, so the database mirrors the full
                                // Groupings array.
                                saveModuleToDatabase(config);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(HomeFragment.TAG, e);
                }

                // Maps every module ID to "groupId##groupType" for saveModuleMapping, including
                // grouped and hidden modules.
                JsonObject moduleMapping = new JsonObject();

                // The five string fields read first are required; a module missing one throws and
                // ends the loop through the outer catch, so later modules are not saved and the
                // list is not shown.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject o = data.getJSONObject(i);
                    ModuleConfig config = new ModuleConfig();
                    config.setmModuleID(o.getString("ModuleID"));
                    config.setmName(o.getString("ModuleName"));
                    config.setmClientName(o.getString("ModuleClientName"));
                    config.setmColor(o.getString("ModuleColor"));
                    config.setmPriority(o.getString("ModulePriority"));

                    try {
                        config.setmIconURL(o
                                .getJSONObject("IconID")
                                .getString("IconRemoteURL"));
                        config.setmIconPath(AppUtils2.buildDownloadPath(0, true, AppUtils2.getFileNameFromPath(config.getmIconURL())));
                        config.setmIconName(o
                                .getJSONObject("IconID")
                                .getString("IconName"));
                    } catch (Exception e) {
                        AppLogger.logException(HomeFragment.TAG, e);
                    }

                    try {
                        // TotalUnread is parsed as an int; a bad value only skips the unread count
                        // for this module.
                        if (o.has("TotalUnread")) {
                            config.setmUnread(Integer.parseInt(o
                                    .getString("TotalUnread")));
                        }
                    } catch (Exception e) {
                        AppLogger.logException(HomeFragment.TAG, e);
                    }

                    try {
                        // Upload limits are stored per module ID, and each has its own try so a
                        // non-numeric limit only skips that one setting.
                        if (o.has("ImageUploadLimit"))
                            ApplicationLoader
                                    .getInstance()
                                    .getPreferences()
                                    .setImageUploadLimit(
                                            config.getmModuleID(),
                                            Integer.parseInt(o
                                                    .getString("ImageUploadLimit")));
                    } catch (Exception e) {
                        AppLogger.logException(HomeFragment.TAG, e);
                    }
                    try {
                        if (o.has("VideoUploadLimit"))
                            ApplicationLoader
                                    .getInstance()
                                    .getPreferences()
                                    .setVideoUploadLimit(
                                            config.getmModuleID(),
                                            Integer.parseInt(o
                                                    .getString("VideoUploadLimit")));
                    } catch (Exception e) {
                        AppLogger.logException(HomeFragment.TAG, e);
                    }
                    try {
                        if (o.has("DocumentUploadLimit"))
                            ApplicationLoader
                                    .getInstance()
                                    .getPreferences()
                                    .setDocumentUploadLimit(
                                            config.getmModuleID(),
                                            Integer.parseInt(o
                                                    .getString("DocumentUploadLimit")));
                    } catch (Exception e) {
                        AppLogger.logException(HomeFragment.TAG, e);
                    }
                    try {
                        if (o.has("AudioUploadLimit"))
                            ApplicationLoader
                                    .getInstance()
                                    .getPreferences()
                                    .setAudioUploadLimit(
                                            config.getmModuleID(),
                                            Integer.parseInt(o
                                                    .getString("AudioUploadLimit")));
                    } catch (Exception e) {
                        AppLogger.logException(HomeFragment.TAG, e);
                    }
                    try {
                        // Defaults match the group branch; a failure inside this block leaves any
                        // later field in it unset.
                        if (o.has("IsHidden")) {
                            config.setIsHidden(String
                                    .valueOf(o.get("IsHidden")));
                        } else {
                            config.setIsHidden("0");
                        }

                        if (o.has("TagTemplateType")) {
                            config.setTagTemplateType(o.get("TagTemplateType") + "");
                        } else {
                            config.setTagTemplateType("");
                        }

                        if (o.has("IsTagListEnabled")) {
                            config.setIsTagListEnabled(o.get("IsTagListEnabled") + "");
                        } else {
                            config.setIsTagListEnabled("false");
                        }

                        if (o.has("IsFilterEnabled")) {
                            config.setIsFilterEnabled(o.get("IsFilterEnabled") + "");
                        } else {
                            config.setIsFilterEnabled("false");
                        }

                        if (o.has("BroadcastTags")) {
                            String broadcastTagsStr = o.get("BroadcastTags") + "";
                            if (broadcastTagsStr.equalsIgnoreCase("null") || broadcastTagsStr.equalsIgnoreCase("")) {
                                broadcastTagsStr = "[]";
                            }

                            config.setBroadcastTags(broadcastTagsStr);
                        } else {
                            config.setBroadcastTags("[]");
                        }


                        // A null or empty Languages value becomes "[]" before setLanguages, which
                        // also receives the client name.
                        if (o.has("Languages")) {

                            String languageStr = o.get("Languages") + "";
                            if (languageStr.equalsIgnoreCase("null") || languageStr.equalsIgnoreCase("")) {
                                languageStr = "[]";
                            }

                            config.setLanguages(languageStr, config.getmClientName());
                        } else {
                            config.setLanguages("[]", config.getmClientName());
                        }
                    } catch (Exception e) {
                        AppLogger.logException(HomeFragment.TAG, e);
                    }

                    // Plain modules are flagged as non-groups, which stores "0" in
                    // _module_is_group.
                    config.setGroup(false);

                    try {
                        // An empty or JSON-null GroupID becomes "0", making the module top-level;
                        // otherwise it belongs to that group and only appears inside it.
                        if (o.has("GroupID")) {
                            config.setmGroupId(TextUtils.isEmpty(o
                                    .getString("GroupID"))
                                    || (o.get("GroupID")
                                    + "")
                                    .equalsIgnoreCase("null") ? "0" : o
                                    .getString("GroupID"));
                        } else {
                            config.setmGroupId("0");
                        }
                    } catch (Exception e) {
                        AppLogger.logException(HomeFragment.TAG, e);
                    }

                    try {
                        // GroupType follows the same rule: empty, null or missing becomes "0".
                        if (o.has("GroupType")) {
                            config.setmGroupType(TextUtils.isEmpty(o
                                    .getString("GroupType"))
                                    || (o.get("GroupType")
                                    + "")
                                    .equalsIgnoreCase("null") ? "0" : o
                                    .getString("GroupType"));
                        }
                        else {
                            config.setmGroupType("0");
                        }

                    } catch (Exception e) {
                        AppLogger.logException(HomeFragment.TAG, e);
                    }
                    // Added for every module before the visibility check, so hidden and grouped
                    // modules are in the mapping too.
                    moduleMapping.addProperty(config.getmModuleID(), config.getmGroupId() + "##" + config.getmGroupType());

                    // Only ungrouped, visible modules become tiles on this screen.
                    if (config.getmGroupId().equalsIgnoreCase("0")) {
                        if (!config.getIsHidden()) {
                            config.setmUiType("GRID");
                            moduleConfigArrayList.add(config);
                        }
                    }

                    config.printDetails("MODULES-LIST");

                    // Every module is stored, grouped or hidden, so removeEmptyGroups can find a
                    // group's children in the table.
                    saveModuleToDatabase(config);
                }

                // Marks in the shared sync state that modules were parsed.
                HomeSyncState.setModulesSynced(true);

                // Runs after all modules are processed, so the mapping covers the whole response.
                saveModuleMapping(getActivity(), moduleMapping);

                // The sort and the empty-group filter run before showModules reads moduleList.
                if (resetList) {
                    applyModuleList(moduleConfigArrayList);
                    removeEmptyGroups();
                    showModules(-786, null, null, false);
                }

                // Save config
                ApplicationLoader.getInstance().getPreferences()
                        .setModuleConfig(response);
            }
        } catch (Exception e) {
            AppLogger.logException(HomeFragment.TAG, e);
        }
    }

    /**
     * Shows the current moduleList: updates the existing adapter and notifies all items, or builds
     * the adapter and listeners the first time, or shows the empty view when there are no modules.
     * The UI work is handed to AppUtils.postDelayed with a delay of 1.
     */
    public void showModules(final int from, final String tag,
                            final String entryId, final boolean shouldBroadcastIntent) {
        try {
            // Checked before posting and again inside the runnable, because moduleList can be
            // replaced in between.
            if (moduleList != null && moduleList.size() > 0) {
                AppUtils.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // With an adapter already set, the new list is pushed into it instead of
                        // creating another adapter, and the whole range is redrawn.
                        if (moduleAdapter != null) {
                            progressWheel.setVisibility(View.GONE);
                            moduleAdapter.updateModules(moduleList);
                            notifyModuleRange(-1, true);
                            updateScrollTopVisibility();
                        } else if (moduleList != null && moduleList.size() > 0) {
                            // First display: the adapter must be created before setupViews,
                            // because the item-click and scroll listeners are attached only when
                            // moduleAdapter is non-null.
                            progressWheel.setVisibility(View.GONE);
                            setupModuleRecyclerView();
                            setupViews();

                            // Swaps the empty view for the grid only when the grid is hidden, as
                            // it is after a visible fetch.
                            if (moduleRecyclerView.getVisibility() == View.GONE) {
                                emptyContainer.setVisibility(View.GONE);
                                moduleRecyclerView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            showEmptyMessage();
                        }
                    }
                }, 1);
            } else {
                // No modules at this point means the empty view with the refresh button is shown.
                showEmptyMessage();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                   int[] grantResults) {
        switch (requestCode) {
            case 12:
            case 13:
            case 14:
            case 15:
                if (grantResults.length > 0) {
                    int permStatus0 = grantResults[0];
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the tile at the adapter position through AppUtils2.openModule; the position indexes
     * moduleList directly, which is the same list the adapter shows.
     */
    public final void openModule(int position) {
        try {
            if (moduleList != null && moduleList.size() > 0) {
                // Clears the broadcast module ID preference to -1 before opening any tile.
                ApplicationLoader.getInstance().getPreferences().setModuleIdBroadcast(-1);
                ModuleConfig config = moduleList.get(position);
                AppUtils2.openModule(getActivity(), config);
            }
        } catch (Exception e) {
            AppLogger.logException(HomeFragment.TAG, e);
        }
    }

    /**
     * On every resume the listeners are attached again and the pager is rebuilt from the banner
     * table, so banners saved while the screen was away become visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            setupViews();
            loadBannersFromDatabase();
            // A language chosen in the profile reloads the modules, so the tiles take its names.
            if (ApplicationLoader.getInstance().getPreferences().isLanguageChangeFromProfile()) {
                // The flag is cleared before the refresh so the reload happens once per language
                // change.
                ApplicationLoader.getInstance().getPreferences().setLanguageChangeFromProfile(false);
                refreshModulesIfNeeded();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Silently re-fetches modules when tiles are already shown and the network is available; with
     * no tiles, loadInitialData and the refresh button do the fetching instead.
     */
    public final void refreshModulesIfNeeded() {
        try {
            if (moduleList != null && moduleList.size() > 0 && AppUtils2.isNetworkAvailable())
                fetchModulesForced(true);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public final void scheduleBannerAutoScroll() {
        // This makes one post of bannerScroller, and each run re-posts itself with the same delay.
        // Calling this again while a post is pending replaces the pending post.
        handler.removeCallbacks(bannerScroller);
        handler.postDelayed(bannerScroller, bannerDelay);
    }

    /**
     * Removes the pending scroller before the view goes away so no later run touches the destroyed
     * pager.
     */
    @Override
    public void onDestroyView() {
        handler.removeCallbacks(bannerScroller);
        super.onDestroyView();
    }

    // Moves the banner pager forward until the eighth page is reached
    public class BannerAutoScroller implements Runnable {

        /**
         * Each run advances one page, then posts itself again unless the pager is now on index 7.
         * For example with 3 banners the pages go 1, 2, 0, 1 and never reach 7, so the cycle lasts
         * until onDestroyView removes it.
         */
        @Override
        public void run() {
            try {
                advanceBannerPage();
                // Reads the pager after advanceBannerPage, so a wrap to page 0 is what gets
                // checked here.
                int total = bannerViewPager.getCurrentItem();
                if (total != 7) {
                    handler.postDelayed(bannerScroller, bannerDelay);
                } else {
                    handler.removeCallbacks(bannerScroller);
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    }

    /**
     * Loads banner rows ordered by priority then entry ID and, when any banners are known,
     * attaches a new pager adapter and indicator, restores the last page and shows the banner
     * content. With an empty table the previous in-memory list is reused.
     */
    public final void loadBannersFromDatabase() {
        try {
            Cursor cur = getActivity().getContentResolver()
                    .query(BannerTable.CONTENT_URI, null, null, null,
                            "_priority ASC, _entryid ASC");
            // Only a non-empty cursor replaces the list, so an emptied table keeps the previously
            // shown banners.
            if (cur != null && cur.getCount() > 0) {
                AppLogger.log(HomeFragment.TAG, "Banner Count In Database " + cur.getCount());
                banners = new Banner().retrieveFromDatabase(cur);
            }

            if (banners != null && banners.size() > 0) {
                AppLogger.log(HomeFragment.TAG, "Banner Count In ArrayList " + banners.size());

                if (bannerAdapter != null) {
                    bannerAdapter = null;
                }

                // A new adapter is built on each call, using the child fragment manager because
                // each banner page is a fragment nested in this one.
                bannerAdapter = new BannerPagerAdapter(getChildFragmentManager(), banners, true);
                bannerViewPager.setAdapter(bannerAdapter);
                // The indicator is bound again after setAdapter so its dots match the new page
                // count.
                bannerIndicator.setViewPager(bannerViewPager);

                try {
                    // Restores the page the auto-scroller last moved to, when it is still within
                    // the list; a value equal to the size, as set by a wrap, is ignored and the
                    // pager stays on page 0.
                    if (currentBannerPage != -1 && currentBannerPage < banners.size()) {
                        bannerViewPager.setCurrentItem(currentBannerPage);
                    }
                } catch (Exception e) {
                    AppLogger.logException(HomeFragment.TAG, e);
                }

                // The placeholder is hidden and the content shown only when there are banners to
                // display.
                bannerPlaceholder.setVisibility(View.GONE);
                bannerContent.setVisibility(View.VISIBLE);
            }

            if (cur != null && !cur.isClosed())
                cur.close();
        } catch (Exception e) {
            AppLogger.logException(HomeFragment.TAG, e);
        }
    }

    /**
     * Attaches the refresh-button and scroll-arrow click handlers; setupViews calls it on each
     * resume and first display, replacing the earlier listeners.
     */
    public final void setupClickListeners() {
        try {
            // The refresh button runs a visible fetch; the empty view is hidden right away only
            // when the network is available, since fetchModules does nothing without it.
            refreshButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fetchModules(false);
                            if (AppUtils2.isNetworkAvailable())
                                emptyContainer.setVisibility(View.GONE);
                        }
                    });
            scrollTopImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // No jump happens until updateScrollTopVisibility has found the content
                        // scrollable.
                        if (hasScrollableContent) {
                            // State 1 is set by the scroll listener at the bottom, so the click
                            // then returns to the top; in any other state it jumps toward the
                            // bottom.
                            if (scrollState == 1) {
                                contentScrollView.scrollTo(0, 0);
                            } else {
                                contentScrollView.scrollTo(0, contentScrollView.getBottom());
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Hides the grid and fills the empty view with localized title, message and button text, each
     * falling back to the given default, then stretches the empty view to fill its parent.
     */
    public final void showEmptyMessage() {
        try {
            moduleRecyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // The title is the localized "welcome to" text built around the app name, followed by
            // the fixed suffix " Core !".
            emptyTitleView.setText(LanguagesKeySet
                    .getInstance()
                    .getApp_welcome_to(
                            hostActivity.getResources().getString(
                                    R.string.app_name))
                    + " Core !");
            emptyMessageView.setText(LanguagesKeySet.getInstance().getApp_home_page_empty_msg(hostActivity.getResources()
                    .getString(R.string.app_home_page_empty_msg)));
            refreshButton.setText(LanguagesKeySet.getInstance().getApp_refresh_button("REFRESH"));

            // The layout params are cast to FrameLayout.LayoutParams, so the empty container's
            // parent must be a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emptyContainer.getLayoutParams();
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            emptyContainer.setLayoutParams(params);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public final void setupRefreshButton() {
        try {
            applyButtonTheme(refreshButton);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Creates the ModuleAdapter over moduleList and attaches it; nested scrolling is disabled so
     * the outer NestedScrollView does the scrolling. Does nothing when the list is null or empty.
     */
    public final void setupModuleRecyclerView() {
        try {
            if (moduleList != null && moduleList.size() > 0) {
                // The adapter receives moduleList itself, so later updates must go through
                // updateModules and the notify calls.
                moduleAdapter = new ModuleAdapter(getActivity(), moduleList);
                moduleRecyclerView.setVisibility(View.VISIBLE);
                moduleRecyclerView.setItemAnimator(new DefaultItemAnimator());
                moduleRecyclerView.setHasFixedSize(false);
                moduleRecyclerView.setNestedScrollingEnabled(false);
                moduleRecyclerView.setAdapter(moduleAdapter);

                // The scrollability check waits 1000 ms so the grid has been laid out and its
                // height is known.
                AppUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateScrollTopVisibility();
                    }
                }, 1000);

                // Grid visible and empty view hidden, so a previous empty message disappears once
                // tiles exist.
                moduleRecyclerView.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Attaches the tile click handler, which forwards clicks on the tile container to openModule.
     * It needs moduleAdapter, so it has no effect before the first display.
     */
    public final void setupModuleItemClick() {
        try {
            if (moduleAdapter != null) {
                moduleAdapter
                        .setOnItemClickListener(new ModuleAdapter.ItemClickListener() {

                            @Override
                            public void onItemClick(View v, int position) {
                                // Ignore clicks that follow the previous one too quickly
                                try {
                                    currentClickTime = System
                                            .currentTimeMillis();
                                    // For example with the last accepted click at 700 ms and a new
                                    // one at 1000 ms, the gap of 300 is under 600 and the click is
                                    // ignored; previousClickTime stays 700.
                                    if ((currentClickTime - previousClickTime) < 600) {
                                        return;
                                    }
                                    // Updated only for accepted clicks, so the 600 ms window is
                                    // measured from the last tap that was acted on.
                                    previousClickTime = currentClickTime;
                                } catch (Exception e) {
                                    AppLogger.logException(TAG, e);
                                }

                                // Only clicks on the tile container open a module; clicks reported
                                // for any other view ID do nothing.
                                switch (v.getId()) {
                                    case R.id.moduleContainer:
                                        openModule(position);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Swaps the scroll arrow's icon and scrollState at the two ends of the outer scroll view;
     * scroll positions in between leave both unchanged.
     */
    public final void setupScrollListener() {
        try {
            if (moduleAdapter != null) {
                contentScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        try {
                            // At the very top the arrow points down and a click will jump to the
                            // bottom.
                            if (scrollY == 0) {
                                scrollState = 0;
                                scrollTopImage.setImageDrawable(getResources().getDrawable(R.drawable.arrows_scroll_down));
                            }
                            // The bottom is child height minus view height; with a 1500 px child
                            // in a 1000 px view that is scrollY 500, where the arrow flips up and
                            // a click will jump to the top.
                            if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                                scrollState = 1;
                                scrollTopImage.setImageDrawable(getResources().getDrawable(R.drawable.arrows_scroll_up));

                            }
                        } catch (Exception e) {
                            AppLogger.logException(TAG, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Groups the three listener setups; each one returns early without an adapter, so calling this
     * before the grid exists only wires the refresh button and scroll arrow.
     */
    public final void setupViews() {
        try {
            setupModuleItemClick();
            setupClickListeners();
            setupScrollListener();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Chooses silent fetches when data is already shown and visible ones otherwise, separately for
     * modules and banners. For example stored modules but no banners give fetchModules(true) and
     * fetchBanners(false).
     */
    public final void loadInitialData() {
        try {
            if (moduleList != null && moduleList.size() > 0) {
                fetchModules(true);
            } else {
                fetchModules(false);
            }

            if (banners != null && banners.size() > 0) {
                fetchBanners(true);
            } else {
                fetchBanners(false);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Posts an adapter notification to run after the current message. Position -1 with isRemoved
     * true redraws all items; a position with true redraws that item; a position with false
     * removes it if it is above 0; -1 with false redraws all unless the adapter is empty.
     */
    public final void notifyModuleRange(final int position, final boolean isRemoved) {
        try {
            // A new Handler binds to the calling thread's looper, so the notification runs on that
            // thread after the current work finishes.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (position == -1 && isRemoved) {
                            moduleRecyclerView.getAdapter().notifyItemRangeChanged(0, moduleAdapter.getItemCount());
                        } else if (position != -1 && isRemoved) {
                            // The bound check uses >=, so a position equal to the item count still
                            // gets notified.
                            if (moduleRecyclerView.getAdapter().getItemCount() >= position) {
                                moduleRecyclerView.getAdapter().notifyItemChanged(position);
                            }
                        } else if (position != -1 && !isRemoved) {
                            // Position 0 is never removed on this path, because position must be
                            // above 0.
                            if (moduleRecyclerView.getAdapter().getItemCount() >= position
                                    && position > 0) {
                                moduleRecyclerView.getAdapter().notifyItemRemoved(position);
                            }
                        } else if (position == -1 && !isRemoved) {
                            // An empty adapter returns early, so an empty range is not notified.
                            if (moduleAdapter.getItemCount() <= 0) {
                                return;
                            }
                            moduleRecyclerView.getAdapter().notifyItemRangeChanged(0, moduleAdapter.getItemCount());
                        }
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * The host must implement ActivityCallbacks and be a MotherActivity; otherwise these casts
     * throw ClassCastException during attach. Registering this fragment on the host lets it call
     * communicate and use the fragment as its update helper.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostContext = getActivity();
        // The host activity is stored both as hostContext and as the callback interface.
        activityCallback = (ActivityCallbacks) getActivity();
        ((MotherActivity) getActivity()).appUpdateHelper = this;
        ((MotherActivity) getActivity()).homeFragmentCommunicator = this;
    }

    /**
     * All arguments are ignored; any message from the host triggers the same silent module
     * refresh, which runs only when tiles are already shown.
     */
    @Override
    public void communicate(int actionType, String message, String action, boolean isSubComponent) {
        refreshModulesIfNeeded();
    }
}
