/*
 * Exercises the event detail screen for post 501 of module 4 under Robolectric. It covers likes,
 * accepting, declining with a reason, the toolbar refresh, refusal once the end date has passed,
 * and the accepted state shown on reopening. A JUnit rule gives each test its own session for user
 * 102, and calendar write permission is granted before each test. Server-side counts are read back
 * from the event details through TestSession.get. They are compared with the screen and with the
 * _isgoing column of the broadcast table.
 */
package com.application.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.TestSession;
import com.application.beans.Universal;
import com.application.ui.activity.EventDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.AppUtils;
import unnamed.BroadcastContract;

/** The event screen on post 501 of the stand-in: accept and decline, and both refused once the event is over. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

    @Rule
    public final TestRule session = TestSession.signedInForEachTest("102", "10002");

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
    }

    /** Lets queued work run for a second. */
    static void settle() {
        // Each of ten rounds advances the main looper's clock by 100 ms and sleeps 100 ms of real
        // time, so posted main-thread tasks and background threads both get to run. An interrupt
        // ends the wait early.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Server-side TotalGoing for post 501.
     */
    private static int going() {
        return count("TotalGoing");
    }

    /**
     * Reads one integer field from the server's event details for post 501 as seen by user 102.
     */
    private static int count(String name) {
        return TestSession.get("https://api.example/api/event/details/501/102").getAsJsonObject("data").get(name).getAsInt();
    }

    /** Opens post 501 as stored; endDate, when given, replaces its end. */
    private EventDetailActivity open(String endDate) {
        // Fetches post 501 from the server and replaces EndDate if one is given. It stores the
        // post in the broadcast table through Universal, then opens the screen with the object,
        // its id, category and module in the intent.
        JsonObject post = TestSession.get("https://api.example/api/broadcast/4/501/102").getAsJsonArray("data").get(0).getAsJsonObject();
        if (endDate != null) {
            post.addProperty("EndDate", endDate);
        }
        Universal universal = new Universal();
        universal.dataSetter(post);
        // Stored before the screen opens, so that isGoing has a row to read.
        RuntimeEnvironment.getApplication().getContentResolver().insert(BroadcastContract.CONTENT_URI, universal.insertIntoDatabase());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("id", "501").putExtra("category", "event").putExtra("moduleId", "4").putExtra("universal_object", universal);
        return Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
    }

    private static String isGoing() {
        // Reads the locally stored _isgoing of post 501; the row must exist, as the result of
        // moveToFirst is not checked.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(BroadcastContract.CONTENT_URI,
                new String[]{"_isgoing"}, "_broadcastid=?", new String[]{"501"}, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /**
     * Opens the event from its tile, likes it and accepts it, and each action raises the matching
     * server count by one. A second accept changes nothing, and the calendar icon starts an edit
     * intent. Declining with the first offered reason stores "0" and brings TotalGoing back to its
     * starting value.
     */
    @Test
    public void theEventsTileOpensTheEventToLikeAndAcceptThenDeclineWithAReason() {
        int before = going();
        int likes = count("LikeCount");
        EventDetailActivity event = Robolectric.buildActivity(EventDetailActivity.class, TestSession.openTile("Event", EventDetailActivity.class)).setup().get();
        assertEquals("Regional Sales Meet", ((TextView) event.findViewById(R.id.title)).getText().toString());

        event.findViewById(R.id.lblLikes).performClick();
        event.findViewById(R.id.btnAccept).performClick();
        // Accepting writes "1" into the local row at once, before the server reply.
        assertEquals("1", isGoing());
        // The counts shown after the refresh that the accept started.
        assertTrue(event.swipeRefresh.isRefreshing());
        assertTrue(TestSession.waitUntil(() -> !event.swipeRefresh.isRefreshing()));
        assertEquals(String.valueOf(before + 1), ((TextView) event.findViewById(R.id.acceptedCount)).getText().toString());
        assertEquals(String.valueOf(likes + 1), ((TextView) event.findViewById(R.id.lblLikes)).getText().toString());
        assertEquals(before + 1, going());
        assertEquals(likes + 1, count("LikeCount"));
        // A second tap on accept counts nothing more; the calendar icon opens the calendar.
        event.findViewById(R.id.btnAccept).performClick();
        assertEquals(String.valueOf(before + 1), ((TextView) event.findViewById(R.id.acceptedCount)).getText().toString());
        event.findViewById(R.id.imgCalendar).performClick();
        assertEquals(Intent.ACTION_EDIT, shadowOf(event).getNextStartedActivity().getAction());

        event.findViewById(R.id.btnDecline).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView reasons = dialog.findViewById(R.id.recyclerView);
        assertTrue(TestSession.waitUntil(() -> reasons.findViewHolderForAdapterPosition(0) != null));
        // The first reason in the dialog's list is picked before submitting.
        reasons.findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertEquals("0", isGoing());
        assertTrue(TestSession.waitUntil(() -> going() == before));
    }

    /**
     * The count is blanked only after the first refresh ends, so text that matches the server
     * again can come only from the menu refresh.
     */
    @Test
    public void theToolbarRefreshOnAPhoneReadsTheCountsAgain() {
        EventDetailActivity event = Robolectric.buildActivity(EventDetailActivity.class, TestSession.openTile("Event", EventDetailActivity.class)).setup().get();
        // Confirms the phone layout, where refresh is a toolbar menu item.
        assertFalse(AppUtils.isTablet());
        TextView accepted = event.findViewById(R.id.acceptedCount);
        assertTrue(TestSession.waitUntil(() -> !event.swipeRefresh.isRefreshing()));
        accepted.setText("");

        assertTrue(shadowOf(event).clickMenuItem(R.id.action_refresh));
        assertTrue(TestSession.waitUntil(() -> String.valueOf(going()).equals(accepted.getText().toString())));
    }

    /**
     * Opens the event with an end date in the past and taps both buttons; each tap shows "Event
     * expired!". After settle gives any stray request time to land, neither the local _isgoing nor
     * the server's TotalGoing has changed.
     */
    @Test
    public void refusesAcceptAndDeclineOnceTheEventIsOver() {
        int before = going();
        EventDetailActivity event = open("2020-01-01");
        String stored = isGoing();

        event.findViewById(R.id.btnAccept).performClick();
        assertEquals("Event expired!", ShadowToast.getTextOfLatestToast());
        event.findViewById(R.id.btnDecline).performClick();
        assertEquals("Event expired!", ShadowToast.getTextOfLatestToast());

        settle();
        assertEquals(stored, isGoing());
        assertEquals(before, going());
    }

    /**
     * Accepts the event and waits for the server count to rise by one. Opening the event again
     * from the tile then shows "You are going" on the accept button.
     */
    @Test
    public void anEventAcceptedEarlierShowsItWhenOpenedAgain() {
        int before = going();
        EventDetailActivity event = Robolectric.buildActivity(EventDetailActivity.class, TestSession.openTile("Event", EventDetailActivity.class)).setup().get();
        event.findViewById(R.id.btnAccept).performClick();
        assertTrue(TestSession.waitUntil(() -> going() == before + 1));

        EventDetailActivity again = Robolectric.buildActivity(EventDetailActivity.class, TestSession.openTile("Event", EventDetailActivity.class)).setup().get();
        assertEquals("You are going", ((TextView) again.findViewById(R.id.btnAccept)).getText().toString());
    }
}
