/*
 * Robolectric tests of the training course module, each run against its own StubServer through
 * TestSession. They cover the chapter list that the Course tile opens, reading a PDF chapter and
 * watching a video chapter, and the progress and view records these produce. They also cover video
 * download and resume, the status icons of quiz and feedback rows, giving course feedback across a
 * sign-out and sign-in, and the monthly certificate list. Each test assigns session first so that
 * the @After can stop that server. The helpers lay out list rows, fetch and store course 301, and
 * read stored files and view counts.
 */
package com.application.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.TestSession;
import com.application.beans.Course;
import com.application.beans.Universal;
import com.application.ui.activity.CertificateListActivity;
import com.application.ui.activity.CourseActivity;
import com.application.ui.activity.FeedbackActivity;
import com.application.ui.activity.FileManagerActivity;
import com.application.ui.activity.MotherActivity;
import com.application.ui.activity.PdfRendererActivity;
import com.application.ui.activity.VideoFullScreenActivity;
import com.application.utils.ApplicationLoader;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;

import unnamed.AppUtils2;
import unnamed.BroadcastStore;
import unnamed.CourseAdapter;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    /**
     * Assigned by each test as its first step and ended in stop() after the test.
     */
    private TestSession session;
    /**
     * The Robolectric application, used only as the Context of the intents built by hand below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * FileProvider keeps the folders it resolved in a static cache, and each test here has other
     * app folders; the video test hands its file to the player through FileProvider.
     */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        // This runs before the test creates its session, so nothing in this test has resolved a
        // FileProvider folder yet.
        TestSession.forgetFileProviderFolders();
    }

    @After
    public void stop() {
        // Stopping also clears the server URL property, so the next test's TestSession points the
        // app at its own new port.
        session.stop();
    }

    /** Course 301 (module 2) as the stand-in gives it to the employee, stored as the sync stores it. */
    private Universal storeCourse301(String employeeId) throws Exception {
        // The same GET the app sends, so the post's JSON is exactly what a sync receives. "data"
        // is an array of posts, and the request for post 301 is read as returning it first.
        JsonObject post = TestSession.get("https://api.example/api/broadcast/2/301/" + employeeId).getAsJsonArray("data").get(0).getAsJsonObject();
        // Stores the post through the app's own BroadcastStore. The returned Universal carries the
        // course's file list, which supplies the video's remote URL in the download tests.
        return BroadcastStore.saveBroadcast(new JSONObject(post.toString()), false, true);
    }

    /**
     * These extras identify the post (id 301, category training, module 2) and also carry the
     * stored course itself, as a course screen is opened with them.
     */
    private Intent courseIntent(Class<?> screen, Universal course) {
        return new Intent(context, screen).putExtra("id", "301").putExtra("category", "training").putExtra("moduleId", "2")
                .putExtra("universal_object", course);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Forces a measure and layout pass at a fixed 1080 by 1920 so that rows for the visible
        // positions are bound. findViewHolderForAdapterPosition returns null for a position that
        // has no bound holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The next of the app's screens the activity starts (a permission request is passed over). */
    private static Intent awaitStarted(Activity activity) {
        // nextScreen polls the main looper for up to 15 s and skips intents outside the app's
        // package. The assert turns a missing screen into a failure here rather than a
        // NullPointerException in the caller.
        Intent next = TestSession.nextScreen(activity);
        assertNotNull(next);
        return next;
    }

    private static String head(String path) throws Exception {
        // ISO-8859-1 maps each byte to one char, so the first four characters are the file's first
        // four bytes, e.g. "%PDF" for a PDF. A file shorter than four bytes makes substring throw.
        return new String(Files.readAllBytes(new File(path).toPath()), "ISO-8859-1").substring(0, 4);
    }

    /** The views of post 301 the stand-in has stored. */
    private static int storedViews() {
        // Counts the View records for post 301 of module 2 that the server holds, asking with the
        // same request path the app uses.
        return TestSession.get("https://api.example/api/statistics-detail/2/301/View").getAsJsonArray("data").size();
    }

    @Test
    public void theLearningTileListsTheChaptersAndAReadAndAWatchedChapterRaiseTheProgress() throws Exception {
        // Signed in through the preferences alone, with a token the server issued; no login
        // screens run.
        session = TestSession.signedIn("102", "10002");
        // Read before anything is opened, so the final check measures only the views this test
        // adds.
        int views = storedViews();
        MotherActivity mother = Robolectric.buildActivity(MotherActivity.class).setup().get();
        ActivityController<CourseActivity> controller = openCourseFromTile(mother);
        CourseActivity screen = controller.get();
        assertEquals(CourseActivity.class.getName(), screen.getIntent().getComponent().getClassName());

        RecyclerView list = screen.findViewById(R.id.RecyclerView_module);
        // Four chapters: the PDF at 0, a video at 1, then the assessment and the evaluation.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Plans overview", ((TextView) row(list, 0).itemView.findViewById(R.id.chapterTitle)).getText().toString());
        assertEquals("Program Assessment", ((TextView) row(list, 2).itemView.findViewById(R.id.chapterTitle)).getText().toString());
        assertEquals("Program Evaluation", ((TextView) row(list, 3).itemView.findViewById(R.id.chapterTitle)).getText().toString());
        TextView progress = screen.findViewById(R.id.tv_progress);
        // With four chapters, each finished one adds 25%: one done shows 25%, two show 50%.
        assertEquals("0%", progress.getText().toString());

        row(list, 0).itemView.performClick();
        Intent pdf = awaitStarted(screen);
        assertEquals(PdfRendererActivity.class.getName(), pdf.getComponent().getClassName());
        // The viewer is handed a local path whose file already starts with "%PDF", so the chapter
        // was fetched to disk before the screen opened.
        assertEquals("%PDF", head(pdf.getStringExtra("path")));
        ActivityController<PdfRendererActivity> viewer = Robolectric.buildActivity(PdfRendererActivity.class, pdf).setup();
        TextView page = viewer.get().findViewById(R.id.pdf_page_text);
        // A one-page document shows "1 / 1" once rendered, and neither paging button can be
        // enabled.
        assertTrue(TestSession.waitUntil(() -> "1 / 1".equals(page.getText().toString())));
        assertFalse(viewer.get().findViewById(R.id.pdf_previous).isEnabled());
        assertFalse(viewer.get().findViewById(R.id.pdf_next).isEnabled());
        viewer.pause().stop().destroy();
        // The course screen shows the new progress only after a pause and resume: one read chapter
        // out of four gives 25%.
        controller.pause().resume();
        assertEquals("25%", progress.getText().toString());

        Thread.sleep(700); // the list takes taps 600 ms apart
        row(list, 1).itemView.performClick();
        Intent video = awaitStarted(screen);
        assertEquals(VideoFullScreenActivity.class.getName(), video.getComponent().getClassName());
        ActivityController<VideoFullScreenActivity> player = Robolectric.buildActivity(VideoFullScreenActivity.class, video).setup();
        PlayerView playerView = player.get().findViewById(R.id.video_view);
        // Playback is followed all the way to STATE_ENDED before the player screen is torn down.
        assertTrue(TestSession.waitUntil(() -> playerView.getPlayer() != null && playerView.getPlayer().getPlaybackState() == Player.STATE_ENDED));
        player.pause().stop().destroy();
        controller.pause().resume();
        // Two of four chapters done gives 50%.
        assertEquals("50%", progress.getText().toString());
        // Each chapter opened adds one View record, and they reach the server in the background,
        // so the count is polled until it is two more than at the start.
        assertTrue(TestSession.waitUntil(() -> storedViews() == views + 2));
    }

    @Test
    public void playsAVideoChapterAfterDownloadingIt() throws Exception {
        session = TestSession.signedIn("102", "10002");
        Universal course = storeCourse301("102");
        String link = course.getmArrayListFileInfo().get(1).getRemoteURL();
        // The local file this path names does not exist yet, so the screen has to fetch filelink
        // before it can play.
        String path = AppUtils2.buildDownloadPath(1, false, "pitching-the-plans.mp4");
        VideoFullScreenActivity screen = Robolectric.buildActivity(VideoFullScreenActivity.class, courseIntent(VideoFullScreenActivity.class, course)
                .putExtra("path", path).putExtra("filelink", link).putExtra("filesize", "40").putExtra("fileid", "3002")).setup().get();

        PlayerView playerView = screen.findViewById(R.id.video_view);
        assertTrue(TestSession.waitUntil(() -> playerView.getPlayer() != null));
        // A player that was set, together with the file on disk, shows that the screen downloaded
        // the video and then played it.
        assertTrue(new File(path).exists());
    }

    @Test
    public void aVideoDownloadedAfterItsScreenIsGoneIsNotPlayed() throws Exception {
        session = TestSession.signedIn("102", "10002");
        Universal course = storeCourse301("102");
        String path = AppUtils2.buildDownloadPath(1, false, "pitching-the-plans.mp4");
        // A paused executor holds every AsyncTask until runAll. That lets the screen be destroyed
        // while its download is still waiting to run.
        PausedExecutorService downloads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(downloads);
        try {
            ActivityController<VideoFullScreenActivity> screen = Robolectric.buildActivity(VideoFullScreenActivity.class, courseIntent(VideoFullScreenActivity.class, course)
                    .putExtra("path", path).putExtra("filelink", course.getmArrayListFileInfo().get(1).getRemoteURL()).putExtra("filesize", "40").putExtra("fileid", "3002")).setup();
            PlayerView playerView = screen.get().findViewById(R.id.video_view);
            screen.pause().stop().destroy(); // back pressed while the download runs

            // Exactly one task was queued: the download. Running it writes the file after the
            // screen has gone.
            assertEquals(1, downloads.runAll());
            // Runs what the task posted back to the main thread. The player must stay unset
            // because its screen was already destroyed.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(new File(path).exists());
            assertNull(playerView.getPlayer());
        } finally {
            // Restores Robolectric's usual AsyncTask executor so that later tests do not queue
            // onto the paused one.
            ShadowPausedAsyncTask.reset();
        }
    }

    @Test
    public void offersToResumeAVideoOnlyWhereItsFileIdWasLeft() throws Exception {
        session = TestSession.signedIn("102", "10002");
        String path = AppUtils2.buildDownloadPath(1, false, "resume.mp4");
        // A small file is placed at the path so that the screen finds it locally and skips the
        // download; its content is never played in this test.
        Files.write(new File(path).toPath(), "stub media".getBytes());
        // A saved position exists for file id 3002 only.
        ApplicationLoader.getInstance().getPreferences().setVideoPosition("3002", 42000);

        // File id 3099 has no saved position, so this screen must open without a resume dialog.
        Intent other = new Intent(context, VideoFullScreenActivity.class).putExtra("category", "mobcast").putExtra("path", path)
                .putExtra("filelink", "https://api.example/files/gen/resume.mp4").putExtra("fileid", "3099");
        Robolectric.buildActivity(VideoFullScreenActivity.class, other).setup();
        assertNull(ShadowDialog.getLatestDialog());

        // The same intent with file id 3002, whose saved position makes the screen show the resume
        // dialog.
        Robolectric.buildActivity(VideoFullScreenActivity.class, new Intent(other).putExtra("fileid", "3002")).setup();
        Dialog resume = ShadowDialog.getLatestDialog();
        assertNotNull(resume);
        assertTrue(resume.isShowing());
    }

    @Test
    public void quizAndFeedbackRowsTakeTheirStatusFromThePreviousRow() {
        session = TestSession.start();
        // Any activity can serve as the host here. FileManagerActivity is cast below to the
        // TypefaceActivity that CourseAdapter takes.
        Activity host = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        ArrayList<Course> rows = new ArrayList<>();
        for (String name : new String[]{"Plans overview", "Quiz", "Feedback"}) {
            Course course = new Course();
            course.setmName(name);
            // The first row gets type pdf; the other two take their lowercased names, quiz and
            // feedback.
            course.setmFileType(name.equals("Plans overview") ? "pdf" : name.toLowerCase());
            rows.add(course);
        }
        CourseAdapter adapter = new CourseAdapter((com.application.ui.activity.TypefaceActivity) host, rows);

        // Nothing done: the quiz and the feedback can't be reached yet.
        assertEquals(R.drawable.ic_vector_blank_status_icon, statusIcon(adapter, host, 1));
        assertEquals(R.drawable.ic_vector_blank_status_icon, statusIcon(adapter, host, 2));

        // The file done: the quiz is next; the feedback waits for the quiz.
        rows.get(0).setRead(true);
        assertEquals(R.drawable.ic_vector_lock, statusIcon(adapter, host, 1));
        assertEquals(R.drawable.ic_vector_blank_status_icon, statusIcon(adapter, host, 2));

        // The quiz done too: the feedback is next.
        rows.get(1).setRead(true);
        assertEquals(R.drawable.ic_check_circle, statusIcon(adapter, host, 1));
        assertEquals(R.drawable.ic_vector_lock, statusIcon(adapter, host, 2));
    }

    private static int statusIcon(CourseAdapter adapter, Activity host, int position) {
        // A fresh holder is created and bound on each call. Every check therefore sees the rows'
        // current read flags without the adapter being notified of the change.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, position);
        ImageView icon = holder.itemView.findViewById(R.id.chapterImageView);
        // The shadow reports the resource the drawable was built from, so icons are compared by
        // resource id.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** The course screen the Learning tile opens, with its rows laid out. */
    private static ActivityController<CourseActivity> openCourseFromTile(MotherActivity home) {
        // openTile waits for HomeFragment, taps the "Course" tile and returns the CourseActivity
        // intent it started. Idling the main looper afterwards lets the new screen bind its rows.
        ActivityController<CourseActivity> controller = Robolectric.buildActivity(CourseActivity.class, TestSession.openTile(home, "Course", CourseActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void givesTheCourseFeedbackOnceAndKeepsItGivenWhenSignedInAgain() throws Exception {
        // Signed in through the screens, as the test later signs out and back in the same way.
        session = TestSession.signedInFromLauncher("102", "10002");
        MotherActivity home = Robolectric.buildActivity(MotherActivity.class).setup().get();
        ActivityController<CourseActivity> course = openCourseFromTile(home);
        RecyclerView list = course.get().findViewById(R.id.RecyclerView_module);
        // Row 3, the evaluation, opens the feedback form rather than a file.
        row(list, 3).itemView.performClick();
        Intent opened = awaitStarted(course.get());
        assertEquals(FeedbackActivity.class.getName(), opened.getComponent().getClassName());
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, opened).setup().get();
        ViewGroup questions = screen.findViewById(R.id.feedback_questions);
        // The form is a flat list of views: each question's text, followed by its RatingBar.
        assertEquals("How useful was this course?", ((TextView) questions.getChildAt(0)).getText().toString());
        ((RatingBar) questions.getChildAt(1)).setRating(4);

        screen.findViewById(R.id.feedback_submit).performClick();
        // The screen finishes only after submitting, so the test waits for that instead of
        // checking at once.
        assertTrue(TestSession.waitUntil(screen::isFinishing));
        course.pause().resume();
        // The given feedback counts as one done chapter of four: 25%.
        assertEquals("25%", ((TextView) course.get().findViewById(R.id.tv_progress)).getText().toString());
        course.get().onBackPressed();

        // Signed out from the profile and in again: the course is stored anew from the server's answer.
        TestSession.profile(home).getView().findViewById(R.id.button_logout).performClick();
        // launch with the code signs in again through the login and OTP screens and ends on
        // MotherActivity, which is why the cast holds.
        CourseActivity again = openCourseFromTile((MotherActivity) session.launch("10002", s -> { })).get();
        RecyclerView rows = again.findViewById(R.id.RecyclerView_module);
        ImageView status = row(rows, 3).itemView.findViewById(R.id.chapterImageView);
        // Although the course was stored anew, the feedback row still shows as done and the
        // progress is unchanged.
        assertEquals(R.drawable.ic_check_circle, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertEquals("25%", ((TextView) again.findViewById(R.id.tv_progress)).getText().toString());
        Thread.sleep(700); // the list takes taps 600 ms apart
        row(rows, 3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second tap on given feedback shows a toast instead of opening the form.
        assertEquals("You already attempted feedback!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsTheMonthsCertificatesAndOpensOneAfterDownloadingIt() throws Exception {
        // Employee 101, the one with the seeded certificate, signed in through the preferences.
        session = TestSession.signedIn("101", "10001");
        CertificateListActivity screen = Robolectric.buildActivity(CertificateListActivity.class,
                new Intent(context, CertificateListActivity.class).putExtra("moduleId", "12")).setup().get();
        // The seeded certificate was issued ten days ago: this month's tab or the one before.
        LocalDate issued = LocalDate.now().minusDays(10);
        // Ten days back crosses a month boundary only early in a month. On the 5th, for example,
        // the certificate is in last month's tab 1; on the 15th it is in this month's tab 0.
        if (issued.getMonthValue() != LocalDate.now().getMonthValue()) {
            // After this month's list came back (empty), the month before.
            assertTrue(TestSession.waitUntil(() -> screen.findViewById(R.id.flEmptyState).getVisibility() == View.VISIBLE));
            ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        }
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The list fills from the server in the background, so its size is polled until the one
        // certificate is there.
        assertTrue(TestSession.waitUntil(() -> list.getAdapter().getItemCount() == 1));
        assertEquals("Product Basics", ((TextView) row(list, 0).itemView.findViewById(R.id.tv_broadcast_pdf_title)).getText().toString());

        // The download icon, not the row, fetches the PDF and opens it in PdfRendererActivity
        // under category "Certificate".
        row(list, 0).itemView.findViewById(R.id.iv_certificate_pdf_download).performClick();
        Intent pdf = awaitStarted(screen);
        assertEquals(PdfRendererActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("Certificate", pdf.getStringExtra("category"));
        assertEquals("%PDF", head(pdf.getStringExtra("path")));

        // A month without certificates shows the empty state with its refresh button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // past the first tab's own select
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Tab 2 lies at least two months back, which can never hold a certificate issued ten days
        // ago, so its empty state must show.
        assertTrue(TestSession.waitUntil(() -> screen.findViewById(R.id.flEmptyState).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnRefresh).getVisibility());
    }
}
