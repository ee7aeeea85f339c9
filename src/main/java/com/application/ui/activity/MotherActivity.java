/*
 * Hosts the main four-tab screen: a pager that cannot be swiped, driven by a bottom navigation bar
 * whose third item carries a badge with the unread notification count from the local notifications
 * table. onCreate runs the setup in a fixed order: bind views, read launch extras, build pager and
 * navigation, request permissions, then start background work (server version check, profile
 * fetch, network receiver, rate prompt, optional sync, in-app update check). When launched with
 * both a notification id and a module id, syncReceiver is registered, startSyncService shows a
 * loading dialog, and the service's broadcast leads to openNotificationTarget, which maps the
 * module to a type code and opens the matching detail screen. onResume re-shows a pending update
 * dialog, refreshes the badge and fetches notifications at most once per interval, replacing the
 * stored list. The static call/get helpers let the anonymous listeners reach instance members.
 */
package com.application.ui.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.application.R;
import com.application.beans.AppLanguage;
import com.application.beans.Banner;
import com.application.beans.CompletionListener;
import com.application.beans.EmployeeDetail;
import com.application.beans.LanguagesKeySet;
import com.application.beans.MixPanel;
import com.application.beans.MotherHeader;
import com.application.beans.TabTitles;
import com.application.beans.Universal;
import com.application.receiver.NetworkChangeReceiver;
import com.application.ui.materialdialog.MaterialDialog;
import com.application.ui.service.SyncService;
import com.application.ui.view.NonSwipeableViewPager;
import com.application.utils.ApplicationLoader;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.InstallState;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityCallbacks;
import androidx.core.app.ActivityCompat;
import unnamed.Analytics;
import unnamed.AnnouncementsContract;
import com.google.android.gms.common.api.ApiException;
import unnamed.ApiRequestTask;
import unnamed.AppConstants;
import unnamed.AppLogger;
import unnamed.AppUpdateListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.ContentRequester;
import androidx.core.content.ContextCompat;
import unnamed.DataCleaner;
import com.google.android.gms.common.api.CommonStatusCodes;
import unnamed.ErrorMessageHelper;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import unnamed.LoadingDialog;
import unnamed.ModuleNavigator;
import unnamed.NotificationsContract;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import unnamed.ProfileCommunicator;
import unnamed.ServerApi;
import unnamed.SessionManager;
import unnamed.SyncHelper;
import unnamed.TabPagerAdapter;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.safetynet.SafetyNetApi;
import unnamed.UniversalContentFetcher;

/**
 * Most state lives in public fields that inner listeners, fragments and the static helpers read
 * and write; updateAvailable and updateForced are the state shared by checkAppVersion, the update
 * dialog callbacks and onResume.
 */
public class MotherActivity extends BaseActivity implements ActivityCallbacks {
    public final Random random = new SecureRandom();
    /**
     * Assigned in bindViews, so it refers to the most recently bound instance of this screen.
     */
    public static MotherActivity instance;
    public static final String tag = MotherActivity.class.getSimpleName();
    public NonSwipeableViewPager viewPager;
    public BottomNavigationView bottomNavigation;
    public ProfileCommunicator profileCommunicator;
    public AppUpdateListener appUpdateHelper;
    public HomeFragmentCommunicator homeFragmentCommunicator;
    public NotificationFragmentCommunicator notificationFragmentCommunicator;
    public SearchFragmentCommunicator searchCommunicator;
    /**
     * Holds one header per pager page; createDefaultHeaders fills exactly four, matching pager
     * indices 0 to 3 used by onBottomMenuItemSelected.
     */
    public ArrayList<MotherHeader> headerArrayList;
    public TabPagerAdapter pagerAdapter;
    public boolean isInitialized = false;
    /**
     * Set true only by checkAppVersion for a non-optional version; while true, every onResume
     * shows the update dialog again through showUpdateDialogIfRequired.
     */
    public boolean updateAvailable = false;
    /**
     * Passed to showUpdateDialog as its forced flag; a forced dialog has no cancel button, so only
     * the store button remains.
     */
    public boolean updateForced = false;
    public RelativeLayout rootLayout;
    public AppCompatEditText searchField;
    /**
     * True only after readIntentExtras registered syncReceiver; startSyncService requires it, and
     * onDestroy unregisters only when it is set, so an unregistered receiver is never
     * unregistered.
     */
    public boolean receiverRegistered = false;
    /**
     * Both ids arrive as string extras and are parsed with Integer.parseInt later; a non-numeric
     * value makes those steps throw into their catch blocks.
     */
    public String notificationId;
    public String moduleId;
    public boolean isFromNotification = false;
    public boolean isFromLogin = false;
    /**
     * Created lazily in startSyncService; syncReceiver treats a non-null dialog as proof that this
     * screen started a sync.
     */
    public LoadingDialog syncDialog;
    /**
     * Kept so onDestroy can dismiss them while showing; updateDialog holds the rate prompt built
     * by showRateDialog, while the dialog from showUpdateDialog is not stored in either field.
     */
    public MaterialDialog exitDialog = null, updateDialog = null;
    public ArrayList<TabTitles> tabTitlesArrayList;
    /**
     * The same request code is passed to startUpdateFlowForResult and compared in onActivityResult
     * to recognise the update flow's result.
     */
    public int updateRequestCode = 18;
    /**
     * Reacts to the broadcast SyncService sends when its sync ends: the loading dialog is closed
     * and the notification target opened. With no dialog the broadcast is ignored, so nothing
     * opens unless startSyncService ran here.
     */
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (syncDialog != null) {
                    syncDialog.dismiss();
                    openNotificationTarget();
                }
            } catch (Exception e) {
                AppLogger.logException(tag, e);
            }
        }
    };
    /**
     * Created only in registerAppUpdateListener, which onCreate calls only when the "app_update"
     * interval has elapsed; the other update methods check it or reach it after that call.
     */
    public AppUpdateManager appUpdateManager;
    /**
     * Registered with appUpdateManager in registerAppUpdateListener and unregistered either when
     * the install finishes or in onDestroy.
     */
    public InstallStateUpdatedListener installStateListener;

    /**
     * Maps each bottom item to a fixed pager page (home 0, search 1, notifications 2, profile 3),
     * records the screen visit and pokes the page's communicator; after any item the badge is
     * recounted and the keyboard hidden.
     */
    public final void onBottomMenuItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.menu_item_home:
                    viewPager.setCurrentItem(0);
                    onReady();
                    if (MixPanel.getInstance() != null)
                        MixPanel.getInstance().screenVisited("Home", null, null, null);
                    // The home feed is refreshed only when a preference flag says new data
                    // arrived; the flag is cleared before the communicator is called, so a failing
                    // refresh is not retried on the next selection.
                    if (ApplicationLoader.getInstance().getPreferences().isRefreshMainFeedWithNewDataAvail()) {
                        ApplicationLoader.getInstance().getPreferences().setRefreshMainFeedWithNewDataAvail(false);
                        if (homeFragmentCommunicator != null) {
                            AppLogger.log(tag, "Alive Fragment Communicator");
                            homeFragmentCommunicator.communicate(0, null, null, false);
                        } else {
                            AppLogger.log(tag, "Null Fragment Communicator");
                        }
                    }
                    break;
                case R.id.menu_item_search:
                    viewPager.setCurrentItem(1);
                    onReady();

                    if (MixPanel.getInstance() != null)
                        MixPanel.getInstance().screenVisited("Search", "Global", null, null);

                    if (searchCommunicator != null) {
                        AppLogger.log(tag, "Alive Fragment Communicator");
                        // The search and notification pages are told to refresh on every
                        // selection, unlike home, which waits for the flag.
                        searchCommunicator.communicate(0, null, null, false);
                    } else {
                        AppLogger.log(tag, "Null Fragment Communicator");
                    }
                    break;
                case R.id.menu_item_notification:
                    viewPager.setCurrentItem(2);
                    onReady();

                    if (MixPanel.getInstance() != null)
                        MixPanel.getInstance().screenVisited("Notification List", null, null, null);

                    if (notificationFragmentCommunicator != null) {
                        AppLogger.log(tag, "Alive Fragment Communicator");
                        notificationFragmentCommunicator.communicate(0, null, null, false);
                    } else {
                        AppLogger.log(tag, "Null Fragment Communicator");
                    }
                    break;
                case R.id.menu_item_profile:
                    viewPager.setCurrentItem(3);
                    onReady();
                    if (MixPanel.getInstance() != null)
                        MixPanel.getInstance().screenVisited("Profile", null, null, null);
                    break;
            }
            // Runs after every selection, so the count reflects notifications read on the page
            // just left.
            refreshNotificationBadge();
            AppUtils.hideKeyboard(viewPager);
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Forwards the attestation result string to verifySafetyNet, which sends it to the server with
     * the employee id.
     */
    public OnSuccessListener<SafetyNetApi.AttestationResponse> taskSuccessListener = new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
        @Override
        public void onSuccess(SafetyNetApi.AttestationResponse taskResponse) {
            verifySafetyNet(taskResponse.getJwsResult());
        }
    };
    /**
     * On failure the status is logged and verifySafetyNet still runs with an empty string, so the
     * server receives the employee id without the "EmployeeSafetyNetDetail" field.
     */
    public OnFailureListener taskFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                Log.d(tag, "Error: " + CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()) + ": " + apiException.getStatusMessage());
            } else {
                Log.d(tag, "ERROR! " + e.getMessage());
            }
            verifySafetyNet("");
        }
    };

    /**
     * Converts the count to text for showBadge; a count of 0 becomes "0", which showBadge hides.
     */
    public final void updateBadge(int i) {
        try {
            showBadge(String.valueOf(i));
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Re-applies the last list stored by applyTabTitles, such as after the selected language
     * changed; when no list was stored, applyTabTitles ignores the null.
     */
    public void updateTabTitles() {
        try {
            AppLogger.log(tag, " updateTabTitles called ");
            applyTabTitles(tabTitlesArrayList);
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Parses a JSON array text into TabTitles entries and applies them; an empty string does
     * nothing, and text that is not a JSON array throws into the catch, leaving the current titles
     * untouched.
     */
    public void parseTabTitles(String str) {
        try {
            if (!TextUtils.isEmpty(str)) {
                ArrayList<TabTitles> finaltabTitlesArrayList = new ArrayList<>();
                TabTitles tabTitles;

                // Each element must be an object, because getAsJsonObject throws otherwise and
                // aborts the whole parse before any title is applied.
                JsonArray tabTitlesArray = new JsonParser().parse(str).getAsJsonArray();
                if (tabTitlesArray != null) {
                    for (int i = 0; i < tabTitlesArray.size(); i++) {
                        JsonObject tabTitlesObject = tabTitlesArray.get(i).getAsJsonObject();
                        tabTitles = new TabTitles();
                        tabTitles.dataSetter(tabTitlesObject);
                        finaltabTitlesArrayList.add(tabTitles);
                    }
                }
                applyTabTitles(finaltabTitlesArrayList);
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Stores the list even when it is empty, but writes titles only when the list has entries and
     * a selected language id exists; entry i goes to menu item i, so the list order must match the
     * bottom menu order.
     */
    public void applyTabTitles(ArrayList<TabTitles> tabTitlesArrayList) {
        try {
            if (tabTitlesArrayList != null) {
                this.tabTitlesArrayList = tabTitlesArrayList;

                AppLogger.log(tag, " tabTitlesArrayList size " + tabTitlesArrayList.size());
                if (tabTitlesArrayList.size() > 0) {
                    if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getSelectedLanguageId())) {
                        for (int i = 0; i < tabTitlesArrayList.size(); i++) {
                            applyTabTitle(i, tabTitlesArrayList.get(i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Sets the default title first, then overrides it with the first language entry whose id
     * equals the selected language id ignoring case and whose title is non-empty. Example: default
     * "Home" and a matching entry "Accueil" give "Accueil"; no match leaves "Home". Returns the
     * title applied, or "" when the entry or its languages are null.
     */
    public final String applyTabTitle(int position, TabTitles tabTitles) {
        String tabTitle = "";

        try {
            Menu menu = bottomNavigation.getMenu();
            String selectedLanguageId = ApplicationLoader.getInstance().getPreferences().getSelectedLanguageId();
            if (tabTitles != null) {
                if (tabTitles.getLanguages() != null) {
                    // The default is written before the loop so the item still gets a title when
                    // no language matches or a later step throws; a position past the menu size
                    // throws here and returns the title read so far.
                    tabTitle = tabTitles.getTabTitle();
                    menu.getItem(position).setTitle(tabTitle);
                    for (AppLanguage lang : tabTitles.getLanguages()) {
                        if (lang != null) {
                            if (!TextUtils.isEmpty(lang.getLanguageID())) {
                                // A null selected language id throws here; the catch keeps the
                                // default title already written.
                                if (selectedLanguageId.equalsIgnoreCase(lang.getLanguageID())) {
                                    if (!TextUtils.isEmpty(lang.getTabTitle())) {
                                        tabTitle = lang.getTabTitle();
                                        menu.getItem(position).setTitle(tabTitle);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }

        return tabTitle;
    }

    /**
     * These static helpers only forward to instance members; the anonymous listeners and lambdas
     * below call them to reach this activity's fields and methods.
     */
    public static AppUpdateManager getAppUpdateManager(MotherActivity motherActivity) {
        return motherActivity.appUpdateManager;
    }

    public static void callShowSnackbar(MotherActivity motherActivity) {
        motherActivity.showRetrySnackbar();
    }

    public static void callSendAppFeedback(MotherActivity motherActivity) {
        motherActivity.sendAppFeedback();
    }

    public static LoadingDialog getSyncDialog(MotherActivity motherActivity) {
        return motherActivity.syncDialog;
    }

    public static void callOpenNotificationTarget(MotherActivity motherActivity) {
        motherActivity.openNotificationTarget();
    }

    public static void callOpenUniversal(MotherActivity motherActivity, Universal universal) {
        motherActivity.openUniversal(universal);
    }

    public static void callVerifySafetyNet(MotherActivity motherActivity, String str) {
        motherActivity.verifySafetyNet(str);
    }

    public static String getTag() {
        return tag;
    }

    public static RelativeLayout getRootLayout(MotherActivity motherActivity) {
        return motherActivity.rootLayout;
    }

    public static void callOnKeyboardShown(MotherActivity motherActivity) {
        motherActivity.onKeyboardShown();
    }

    public static void callOnBottomMenuItemSelected(MotherActivity motherActivity, MenuItem menuItem) {
        motherActivity.onBottomMenuItemSelected(menuItem);
    }

    /**
     * Writes the flag and returns the same value, so a caller can assign and test in one
     * expression.
     */
    public static boolean setUpdateAvailable(MotherActivity motherActivity, boolean z) {
        motherActivity.updateAvailable = z;
        return z;
    }

    public static boolean setUpdateForced(MotherActivity motherActivity, boolean z) {
        motherActivity.updateForced = z;
        return z;
    }

    public static void callShowUpdateDialog(MotherActivity motherActivity, String str, boolean z) {
        motherActivity.showUpdateDialog(str, z);
    }

    public static void callParseEmployeeProfile(MotherActivity motherActivity, String str) {
        motherActivity.parseEmployeeProfile(str);
    }

    /**
     * Runs once the update manager reports its info after registerAppUpdateListener: an available
     * flexible update starts the update flow whose result returns to onActivityResult with
     * updateRequestCode; an update already downloaded but not installed only shows the install
     * snackbar.
     */
    private void checkForAppUpdateAvailability(AppUpdateInfo appUpdateInfo) {
        // 2 = update available, 0 = flexible update type
        if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(0)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, this, updateRequestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else if (appUpdateInfo.installStatus() == 11) {
            // 11 = update downloaded
            showRetrySnackbar();
        } else {
            AppLogger.log(tag, "checkForAppUpdateAvailability: something else");
        }
    }

    /**
     * Called from onResume so an update flow already in progress is shown again when the user
     * returns to this screen.
     */
    private void resumeFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        // 3 = developer triggered update in progress
        if (appUpdateInfo.updateAvailability() == 3) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, this, updateRequestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bound to the snackbar action; the view argument is not used, and the manager is asked to
     * install the update that was already downloaded.
     */
    private void completeAppUpdate(View view) {
        if (appUpdateManager != null) {
            appUpdateManager.completeUpdate();
        }
    }

    /**
     * Routes selections to onBottomMenuItemSelected; returning true lets the navigation bar mark
     * the tapped item as selected.
     */
    public final void setupBottomNavigation() {
        try {
            bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    callOnBottomMenuItemSelected(MotherActivity.this, item);
                    return true;
                }
            });
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * The adapter gets the four default headers, one per page; paging is disabled so pages change
     * only through the bottom navigation, keeping pager and selected item in step.
     */
    public final void setupViewPager() {
        try {
            headerArrayList = createDefaultHeaders();
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), headerArrayList);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setPagingEnabled(false);

            if (MixPanel.getInstance() != null)
                MixPanel.getInstance().screenVisited("Home", null, null, null);
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Asks before leaving; OK calls finishAffinity, which finishes this activity and the ones
     * below it in the task that share its affinity, rather than only this screen.
     */
    public final void showExitDialog() {
        try {
            // The title shows the app name only when the selected language id is "1", and is empty
            // otherwise; texts come from LanguagesKeySet with English fallbacks.
            exitDialog = new MaterialDialog.Builder(this).title(ApplicationLoader.getInstance().getPreferences()
                    .getSelectedLanguageId().equalsIgnoreCase("1") ? getResources().getString(R.string.app_name) : "").titleColor(AppUtils2.getAccentColor()).content(LanguagesKeySet.getInstance().getApp_do_you_want_to_exit("Do you want to exit " +
                    getResources().getString(R.string.app_name) + "?")).contentColor(AppUtils2.getAccentColor()).positiveText(LanguagesKeySet.getInstance().getApp_ok("OK")).positiveColor(AppUtils2.getAccentColor()).negativeText(LanguagesKeySet.getInstance().getApp_cancel("CANCEL")).negativeColor(AppUtils2.getAccentColor()).callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(MaterialDialog materialDialog) {
                    materialDialog.dismiss();
                }

                @Override
                public void onPositive(MaterialDialog materialDialog) {
                    try {
                        materialDialog.dismiss();
                        ActivityCompat.finishAffinity(MotherActivity.this);
                    } catch (Exception e) {
                        AppLogger.logException(tag, e);
                    }
                }
            }).show();
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Non-cancelable prompt: only its two buttons close it. The negative button stores the current
     * time and raises the dismissal count, which showRateDialogIfDue reads; the positive button
     * opens the store page, marks the app rated so the prompt stops, and sends feedback.
     */
    public final void showRateDialog() {
        try {
            updateDialog = new MaterialDialog.Builder(this).title(String.format(getResources().getString(R.string.am_rate_dialog_title),
                    getResources().getString(R.string.app_name))).titleColor(AppUtils2.getAccentColor()).content(getResources().getString(R.string.am_rate_dialog_message)).contentColor(AppUtils2.getAccentColor()).positiveText(getResources().getString(R.string.am_rate_dialog_ok)).positiveColor(AppUtils2.getAccentColor()).negativeText(getResources().getString(R.string.am_rate_dialog_cancel1)).negativeColor(AppUtils2.getAccentColor()).cancelable(false).callback(new
                    MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog materialDialog) {
                            try {
                                materialDialog.dismiss();
                                ApplicationLoader.getInstance().getPreferences().setAppRatePopUpTimeStamp(System.currentTimeMillis());
                                // Raising the count above 0 moves later prompts from the five-day
                                // gap to the three-day gap in showRateDialogIfDue.
                                ApplicationLoader.getInstance().getPreferences().setAppRateCount(ApplicationLoader.getInstance().getPreferences().getAppRateCount() + 1);
                            } catch (Exception e) {
                                AppLogger.logException(tag, e);
                            }
                        }

                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, AppUtils2.getMarketUri(MotherActivity.this)));
                                ApplicationLoader.getInstance().getPreferences().setAppRated(true);
                                materialDialog.dismiss();
                                callSendAppFeedback(MotherActivity.this);
                            } catch (Exception e) {
                                AppLogger.logException(tag, e);
                            }
                        }
                    }).show();
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Shows the update prompt with the given message, falling back to a resource string when it is
     * empty. Not cancelable; when forced no negative button is added, so the dialog can only send
     * the user to the store and stays open after that.
     */
    public final void showUpdateDialog(String str, boolean forced) {
        try {
            if (TextUtils.isEmpty(str)) {
                str = getResources().getString(R.string.please_update_the_application);
            }

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this).title(LanguagesKeySet.getInstance().getApp_new_update_is_available(getResources().getString(R.string.new_update_is_available))).titleColor(AppUtils2.getAccentColor()).content(str).contentColor(AppUtils2.getAccentColor()).positiveText(LanguagesKeySet.getInstance().getApp_update(getResources().getString(R.string.update))).positiveColor(AppUtils2.getAccentColor()).cancelable(false).callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(MaterialDialog materialDialog) {
                    super.onNegative(materialDialog);
                    materialDialog.dismiss();
                    // Cancelling clears both flags so showUpdateDialogIfRequired does not show the
                    // dialog again on the next onResume.
                    MotherActivity.this.updateAvailable = false;
                    MotherActivity.this.updateForced = false;
                }

                @Override
                public void onPositive(MaterialDialog materialDialog) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.portal"));
                        startActivity(intent);
                    } catch (Exception e) {
                        AppLogger.logException(tag, e);
                    }
                }
            });


            // The negative button is added only for an optional update; onNegative above is
            // reachable only then.
            if (!forced)
                builder.negativeText(LanguagesKeySet.getInstance().getApp_cancel(getResources().getString(R.string.cancel))).negativeColor(AppUtils2.getAccentColor());

            builder.show();

        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Starts offline sync first, then registers a new NetworkChangeReceiver for connectivity
     * broadcasts; no reference to the receiver is kept in a field.
     */
    public final void registerNetworkReceiver() {
        try {
            AppUtils2.startOfflineSync(this, 103);
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            NetworkChangeReceiver receiver = new NetworkChangeReceiver();
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    public final void sendAppFeedback() {
        try {
            // The request runs on the report queue instead of the UI thread; offline it is
            // skipped, and any failure inside the runnable is swallowed without logging.
            AppUtils2.reportQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject reportJsonObject = ErrorMessageHelper.getAppFeedbackParams();

                        if (AppUtils2.isNetworkAvailable()) {
                            ServerApi.sendRequest(2, "https://portal.example/api/employee/app-feedback", reportJsonObject, getTag(), null, null);
                        }

                    } catch (Exception e) {
                        // ignored
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Downloads the employee's notifications at most once per interval for the "notifications_"
     * key with value 60, and only when online; a successful response replaces the local list
     * through saveNotifications.
     */
    public void fetchNotifications() {
        try {
            if (AppUtils2.isNetworkAvailable()) {
                if (ApplicationLoader.getInstance().getPreferences().isHitIntervalElapsed("notifications_", 60)) {
                    String url = "https://portal.example/api/notifications/" + ApplicationLoader.getInstance().getPreferences().getUserEmployeeId();
                    ApiRequestTask task = new ApiRequestTask(MotherActivity.this, false, LanguagesKeySet.getInstance().getApp_loader_requesting(ApplicationLoader.getInstance().getResources().getString(R.string.loader_requesting)), null, url, 0, tag);
                    if (AppUtils.supportsThreadPoolExecutor()) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
                    } else {
                        task.execute();
                    }
                    task.setCallback(new ApiRequestTask.LoginRequestCallback() {
                        @Override
                        public void onResponse(String response) {
                            // The last hit is recorded for every response, success or not, so a
                            // failed response also waits out the full interval before the next
                            // request.
                            ApplicationLoader.getInstance().getPreferences().setLastHit("notifications_");
                            try {
                                if (AppUtils2.isSuccessResponse(response)) {
                                    saveNotifications(response);
                                }
                            } catch (Exception e) {
                                AppLogger.logException("NOTICOUNT", e);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Stores the current messaging registration token in preferences when one is returned and
     * non-empty; a failed task leaves the stored token unchanged.
     */
    public final void fetchFcmToken() {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        AppLogger.log(tag, "FCM Registration Token : failed");
                        return;
                    }
                    if (task.getResult() != null) {
                        String token = task.getResult();
                        AppLogger.log(tag, "FCM Registration Token received");
                        if (!TextUtils.isEmpty(token))
                            ApplicationLoader.getInstance().getPreferences().setFcmRegistrationToken(token);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any previous badge on the third navigation item with a freshly inflated one holding
     * the count; the count text is hidden when it is "0", though the badge view itself is still
     * added.
     */
    public final void showBadge(String count) {
        try {
            // Relies on the navigation bar's internal layout: child 0 is the menu view and its
            // child 2 is the third item, the notification tab. A different layout makes these
            // casts throw into the catch.
            BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
            BottomNavigationItemView notification = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(2);
            View badge = LayoutInflater.from(this).inflate(R.layout.item_badge, bottomNavigationMenuView, false);
            // The badge of an earlier count is replaced, so a stale count does not stay under it.
            View oldBadge = notification.findViewWithTag("badge");
            if (oldBadge != null) {
                notification.removeView(oldBadge);
            }
            badge.setTag("badge");

            TextView badgeText = badge.findViewById(R.id.badge_txt);
            badgeText.setText(count);
            notification.addView(badge);

            if (count.equalsIgnoreCase("0")) {
                badgeText.setVisibility(View.GONE);
            } else {
                badgeText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Creates the update manager, registers a listener that offers installation once a download
     * finishes and unregisters itself after install, then asks for update info, which
     * checkForAppUpdateAvailability handles.
     */
    public final void registerAppUpdateListener() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        installStateListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState installState) {
                // 11 = downloaded, 4 = installed
                if (installState.installStatus() == 11) {
                    callShowSnackbar(MotherActivity.this);
                } else if (installState.installStatus() == 4) {
                    if (getAppUpdateManager(MotherActivity.this) != null) {
                        getAppUpdateManager(MotherActivity.this).unregisterListener(installStateListener);
                    }
                } else {
                    AppLogger.log(getTag(), "InstallStateListener: state: " + installState.installStatus());
                }
            }
        };
        // The listener is registered before the info request so a download started from that
        // request is reported to it.
        appUpdateManager.registerListener(installStateListener);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> checkForAppUpdateAvailability(appUpdateInfo));
    }

    /**
     * Shows the update dialog only while updateAvailable is set, preferring the server message
     * stored by checkAppVersion and falling back to the localized default text.
     */
    public final void showUpdateDialogIfRequired() {
        try {
            if (updateAvailable) {
                String message;
                if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getAppUpdateMessage())) {
                    message = ApplicationLoader.getInstance().getPreferences().getAppUpdateMessage();
                    showUpdateDialog(message, updateForced);

                } else {
                    message = LanguagesKeySet.getInstance().getApp_please_update_the_application(getResources().getString(R.string.please_update_the_application));
                    showUpdateDialog(message, updateForced);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Collects only the permissions not yet granted and asks for all of them in one system prompt;
     * nothing is requested when the list stays empty or runtime permissions are not required.
     */
    public final void requestRequiredPermissions() {
        try {
            if (AppUtils.isRuntimePermissionRequired()) {
                ArrayList<String> requestPermissions = new ArrayList<>();
                requestPermissions.clear();
                // Exactly one storage permission is checked: write access when
                // needsWriteStoragePermission is true, read access otherwise.
                if (AppUtils.needsWriteStoragePermission()) {
                    if (ContextCompat.checkSelfPermission(MotherActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(MotherActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                }
                if (ContextCompat.checkSelfPermission(MotherActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions.add(android.Manifest.permission.CAMERA);
                }
                if (ContextCompat.checkSelfPermission(MotherActivity.this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions.add(android.Manifest.permission.RECORD_AUDIO);
                }
                if (ContextCompat.checkSelfPermission(MotherActivity.this, android.Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions.add(android.Manifest.permission.MODIFY_AUDIO_SETTINGS);
                }
                if (ContextCompat.checkSelfPermission(MotherActivity.this, android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions.add(android.Manifest.permission.READ_CALENDAR);
                }
                if (ContextCompat.checkSelfPermission(MotherActivity.this, android.Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions.add(android.Manifest.permission.WRITE_CALENDAR);
                }
                if (ContextCompat.checkSelfPermission(MotherActivity.this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions.add(android.Manifest.permission.READ_PHONE_STATE);
                }

                if (requestPermissions.size() > 0) {
                    // Request code 15 is among the codes onRequestPermissionsResult routes to
                    // AppUtils2.handlePermissionResult.
                    ActivityCompat.requestPermissions(MotherActivity.this, requestPermissions.toArray(new String[requestPermissions.size()]), 15);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Before any dismissal the prompt needs five days since the stored timestamp; after one or
     * more dismissals it needs three. Example: 5*24*60*60*1000 = 432,000,000 ms, so a timestamp
     * stored six days ago passes the first check, while one from four days ago does not; the
     * product still fits in an int.
     */
    public final void showRateDialogIfDue() {
        try {
            // The prompt waits for a stored timestamp (set when the session is first stored) and
            // stays off after a rating.
            if (!ApplicationLoader.getInstance().getPreferences().isAppRated() && ApplicationLoader.getInstance().getPreferences().getAppRatePopUpTimeStamp() != -1) {
                if (ApplicationLoader.getInstance().getPreferences().getAppRateCount() == 0) {
                    if (System.currentTimeMillis() - ApplicationLoader.getInstance().getPreferences().getAppRatePopUpTimeStamp() > 5 * 24 * 60 * 60 * 1000) {
                        showRateDialog();
                    }
                } else {
                    if (System.currentTimeMillis() - ApplicationLoader.getInstance().getPreferences().getAppRatePopUpTimeStamp() > 3 * 24 * 60 * 60 * 1000) {
                        showRateDialog();
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Looks through up to 100 running tasks; when any task's top activity belongs to the package
     * named by the package_name string, SplashActivity is started in a new task and the current
     * task is cleared.
     */
    public final void restartSplashIfRunning() {
        try {
            boolean isAppRunning = false;
            ActivityManager activityManager = (ActivityManager) ApplicationLoader.getAppContext().getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(100);
            for (int i = 0; i < runningTaskInfoList.size(); i++) {
                if (runningTaskInfoList.get(i).topActivity.getPackageName().equalsIgnoreCase(ApplicationLoader.getAppContext().getResources().getString(R.string.package_name))) {
                    isAppRunning = true;
                }
            }
            if (isAppRunning) {
                Intent intent = new Intent(ApplicationLoader.getAppContext(), SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Asks the server whether the installed version name needs an update and sets the shared
     * update flags from the "IsOptional" field of "data"; nothing happens when offline.
     */
    public final void checkAppVersion() {
        try {
            if (AppUtils2.isNetworkAvailable()) {
                String url = "https://portal.example/api/version/check/android/" + AppUtils2.getVersionName();
                JSONObject params = ErrorMessageHelper.getRequestParams();
                ApiRequestTask task = new ApiRequestTask(MotherActivity.this, false, LanguagesKeySet.getInstance().getApp_loader_submitting(ApplicationLoader.getAppContext().getResources().getString(R.string.loader_submitting)), params, url, 0, tag);
                if (AppUtils.supportsThreadPoolExecutor()) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
                } else {
                    task.execute();
                }
                task.setCallback(new ApiRequestTask.LoginRequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (AppUtils2.isSuccessResponse(response)) {
                                JSONObject responseObject = new JSONObject(response);
                                // Example: "IsOptional" "0" or "false" means forced; flags are set
                                // true, a dialog without cancel is shown and the message stored,
                                // so onResume keeps showing it. "1" or "true" shows a cancelable
                                // dialog once but leaves the flags false.
                                if (responseObject.getJSONObject("data").getString("IsOptional").equalsIgnoreCase("0") || responseObject.getJSONObject("data").getString("IsOptional").equalsIgnoreCase("false")) {
                                    updateAvailable = true;
                                    updateForced = true;
                                    showUpdateDialog(responseObject.getJSONObject("data").getString("Message"), true);
                                    ApplicationLoader.getInstance().getPreferences().setAppUpdateMessage(responseObject.getJSONObject("data").getString("Message"));
                                } else if (responseObject.getJSONObject("data").getString("IsOptional").equalsIgnoreCase("1") || responseObject.getJSONObject("data").getString("IsOptional").equalsIgnoreCase("true")) {
                                    updateAvailable = false;
                                    updateForced = false;
                                    showUpdateDialog(responseObject.getJSONObject("data").getString("Message"), false);
                                    ApplicationLoader.getInstance().getPreferences().setAppUpdateMessage(responseObject.getJSONObject("data").getString("Message"));
                                } else {
                                    // Any other value clears the flags and the stored message, so
                                    // no update dialog appears on resume.
                                    updateAvailable = false;
                                    updateForced = false;

                                    ApplicationLoader.getInstance().getPreferences().setAppUpdateMessage(null);
                                }
                            } else {
                                // A response that is not a success also clears the flags and
                                // message; a missing "data" object or key throws before these
                                // assignments, leaving the flags as they were.
                                updateAvailable = false;
                                updateForced = false;

                                ApplicationLoader.getInstance().getPreferences().setAppUpdateMessage(null);
                            }
                        } catch (Exception e) {
                            AppLogger.logException(tag, e);
                        }
                    }
                });

            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Fetches the employee profile when online; a successful response goes to
     * parseEmployeeProfile, which can wipe local data if the employee is blocked.
     */
    public final void fetchEmployeeProfile() {
        try {
            if (AppUtils2.isNetworkAvailable()) {
                JSONObject params = ErrorMessageHelper.getRequestParams();
                String url = "https://portal.example/api/employee/profile";
                ApiRequestTask task = new ApiRequestTask(MotherActivity.this, false, LanguagesKeySet.getInstance().getApp_loader_submitting(ApplicationLoader.getAppContext().getResources().getString(R.string.loader_submitting)), params, url, 2, tag);
                if (AppUtils.supportsThreadPoolExecutor()) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
                } else {
                    task.execute();
                }
                task.setCallback(new ApiRequestTask.LoginRequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (AppUtils2.isSuccessResponse(response)) {
                                callParseEmployeeProfile(MotherActivity.this, response);
                            }
                        } catch (Exception e) {
                            AppLogger.logException(tag, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Sends the employee id and, when non-empty, the attestation result to the verify endpoint; a
     * successful response is handed to parseEmployeeProfile, the same handling as the profile
     * fetch.
     */
    public final void verifySafetyNet(String str) {
        try {
            if (AppUtils2.isNetworkAvailable()) {
                JSONObject params = new JSONObject();
                params.put("EmployeeID", ApplicationLoader.getInstance().getPreferences().getUserEmployeeId());
                if (!TextUtils.isEmpty(str)) {
                    params.put("EmployeeSafetyNetDetail", str);
                }
                String url = "https://portal.example/api/login/safetynet/verify";
                ApiRequestTask task = new ApiRequestTask(MotherActivity.this, false, LanguagesKeySet.getInstance().getApp_loader_submitting(ApplicationLoader.getAppContext().getResources().getString(R.string.loader_submitting)), params, url, 1, tag);
                if (AppUtils.supportsThreadPoolExecutor()) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
                } else {
                    task.execute();
                }
                task.setCallback(new ApiRequestTask.LoginRequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (AppUtils2.isSuccessResponse(response)) {
                                callParseEmployeeProfile(MotherActivity.this, response);
                            }
                        } catch (Exception e) {
                            AppLogger.logException(tag, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Reads launch extras: optional notification and module ids and two booleans that default to
     * false when absent. Must run before startSyncService, which depends on receiverRegistered set
     * here.
     */
    public final void readIntentExtras() {
        try {
            Intent intent = getIntent();
            if (intent.hasExtra("id")) {
                this.notificationId = intent.getStringExtra("id");
            }
            if (intent.hasExtra("moduleId")) {
                this.moduleId = intent.getStringExtra("moduleId");
            }
            this.isFromNotification = intent.getBooleanExtra("isFromNotification", false);
            AppLogger.log(tag, "isFromNotification : " + isFromNotification);
            this.isFromLogin = intent.getBooleanExtra("isFromLogin", false);
            AppLogger.log(tag, "isFromLogin : " + isFromLogin);
            // The sync receiver is registered only when both a notification id and a module id
            // arrived. receiverRegistered then gates startSyncService and the unregister in
            // onDestroy.
            if (!TextUtils.isEmpty(notificationId) && !TextUtils.isEmpty(moduleId)) {
                receiverRegistered = true;
                registerReceiver(syncReceiver, new IntentFilter("com.application.ui.service.SyncService"));
            }

        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Turns the launch module into a type code that openNotificationTarget maps to a screen:
     * announcements take the type stored with the announcement row matching notificationId, the
     * other named modules return fixed codes. Example: module "Event" returns 13, which opens
     * EventDetailActivity. A null or non-numeric moduleId, an unknown module name or a missing row
     * yields -1, for which nothing opens.
     */
    public final int getNotificationType() {
        try {
            int moduleId = Integer.parseInt(this.moduleId);
            String moduleName = AppUtils2.getModuleNameById(moduleId);

            if (moduleName.equalsIgnoreCase("Announcement")) {
                int typeCode;
                Cursor cursor = getContentResolver().query(AnnouncementsContract.CONTENT_URI, new String[]{"_mobcast_id", "_mobcast_type"}, "_mobcast_id=?", new String[]{notificationId}, null);
                // Only the first matching row is read; the cursor is closed on both paths before
                // returning.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    typeCode = AppUtils2.getTypeCode(cursor.getString(cursor.getColumnIndex("_mobcast_type")));
                } else {
                    typeCode = -1;
                }
                if (cursor != null) {
                    cursor.close();
                }
                return typeCode;
            } else if (moduleName.equalsIgnoreCase("Course")) {
                return 32;
            } else if (moduleName.equalsIgnoreCase("Event")) {
                return 13;
            } else if (moduleName.equalsIgnoreCase("Survey")) {
                return 10;
            } else if (moduleName.equalsIgnoreCase("Recruitment")) {
                return 17;
            } else if (moduleName.equalsIgnoreCase("Conference")) {
                return 36;
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }

        return -1;
    }

    /**
     * Builds four identical headers with the same title and unread count "0" and also stores them
     * in headerArrayList; the count of four must match the pager pages and bottom items.
     */
    public final ArrayList<MotherHeader> createDefaultHeaders() {
        headerArrayList = new ArrayList<>();

        MotherHeader motherHeader0 = new MotherHeader();
        motherHeader0.setmTitle(getResources().getString(R.string.header_title));
        motherHeader0.setmUnreadCount("0");
        headerArrayList.add(motherHeader0);

        MotherHeader motherHeader1 = new MotherHeader();
        motherHeader1.setmTitle(getResources().getString(R.string.header_title));
        motherHeader1.setmUnreadCount("0");
        headerArrayList.add(motherHeader1);

        MotherHeader motherHeader2 = new MotherHeader();
        motherHeader2.setmTitle(getResources().getString(R.string.header_title));
        motherHeader2.setmUnreadCount("0");
        headerArrayList.add(motherHeader2);

        MotherHeader motherHeader3 = new MotherHeader();
        motherHeader3.setmTitle(getResources().getString(R.string.header_title));
        motherHeader3.setmUnreadCount("0");
        headerArrayList.add(motherHeader3);

        return headerArrayList;
    }

    /**
     * Opens the module screen for a content item; a non-numeric module id throws before navigation
     * and is only logged.
     */
    public final void openUniversal(Universal universal) {
        try {
            ModuleNavigator.openModule(MotherActivity.this, universal.getModuleID(),
                    universal.getBroadcastID(), AppUtils2.getTypeCode(universal.getType()), universal.getTitle(), AppUtils2.getModuleNameById(Integer.parseInt(universal.getModuleID())), false, 5);
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Called by the layout listener each time the root layout shrinks by more than 100 px; it does
     * nothing.
     */
    public final void onKeyboardShown() {
    }

    /**
     * Set from outside this class; onBottomMenuItemSelected calls communicate(0, null, null,
     * false) on it only when the home flag is set, and skips it when null.
     */
    public interface HomeFragmentCommunicator {
        public void communicate(int position, String tag, String value, boolean reset);
    }

    public interface SearchFragmentCommunicator {
        public void communicate(int position, String tag, String value, boolean reset);
    }

    /**
     * Must run before setupViewPager, setupBottomNavigation and registerKeyboardListener, which
     * use the views found here; a missing id leaves the field null and those later calls throw
     * into their catches.
     */
    public final void bindViews() {
        try {
            instance = this;
            viewPager = (NonSwipeableViewPager) findViewById(R.id.view_pager);
            bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
            searchField = (AppCompatEditText) findViewById(R.id.search_field);
            AppUtils.hideKeyboard(viewPager);
            rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * The notification page's hook, called with the same arguments each time the notification item
     * is selected.
     */
    public interface NotificationFragmentCommunicator {
        public void communicate(int position, String tag, String value, boolean reset);
    }

    /**
     * Consulted by openNotificationTarget before opening the type 10 screen; a false result stops
     * navigation.
     */
    public final boolean canOpenFeedback() {
        try {
            if (Integer.parseInt("0") > 0) {
                if (Integer.parseInt("0") >= Integer.parseInt("0")) {
                    return false;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
        return true;
    }

    /**
     * Forwards every result only to fragments whose simple class name is "ProfileFragment", then
     * handles the update flow: cancelling records an "app_update" hit so onCreate skips
     * registering the update listener until that interval elapses again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getFragments().size() > 0) {
                for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                    Fragment fragment = fragmentManager.getFragments().get(i);
                    if (fragment != null) {
                        if (fragment.getClass().getSimpleName().equalsIgnoreCase("ProfileFragment")) {
                            fragment.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
            }
            if (requestCode == updateRequestCode) {
                if (resultCode == RESULT_CANCELED) {
                    ApplicationLoader.getInstance().getPreferences().setLastHit("app_update");
                } else if (resultCode == 1) {
                    // in-app update failed
                    AppUtils.showMessage(this, getString(R.string.update_failed));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back never finishes the screen directly because super is not called; the exit dialog
     * decides.
     */
    @Override
    public void onBackPressed() {
        try {
            showExitDialog();
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Every setup step shares one try block, so an exception in any step skips all later steps,
     * including the update check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_mother);
            fetchFcmToken();
            onReady();
            bindViews();
            // Reads the ids and registers syncReceiver, which startSyncService later relies on;
            // that call must stay after this one.
            readIntentExtras();
            setupViewPager();
            setupBottomNavigation();
            requestRequiredPermissions();
            checkAppVersion();
            fetchEmployeeProfile();
            registerNetworkReceiver();
            showRateDialogIfDue();
            startSyncService();

            // The update listener is registered only when the "app_update" interval (60*24*3 =
            // 4320) has elapsed since its last recorded hit.
            if (ApplicationLoader.getInstance().getPreferences().isHitIntervalElapsed("app_update", (60 * 24) * 3)) {
                registerAppUpdateListener();
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Dismisses dialogs still showing so they are not left attached to a destroyed window, and
     * detaches the install listener from the update manager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils2.dismissLoader();

        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }

        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (appUpdateManager != null && installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
        // Registered once in onCreate, so the receiver stays through pauses such as a permission
        // prompt until the screen is destroyed.
        try {
            if (receiverRegistered) {
                unregisterReceiver(syncReceiver);
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Codes 12 to 15 share one handler; this screen requests only 15, and other codes are ignored
     * without calling super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 12:
            case 13:
            case 14:
            case 15:
                AppUtils2.handlePermissionResult(MotherActivity.this, permissions, grantResults);
                break;
        }
    }

    /**
     * Runs on every return to the screen: a pending update dialog is shown again, the badge is
     * recounted from the database and notifications are fetched when their interval has elapsed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            showUpdateDialogIfRequired();
            refreshNotificationBadge();
            Analytics.trackScreen("Home", this);

            // A new layout listener is added on each call to registerKeyboardListener.
            registerKeyboardListener();


            fetchNotifications();

            SyncHelper.setActive(false);

            // Brings back an update flow that is still in progress; appUpdateManager exists only
            // after registerAppUpdateListener ran in onCreate.
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> resumeFlexibleUpdate(appUpdateInfo));
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Needs both launch ids (via receiverRegistered) and a connection; shows the loading dialog
     * and starts SyncService with the numeric notification id and the module name derived from the
     * module id.
     */
    public final void startSyncService() {
        try {
            if (receiverRegistered && AppUtils2.isNetworkAvailable()) {
                // Reusing an existing dialog avoids stacking several loading dialogs when the
                // method runs again.
                if (syncDialog == null) {
                    syncDialog = new LoadingDialog(this);
                }
                if (syncDialog != null) {
                    syncDialog.setMessage((LanguagesKeySet.getInstance().getApp_loader_requesting("Requesting...")));
                    syncDialog.show();
                }
                Intent syncService = new Intent(MotherActivity.this, SyncService.class);
                // The id is sent as an int, so a non-numeric notificationId throws here after the
                // dialog is already showing.
                syncService.putExtra("id", Integer.parseInt(notificationId));
                syncService.putExtra("module", AppUtils2.getModuleNameById(Integer.parseInt(moduleId)));
                // The service reports back through the "com.application.ui.service.SyncService"
                // broadcast, which syncReceiver turns into openNotificationTarget.
                // syncReceiver is already registered by readIntentExtras; a second registration
                // would deliver the broadcast twice and open the target twice.
                ContextCompat.startForegroundService(MotherActivity.this, syncService);
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Stores the employee details from "data" in preferences and the profile configuration from
     * "meta" when present. A blocked employee clears tables, app data, media and app directories,
     * preferences and the session, then restarts at the splash screen.
     */
    public final void parseEmployeeProfile(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            JSONObject data = responseObject.getJSONObject("data");

            EmployeeDetail employeeDetail = new EmployeeDetail(new JsonParser().parse(data.toString()).getAsJsonObject());
            employeeDetail.setUserDetailsAppPreferences();

            String name = "" + employeeDetail.getEmployeeName();
            if (!TextUtils.isEmpty(name.toLowerCase())) {
                if (name.toLowerCase().equalsIgnoreCase("null")) {

                }
            }

            // Separate try blocks keep a malformed "meta" object from stopping the blocked check
            // below.
            try {
                if (responseObject.has("meta")) {
                    JSONObject metaObject = responseObject.getJSONObject("meta");
                    if (metaObject.has("AppProfileConfiguration")) {
                        ApplicationLoader.getInstance().getPreferences().setAppProfileConfiguration(metaObject.get("AppProfileConfiguration").toString());
                    }
                }
            } catch (JSONException e) {
                AppLogger.logException(tag, e);
            }

            try {
                // Boolean.parseBoolean is true only for "true" in any letter case; null, "1" or
                // other text counts as not blocked.
                boolean isBlocked = Boolean.parseBoolean(employeeDetail.getIsBlocked());
                if (isBlocked) {
                    AppUtils.clearAllTables();
                    AppUtils2.clearAppData();
                    AppUtils2.deleteRecursively(new File(AppConstants.MEDIA_DIRECTORY));
                    AppUtils2.deleteRecursively(new File(AppConstants.APP_DIRECTORY_PATH));
                    ApplicationLoader.getInstance().getPreferences().resetPreferences();
                    SessionManager.getInstance().clear();
                    restartSplashIfRunning();
                }
            } catch (Exception e) {
                AppLogger.logException(tag, e);
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Replaces the whole local notifications table with the server list and then recounts the
     * badge, so notifications absent from the response disappear locally.
     */
    public void saveNotifications(String responseString) {
        try {
            if (AppUtils2.isSuccessResponse(responseString)) {
                JSONObject responseObject = new JSONObject(responseString);
                JSONArray notificationsArray = responseObject.getJSONArray("data");
                // The table is emptied before any row is built; required fields are read with
                // getString, so a row missing one throws into the outer catch, leaving only
                // earlier rows inserted and the badge not refreshed.
                getContentResolver().delete(NotificationsContract.CONTENT_URI, null, null);
                for (int index = 0; index < notificationsArray.length(); index++) {
                    JSONObject notificationObject = notificationsArray.getJSONObject(index);
                    ContentValues values = new ContentValues();
                    values.put("_notification_id", notificationObject.getString("EntryID"));
                    values.put("_notification_employee_id", notificationObject.getString("EmployeeID"));
                    values.put("_notification_title", notificationObject.getString("Title"));
                    values.put("_notification_message", notificationObject.getString("Message"));
                    values.put("_notification_broadcast_id", notificationObject.getString("BroadcastID"));
                    values.put("_notification_is_read", notificationObject.getString("IsRead"));
                    values.put("_notification_timestamp", notificationObject.getString("CustomTimezoneTimestamp"));
                    values.put("_notification_type", notificationObject.getJSONObject("TypeID").getString("TypeName"));
                    values.put("_notification_timestamp_", AppUtils2.parseTimestamp(notificationObject.getString("CustomTimezoneTimestamp")));
                    // Module, display name and tag hierarchy are optional: each sits in its own
                    // try so a missing value only leaves that column out and the row is still
                    // inserted.
                    try {
                        values.put("_notification_module_id", notificationObject.getJSONObject("ModuleID").getString("ModuleID"));
                        values.put("_notification_module_name", notificationObject.getJSONObject("ModuleID").getString("ModuleName"));
                        values.put("_notification_module_clientname", notificationObject.getJSONObject("ModuleID").getString("ModuleClientName"));
                    } catch (Exception e) {
                        AppLogger.logException(tag, e);
                    }
                    try {
                        if (notificationObject.has("DisplayModuleName")) {
                            values.put("_notification_display_module_name", notificationObject.getString("DisplayModuleName"));
                        }
                    } catch (Exception e) {
                        AppLogger.logException(tag, e);
                    }
                    try {
                        if (notificationObject.has("TagHierarchy")) {
                            values.put("_notification_display_tag_ierarchy", notificationObject.getString("TagHierarchy"));
                        }
                    } catch (Exception e) {
                        AppLogger.logException(tag, e);
                    }
                    getContentResolver().insert(NotificationsContract.CONTENT_URI, values);
                }
                // The badge is recounted from the rows just inserted, so the count follows each
                // row's "IsRead" value.
                refreshNotificationBadge();
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * The snackbar stays until its action is pressed; the action asks the update manager to
     * install the downloaded update.
     */
    public final void showRetrySnackbar() {
        Snackbar snackbar = Snackbar.make(rootLayout, getString(R.string.an_update_has_just_been_downloaded), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.retry), view -> completeAppUpdate(view));
        snackbar.setActionTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

    /**
     * File banners look for the content locally first, then ask the server when nothing is found
     * and the device is online; the first item found is opened. Other banners open their external
     * link in WebViewActivity.
     */
    public void openBanner(Banner banner, boolean isFile) {
        try {
            if (isFile) {
                UniversalContentFetcher.getInstance().fetch(MotherActivity.this, false, banner.getmModuleID(),
                        banner.getmBroadcastID(), "", new String[0], "", "", true, "Refreshing...", new CompletionListener() {
                            @Override
                            public void onCompleteAction(ArrayList<Universal> universalArrayList, int totalExpectedCount, int alreadySyncedCount, boolean hasSyncedOnce) {
                                // An empty local result falls through to a server request;
                                // offline, only a message is shown and nothing opens.
                                if (universalArrayList.size() == 0) {
                                    if (AppUtils2.isNetworkAvailable()) {
                                        ContentRequester.getInstance().fetchContent(MotherActivity.this, banner.getmModuleID(), banner.getmBroadcastID(), "", "", "", false,
                                                "", "", false, "Requesting...", new CompletionListener() {
                                                    @Override
                                                    public void onCompleteAction(ArrayList<Universal> universalArrayList, int totalExpectedCount, int alreadySyncedCount, boolean hasSyncedOnce) {
                                                        // No content from the server either: a message is
                                                        // shown and the loader closed, since no screen will
                                                        // open to replace it.
                                                        if (universalArrayList.size() == 0) {
                                                            Toast.makeText(MotherActivity.this, "No content received", Toast.LENGTH_SHORT).show();
                                                            AppUtils2.dismissLoader();
                                                        } else {
                                                            Universal universal = universalArrayList.get(0);
                                                            callOpenUniversal(MotherActivity.this, universal);
                                                        }
                                                    }
                                                }, true);
                                    } else {
                                        Toast.makeText(MotherActivity.this, LanguagesKeySet.getInstance().getApp_check_your_internet_connection(getString(R.string.check_your_internet_connection)), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Universal universal = universalArrayList.get(0);
                                    callOpenUniversal(MotherActivity.this, universal);
                                }
                            }
                        });
            } else {
                Intent i = new Intent(this, WebViewActivity.class);
                i.putExtra("category", "banner");
                i.putExtra("moduleId", banner.getmModuleID());
                i.putExtra("title", banner.getmTitle());
                i.putExtra("activityTitle", "open");
                i.putExtra("link", banner.getmExternalURL());
                startActivity(i);
                AppUtils.applyEnterTransition(MotherActivity.this);
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Opens the screen for the notification's type code from getNotificationType; unmapped codes
     * such as -1 leave the intent null and nothing happens. The new screen clears the current
     * task, replacing this activity.
     */
    public final void openNotificationTarget() {
        try {
            Intent i = null;
            // type codes as returned by AppUtils2.getTypeCode and getNotificationType
            int type = getNotificationType();
            switch (type) {
                case 8:
                    i = new Intent(this, TextDetailActivity.class);
                    break;
                case 0:
                    i = new Intent(this, ImageDetailActivity.class);
                    break;
                case 1:
                    i = new Intent(this, VideoDetailActivity.class);
                    break;
                case 2:
                    i = new Intent(this, AudioDetailActivity.class);
                    break;
                case 3:
                    i = new Intent(this, DocDetailActivity.class);
                    break;
                case 4:
                    i = new Intent(this, PdfDetailActivity.class);
                    break;
                case 5:
                    i = new Intent(this, PptDetailActivity.class);
                    break;
                case 6:
                    i = new Intent(this, XlsDetailActivity.class);
                    break;
                case 13:
                    i = new Intent(this, EventDetailActivity.class);
                    break;
                case 10:
                    i = new Intent(this, FeedbackActivity.class);
                    break;
                case 17:
                    i = new Intent(this, RecruitmentDetailActivity.class);
                    break;
                case 36:
                    i = new Intent(this, ConferenceDetailActivity.class);
                    break;
                case 32:
                    i = new Intent(this, CourseActivity.class);
                    break;
                case 33:
                    i = new Intent(this, AssessmentCourseActivity.class);
                    break;
                case 11:
                    i = new Intent(this, QuizActivity.class);
                    break;
            }
            if (i != null) {
                // The type 10 screen opens only when canOpenFeedback agrees; otherwise the method
                // returns before any extras are set or the service is started.
                if (type == 10) {
                    if (!canOpenFeedback()) {
                        return;
                    }
                }

                i.putExtra("id", notificationId);
                // The target screens read the module and the synced post as well.
                i.putExtra("moduleId", moduleId);
                // The stored item is attached when one matches the module and notification ids;
                // the target screen must cope with its absence.
                Universal universal = Universal.find(moduleId, notificationId);
                if (universal != null) {
                    i.putExtra("universal_object", universal);
                }
                i.putExtra("isFromNotification", true);
                i.putExtra("category", AppUtils2.getCategoryFromModule(AppUtils2.getModuleNameById(Integer.parseInt(moduleId))));
                // Type 10 overrides the category derived from the module with "feedback_module".
                if (type == 10) {
                    i.putExtra("category", "feedback_module");
                }
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // SyncService is started again without extras before the target screen opens.
                Intent syncService = new Intent(MotherActivity.this, SyncService.class);
                ContextCompat.startForegroundService(MotherActivity.this, syncService);
                startActivity(i);
                AppUtils.applyEnterTransition(MotherActivity.this);
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Detects the soft keyboard from layout changes: when the window's root view is more than 100
     * px taller than the root layout, onKeyboardShown runs. Example: 2000 px root and 1300 px
     * layout give 700, so it fires.
     */
    public final void registerKeyboardListener() {
        try {
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        int heightDiff = getRootLayout(MotherActivity.this).getRootView().getHeight() - getRootLayout(MotherActivity.this).getHeight();
                        if (heightDiff > 100) {
                            callOnKeyboardShown(MotherActivity.this);
                        }
                    } catch (Exception e) {
                        AppLogger.logException(tag, e);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * Counts unread rows, stores the count in preferences for other screens and redraws the badge;
     * called after menu selections, on resume and after notifications are saved.
     */
    public final void refreshNotificationBadge() {
        try {
            int unreadCount = AppUtils2.countUnreadNotifications(this);
            ApplicationLoader.getInstance().getPreferences().setNotificationUnreadCount(unreadCount);
            updateBadge(unreadCount);
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }
}
