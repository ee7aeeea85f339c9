/*
 * Exercises the app's local data layer under Robolectric against a test server session. It covers
 * content provider writes, reads, updates and deletes, and a SyncService run that fills several
 * tables and broadcasts a status code. It also covers an offline action queue that is flushed when
 * connectivity returns, sign-out after a rejected token, and two preference rules. Tests that need
 * a server start a TestSession and keep it in a field so the @After method can stop it; the
 * provider and preference tests run without one.
 */
package com.application.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.application.TestSession;
import com.application.beans.Universal;
import com.application.receiver.NetworkChangeReceiver;
import com.application.ui.activity.SplashActivity;
import com.application.ui.service.SyncService;
import com.application.utils.ApplicationLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AnnouncementsContract;
import unnamed.AppPreferences;
import unnamed.BroadcastContract;
import unnamed.ConferenceContract;
import unnamed.DataCleaner;
import unnamed.ModuleContract;
import unnamed.OfflineSyncContract;
import unnamed.TrainingContract;
import unnamed.UniversalContentFetcher;

/**
 * The local data layer on the server stand-in: the provider, the broadcast sync, the offline
 * queue, the invalid-token sign-out and the preference rules.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * Each helper and test queries through this one resolver, so every row read here comes from
     * the app's registered providers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Stays null in tests that never start a session, which is why stop checks it before stopping.
     */
    private TestSession session;

    @After
    public void stop() {
        if (session != null) {
            session.stop();
        }
    }

    /**
     * Goes through the ApplicationLoader singleton on each call rather than caching the object in
     * a field.
     */
    private static AppPreferences preferences() {
        return ApplicationLoader.getInstance().getPreferences();
    }

    /**
     * Counts the rows matching the selection with all columns projected; a null selection counts
     * the whole table, so count(uri, null) after the single delete returns 0. The cursor is closed
     * before returning, since this helper is also polled repeatedly inside waitUntil.
     */
    private int count(Uri uri, String selection, String... args) {
        Cursor cursor = resolver.query(uri, null, selection, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** The home modules as the setup configuration stores them; the sync finds modules by name. */
    private void storeModules() {
        // Each pair is an id then a name; ids 2, 4 and 5 are the modules the sync assertions later
        // query for courses, event broadcasts and conferences.
        String[][] modules = {{"1", "Announcement"}, {"2", "Course"}, {"3", "QuestionBank"}, {"4", "Event"}, {"5", "Conference"}, {"6", "Award"}};
        for (String[] module : modules) {
            ContentValues values = new ContentValues();
            values.put("_module_id", module[0]);
            values.put("_module_name", module[1]);
            resolver.insert(ModuleContract.CONTENT_URI, values);
        }
    }

    /**
     * Inserts one conference row, changes a single column by id, then reads it back by module id
     * to show the update left the other columns in place. Then insertOrUpdate with the same id and
     * a new title must leave exactly one row, and the final delete by id returns 1 and empties the
     * table.
     */
    @Test
    public void providerWritesAndReadsATableAndInsertOrUpdateKeepsOneRowPerKey() {
        ContentValues values = new ContentValues();
        values.put("_conference_id", "601");
        values.put("_conference_module_id", "5");
        values.put("_conference_title", "Partner day");
        assertNotNull(resolver.insert(ConferenceContract.CONTENT_URI, values));

        ContentValues change = new ContentValues();
        change.put("_conference_is_like", "true");
        // update returns the number of rows changed, so 1 confirms the id selection matched the
        // one inserted row.
        assertEquals(1, resolver.update(ConferenceContract.CONTENT_URI, change, "_conference_id=?", new String[]{"601"}));
        Cursor cursor = resolver.query(ConferenceContract.CONTENT_URI, null, "_conference_module_id=?", new String[]{"5"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Partner day", cursor.getString(cursor.getColumnIndex("_conference_title")));
        assertEquals("true", cursor.getString(cursor.getColumnIndex("_conference_is_like")));
        cursor.close();

        // A row named by the table's keys is updated, not added again.
        values.put("_conference_title", "Partner days");
        // values still holds _conference_id 601, so this call carries the same key as the stored
        // row.
        UniversalContentFetcher.getInstance().insertOrUpdate(app, resolver, ConferenceContract.CONTENT_URI, values, false, "", null);
        assertEquals(1, count(ConferenceContract.CONTENT_URI, "_conference_title=?", "Partner days"));
        // With no selection this counts the whole table: still one row, so nothing was added
        // beside the updated one.
        assertEquals(1, count(ConferenceContract.CONTENT_URI, null));

        assertEquals(1, resolver.delete(ConferenceContract.CONTENT_URI, "_conference_id=?", new String[]{"601"}));
        assertEquals(0, count(ConferenceContract.CONTENT_URI, null));
    }

    /**
     * Calls onHandleIntent directly with an intent that has no extras, which syncs every stored
     * module. Posts land in the announcement, training, conference and broadcast tables, and the
     * course object comes back with its two file entries.
     */
    @Test
    public void syncOfAllModulesStoresThePostsAndTellsTheScreens() {
        session = TestSession.signedIn("102", "10002");
        storeModules();

        SyncService service = Robolectric.buildService(SyncService.class, new Intent()).create().get();
        // Runs on the test thread, so the sync has finished before the assertions below and no
        // polling is needed.
        service.onHandleIntent(new Intent());

        Universal course = Universal.find("2", "301");
        assertNotNull(course);
        assertEquals("Product Basics", course.getTitle());
        assertEquals(2, course.getmArrayListFileInfo().size());
        assertEquals(1, count(AnnouncementsContract.CONTENT_URI, "_mobcast_id=? AND _mobcast_type=?", "201", "text"));
        assertEquals(1, count(TrainingContract.CONTENT_URI, "_training_id=?", "301"));
        assertEquals(1, count(ConferenceContract.CONTENT_URI, "_conference_id=? AND _conference_module_id=?", "601", "5"));
        assertEquals(2, count(BroadcastContract.CONTENT_URI, "_moduleid=?", "4"));
        // The sync must also have stored a non-empty congratulation templates preference.
        assertFalse(preferences().getPreferences().getString("CongratulateTemplates", "").isEmpty());

        // The first broadcast sent carries the service's class name as its action; the all-modules
        // run reports status -1, while the single-post test below expects 200.
        Intent done = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(SyncService.class.getName(), done.getAction());
        assertEquals(-1, done.getIntExtra("statusCode", 0));
    }

    @Test
    public void syncOfOnePostAsANotificationStartsIt() {
        session = TestSession.signedIn("102", "10002");
        storeModules();
        // The id and module extras request one post; the module is named, and the stored modules
        // map the name Event to id 4.
        Intent intent = new Intent().putExtra("id", 501).putExtra("module", "Event");

        SyncService service = Robolectric.buildService(SyncService.class, intent).create().get();
        service.onHandleIntent(intent);

        assertNotNull(Universal.find("4", "501"));
        // Post 502 of the same module stays absent, so only the requested post was fetched.
        assertNull(Universal.find("4", "502"));
        assertEquals(200, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("statusCode", 0));
    }

    @Test
    public void actionsQueuedOfflineAreSentToTheServerOnceOnline() throws Exception {
        session = TestSession.signedIn("102", "10002");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same network can be restored after simulating having no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Read is action 2 in the stand-in's seed.
        DataCleaner.updateContentAction("201", "1", "mobcast", "2", "");
        assertEquals(1, count(OfflineSyncContract.CONTENT_URI, null));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The receiver is invoked directly with the system connectivity action; the upload then
        // runs off the test thread, hence the polling below.
        new NetworkChangeReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));

        // The queue emptying shows that every queued action was sent and removed.
        assertTrue(TestSession.waitUntil(() -> count(OfflineSyncContract.CONTENT_URI, null) == 0));
        assertTrue(preferences().getPreferences().getBoolean("OfflineSyncCompleted", true));
        // The server's copy of post 201 for user 102 now reports it as read.
        assertEquals("true", TestSession.get("https://sync.example/api/broadcast/1/201/102").getAsJsonArray("data").get(0).getAsJsonObject().get("IsRead").getAsString());
    }

    /**
     * Starts a session without signing in, then stores a token the server will reject and queues
     * an action so that a request carries it. The resulting sign-out must clear the user id, empty
     * the module and offline tables, and start the splash screen.
     */
    @Test
    public void anInvalidTokenSignsTheUserOutToTheSplashScreen() {
        session = TestSession.start();
        preferences().setAuthorizationToken("no-longer-valid");
        preferences().setUserId("102");
        storeModules();
        DataCleaner.updateContentAction("201", "1", "mobcast", "2", "");

        // The flag is set by a background request, so it is polled rather than read once.
        assertTrue(TestSession.waitUntil(() -> preferences().isInvalidToken()));
        assertNull(preferences().getUserId());
        assertEquals(0, count(ModuleContract.CONTENT_URI, null));
        assertEquals(0, count(OfflineSyncContract.CONTENT_URI, null));
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
    }

    /**
     * The hit interval for a key counts as elapsed before any hit is recorded. Right after
     * setLastHit it is not elapsed for an interval of 5, but is for 0. Setting language id "0"
     * reads back as "1".
     */
    @Test
    public void preferenceRules() {
        AppPreferences preferences = preferences();

        assertTrue(preferences.isHitIntervalElapsed("banners", 5));
        preferences.setLastHit("banners");
        assertFalse(preferences.isHitIntervalElapsed("banners", 5));
        assertTrue(preferences.isHitIntervalElapsed("banners", 0));

        preferences.setSelectedLanguageId("0");
        assertEquals("1", preferences.getSelectedLanguageId());
    }
}
