/*
 * Loads a user's ranking from the server and hands it to the hosted fragment as a cursor. onCreate
 * adds the fragment synchronously, registers dateReceiver on the application context and fetches
 * the current ranking. A LEADERBOARD_DATE broadcast opens the date picker, and the chosen day
 * calls fetchLeaderBoard again with that day. Each good response refills leaderBoardTabs with one
 * tab built from the meta object and passes the rows to the fragment. No network or a non-success
 * response passes null instead.
 */
package com.application.ui.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.application.R;
import com.application.beans.LanguagesKeySet;
import com.application.beans.LeaderBoardTab;
import com.application.utils.ApplicationLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import unnamed.ApiRequestTask;
import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.LeaderBoardFragment;

/**
 * The leaderboard of the Leaderboard module: hosts LeaderBoardFragment with the ranking from
 * "leaderboard/{user}" and the user's rank card, and answers the fragment's date broadcast with a
 * date picker; a picked date shows the ranking as it stood at the end of that day.
 */
public class LeaderBoardMotherActivity extends BaseActivity {

    private static final String TAG = LeaderBoardMotherActivity.class.getSimpleName();
    /**
     * Action of the broadcast that asks for the date picker; it reaches this screen only while
     * dateReceiver is registered, from onCreate to onDestroy.
     */
    public static final String LEADERBOARD_DATE = "com.application.ui.activity.LeaderBoardMotherActivity.LEADERBOARD_DATE";

    public LeaderBoardFragment fragment;
    /**
     * Handed to the fragment at creation. Each response clears and refills it in place rather than
     * replacing it.
     */
    public ArrayList<LeaderBoardTab> leaderBoardTabs = new ArrayList<>();
    public String moduleId;

    public BroadcastReceiver dateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showDatePicker();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard_mother);
        try {
            moduleId = getIntent().getStringExtra("moduleId");
            String title = getIntent().getStringExtra("title");
            ((TextView) findViewById(R.id.leaderboard_title)).setText(TextUtils.isEmpty(title) ? AppUtils2.lookupModuleName(moduleId) : title);
            findViewById(R.id.leaderboard_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            fragment = LeaderBoardFragment.newInstance("0", "Overall", leaderBoardTabs);
            // commitNow attaches the fragment at once, before fetchLeaderBoard runs, because the
            // offline path calls into the fragment synchronously.
            getSupportFragmentManager().beginTransaction().replace(R.id.leaderboard_container, fragment).commitNow();
            // RECEIVER_NOT_EXPORTED exists from API 33 and keeps the broadcast to this app; older
            // versions use the plain call.
            if (Build.VERSION.SDK_INT >= 33) {
                ApplicationLoader.getAppContext().registerReceiver(dateReceiver, new IntentFilter(LEADERBOARD_DATE), Context.RECEIVER_NOT_EXPORTED);
            } else {
                ApplicationLoader.getAppContext().registerReceiver(dateReceiver, new IntentFilter(LEADERBOARD_DATE));
            }
            fetchLeaderBoard(null);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering fails if onCreate stopped before registering; that exception is only
            // logged.
            ApplicationLoader.getAppContext().unregisterReceiver(dateReceiver);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public void showDatePicker() {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month counts from 0, hence month + 1: day 5 of month index 2
                // becomes yyyy-03-05. Locale.ENGLISH keeps the digits ASCII in the URL.
                fetchLeaderBoard(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // Today is the latest day offered; earlier days have no limit.
        dialog.getDatePicker().setMaxDate(today.getTimeInMillis());
        dialog.show();
    }

    /** The ranking now, or at the end of the day given as yyyy-MM-dd. */
    public void fetchLeaderBoard(String date) {
        if (!AppUtils2.isNetworkAvailable()) {
            AppUtils.showMessage(this, LanguagesKeySet.getInstance().getApp_check_your_internet_connection("Please check your internet connection"));
            fragment.onDataLoaded(null);
            return;
        }
        // Without a date the path ends at the user id; with a date, the date is appended as one
        // more segment.
        String url = "https://leaderboard.example/api/leaderboard/" + ApplicationLoader.getInstance().getPreferences().getUserId()
                + (TextUtils.isEmpty(date) ? "" : "/" + date);
        // The boolean argument is true only for a picked date.
        ApiRequestTask task = new ApiRequestTask(this, !TextUtils.isEmpty(date),
                LanguagesKeySet.getInstance().getApp_loader_requesting("Requesting..."), null, url, 0, TAG);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        task.setCallback(new ApiRequestTask.LoginRequestCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    if (!AppUtils2.isSuccessResponse(response)) {
                        AppUtils.showMessage(LeaderBoardMotherActivity.this, AppUtils2.getResponseMessage(response));
                        fragment.onDataLoaded(null);
                        return;
                    }
                    JSONObject responseObject = new JSONObject(response);
                    leaderBoardTabs.clear();
                    // A missing meta object still yields a tab, built from an empty object.
                    leaderBoardTabs.add(new LeaderBoardTab(responseObject.optJSONObject("meta") == null ? new JSONObject() : responseObject.getJSONObject("meta")));
                    // One cursor row per data entry; _id is the entry's position in the array, 0
                    // for the first.
                    MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_employee_id", "_name", "_designation", "_rank", "_points", "_profile_url"});
                    // A response without a data array throws here. The catch logs it, and the
                    // fragment then receives no call.
                    JSONArray rows = responseObject.getJSONArray("data");
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        // optString gives an empty string for a missing field, so a partial row is
                        // still added.
                        cursor.addRow(new Object[]{i, row.optString("EmployeeID"), row.optString("EmployeeName"), row.optString("EmployeeDesignation"),
                                row.optString("Rank"), row.optString("Points"), row.optString("EmployeeProfilePictureURL")});
                    }
                    fragment.onDataLoaded(cursor);
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }
        });
    }
}
