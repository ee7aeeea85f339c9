/*
 * Shows, for one dashboard item passed in the launching intent, which employees have completed,
 * are in progress on, or are pending on that item, with a tab per status. onCreate reads the
 * extras, binds views, builds the tabs and then triggers the first load. Each load asks the server
 * for the employee activity of the status in actionName and refills the shared users list, which
 * the adapter displays. On the pending tab the footer becomes a button that sends a reminder to
 * every employee currently in that list. The static helpers let the anonymous listeners reach
 * activity state and reload the list.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.LanguagesKeySet;
import com.application.beans.MgrDashData;
import com.application.beans.MgtDashUserList;
import com.application.beans.ResponseListener;
import com.application.utils.ApplicationLoader;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.ContentRequester;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import unnamed.UserListAdapter;

public class ManagerDashboardUserListActivity extends TypefaceActivity {

    public static final String TAG = "ManagerDashboardUserListActivity";
    public RecyclerView recyclerView;
    public UserListAdapter userAdapter;
    /**
     * Shared state: populateList replaces its contents after each load, and sendReminder reads it
     * to collect the employee IDs to remind.
     */
    public ArrayList<MgtDashUserList> users = new ArrayList<>();
    public TabLayout tabLayout;
    public AppCompatTextView footerText;
    public ImageView backButton;

    public MgrDashData dashData;
    /**
     * Status sent with each request; it starts as "Read" to match the first tab, which is selected
     * without firing the tab listener.
     */
    public String actionName = "Read";
    /**
     * Team and Designation stay empty strings when the intent lacks them, and are sent as-is in
     * the request body.
     */
    public String Team = "";
    public String Designation = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manageuserlist);
        // The order matters: bindViews reads dashData for the header, setupTabs needs the
        // tabLayout found by bindViews, and initList needs the recycler view and its layout
        // manager before the first fetch.
        readIntentExtras();
        bindViews();
        setupTabs();
        setupLayoutManager();
        initList();
    }

    /**
     * Copies the optional extras into fields; dashData is read without a null check by bindViews,
     * setupTabs and fetchEmployeeActivity, so callers are expected to pass "object".
     */
    public final void readIntentExtras() {
        final Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("object")) {
                dashData = intent.getParcelableExtra("object");
            }
            if (intent.hasExtra("Team")) {
                Team = intent.getStringExtra("Team");
            }
            if (intent.hasExtra("Designation")) {
                Designation = intent.getStringExtra("Designation");
            }
        }


    }

    public final void bindViews() {
        AppCompatTextView headerText = findViewById(R.id.activity_header_text);
        headerText.setText(dashData.getmTitle());
        footerText = findViewById(R.id.manage_user_list_footer_text);
        footerText.setText(" ");
        // The footer starts blank and only gets text and a click action when the pending tab is
        // chosen.
        AppUtils2.makeBold(footerText);
        backButton = findViewById(R.id.back_button_notif);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tabLayout = findViewById(R.id.lang_tab_layout_user_list);
        recyclerView = findViewById(R.id.userlist_management_recyclerView);
    }

    public final void setupLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    public final void initList() {
        setupAdapter();
    }


    /**
     * Builds the status tabs with localized labels, falling back to the string resources. For a
     * "Course" module the tabs are Read, InProgress, Pending at positions 0, 1, 2; for any other
     * module only Read and Pending, at 0 and 1. Any exception while building them is logged and
     * leaves the tabs as far as they got.
     */
    public final void setupTabs() {
        try {
            String tab_completed = LanguagesKeySet.getInstance().getApp_completed(getString(R.string.app_completed));
            final String tab_pending = LanguagesKeySet.getInstance().getApp_pending(getString(R.string.app_pending));
            String tab_inprogress = LanguagesKeySet.getInstance().getApp_in_progress(getString(R.string.app_in_progress));

            // Each tab's tag is the ActionName sent with the employee activity request.
            final TabLayout.Tab tabCompleted = tabLayout.newTab();
            tabCompleted.setText(tab_completed);
            tabCompleted.setTag("Read");
            tabLayout.addTab(tabCompleted);

            if (dashData.getmModuleName().equalsIgnoreCase("Course")) {
                final TabLayout.Tab tabInprogress = tabLayout.newTab();
                tabInprogress.setText(tab_inprogress);
                tabInprogress.setTag("InProgress");
                tabLayout.addTab(tabInprogress);
            }

            final TabLayout.Tab tabPending = tabLayout.newTab();
            tabPending.setText(tab_pending);
            tabPending.setTag("Pending");
            tabLayout.addTab(tabPending);

            // The listener is attached after the tabs are added, so selecting the first tab during
            // setup does not trigger a reload; initList does the first fetch instead.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    TabLayout.Tab tabAt = getTabLayout(ManagerDashboardUserListActivity.this).getTabAt(tab.getPosition());
                    if (tabAt != null) {
                        // The tab's tag becomes the status; for example, choosing the third tab of
                        // a Course module sets actionName to "Pending".
                        actionName = tabAt.getTag() + "";
                    }
                    if (getActionName(ManagerDashboardUserListActivity.this).equalsIgnoreCase("pending")) {

                        String reminder_all = LanguagesKeySet.getInstance().getApp_remind_all(getString(R.string.app_remind_all));
                        getFooterText(ManagerDashboardUserListActivity.this).setText(reminder_all);
                        // Empty ID passed to sendReminder means remind every employee currently
                        // listed.
                        getFooterText(ManagerDashboardUserListActivity.this).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String reminder_alert_title = LanguagesKeySet.getInstance().getApp_remind_alert_text_all(getString(R.string.app_remind_alert_text_single));
                                String reminder_alert_yes = LanguagesKeySet.getInstance().getApp_alert_yes(getString(R.string.app_alert_yes));
                                String reminder_alert_no = LanguagesKeySet.getInstance().getApp_alert_no(getString(R.string.app_alert_no));
                                sendReminder("");
                            }
                        });
                    } else {
                        // Leaving the pending tab clears the footer text and removes its click
                        // action, so the reminder cannot be sent from other tabs.
                        getFooterText(ManagerDashboardUserListActivity.this).setText(" ");
                        getFooterText(ManagerDashboardUserListActivity.this).setOnClickListener(null);
                    }
                    // Every tab change refetches the list for the new status.
                    reloadList(ManagerDashboardUserListActivity.this);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

    }

    /**
     * Static accessors give the anonymous listeners access to the activity's tab layout, status,
     * footer and reload.
     */
    public static TabLayout getTabLayout(ManagerDashboardUserListActivity managerDashboardUserListActivity) {
        return managerDashboardUserListActivity.tabLayout;
    }

    public static String getActionName(ManagerDashboardUserListActivity managerDashboardUserListActivity) {
        return managerDashboardUserListActivity.actionName;
    }

    public static String setActionName(ManagerDashboardUserListActivity managerDashboardUserListActivity, String tag) {
        managerDashboardUserListActivity.actionName = tag;
        return tag;
    }

    public static AppCompatTextView getFooterText(ManagerDashboardUserListActivity managerDashboardUserListActivity) {
        return managerDashboardUserListActivity.footerText;
    }

    public static void reloadList(ManagerDashboardUserListActivity managerDashboardUserListActivity) {
        managerDashboardUserListActivity.fetchEmployeeActivity();
    }

    /**
     * Creates the adapter once, then loads the list for the current status.
     */
    public void setupAdapter() {
        userAdapter = new UserListAdapter(ManagerDashboardUserListActivity.this);
        recyclerView.setAdapter(userAdapter);
        fetchEmployeeActivity();
    }

    /**
     * Sends the module, broadcast, user, status, team and designation both as a JSON body and,
     * except team and designation, as URL path segments. For module 5, broadcast 12, employee 301
     * and status Pending the path ends in /5/12/301/Pending. Either response ends in populateList,
     * so the list always reflects the last reply.
     */
    public final void fetchEmployeeActivity() {
        JsonObject entity = new JsonObject();
        try {
            entity.addProperty("ModuleID", dashData.getmModuleID());
            entity.addProperty("BroadcastID", dashData.getmBroadcastID());
            entity.addProperty("EmployeeID", ApplicationLoader.getInstance().getPreferences().getUserEmployeeId());
            entity.addProperty("ActionName", actionName);
            entity.addProperty("Team", Team);
            entity.addProperty("Designation", Designation);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        String url = "https://portal.example/api/managerdashboard/employee-activity/" +
                dashData.getmModuleID() +
                "/" +
                dashData.getmBroadcastID() +
                "/" +
                ApplicationLoader.getInstance().getPreferences().getUserEmployeeId() +
                "/" +
                actionName;

        ContentRequester contentRequester = ContentRequester.getInstance();
        contentRequester.sendRequest(this, 0, url, entity.toString(), true, "Loading...", new ResponseListener() {
            @Override
            public void onFailureResponse(String errorMessage) {
                AppUtils2.dismissLoader();
                String response = AppUtils2.getResponseMessage(errorMessage);
                Toast.makeText(ManagerDashboardUserListActivity.this, "" + response, Toast.LENGTH_SHORT).show();
                // On failure the list is emptied rather than left showing the previous status's
                // employees.
                ManagerDashboardUserListActivity.userLstRes(ManagerDashboardUserListActivity.this, new JsonArray());
            }

            @Override
            public void onSuccessResponse(String successResult) {
                AppUtils2.dismissLoader();
                final JsonObject reminder = new JsonParser().parse(successResult).getAsJsonObject();
                // Only a non-null "data" array is used; a missing, null or non-array value shows
                // an empty list.
                JsonArray arr = reminder.has("data") && !reminder.get("data").isJsonNull() && reminder.get("data").isJsonArray() ? reminder.get("data").getAsJsonArray() : new JsonArray();
                userLstRes(ManagerDashboardUserListActivity.this, arr);
            }
        });
    }

    public static void userLstRes(ManagerDashboardUserListActivity managerDashboardUserListActivity, JsonArray arr) {
        managerDashboardUserListActivity.populateList(arr);
    }

    /**
     * Builds the reminder body as JSON text, inserting the values unquoted. With employee 301,
     * module 5, broadcast 12 and listed employees 7 and 9 and an empty argument, the text is
     * {"EmployeeID":301,"ModuleID":5,"BroadcastID":12,"EmployeeIDs":[7,9]}. A non-empty argument
     * replaces the whole ID list with that single value.
     */
    public void sendReminder(String activeepmid) {
        String remindFormat = "{" +
                "\"EmployeeID\":" +
                (ApplicationLoader.getInstance().getPreferences().getUserEmployeeId() + ",") +
                "\"ModuleID\":" +
                (dashData.getmModuleID() + ",") +
                "\"BroadcastID\":" +
                (dashData.getmBroadcastID() + ",");
        String reminderEmpId = activeepmid;
        if (TextUtils.isEmpty(activeepmid)) {
            ArrayList<String> employeeIds = new ArrayList<>();
            for (int i = 0; i <
                    users.size(); i++) {
                employeeIds.add(users.get(i).getEmployeeID());
            }
            // With an empty users list this joins to nothing, giving "EmployeeIDs":[].
            reminderEmpId = StringUtils.join(employeeIds.toArray(), ",");
        }
        String remind = remindFormat +
                "\"EmployeeIDs\":" +
                ("[" + reminderEmpId + "]}");
        try {
            // Parsing the assembled text here means malformed input throws before any request is
            // sent; the exception is caught and logged.
            final JSONObject json = new JSONObject(remind);
            ContentRequester contentRequester = ContentRequester.getInstance();
            String url = "https://portal.example/api/notifications/send-remainder";
            contentRequester.sendRequest(this, 1, url, json.toString(), true, "Loading...", new ResponseListener() {
                @Override
                public void onFailureResponse(String error) {
                    AppUtils2.dismissLoader();
                    String responseMessage = AppUtils2.getResponseMessage(error);
                    AppUtils.showMessage(ManagerDashboardUserListActivity.this, responseMessage);
                }

                @Override
                public void onSuccessResponse(String successRespnse) {
                    AppUtils2.dismissLoader();
                    String resMessage = "" + AppUtils2.getResponseMessage(successRespnse);
                    Toast.makeText(ManagerDashboardUserListActivity.this, resMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

    }

    /**
     * Replaces the users list with one row per array element, each filled from its JSON object by
     * dataSetter, then hands the list and the current status to the adapter so rows can differ by
     * tab.
     */
    public final void populateList(JsonArray response) {
        users.clear();
        for (int index = 0; index <
                response.size(); index++) {
            final JsonObject entity = response.get(index).getAsJsonObject();
            MgtDashUserList row = new MgtDashUserList();
            row.dataSetter(entity);
            users.add(row);
        }
        userAdapter.updateList(users, actionName);
    }
}
