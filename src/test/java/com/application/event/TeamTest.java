/*
 * Drives the award wishes pager, the points rules list and the manager dashboard through
 * Robolectric as a signed-in employee and checks what each screen shows. The award test first
 * reads both pages online, then clears the active network and builds a second instance to check
 * that page 0 still fills. The points test also checks that the provider keeps one cache row under
 * the Points tag. The dashboard test switches to the second tab and fires the remind-all footer.
 * Each test stores its session in a field, and the @After method stops it.
 */
package com.application.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.application.R;
import com.application.TestSession;
import com.application.beans.MgrDashData;
import com.application.ui.activity.AwardWishesActivity;
import com.application.ui.activity.ManagerDashboardUserListActivity;
import com.application.ui.activity.PointsRecyclerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AwardPagerAdapter;
import unnamed.CacheContract;

/** Award wishes, the points rules and the manager dashboard on the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {

    /**
     * Assigned by every test from a TestSession factory; stop() calls it after each test with no
     * null check.
     */
    private TestSession session;

    @After
    public void stop() {
        session.stop();
    }

    /** The rows the award page shows once it is the current page; -1 while it has no list yet. */
    private static int rows(AwardWishesActivity award, int page) {
        ViewPager pager = award.findViewById(R.id.viewPager);
        // The page is made current before its fragment's view is read; a fragment that has no view
        // yet makes the method return -1.
        pager.setCurrentItem(page);
        View view = ((AwardPagerAdapter) pager.getAdapter()).getItem(page).getView();
        ListView list = view == null ? null : view.findViewById(R.id.awardList);
        // A missing list and a list with no adapter both give -1, so a wait for a count of 1 keeps
        // polling instead of throwing.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void showsWhoCongratulatedAndWhoWroteToTheWinner() {
        session = TestSession.signedInFromLauncher("102", "10002");
        // This one intent is reused for the offline instance below, so both screens ask for item
        // 701 of module 6.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AwardWishesActivity.class)
                .putExtra("id", "701").putExtra("moduleId", "6");
        AwardWishesActivity award = Robolectric.buildActivity(AwardWishesActivity.class, intent).setup().get();
        // Each of the two pages must reach exactly one row; rows() switches the current page on
        // every poll.
        assertTrue(TestSession.waitUntil(() -> rows(award, 0) == 1));
        assertTrue(TestSession.waitUntil(() -> rows(award, 1) == 1));

        // Offline, the first page shows what was stored.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity service reports no network to the second
        // activity built next.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A new instance is built so that its loading starts with the network already gone; only
        // its first page is checked.
        AwardWishesActivity offline = Robolectric.buildActivity(AwardWishesActivity.class, intent).setup().get();
        assertTrue(TestSession.waitUntil(() -> rows(offline, 0) == 1));
    }

    @Test
    public void showsThePointsRulesByTagAndKeepsThemCached() {
        session = TestSession.signedIn("102", "10002");
        PointsRecyclerActivity points = Robolectric.buildActivity(PointsRecyclerActivity.class).setup().get();
        // Four tag headers and eight rules.
        assertTrue(TestSession.waitUntil(() -> points.adapter != null && points.adapter.getItemCount() == 12));
        assertEquals("Engagement", points.pointsList.get(0).getmLabel());
        // The loaded rules must leave exactly one row under the _tag Points in the cache provider,
        // not one row per rule.
        Cursor cache = points.getContentResolver().query(CacheContract.CONTENT_URI, null, "_tag=?", new String[]{"Points"}, null);
        assertEquals(1, cache.getCount());
        cache.close();
    }

    @Test
    public void listsPendingEmployeesAndRemindsThemAll() {
        session = TestSession.signedIn("101", "10001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManagerDashboardUserListActivity.class)
                .putExtra("object", new MgrDashData("Regional Sales Meet", "Event", "4", "501"));
        ManagerDashboardUserListActivity dashboard = Robolectric.buildActivity(ManagerDashboardUserListActivity.class, intent).setup().get();
        EventTest.settle();
        // Tab index 1 is selected after the screen has settled; then both the users list and the
        // recycler adapter must hold the same two entries.
        dashboard.tabLayout.getTabAt(1).select();
        assertTrue(TestSession.waitUntil(() -> dashboard.users.size() == 2 && dashboard.recyclerView.getAdapter().getItemCount() == 2));
        // The footer's toast must name 2, the count of pending users shown in the list.
        dashboard.footerText.performClick();
        assertTrue(TestSession.waitUntil(() -> "Reminder sent to 2 employee(s)".equals(ShadowToast.getTextOfLatestToast())));
    }
}
