/*
 * End-to-end Robolectric tests of the quiz and assessment screens, run for user 102 (employee
 * 10002) signed in through a per-test rule. They cover course 301's quiz opened from its tile, the
 * assessment by section with a retake, review of wrong answers, offline queueing with a later
 * sync, and a refused submission. Helpers build a post from the server's current JSON and open a
 * quiz intent for it. They also wait for the shown fragment of a question and tap its answer views
 * by tag. Results are checked in the extras sent to QuizScoreActivity and in the post read back
 * from the server.
 */
package com.application.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.TestSession;
import com.application.beans.Course;
import com.application.beans.QuizQuestion;
import com.application.beans.QuizScorePagerInfo;
import com.application.beans.Universal;
import com.application.ui.activity.AssessmentQuizActivity;
import com.application.ui.activity.CourseActivity;
import com.application.ui.activity.MotherActivity;
import com.application.ui.activity.QuizActivity;
import com.application.ui.activity.QuizScoreActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import unnamed.AppUtils2;
import unnamed.ErrorMessageHelper;
import unnamed.InputQuestionFragment;
import unnamed.OfflineSyncContract;
import unnamed.QuestionFragment;
import unnamed.ServerApi;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * The application context, used for intents, the connectivity service and content provider
     * queries.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Signs in as user 102 with employee code 10002 before each test. serverPost uses the same
     * user ID in its URL.
     */
    @Rule
    public final TestRule session = TestSession.signedInForEachTest("102", "10002");

    /** The post as the server gives it to employee 102 now. */
    private JsonObject serverPost(String moduleId, String postId) {
        // The first entry of the response's data array. It is fetched again on each call, so it
        // shows the attempt count and points after a submission.
        return TestSession.get("https://api.example/api/broadcast/" + moduleId + "/" + postId + "/102").getAsJsonArray("data").get(0).getAsJsonObject();
    }

    private Universal post(String moduleId, String postId) {
        // A Universal filled from the server's JSON, as the quiz screens expect in the
        // universal_object extra.
        Universal universal = new Universal();
        universal.dataSetter(serverPost(moduleId, postId));
        return universal;
    }

    /** The 301 course's rows: a file, the quiz and the feedback. */
    private ArrayList<Course> courseRows() {
        // Three rows for broadcast 301 in this order. The position 1 used in answerQuiz301 points
        // at the Quiz row.
        ArrayList<Course> rows = new ArrayList<>();
        for (String name : new String[]{"Plans overview", "Quiz", "Feedback"}) {
            Course row = new Course();
            row.setmName(name);
            row.setmBroadcastID("301");
            rows.add(row);
        }
        return rows;
    }

    private Intent quizIntent(Class<?> screen, String category, String moduleId, Universal universal) {
        // The extras the quiz screens read: post ID, category, module ID and the post itself.
        return new Intent(context, screen).putExtra("id", universal.getBroadcastID()).putExtra("category", category)
                .putExtra("moduleId", moduleId).putExtra("universal_object", universal);
    }

    /** The page of a question, shown, with its answer views. */
    private QuestionFragment page(FragmentActivity activity, androidx.viewpager.widget.ViewPager pager, int index, String questionId) {
        // Jumps to the page without smooth scrolling, then waits for the pager to create the
        // fragment and its view. It returns null if the wait runs out.
        pager.setCurrentItem(index, false);
        TestSession.waitUntil(() -> findPage(activity, questionId) != null);
        return findPage(activity, questionId);
    }

    private QuestionFragment findPage(FragmentActivity activity, String questionId) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A fragment counts only once it holds this question and its view exists, since the
            // pager may keep fragments for other pages.
            if (f instanceof QuestionFragment && questionId.equals(((QuestionFragment) f).question.getQuestionID()) && f.getView() != null) {
                return (QuestionFragment) f;
            }
        }
        return null;
    }

    private void tap(QuestionFragment page, String... answerIds) {
        for (String id : answerIds) {
            // Answer views are tagged with their answer IDs. Each tap is done in order, so a
            // checkbox question can get several answers.
            page.getView().findViewWithTag(id).performClick();
        }
    }

    /** The next of the app's screens the activity starts (a permission request is passed over). */
    private Intent awaitStarted(FragmentActivity activity) {
        // Uses the session's helper that passes over a permission request. It fails at once if no
        // screen was started.
        Intent next = TestSession.nextScreen(activity);
        assertNotNull(next);
        return next;
    }

    private ActivityController<QuizActivity> answerQuiz301(String radio1, String[] checkbox, String radio2) {
        // Opens the quiz as the course screen would, with the course rows and position 1.
        return answerQuiz301(quizIntent(QuizActivity.class, "training", "2", post("2", "301"))
                .putParcelableArrayListExtra("course", courseRows()).putExtra("position", 1), radio1, checkbox, radio2);
    }

    private ActivityController<QuizActivity> answerQuiz301(Intent opened, String radio1, String[] checkbox, String radio2) {
        ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class, opened).setup();
        QuizActivity quiz = controller.get();
        // Course 301's quiz has three questions: 3011 and 3013 take one answer, and 3012 takes the
        // array of answers.
        assertEquals(3, quiz.questions.size());
        tap(page(quiz, quiz.viewPager, 0, "3011"), radio1);
        tap(page(quiz, quiz.viewPager, 1, "3012"), checkbox);
        tap(page(quiz, quiz.viewPager, 2, "3013"), radio2);
        // On the last page the action button reads Submit, and pressing it sends the answers.
        assertEquals(quiz.getString(R.string.app_submit), quiz.actionButton.getText().toString());
        quiz.actionButton.performClick();
        return controller;
    }

    @Test
    public void takesTheCoursesQuizFromTheLearningTileAndSeesTheScore() {
        MotherActivity mother = Robolectric.buildActivity(MotherActivity.class).setup().get();
        // Opens the Course tile from the home screen and builds the course activity from the
        // intent it produced.
        ActivityController<CourseActivity> course = Robolectric.buildActivity(CourseActivity.class, TestSession.openTile(mother, "Course", CourseActivity.class)).setup();
        RecyclerView chapters = course.get().findViewById(R.id.RecyclerView_module);
        assertTrue(TestSession.waitUntil(() -> chapters.findViewHolderForAdapterPosition(2) != null));
        // The third row of the chapter list starts the quiz, whose intent is then used to open it.
        chapters.findViewHolderForAdapterPosition(2).itemView.performClick();
        // a3, then a1 and a2, then a2 are all right, so the score is 3 of 3 with none incorrect.
        ActivityController<QuizActivity> controller = answerQuiz301(awaitStarted(course.get()), "a3", new String[]{"a1", "a2"}, "a2");
        Intent score = awaitStarted(controller.get());
        // The quiz is destroyed before the course screen resumes, so the course refresh runs after
        // the submission.
        controller.pause().stop().destroy();
        course.pause().resume();
        assertEquals("Product Basics", ((TextView) course.get().findViewById(R.id.tv_course_title)).getText().toString());
        assertEquals(4, chapters.getAdapter().getItemCount());
        // After resuming, the course screen shows its title, four chapter rows and 25% progress.
        assertEquals("25%", ((TextView) course.get().findViewById(R.id.tv_progress)).getText().toString());

        assertEquals(QuizScoreActivity.class.getName(), score.getComponent().getClassName());
        assertEquals("3", score.getStringExtra("points"));
        assertEquals("3", score.getStringExtra("totalPoints"));
        assertEquals("0", score.getStringExtra("totalInCorrect"));
        JsonObject stored = serverPost("2", "301");
        // The server recorded one attempt and three points for post 301.
        assertEquals("1", stored.get("AttemptCount").getAsString());
        assertEquals("3", stored.get("PointsScored").getAsString());

        // The score screen built from the same intent shows 3/3 both as score and as correct
        // count.
        QuizScoreActivity screen = Robolectric.buildActivity(QuizScoreActivity.class, score).setup().get();
        assertEquals("3/3", ((TextView) screen.findViewById(R.id.scoreText)).getText().toString());
        assertEquals("3/3", ((TextView) screen.findViewById(R.id.correctCountText)).getText().toString());
    }

    @Test
    public void theAssessmentsTileOpensTheAssessmentToTakeBySectionAndAgain() throws Exception {
        MotherActivity mother = Robolectric.buildActivity(MotherActivity.class).setup().get();
        ActivityController<AssessmentQuizActivity> controller = Robolectric.buildActivity(AssessmentQuizActivity.class,
                TestSession.openTile(mother, "QuestionBank", AssessmentQuizActivity.class)).setup();
        AssessmentQuizActivity quiz = controller.get();
        // The assessment opens on its first section.
        assertEquals("Products", quiz.sectionText.getText().toString());

        tap(page(quiz, quiz.questionPager, 0, "4011"), "b1");
        // Selecting the page tagged 42 moves the pager to the second question and updates the
        // section label to Policies.
        quiz.selectPageByTag("42");
        assertEquals(1, quiz.questionPager.getCurrentItem());
        assertEquals("Policies", quiz.sectionText.getText().toString());
        tap(page(quiz, quiz.questionPager, 1, "4012"), "c2");
        ((InputQuestionFragment) page(quiz, quiz.questionPager, 2, "4013")).inputView.setText("Full refund within 15 days");
        // On the last question the next button submits. The score screen intent follows.
        quiz.nextButton.performClick();

        Intent score = awaitStarted(quiz);
        controller.pause().stop().destroy();
        assertEquals("2", score.getStringExtra("points"));
        assertEquals("3", score.getStringExtra("totalPoints"));
        ArrayList<QuizScorePagerInfo> wrong = score.getParcelableArrayListExtra("quizInCorrect");
        // b1 was the wrong answer to question 1, whose correct answer is Business, so 2 of 3
        // points are scored.
        assertEquals(1, wrong.size());
        assertEquals("1", wrong.get(0).getmQuestionNo());
        assertEquals("Business", wrong.get(0).getmCorrectAnswer());
        JsonObject stored = serverPost("3", "401");
        assertEquals("1", stored.get("AttemptCount").getAsString());
        assertEquals("2", stored.get("PointsScored").getAsString());

        QuizScoreActivity scoreScreen = Robolectric.buildActivity(QuizScoreActivity.class, score).setup().get();
        TextView primary = scoreScreen.findViewById(R.id.primary);
        // With wrong answers already reviewed, the primary button on the assessment score screen
        // offers a retake.
        assertEquals(scoreScreen.getString(R.string.app_retake_quiz), primary.getText().toString());
        primary.performClick();
        Intent retake = shadowOf(scoreScreen).getNextStartedActivity();
        assertEquals(AssessmentQuizActivity.class.getName(), retake.getComponent().getClassName());
        ActivityController<AssessmentQuizActivity> again = Robolectric.buildActivity(AssessmentQuizActivity.class, retake).setup();
        assertEquals(3, again.get().questions.size());
        // The timer thread is taken before the screen is destroyed. The join with a 3-second limit
        // checks that destroying the screen ends the thread.
        Thread timer = again.get().timerThread;
        again.pause().stop().destroy();
        timer.join(3000);
        assertFalse(timer.isAlive());

        Thread.sleep(700); // the home grid takes taps 600 ms apart
        // Opening the tile again gives a full three-question assessment, starting again at the
        // first section.
        ActivityController<AssessmentQuizActivity> secondVisit = Robolectric.buildActivity(AssessmentQuizActivity.class,
                TestSession.openTile(mother, "QuestionBank", AssessmentQuizActivity.class)).setup();
        assertEquals(3, secondVisit.get().questions.size());
        assertEquals("Products", secondVisit.get().sectionText.getText().toString());
        secondVisit.pause().stop().destroy();
    }

    @Test
    public void reviewsTheWrongAnswersAndRetakes() {
        // Only the last answer, a2, is right, so one point is scored and questions 1 and 2 are
        // wrong.
        ActivityController<QuizActivity> controller = answerQuiz301("a1", new String[]{"a2", "a3"}, "a2");
        Intent score = awaitStarted(controller.get());
        controller.pause().stop().destroy();
        assertEquals("1", score.getStringExtra("points"));

        QuizScoreActivity screen = Robolectric.buildActivity(QuizScoreActivity.class, score).setup().get();
        // The review of wrong answers is shown after the screen is set up, so the test waits for
        // the question title.
        TestSession.waitUntil(() -> screen.findViewById(R.id.quiz_question_title) != null);
        TextView firstWrong = screen.findViewById(R.id.quiz_question_title);
        assertEquals("Question 1: Which plan has the longest warranty?", firstWrong.getText().toString());
        TextView primary = screen.findViewById(R.id.primary);
        // With more wrong answers to review the button reads Next. After one click the last wrong
        // answer is shown and it reads Retake.
        assertEquals(screen.getString(R.string.app_next), primary.getText().toString());

        primary.performClick();
        assertEquals(screen.getString(R.string.app_retake_quiz), primary.getText().toString());
        primary.performClick();
        Intent retake = shadowOf(screen).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), retake.getComponent().getClassName());
        // The retake keeps the course position and carries the post with every user answer
        // cleared.
        assertEquals(1, retake.getIntExtra("position", -1));
        Universal again = retake.getParcelableExtra("universal_object");
        for (QuizQuestion question : again.getmArrayListQuestions()) {
            assertEquals("", question.getUserAnswerId());
        }
        ActivityController<QuizActivity> second = Robolectric.buildActivity(QuizActivity.class, retake).setup();
        assertEquals(3, second.get().questions.size());
        // The retaken quiz sees the one attempt already made.
        assertEquals("1", second.get().quiz.getAttemptCount());
        second.pause().stop().destroy();
    }

    @Test
    public void queuesTheAnswersOfflineAndSendsThemLater() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the current network so it can be restored, then removes it so the app sees no
        // connection.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The last answer is wrong, so 2 points are scored while offline.
        ActivityController<QuizActivity> controller = answerQuiz301("a3", new String[]{"a1", "a2"}, "a1");
        Intent score = awaitStarted(controller.get());
        controller.pause().stop().destroy();
        assertEquals("2", score.getStringExtra("points"));
        // The server has no attempt yet, and exactly one answer submission waits in the offline
        // queue.
        assertEquals("0", serverPost("2", "301").get("AttemptCount").getAsString());
        assertEquals(1, queued());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Connectivity comes back before the sync starts, so the queued request can reach the
        // server.
        AppUtils2.startOfflineSync(context, 108);
        // The queue empties once the request is sent, and the server then shows one attempt with 2
        // points.
        assertTrue(TestSession.waitUntil(() -> queued() == 0));
        assertEquals("1", serverPost("2", "301").get("AttemptCount").getAsString());
        assertEquals("2", serverPost("2", "301").get("PointsScored").getAsString());
    }

    @Test
    public void aRefusedSubmissionShowsTheServersMessageAndClosesTheLoader() {
        // Three submissions for this post are sent before the test's own. The server then refuses
        // the quiz's submission with an attempt-limit message.
        for (int i = 0; i < 3; i++) {
            ServerApi.sendRequest(1, "https://quiz.example/api/question/answers", ErrorMessageHelper.buildQuizAnswers(
                    post("2", "301").getmArrayListQuestions(), "0", "5", "1", "2", 5000), "test", null, null);
        }
        ActivityController<QuizActivity> controller = answerQuiz301("a3", new String[]{"a1", "a2"}, "a2");
        QuizActivity quiz = controller.get();
        // The test waits until submission has ended and a snackbar with the server's message is
        // shown.
        assertTrue(TestSession.waitUntil(() -> !quiz.isSubmitting
                && quiz.findViewById(com.google.android.material.R.id.snackbar_text) != null));
        TextView message = quiz.findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(message.getText().toString().startsWith("Attempt limit exhausted"));
        // The loader dialog is closed and no score screen was started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(quiz).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    private int queued() {
        // Counts queued offline requests whose URL ends in question/answers, closing the cursor
        // before returning.
        Cursor cursor = context.getContentResolver().query(OfflineSyncContract.CONTENT_URI, null,
                "_offline_sync_url LIKE ?", new String[]{"%question/answers"}, null);
        assertNotNull(cursor);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
