/*
 * Exercises the home activity after login under Robolectric: the bottom tabs and pager, stored
 * notifications and the unread badge, the version and blocked-account checks, the rate prompt,
 * notification launches, banners, the module grid, search, the profile tab and the leaderboard.
 * Each test calls signIn first, which loads the seed file, lets the test edit it, writes it to a
 * temporary file and points the stubserver.seed property at it before a signed-in TestSession
 * starts; stop ends the session and clears the property after each test. Assertions compare the
 * screens with values read back from that seed, the content provider or the server, mostly by
 * polling with TestSession.waitUntil because results arrive asynchronously.
 */
package com.application.home;

import static com.application.TestSession.clickTile;
import static com.application.TestSession.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.TestSession;
import com.application.beans.LanguagesKeySet;
import com.application.ui.activity.ConferenceRecyclerActivity;
import com.application.ui.activity.ConfiguredLoginActivity;
import com.application.ui.activity.CourseActivity;
import com.application.ui.activity.EventDetailActivity;
import com.application.ui.activity.LeaderBoardMotherActivity;
import com.application.ui.activity.MotherActivity;
import com.application.ui.activity.SplashActivity;
import com.application.ui.activity.WebViewActivity;
import com.application.ui.materialdialog.MaterialDialog;
import com.application.ui.service.SyncService;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.function.Consumer;

import unnamed.AppPreferences;
import unnamed.HomeFragment;
import unnamed.ModuleContract;
import unnamed.NotificationsContract;
import unnamed.ProfileFragment;
import unnamed.ServerApi;

/**
 * The home shell after login, on the server stand-in: the tabs, notifications, version check,
 * profile refresh, rate prompt, notification targets and banners, the home grid, the profile tab
 * and the leaderboard.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Application context, used for the content resolver, system services and string resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by signIn, so it is still null when a test fails before signing in, which stop
     * checks.
     */
    private TestSession session;
    /**
     * Kept after signIn so assertions read expected titles and strings from the same edited seed
     * the server got.
     */
    private JsonObject seed;

    @After
    public void stop() {
        if (session != null) {
            session.stop();
        }
        // Cleared so a seed edited by one test is not picked up by the next.
        System.clearProperty("stubserver.seed");
    }

    /** The stand-in on the seed as the test changes it, with the employee signed in. */
    private void signIn(String employeeId, String employeeCode, Consumer<JsonObject> change) throws Exception {
        // Read fresh on each call, so edits made by an earlier test are never carried over; the
        // path is relative to the working directory.
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        if (change != null) {
            change.accept(seed);
        }
        // The edited copy is written and named in the property before TestSession.signedIn runs,
        // so the session starts against it.
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubserver.seed", file.toString());
        session = TestSession.signedIn(employeeId, employeeCode);
    }

    /**
     * Returns the seed's own employee object matched by EmployeeID, so properties added to it
     * change the seed; an unknown id fails the test with the id as message.
     */
    private static JsonObject employee(JsonObject seed, String id) {
        for (JsonElement e : seed.getAsJsonArray("employees")) {
            if (e.getAsJsonObject().get("EmployeeID").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    private static AppPreferences preferences() {
        return ApplicationLoader.getInstance().getPreferences();
    }

    private static MotherActivity startHome() {
        // Runs the full setup lifecycle and returns a new instance on every call.
        return Robolectric.buildActivity(MotherActivity.class).setup().get();
    }

    private static HomeFragment home(MotherActivity mother) {
        // homeFragmentCommunicator may still be unset when setup returns, so the cast waits until
        // it holds a HomeFragment.
        assertTrue(TestSession.waitUntil(() -> mother.homeFragmentCommunicator instanceof HomeFragment));
        return (HomeFragment) mother.homeFragmentCommunicator;
    }

    /**
     * Treats a null cursor as zero rows and closes the cursor before returning the count.
     */
    private int count(Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        int n = cursor == null ? 0 : cursor.getCount();
        if (cursor != null) {
            cursor.close();
        }
        return n;
    }

    /**
     * Returns null rather than failing when the badge view is absent from the layout.
     */
    private static String badge(MotherActivity mother) {
        TextView badge = mother.findViewById(R.id.badge_txt);
        return badge == null ? null : badge.getText().toString();
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly; returns the first
     * match in child order, or null.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only the latest dialog is checked, so an earlier dialog of the type is no longer found once
     * another one opens.
     */
    private static Dialog shownDialog(Class<? extends Dialog> type) {
        assertTrue(TestSession.waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Works only for dialogs that use the AppCompat alert title view.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void theShellShowsFourTabsTitledInTheUsersLanguage() throws Exception {
        signIn("103", "10003", null);
        MotherActivity mother = startHome();
        Menu menu = mother.bottomNavigation.getMenu();
        JsonArray titles = seed.getAsJsonArray("tabTitles");
        assertEquals(4, menu.size());
        assertEquals(4, mother.viewPager.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            // The expected title is the first Languages entry of each tab in the seed, polled per
            // tab because titles change once the language data loads.
            String hindi = titles.get(i).getAsJsonObject().getAsJsonArray("Languages").get(0).getAsJsonObject().get("TabTitle").getAsString();
            // Effectively final copy of the loop index for the lambda.
            int tab = i;
            assertTrue(TestSession.waitUntil(() -> hindi.equals(menu.getItem(tab).getTitle().toString())));
        }
        mother.bottomNavigation.setSelectedItemId(R.id.menu_item_profile);
        // The profile item maps to page 3, the last of the four.
        assertEquals(3, mother.viewPager.getCurrentItem());
    }

    @Test
    public void notificationsAreStoredAndTheBadgeCountsTheUnreadOnesAlsoOffline() throws Exception {
        signIn("102", "10002", null);
        MotherActivity mother = startHome();
        assertTrue(TestSession.waitUntil(() -> count(NotificationsContract.CONTENT_URI) == 1));
        assertTrue(TestSession.waitUntil(() -> "1".equals(badge(mother))));

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a freshly built home activity must still show the count from the
        // stored row.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("1", badge(startHome()));
    }

    /** The Notifications tab's list once it holds the rows, with the modules loaded. */
    private ListView notifications(MotherActivity mother, int rows) {
        // The module table must be non-empty before the tab is opened.
        assertTrue(TestSession.waitUntil(() -> count(ModuleContract.CONTENT_URI) > 0));
        mother.bottomNavigation.setSelectedItemId(R.id.menu_item_notification);
        ListView list = mother.findViewById(R.id.notification_list);
        assertTrue(TestSession.waitUntil(() -> list.getAdapter().getCount() == rows));
        return list;
    }

    /** Taps the row, and runs the sync service the app starts for it. */
    private static void tap(ListView list, int position) {
        // A null view is enough because the click listener is reached through the position and id.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        // Robolectric records started services without running them, so the next one is built and
        // its onHandleIntent called directly.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SyncService.class, sync).create().get().onHandleIntent(sync);
    }

    @Test
    public void theNotificationsTabListsThemNewestFirstAndATapOpensThePost() throws Exception {
        signIn("103", "10003", null);
        MotherActivity mother = startHome();
        ListView list = notifications(mother, 2);
        // Both rows start unread.
        assertEquals("2", badge(mother));
        Cursor newest = (Cursor) list.getItemAtPosition(0);
        // Position 0 holds the newest row, titled "Welcome" in the seed.
        assertEquals("Welcome", newest.getString(newest.getColumnIndex("_notification_title")));
        // Tapping the older row marks it read, dropping the badge from 2 to 1, and opens event
        // 501.
        tap(list, 1);
        assertEquals("1", badge(mother));
        assertEquals("501", nextStarted(mother, EventDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void aVersionBelowTheMinimumGetsTheForcedUpdateDialog() throws Exception {
        // Raises the seed's minimum version so the installed app falls below it.
        signIn("102", "10002", s -> s.getAsJsonObject("appVersion").addProperty("Minimum", "2.0.0"));
        MotherActivity mother = startHome();
        Dialog dialog = shownDialog(MaterialDialog.class);
        assertEquals("New update is available", title(dialog));
        // The negative button is hidden so the forced dialog offers no way to skip the update.
        assertEquals(View.GONE, ((MaterialDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertTrue(mother.updateForced);
        // The stored message must equal the seed's ForcedMessage.
        assertEquals(seed.getAsJsonObject("appVersion").get("ForcedMessage").getAsString(), preferences().getAppUpdateMessage());
    }

    @Test
    public void aBlockedAccountIsWipedAndSentToTheSplash() throws Exception {
        // The flag is set as the string "true", as the seed holds its values.
        signIn("102", "10002", s -> employee(s, "102").addProperty("IsBlocked", "true"));
        // Reports MotherActivity as the top activity of the only running task, so code reading the
        // task list sees the home screen in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, MotherActivity.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        MotherActivity mother = startHome();
        assertNotNull(nextStarted(mother, SplashActivity.class));
        // Signing out on block leaves no authorization token behind.
        assertTrue(android.text.TextUtils.isEmpty(preferences().getAuthorizationToken()));
    }

    @Test
    public void theRatePromptOpensTheStoreAndSendsTheFeedback() throws Exception {
        signIn("102", "10002", null);
        // Signing in has already stored a prompt timestamp.
        assertTrue(preferences().getAppRatePopUpTimeStamp() > 0);
        // Moves the timestamp back six days, 6 × 24 × 60 × 60 × 1000 = 518,400,000 ms, so the
        // prompt is due when home starts.
        preferences().setAppRatePopUpTimeStamp(preferences().getAppRatePopUpTimeStamp() - 6 * 24 * 60 * 60 * 1000L);
        MotherActivity mother = startHome();
        MaterialDialog dialog = (MaterialDialog) shownDialog(MaterialDialog.class);
        assertEquals("Rate " + context.getString(R.string.app_name), title(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] store = new Intent[1];
        assertTrue(TestSession.waitUntil(() -> {
            // Drains every started activity and keeps the last ACTION_VIEW one, since other
            // activities may have been started in between.
            for (Intent i; (i = shadowOf(mother).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) {
                    store[0] = i;
                }
            }
            return store[0] != null;
        }));
        assertEquals("market://details?id=com.application", store[0].getData().toString());
        assertTrue(preferences().isAppRated());
        assertTrue(TestSession.waitUntil(() -> {
            try {
                // Reads the profile straight from the server until IsAppFeedbackGiven is "1"; any
                // exception counts as not yet.
                String profile = ServerApi.sendRequest(2, "https://portal.example/api/employee/profile", new JSONObject(), "test", null, null);
                return "1".equals(new JSONObject(profile).getJSONObject("data").getString("IsAppFeedbackGiven"));
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void aNotificationOpensItsPostOnceTheSyncHasRun() throws Exception {
        signIn("102", "10002", null);
        startHome();
        // Modules are loaded first so the launch with post 301 of module 2 can be resolved.
        assertTrue(TestSession.waitUntil(() -> count(ModuleContract.CONTENT_URI) > 0));
        Intent launch = new Intent(context, MotherActivity.class).putExtra("id", "301").putExtra("moduleId", "2");
        // Paused and resumed before the sync ends, as the permission prompt of onCreate does.
        MotherActivity mother = Robolectric.buildActivity(MotherActivity.class, launch).setup().pause().resume().get();
        Intent sync;
        // Skips other started services until the SyncService for id 301 appears; the null check
        // fails the test if the queue runs out first.
        do {
            sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull(sync);
        } while (!sync.getComponent().getClassName().equals(SyncService.class.getName()) || sync.getIntExtra("id", -1) != 301);
        // Module id 2 resolves to the "Course" module.
        assertEquals("Course", sync.getStringExtra("module"));
        Robolectric.buildService(SyncService.class, sync).create().get().onHandleIntent(sync);

        Intent course = nextStarted(mother, CourseActivity.class);
        assertNotNull(course);
        assertEquals("301", course.getStringExtra("id"));
        // Course 301 is opened with category "training".
        assertEquals("training", course.getStringExtra("category"));
        assertNotNull(course.getParcelableExtra("universal_object"));
        // After a second of idling, no second CourseActivity may have been started, so the pause
        // and resume above must not open the post twice.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        for (Intent again; (again = shadowOf(mother).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as implicit ones, are allowed.
            assertTrue(again.getComponent() == null || !again.getComponent().getClassName().equals(CourseActivity.class.getName()));
        }
    }

    @Test
    public void aLinkBannerOpensItsPageInTheWebView() throws Exception {
        signIn("102", "10002", null);
        MotherActivity mother = startHome();
        HomeFragment home = home(mother);
        // The seed has two banners.
        assertTrue(TestSession.waitUntil(() -> home.bannerViewPager.getAdapter() != null && home.bannerViewPager.getAdapter().getCount() == 2));
        // Jumps straight to page 1 without animation.
        home.bannerViewPager.setCurrentItem(1, false);
        View[] page = new View[1];
        // The array lets the lambda store the found view for later lines.
        assertTrue(TestSession.waitUntil(() -> (page[0] = findText(home.bannerViewPager, "Festive offers")) != null));
        // The click waits until the banner image has loaded; the title's parent is the page
        // holding the image.
        assertTrue(TestSession.waitUntil(() -> ((ImageView) ((View) page[0].getParent()).findViewById(R.id.bannerImage)).getDrawable() != null));
        ((View) page[0].getParent()).performClick();
        Intent web = nextStarted(mother, WebViewActivity.class);
        // A link banner passes its URL and the category "banner".
        assertEquals("https://www.example.com/offers", web.getStringExtra("link"));
        assertEquals("banner", web.getStringExtra("category"));
    }

    @Test
    public void theHomeGridListsTheModulesAndTheirTilesOpenTheirScreens() throws Exception {
        signIn("102", "10002", null);
        MotherActivity mother = startHome();
        HomeFragment home = home(mother);
        // Fourteen tiles, one per module in the seed.
        assertTrue(TestSession.waitUntil(() -> home.moduleAdapter != null && home.moduleAdapter.getItemCount() == 14));
        // Longer than 2 characters means more than an empty "{}" or "[]".
        assertTrue(TestSession.waitUntil(() -> preferences().getLanguageKeySet().length() > 2));
        // The first tile's icon must be loaded before tiles are tapped.
        assertTrue(TestSession.waitUntil(() -> ((ImageView) home.moduleRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.moduleIcon)).getDrawable() != null));

        clickTile(home, "Conference");
        // The Conference tile passes its module id, 5.
        assertEquals("5", nextStarted(mother, ConferenceRecyclerActivity.class).getStringExtra("moduleId"));
        Thread.sleep(700);
        clickTile(home, "Course");
        Intent course = nextStarted(mother, CourseActivity.class);
        assertEquals("301", course.getStringExtra("id"));
        assertNotNull(course.getParcelableExtra("universal_object"));
    }

    @Test
    public void theSearchTabFindsAStoredPostByTitleAndOpensIt() throws Exception {
        signIn("102", "10002", null);
        MotherActivity mother = startHome();
        // Opening the only notification runs the sync that stores the course post the search
        // reads.
        tap(notifications(mother, 1), 0);
        assertNotNull(nextStarted(mother, CourseActivity.class));

        mother.bottomNavigation.setSelectedItemId(R.id.menu_item_search);
        ListView list = mother.findViewById(R.id.searchList);
        mother.searchField.setText("basics");
        // "basics" matches exactly one stored title.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        assertEquals("301", nextStarted(mother, CourseActivity.class).getStringExtra("id"));
        mother.searchField.setText("nothing like it");
        assertEquals(0, list.getAdapter().getCount());
        // A query with no match empties the list and shows the empty-state text.
        assertEquals("No content found!", ((TextView) mother.findViewById(R.id.searchEmpty)).getText().toString());
    }

    @Test
    public void theProfileShowsItsFieldsAndSavesTheChosenLanguage() throws Exception {
        signIn("102", "10002", null);
        MotherActivity mother = startHome();
        HomeFragment home = home(mother);
        // The grid and the language list must be loaded before the profile tab is used.
        assertTrue(TestSession.waitUntil(() -> findText(home.moduleRecyclerView, "Learning") != null));
        assertTrue(TestSession.waitUntil(() -> preferences().getAppLanguages() != null && preferences().getAppLanguages().length() > 2));
        ProfileFragment profile = TestSession.profile(mother);
        RecyclerView fields = profile.getView().findViewById(R.id.profile_view);
        // Six profile fields, one of them the employee's name.
        assertTrue(TestSession.waitUntil(() -> fields.getAdapter().getItemCount() == 6));
        assertNotNull(findText(fields, "Ravi Kumar"));

        Spinner languages = profile.getView().findViewById(R.id.spinner_language);
        languages.setSelection(1);
        // Expected text is the seed's app_profile string for language id 2, the second spinner
        // entry.
        String hindiProfile = seed.getAsJsonObject("languageStrings").getAsJsonObject("2").get("app_profile").getAsString();
        TextView title = profile.getView().findViewById(R.id.textview_title);
        assertTrue(TestSession.waitUntil(() -> hindiProfile.equals(title.getText().toString())));
        // The global key set is updated as well as the visible title.
        assertEquals(hindiProfile, LanguagesKeySet.getInstance().getApp_profile("Profile"));

        mother.bottomNavigation.setSelectedItemId(R.id.menu_item_home);
        // A modules answer already on its way may still carry the old language; the reload brings the new one.
        assertTrue(TestSession.waitUntil(() -> "2".equals(preferences().getSelectedLanguageId())));
        // Expected name is the first Languages entry of the second module in the seed.
        String hindiLearning = seed.getAsJsonArray("modules").get(1).getAsJsonObject().getAsJsonArray("Languages").get(0).getAsJsonObject().get("ModuleClientName").getAsString();
        assertTrue(TestSession.waitUntil(() -> findText(home.moduleRecyclerView, hindiLearning) != null));
    }

    @Test
    public void aCroppedGalleryPhotoIsUploadedAsTheProfilePicture() throws Exception {
        signIn("102", "10002", null);
        MotherActivity mother = startHome();
        ProfileFragment profile = TestSession.profile(mother);
        // A 20 by 20 PNG written to the cache serves as the picked image.
        File picked = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Feeds the file back as a successful result; the fragment responds by starting the crop
        // activity.
        profile.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = nextStarted(mother, com.soundcloud.android.crop.CropImageActivity.class);
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop activity never runs here, so its output file is filled by copying the picked
        // image.
        Files.copy(picked.toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Returns the crop result with the same output URI, which triggers the upload.
        profile.onActivityResult(6709, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        assertTrue(TestSession.waitUntil(() -> "Profile picture updated successfully".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theProfileShowsTheQrCodeOpensTheDeveloperGateAndLogsOut() throws Exception {
        signIn("102", "10002", null);
        MotherActivity mother = startHome();
        ProfileFragment profile = TestSession.profile(mother);
        profile.getView().findViewById(R.id.layout_qrSection).performClick();
        Dialog qr = shownDialog(androidx.appcompat.app.AlertDialog.class);
        // The QR dialog is an AppCompat AlertDialog with the scan instruction.
        assertNotNull(findText(qr.getWindow().getDecorView(), "Get the QR code scanned by your trainer"));
        qr.dismiss();

        View version = profile.getView().findViewById(R.id.textview_version);
        // Four taps on the version text open the developer gate.
        for (int i = 0; i < 4; i++) {
            version.performClick();
        }
        MaterialDialog gate = (MaterialDialog) shownDialog(MaterialDialog.class);
        ((EditText) gate.getCustomView().findViewById(R.id.edittext_screensnap)).setText(
                context.getString(R.string.screensnap_developer_password) + context.getString(R.string.debug_env));
        gate.getCustomView().findViewById(R.id.button_submit).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You've changed application to screenshot enabled"));

        profile.getView().findViewById(R.id.button_logout).performClick();
        assertNotNull(nextStarted(mother, ConfiguredLoginActivity.class));
        // Logout opens the configured login screen and clears the token.
        assertTrue(android.text.TextUtils.isEmpty(preferences().getAuthorizationToken()));
    }

    @Test
    public void theLeaderboardTileShowsTheRankingAndThePickedDateReloadsIt() throws Exception {
        signIn("102", "10002", null);
        MotherActivity mother = startHome();
        HomeFragment home = home(mother);
        assertTrue(TestSession.waitUntil(() -> home.moduleAdapter != null && home.moduleAdapter.getItemCount() == 14));
        clickTile(home, "Leaderboard");
        Intent open = nextStarted(mother, LeaderBoardMotherActivity.class);
        // Robolectric records the started intent without launching it, so the activity is built
        // from that intent.
        LeaderBoardMotherActivity board = Robolectric.buildActivity(LeaderBoardMotherActivity.class, open).setup().get();
        RecyclerView list = board.findViewById(R.id.list_data);
        // Four ranking rows from the seed.
        assertTrue(TestSession.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4));
        TextView date = board.findViewById(R.id.date_view);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // The date defaults to today, formatted yyyy-MM-dd in English.
        assertEquals(day.format(Calendar.getInstance().getTime()), date.getText().toString());
        assertTrue(((TextView) board.findViewById(R.id.rank_value)).getText().length() > 0);

        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) shownDialog(DatePickerDialog.class);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar months are zero-based, as updateDate expects, so they pass through unchanged.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming reloads the board and the date text switches to yesterday.
        assertTrue(TestSession.waitUntil(() -> day.format(yesterday.getTime()).equals(date.getText().toString())));
    }
}
