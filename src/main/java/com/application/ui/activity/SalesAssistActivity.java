/*
 * Shows one level of a module's tag tree as a list, reading tags from a content provider and
 * refreshing them from a remote API. onCreate finds the views and reads the intent extras (module
 * id, whether this is the root level, and the parent tag id). loadProductsFromDb then queries tags
 * whose parent is "0" at the root, or parentId below it, fills products and hands them to
 * ProductAdapter. When the root level has nothing stored, fetchProducts requests the module's data
 * once; saveResponse replaces the module's tag rows at once and queues the replacement of its
 * content and file rows, and the list is then reloaded from the database. Tapping a row opens this
 * activity again one level down for tags with children, or a content screen chosen by how many
 * content rows point at the tag. Swipe-to-refresh runs a silent fetch that reloads the list only
 * when the response differs from the cached JSON.
 */
package com.application.ui.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.R;
import com.application.beans.LanguagesKeySet;
import com.application.beans.SalesAssistProduct;
import com.application.ui.view.ObservableRecyclerView;
import com.application.ui.view.ProgressWheel;
import com.application.ui.view.WrapLinearLayoutManager;
import com.application.utils.ApplicationLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiRequestTask;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.Analytics;
import unnamed.SalesAssistContentContract;
import unnamed.SalesAssistFileContract;
import unnamed.SalesAssistTagContract;
import unnamed.PortfolioCacheContract;
import unnamed.AppLogger;
import unnamed.ImageUtils;

/**
 * Each setup helper below catches and logs its own exceptions through AppLogger, so a failure in
 * one step of onCreate is logged and the later steps still run.
 */
public class SalesAssistActivity extends TypefaceActivity {
    public static final String TAG = SalesAssistActivity.class.getSimpleName();
    public Context context;
    public WrapLinearLayoutManager layoutManager;
    public FrameLayout container;
    public SwipeRefreshLayout swipeRefresh;
    public ObservableRecyclerView recyclerView;
    public ProductAdapter adapter;
    public ProgressWheel progressWheel;
    public Toolbar toolbar;
    public AppCompatTextView titleView;
    public AppCompatTextView subtitleView;
    public ImageView backButton;
    /**
     * Rows for the level on screen, in priority then id order. ProductAdapter reads this field
     * directly, so once the list exists it is refilled in place rather than replaced.
     */
    public ArrayList<SalesAssistProduct> products;
    /**
     * True for the top level, whose tags are stored with parent id "0". It is set from the
     * isFromRoot extra, which defaults to true, and it also decides whether search is offered and
     * whether an empty level triggers a fetch.
     */
    public boolean fromRoot = false;
    /**
     * Initial value only: readIntentExtras always overwrites it, with the category extra or with
     * the module display name.
     */
    public String category = AppUtils2.lookupModuleName("salesAssist");
    public String headerTitle;
    public Intent intent;
    public String moduleId;

    /**
     * Tag whose children are listed when fromRoot is false; it is read from the id extra and stays
     * null at the root.
     */
    public String parentId;
    /**
     * Set before the first automatic root fetch. loadProductsFromDb runs again after the response
     * is stored, and this flag stops it from starting another fetch if the level is still empty.
     */
    public boolean fetchRequested = false;

    /**
     * Copies every row of the tag cursor into products. Precondition: the cursor has at least one
     * row, because the do-while reads the first row without checking what moveToFirst returns;
     * loadProductsFromDb checks getCount before calling. An exception partway through is logged
     * and leaves products holding the rows read so far.
     */
    public final void readProductsFromCursor(Cursor cursor) {
        try {
            int idIndex = cursor.getColumnIndex("_sales_assist_tag_id"),
                    nameIndex = cursor.getColumnIndex("_sales_assist_tag_name"),
                    priorityIndex = cursor.getColumnIndex("_sales_assist_tag_priority"),
                    fileThumbLinkIndex = cursor.getColumnIndex("_sales_assist_tag_file_link"),
                    fileThumbPathIndex = cursor.getColumnIndex("_sales_assist_tag_file_path");
            // Clearing instead of reallocating keeps the same list object that an existing adapter
            // already counts and binds from.
            if (products == null)
                products = new ArrayList<>();
            else
                products.clear();

            cursor.moveToFirst();
            SalesAssistProduct product;
            do {
                product = new SalesAssistProduct();
                product.setmTagId(cursor.getString(idIndex));
                product.setmTagName(cursor.getString(nameIndex));
                product.setmFilePath(cursor.getString(fileThumbPathIndex));
                product.setmFileLink(cursor.getString(fileThumbLinkIndex));
                product.setmPriority(cursor.getString(priorityIndex));
                products.add(product);
            } while (cursor.moveToNext());
        } catch (Exception e1) {
            AppLogger.logException(TAG, e1);
        }
    }

    public final void setupToolbar() {
        try {
            // Styles the toolbar found by initToolbarViews, so it must run after that method.
            ImageUtils.getInstance(this).applyToolbarTheme(this, this, toolbar);
        } catch (Exception e1) {
            AppLogger.logException(TAG, e1);
        }
    }

    /**
     * Returns true only when at least one tag was found and shown. Otherwise it returns false. At
     * the root with nothing stored it also starts a visible fetch, but only the first time; below
     * the root it does nothing more. It runs from initRecyclerView and again after each stored
     * response.
     */
    public final boolean loadProductsFromDb() {
        try {
            Cursor cursor = null;
            // Root rows match parent id "0", which saveResponse writes for a ParentTagID of
            // "null". Deeper levels match parentId. Both queries also filter on moduleId and sort
            // by priority and then by tag id.
            if (fromRoot) {
                cursor = getContentResolver().query(SalesAssistTagContract.CONTENT_URI, null, "_sales_assist_tag_parent_id=? AND _sales_assist_tag_module_id=?", new String[]{"0", moduleId}, "_sales_assist_tag_priority ASC, _sales_assist_tag_id ASC");
            } else {
                cursor = getContentResolver().query(SalesAssistTagContract.CONTENT_URI, null, "_sales_assist_tag_parent_id=? AND _sales_assist_tag_module_id=?", new String[]{parentId, moduleId}, "_sales_assist_tag_priority ASC, _sales_assist_tag_id ASC");
            }
            // The cursor is closed on every branch. An empty or null cursor falls through to the
            // fetch check below.
            if (cursor != null && cursor.getCount() > 0) {
                readProductsFromCursor(cursor);
                if (products.size() > 0) {
                    showProducts();
                    cursor.close();
                    return true;
                } else {
                    cursor.close();
                }
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // nothing stored yet for the root level, fetch from the server once
                if (fromRoot && !fetchRequested) {
                    fetchRequested = true;
                    boolean isSilentRefresh = false;
                    fetchProducts(isSilentRefresh);
                }
            }
        } catch (Exception e1) {
            AppLogger.logException(TAG, e1);
        }
        return false;
    }

    /**
     * Requests the module's data for the current user. With isSilentRefresh false, it swaps the
     * list for the progress wheel, stores the response, reloads the list and inserts a new cache
     * row. With true, the list stays visible and the tables are still rewritten, but the list only
     * reloads when the response differs from the cached JSON. When no network is available nothing
     * happens at all, including stopping the swipe indicator.
     */
    public final void fetchProducts(boolean isSilentRefresh) {

        try {
            if (AppUtils2.isNetworkAvailable()) {
                if (!isSilentRefresh) {
                    // Only the visible fetch hides the list. A silent refresh keeps the current
                    // rows on screen while the swipe indicator spins.
                    progressWheel.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // do background api call and fetch the content
                String url = "https://broadcast.example/api/broadcast/posts/" + moduleId + "/" + ApplicationLoader.getInstance().getPreferences().getUserId();
                // start new async task
                ApiRequestTask task = new ApiRequestTask(this, false, LanguagesKeySet.getInstance().getApp_loader_requesting(ApplicationLoader.getInstance().getResources().getString(R.string.app_loader_requesting)), null, url, 0, TAG);
                if (AppUtils.supportsThreadPoolExecutor()) {
                    // execute on thread pool executor (parallel threading)
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                } else {
                    // execute using default single threading
                    task.execute();
                }
                task.setCallback(new ApiRequestTask.LoginRequestCallback() {
                    @Override
                    public void onResponse(String data) {
                        try {
                            // check if response has success
                            if (AppUtils2.isSuccessResponse(data)) {
                                // parse the data
                                saveResponse(data);
                                // Visible load: after the reload, every response is added to the
                                // cache as a new row tagged ProductPortfolio_ plus moduleId. Later
                                // silent refreshes compare against that row.
                                if (!isSilentRefresh) {
                                    loadProductsFromDb();
                                    // cache raw json into db
                                    ContentValues values = new ContentValues();
                                    values.put("_json", data);
                                    values.put("_tag", "ProductPortfolio_" + moduleId);
                                    values.put("_timeStamp", System.currentTimeMillis());
                                    SalesAssistActivity.this.getContentResolver().insert(PortfolioCacheContract.CONTENT_URI, values);
                                    // hide refresh popup ui
                                    progressWheel.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);

                                } else if (isSilentRefresh) {
                                    // Silent path: reads the first cached row for this module. A
                                    // missing row or an empty cached JSON means no cache update,
                                    // no message and no reload, even though saveResponse has
                                    // already rewritten the tables.
                                    Cursor cursor = SalesAssistActivity.this.getContentResolver().query(PortfolioCacheContract.CONTENT_URI, null, "_tag=?", new String[]{String.valueOf("ProductPortfolio_" + moduleId)}, null);
                                    if (cursor != null && cursor.getCount() > 0) {
                                        cursor.moveToFirst();
                                        String json = cursor.getString(cursor.getColumnIndex("_json"));
                                        // The comparison ignores case, so a response that differs
                                        // from the cached JSON only in letter case counts as
                                        // unchanged and triggers no reload.
                                        if (!TextUtils.isEmpty(json) && !data.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("_json")))) {
                                            ContentValues values = new ContentValues();
                                            values.put("_json", data);
                                            values.put("_tag", "ProductPortfolio_" + moduleId);
                                            values.put("_timeStamp", System.currentTimeMillis());
                                            SalesAssistActivity.this.getContentResolver().update(PortfolioCacheContract.CONTENT_URI, values, "_tag=?", new String[]{"ProductPortfolio_" + moduleId});
                                            // update ui with latest data
                                            AppUtils.showMessage(SalesAssistActivity.this, LanguagesKeySet.getInstance().getApp_product_portfolio_content_refreshed("Content Refreshed!"));
                                            loadProductsFromDb();
                                        }
                                    }
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }
                            // check if response has any message
                            if (!TextUtils.isEmpty(AppUtils2.getResponseMessage(data))) {
                                AppUtils.showMessage(SalesAssistActivity.this, AppUtils2.getResponseMessage(data));
                            }
                            // hide swipe refresh ui (progress popup)
                            progressWheel.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            swipeRefresh.setRefreshing(false);
                        } catch (Exception e1) {
                            AppLogger.logException(TAG, e1);
                        }
                    }
                });
            }
        } catch (Exception e1) {
            AppLogger.logException(TAG, e1);
        }
    }

    /**
     * Must run before readIntentExtras, which writes into titleView and subtitleView found here.
     * The subtitle set in this method is overwritten by readIntentExtras, which runs next in
     * onCreate.
     */
    public final void initToolbarViews() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            titleView = (AppCompatTextView) findViewById(R.id.toolbar_title);
            backButton = (ImageView) findViewById(R.id.back_button);
            subtitleView = (AppCompatTextView) findViewById(R.id.toolbar_sub_title);
            subtitleView.setText(AppUtils2.getModuleDisplayName("ProductPortfolio", moduleId));
            setSupportActionBar(toolbar);
        } catch (Exception e1) {
            AppLogger.logException(TAG, e1);
        }
    }

    /**
     * Finds the list views and attaches the layout manager, then loads the current level. This
     * depends on readIntentExtras having already set fromRoot, moduleId and parentId. The adapter
     * is not attached here; showProducts attaches it once rows exist.
     */
    public final void initRecyclerView() {
        try {
            container = (FrameLayout) findViewById(R.id.queryItem_container);
            swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.productportfolio_swipe_refresh_widget);
            recyclerView = (ObservableRecyclerView) findViewById(R.id.recycler_view);
            progressWheel = (ProgressWheel) findViewById(R.id.swipe_progressbar);
            context = this;
            layoutManager = new WrapLinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            loadProductsFromDb();
        } catch (Exception e1) {
            AppLogger.logException(TAG, e1);
        }
    }

    /**
     * True when at least one stored tag of this module names id as its parent. openItem uses it to
     * choose between opening another level and opening content. Query errors are logged and give
     * false.
     */
    public final boolean hasChildren(String id) {
        boolean hasChildren = false;
        try {
            Cursor cursor = getContentResolver().query(SalesAssistTagContract.CONTENT_URI, null, "_sales_assist_tag_parent_id=? AND _sales_assist_tag_module_id=?", new String[]{id, moduleId}, "_sales_assist_tag_priority ASC, _sales_assist_tag_id ASC");
            if (cursor != null && cursor.getCount() > 0) {
                hasChildren = true;
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e1) {
            AppLogger.logException(TAG, e1);
        }
        return hasChildren;
    }

    /**
     * Stores each tag of the array for moduleId and then recurses into its Children array, so
     * trees of any depth are written depth-first, each child right after its parent. A Children
     * value that is missing or is not an array throws at getJSONArray, and that tag's subtree is
     * skipped without logging. A failure on a tag's own fields ends the loop for the rest of this
     * array through the outer catch.
     */
    public final void insertTags(JSONArray jChildInnerTagArray) {
        try {
            JSONObject jObj;
            for (int i = 0; i < jChildInnerTagArray.length(); i++) {
                jObj = jChildInnerTagArray.getJSONObject(i);
                String iconLink = null;
                // IconID may be absent, null, or lack IconRemoteURL. Each of these cases leaves
                // iconLink null; only a null IconID is logged.
                if (jObj.has("IconID")) {
                    if (!jObj.isNull("IconID")) {
                        JSONObject jImageNode = jObj.getJSONObject("IconID");
                        if (jImageNode.has("IconRemoteURL") && !jImageNode.isNull("IconRemoteURL")) {
                            iconLink = jImageNode.getString("IconRemoteURL");
                        }
                    } else {
                        AppLogger.log(TAG, "IconID object Missing in mJSONChildInnerTagObj : " + jObj);
                    }
                }

                ContentValues v = new ContentValues();
                v.put("_sales_assist_tag_id", jObj.getString("TagID"));
                v.put("_sales_assist_module_id", jObj.getString("ModuleID"));
                v.put("_sales_assist_tag_name", jObj.getString("TagName"));
                v.put("_sales_assist_tag_priority", jObj.getString("Priority"));
                // A ParentTagID whose text is "null" in any letter case is stored as "0", the
                // parent id that root queries look for. Any other value is stored unchanged, so a
                // child of tag 12 is stored with parent "12".
                v.put("_sales_assist_tag_parent_id", jObj.getString("ParentTagID").equalsIgnoreCase("null") ? "0" : jObj.getString("ParentTagID"));
                v.put("_sales_assist_tag_file_link", iconLink);
                // The local path is built from the file name of the icon URL with type code 0.
                // bindItemView checks this path before downloading.
                v.put("_sales_assist_tag_file_path", AppUtils2.buildDownloadPath(0, false, iconLink == null ? null : AppUtils2.getFileNameFromPath(iconLink)));
                // Two module columns are filled: _sales_assist_module_id from the JSON, and
                // _sales_assist_tag_module_id from moduleId. Every tag query and delete in this
                // class filters on the second one.
                v.put("_sales_assist_tag_module_id", moduleId);
                SalesAssistActivity.this.getContentResolver().insert(SalesAssistTagContract.CONTENT_URI, v);
                try {
                    // insert the nested child tags
                    JSONArray jsonChildTagsArray = jObj.getJSONArray("Children");
                    insertTags(jsonChildTagsArray);

                } catch (Exception e) {
                    // tags without children are skipped
                }

            }
        } catch (Exception e) {
            try {
                AppLogger.logException(TAG, e);
            } catch (Exception e1) {
                AppLogger.logException(TAG, e1);
            }
        }
    }

    /**
     * Replaces this module's stored data with a response. The meta Tags tree is written right away
     * on the calling thread. The data array of content items and their files is written later, by
     * a task posted to AppUtils2.backgroundQueue. A non-success response returns before anything
     * is deleted, and a failure in the tag section is logged without stopping the content section
     * from being queued.
     */
    public void saveResponse(final String data) {

        JSONObject json;
        try {
            if (!AppUtils2.isSuccessResponse(data)) return;
            json = new JSONObject(data);
            try {
                JSONObject jsonMetaObj = json.getJSONObject("meta");
                // Only moduleId's tags are removed. If meta or Tags is missing, this line throws
                // first and the stored tags stay as they were.
                JSONArray jsonTags = jsonMetaObj.getJSONArray("Tags");
                // remove old tags from DB if available
                SalesAssistActivity.this.getContentResolver().delete(SalesAssistTagContract.CONTENT_URI, "_sales_assist_tag_module_id=?", new String[]{moduleId});
                // insert tags into db
                for (int i = 0; i < jsonTags.length(); i++) {
                    // The top level and the first Children level are inserted by the explicit
                    // loops here; levels below those go through insertTags. A missing field on a
                    // top-level tag ends the whole tag loop through the catch around this section.
                    JSONObject jsonTagObj = jsonTags.getJSONObject(i);
                    String iconLink = null;
                    if (jsonTagObj.has("IconID")) {
                        if (!jsonTagObj.isNull("IconID")) {
                            JSONObject jImageNode = jsonTagObj.getJSONObject("IconID");
                            if (jImageNode.has("IconRemoteURL") && !jImageNode.isNull("IconRemoteURL")) {
                                iconLink = jImageNode.getString("IconRemoteURL");
                            }
                        } else {
                            AppLogger.log(TAG, "IconID object Missing in mJSONTagObj : " + jsonTagObj);
                        }
                    }
                    /** Insert parent tag id into db (Parent id should be "0" for parent node and logic will store the parent id accordingly) */
                    ContentValues v = new ContentValues();
                    v.put("_sales_assist_tag_id", jsonTagObj.getString("TagID"));
                    v.put("_sales_assist_module_id", jsonTagObj.getString("ModuleID"));
                    v.put("_sales_assist_tag_name", jsonTagObj.getString("TagName"));
                    v.put("_sales_assist_tag_priority", jsonTagObj.getString("Priority"));
                    v.put("_sales_assist_tag_parent_id", jsonTagObj.getString("ParentTagID").equalsIgnoreCase("null") ? "0" : jsonTagObj.getString("ParentTagID"));
                    v.put("_sales_assist_tag_file_link", iconLink);
                    v.put("_sales_assist_tag_file_path", AppUtils2.buildDownloadPath(0, false, iconLink == null ? null : AppUtils2.getFileNameFromPath(iconLink)));
                    v.put("_sales_assist_tag_module_id", moduleId);
                    SalesAssistActivity.this.getContentResolver().insert(SalesAssistTagContract.CONTENT_URI, v);
                    try {
                        //insert parent tag id into db (firstchild - "1st Parent ID")
                        String mJSONChildTagArrValue = jsonTagObj.get("Children") + "";
                        if (!TextUtils.isEmpty(mJSONChildTagArrValue) && !mJSONChildTagArrValue.equalsIgnoreCase("null")) {
                            JSONArray jsonChildTagsArray = jsonTagObj.getJSONArray("Children");
                            for (int j = 0; j < jsonChildTagsArray.length(); j++) {
                                JSONObject jsonChildTagObj = jsonChildTagsArray.getJSONObject(j);
                                iconLink = null;
                                if (jsonChildTagObj.has("IconID")) {
                                    if (!jsonChildTagObj.isNull("IconID")) {
                                        JSONObject jImageNode = jsonChildTagObj.getJSONObject("IconID");
                                        if (jImageNode.has("IconRemoteURL") && !jImageNode.isNull("IconRemoteURL")) {
                                            iconLink = jImageNode.getString("IconRemoteURL");
                                        }
                                    } else {
                                        AppLogger.log(TAG, "IconID object Missing in mJSONChildTagObj : " + jsonChildTagObj);
                                    }

                                }

                                ContentValues values = new ContentValues();
                                values.put("_sales_assist_tag_id", jsonChildTagObj.getString("TagID"));
                                values.put("_sales_assist_module_id", jsonChildTagObj.getString("ModuleID"));
                                values.put("_sales_assist_tag_name", jsonChildTagObj.getString("TagName"));
                                values.put("_sales_assist_tag_priority", jsonChildTagObj.getString("Priority"));
                                values.put("_sales_assist_tag_parent_id", jsonChildTagObj.getString("ParentTagID").equalsIgnoreCase("null") ? "0" : jsonChildTagObj.getString("ParentTagID"));
                                values.put("_sales_assist_tag_file_link", iconLink);
                                values.put("_sales_assist_tag_file_path", AppUtils2.buildDownloadPath(0, false, iconLink == null ? null : AppUtils2.getFileNameFromPath(iconLink)));
                                values.put("_sales_assist_tag_module_id", moduleId);
                                SalesAssistActivity.this.getContentResolver().insert(SalesAssistTagContract.CONTENT_URI, values);

                                // Failures in a child's subtree are logged here per child, so the
                                // remaining children of the same tag are still stored.
                                try {
                                    // Insert parent tag id into db (Inner Child ID)
                                    String mJSONChildInnerTagArrValue = jsonChildTagObj.get("Children") + "";
                                    if (!TextUtils.isEmpty(mJSONChildInnerTagArrValue) && !mJSONChildInnerTagArrValue.equalsIgnoreCase("null") && !mJSONChildInnerTagArrValue.equalsIgnoreCase("")) {
                                        JSONArray jsonChildInnerTagsArray = jsonChildTagObj.getJSONArray("Children");
                                        insertTags(jsonChildInnerTagsArray);

                                    }
                                } catch (Exception e) {
                                    AppLogger.logException(TAG, e);
                                }
                            }

                        }
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                }

            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
            // Kept in a final local so the posted Runnable can read the parsed object after this
            // method returns.
            final JSONObject b = json;
            AppUtils2.backgroundQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // A response with no data array leaves the content and file tables untouched,
                    // because the return comes before their deletes.
                    JSONArray data = null;
                    try {
                        data = b.getJSONArray("data");
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                        return;
                    }
                    try {
                        // Both tables are cleared of moduleId's rows before refilling.
                        SalesAssistActivity.this.getContentResolver().delete(SalesAssistContentContract.CONTENT_URI, "_sales_assist_module_id=?", new String[]{moduleId});
                        SalesAssistActivity.this.getContentResolver().delete(SalesAssistFileContract.CONTENT_URI, "_sales_assist_file_module_id=?", new String[]{moduleId});
                        // A missing field on a content item ends this loop through the outer
                        // catch, so later items are not stored. FileInfo errors are caught per
                        // item and do not end it.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("_sales_assist_id", obj.getString("ContentID"));
                            values.put("_sales_assist_title", obj.getString("ContentTitle"));
                            values.put("_sales_assist_desc", obj.getString("ContentText"));
                            values.put("_sales_assist_tag_id", obj.getString("ParentTagID"));
                            values.put("_sales_assist_priority", obj.getString("Priority"));
                            values.put("_sales_assist_module_id", moduleId);

                            try {
                                // Same null test as for Children: an absent FileInfo throws and is
                                // logged, and a JSON null is skipped.
                                String fileObjStr = obj.get("FileInfo") + "";
                                if (!TextUtils.isEmpty(fileObjStr) && !fileObjStr.equalsIgnoreCase("null")) {
                                    JSONArray fileList = obj.getJSONArray("FileInfo");
                                    for (int j = 0; j < fileList.length(); j++) {
                                        JSONObject fileObj = fileList.getJSONObject(j);
                                        ContentValues v = new ContentValues();
                                        // The file row's tag id column holds the ContentID. This
                                        // links each file to its content row rather than to a tag.
                                        v.put("_sales_assist_file_tag_id", obj.getString("ContentID"));
                                        v.put("_sales_assist_file_id", fileObj.getString("FileID"));
                                        v.put("_sales_assist_file_type", fileObj.getString("Type"));
                                        v.put("_sales_assist_file_link", fileObj.getString("RemoteURL"));
                                        v.put("_sales_assist_file_thumb_file_link", fileObj.getString("ThumbnailURL"));
                                        v.put("_sales_assist_file_size", fileObj.getString("Size"));
                                        v.put("_sales_assist_file_name", fileObj.getString("Name"));
                                        v.put("_sales_assist_file_is_shareable", fileObj.getString("IsShareable"));
                                        v.put("_sales_assist_file_module_id", moduleId);
                                        // The code derived from Type is used for both local paths,
                                        // so a file and its thumbnail paths are built with the
                                        // same type.
                                        int type = AppUtils2.getTypeCode(fileObj.getString("Type"));
                                        v.put("_sales_assist_file_path", AppUtils2.buildDownloadPath(type, false, AppUtils2.getFileNameFromPath(fileObj.getString("RemoteURL"))));
                                        v.put("_sales_assist_file_thumb_file_path", AppUtils2.buildDownloadPath(type, false, AppUtils2.getFileNameFromPath(fileObj.getString("ThumbnailURL"))));
                                        v.put("_sales_assist_file_meta", fileObj.getString("Name").equalsIgnoreCase("Video") ? fileObj.getString("Duration") : fileObj.getString("Duration"));
                                        SalesAssistActivity.this.getContentResolver().insert(SalesAssistFileContract.CONTENT_URI, v);
                                    }
                                }
                            } catch (Exception e) {
                                AppLogger.logException(TAG, e);
                            }
                            // The content row is inserted after its files, and it is still
                            // inserted when file parsing failed partway; files stored before the
                            // failure remain.
                            SalesAssistActivity.this.getContentResolver().insert(SalesAssistContentContract.CONTENT_URI, values);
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
     * Attaches the adapter and divider decoration on the first call only. Later calls go through
     * notifyAdapter(-1, true), which posts notifyDataSetChanged. Either way the list is shown and
     * the progress wheel hidden. It is only called once products holds rows, which getItemCount
     * relies on.
     */
    public final void showProducts() {
        try {
            if (adapter == null) {
                adapter = new ProductAdapter();
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setHasFixedSize(false);
                recyclerView.setAdapter(adapter);
                // The decoration is added only in this first-call branch, so reloads do not stack
                // extra dividers. The adapter doubles as the visibility provider.
                recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(AppUtils2.getDefaultColor()).sizeResId(R.dimen.divider_height).margin(48, 48).visibilityProvider(adapter).build());
            } else {
                notifyAdapter(-1, true);
            }
            recyclerView.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
        } catch (Exception e1) {
            AppLogger.logException(TAG, e1);
        }
    }

    @Override
    public boolean onPrepareOptionsPanel(View featureId, Menu menu) {
        try {
            // Search is offered only at the root. readIntentExtras invalidates the menu, so this
            // runs again once fromRoot is known.
            if (fromRoot) {
                menu.findItem(R.id.action_search).setVisible(true);
            } else {
                menu.findItem(R.id.action_search).setVisible(false);
            }
        } catch (Exception e1) {
            AppLogger.logException(TAG, e1);
        }
        return super.onPrepareOptionsPanel(featureId, menu);
    }

    public final void setupSwipeColors() {
        try {
            // Five fixed colours cycle in the swipe indicator.
            swipeRefresh.setColorSchemeColors(Color.parseColor("#FD3F1F"), Color.parseColor("#FFCD00"), Color.parseColor("#8F46AD"), Color.parseColor("#02B86B"), Color.parseColor("#008CED"));
        } catch (Exception e1) {
            AppLogger.logException(TAG, e1);
        }
    }

    public final void setupRefreshListener() {
        try {
            // Every pull goes through refreshIfLoaded, which decides between a silent fetch and
            // just stopping the indicator.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        refreshIfLoaded();
                    } catch (Exception e1) {
                        AppLogger.logException(TAG, e1);
                    }

                }
            });
        } catch (Exception e1) {
            AppLogger.logException(TAG, e1);
        }
    }

    public final void setupListeners() {
        try {
            // Back arrow in the custom toolbar: closes the screen with the same exit transition as
            // the system back action and the home item.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    AppUtils.applyExitTransition(SalesAssistActivity.this);

                }
            });
            setupSwipeColors();
            setupRefreshListener();
        } catch (Exception e1) {
            AppLogger.logException(TAG, e1);
        }
    }

    /**
     * Starts a silent fetch only when a list is already shown and the network is up. Otherwise it
     * only stops the swipe indicator, which fetchProducts would not do when offline.
     */
    public final void refreshIfLoaded() {
        try {
            if (products != null && products.size() > 0 && AppUtils2.isNetworkAvailable()) {
                // silent refresh
                boolean isSilentRefresh = true;
                fetchProducts(isSilentRefresh);
            } else {
                swipeRefresh.setRefreshing(false);
            }
        } catch (Exception e1) {
            AppLogger.logException(TAG, e1);
        }
    }

    // a position of -1 refreshes the whole list
    public final void notifyAdapter(final int position, final boolean reload) {
        try {
            // A Handler created here posts to the calling thread's looper, so the notification
            // runs after the current call returns instead of during it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Position -1 with reload reloads the whole data set, and -1 without reload
                        // on a non-empty list passes the range 0 to getItemCount(). A position without reload is
                        // passed only when it lies between 1 and the item count. A position with
                        // reload is passed only when it does not exceed the item count.
                        if (position == -1 || !reload) {
                            if (position == -1 && reload) {
                                recyclerView.getAdapter().notifyDataSetChanged();
                            } else if (position != -1 && !reload) {
                                // For example, with five items, position 5 without reload calls
                                // notifyItemRemoved(5), while position 0 does nothing.
                                if (recyclerView.getAdapter().getItemCount() >= position && position > 0) {
                                    recyclerView.getAdapter().notifyItemRemoved(position);
                                }
                            } else {
                                if (adapter.getItemCount() <= 0) {
                                    return;
                                }
                                recyclerView.getAdapter().notifyItemRangeChanged(0, adapter.getItemCount());
                            }

                        } else if (recyclerView.getAdapter().getItemCount() >= position) {
                            recyclerView.getAdapter().notifyItemChanged(position);
                        }
                    } catch (Exception e1) {
                        AppLogger.logException(TAG, e1);
                    }

                }
            });
        } catch (Exception e1) {
            AppLogger.logException(TAG, e1);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            finish();
            AppUtils.applyExitTransition(this);
        } catch (Exception e1) {
            AppLogger.logException(TAG, e1);
        }
    }

    /**
     * Order matters: views are found before readIntentExtras writes the titles; extras are read
     * before initRecyclerView queries by moduleId and parentId; and the swipe handlers are
     * attached after initRecyclerView finds the layout. At the root, refreshIfLoaded then silently
     * refreshes a list loaded from storage. When nothing was stored, loadProductsFromDb has
     * already started a visible fetch instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_sales_assist);
            onReady();
            initToolbarViews();
            readIntentExtras();
            initRecyclerView();
            setupListeners();
            setupToolbar();
            if (fromRoot)
                refreshIfLoaded();
        } catch (Exception e1) {
            AppLogger.logException(TAG, e1);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            AppUtils.applyExitTransition(this);
            return true;
        }
        if (id == R.id.action_search) {
            // Search is limited to this module through moduleFilter and moduleId, and category is
            // sent as the fixed key salesAssist rather than the displayed category.
            Intent searchIntent = new Intent(this, SearchActivity.class);
            searchIntent.putExtra("category", "salesAssist");
            searchIntent.putExtra("moduleFilter", true);
            searchIntent.putExtra("moduleId", moduleId);
            startActivity(searchIntent);
            AppUtils.applyEnterTransition(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Missing or empty title and category extras fall back to the module's display name.
     * isFromRoot defaults to true, so an intent without it opens the root level and parentId stays
     * null.
     */
    public final void readIntentExtras() {
        try {
            intent = getIntent();
            headerTitle = intent.getStringExtra("title");
            category = intent.getStringExtra("category");
            moduleId = intent.getStringExtra("moduleId");
            if (TextUtils.isEmpty(category))
                category = AppUtils2.getModuleDisplayName("ProductPortfolio", moduleId);
            fromRoot = intent.getBooleanExtra("isFromRoot", true);
            if (!fromRoot) parentId = intent.getStringExtra("id");
            if (TextUtils.isEmpty(headerTitle))
                headerTitle = AppUtils2.getModuleDisplayName("ProductPortfolio", moduleId);
            titleView.setText(category);
            subtitleView.setText(headerTitle);
            // Re-runs onPrepareOptionsPanel now that fromRoot is known, so search visibility
            // matches the level.
            supportInvalidateOptionsMenu();
        } catch (Exception e1) {
            AppLogger.logException(TAG, e1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Analytics.trackScreen("SalesAssist List", this);
        } catch (Exception e1) {
            AppLogger.logException(TAG, e1);
        }
    }

    /**
     * Binds products into rows of a single view type. getItemCount reads the activity's products
     * field, so this adapter must not be attached before that list exists. shouldHideDivider
     * returning false keeps a divider under every row.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FlexibleDividerDecoration.VisibilityProvider {
        public final String TAG = ProductAdapter.class.getSimpleName();
        public final int itemViewType = 0;
        public LayoutInflater inflater;

        public ProductAdapter() {
            inflater = LayoutInflater.from(SalesAssistActivity.this);
        }

        @Override
        public int getItemViewType(int position) {
            return getItemViewTypeAt(position);
        }

        public int getItemViewTypeAt(int position) {
            return 0;
        }

        @Override
        public boolean shouldHideDivider(int position, RecyclerView recyclerView) {
            return false;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.row_sales_assist_item, parent, false);
            return new ItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                bindItemView(holder, position);
            }
        }

        /**
         * Uses the saved icon file when it exists. Otherwise Picasso downloads the icon link; a
         * successful download is saved to the tag's file path, and a failed one shows the
         * placeholder image. The row's progress wheel shows only while a download is being
         * prepared.
         */
        public final void bindItemView(final RecyclerView.ViewHolder rowItemHolder, final int position) {
            try {
                final ItemViewHolder holder = (ItemViewHolder) rowItemHolder;
                holder.titleView.setText(products.get(position).getmTagName());
                // The click opens the item at the position bound here.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openItem(position);
                    }
                });
                final String filePath = products.get(position).getmFilePath();
                AppLogger.log(TAG, "mFile Path : " + filePath);
                if (AppUtils2.fileExists(filePath)) {
                    holder.imageView.setImageURI(Uri.parse(filePath));
                    holder.progressWheel.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                } else {
                    AppLogger.log(TAG, "mDownloading Link : " + products.get(position).getmFileLink());
                    Picasso.get().load(products.get(position).getmFileLink()).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap loadedImage, Picasso.LoadedFrom from) {
                            try {
                                // Saving under the row's file path lets the next bind of this tag
                                // take the local-file branch instead of downloading again.
                                AppUtils2.saveBitmap(loadedImage, products.get(position).getmFilePath());
                                holder.imageView.setImageBitmap(loadedImage);
                                holder.progressWheel.setVisibility(View.GONE);
                                holder.imageView.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onBitmapFailed(Exception error, Drawable errorDrawable) {
                            try {
                                holder.imageView.setImageResource(R.drawable.image_placeholder_image);
                                holder.progressWheel.setVisibility(View.GONE);
                                holder.imageView.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            holder.imageView.setVisibility(View.GONE);
                        }
                    });
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }

        @Override
        public int getItemCount() {
            return products.size();

        }

        /**
         * Opens the next screen for a row. A tag with child tags opens this activity one level
         * down. Otherwise the number of content rows pointing at the tag chooses the screen, and
         * with no content a message is shown and no transition is played.
         */
        public final void openItem(int position) {
            try {
                boolean childAvailable = hasChildren(products.get(position).getmTagId());
                Intent intent = null;
                boolean detail = false;
                if (childAvailable) {
                    // The child level is keyed by this tag's id, which the new instance reads as
                    // parentId because isFromRoot is false.
                    intent = new Intent(SalesAssistActivity.this, SalesAssistActivity.class);
                    intent.putExtra("isFromRoot", false);
                    intent.putExtra("id", products.get(position).getmTagId());
                    intent.putExtra("title", products.get(position).getmTagName());
                    intent.putExtra("moduleId", moduleId);
                    startActivity(intent);
                } else {
                    // More than one content row opens SalesAssistProductActivity with the tag id.
                    // Exactly one opens SalesAssistFullDetailActivity with that row's content id.
                    // None leaves intent null. For example, three rows lead to the list screen
                    // with detail set.
                    Cursor cursor = SalesAssistActivity.this.getContentResolver().query(SalesAssistContentContract.CONTENT_URI, null, "_sales_assist_tag_id=?", new String[]{products.get(position).getmTagId()}, "_sales_assist_tag_id ASC");
                    if (cursor != null && cursor.getCount() > 1) {
                        intent = new Intent(SalesAssistActivity.this, SalesAssistProductActivity.class);
                        intent.putExtra("id", products.get(position).getmTagId());
                        detail = true;
                    } else if (cursor != null && cursor.getCount() > 0) {
                        intent = new Intent(SalesAssistActivity.this, SalesAssistFullDetailActivity.class);
                        // A second query reads the single matching row's _sales_assist_id; the
                        // first cursor is only used for its count.
                        Cursor detailCursor = SalesAssistActivity.this.getContentResolver().query(SalesAssistContentContract.CONTENT_URI, null, "_sales_assist_tag_id=?", new String[]{products.get(position).getmTagId()}, null);
                        if (detailCursor != null && detailCursor.getCount() > 0) {
                            detailCursor.moveToFirst();
                            intent.putExtra("id", detailCursor.getString(detailCursor.getColumnIndex("_sales_assist_id")));
                        }
                        if (detailCursor != null) {
                            detailCursor.close();
                        }
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                    if (intent != null) {
                        intent.putExtra("title", products.get(position).getmTagName());
                        intent.putExtra("category", category);
                        intent.putExtra("moduleId", moduleId);
                        // Only the multi-row screen gets headerTitle as its category; the
                        // single-item screen keeps category.
                        if (detail) {
                            intent.putExtra("title", products.get(position).getmTagName());
                            intent.putExtra("category", headerTitle);
                        }
                        startActivity(intent);
                    } else {
                        AppUtils.showMessage(SalesAssistActivity.this, LanguagesKeySet.getInstance().getApp_product_portfolio_no_content_found("No content found!"));
                        // Returning here skips the enter transition, since no activity was
                        // started.
                        return;
                    }
                }
                // Reached for both the child-level branch and the content branches that started an
                // activity.
                AppUtils.applyEnterTransition(SalesAssistActivity.this);
            } catch (Exception e1) {
                AppLogger.logException(TAG, e1);
            }
        }

        /**
         * Holds the title, thumbnail, per-row progress wheel and clickable layout of
         * row_sales_assist_item, found once per inflated row.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public AppCompatTextView titleView;
            public ImageView imageView;
            public ProgressWheel progressWheel;
            public LinearLayout itemLayout;

            public ItemViewHolder(View view) {
                super(view);
                titleView = (AppCompatTextView) view.findViewById(R.id.textTitle);
                imageView = (ImageView) view.findViewById(R.id.imageThumbnail);
                progressWheel = (ProgressWheel) view.findViewById(R.id.content_progress);
                itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
            }
        }

    }

}
