/*
 * Walks the product portfolio tag tree under Robolectric. openRoot builds the top screen for a
 * module. download waits until module 11 shows two top rows and has three content rows stored. tap
 * clicks a row and returns the Intent it started. The browse test goes from the root to a level,
 * then a product list, then a detail screen, checking the class and id each tap targets. Other
 * tests count module 4 fetches in the log and stop a pull-to-refresh spinner while offline.
 */
package com.application.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.TestSession;
import com.application.ui.activity.SalesAssistActivity;
import com.application.ui.activity.SalesAssistFullDetailActivity;
import com.application.ui.activity.SalesAssistProductActivity;
import com.application.ui.activity.SearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import unnamed.SalesAssistContentContract;
import unnamed.SalesAssistTagContract;

/** The product portfolio (module 11 of the stand-in): the tag tree level by level, and what a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class SalesAssistTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule session = TestSession.signedInForEachTest("102", "10002");

    static SalesAssistActivity openRoot(String moduleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalesAssistActivity.class)
                .putExtra("moduleId", moduleId).putExtra("title", "Product Portfolio").putExtra("category", "Product Portfolio");
        return Robolectric.buildActivity(SalesAssistActivity.class, intent).setup().get();
    }

    /**
     * Counts the rows a selection matches, closing the cursor before returning.
     */
    static int count(android.net.Uri uri, String selection, String... args) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    /** Downloads module 11 into the tables through the root screen. */
    static SalesAssistActivity download() {
        SalesAssistActivity root = openRoot("11");
        // Both must hold at once, two top rows in the adapter and three content rows stored for
        // module 11, so the screen and the tables agree before a test goes on.
        assertTrue(TestSession.waitUntil(() -> root.recyclerView.getAdapter() != null && root.recyclerView.getAdapter().getItemCount() == 2
                && count(SalesAssistContentContract.CONTENT_URI, "_sales_assist_module_id=?", "11") == 3));
        return root;
    }

    /**
     * The list binds rows only after layout, so this waits for the row's view holder. It then
     * clicks item_layout and returns the next started Intent, which is null when the click started
     * nothing.
     */
    private static Intent tap(SalesAssistActivity activity, int row) {
        RecyclerView list = activity.recyclerView;
        assertTrue(TestSession.waitUntil(() -> list.findViewHolderForAdapterPosition(row) != null));
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_layout).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void browsesTheTreeAndOpensProducts() {
        // A tag row of module 99, stored before the download so the count below shows that the
        // download leaves other modules' rows in place.
        ContentValues otherModule = new ContentValues();
        otherModule.put("_sales_assist_tag_id", "1");
        otherModule.put("_sales_assist_tag_parent_id", "0");
        otherModule.put("_sales_assist_tag_module_id", "99");
        app.getContentResolver().insert(SalesAssistTagContract.CONTENT_URI, otherModule);

        SalesAssistActivity root = download();
        // the download replaces module 11's rows only
        assertEquals(1, count(SalesAssistTagContract.CONTENT_URI, "_sales_assist_tag_module_id=?", "99"));

        shadowOf(root).clickMenuItem(R.id.action_search);
        Intent search = shadowOf(root).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("11", search.getStringExtra("moduleId"));

        // Root row 0 is tag 110, which opens another SalesAssistActivity listing two child rows.
        Intent plans = tap(root, 0);
        assertEquals(SalesAssistActivity.class.getName(), plans.getComponent().getClassName());
        assertEquals("110", plans.getStringExtra("id"));
        SalesAssistActivity level = Robolectric.buildActivity(SalesAssistActivity.class, plans).setup().get();
        assertEquals(2, level.recyclerView.getAdapter().getItemCount());

        // Row 0 of that level leads to a product list, while row 1 opens a detail screen directly
        // with product 1101.
        Intent home = tap(level, 0);
        assertEquals(SalesAssistProductActivity.class.getName(), home.getComponent().getClassName());
        SalesAssistProductActivity products = Robolectric.buildActivity(SalesAssistProductActivity.class, home).setup().get();
        ListView list = products.findViewById(R.id.product_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Basic Plan", list.getAdapter().getItem(0));
        // Position 1 picks the second product, whose detail id is 1103.
        list.performItemClick(null, 1, 1);
        Intent family = shadowOf(products).getNextStartedActivity();
        assertEquals(SalesAssistFullDetailActivity.class.getName(), family.getComponent().getClassName());
        assertEquals("1103", family.getStringExtra("id"));

        Intent business = tap(level, 1);
        assertEquals(SalesAssistFullDetailActivity.class.getName(), business.getComponent().getClassName());
        assertEquals("1101", business.getStringExtra("id"));

        // Root row 1 starts no activity and only shows the empty toast, so tap returns null.
        assertNull(tap(root, 1));
        assertEquals("No content found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aModuleWithoutTopLevelTagsIsFetchedOnce() {
        SalesAssistActivity root = openRoot("4");
        assertTrue(TestSession.waitUntil(() -> fetches() == 1));
        // Two more seconds of looper and background work give a repeat fetch time to happen, yet
        // the count must stay at one and no adapter is set.
        settle(2000);
        assertEquals(1, fetches());
        assertNull(root.recyclerView.getAdapter());
    }

    @Test
    public void aPullToRefreshOfflineStopsItsSpinner() {
        SalesAssistActivity root = download();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to code that asks
        // ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        root.swipeRefresh.setRefreshing(true);
        // The spinner is checked right after this call with no waiting, so when offline
        // refreshIfLoaded has to stop it before returning.
        root.refreshIfLoaded();
        assertFalse(root.swipeRefresh.isRefreshing());
    }

    /** Lets the main looper and the background calls run for a while. */
    static void settle(long millis) {
        // Idles the main looper every 20 ms until the time is up, so work posted from background
        // threads in the meantime still runs; an interrupt ends the wait early.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static long fetches() {
        // Counts the log lines under the activity's tag that name the module 4 posts endpoint;
        // each fetch logs one such line.
        return ShadowLog.getLogsForTag(SalesAssistActivity.TAG).stream().filter(l -> l.msg.contains("/api/broadcast/posts/4/")).count();
    }
}
