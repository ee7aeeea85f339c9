/*
 * Shows the result of a finished quiz or question-bank assessment and decides what the user can do
 * next. onCreate finds the views and attaches click handlers, then reads the launching intent's
 * extras. Reading the extras fills the score, time and correct-count texts and, when there are
 * pager entries, a ViewPager of answered questions. The primary button's text acts as its state:
 * its click handler compares that text with localized labels to choose between paging, finishing,
 * starting feedback and retaking. The next label moves on to the following course entry, launching
 * a quiz directly or, for the question bank, fetching that entry from the server first. Attempt
 * limits and pass marks come from the shared Universal object, and for fetched question-bank
 * entries from the quiz content provider.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.Course;
import com.application.beans.LanguagesKeySet;
import com.application.beans.MixPanel;
import com.application.beans.QuizQuestion;
import com.application.beans.QuizScorePagerInfo;
import com.application.beans.Universal;
import com.application.ui.materialdialog.MaterialDialog;
import com.application.ui.view.CirclePageIndicator;
import com.application.ui.view.ProgressWheel;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiRequestTask;
import unnamed.BroadcastStore;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.ScorePagerAdapter;
import unnamed.CommonUtils;
import unnamed.Analytics;
import unnamed.QuizLauncher;
import unnamed.DataCleaner;
import unnamed.AppLogger;
import unnamed.ImageUtils;
import unnamed.QuizContract;

/**
 * Fields are filled in onCreate order, views first and intent extras second; most handlers read
 * position, courses, category and universal as set by readIntentExtras.
 */
public class QuizScoreActivity extends BaseActivity
{

    private static final String TAG = QuizScoreActivity.class.getSimpleName();
    private Toolbar toolbar;
    private AppCompatTextView titleText;
    private ImageView backButton;


    
    /**
     * Created by createPageListener and attached in setupPager to either the indicator or the
     * pager, depending on useIndicator.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Set by setupPager when there are fewer than seven pages; then the dot indicator is used and
     * the text counter is left alone.
     */
    private boolean useIndicator = false;
    /**
     * needsRetake is set by populateScores when a retake is offered, and is read by setupPager and
     * updatePageState to pick the last page's label.
     */
    private boolean isCourse = true, isQuestionBank = true, needsRetake = false;
    /** The end action chosen in initUi while the first of several pages shows Next. */
    private CharSequence endLabel;
    /**
     * Raw strings from the intent; totalQuestions and totalIncorrect are parsed as integers in
     * populateScores to derive the correct count.
     */
    private String points, timeTaken, totalPoints, totalQuestions = "0", category, totalIncorrect = "0",
            moduleId;
    /**
     * showCorrectAnswer is overwritten before populateScores runs; showAnswers keeps the extra's
     * original value and is what the pager adapter receives.
     */
    private boolean fromNotification = false, showCorrectAnswer = false,  showAnswers = false;


    /**
     * Replaced by the universal_object extra when present; supplies attempt counts, pass marks,
     * question lists and the group and tag ids used for notification routing.
     */
    private Universal universal = new Universal();
    /**
     * Entries for the answer pager; null when the extra is absent, which populateScores treats
     * like an empty list.
     */
    private ArrayList<QuizScorePagerInfo> pagerInfos;
    /**
     * Index of the current entry in courses; -1 means no position was given, and then neither
     * moving to a next entry nor a position-based retake happens.
     */
    private int position = -1;
    /**
     * Ordered entries for the training or QuestionBank category; the following entry is the one at
     * position + 1.
     */
    private ArrayList<Course> courses;
    /**
     * Holds the launching intent and is overwritten by the intent built for a question-bank
     * retake.
     */
    private Intent intent;

    /**
     * Applies the toolbar theme once the toolbar has been found; a failure is only logged, so the
     * screen still opens.
     */
    private void applyToolbarStyle()
    {
        try
        {
            ImageUtils.getInstance(this).applyToolbarTheme(this, this, toolbar);
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }


    /**
     * Scrolls the pager smoothly; ViewPager clamps the index to its page range, so stepping past
     * the first or last page leaves it where it is.
     */
    private void selectPage(int pageIndex)
    {
        viewPager.setCurrentItem(pageIndex, true);
    }

    /**
     * Copies the launch extras into fields and shows the next label when the course list has an
     * entry after position. It then fills the screen through populateScores. It must run after
     * initViews, since it writes to nextLabel and the score views.
     */
    private void readIntentExtras()
    {

        try
        {

            intent = getIntent();
            isCourse = intent.getBooleanExtra("Course", false);
            isQuestionBank = intent.getBooleanExtra("QuestionBank", false);
            fromNotification = intent.getBooleanExtra("isFromNotification", false);
            showCorrectAnswer = intent.getBooleanExtra("showCorrectAnswer", false);


            timeTaken = intent.getStringExtra("timeTaken");
            points = intent.getStringExtra("points");
            totalPoints = intent.getStringExtra("totalPoints");
            totalQuestions = intent.getStringExtra("total");
            totalIncorrect = intent.getStringExtra("totalInCorrect");
            pagerInfos = intent.getParcelableArrayListExtra("quizInCorrect");
            moduleId = intent.getStringExtra("moduleId");


            AppLogger.log(TAG, showCorrectAnswer + " >>>>> isShowCorrectAnswer >>>> ");
            // showAnswers keeps this original value, because showCorrectAnswer itself is
            // overwritten further down.
            if (showCorrectAnswer)
                showAnswers = true;

            if (intent.hasExtra("universal_object"))
                universal = intent.getParcelableExtra("universal_object");

            // Concatenating with an empty string turns a missing extra into the text null rather
            // than a null reference, so the equalsIgnoreCase calls on category do not throw.
            category = "" + intent.getStringExtra("category");
            try
            {
                if (category.equalsIgnoreCase("training") || category.equalsIgnoreCase("QuestionBank"))
                {
                    courses = intent.getParcelableArrayListExtra("course");
                    position = intent.getIntExtra("position", -1);
                    if (courses != null && courses.size() > 0)
                    {
                        if (position != -1)
                        {
                            // A following entry exists only when size exceeds position + 1; for
                            // example position 2 in a list of four shows the label, while position
                            // 3 does not.
                            if (courses.size() > position + 1)
                            {
                                nextLabel.setVisibility(View.VISIBLE);


                                if (category.equalsIgnoreCase("QuestionBank"))
                                {
                                    // Question-bank entries relabel it Done; training keeps the
                                    // Next text set in initViews.
                                    nextLabel.setText(LanguagesKeySet.getInstance().getApp_done(getResources().getString(R.string.app_done)));
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                AppLogger.logException(TAG, e);
            }



            // Set unconditionally, so populateScores builds the answer pager whenever there are
            // pager entries; the adapter still gets the extra's value through showAnswers.
            showCorrectAnswer = true;

            // Reached only when nothing above threw; otherwise the score views keep their layout
            // defaults.
            populateScores();


        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Finds the toolbar views, sets the localized quiz title and installs the toolbar as the
     * support action bar, whose home item onOptionsItemSelected handles.
     */
    private void initToolbar()
    {
        toolbar = findViewById(R.id.toolbar);

        titleText = findViewById(R.id.titleText);
        titleText.setText(LanguagesKeySet.getInstance().getApp_quiz(getResources().getString(R.string.app_quiz)));
        backButton = findViewById(R.id.backButton);

        setSupportActionBar(toolbar);

    }

    /**
     * Hidden while fetchQuizData waits for the server, with the progress wheel shown in its place.
     */
    private RelativeLayout contentLayout;
    private ProgressWheel progressWheel;
    private FrameLayout firstFrame, secondFrame;
    /**
     * primaryButton's current text doubles as its state; its click handler decides what to do by
     * comparing that text.
     */
    private AppCompatButton primaryButton, previousButton;
    private AppCompatTextView timeValueText, timeUnitText, scoreText, totalScoreLabel, correctCountText, rightAnswersLabel, incorrectHintText, pageCounterText;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;

    /**
     * Secondary action that moves to the next course entry or finishes; its visibility and text
     * are read by the label logic to choose between Start feedback, Retake and Done.
     */
    private AppCompatTextView nextLabel;

    /**
     * Finds every view and sets the localized static labels from LanguagesKeySet, passing the
     * resource string as the argument; a failure is logged and leaves the remaining view fields
     * null.
     */
    private void initViews()
    {
        try
        {
            firstFrame = findViewById(R.id.first_frame);
            secondFrame = findViewById(R.id.second_frame);
            primaryButton = findViewById(R.id.primary);
            previousButton = findViewById(R.id.previous);
            previousButton.setText(LanguagesKeySet.getInstance().getApp_previous(getResources().getString(R.string.app_previous)));

            timeValueText = findViewById(R.id.timeValueText);
            timeUnitText = findViewById(R.id.timeUnitText);
            scoreText = findViewById(R.id.scoreText);
            totalScoreLabel = findViewById(R.id.totalScoreLabel);
            totalScoreLabel.setText(LanguagesKeySet.getInstance().getApp_course_total_score(getResources().getString(R.string.app_total_score)));
            correctCountText = findViewById(R.id.correctCountText);
            rightAnswersLabel = findViewById(R.id.rightAnswersLabel);
            rightAnswersLabel.setText(LanguagesKeySet.getInstance().getApp_course_answers_right(getResources().getString(R.string.app_right_answers)));
            incorrectHintText = findViewById(R.id.incorrectHintText);
            incorrectHintText.setText(LanguagesKeySet.getInstance().getApp_course_find_out_which_questions_you_answered_incorrect(getResources().getString(R.string.app_find_out_which_questions_you_answered_incorrect)));

            viewPager = findViewById(R.id.view_pager);
            pageIndicator = findViewById(R.id.page_indicator);


            pageCounterText = findViewById(R.id.page_counter);
            nextLabel = findViewById(R.id.next);
            // Starts as Next; readIntentExtras and populateScores may change it to Done, which its
            // click handler checks for.
            nextLabel.setText(LanguagesKeySet.getInstance().getApp_next("Next"));

            progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
            contentLayout = findViewById(R.id.content_layout);
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }


    /**
     * The handlers read fields only at click time, so they can be attached before readIntentExtras
     * fills those fields.
     */
    private void setupClickListeners()
    {
        try
        {


            // Dispatches on the button's current text, compared case-insensitively with the
            // localized labels; a text that matches no branch does nothing.
            primaryButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {

                        AppLogger.log(TAG, primaryButton.getText().toString() + "<< Compare with  >>" + LanguagesKeySet.getInstance().getApp_done(getResources().getString(R.string.app_done)));

                        // Next advances one page, and updatePageState then switches the label when
                        // the last page is reached.
                        if (primaryButton.getText().toString().equalsIgnoreCase(LanguagesKeySet.getInstance().getApp_next(getResources().getString(R.string.app_next))))
                        {
                            int currentPosition = viewPager.getCurrentItem();
                            selectPage(currentPosition + 1);
                        }
                        else if (primaryButton.getText().toString().equalsIgnoreCase(LanguagesKeySet.getInstance().getApp_done(getResources().getString(R.string.app_done))))
                        {

                            // Done finishes the screen; when it was opened from a notification,
                            // the main screen is started with the course category.
                            finish();

                            AppUtils.applyExitTransition(QuizScoreActivity.this);
                            if (fromNotification)
                            {
                                Intent intent = new Intent(QuizScoreActivity.this, MotherActivity.class);
                                intent.putExtra("category", AppUtils2.getCategoryFromModule("Course"));
                                startActivity(intent);
                            }

                        }
                        else if (primaryButton.getText().toString().equalsIgnoreCase(LanguagesKeySet.getInstance().getApp_course_start_feedback(getResources().getString(R.string.app_start_feedback))))
                        {
                            // Start feedback reuses the next label's handler, which launches the
                            // following entry or finishes.
                            nextLabel.performClick();
                        }
                        else if (primaryButton.getText().toString().equalsIgnoreCase(LanguagesKeySet.getInstance().getApp_course_retake_quiz(getResources().getString(R.string.app_retake_quiz))))
                        {
                            try
                            {
                                // Answers are blanked first so the relaunched quiz, which receives
                                // universal, starts without the previous answers.
                                clearUserAnswers();
                                if (category.equalsIgnoreCase("training"))
                                {
                                    if (position != -1 && courses != null && courses.size() > 0)
                                    {
                                        // Training relaunches the quiz at the same position
                                        // through QuizLauncher.
                                        QuizLauncher.create(QuizScoreActivity.this, universal, courses, position, moduleId).launch();
                                    }
                                }
                                else if (category.equalsIgnoreCase("QuestionBank"))
                                {
                                    if (position != -1)
                                    {

                                        // The question bank reopens the assessment screen at the
                                        // same position and closes this one; with position -1
                                        // nothing is launched.
                                        intent = new Intent(QuizScoreActivity.this, AssessmentQuizActivity.class);
                                        intent.putParcelableArrayListExtra("course", courses);
                                        intent.putExtra("position", position);
                                        intent.putExtra("category", "QuestionBank");
                                        intent.putExtra("universal_object", universal);
                                        intent.putExtra("moduleId", universal.getModuleID());
                                        intent.putExtra("id", universal.getBroadcastID());
                                        startActivity(intent);
                                        AppUtils.applyEnterTransition(QuizScoreActivity.this);
                                        finish();
                                    }

                                }

                                // Logged whether or not a launch happened above, with the attempt
                                // count and limit from universal and the points from the intent.
                                if (MixPanel.getInstance() != null)
                                {

                                    MixPanel.getInstance().actionPerformed("Retake Quiz"
                                            , null
                                            , null
                                            , null
                                            , null
                                            , null
                                            , null
                                            , null
                                            , String.valueOf(universal.getAttemptCount())
                                            , String.valueOf(universal.getAttemptLimit())
                                            , points
                                            , null
                                            , universal.getTitle()
                                            , AppUtils2.lookupModuleName(moduleId)
                                            , null);


                                    MixPanel.getInstance().quizFeedBackAttemptedEvent(AppUtils2.lookupModuleName(moduleId), universal.getTitle(), "Retake Quiz");


                                }
                            }
                            catch (Exception e)
                            {
                                AppLogger.logException(TAG, e);
                            }
                        }
                        else if (primaryButton.getText().toString().equalsIgnoreCase(LanguagesKeySet.getInstance().getApp_submit(getResources().getString(R.string.app_submit))))
                        {
                        }

                    }
                    catch (Exception e)
                    {
                        AppLogger.logException(TAG, e);
                    }
                }
            });

            // Steps back one page; on the first page the clamp in selectPage keeps the pager where
            // it is.
            previousButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int currentPosition = viewPager.getCurrentItem();
                    selectPage(currentPosition - 1);
                }
            });


            // Done closes the screen, first starting the notification target when needed; any
            // other text moves on to the entry after position.
            nextLabel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {


                        if (nextLabel.getText().toString().equalsIgnoreCase(LanguagesKeySet.getInstance().getApp_done(getResources().getString(R.string.app_done_))))
                        {
                            try
                            {
                                if (fromNotification)
                                {

                                    // Built from category, moduleId and universal's group type,
                                    // group id and tag id.
                                    Intent intent = AppUtils2.buildNotificationIntent(QuizScoreActivity.this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID(), false, fromNotification);
                                    startActivity(intent);
                                }
                            }
                            catch (Exception e)
                            {
                                AppLogger.logException(TAG, e);
                            }

                            finish();
                            AppUtils.applyExitTransition(QuizScoreActivity.this);


                        }
                        else
                        {
                            if (category.equalsIgnoreCase("training"))
                            {
                                if (position != -1 && courses != null && courses.size() > 0)
                                {

                                    if (courses.size() > position + 1)
                                    {
                                        // A feedback question with a positive attempt count means
                                        // feedback is done, so the screen just closes; otherwise
                                        // the next entry's quiz is launched with answers cleared.
                                        if (!isFeedbackUnattempted(position + 1))
                                        {
                                            finish();
                                            AppUtils.applyExitTransition(QuizScoreActivity.this);
                                        }
                                        else
                                        {
                                            clearUserAnswers();
                                            QuizLauncher.create(QuizScoreActivity.this, universal, courses, position + 1, moduleId).launch();
                                        }
                                    }
                                    else
                                    {
                                        // No entry follows the current one, so the screen closes.
                                        finish();
                                        AppUtils.applyExitTransition(QuizScoreActivity.this);


                                    }
                                }
                            }
                            else
                            {
                                if (category.equalsIgnoreCase("QuestionBank"))
                                {
                                    if (position != -1 && courses != null && courses.size() > 0)
                                    {
                                        if (courses.size() > position + 1)
                                        {


                                            // Question-bank entries are fetched from the server
                                            // before they are opened; see fetchQuizData.
                                            fetchQuizData(position + 1);
                                        }
                                        else
                                        {
                                            finish();
                                            AppUtils.applyExitTransition(QuizScoreActivity.this);
                                        }
                                    }
                                }
                            }

                        }

                    }
                    catch (Exception e)
                    {
                        AppLogger.logException(TAG, e);
                    }


                }
            });
            // Exits the same way as the toolbar home item: finish, then reopen the notification
            // target when this screen came from a notification.
            backButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                    AppUtils.applyExitTransition(QuizScoreActivity.this);
                    if (fromNotification)
                    {
                        Intent intent = AppUtils2.buildNotificationIntent(QuizScoreActivity.this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID(), false, fromNotification);
                        startActivity(intent);
                    }
                }
            });

        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Builds the answer pager from pagerInfos and picks dots or a text counter; it is called only
     * from populateScores, and only when pagerInfos has entries.
     */
    private void setupPager()
    {
        try
        {

            // Six or fewer entries use the dot indicator; seven or more hide it and show a text
            // counter such as "1 / 9".
            if (pagerInfos.size() < 7)
            {
                useIndicator = true;
            }

            final ScorePagerAdapter adapter;
            // Stays null for any category other than training or QuestionBank.
            String questionType = null;
            if (category.equalsIgnoreCase("training"))
            {
                questionType = "quiz";
            }
            else if (category.equalsIgnoreCase("QuestionBank"))
            {
                questionType = "questionbank";
            }
            adapter = new ScorePagerAdapter(getSupportFragmentManager(), questionType, showAnswers, pagerInfos);


            // Must run before the listener is attached below, or a null listener would be
            // registered.
            createPageListener();
            viewPager.setAdapter(adapter);

            if (useIndicator)
            {

                pageIndicator.setViewPager(viewPager);
                // In this case the listener is registered on the indicator rather than directly on
                // the pager.
                pageIndicator.setOnPageChangeListener(pageChangeListener);


            }
            else
            {
                pageCounterText.setVisibility(View.VISIBLE);
                pageIndicator.setVisibility(View.GONE);

                viewPager.setOnPageChangeListener(pageChangeListener);
                // The listener is attached after the adapter and reports only later selections, so
                // the counter is seeded with page 1 here.
                pageCounterText.setText("1 / " + pagerInfos.size());
            }

            // A single page has no Next step, so the end label is set directly. When this runs
            // from populateScores, needsRetake is still false, and populateScores sets the button
            // text again afterwards.
            if (pagerInfos.size() == 1)
            {
                previousButton.setVisibility(View.GONE);
                if (nextLabel.getVisibility() == View.VISIBLE)
                {


                    if (category.equalsIgnoreCase("training"))
                    {
                        primaryButton.setText(LanguagesKeySet.getInstance().getApp_course_start_feedback(getResources().getString(R.string.app_start_feedback)));
                    }
                    else
                    {
                        primaryButton.setText(LanguagesKeySet.getInstance().getApp_course_done_(getResources().getString(R.string.app_done_)));
                    }

                }
                else
                {

                    if (needsRetake)
                    {


                        if (category.equalsIgnoreCase("training"))
                        {
                            primaryButton.setText(LanguagesKeySet.getInstance().getApp_course_retake_quiz(getResources().getString(R.string.app_retake_quiz)));
                        }
                        else
                        {
                            primaryButton.setText(LanguagesKeySet.getInstance().getApp_course_done_(getResources().getString(R.string.app_done_)));
                        }
                    }
                    else
                    {
                        primaryButton.setText(LanguagesKeySet.getInstance().getApp_course_done_(getResources().getString(R.string.app_done_)));

                    }
                }

            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Styles the buttons and attaches the click handlers; both only need the views found by
     * initViews.
     */
    private void initUi()
    {
        styleButtons();
        setupClickListeners();
    }



    /**
     * Fills the score, time and correct-count texts and shows or hides the answer pager. It then
     * chooses the primary button and next label texts from the attempt limit, the pass mark and
     * the category. Every path through the label logic sets the primary text, and with two or more
     * pages shown that choice is saved in endLabel behind Next.
     */
    private void populateScores()
    {
        try
        {
            if (!TextUtils.isEmpty(points))
                scoreText.setText(points + "/" + totalPoints);

            if (!TextUtils.isEmpty(timeTaken))
            {
                // The formatted duration is split on a space: the first token is the value and the
                // second is the unit.
                String time = CommonUtils.formatCourseDuration(Long.parseLong(timeTaken));
                String[] timeArray = time.split(" ");
                timeValueText.setText(timeArray[0]);
                timeUnitText.setText(timeArray[1]);
            }

            try
            {

                // For example, total 10 and incorrect 3 show "7/10"; a larger incorrect count is
                // clamped, so 10 and 12 show "0/10". A non-numeric value is logged and leaves the
                // text unchanged.
                int correctCount = Integer.parseInt(totalQuestions) - Integer.parseInt(totalIncorrect);

                if (correctCount < 0)
                correctCount = 0;

                correctCountText.setText(correctCount + "/" + totalQuestions);
            }
            catch (Exception e)
            {
                AppLogger.logException(TAG, e);
            }


            if (pagerInfos != null && pagerInfos.size() > 0)
            {



                if (showCorrectAnswer || showAnswers)
                {


                    // The pager is built first; the single-page labels it sets are overwritten by
                    // the label logic below.
                    setupPager();
                    incorrectHintText.setVisibility(View.VISIBLE);
                    // Hidden here; afterwards updatePageState only changes whether it is enabled,
                    // or makes it invisible when there is a single page.
                    previousButton.setVisibility(View.GONE);


                }
                else
                {

                    viewPager.setVisibility(View.GONE);
                    previousButton.setVisibility(View.GONE);
                    incorrectHintText.setVisibility(View.GONE);


                }

            }
            else
            {

                viewPager.setVisibility(View.GONE);
                previousButton.setVisibility(View.GONE);
                incorrectHintText.setVisibility(View.GONE);


            }


            // Attempts remain or the limit is 0: a passed quiz shows Done and a failed one offers
            // Retake.
            if (isAttemptAllowed())
            {
                if (category.equalsIgnoreCase("training") || category.equalsIgnoreCase("QuestionBank"))
                {
                    if (isPassed())
                    {
                        primaryButton.setText(LanguagesKeySet.getInstance().getApp_course_done_(getResources().getString(R.string.app_done_)));
                    }
                    else
                    {
                        needsRetake = true;

                        primaryButton.setText(LanguagesKeySet.getInstance().getApp_course_retake_quiz(getResources().getString(R.string.app_retake_quiz)));


                    }


                    // When a feedback attempt is already recorded, the next label reads Done, so
                    // its handler closes the screen.
                    if (!isFeedbackUnattempted(position + 1))
                    {
                        nextLabel.setText(LanguagesKeySet.getInstance().getApp_done(getResources().getString(R.string.app_done_)));
                    }

                    // Repeats the outer check with the same inputs, so for QuestionBank it holds
                    // here: question-bank results offer Retake, styled as a gray bordered button,
                    // with a visible Done next label.
                    if (isAttemptAllowed())
                    {
                        if (category.equalsIgnoreCase("QuestionBank"))
                        {

                            needsRetake = true;

                            primaryButton.setText(LanguagesKeySet.getInstance().getApp_course_retake_quiz(getResources().getString(R.string.app_retake_quiz)));
                            primaryButton.setTextColor(getResources().getColor(R.color.primary_gray));
                            primaryButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_button_primary));


                            nextLabel.setVisibility(View.VISIBLE);
                            nextLabel.setText(LanguagesKeySet.getInstance().getApp_done(getResources().getString(R.string.app_done)));
                        }
                    }
                }
                else
                {
                    // Any category other than training or QuestionBank only gets Done.
                    primaryButton.setText(LanguagesKeySet.getInstance().getApp_course_done_(getResources().getString(R.string.app_done_)));
                }
            }
            else
            {
                // No attempts left: training with a visible next label points toward feedback, and
                // everything else gets Done.
                if (nextLabel.getVisibility() == View.VISIBLE)
                {
                    if (category.equalsIgnoreCase("training"))
                    {
                        primaryButton.setText(LanguagesKeySet.getInstance().getApp_course_start_feedback(getResources().getString(R.string.app_start_feedback)));

                    }
                    else
                    {
                        primaryButton.setText(LanguagesKeySet.getInstance().getApp_course_done_(getResources().getString(R.string.app_done_)));
                    }
                }
                else
                {
                    primaryButton.setText(LanguagesKeySet.getInstance().getApp_course_done_(getResources().getString(R.string.app_done_)));
                }

            }

            // With two or more pages the button starts as Next, and updatePageState restores
            // endLabel on the last page; with 3 pages, pages 1 and 2 show Next and page 3 shows
            // the saved label.
            if (pagerInfos != null && pagerInfos.size() > 1 && (showCorrectAnswer || showAnswers))
            {
                endLabel = primaryButton.getText();
                primaryButton.setText(LanguagesKeySet.getInstance().getApp_next(getResources().getString(R.string.app_next)));
            }

        }
        catch (Exception e)

        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Styles both buttons with applyLightRipple; a failure is logged and the buttons keep their
     * layout styling.
     */
    private void styleButtons()
    {
        try
        {


            applyLightRipple(primaryButton);
            applyLightRipple(previousButton);
        }
        catch (Exception exception)
        {
            AppLogger.log(TAG, exception.toString());
        }
    }

    /**
     * Reports the screen view each time the activity comes to the foreground; an analytics failure
     * is logged.
     */
    @Override
    public void onResume()
    {
        super.onResume();


        try
        {
            Analytics.trackScreen("Quiz Score", this);
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * super finishes the activity; then it either starts the notification target or applies the
     * exit transition, never both.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        if (fromNotification)
        {

            Intent intent = AppUtils2.buildNotificationIntent(QuizScoreActivity.this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID(), false, fromNotification);
            startActivity(intent);
        }
        else
        {
            AppUtils.applyExitTransition(QuizScoreActivity.this);
        }

    }

    /**
     * The order matters: views must exist before initUi attaches the listeners and before
     * readIntentExtras writes texts and calls populateScores; the toolbar theme is applied last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_score);

        onReady();
        initToolbar();
        initViews();
        initUi();
        readIntentExtras();
        applyToolbarStyle();
    }

    /**
     * Reads the limit and the count from universal. A limit of 0 means unlimited; otherwise
     * attempts are refused once a positive count reaches the limit. For example, limit 3 with
     * count 2 allows, and limit 3 with count 3 refuses. Unparseable values are logged and allow.
     */
    public boolean isAttemptAllowed()
    {

        try
        {
            String maxAttempLimit = universal.getAttemptLimit();
            String maxAttempCount = universal.getAttemptCount();


            if (Integer.parseInt(maxAttempLimit) == 0)
            {
                return true;
            }

            if (Integer.parseInt(maxAttempCount) > 0 && Integer.parseInt(maxAttempCount) >= Integer.parseInt(maxAttempLimit))
            {
                return false;

            }

        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
        return true;
    }

    /**
     * Applies the same limit rule as isAttemptAllowed, but reads it from the quiz provider row for
     * the course at assessmentPosition, matched by broadcast id and category. With no row, the
     * defaults of 0 mean unlimited. Only the attempt check can return false, and then the user
     * sees a message; every pass-mark branch returns true.
     */
    private boolean checkAttemptLimit(int assessmentPosition)
    {




        String maxAttempLimit = "0";
        String maxAttempCount = "0";
        String currentRatingBar = "0";
        String maxRating = "0";
        try
        {

            Cursor quizCursor = getContentResolver().query(QuizContract.CONTENT_URI, null, "_training_quiz_id=? AND _training_type=?", new String[]{courses.get(assessmentPosition).getmBroadcastID(), category}, null);
            // Only the first matching row is read, and the cursor is closed before any parsing.
            if (quizCursor != null && quizCursor.getCount() > 0)
            {

                quizCursor.moveToFirst();
                maxRating = quizCursor.getString(quizCursor.getColumnIndex("_training_quiz_passing_points"));
                maxAttempLimit = quizCursor.getString(quizCursor.getColumnIndex("_training_quiz_attempt"));
                maxAttempCount = quizCursor.getString(quizCursor.getColumnIndex("_training_quiz_attempt_count"));
                currentRatingBar = quizCursor.getString(quizCursor.getColumnIndex("_training_quiz_score"));
            }
            if (quizCursor != null)
            {
                quizCursor.close();
            }

            if (Integer.parseInt(maxAttempLimit) == 0)
            {
                return true;
            }

            if (Integer.parseInt(maxAttempCount) > 0 && Integer.parseInt(maxAttempCount) >= Integer.parseInt(maxAttempLimit))
            {
                // For example, count 2 with limit 2 shows "You already attempted 2 from Attempt
                // Limit 2".
                AppUtils.showMessage(QuizScoreActivity.this, "You already attempted " + maxAttempCount + " from Attempt Limit " + maxAttempLimit);
                return false;
            }

            if (Integer.parseInt(maxRating) > 0 && Integer.parseInt(maxAttempCount) > 0)
            {
                int currentRating = Integer.parseInt(currentRatingBar);
                int requiredRating = Integer.parseInt(maxRating);
                if (currentRating >= requiredRating)
                {
                    return true;
                }
                else
                {
                    return true;
                }
            }
            else
            {
                if (Integer.parseInt(maxRating) == 0)
                {
                    if (Integer.parseInt(maxAttempCount) == 0)
                    {
                        return true;
                    }
                    else
                    {
                        return true;
                    }
                }
                else
                {
                    return true;
                }
            }

        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }

        return true;
    }

    /**
     * Scans universal's question list for questions of type feedback, and the last one's attempt
     * count decides. Returns false when that count is positive, and true when there is no feedback
     * question or a value cannot be read.
     */
    private boolean isFeedbackUnattempted(int assessmentPosition)
    {
        try
        {

            String maxAttempCount = "0";


            ArrayList<QuizQuestion> questionList = universal.getmArrayListQuestions();

            for (int i = 0; i < questionList.size(); i++)
            {
                QuizQuestion m = questionList.get(i);
                String questionType = m.getQuestionType();
                // A later feedback question overwrites the count taken from an earlier one.
                if (questionType.equalsIgnoreCase("feedback"))
                    maxAttempCount = m.getAttemptCount();
            }


            if (Integer.parseInt(maxAttempCount) > 0)//Means Feedback is already attempted
            {

                return false;
            }

        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
        return true;
    }

    /**
     * True when the points scored reach the passing points; for example, 60 of 60 passes and 59
     * fails. Unparseable values count as not passed.
     */
    public boolean isPassed()
    {

        try
        {

            String maxRating = universal.getPassingPoints();

            String currentRatingBar = universal.getPointsScored();


            if (Integer.parseInt(currentRatingBar) >= Integer.parseInt(maxRating))
            {

                return true;//User passed in quiz
            }

        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
        return false;

    }

    /**
     * Loads the question-bank entry at nextPositionToLaunch from the server, stores it and then
     * opens its quiz. Offline, a non-cancelable dialog offers Retry, which repeats the whole call,
     * or Cancel, which finishes the screen. With -1, the request uses the field position but no
     * quiz is launched.
     */
    private void fetchQuizData(final int nextPositionToLaunch)
    {
        try
        {


            if (!AppUtils2.isNetworkAvailable())
            {

                if (!AppUtils2.isNetworkAvailable())
                {
                    new MaterialDialog.Builder(QuizScoreActivity.this)
                            .content("Please enable internet connection and press retry")
                            .contentColor(AppUtils2.getAccentColor())
                            .positiveText("RETRY")
                            .positiveColor(AppUtils2.getAccentColor())
                            .negativeText("CANCEL")
                            .negativeColor(AppUtils2.getAccentColor())
                            .cancelable(false)
                            .callback(new MaterialDialog.ButtonCallback()
                            {
                                @Override
                                public void onPositive(MaterialDialog dialog)
                                {
                                    // Retry re-enters this method, so a device that is still
                                    // offline gets a new dialog.
                                    fetchQuizData(nextPositionToLaunch);
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog)
                                {
                                    super.onNegative(dialog);
                                    finish();
                                }
                            }).show();
                }
            }
            else
            {
                // The content stays hidden until the response callback shows it again.
                contentLayout.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
                String moduleId = CommonUtils.getModuleIdByName("QuestionBank");
                String postID = courses.get(nextPositionToLaunch != -1 ? nextPositionToLaunch : position).getmAssessmentId();
                // The URL path is the QuestionBank module id, then the entry's assessment id, then
                // the user id.
                String url = "https://api.quiz.example/api/broadcast/" + moduleId + "/" + postID + "/" + ApplicationLoader.getInstance().getPreferences().getUserId();


                ApiRequestTask apiRequestTask = new ApiRequestTask(QuizScoreActivity.this, false, LanguagesKeySet.getInstance().getApp_loader_requesting(ApplicationLoader.getInstance().getResources().getString(R.string.app_loader_requesting)), null, url
                        , 0, TAG);
                // Runs on the shared thread pool when that is supported, otherwise through the
                // default execute.
                if (AppUtils.supportsThreadPoolExecutor())
                {
                    apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                }
                else
                {
                    apiRequestTask.execute();
                }
                apiRequestTask.setCallback(new ApiRequestTask.LoginRequestCallback()
                {
                    @Override
                    public void onResponse(String result)
                    {
                        // Restored before parsing, so the content returns even when the response
                        // cannot be read.
                        contentLayout.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                        try
                        {
                            if (AppUtils2.isSuccessResponse(result))
                            {
                                JSONObject root = new JSONObject(result);
                                JSONArray dataList = root.getJSONArray("data");
                                // Only the first element of the data array is stored.
                                JSONObject data = dataList.getJSONObject(0);
                                BroadcastStore.saveBroadcast(data, false, true);
                                if (nextPositionToLaunch != -1)
                                {


                                    // Feed type 11 is the branch of openQuizPage that builds the
                                    // quiz intent.
                                    openQuizPage(11, nextPositionToLaunch);
                                }

                            }
                            // Any response message is shown and the screen closed, including after
                            // a successful launch.
                            if (!TextUtils.isEmpty(AppUtils2.getResponseMessage(result)))
                            {
                                AppUtils.showMessage(QuizScoreActivity.this, AppUtils2.getResponseMessage(result));
                                finish();
                            }
                        }
                        catch (Exception e)
                        {
                            AppLogger.logException(TAG, e);
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }

    }

    /**
     * When feedType is 11 and the provider-based attempt check passes, opens QuizActivity for the
     * entry at position. It records a view action, then finishes this screen once a launch has
     * started. The parameter position shadows the field of the same name.
     */
    private void openQuizPage(int feedType, int position)
    {
        try
        {
            Intent intent = null;
            if (feedType == 11)
            {
                if (checkAttemptLimit(position))
                {

                    intent = new Intent(this, QuizActivity.class);
                    intent.putExtra("category", "questionbank");
                    intent.putExtra("id", courses.get(position).getmBroadcastID());

                }
            }
            if (11 != feedType || 10 != feedType)
            {
                try
                {

                    // Records a view action for the entry's assessment id; a failure is logged and
                    // does not stop the launch.
                    DataCleaner.updateContentAction(courses.get(position).getmAssessmentId(), moduleId, category, Actions.getInstance().getView(), "");
                }
                catch (Exception e)
                {
                    AppLogger.logException(TAG, e);
                }
            }

            if (intent != null)
            {
                intent.putParcelableArrayListExtra("course", courses);

                intent.putExtra("position", position);
                // This put replaces the "questionbank" value set above, so QuizActivity receives
                // "QuestionBank".
                intent.putExtra("category", "QuestionBank");
                startActivity(intent);
                AppUtils.applyEnterTransition(this);

                finish();
            }

        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Blanks the stored answer value and answer id of every question in universal, both in its own
     * list and in each course's list, so a relaunched quiz does not start with earlier answers.
     * Does nothing when universal is null; a missing list is logged and stops the clearing.
     */
    private void clearUserAnswers()
    {

        try
        {
            if (universal != null)
            {


                int size = universal.getmArrayListQuestions().size();
                for (int i = 0; i < size; i++)
                {
                    universal.getmArrayListQuestions().get(i).setUserAnswerValue("");
                    universal.getmArrayListQuestions().get(i).setUserAnswerId("");
                }
                int courseSize = universal.getmArrayListCourses().size();
                for (int i = 0; i < courseSize; i++)
                {
                    int questionSize = universal.getmArrayListCourses().get(i).getmArrayListQuestions().size();
                    for (int j = 0; j < questionSize; j++)
                    {
                        universal.getmArrayListCourses().get(i).getmArrayListQuestions().get(j).setUserAnswerValue("");
                        universal.getmArrayListCourses().get(i).getmArrayListQuestions().get(j).setUserAnswerId("");
                    }
                }
            }


        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }



    /**
     * Only page selection is handled: it converts the 0-based pager index into the 1-based page
     * number that updatePageState expects.
     */
    private void createPageListener()
    {
        pageChangeListener = new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                
                updatePageState(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        };
    }

    /**
     * Takes a 1-based page number. Updates the text counter when dots are not used, switches the
     * primary label between Next and the end action, and enables Previous from page 2 on.
     */
    private void updatePageState(int currentPage)
    {
        try
        {

            if (!useIndicator)
            {
                pageCounterText.setText(currentPage + " / " + pagerInfos.size());
            }

            // On the last page, the primary button switches from Next to the end action. That is
            // the one initUi chose when it set Next, otherwise Start feedback or Done when the next
            // label is visible, otherwise Retake or Done depending on needsRetake.
            if (currentPage == (pagerInfos.size()))
            {

                if (endLabel != null)
                {
                    primaryButton.setText(endLabel);
                }
                else if (nextLabel.getVisibility() == View.VISIBLE)
                {
                    if (category.equalsIgnoreCase("training"))
                        primaryButton.setText(LanguagesKeySet.getInstance().getApp_course_start_feedback(getResources().getString(R.string.app_start_feedback)));
                    else
                        primaryButton.setText(LanguagesKeySet.getInstance().getApp_course_done_(getResources().getString(R.string.app_done_)));
                }
                else
                {

                    if (needsRetake)
                    {


                        primaryButton.setText(LanguagesKeySet.getInstance().getApp_course_retake_quiz(getResources().getString(R.string.app_retake_quiz)));

                    }
                    else
                    {
                        primaryButton.setText(LanguagesKeySet.getInstance().getApp_course_done_(getResources().getString(R.string.app_done_)));

                    }
                }
            }
            else
            {

                primaryButton.setText(LanguagesKeySet.getInstance().getApp_next(getResources().getString(R.string.app_next)));
            }
            if (currentPage == 1)// No previous page before the first one
            {
                previousButton.setEnabled(false);
            }
            else
            {
                previousButton.setEnabled(true);
            }
            // A single page never takes the Next path, so the end label is written again here and
            // Previous is made invisible.
            if (pagerInfos.size() == 1)
            {

                previousButton.setVisibility(View.INVISIBLE);
                if (nextLabel.getVisibility() == View.VISIBLE)
                {


                    if (category.equalsIgnoreCase("training"))
                    {
                        primaryButton.setText(LanguagesKeySet.getInstance().getApp_course_start_feedback(getResources().getString(R.string.app_start_feedback)));
                    }
                    else
                    {
                        primaryButton.setText(LanguagesKeySet.getInstance().getApp_course_done_(getResources().getString(R.string.app_done_)));
                    }

                }
                else
                {

                    if (needsRetake)
                    {
                        primaryButton.setText(LanguagesKeySet.getInstance().getApp_course_retake_quiz(getResources().getString(R.string.app_retake_quiz)));
                    }
                    else
                    {
                        primaryButton.setText(LanguagesKeySet.getInstance().getApp_course_done_(getResources().getString(R.string.app_done_)));

                    }
                }

            }


        }
        catch (Exception e)
        {

            AppLogger.logException(TAG, e);
        }
    }

    /**
     * The toolbar's home item exits the same way as the back button; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                AppUtils.applyExitTransition(QuizScoreActivity.this);
                if (fromNotification)
                {

                    Intent intent = AppUtils2.buildNotificationIntent(QuizScoreActivity.this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID(), false, fromNotification);
                    startActivity(intent);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
        
    }

}
