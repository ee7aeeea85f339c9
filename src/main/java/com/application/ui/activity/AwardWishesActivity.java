/*
 * Shows one award's wishes in two tabs, people who congratulated and people who sent messages,
 * filled from a content provider through cursor loaders. onCreate reads the award id and optional
 * module id from the intent, builds the toolbar and view pager, then reads the two action ids.
 * When the network is up, a background task fetches both lists from the statistics endpoint,
 * replaces the stored rows for each action, and then starts loader 1. Offline, loader 1 starts at
 * once on whatever is already stored. Loader ids 1 and 2 map to pages 0 and 1, and each loaded
 * cursor is handed to the fragment on its page.
 */
package com.application.ui.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.LanguagesKeySet;
import com.application.utils.ApplicationLoader;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.AwardDataContract;
import unnamed.AwardPagerAdapter;
import unnamed.CongratulatedFragment;
import unnamed.CursorFragment;
import unnamed.LoadingDialog;
import unnamed.MessagesFragment;
import unnamed.ServerApi;

/**
 * The activity acts both as the pager's page listener and as the callbacks for both cursor
 * loaders, so page changes and loaded data meet in the same fields.
 */
public class AwardWishesActivity extends TypefaceActivity implements ViewPager.OnPageChangeListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Used as the log tag and passed as the tag argument of every server request made here.
     */
    public static final String TAG = "AwardWishesActivity";
    private Toolbar toolbar;

    private AwardPagerAdapter pagerAdapter;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private LoadingDialog progressDialog;

    private String awardId;

    private String congratulateActionId;

    private String messageActionId;

    /**
     * Stays "-1" when the intent has no moduleId extra, and that value then goes into the request
     * URL as is.
     */
    private String moduleId = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award_wishes);

        /*
         * read intent extras
         */
        readIntentExtras();

        /*
         * init views
         */
        initViews();

        /*
         * fetch statistics
         */
        fetchStatistics();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();

            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // The title is set again on every resume because its text comes from the language key set,
        // with the string resource as fallback.
        super.onResume();

        /*
         * update title
         */
        updateTitle();
    }

    /**
     * method used to fetch statistics from server
     */
    private void fetchStatistics() {

        try {

            // Both action ids must be set before the task builds its URLs and before any loader
            // uses them as selection arguments, so they are read ahead of the network check.
            congratulateActionId = Actions.getInstance().getCongratulate();
            messageActionId = Actions.getInstance().getMessage();

            // Without a network the task never runs, so the stored data is loaded directly.
            if (AppUtils2.isNetworkAvailable()) {

                // On executors that allow it, the task runs on the shared thread pool so it is not
                // queued behind other serial AsyncTasks.
                if (AppUtils.supportsThreadPoolExecutor()) {
                    new StatisticsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                } else {
                    new StatisticsTask().execute();
                }

            } else {
                // Loader id 1 feeds page 0, the congratulated list.
                getSupportLoaderManager().initLoader(1, null, this);
            }

        } catch (Exception e) {
            AppLogger.logException(AwardWishesActivity.TAG, e);
        }
    }

    /**
     * this task fetch statistics from server
     */
    private class StatisticsTask extends AsyncTask<Void, Void, Void> {

        public StatisticsTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new dialog is made for each run and kept in the field so onPostExecute can dismiss
            // it.
            progressDialog = new LoadingDialog(AwardWishesActivity.this);
            progressDialog.setMessage(LanguagesKeySet.getInstance().getApp_loader_refreshing(getString(R.string.refreshing)));
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            /*
             * fetch congratulate list
             */
            String endPointUrl = "https://statistics.example/api/statistics-detail/" + moduleId
                    + "/" + awardId + "/" + congratulateActionId;

            // The two requests run one after the other on this background thread, and each
            // response is stored before the next request starts; a malformed first response is
            // logged inside saveActionResponses and does not stop the second.
            String responseString1 = ServerApi.sendRequest(0, endPointUrl, new JSONObject(), TAG, null, null);

            saveActionResponses(responseString1, congratulateActionId);
            /*
             * fetch message list
             */
            String api = "https://statistics.example/api/statistics-detail/" + moduleId
                    + "/" + awardId + "/" + messageActionId;

            String responseString2 = ServerApi.sendRequest(0, api, new JSONObject(), TAG, null, null);

            saveActionResponses(responseString2, messageActionId);


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Loader 1 is started only after both lists are stored, so page 0 first reads the
            // refreshed rows; page 1's loader starts when that page is selected.
            progressDialog.dismiss();

            /*
             * init loader (content provider)
             */
            getSupportLoaderManager().initLoader(1, null, AwardWishesActivity.this);
        }
    }

    private void readIntentExtras() {
        // awardId may be null when the extra is missing, and it is then used as is in the URLs,
        // the selection arguments and the stored rows.
        awardId = getIntent().getStringExtra("id");

        try {

            if (getIntent().hasExtra("moduleId")) {
                moduleId = getIntent().getStringExtra("moduleId");
            }

        } catch (Exception e) {
            AppLogger.logException(AwardWishesActivity.TAG, e);
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        // The toolbar is titled before it becomes the support action bar, and the title is set
        // again in onResume.
        updateTitle();
        toolbar.setNavigationIcon(R.drawable.back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = findViewById(R.id.viewPager);
        // The adapter must be attached before setupWithViewPager so the tabs take their titles
        // from it.
        setupViewPager();
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 maps to loader 1 and any other page to loader 2; calling initLoader again with an
        // id that already exists reuses that loader instead of querying again.
        getSupportLoaderManager().initLoader(position == 0 ? 1 : 2, null, this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void updateTitle() {
        toolbar.setTitle(LanguagesKeySet.getInstance().getApp_award_wishes(ApplicationLoader.getInstance().getResources().getString(R.string.award_wishes)));
    }

    private void setupViewPager() {
        try {
            pagerAdapter = new AwardPagerAdapter(getSupportFragmentManager());
            pagerAdapter.addFragment(new CongratulatedFragment(), LanguagesKeySet.getInstance().getApp_award_congratulated(getString(R.string.congratulated)));
            pagerAdapter.addFragment(new MessagesFragment(), LanguagesKeySet.getInstance().getApp_award_messages(getString(R.string.messages)));
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(this);
        } catch (Exception e) {
            AppLogger.logException(AwardWishesActivity.TAG, e);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An id other than 1 or 2 returns null.
        CursorLoader loader = null;

        switch (id) {
            case 1:
                // Rows are filtered by award and congratulate action and sorted by _id ascending,
                // which keeps them in the order they were inserted.
                loader = new CursorLoader(this,
                        AwardDataContract.CONTENT_URI, // URI
                        null, // projection fields
                        "award_id = ? AND action_id = ?", // selection
                        new String[]{awardId, congratulateActionId}, // selection args
                        "_id ASC" // sort order
                );
                break;
            case 2:
                // Same query as case 1, but filtered by the message action id.
                loader = new CursorLoader(this,
                        AwardDataContract.CONTENT_URI, // URI
                        null, // projection fields
                        "award_id = ? AND action_id = ?", // selection
                        new String[]{awardId, messageActionId}, // selection args
                        "_id ASC" // sort order
                );
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 1:
            case 2:
                // Both loader ids are handled alike: the cursor goes to the page the loader id maps
                // to, and only if that fragment is a CursorFragment.
                if (pagerAdapter.getItem(loader.getId() - 1) instanceof CursorFragment) {

                    CursorFragment fragment = (CursorFragment) pagerAdapter.getItem(loader.getId() - 1);

                    fragment.setCursor(data);
                }

                break;

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * All rows are parsed into memory before anything is deleted, so a JSONException halfway
     * through, such as a missing "data" array or a missing Employee field, leaves the old rows
     * untouched. An empty "data" array still deletes the old rows for this award and action and
     * inserts none.
     */
    private void saveActionResponses(String responseString, String actionId) {

        try {

            if (AppUtils2.isSuccessResponse(responseString)) {

                /*
                 * parse new data
                 */
                JSONObject jsonObject = new JSONObject(responseString);

                JSONArray newsDataArray = jsonObject.getJSONArray("data");

                ArrayList<ContentValues> rows = new ArrayList<>();

                if (newsDataArray != null && newsDataArray.length() > 0) {

                    for (int i = 0; i < newsDataArray.length(); i++) {
                        JSONObject statisticsObject = newsDataArray.getJSONObject(i);

                        ContentValues cv = new ContentValues();
                        // award_id comes from the activity, while action_id is taken from each
                        // item's ActionID in the response.
                        cv.put("award_id", awardId);
                        JSONObject employeeObject = statisticsObject.getJSONObject("Employee");
                        cv.put("employee_id", employeeObject.getString("EmployeeID"));
                        cv.put("employee_name", employeeObject.getString("EmployeeName"));
                        final String employeePictureUrl = employeeObject.getString("EmployeeProfilePictureURL");
                        // The local path is built from the file-name part of the picture URL under
                        // the image type code, and it is stored next to the URL.
                        final String employeePictureFilePath = AppUtils2.buildDownloadPath(
                                AppUtils2.getTypeCode("image"),
                                false,
                                AppUtils2.getFileNameFromPath(employeePictureUrl));
                        cv.put("employee_picture_url", employeePictureUrl);
                        cv.put("employee_picture_file_path", employeePictureFilePath);
                        cv.put("action_id", statisticsObject.getString("ActionID"));
                        cv.put("action_value", statisticsObject.getString("ActionValue"));

                        rows.add(cv);
                    }


                }

                /*
                 * delete old data
                 */
                AwardWishesActivity.this.getContentResolver().
                        delete(AwardDataContract.CONTENT_URI,
                                "award_id=? AND action_id=?",
                                new String[]{awardId, actionId});

                /*
                 * insert new data
                 */
                for (ContentValues row : rows) {
                    // Rows are inserted one call at a time, so a failure partway leaves only the
                    // earlier rows stored.
                    AwardWishesActivity.this.getContentResolver().insert(AwardDataContract.CONTENT_URI, row);
                }

            } else {

                // error; this runs on the task's background thread, so the message is shown on
                // the UI thread.
                JSONObject jsonObject = new JSONObject(responseString);
                // If the error body is not JSON or has no "Message" key, the JSONException below
                // is logged and no message is shown.
                final String message = jsonObject.getString("Message");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The message is shown on the UI thread, while the task carries on with
                        // the second request.
                        AppUtils.showMessage(AwardWishesActivity.this, message);
                    }
                });
            }

        } catch (JSONException e) {
            // Only JSON parsing errors are caught here; exceptions from the content resolver calls
            // go up to the caller.
            AppLogger.log(AwardWishesActivity.TAG, e.getMessage());
        }

    }
}
