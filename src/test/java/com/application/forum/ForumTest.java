/*
 * Exercises the discussion forum screens as employee 102: the list with its latest and trending
 * tabs, topic details with replies, asking a question, filtering by tag, and liking, reporting and
 * deleting replies. Most tests open the list through openForum, then move to a topic through the
 * forum's own openDetails call and the intent it started. Writes are checked against the server's
 * reply list, fetched by serverReplies independently of the screen. The attachment tests pick a
 * gallery image or take a camera photo, the latter with the details screen recreated before the
 * result arrives. The last test posts five replies and then scrolls a reopened topic until every
 * reply has loaded.
 */
package com.application.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.application.R;
import com.application.TestSession;
import com.application.beans.DiscussionForumItem;
import com.application.beans.MobcastComment;
import com.application.ui.activity.AskInForumActivity;
import com.application.ui.activity.DiscussionForumActivity;
import com.application.ui.activity.DiscussionForumDetailsActivity;
import com.application.ui.activity.DiscussionForumTagActivity;
import com.application.ui.view.AttachmentDialog;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    @Rule
    public final TestRule session = TestSession.signedInForEachTest("102", "10002");

    private DiscussionForumActivity openForum() {
        // The tag list has an empty entry between the two commas; the ask screen still preselects
        // Sales, the first tag.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussionForumActivity.class)
                .putExtra("moduleId", "7").putExtra("title", "Forum").putExtra("TagList", "Sales,,Stores");
        DiscussionForumActivity forum = Robolectric.buildActivity(DiscussionForumActivity.class, intent).setup().get();
        // Returns only after the list holds at least one topic.
        assertTrue(TestSession.waitUntil(() -> forum.items.size() > 0));
        return forum;
    }

    private DiscussionForumDetailsActivity openTopic(DiscussionForumActivity forum, int position) {
        // The forum builds the intent itself, so the details screen gets the same extras a tap on
        // a row would pass.
        forum.openDetails(forum.items.get(position));
        Intent next = shadowOf(forum).getNextStartedActivity();
        return Robolectric.buildActivity(DiscussionForumDetailsActivity.class, next).setup().get();
    }

    private JsonArray serverReplies(String topicId) {
        // Reads the topic's replies straight from the server as a JSON array, so tests can check
        // that a write reached the server and not only the screen.
        return TestSession.get("https://api.example/api/discussion-forum/replies/102/" + topicId).getAsJsonArray("data");
    }

    @Test
    public void backFromANotifiedTopicThatCouldNotBeLoadedOpensTheList() {
        // Topic 899 is not on the server, so its fetch fails.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussionForumDetailsActivity.class)
                .putExtra("isFromNotification", true).putExtra("id", "899").putExtra("moduleId", "7");
        DiscussionForumDetailsActivity details = Robolectric.buildActivity(DiscussionForumDetailsActivity.class, intent).setup().get();

        // Opened from a notification whose fetch failed, the details screen's back starts the
        // forum list rather than only finishing.
        details.onBackPressed();
        Intent list = shadowOf(details).getNextStartedActivity();
        assertEquals(DiscussionForumActivity.class.getName(), list.getComponent().getClassName());
        // The unloaded topic id 899 is passed on to the list.
        assertEquals("899", list.getStringExtra("id"));
    }

    @Test
    public void browsesLatestThenTrendingTopics() {
        DiscussionForumActivity forum = openForum();
        assertEquals("Share your store display photos", forum.items.get(0).getTitle());
        // The latest tab holds two topics, with the store display photo topic first.
        assertEquals(2, forum.adapter.getItemCount());

        forum.tabLayout.getTabAt(1).select();
        // Selecting tab 1 must switch currentTab to trending and reload the list, which again
        // holds two topics.
        assertTrue(TestSession.waitUntil(() -> forum.currentTab.equals("trending") && forum.items.size() == 2));
    }

    @Test
    public void opensATopicWithItsReplies() {
        DiscussionForumActivity forum = openForum();
        // Taken from the list before opening, so its id and embedded replies can be compared with
        // what the details screen shows.
        DiscussionForumItem topic = forum.items.get(1);
        DiscussionForumDetailsActivity details = openTopic(forum, 1);
        assertEquals(topic.getBroadcastID(), details.discussionItem.getBroadcastID());
        // The details adapter holds the topic row plus one row per embedded reply: a topic with 2
        // replies gives 3 items.
        assertEquals(1 + topic.getReplies().size(), details.adapter.getItemCount());
        assertTrue(topic.getReplies().size() > 0);
    }

    @Test
    public void asksAQuestionThatTheListThenShows() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskInForumActivity.class)
                .putExtra("moduleId", "7").putExtra("TagList", "Sales,,Stores");
        AskInForumActivity ask = Robolectric.buildActivity(AskInForumActivity.class, intent).setup().get();
        ask.findViewById(R.id.ask_submit).performClick();
        // An empty title must put the error_empty string on the title field.
        assertEquals(ask.getString(R.string.error_empty), ask.titleInput.getError().toString());

        ask.titleInput.setText("Where is the new price list?");
        ask.findViewById(R.id.ask_submit).performClick();
        // A titled submission must finish the screen with RESULT_OK.
        assertTrue(TestSession.waitUntil(ask::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
        // A freshly opened list must show the new question first.
        assertEquals("Where is the new price list?", openForum().items.get(0).getTitle());
    }

    @Test
    public void aTagListsOnlyTheTopicsOfThatTag() {
        DiscussionForumActivity forum = openForum();
        forum.fab.performClick();
        AskInForumActivity ask = Robolectric.buildActivity(AskInForumActivity.class, TestSession.nextStarted(forum, AskInForumActivity.class)).setup().get();
        // The spinner preselects Sales, the first entry of Sales,,Stores, and the question below
        // is filed under it.
        assertEquals("Sales", ask.tagSpinner.getSelectedItem());
        ask.titleInput.setText("Stores open late on Sundays?");
        ask.findViewById(R.id.ask_submit).performClick();
        assertTrue(TestSession.waitUntil(ask::isFinishing));

        forum.tagButton.performClick();
        DiscussionForumTagActivity tags = Robolectric.buildActivity(DiscussionForumTagActivity.class, TestSession.nextStarted(forum, DiscussionForumTagActivity.class)).setup().get();
        // The tag screen must reach 3 topics: the two from the list plus the question just asked.
        assertTrue(TestSession.waitUntil(() -> tags.topics.size() == 3));
        // Picking Stores leaves only the photo topic, even though the new question's title
        // contains Stores, because that question was filed under Sales.
        tags.resultList.performItemClick(null, tags.tags.indexOf("Stores"), 0);
        assertEquals(1, tags.adapter.getCount());
        assertEquals("Share your store display photos", tags.adapter.getItem(0));
    }

    @Test
    public void repliesThenDeletesTheReplyAndHandsTheStateBack() {
        DiscussionForumDetailsActivity details = openTopic(openForum(), 0);
        String topicId = details.discussionItem.getBroadcastID();
        // The counts shown on screen and stored on the server are both taken before replying, as
        // baselines for the add and the delete.
        int shown = details.adapter.getItems().size();
        int stored = serverReplies(topicId).size();
        details.editComment.setText("Here is ours");
        details.sendImageView.performClick();
        // The new reply goes in at index 0, so the adapter grows by one and item 0 is the reply.
        assertTrue(TestSession.waitUntil(() -> details.adapter.getItems().size() == shown + 1));
        MobcastComment reply = (MobcastComment) details.adapter.getItems().get(0);
        assertEquals("Here is ours", reply.getReply());
        assertEquals(stored + 1, serverReplies(topicId).size());

        // Position 0 is the reply's row; the delete goes ahead only once the dialog's positive
        // button is clicked.
        details.confirmDeleteReply(reply.getEntryID(), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSession.waitUntil(() -> details.adapter.getItems().size() == shown));
        // After deletion, both the adapter and the server are back at their starting counts.
        assertEquals(stored, serverReplies(topicId).size());

        // Back must return RESULT_OK with the topic id and, under objectlink, a reply list whose
        // size equals the count before the reply was added.
        details.onBackPressed();
        Intent result = shadowOf(details).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals(topicId, result.getStringExtra("id"));
        assertEquals(shown, result.getParcelableArrayListExtra("objectlink").size());
    }

    @Test
    public void likesUnlikesAndReportsAnotherEmployeesReply() {
        DiscussionForumDetailsActivity details = openTopic(openForum(), 1);
        String topicId = details.discussionItem.getBroadcastID();
        // Reply index 1 of the server list is used; its id and like count are captured before any
        // change.
        String replyId = serverReplies(topicId).get(1).getAsJsonObject().get("EntryID").getAsString();
        String likes = serverReplies(topicId).get(1).getAsJsonObject().get("LikeCount").getAsString();

        details.likeReply(replyId);
        // Only a change in LikeCount is checked, not its direction; the revert must then bring
        // back the exact captured value.
        assertTrue(TestSession.waitUntil(() -> !serverReplies(topicId).get(1).getAsJsonObject().get("LikeCount").getAsString().equals(likes)));
        details.revertReplyLike(replyId);
        assertTrue(TestSession.waitUntil(() -> serverReplies(topicId).get(1).getAsJsonObject().get("LikeCount").getAsString().equals(likes)));

        // Index 1 is passed as the row position; the report goes through only after the confirm
        // dialog's positive button is clicked.
        details.confirmReportReply(replyId, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSession.waitUntil(() -> "Reply reported as abuse".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void repliesWithAGalleryImageAfterTheAttachDialogWasCancelled() throws Exception {
        // Both permissions are granted up front, so the attach click opens the source dialog
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        DiscussionForumDetailsActivity details = openTopic(openForum(), 0);
        details.addAttachment.performClick();
        // The main looper is drained after each click and after the cancel, so the dialog is
        // really shown and then really dismissed before the second click.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        details.addAttachment.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AttachmentDialog dialog = (AttachmentDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Menu sources = dialog.getMenu();
        // Menu item 1 is the gallery source here; it must start an ACTION_GET_CONTENT picker for a
        // result.
        sources.performIdentifierAction(sources.getItem(1).getItemId(), 0);
        // The 40x30 JPEG only has to exist by the time the picker result is delivered.
        File image = new File(details.getFilesDir(), "display.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent picker = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(details).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        String topicId = details.discussionItem.getBroadcastID();
        int stored = serverReplies(topicId).size();
        details.sendImageView.performClick();
        assertTrue(TestSession.waitUntil(() -> serverReplies(topicId).size() == stored + 1));
        // The new reply is first in the server list and carries exactly one FileInfo entry.
        assertEquals(1, serverReplies(topicId).get(0).getAsJsonObject().getAsJsonArray("FileInfo").size());
    }

    @Test
    public void repliesWithAPhotoTakenWhileTheTopicWasRecreated() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        TestSession.freshStorage();
        DiscussionForumActivity forum = openForum();
        forum.openDetails(forum.items.get(0));
        // The controller is kept, not just the activity, so the screen can be recreated before the
        // camera result comes back.
        ActivityController<DiscussionForumDetailsActivity> details = Robolectric.buildActivity(DiscussionForumDetailsActivity.class, shadowOf(forum).getNextStartedActivity()).setup();
        details.get().addAttachment.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Menu sources = ((AttachmentDialog) ShadowDialog.getLatestDialog()).getMenu();
        // Menu item 0 is the camera source, which starts a capture intent for a result.
        sources.performIdentifierAction(sources.getItem(0).getItemId(), 0);
        Intent camera = shadowOf(details.get()).getNextStartedActivityForResult().intent;
        // The photo is written to the EXTRA_OUTPUT Uri the screen put into the camera intent, as a
        // camera app would.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result goes to the recreated instance, which must still know where the photo was
        // written in order to attach it.
        details.recreate();
        // Null data matches a camera that wrote to EXTRA_OUTPUT and returned no intent data.
        shadowOf(details.get()).receiveResult(camera, Activity.RESULT_OK, null);

        String topicId = details.get().discussionItem.getBroadcastID();
        int stored = serverReplies(topicId).size();
        details.get().sendImageView.performClick();
        assertTrue(TestSession.waitUntil(() -> serverReplies(topicId).size() == stored + 1));
        assertEquals(1, serverReplies(topicId).get(0).getAsJsonObject().getAsJsonArray("FileInfo").size());
    }

    @Test
    public void showsEveryReplyOfALongTopicPageByPage() {
        DiscussionForumDetailsActivity details = openTopic(openForum(), 1);
        // Five replies are posted one at a time, each waiting for the adapter to grow by one
        // before the next is sent.
        for (int i = 1; i <= 5; i++) {
            int shown = details.adapter.getItems().size();
            details.editComment.setText("Point " + i);
            details.sendImageView.performClick();
            assertTrue(TestSession.waitUntil(() -> details.adapter.getItems().size() == shown + 1));
        }
        DiscussionForumDetailsActivity again = openTopic(openForum(), 1);
        // The topic began with 3 replies, so five more make 8, yet the reopened topic carries only
        // 3 of them inline.
        assertEquals(8, again.discussionItem.getReplyCount());
        assertEquals(3, again.discussionItem.getReplies().size());
        // Each poll scrolls to the current last item, which pulls in further replies until the
        // adapter holds all 8.
        assertTrue(TestSession.waitUntil(() -> {
            again.recyclerView.scrollToPosition(again.adapter.getItemCount() - 1);
            return again.adapter.getItems().size() == 8;
        }));
    }
}
