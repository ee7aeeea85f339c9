/*
 * Runs a paged, optionally timed quiz for one content record. onCreate reads the record and
 * routing flags from the launching intent, then loads the first course's questions into a view
 * pager with previous, next and submit controls, and can start a one-second countdown on a
 * background thread. On submit, mandatory answers are checked and points are scored locally. The
 * answers are then either posted from an AsyncTask or queued for offline sync, the attempt is
 * recorded, and the score screen opens. The questions list, the universal record, elapsedSeconds
 * and isSubmitting are shared across these steps. readIntentExtras and bindViews must run before
 * initQuizData, because loading needs the intent values and writes to the views.
 */
package com.application.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.CompletionListener;
import com.application.beans.Course;
import com.application.beans.CourseList;
import com.application.beans.LanguagesKeySet;
import com.application.beans.MixPanel;
import com.application.beans.QuizQuestion;
import com.application.beans.QuizScorePagerInfo;
import com.application.beans.TagModel;
import com.application.beans.Universal;
import com.application.ui.materialdialog.StyledDialog;
import com.application.ui.view.CirclePageIndicator;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ContentRequester;
import unnamed.BroadcastContract;
import unnamed.UniversalContentFetcher;
import unnamed.AppUtils;
import unnamed.QuestionContract;
import unnamed.SessionManager;
import unnamed.QuizPagerAdapter;
import unnamed.AppUtils2;
import unnamed.QuizContract;
import unnamed.ErrorMessageHelper;
import unnamed.ServerApi;
import unnamed.DataCleaner;
import unnamed.SnackbarType;
import unnamed.AppLogger;
import unnamed.AnnouncementsContract;
import unnamed.TrainingContract;
import unnamed.AssessmentContract;
import unnamed.LoadingDialog;

/**
 * Screen state lives in public fields that several methods read and write; the timer thread and
 * the UI thread both touch elapsedSeconds and isActivityStopped.
 */
public class AssessmentQuizActivity extends BaseActivity {

    public static final String TAG = "AssessmentQuizActivity";


    public String contentId;
    public String moduleId;                                   // Module ID
    public String title;
    public String description;
    public String likeCount;
    public String viewCount;
    public String author;
    public String sentDate;
    public String category;
    public String sentTime;
    public boolean isRead;
    /**
     * Incremented once per second by the timer thread and copied into timeTakenSeconds when
     * answers are sent or queued.
     */
    public int elapsedSeconds = 0;                            // Seconds elapsed since the quiz started
    /**
     * Parsed from the record's time limit; zero means no countdown is started and the timer text
     * is hidden.
     */
    public int timeLimitSeconds = 0;                          // Quiz time limit in seconds
    /**
     * Set to "quiz" for training and "questionbank" for QuestionBank content; any other category
     * leaves it null when it reaches the pager adapter.
     */
    public String quizType;                                   // Quiz type passed to the pager adapter
    /**
     * Read from the intent for training and QuestionBank content and passed on to the score
     * screen.
     */
    public ArrayList<Course> courseLists;
    /**
     * Replaced in loadQuizData by the first course's question list; updateUserAnswer writes the
     * user's choices into these objects, and scoring and validation read them back.
     */
    public ArrayList<QuizQuestion> questions = new ArrayList<QuizQuestion>();
    /**
     * True when there are fewer than seven questions; it selects the dot indicator instead of the
     * "n / total" page text.
     */
    public boolean isSinglePage = false;
    public boolean isSharingEnabled = true;
    public boolean isLiked = false;
    public boolean showSectionDropDown = false;
    /**
     * pointsScored and totalPoints are reset and recomputed by collectScores on each submit that
     * passes validation.
     */
    public int pointsScored = 0;
    public int timeTakenSeconds = 0;
    public int totalPoints = 0;
    public int passingPoints = 0;
    /**
     * attemptCount and attemptLimit are parsed from the record; a limit of zero is treated as
     * unlimited by the time-out check and the correct-answer rule.
     */
    public int attemptCount = 0;
    public int attemptLimit = 0;
    /**
     * Guards against overlapping submissions; SubmitQuizTask sets it in its constructor and clears
     * it in onPostExecute.
     */
    public boolean isSubmitting = false;
    public boolean isFromNotification = false;
    public Universal universal = new Universal();
    public Toolbar toolbar;
    /**
     * List position taken from the intent, -1 when absent, and only passed through to the score
     * screen.
     */
    public int position = -1;
    public int userId = 0;
    public String broadcastId = null;
    /**
     * The start is stamped in onCreate and the end in submitQuiz; their difference is sent with
     * the answers as the duration.
     */
    public long quizStartTime = 0, quizEndTime = 0;
    public AppCompatButton nextButton, previousButton, actionButton;
    public ViewPager questionPager;
    public QuizPagerAdapter quizAdapter;
    public AppCompatTextView questionNumberText, pageCountText, labelText, descriptionText, timerText, titleText, sectionText;
    public ProgressBar progressBar;
    public RelativeLayout headerLayout, bottomLayout;
    public FrameLayout rootLayout, timerLayout;
    public LinearLayout controlsLayout;
    public ImageView closeButton;
    public CirclePageIndicator pageIndicator;

    public ViewPager.OnPageChangeListener onPageChangeListener;
    /**
     * Built by collectScores; showResultScreen reads its size, so scoring must run before the
     * result screen is opened.
     */
    public ArrayList<QuizScorePagerInfo> incorrectQuestions;
    public boolean isTimerRunning;
    public Handler handler;
    public Thread timerThread;
    public List<TagModel> tagModels = new ArrayList<>();
    /**
     * Set true in onDestroy and false in onResume; the timer loop checks it on every pass and
     * stops once it is true.
     */
    public boolean isActivityStopped;
    public boolean isFromNotificationCenter = false;

    /**
     * Order matters here: the intent is read before views are bound, and views are bound before
     * the quiz data fills them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.quiz_fragment_page);

            onReady();

            // Must run first, because it sets contentId, category, universal and the intent field
            // that initQuizData uses.
            readIntentExtras();
            bindToolbar();
            bindViews();
            setupViews();

            // May call finish, but finish only schedules the close, so the rest of onCreate still
            // runs afterwards.
            initQuizData();


            loadUserId();

            SessionManager.getInstance().checkSession();

            // Marks the start of the attempt; submitQuiz later stamps quizEndTime against it.
            quizStartTime = Calendar.getInstance().getTimeInMillis();

            // Analytics calls run only when the singleton exists; a launch from a notification
            // logs an extra click event before the usual open event.
            if (MixPanel.getInstance() != null) {


                if (isFromNotification) {

                    MixPanel.getInstance().actionPerformed(universal.getBroadcastID() + " - " + universal.getTitle() + " - FCM Clicked",
                            null, null, null, "", null, null, null, null, null, null, null, universal.getBroadcastID() + " - " + universal.getTitle() + " - FCM Clicked"
                            , AppUtils2.lookupModuleName(universal.getModuleID()), null);


                }

                /*Analytics*/
                MixPanel.getInstance().actionPerformed(universal.getBroadcastID() + " - " + universal.getTitle() + " - Open",
                        null, null, null, "", null, null, null, null, null, null, null, universal.getBroadcastID() + " - " + universal.getTitle() + " - Open"
                        , AppUtils2.lookupModuleName(universal.getModuleID()), null);
                MixPanel.getInstance().broadcast_click_event(universal.getTitle(), AppUtils2.lookupModuleName(universal.getModuleID()));
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

    }

    /**
     * Binds the toolbar and close icon, sets the localized title and installs the toolbar as the
     * action bar.
     */
    public final void bindToolbar() {
        try {

            toolbar = findViewById(R.id.toolbar);
            titleText = findViewById(R.id.toolbar_title);

            titleText.setText(LanguagesKeySet.getInstance().getApp_quiz("Quiz"));

            closeButton = findViewById(R.id.actionbar_close_image);

            setSupportActionBar(this.toolbar);

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Missing contentId or category closes the screen; otherwise training and QuestionBank content
     * also read the course list and position from the intent before loading.
     */
    public final void initQuizData() {

        if (TextUtils.isEmpty(contentId) || TextUtils.isEmpty(category)) {

            finish();
            AppUtils.applyExitTransition(this);

        } else {

            // Matching ignores case; a category other than these two leaves quizType and
            // courseLists null and position at -1.
            if (category.equalsIgnoreCase("training")) {

                quizType = "quiz";
                // Uses the intent field stored by readIntentExtras, not a fresh getIntent call.
                courseLists = intent.getParcelableArrayListExtra("course");
                position = intent.getIntExtra("position", -1);

            } else if (category.equalsIgnoreCase("QuestionBank")) {

                quizType = "questionbank";
                courseLists = intent.getParcelableArrayListExtra("course");
                position = intent.getIntExtra("position", -1);
            }


            // First pass, with isReloaded false, so a question-count mismatch first re-reads the
            // local table before going to the server.
            loadQuizData(false);

        }

    }

    /**
     * Looks up every view used later; the header starts as "Question 1" before any page change
     * arrives.
     */
    public final void bindViews() {

        rootLayout = findViewById(R.id.root_cl);

        questionNumberText = findViewById(R.id.quiz_question_number_text);
        questionNumberText.setText(LanguagesKeySet.getInstance().getApp_question(getResources().getString(R.string.app_question)) + " 1");

        pageCountText = findViewById(R.id.page_count_text);
        descriptionText = findViewById(R.id.quiz_question_tv);
        headerLayout = findViewById(R.id.header_rl);
        bottomLayout = findViewById(R.id.footer_rl);
        progressBar = findViewById(R.id.progress_course);
        sectionText = findViewById(R.id.section_text);
        labelText = findViewById(R.id.player_label);
        actionButton = findViewById(R.id.player_action);

        controlsLayout = findViewById(R.id.quiz_controls_ll1);
        timerLayout = findViewById(R.id.timer_layout);
        timerText = findViewById(R.id.quiz_timer_text);

        nextButton = findViewById(R.id.next_button);
        nextButton.setText(LanguagesKeySet.getInstance().getApp_next(getResources().getString(R.string.app_next)));

        previousButton = findViewById(R.id.prev_button);
        previousButton.setText(LanguagesKeySet.getInstance().getApp_course_previous(getResources().getString(R.string.app_course_previous)));

        questionPager = findViewById(R.id.quiz_view_pager);
        pageIndicator = findViewById(R.id.quiz_page_indicator);
        // Tints both the determinate and indeterminate forms of the progress bar white.
        progressBar.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
    }

    /**
     * Must run after bindViews, since the click listeners and styling act on the bound buttons.
     */
    public final void setupViews() {

        applyFonts();
        setupClickListeners();
    }

    /**
     * Runs once loadQuizData accepts the question list: fills the description, builds the pager,
     * starts or hides the timer and refreshes the options menu.
     */
    public final void setupQuizUi() {

        try {

            if (!TextUtils.isEmpty(description)) {
                descriptionText.setText(description);
            }

            AppLogger.log(TAG, " setIntentDataToUi set quiz view pager called ");
            setupQuizViewPager();


            // A nonzero limit starts the background countdown; with zero the timer text is hidden
            // and no thread is created.
            if (timeLimitSeconds != 0) {
                startTimer();
            } else {

                timerText.setVisibility(View.GONE);
            }
            /*Set Options menu*/
            supportInvalidateOptionsMenu();
            // Makes the description text scroll inside its own bounds.
            setupDescriptionScroll();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Does nothing when the question list is null or empty, leaving the pager without an adapter.
     */
    public final void setupQuizViewPager() {

        try {

            AppLogger.log(TAG, " setQuizViewPager called");

            if (questions != null && questions.size() > 0) {

                // For example, six questions give the dot indicator, while seven show "1 / 7" as
                // text instead.
                if (questions.size() < 7) {

                    isSinglePage = true;
                }

                // Built before the adapter so the section list and dropdown reflect every
                // question's tag.
                buildTagMenu(questions);
                quizAdapter = new QuizPagerAdapter(getSupportFragmentManager(), category, quizType, questions);
                // The listener must exist before it is attached below.
                createPageChangeListener();

                questionPager.setAdapter(quizAdapter);

                // In dot mode the listener is given to the indicator; in text mode it goes
                // straight to the pager and the indicator is hidden.
                if (isSinglePage) {
                    pageIndicator.setViewPager(questionPager);
                    pageIndicator.setOnPageChangeListener(onPageChangeListener);

                } else {
                    pageCountText.setVisibility(View.VISIBLE);
                    pageIndicator.setVisibility(View.GONE);
                    questionPager.setOnPageChangeListener(onPageChangeListener);
                    pageCountText.setText("1 / " + questions.size());

                }

                // The first page is shown without a page change, so a one-question quiz sets the
                // submit label here instead of in updateQuestionHeader.
                if (questions.size() == 1) {
                    previousButton.setVisibility(View.INVISIBLE);
                    nextButton.setText(LanguagesKeySet.getInstance().getApp_submit(getResources().getString(R.string.app_submit)));
                    // Archived content hides the submit button, so it cannot be submitted.
                    if (universal != null && universal.getIsArchived()) {
                        nextButton.setVisibility(View.GONE);
                    }
                }

                // The first page has no previous page, whatever the question count.
                previousButton.setVisibility(View.INVISIBLE);

            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

    }

    /**
     * Only onPageSelected acts: it turns the 0-based page index into a 1-based question number for
     * the header and passes the raw index on for the section label.
     */
    public final void createPageChangeListener() {

        try {

            onPageChangeListener = new ViewPager.OnPageChangeListener() {


                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    updateQuestionHeader(position + 1);
                    updateSectionForPageIndex(position);
                }
            };

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Wires next/submit, previous and close; the next button's current label decides what a tap
     * does.
     */
    public final void setupClickListeners() {

        try {

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // The label is the state: updateQuestionHeader switches it to the
                        // localized submit text on the last page, so the same tap there submits
                        // instead of paging.
                        if (nextButton.getText().toString().equalsIgnoreCase(LanguagesKeySet.getInstance().getApp_next(getResources().getString(R.string.app_next)))) {

                            /*Move to Next page*/
                            moveToPage(questionPager.getCurrentItem() + 1);

                        } else if (nextButton.getText().toString().equalsIgnoreCase(LanguagesKeySet.getInstance().getApp_submit(getResources().getString(R.string.app_submit)))) {

                            /*Submit Answers*/
                            submitQuiz(false);
                        }

                    } catch (Exception e) {
                        // Clears the in-flight flag when a submit throws, so a later tap can try
                        // again.
                        isSubmitting = false;
                        AppLogger.logException(TAG, e);
                    }
                }
            });


            // Steps back one page; the button is hidden and disabled on the first page.
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    /*Move to previous Page*/
                    moveToPage(questionPager.getCurrentItem() - 1);


                }
            });

            // Closes the screen; when it was opened from a notification or the notification
            // center, it also starts the intent built for that route.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    AppUtils.applyExitTransition(AssessmentQuizActivity.this);
                    try {

                        if (isFromNotification || isFromNotificationCenter) {

                            Intent intent = AppUtils2.buildNotificationIntent(AssessmentQuizActivity.this, category, moduleId,
                                    universal.getGroupType(),
                                    universal.getGroupID(),
                                    universal.getTagID(),
                                    isFromNotificationCenter,
                                    isFromNotification);
                            startActivity(intent);
                        } else {

                            AppUtils.applyExitTransition(AssessmentQuizActivity.this);
                        }
                        // The interrupt only wakes the timer's sleep; the loop itself ends once
                        // onDestroy sets isActivityStopped.
                        timerThread.interrupt();
                        timerThread = null;
                        finish();
                        AppUtils.applyExitTransition(AssessmentQuizActivity.this);

                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }

                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Takes a 1-based question number. For example, with five questions, number 5 shows "Question
     * 5" and "5 / 5", a visible and enabled previous button, and the submit label.
     */
    public final void updateQuestionHeader(int position) {

        try {

            questionNumberText.setText(LanguagesKeySet.getInstance().getApp_question(getResources().getString(R.string.app_question)) + " " + position);

            if (!isSinglePage) {

                // The "n / total" text is updated only in text mode; dot mode tracks the page
                // through the indicator.
                pageCountText.setText(position + " / " + questions.size());

            }

            if (position == 1) {
                previousButton.setVisibility(View.INVISIBLE);
            } else {
                previousButton.setVisibility(View.VISIBLE);
            }


            // The last question turns next into submit, and archived content hides it; any earlier
            // question restores the next label and shows the button again.
            if (position == questions.size()) {
                nextButton.setText(LanguagesKeySet.getInstance().getApp_submit(getResources().getString(R.string.app_submit)));
                if (universal != null && universal.getIsArchived()) {
                    nextButton.setVisibility(View.GONE);
                }
            } else {

                nextButton.setText(LanguagesKeySet.getInstance().getApp_next(getResources().getString(R.string.app_next)));
                nextButton.setVisibility(View.VISIBLE);
            }


            if (position == 1) {
                previousButton.setEnabled(false);
            } else {
                previousButton.setEnabled(true);
            }

            // A one-question quiz keeps the submit label and a hidden previous button, overriding
            // the checks above.
            if (questions.size() == 1) {

                previousButton.setVisibility(View.INVISIBLE);
                nextButton.setText(LanguagesKeySet.getInstance().getApp_submit(getResources().getString(R.string.app_submit)));
                if (universal != null && universal.getIsArchived()) {
                    nextButton.setVisibility(View.GONE);
                }
            }

            // Hides the soft keyboard on each page change, so a text answer's keyboard does not
            // stay open on the next question.
            AppUtils.hideKeyboard(questionPager);

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Scrolls with animation; the pager clamps an index outside 0 to count - 1, so next on the
     * last page or previous on the first has no effect.
     */
    public final void moveToPage(int position) {

        questionPager.setCurrentItem(position, true);

    }

    /**
     * Replaces the intent's record with the stored row for the same module and broadcast IDs when
     * one exists, then closes the screen if the attempts are used up.
     */
    public final void checkAttemptLimit() {

        Cursor cursor = getContentResolver().query(BroadcastContract.CONTENT_URI, null, "_moduleid=? AND _broadcastid=?",
                new String[]{universal.getModuleID(), universal.getBroadcastID()}, null);
        if (cursor != null && cursor.getCount() > 0) {

            ArrayList<Universal> list = Universal.retrieveFromDatabase(cursor);
            if (list.size() > 0) {

                universal = list.get(0);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // Both values must be present. For example, limit "3" and count "3" is exhausted, limit
        // "3" and count "2" may continue, and limit "0" never blocks.
        if (!TextUtils.isEmpty(universal.getAttemptCount()) && !TextUtils.isEmpty(universal.getAttemptLimit())) {
            if (Integer.parseInt(universal.getAttemptLimit()) != 0 && Integer.parseInt(universal.getAttemptLimit()) <= Integer.parseInt(universal.getAttemptCount())) {
                AppLogger.log(TAG, "Attempt Exhausted : ");
                Toast.makeText(this, "Attempt limit Exhausted", Toast.LENGTH_SHORT).show();
                // Leaves the quiz through the same path as the back key.
                onBackPressed();
            }
        }
    }

    /**
     * The handler binds to the calling thread's looper, so the updater runnable it posts runs on
     * that thread while counting happens on a separate thread.
     */
    public final void startTimer() {

        try {

            handler = new Handler();

            final Runnable updater = new Runnable() {
                @Override
                public void run() {
                    updateTimerText();
                }
            };

            Runnable timer = new Runnable() {

                @Override
                public void run() {

                    try {

                        isTimerRunning = true;
                        // Each pass posts a display refresh, adds one second and sleeps for a
                        // second. A 60-second limit takes 60 passes, and the last one triggers the
                        // time-out.
                        while (elapsedSeconds < timeLimitSeconds) {
                            // The screen is gone: the timer ends rather than spin.
                            if (isActivityStopped)
                                break;

                            if (!isActivityStopped) {
                                handler.post(updater);
                                ++elapsedSeconds;

                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Fires only when the count reaches the limit exactly, and hands
                                // the work to the UI thread because it shows a dialog and submits.
                                if (elapsedSeconds == timeLimitSeconds) {

                                    /*Handle the time-out on the Ui thread*/
                                    AppUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            AppLogger.log(TAG, String.valueOf(elapsedSeconds) + timeLimitSeconds);

                                            // Skips the time-out when a positive limit is already
                                            // reached; for example, limit 2 with count 2 does
                                            // nothing here.
                                            if (attemptLimit == 0 || attemptCount < attemptLimit) {

                                                handleTimeUp();
                                            }

                                        }
                                    });

                                }

                            }

                        }

                        // Also reached when the loop breaks because the screen was destroyed.
                        isTimerRunning = false;
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }


                }

            };


            // The thread is kept in timerThread so that close, home and back can interrupt it.
            timerThread = new Thread(timer);
            timerThread.start();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

    }

    /**
     * Shows the time remaining (limit minus elapsed). Limits above 3600 seconds use the
     * hours-minutes-seconds formatter; a limit of exactly 3600 still uses the seconds clock.
     */
    public final void updateTimerText() {

        try {


            if (timeLimitSeconds > 3600) {
                timerText.setText(AppUtils2.formatHoursMinutesSeconds(timeLimitSeconds - elapsedSeconds));

            } else {
                timerText.setText(AppUtils2.formatSecondsClock(timeLimitSeconds - elapsedSeconds));
            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

    }

    /**
     * The record-and-submit step and the dialog are in separate try blocks, so a failed submit
     * still shows the time-up dialog.
     */
    public final void handleTimeUp() {
        try {
            try {

                if (universal != null && !universal.getIsArchived()) {
                    // For non-archived content, records a time-out action under the next attempt
                    // number, for example "3" after two earlier attempts, then auto-submits.
                    DataCleaner.updateContentAction(broadcastId, moduleId, category, Actions.getInstance().getTimeOut(), String.valueOf(attemptCount + 1));
                    /*Call On Submit quiz*/
                    submitQuiz(true);

                    if (MixPanel.getInstance() != null) {

                        MixPanel.getInstance().actionPerformed("Time Out", null, null, null, null, null, null, null,
                                (universal.getTitle() + " - " + String.valueOf(attemptCount + 1)), String.valueOf(attemptLimit),
                                (universal.getTitle() + " - 0"), null, universal.getTitle(), AppUtils2.lookupModuleName(moduleId), null);

                        MixPanel.getInstance().quizFeedBackAttemptedEvent(AppUtils2.lookupModuleName(moduleId), universal.getTitle(), "Time Out");

                    }

                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
            try {

                // The dialog cannot be cancelled, so the only way out is OK, which closes the
                // quiz.
                new StyledDialog.Builder(this).content(LanguagesKeySet.getInstance().getApp_course_time_limit_for_quiz_is_up(getResources().getString(R.string.app_course_time_limit_for_quiz_is_up)))
                        .contentColor(AppUtils2.getAccentColor())
                        .positiveText(getResources().getString(R.string.app_ok))
                        .positiveColor(AppUtils2.getAccentColor())
                        .cancelable(false)
                        .callback(new StyledDialog.ButtonCallback() {

                            @Override
                            public void onPositive(StyledDialog dialog) {

                                dialog.dismiss();
                                finish();
                                AppUtils.applyExitTransition(AssessmentQuizActivity.this);

                            }

                        })
                        .show();

            } catch (Exception e) {

                AppLogger.logException(TAG, e);

            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }


    /**
     * Timestamps for the two-second guard against repeated submits.
     */
    public long startTimeMillis;
    public long lastClickTimeMillis;

    /**
     * isAutoSubmit is true only from the time-out path; it skips the mandatory-answer check and
     * the loader, and forces the result screen.
     */
    public final void submitQuiz(boolean isAutoSubmit) {
        try {

            // Archived content is never submitted, by tap or by time-out.
            if (universal != null && universal.getIsArchived()) {
                return;
            }

            try {
                startTimeMillis = System.currentTimeMillis();
                // A call within two seconds of the last accepted one is dropped. For example, a
                // tap at 10.0 s is accepted and one at 11.5 s is ignored; this applies to the
                // time-out submit too.
                if (startTimeMillis - lastClickTimeMillis < 2000) {
                    return;
                }
                lastClickTimeMillis = startTimeMillis;
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }

            // Stamped before validation, so a blocked attempt still moves the end time forward.
            quizEndTime = Calendar.getInstance().getTimeInMillis();

            if (!isSubmitting) {

                HashMap<String, QuizQuestion> mList = collectUnansweredQuestions();

                AppLogger.log(TAG, " isSubmittingFeedback: " + !isSubmitting + " mList:" + mList.size());

                // Unanswered mandatory questions block a manual submit and jump to the lowest of
                // them. A time-out submit goes ahead with whatever is answered.
                if (mList.size() != 0 && !isAutoSubmit) {

                    // The map keeps insertion order by ascending index, so the first key is the
                    // lowest unanswered page.
                    int page = -1;
                    for (Map.Entry<String, QuizQuestion> pair : mList.entrySet()) {

                        String key = pair.getKey();
                        // Keys are 0-based question indexes stored as strings, so each one maps
                        // directly to a pager page.
                        page = Integer.parseInt(key);
                        break;
                    }
                    if (page == -1) {
                        return;
                    }
                    moveToPage(page);
                    AppUtils2.showMessageView(AssessmentQuizActivity.this, rootLayout, LanguagesKeySet.getInstance().getApp_course_please_answer_all_questions_to_continue(getResources().getString(R.string.app_course_please_answer_all_questions_to_continue)), SnackbarType.WARNING);
                } else {

                    /*Collect Scores*/
                    collectScores();

                    universal.setPointsScored(String.valueOf(pointsScored));

                    // Without a network the answers are queued for offline sync, and the result
                    // screen opens in offline mode once the queueing succeeds.
                    if (!AppUtils2.isNetworkAvailable()) {

                        if (!isSubmitting) {

                            isSubmitting = true;
                            /*Save this to offlineDb*/
                            if (sendAnswers(questions)) {

                                showResultScreen(null, true, isAutoSubmit);

                            }
                            isSubmitting = false;
                        }


                    } else {

                        if (!isSubmitting) {

                            // Uses the thread-pool executor when AppUtils reports support for it,
                            // and the default serial execute otherwise.
                            if (AppUtils.supportsThreadPoolExecutor()) {

                                new SubmitQuizTask(questions, isAutoSubmit).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                            } else {

                                new SubmitQuizTask(questions, isAutoSubmit).execute();
                            }
                        } else {

                            // A submit still in flight only shows a wait message.
                            AppUtils2.showMessageView(AssessmentQuizActivity.this, rootLayout, LanguagesKeySet.getInstance().getApp_course_please_wait_while_we_submit("Please wait while we submit..."), SnackbarType.WARNING);
                        }
                    }

                }
            } else {

                AppUtils2.showMessageView(AssessmentQuizActivity.this, rootLayout, LanguagesKeySet.getInstance().getApp_course_please_wait_while_we_submit("Please wait while we submit..."), SnackbarType.WARNING);
            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

    }

    /**
     * Posts answers off the UI thread. If the post fails or the response is not a success, it
     * falls back to the offline queue.
     */
    public class SubmitQuizTask extends AsyncTask<Void, Void, Void> {

        public LoadingDialog progressDialog;
        public boolean isValidResponse = false;
        public ArrayList<QuizQuestion> qList;
        public String mMessage = "";
        public String result;
        public boolean isAutoSubmit;

        /**
         * Setting isSubmitting on the calling thread, before any background work starts, makes a
         * second submit see the flag at once.
         */
        public SubmitQuizTask(ArrayList<QuizQuestion> questions, boolean isAutoSubmit) {

            this.qList = questions;
            this.isAutoSubmit = isAutoSubmit;
            isSubmitting = true;

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The loader is skipped for time-out submits, which show their own dialog.
            if (!isAutoSubmit) {
                AppUtils2.showLoader(AssessmentQuizActivity.this, LanguagesKeySet.getInstance().getApp_loader_submitting("Submitting..."));
            }
        }

        @Override
        public Void doInBackground(Void... voids) {

            try {

                // The network request runs here, on the background thread.
                result = submitAnswers(qList);

                isValidResponse = AppUtils2.isSuccessResponse(result);

            } catch (Exception e) {


                AppLogger.logException(TAG, e);

                // Dismisses only this task's own dialog field; the shared loader is closed in
                // onPostExecute.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void s) {
            super.onPostExecute(s);

            try {

                isSubmitting = false;


                // On success the server response goes to the result screen; otherwise the same
                // answers are queued offline and the result screen opens in offline mode.
                if (isValidResponse) {

                    showResultScreen(result, false, isAutoSubmit);
                } else {

                    if (sendAnswers(questions)) {

                        showResultScreen(null, true, isAutoSubmit);
                        isSubmitting = false;
                    }
                }

                // Closes the loader only while the activity is not destroyed.
                if (!isDestroyed()) {

                    AppUtils2.dismissLoader();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    }

    /**
     * Builds the same request body as the online path and stores it for offline sync; returns true
     * once stored and false if anything throws.
     */
    public final boolean sendAnswers(ArrayList<QuizQuestion> qList) {

        try {

            // Time taken is the timer's elapsed seconds, which is 0 when there is no time limit.
            timeTakenSeconds = elapsedSeconds;

            String url = "https://portal.example/api/question/answers";
            JSONObject requestBody = null;

            // Training, QuestionBank and quiz_module use the answer body with attempt number and
            // duration; mobcast uses a simpler body with a null URL.
            if (category.equalsIgnoreCase("training")
                    ||
                    category.equalsIgnoreCase("QuestionBank")
                    ||
                    category.equalsIgnoreCase("quiz_module")) {

                requestBody = ErrorMessageHelper.buildQuizAnswers(qList, String.valueOf(pointsScored), String.valueOf(timeTakenSeconds),
                        String.valueOf(attemptCount + 1),
                        moduleId, quizEndTime - quizStartTime);
            } else {

                url = null;

                if (category.equalsIgnoreCase("mobcast")) {
                    requestBody = ErrorMessageHelper.buildMobcastAnswers(qList, String.valueOf(pointsScored), String.valueOf(timeTakenSeconds));
                }
            }

            // For any category not listed above, requestBody is still null here, so this throws
            // and the method returns false.
            AppUtils2.saveOfflineSyncRequest(url, requestBody.toString(), 1);


            return true;

        } catch (Exception e) {

            AppLogger.logException(TAG, e);

            return false;
        }
    }

    /**
     * Runs on the task's background thread. It starts offline sync, then posts the answers and
     * returns the raw response, or null when no category matches or a call throws.
     */
    public final String submitAnswers(ArrayList<QuizQuestion> qList) {


        try {

            AppUtils2.startOfflineSync(this, 104);


            timeTakenSeconds = elapsedSeconds;

            // A score above the total is answered with a locally built error response and no
            // request; the task then sees a non-success response and queues the answers offline.
            if (pointsScored > totalPoints) {


                JSONObject requiredError = ErrorMessageHelper.buildErrorResponse(LanguagesKeySet.getInstance().getApp_please_try_again("Please try again!"));
                return requiredError.toString();

            } else {

                String url = "https://portal.example/api/question/answers";

                // Training, QuestionBank and quiz_module send the same answer body to the same
                // URL.
                if (category.equalsIgnoreCase("training") || category.equalsIgnoreCase("QuestionBank")) {


                    return ServerApi.sendRequest(1,
                            url,
                            ErrorMessageHelper.buildQuizAnswers(qList, String.valueOf(pointsScored), String.valueOf(timeTakenSeconds),
                                    String.valueOf(attemptCount + 1),
                                    moduleId, this.quizEndTime - this.quizStartTime), TAG, null, null);


                } else if (category.equalsIgnoreCase("quiz_module")) {

                    return ServerApi.sendRequest(1,
                            url,
                            ErrorMessageHelper.buildQuizAnswers(qList, String.valueOf(pointsScored), String.valueOf(timeTakenSeconds),
                                    String.valueOf(attemptCount + 1),
                                    moduleId, this.quizEndTime - this.quizStartTime), TAG, null, null);

                } else if (category.equalsIgnoreCase("mobcast")) {

                    // mobcast sends its simpler body with a null URL.
                    url = null;

                    return ServerApi.sendRequest(1,
                            url,
                            ErrorMessageHelper.buildMobcastAnswers(qList, String.valueOf(pointsScored), String.valueOf(timeTakenSeconds)),
                            TAG, null, null);

                }
            }

        } catch (Exception e) {

            AppLogger.logException(TAG, e);

        }
        return null;
    }

    /**
     * Acts only for QuestionBank content and returns 0 for every other category. It raises the
     * attempt count, clamps it to a positive limit, and writes the count to the record and the two
     * local tables.
     */
    public final int recordAttempt(String points, String timeSpent, boolean isAutoSubmit) {

        int count = 0;

        try {

            if (category.equalsIgnoreCase("QuestionBank")) {

                // For example, a stored count "2" with limit "3" gives 3, and a count "3" with
                // limit "3" gives 4, which is clamped back to 3; a limit of 0 never clamps.
                count = Integer.parseInt(universal.getAttemptCount()) + 1;


                try {
                    int limit = Integer.parseInt(universal.getAttemptLimit());

                    if (limit > 0 && count > limit) {

                        count = limit;


                    }

                } catch (Exception e) {

                    AppLogger.logException(TAG, e);
                }
                // The in-memory record is updated too, because showResultScreen passes this object
                // to the score screen.
                universal.setAttemptCount(String.valueOf(count));
                universal.setIsRead(true);

                ContentValues cv = new ContentValues();
                cv.put("_attemptcount", String.valueOf(count));
                cv.put("_pointsscored", points);
                cv.put("_timeprogress", timeSpent);
                cv.put("_isread", String.valueOf(true));
                cv.put("_moduleid", universal.getModuleID());
                cv.put("_broadcastid", universal.getBroadcastID());
                UniversalContentFetcher.getInstance().insertOrUpdate(this, getContentResolver(), BroadcastContract.CONTENT_URI, cv, false, "", null);

                cv = new ContentValues();
                cv.put("_attemptcount", String.valueOf(count));
                cv.put("_moduleid", universal.getModuleID());
                cv.put("_broadcastid", universal.getBroadcastID());
                // Requires at least one question, since the question type is taken from the first
                // one.
                cv.put("_questiontype", questions.get(0).getQuestionType());
                UniversalContentFetcher.getInstance().insertOrUpdate(this, getContentResolver(), QuestionContract.CONTENT_URI, cv, false, "", null);

                // Attempt and read actions are sent only for content that is not archived.
                if (universal != null && !universal.getIsArchived()) {
                    /*Send Count*/
                    DataCleaner.updateContentAction(broadcastId, moduleId, category, Actions.getInstance().getAttempt(), String.valueOf(count));

                    if (hasAccess(isRead)) {
                        DataCleaner.updateContentAction(broadcastId, moduleId, category, Actions.getInstance().getRead(), String.valueOf(count));
                    }

                    if (MixPanel.getInstance() != null) {

                        MixPanel.getInstance().actionPerformed("Quiz Attempted", null, null, null, null, null, null, null,
                                (universal.getTitle() + " - " + String.valueOf(count)), String.valueOf(attemptLimit),
                                (universal.getTitle() + " - "+ points), null, universal.getTitle(), AppUtils2.lookupModuleName(moduleId), null);

                        MixPanel.getInstance().quizFeedBackAttemptedEvent(AppUtils2.lookupModuleName(moduleId), universal.getTitle(), "Quiz Attempted");
                    }
                }


            }

        } catch (Exception e) {

            AppLogger.logException(TAG, e);
        }

        // The returned count feeds showResultScreen's decision on showing correct answers.
        return count;
    }

    /**
     * Opens the score screen when the response is a success, when offline, or when it is a
     * time-out submit. Otherwise nothing happens and the quiz stays open.
     */
    public final void showResultScreen(String response, boolean offline, boolean isAutoSubmit) {

        try {

            if (AppUtils2.isSuccessResponse(response) || offline || isAutoSubmit) {


                // This local count hides the field of the same name; for non-QuestionBank content
                // it is 0.
                int attemptCount = recordAttempt(String.valueOf(pointsScored), String.valueOf(timeTakenSeconds), isAutoSubmit);
                Intent intent = new Intent(this, QuizScoreActivity.class);
                intent.putExtra("training", category.equalsIgnoreCase("training"));
                intent.putExtra("QuestionBank", category.equalsIgnoreCase("QuestionBank"));
                intent.putExtra("timeTaken", String.valueOf(timeTakenSeconds));
                intent.putExtra("points", String.valueOf(pointsScored));
                intent.putExtra("totalPoints", String.valueOf(totalPoints));
                intent.putExtra("total", String.valueOf(questions.size()));
                intent.putExtra("totalInCorrect", String.valueOf(incorrectQuestions.size()));
                intent.putExtra("quizInCorrect", incorrectQuestions);
                intent.putExtra("isFromNotification", isFromNotification);
                intent.putExtra("from_notification_center", isFromNotificationCenter);
                intent.putExtra("category", category);
                intent.putExtra("moduleId", moduleId);
                intent.putParcelableArrayListExtra("course", courseLists);
                intent.putExtra("position", position);
                intent.putExtra("universal_object", universal);


                AppLogger.log(TAG, "mAttemptLimit " + attemptLimit);
                AppLogger.log(TAG, "currentAttempt " + attemptCount);
                // The rule: a limit of zero or less hides the correct answers; a count at or past
                // the limit shows them; otherwise they stay hidden. For example, with limit 3,
                // count 2 hides them and count 3 shows them.
                if (attemptLimit < 0 || attemptLimit == 0) {

                    intent.putExtra("showCorrectAnswer", false);
                    AppLogger.log(TAG, "showCorrectAnswer false");
                } else if (attemptCount > attemptLimit || attemptCount == attemptLimit) {

                    intent.putExtra("showCorrectAnswer", true);
                    AppLogger.log(TAG, "showCorrectAnswer true");
                } else {

                    intent.putExtra("showCorrectAnswer", false);
                    AppLogger.log(TAG, "showCorrectAnswer false");
                }


                // The quiz is finished after the score screen starts, so back from the score
                // screen does not return to it.
                startActivity(intent);
                AppUtils.applyEnterTransition(this);
                finish();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

    }

    /**
     * Resets the totals and rebuilds the incorrect list. Every question's points go into
     * totalPoints, and a question counts as wrong once its number is set.
     */
    public final void collectScores() {

        try {


            pointsScored = 0;
            totalPoints = 0;
            incorrectQuestions = new ArrayList<>();

            for (int i = 0; i < questions.size(); i++) {

                QuizQuestion question = questions.get(i);
                QuizScorePagerInfo info = new QuizScorePagerInfo();
                info.setmQuestionTitle(question.getTitle());
                info.setmCorrectAnswer(question.getCorrectAnswers());
                info.setmCorrectAnswerPosition(question.getCorrectAnswerPosition());
                String userAnswerIds = question.getUserAnswerId();      //User's answer id
                // A non-numeric points value throws and ends the loop, leaving the totals built up
                // to that question.
                int points = Integer.parseInt(question.getPoints());    //Question's worth in points
                String element = question.getElement();                 //Question type
                String questionID = question.getQuestionID();           //Question ID
                String otherEditText = question.getAnswers();


                totalPoints += points;

                // The question counts as answered only when both the user's answer id and the
                // question's answers value are non-empty.
                if (!TextUtils.isEmpty(userAnswerIds) && !TextUtils.isEmpty(otherEditText)) {

                    String correctAnswerID = question.getCorrectAnswerIds();
                    // A radio answer must equal the correct id string, ignoring case.
                    if (element.equalsIgnoreCase("radio")) {

                        if (userAnswerIds.equalsIgnoreCase(correctAnswerID)) {

                            pointsScored = pointsScored + points;
                        } else {

                            info.setmQuestionNo(String.valueOf((i + 1)));
                            info.setmQuestionId(questionID);
                        }

                    } else if (element.equalsIgnoreCase("checkbox")) {

                        // Answer id strings must have the same length
                        if (userAnswerIds.length() == correctAnswerID.length()) {

                            String[] idArray = null;

                            // Build an array out of answerids
                            if (correctAnswerID.contains(",")) {

                                idArray = correctAnswerID.split(",");
                            } else {

                                idArray = new String[]{correctAnswerID};
                            }

                            HashMap<String, Boolean> answerIDMap = new HashMap<String, Boolean>();

                            // Mark each correct id as chosen or not chosen by the user
                            for (int j = 0; j < idArray.length; j++) {

                                // Substring containment is used, so the order of the ids does not
                                // matter.
                                if (userAnswerIds.contains(idArray[j])) {

                                    answerIDMap.put(idArray[j], true);
                                } else {

                                    answerIDMap.put(idArray[j], false);
                                }
                            }

                            // If any of them is false, it is wrong
                            if (!answerIDMap.containsValue(false)) {
                                pointsScored = pointsScored + points;
                            } else {

                                info.setmQuestionNo(String.valueOf((i + 1)));
                                info.setmQuestionId(questionID);
                            }
                        } else {

                            info.setmQuestionNo(String.valueOf((i + 1)));
                            info.setmQuestionId(questionID);
                        }

                    } else {
                        // Any other answered element type gets full points without comparison.
                        pointsScored = pointsScored + points;
                    }

                } else if (element.equalsIgnoreCase("textarea")
                        || element.equalsIgnoreCase("input:numeric")
                        || element.equalsIgnoreCase("input:alphanumeric")
                        || element.equalsIgnoreCase("input:text")
                        || element.equalsIgnoreCase("input:email")
                        || element.equalsIgnoreCase("input:date")
                        || element.equalsIgnoreCase("input:time")) {

                    pointsScored = pointsScored + points;

                } else {


                    // Any other unanswered type is marked incorrect.
                    info.setmQuestionNo(String.valueOf((i + 1)));
                    info.setmQuestionId(questionID);
                }

                // Only questions given a number above are listed as incorrect.
                if (!TextUtils.isEmpty(info.getmQuestionNo())) {

                    incorrectQuestions.add(info);
                }
            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Returns the mandatory questions with no answer, keyed by 0-based index in ascending order;
     * optional questions are never listed.
     */
    public final HashMap<String, QuizQuestion> collectUnansweredQuestions() {

        HashMap<String, QuizQuestion> map = new LinkedHashMap<String, QuizQuestion>();

        try {

            for (int i = 0; i < questions.size(); i++) {

                QuizQuestion question = questions.get(i);
                //only mandatory questions
                if (!question.getIsOptional()) {
                    String element = question.getElement();                 //Question type

                    String userAnswerId = question.getUserAnswerId();      //User's answer id
                    String userAnswer = question.getUserAnswerValue();    //User's answer value

                    // Free-form types need only an answer value; choice and rating types need both
                    // an answer id and a value.
                    if (!element.equalsIgnoreCase("radio")
                            && !element.equalsIgnoreCase("checkbox")
                            && !element.equalsIgnoreCase("stars")
                            && !element.equalsIgnoreCase("scale")
                            && !element.equalsIgnoreCase("smileys")
                            && !element.equalsIgnoreCase("thumbs")) {

                        if (TextUtils.isEmpty(userAnswer)) {

                            map.put(String.valueOf(i), question);
                        }
                    } else if (TextUtils.isEmpty(userAnswerId) || TextUtils.isEmpty(userAnswer)) {

                        map.put(String.valueOf(i), question);
                    }
                }
            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return map;
    }

    /**
     * Jumps to the first question whose tag ID matches, ignoring case. With no match the index
     * stays -1, which the pager clamps to the first page.
     */
    public final void selectPageByTag(String tagId) {

        try {

            int index = -1;
            for (int i = 0; i < questions.size(); i++) {
                if (questions.get(i).getTagID().equalsIgnoreCase(tagId)) {

                    index = i;
                    break;
                }
            }
            // Jumps without animation, unlike moveToPage.
            questionPager.setCurrentItem(index);

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

    }

    /**
     * Lets a long description scroll inside the text view.
     */
    public final void setupDescriptionScroll() {

        try {

            descriptionText.setMovementMethod(new ScrollingMovementMethod());
        } catch (Exception e) {

            AppLogger.logException(TAG, e);
        }
    }

    /**
     * The section view's tag holds the tag ID it is showing, so the label is rewritten only when
     * the page's tag differs.
     */
    public final void updateSectionForPageIndex(int position) {

        try {

            String tagId = questions.get(position).getTagID();

            // An unset tag becomes the string "null" here, which forces the first lookup.
            if (!(sectionText.getTag() + "").equalsIgnoreCase(tagId)) {

                for (int i = 0; i < tagModels.size(); i++) {

                    TagModel tagModel = tagModels.get(i);
                    if (tagModel.getTagID().equalsIgnoreCase(tagId)) {

                        sectionText.setText(tagModel.getTagName());
                        sectionText.setTag(tagModel.getTagID());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Collects each question's tag once, in order of first appearance, and sets up the section
     * dropdown when the record asks for it.
     */
    public final void buildTagMenu(ArrayList<QuizQuestion> list) {

        try {

            tagModels.clear();
            for (int i = 0; i < list.size(); i++) {

                QuizQuestion question = list.get(i);
                TagModel tagModel = new TagModel();
                tagModel.setTagID(question.getTagID());
                tagModel.setTagName(question.getTagName());
                // Duplicate detection depends on TagModel's equals.
                if (!tagModels.contains(tagModel)) {
                    tagModels.add(tagModel);
                }
            }

            if (showSectionDropDown) {
                sectionText.setVisibility(View.VISIBLE);
                // Needs at least one tag; the caller runs this only with a non-empty question
                // list. The view's tag is left unset, so the first page change fills it.
                sectionText.setText(tagModels.get(0).getTagName());
                sectionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PopupMenu popup = new PopupMenu(AssessmentQuizActivity.this, sectionText);

                        // Menu items are matched by name, so two tags with the same name map to
                        // whichever ID was put last.
                        Map<String, String> tagModelMap = new HashMap<>();

                        for (TagModel tagModel : tagModels) {

                            popup.getMenu().add(tagModel.getTagName());
                            tagModelMap.put(tagModel.getTagName(), tagModel.getTagID());
                        }

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                String sectionTagID = sectionText.getTag()+"";
                                String menuTagID = tagModelMap.get(item.getTitle())+"";
                                // Picking the section already shown does nothing.
                                if(!sectionTagID.equalsIgnoreCase(menuTagID)){
                                    selectPageByTag(menuTagID);
                                }
                                return true;
                            }
                        });

                        popup.show();
                    }
                });
            } else {
                sectionText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }


    /**
     * Applies the base activity's ripple styling to the navigation buttons and the question
     * number.
     */
    public final void applyFonts() {

        try {


            applyLightRipple(nextButton);
            applyLightRipple(previousButton);
            applyLightRipple(questionNumberText);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

    }

    /**
     * A missing or non-numeric stored id is logged and leaves userId at 0.
     */
    public final void loadUserId() {

        try {
            userId = Integer.parseInt(ApplicationLoader.getInstance().getPreferences().getUserId());

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }


    /**
     * Home follows the same close path as the close icon; the like item toggles the like state
     * unless the content is archived.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            AppUtils.applyExitTransition(this);
            try {

                if (isFromNotification || isFromNotificationCenter) {

                    Intent intent = AppUtils2.buildNotificationIntent(this, category, moduleId,
                            universal.getGroupType(),
                            universal.getGroupID(),
                            universal.getTagID(),
                            isFromNotificationCenter,
                            isFromNotification);
                    startActivity(intent);
                } else {

                    AppUtils.applyExitTransition(AssessmentQuizActivity.this);
                }
                timerThread.interrupt();
                timerThread = null;
                finish();
                AppUtils.applyExitTransition(AssessmentQuizActivity.this);


            } catch (Exception e) {

                AppLogger.logException(TAG, e);
            }

            return true;

        } else if (item.getItemId() == R.id.action_like) {

            if (universal != null && !universal.getIsArchived()) {
                toggleLike();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Calls the default back handling first, then opens the notification target when the quiz was
     * launched from one, and stops the timer reference.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try {

            if (isFromNotification || isFromNotificationCenter) {

                startActivity(AppUtils2.buildNotificationIntent(this, category, moduleId,
                        universal.getGroupType(),
                        universal.getGroupID(),
                        universal.getTagID(),
                        isFromNotificationCenter,
                        isFromNotification));
            }
            timerThread.interrupt();
            timerThread = null;
            finish();
            AppUtils.applyExitTransition(this);

        } catch (Exception e) {

            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Flips the like state: updates the count, writes it to the table for the category, and
     * records or undoes the like action. likeCount must parse as an integer.
     */
    public final void toggleLike() {
        try {

            if (!isLiked) {


                int likeCountInt = Integer.parseInt(likeCount);
                likeCountInt++;

                likeCount = String.valueOf(likeCountInt);

                // Each category writes to its own table and columns, matched by contentId; a
                // category not listed changes only the in-memory state.
                if (category.equalsIgnoreCase("training")) {

                    ContentValues cv = new ContentValues();
                    cv.put("_training_is_like", "true");
                    cv.put("_training_seen_no", likeCount);
                    getContentResolver().update(TrainingContract.CONTENT_URI, cv, "_training_id=?", new String[]{contentId});
                } else if (category.equalsIgnoreCase("mobcast")) {

                    ContentValues cv = new ContentValues();
                    cv.put("_mobcast_is_like", "true");
                    cv.put("_mobcast_seen_no", likeCount);
                    getContentResolver().update(AnnouncementsContract.CONTENT_URI, cv, "_mobcast_id=?",
                            new String[]{contentId});
                } else if (category.equalsIgnoreCase("quiz_module")) {

                    ContentValues cv = new ContentValues();
                    cv.put("_quiz_is_like", "true");
                    cv.put("_quiz_seen_no", likeCount);
                    getContentResolver().update(QuizContract.CONTENT_URI, cv, "_quiz_id=?",
                            new String[]{contentId});
                } else if (category.equalsIgnoreCase("QuestionBank")) {

                    ContentValues cv = new ContentValues();
                    cv.put("_assessment_is_like", "true");
                    cv.put("_assessment_seen_no", likeCount);
                    getContentResolver().update(AssessmentContract.CONTENT_URI, cv, "_assessment_id=?",
                            new String[]{contentId});
                }

                isLiked = true;


                DataCleaner.updateContentAction(contentId, moduleId, category, Actions.getInstance().getLike(), "");

            } else if (isLiked) {

                int likeCountInt = Integer.parseInt(likeCount);
                // Unliking never goes below zero; for example, "0" stays "0".
                likeCountInt = (likeCountInt - 1) < 0 ? 0 : likeCountInt - 1;
                likeCount = String.valueOf(likeCountInt);

                if (category.equalsIgnoreCase("training")) {
                    ContentValues cv = new ContentValues();
                    cv.put("_training_is_like", "false");
                    cv.put("_training_seen_no", likeCount);
                    getContentResolver().update(TrainingContract.CONTENT_URI, cv, "_training_id=?", new String[]{contentId});

                } else if (category.equalsIgnoreCase("mobcast")) {

                    ContentValues cv = new ContentValues();
                    cv.put("_mobcast_is_like", "false");
                    cv.put("_mobcast_seen_no", likeCount);
                    getContentResolver().update(AnnouncementsContract.CONTENT_URI, cv, "_mobcast_id=?",
                            new String[]{contentId});
                } else if (category.equalsIgnoreCase("quiz_module")) {

                    ContentValues cv = new ContentValues();
                    cv.put("_quiz_is_like", "false");
                    cv.put("_quiz_seen_no", likeCount);
                    getContentResolver().update(QuizContract.CONTENT_URI, cv, "_quiz_id=?",
                            new String[]{contentId});
                } else if (category.equalsIgnoreCase("QuestionBank")) {
                    ContentValues cv = new ContentValues();
                    cv.put("_assessment_is_like", "false");
                    cv.put("_assessment_seen_no", likeCount);
                    getContentResolver().update(AssessmentContract.CONTENT_URI, cv, "_assessment_id=?",
                            new String[]{contentId});
                }

                isLiked = false;

                DataCleaner.undoAction(contentId, moduleId, category, Actions.getInstance().getLike(), "");


            }

            // Refreshes the options menu so the like item can reflect the new state.
            supportInvalidateOptionsMenu();


        } catch (Exception e) {

            AppLogger.logException(TAG, e);
        }

    }

    /**
     * Stores the answer on the first question whose ID matches, ignoring case; an unknown ID
     * changes nothing. Validation and scoring later read these values.
     */
    public void updateUserAnswer(String questionID, String answerID, String answerValue) {

        AppLogger.log(TAG, "QID: " + questionID + " questionID:" + questionID + " answerID:" + answerID + " answer:" + answerValue);

        try {

            for (int i = 0; i < questions.size(); i++) {

                if (questionID.equalsIgnoreCase(questions.get(i).getQuestionID())) {
                    questions.get(i).setUserAnswerValue(answerValue);
                    questions.get(i).setUserAnswerId(answerID);
                    break;
                }
            }
        } catch (Exception e) {

            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Fills the quiz from universal. If the first course's questions do not match its declared
     * count, it first retries from the local table with isReloaded true. That retry fetches from
     * the server when online and loads again with isReloaded false; after that fetch the count is
     * not checked again.
     */
    public final void loadQuizData(boolean isReloaded) {
        try {


            // Empties the current list before its reference is replaced below.
            questions.clear();
            showSectionDropDown = universal.getShowSectionDropDown();
            title = universal.getTitle();
            description = universal.getDescription();
            isLiked = universal.getIsLike();
            isSharingEnabled = universal.getIsSharingEnabled();
            likeCount = universal.getLikeCount();
            viewCount = universal.getViewCount();
            author = universal.getBy();
            sentDate = universal.getSentDate();
            sentTime = universal.getSentTime();
            isRead = universal.getIsRead();
            // These numeric fields must parse; a non-numeric value aborts the load and no quiz UI
            // is set up.
            passingPoints = Integer.parseInt(universal.getPassingPoints());
            timeLimitSeconds = Integer.parseInt(universal.getTimeLimit());
            attemptLimit = Integer.parseInt(universal.getAttemptLimit());
            attemptCount = Integer.parseInt(universal.getAttemptCount());

            ArrayList<CourseList> courseLists = universal.getmArrayListCourses();

            // With no courses nothing is shown, and the screen stays without questions.
            if (courseLists.size() > 0) {
                questions = courseLists.get(0).getmArrayListQuestions();
                int questionscount = Integer.parseInt(courseLists.get(0).getQuestionsCount());
                // For example, a declared count of 10 with 10 loaded is accepted, 8 loaded
                // triggers a reload, and a declared count of 0 skips the check.
                if (questionscount == 0 || questions.size() == questionscount || isFetchedFromServer) {

                    setupQuizUi();
                } else {
                    /*The questions count and the loaded questions do not match*/
                    if (isReloaded) {
                        if (AppUtils2.isNetworkAvailable()) {
                            ContentRequester.getInstance().fetchContent(this, this.universal.getModuleID(), this.universal.getBroadcastID(),
                                    universal.getGroupType(), universal.getGroupID(), universal.getTagID(), true, "", "",
                                    true, "Loading...", new CompletionListener() {
                                        @Override
                                        public void onCompleteAction(final ArrayList<Universal> itemlist, final int nextUrl, final int startFrom, final boolean isFromServer) {
                                            // The fetch is given a "Loading..." loader, which is
                                            // dismissed when the callback arrives.
                                            AppUtils2.dismissLoader();
                                            if (itemlist.size() > 0) {

                                                universal = itemlist.get(0);
                                                isFetchedFromServer = true;
                                                // The flag makes this next pass accept the questions
                                                // whatever their count.
                                                loadQuizData(false);
                                            }
                                        }
                                    }, true);

                        } else {
                            // A mismatch that persists without a network shows a toast and closes
                            // the quiz.
                            Toast.makeText(AssessmentQuizActivity.this, LanguagesKeySet.getInstance().getApp_check_your_internet_connection(getString(R.string.msg_no_internet)), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {

                        // Re-reads the stored row and retries once with isReloaded true; with no
                        // stored row nothing more happens.
                        Cursor cursor = getContentResolver().query(BroadcastContract.CONTENT_URI, null, "_moduleid=? AND _broadcastid=?",
                                new String[]{universal.getModuleID(), universal.getBroadcastID()}, null);
                        if (cursor != null && cursor.getCount() > 0) {

                            ArrayList<Universal> list = Universal.retrieveFromDatabase(cursor);
                            if (list.size() > 0) {

                                universal = list.get(0);
                                loadQuizData(true);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Stored by readIntentExtras and read again by initQuizData.
     */
    public Intent intent;

    /**
     * Set once the record has been fetched from the server; after that, loadQuizData skips the
     * count check.
     */
    private boolean isFetchedFromServer = false;


    /**
     * Marking the screen stopped lets the timer loop exit on its next pass.
     */
    @Override
    public void onDestroy() {

        AppUtils2.dismissLoader();
        super.onDestroy();

        isActivityStopped = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Clears the stopped flag whenever the screen comes back; onPause does not set it.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {

            isActivityStopped = false;
        } catch (Exception e) {

            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Copies the routing values from the intent. A missing record closes the screen, and a present
     * one is checked against the attempt limit straight away.
     */
    public final void readIntentExtras() {

        this.intent = getIntent();
        if (intent != null) {

            try {
                if (intent.hasExtra("id"))
                    contentId = intent.getStringExtra("id");

                if (intent.hasExtra("category")) {
                    // Prefixing with "" turns a null extra into the text "null", so category is
                    // non-empty whenever the key exists.
                    category = "" + intent.getStringExtra("category");
                }

                if (intent.hasExtra("moduleId")) {
                    moduleId = intent.getStringExtra("moduleId");
                }

                isFromNotification = intent.getBooleanExtra("isFromNotification", false);
                isFromNotificationCenter = intent.getBooleanExtra("from_notification_center", false);

                if (intent.hasExtra("universal_object")) {

                    // checkAttemptLimit may replace this with the stored row, so broadcastId is
                    // read afterwards from the refreshed record.
                    universal = intent.getParcelableExtra("universal_object");
                    checkAttemptLimit();
                    broadcastId = universal.getBroadcastID();
                } else {
                    finish();
                    AppUtils.applyExitTransition(this);
                }

            } catch (Exception e) {

                AppLogger.logException(TAG, e);
                finish();
                AppUtils.applyExitTransition(this);
            }

        }
    }
}
