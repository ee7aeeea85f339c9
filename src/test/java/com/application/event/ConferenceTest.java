/*
 * Drives the module 5 conference list, its detail screen, the tag filter and search under
 * Robolectric. Before each test, the stub server's seed file is read and post 601 is cloned twelve
 * times with new ids, titles and timestamps. The enlarged seed is written to a temporary file
 * whose path is passed through a system property only while the session starts. The list first
 * shows ten conferences, and the paging test scrolls to load the rest. After each test the session
 * is stopped and the temporary seed deleted.
 */
package com.application.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.application.R;
import com.application.TestSession;
import com.application.beans.Event;
import com.application.ui.activity.ConferenceDetailActivity;
import com.application.ui.activity.ConferenceRecyclerActivity;
import com.application.ui.activity.SearchActivity;
import com.application.ui.activity.TagFilterActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;

/**
 * The conference list of module 5 on the stand-in, with twelve more conferences than its seed so
 * that the list has an older page.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {

    private TestSession session;
    /**
     * Temporary copy of the enlarged seed, kept so that stop can delete it.
     */
    private Path seed;

    @Before
    public void signIn() throws Exception {
        // The path is relative, so it resolves against the working directory, which must be the
        // project root.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray posts = data.getAsJsonArray("posts");
        JsonObject model = null;
        // The seed must contain a post whose BroadcastID is 601; it is the template for every
        // copy.
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getAsJsonObject().get("BroadcastID").getAsString().equals("601")) {
                model = posts.get(i).getAsJsonObject();
            }
        }
        // day runs from 10 to 21, giving ids "6110" to "6121" and titles "Partner meet 10" to
        // "Partner meet 21".
        for (int day = 10; day < 22; day++) {
            JsonObject post = model.deepCopy();
            post.addProperty("BroadcastID", "61" + day);
            post.addProperty("Title", "Partner meet " + day);
            post.addProperty("UnixTimestamp", "{ts:-" + day + "}");
            // The copies lack AdvancedConfigurations, unlike post 601 itself.
            post.remove("AdvancedConfigurations");
            posts.add(post);
        }
        seed = Files.createTempFile("seed", ".json");
        Files.write(seed, data.toString().getBytes(StandardCharsets.UTF_8));
        // Set only around the session start and cleared right after, so it is not left set for
        // later tests in the same JVM.
        System.setProperty("stubserver.seed", seed.toString());
        session = TestSession.signedIn("102", "10002");
        System.clearProperty("stubserver.seed");
    }

    @After
    public void stop() throws Exception {
        session.stop();
        Files.deleteIfExists(seed);
    }

    /**
     * Opens the list from the Conference tile and waits until the first page of ten items is
     * bound; callers rely on that count.
     */
    private ActivityController<ConferenceRecyclerActivity> openList() {
        Intent intent = TestSession.openTile("Conference", ConferenceRecyclerActivity.class);
        ActivityController<ConferenceRecyclerActivity> controller = Robolectric.buildActivity(ConferenceRecyclerActivity.class, intent).setup();
        assertTrue(TestSession.waitUntil(() -> controller.get().adapter.getItemCount() == 10));
        return controller;
    }

    /** Taps the list's first conference: its screen. */
    private static ConferenceDetailActivity openFirst(ConferenceRecyclerActivity list) {
        // Waits for the first row to be bound, taps it, and checks the launch intent names post
        // 601. Robolectric only records the started activity, so the detail screen is built from
        // that intent here.
        assertTrue(TestSession.waitUntil(() -> list.recyclerView.findViewHolderForAdapterPosition(0) != null));
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("601", next.getStringExtra("id"));
        return Robolectric.buildActivity(ConferenceDetailActivity.class, next).setup().get();
    }

    @Test
    public void listsFiltersOpensAndSearchesConferences() {
        ActivityController<ConferenceRecyclerActivity> controller = openList();
        ConferenceRecyclerActivity list = controller.get();
        // Post 601 heads the list, above the twelve added copies.
        assertEquals("Annual Partner Conference", list.visibleEvents.get(0).getTitle());

        list.unreadButton.performClick();
        // Nothing has been read yet, so the unread view still holds all ten.
        assertEquals(10, list.adapter.getItemCount());

        ConferenceDetailActivity detail = openFirst(list);
        assertEquals("Annual Partner Conference", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        detail.finish();

        // Back on the unread list, the conference just read has left it.
        controller.pause().resume();
        assertEquals(9, list.adapter.getItemCount());
        list.allButton.performClick();
        assertEquals(10, list.adapter.getItemCount());

        // The module's tags, picked in the tag filter, filter the list.
        assertEquals(View.VISIBLE, list.filterBar.getVisibility());
        // The tag filter is started for a result; Robolectric does not route results back, so the
        // filter's code and intent are handed to the list with receiveResult.
        list.tagFilterIcon.performClick();
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        TagFilterActivity filter = Robolectric.buildActivity(TagFilterActivity.class, pick).setup().get();
        ListView tags = filter.findViewById(R.id.tagList);
        // The module offers a single tag, "Partner meets".
        assertEquals(1, tags.getAdapter().getCount());
        assertEquals("Partner meets", tags.getAdapter().getItem(0));
        tags.setItemChecked(0, true);
        filter.findViewById(R.id.btnApply).performClick();
        shadowOf(list).receiveResult(pick, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        assertEquals("Filter Applied", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFilterApplied);
        assertEquals(10, list.adapter.getItemCount());

        // Search is opened on its own, scoped to module 5 and the conference category; typing
        // "Annual" leaves a single match.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("category", "conference").putExtra("moduleFilter", true).putExtra("moduleId", "5");
        SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        ((EditText) searchActivity.findViewById(R.id.searchInput)).setText("Annual");
        assertEquals(1, ((ListView) searchActivity.findViewById(R.id.searchList)).getAdapter().getCount());
    }

    /**
     * Opens post 601 and taps Decline. The button label changes on the screen at once, while the
     * server's IsDeclined flag is polled until it reads "true".
     */
    @Test
    public void declinesAConferenceNotAnswered() {
        ConferenceDetailActivity detail = openFirst(openList().get());
        TextView accept = detail.findViewById(R.id.btnAccept);
        TextView decline = detail.findViewById(R.id.btnDecline);
        assertEquals("Accept", accept.getText().toString());
        assertEquals("Decline", decline.getText().toString());

        decline.performClick();
        assertEquals("Declined", decline.getText().toString());
        assertTrue(TestSession.waitUntil(() -> TestSession.get("https://api.example/api/event/details/601/102")
                .getAsJsonObject("data").get("IsDeclined").getAsString().equals("true")));
    }

    /**
     * Scrolling to position 9, the last of the first ten, loads the next page and brings the count
     * to 13. Putting the ids in a set shows thirteen distinct posts, so nothing was added twice,
     * and the last one is "6121".
     */
    @Test
    public void scrollingToTheEndAddsTheOlderPageOnce() {
        ConferenceRecyclerActivity list = openList().get();
        list.recyclerView.scrollToPosition(9);
        assertTrue(TestSession.waitUntil(() -> list.adapter.getItemCount() == 13));
        HashSet<String> ids = new HashSet<String>();
        for (Event event : list.visibleEvents) {
            ids.add(event.getBroadcastID());
        }
        assertEquals(13, ids.size());
        assertEquals("6121", list.visibleEvents.get(12).getBroadcastID());
    }
}
