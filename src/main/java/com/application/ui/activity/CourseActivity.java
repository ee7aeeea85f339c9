/*
 * Shows one training course as a list of rows: its attached files, then generated Quiz and
 * Feedback rows. It opens each row in a viewer, an external app or a web screen, and tracks how
 * much of the course is complete. onCreate resets the shared CourseProgressTracker and binds
 * views. Every onResume reloads the Universal record from BroadcastContract, rebuilds the rows and
 * recomputes progress. The first progress pass after onCreate records a baseline; onStop clears
 * the first-load flag, so later resumes compare against that baseline and, on a change, may show a
 * one-time certificate dialog. Likes, attempts, read flags and certificate views are written back
 * through UniversalContentFetcher.insertOrUpdate.
 */
package com.application.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.Course;
import com.application.beans.FileInfo;
import com.application.beans.LanguagesKeySet;
import com.application.beans.MixPanel;
import com.application.beans.QuizQuestion;
import com.application.beans.Universal;
import com.application.ui.view.AttachmentDialog;
import com.application.ui.view.ObservableRecyclerView;
import com.application.ui.view.WrapLinearLayoutManager;
import com.application.utils.ApplicationLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import unnamed.ActionEvent;
import unnamed.AdapterDecorator;
import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.Analytics;
import unnamed.BaseAdapterWrapper;
import unnamed.CertificateDownloadTask;
import unnamed.CourseAdapter;
import unnamed.CourseExitTask;
import unnamed.CourseProgressTracker;
import unnamed.DataCleaner;
import unnamed.FileInfoContract;
import unnamed.ExternalAppLauncher;
import unnamed.ImageUtils;
import unnamed.BroadcastContract;
import unnamed.SnackbarType;
import unnamed.UniversalContentFetcher;

/**
 * Extends TypefaceActivity; the presenter registered in onStart, onReady and the shareText call
 * used by createShareDialog are not declared here, so they come from the inherited type.
 */
public class CourseActivity extends TypefaceActivity {

    private static final String TAG = CourseActivity.class.getSimpleName();

    private ImageView backButton, thumbnailView;
    private Toolbar toolbar;
    private AppCompatTextView titleView, titleLabel;
    private FrameLayout snackbarContainer;
    private WrapLinearLayoutManager layoutManager;
    private ObservableRecyclerView recyclerView;
    private AppCompatTextView progressPercentView, completeView;

    private String title;
    /**
     * Rows shown by the list: one per attached file, then an optional Quiz row and an optional
     * Feedback row, always in that order. This same object is handed to CourseAdapter and put into
     * child-activity intents; loadCourses clears and refills it in place instead of assigning a
     * new list.
     */
    private ArrayList<Course> courses = new ArrayList<>();
    private String category, itemId;
    private Intent launchIntent;
    /**
     * Millisecond timestamps used by the row click handler to drop a click that arrives less than
     * 600 ms after the last accepted one.
     */
    private long lastClickTime, clickTime;
    private int progressLevel = 0;
    private boolean isLiked = false;
    private boolean isRead = false;
    /**
     * Counts are kept as the strings stored in the Universal record; toggleLike parses likeCount,
     * so it must hold an integer before a like or unlike can go through.
     */
    private String likeCount, moduleId, viewCount;
    /**
     * Read state captured from the record the first time it loads and kept on later loads once it
     * is non-empty; updateProgress treats "1" or "true" as already read and sets it to "true"
     * after sending the read action.
     */
    private String readStateValue = null;
    /**
     * Starts true and is set to false by loadCourses when a type-28 row's link contains a
     * particular URL prefix; nothing in this class sets it back to true.
     */
    private boolean mAllowOpen = true;
    private CourseAdapter courseAdapter;
    private boolean isFromNotification = false;
    private AppCompatButton actionButton;
    /**
     * Starts as an empty record. Only training and QuestionBank launches replace it with the
     * parcelable from the intent, and loadUniversalFromDb later swaps in the stored copy when one
     * exists.
     */
    private Universal universal = new Universal();
    /**
     * Together with isFromNotification, decides whether leaving the screen also starts the intent
     * built by AppUtils2.buildNotificationIntent.
     */
    private boolean isFromNotificationCenter = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindViews and bindToolbarViews look up their views.
        setContentView(R.layout.activity_course2);

        // Resets the shared tracker before anything loads: no change flagged, progress and quiz
        // percentage "0", and first-load on, so the first updateProgress pass records a baseline
        // instead of comparing against an old one.
        CourseProgressTracker.getInstance().setChanged(false);
        CourseProgressTracker.getInstance().setProgress("0");
        CourseProgressTracker.getInstance().setQuizPercentage("0");
        CourseProgressTracker.getInstance().setFirstLoad(true);
        onReady();

        // The setup order matters: readIntentExtras supplies itemId, category, moduleId and
        // universal; bindViews finds recyclerView before setupAdapter attaches the adapter; the
        // toolbar is found before initMenuOptions themes it. An exception stops the remaining
        // steps and is only logged.
        try {
            readIntentExtras();
            bindViews();
            setupAdapter();
            bindToolbarViews();
            initMenuOptions();
            setupBackButton();
            setupHook();

            // Event names are built from broadcast ID and title, so ID 42 with title Intro gives
            // "42 - Intro - Open". The FCM Clicked event is added only for notification launches,
            // and nothing is sent when the MixPanel instance is null.
            if (MixPanel.getInstance() != null) {
                if (isFromNotification) {
                    MixPanel.getInstance().actionPerformed(universal.getBroadcastID() + " - " + universal.getTitle() + " - " + "FCM Clicked", null, null, null, "", null, null, null, null, null, null, null, universal.getBroadcastID() + " - " + universal.getTitle() + " - " + "FCM Clicked", AppUtils2.lookupModuleName(universal.getModuleID()), null);

                }
                MixPanel.getInstance().actionPerformed(universal.getBroadcastID() + " - " + universal.getTitle() + " - " + "Open", null, null, null, "", null, null, null, null, null, null, null, universal.getBroadcastID() + " - " + universal.getTitle() + " - " + "Open", AppUtils2.lookupModuleName(universal.getModuleID()), null);
                MixPanel.getInstance().broadcast_click_event(universal.getTitle(), AppUtils2.lookupModuleName(universal.getModuleID()));
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onDestroy() {
        AppUtils2.releaseResources();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.log(TAG, "onNewIntent");
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads the record and rows on every resume, so state written to the database while
            // another screen was in front shows up when the user returns.
            refreshCourseData();

            AppUtils2.isNetworkAvailable();

            // Screen tracking runs after the refresh; if the refresh throws inside its own try it
            // is logged there and tracking still happens.
            Analytics.trackScreen("Course", CourseActivity.this);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    // -------------------------------
    // Intent Handling
    // -------------------------------

    private void readIntentExtras() {
        // When getIntent returns null nothing is read, leaving itemId and category null.
        launchIntent = getIntent();

        if (launchIntent != null) {
            try {
                AppUtils2.logIntentExtras(TAG, launchIntent);

                itemId = launchIntent.getStringExtra("id");
                // Calling toString on a missing category throws here; the catch below then logs
                // the exception and finishes the activity.
                category = launchIntent.getStringExtra("category").toString();

                isFromNotification = launchIntent.getBooleanExtra("isFromNotification", false);

                isFromNotificationCenter = launchIntent.getBooleanExtra("from_notification_center", false);

                moduleId = launchIntent.getStringExtra("moduleId");

                // Both id and category are required, and without them the activity finishes at
                // once. finish only schedules the close, so onCreate still runs its later setup
                // steps afterwards.
                if (TextUtils.isEmpty(itemId) || TextUtils.isEmpty(category)) {
                    finish();
                    AppUtils.applyExitTransition(this);
                    return;
                }

                // Only these two categories carry the full Universal object in the intent; other
                // categories keep the empty record created with the field.
                if (category.equalsIgnoreCase("training") || category.equalsIgnoreCase("QuestionBank")) {
                    universal = launchIntent.getParcelableExtra("universal_object");

                    // The screen-visit event is sent only when the caller passed where it came
                    // from; getIntExtra yields 0 if the extra is not an int.
                    if (launchIntent.hasExtra("comingfrom")) {
                        int mComingFrom = launchIntent.getIntExtra("comingfrom", 0);
                        if (MixPanel.getInstance() != null) {
                            MixPanel.getInstance().screenVisitedDetails(moduleId, universal, mComingFrom);
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
                finish();
                AppUtils.applyExitTransition(this);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsPanel(View view, Menu menu) {
        try {
            // Runs when the options panel is prepared, including after toggleLike asks for the
            // menu to be redone, so the heart icon follows isLiked: filled when liked, outlined
            // otherwise.
            if (isLiked) {
                menu.findItem(R.id.like_menu).setIcon(R.drawable.ic_favorite_white_24dp);
            } else {
                menu.findItem(R.id.like_menu).setIcon(R.drawable.ic_favorite_border_white_24dp);
            }

            // The current icon is wrapped, tinted white and set back on the item so the tint
            // applies to whichever icon was just chosen.
            Drawable wrapDrawable = DrawableCompat.wrap(menu.findItem(R.id.like_menu).getIcon());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this, R.color.white));
            menu.findItem(R.id.like_menu).setIcon(wrapDrawable);

        } catch (Exception e) {
            AppLogger.logException(TAG, e);

        }

        return super.onPrepareOptionsPanel(view, menu);
    }

    // -------------------------------
    // Quiz Score Calculation
    // -------------------------------

    public float getQuizScorePercent() {

        // Quiz score as a whole percentage stored in a float. Both parses sit outside the try, so
        // non-numeric point strings throw NumberFormatException to the caller; a total of 0 or
        // less returns 0.0.
        float mScore = 0.0f;
        int scoredPoint = 0;
        int totalPoint = 0;

        scoredPoint = Integer.parseInt(universal.getPointsScored());
        totalPoint = Integer.parseInt(universal.getPoints());

        if (totalPoint > 0) {
            try {
                // Integer arithmetic runs before the float conversion: 7 of 9 points gives 700 / 9
                // = 77, returned as 77.0.
                mScore = (scoredPoint * 100 / totalPoint);

            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }

        return mScore;
    }

    // -------------------------------
    // Share Dialog
    // -------------------------------
    public AttachmentDialog createShareDialog() {
        // Builds the share dialog from the builder's defaults with the title "Share To ", passing
        // the app_option_menu string to the inherited shareText before the builder is finished.
        String type = getResources().getString(R.string.app_option_menu);

        AttachmentDialog.AttachmentDialogBuilder builder = new AttachmentDialog.AttachmentDialogBuilder(this);

        return shareText(builder.withDefaults().setTitle("Share To "), type).setColumnCount(2131427334).build();
    }

    // -------------------------------
    // UI Binding
    // -------------------------------

    private void bindToolbarViews() {
        // titleView in the toolbar shows the module name looked up from moduleId; the course title
        // goes to titleLabel in updateTitle.
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(2131364338);
        titleView.setText(AppUtils2.lookupModuleName(moduleId));
        backButton = findViewById(R.id.back_button);

        // Making the toolbar the action bar lets it host the menu built in onCreateOptionsMenu.
        setSupportActionBar(toolbar);
    }

    private void bindViews() {
        snackbarContainer = findViewById(R.id.Linear_layout_snackbar_view);
        recyclerView = findViewById(R.id.RecyclerView_module);
        titleLabel = findViewById(R.id.tv_course_title);
        progressPercentView = findViewById(R.id.tv_progress);
        completeView = findViewById(R.id.tv_complete);
        completeView.setText(LanguagesKeySet.getInstance().getApp_course_complete("Complete"));
        // The layout manager is attached here, before setupAdapter assigns the adapter in
        // onCreate.
        layoutManager = new WrapLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        progressLevel = ApplicationLoader.getInstance().getPreferences().getProgressLevel();
        thumbnailView = findViewById(R.id.iv_thumbnail);
        actionButton = findViewById(R.id.button_continue);
        // The continue button is hidden, and no other code in this class changes its visibility.
        actionButton.setVisibility(View.GONE);
    }

    // -------------------------------
    // Quiz Handling
    // -------------------------------

    private boolean canStartQuiz(int position) {
        // Returns false only when the attempt limit is non-zero and the attempt count is positive
        // and has reached it, showing a message first; with limit 3, a count of 3 blocks and a
        // count of 2 passes. Parse failures are logged and fall through to true.
        int mAttemptLimit;

        try {
            universal.getPassingPoints();

            String mAttemptLimitStr = universal.getAttemptLimit();

            String aCount = universal.getAttemptCount();

            universal.getPointsScored();

            mAttemptLimit = Integer.parseInt(mAttemptLimitStr);

            // A limit of 0 places no cap on attempts.
            if (mAttemptLimit == 0) return true;

            if (Integer.parseInt(aCount) > 0 && Integer.parseInt(aCount) >= Integer.parseInt(mAttemptLimitStr)) {
                AppUtils.showMessage(this, LanguagesKeySet.getInstance().getApp_course_quiz_already_attempted("You already attempted " + aCount + " from Attempt Limit " + mAttemptLimitStr));
                return false;

            }


        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return true;
    }

    private boolean canStartFeedback(int position) {
        // Looks at every feedback-type question and keeps the attempt count of the last one found.
        // A positive count shows a message and blocks. With no feedback questions the count stays
        // "0", so feedback may start; errors are logged and also allow the start.
        String count = "0";
        try {
            ArrayList<QuizQuestion> mQuestions = universal.getmArrayListQuestions();
            QuizQuestion quizQuestion = null;

            for (int i = 0; i < mQuestions.size(); i++) {
                quizQuestion = mQuestions.get(i);
                if (quizQuestion.getQuestionType().equalsIgnoreCase("feedback")) {
                    count = quizQuestion.getAttemptCount();
                }
            }

            if (Integer.parseInt(count) > 0) {
                AppUtils.showMessage(this, LanguagesKeySet.getInstance().getApp_course_dialog_feedback_already_attempted("You already attempted feedback!"));
                return false;
            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return true;
    }

    private boolean checkTimeLimit(int position) {

        int timeLimit, scoredPoints = 0;
        String sPoints = "0";

        // The method returns false on every path, so in openActivityForItem the quiz gate comes
        // down to canStartQuiz. A non-numeric time limit is caught and logged.
        try {
            scoredPoints = Integer.parseInt(sPoints);
            timeLimit = Integer.parseInt(universal.getTimeLimit());

            if (timeLimit > 0 && (scoredPoints + 0) >= timeLimit) {
                showTimeLimitExpired(position);
            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return false;
    }



    private void toggleLike() {
        try {
            // Liking adds one to the count ("4" becomes "5") and persists the flag and count to
            // the broadcast row keyed by module and broadcast ID. It then records the like action,
            // posts an ActionEvent and shows the reaction dialog. A non-integer likeCount throws
            // before anything is written.
            if (!isLiked) {
                likeCount = String.valueOf(Integer.parseInt(likeCount) + 1);

                ContentValues values = new ContentValues();
                values.put("_moduleid", universal.getModuleID());
                values.put("_broadcastid", universal.getBroadcastID());
                values.put("_islike", String.valueOf(true));
                values.put("_likecount", likeCount);

                UniversalContentFetcher.getInstance().insertOrUpdate(CourseActivity.this, getContentResolver(), BroadcastContract.CONTENT_URI, values, false, "", null);
                // The flag flips only after the write call returns, so an exception from the write
                // leaves isLiked unchanged.
                isLiked = true;

                DataCleaner.updateContentAction(itemId, moduleId, category, Actions.getInstance().getLike(), "");
                ActionEvent.post(ActionEvent.create(moduleId, category, Actions.getInstance().getLike(), itemId, title));
                showEmojiReactionDialog(this, R.drawable.ic_favorite_white_24dp);

            } else if (isLiked) {
                // Unliking subtracts one but never goes below zero: "3" becomes "2", and "0" stays
                // "0".
                likeCount = String.valueOf((Integer.parseInt(likeCount) - 1 < 0) ? 0 : Integer.parseInt(likeCount) - 1);
                ContentValues values = new ContentValues();
                values.put("_moduleid", universal.getModuleID());
                values.put("_broadcastid", universal.getBroadcastID());
                values.put("_islike", String.valueOf(false));
                values.put("_likecount", likeCount);

                UniversalContentFetcher.getInstance().insertOrUpdate(CourseActivity.this, getContentResolver(), BroadcastContract.CONTENT_URI, values, false, "", null);

                isLiked = false;

                // Unliking undoes the recorded like action; no ActionEvent is posted and no dialog
                // is shown.
                DataCleaner.undoAction(itemId, moduleId, category, Actions.getInstance().getLike(), "");
            }

            // Triggers menu preparation again so the heart icon is redrawn for the new state.
            supportInvalidateOptionsMenu();

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    // -------------------------------
    // File Handling
    // -------------------------------

    private void downloadFile(final int position, final int fileType) {
        try {
            // Offline, only a snackbar error is shown and no download starts.
            if (AppUtils2.isNetworkAvailable()) {

                // The download goes from the row's link to its local path. The size string must
                // parse as a long, or the exception is logged and nothing downloads.
                CertificateDownloadTask downloadTask = new CertificateDownloadTask(CourseActivity.this, false, false, courses.get(position).getmFileLink(), courses.get(position).getmFilePath(), fileType, Long.parseLong(courses.get(position).getmFileSize()), TAG);
                downloadTask.execute(new String[0]);
                downloadTask.setDownloadCallback(new CertificateDownloadTask.DownloadCallback() {

                    @Override
                    public void onDownloadComplete(boolean exists) {

                        // The download can finish after the screen is gone; returning here keeps a
                        // viewer from being started by a destroyed activity.
                        if (isDestroyed()) {
                            return;
                        }

                        // The row opens only if the task reports success and the file is really on
                        // disk; otherwise the user is asked to download again.
                        if (exists && AppUtils2.fileExists(courses.get(position).getmFilePath())) {
                            AppLogger.log(TAG, courses.get(position).getmFilePath());
                            openActivityForItem(fileType, position);
                        } else {
                            AppUtils.showMessage(CourseActivity.this, LanguagesKeySet.getInstance().getApp_please_download_again_by_clicking_download(CourseActivity.this.getResources().getString(R.string.app_please_download_again_by_clicking_download)));
                        }

                    }
                });

            } else {
                AppUtils2.showMessageView(CourseActivity.this, snackbarContainer, LanguagesKeySet.getInstance().getApp_file_not_available(getResources().getString(R.string.app_file_not_available)), SnackbarType.ERROR);
            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

    }

    // -------------------------------
    // WebView
    // -------------------------------

    private void openWebViewSafely(String url, int position) {

        try {
            startWebViewActivity(url, position);

        } catch (Exception e) {
            startWebViewActivity(url, position);
            AppLogger.logException(TAG, e);
        }
    }

    private void startWebViewActivity(String url, int position) {

        try {
            // "category" and "moduleId" are each put twice, and the later put wins, so the web
            // screen receives category "training" and moduleId set to the module ID rather than
            // itemId.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("category", category);
            intent.putExtra("moduleId", itemId);
            intent.putExtra("activityTitle", "scorm");
            intent.putExtra("link", url);
            intent.putParcelableArrayListExtra("course", courses);
            intent.putExtra("position", position);
            intent.putExtra("category", "training");
            intent.putExtra("moduleId", moduleId);
            intent.putExtra("universal_object", universal);
            startActivity(intent);
            AppUtils.applyEnterTransition(this);

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    // -------------------------------
    // Activity Routing
    // -------------------------------

    private void openActivityForItem(int fileType, int position) {

        try {
            clearPendingState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean isRead = true;
        try {
            Intent intent = null;

            // Routes by the type code from AppUtils2.getTypeCode. 0 goes to the image viewer, 1 to
            // video, 2 to audio, 4 to a PDF screen, 11 to QuizActivity and 10 to FeedbackActivity.
            // 3, 5 and 6 open a document in an external app, and 27 and 28 open the web screen.
            // Any other code leaves intent null and nothing starts.
            switch (fileType) {
                case 0:
                    intent = new Intent(this, ImageFullScreenActivity.class);
                    ArrayList<FileInfo> mList = new ArrayList<FileInfo>();
                    // The image viewer gets a one-item list holding this row's FileInfo.
                    mList.add(courses.get(position).getFileInfo());
                    intent.putExtra("object", mList);
                    intent.putExtra("position", 0);
                    intent.putExtra("moduleId", moduleId);
                    intent.putExtra("category", AppUtils2.lookupModuleName("" + moduleId));
                    break;

                case 1:
                    intent = new Intent(this, VideoFullScreenActivity.class);
                    intent.putExtra("path", courses.get(position).getmFilePath());
                    intent.putExtra("filelink", courses.get(position).getmFileLink());
                    intent.putExtra("filesize", courses.get(position).getmFileSize());
                    intent.putExtra("time", 0);
                    intent.putExtra("fileid", courses.get(position).getmFileID());
                    // ishideseekbar is true while the row is still unread.
                    intent.putExtra("ishideseekbar", !courses.get(position).isRead());
                    intent.putExtra("id", itemId);
                    intent.putExtra("moduleId", moduleId);
                    intent.putExtra("category", category);
                    break;

                case 2:
                    intent = new Intent(this, AudioFullScreenActivity.class);
                    intent.putExtra("path", courses.get(position).getmFilePath());
                    intent.putExtra("filelink", courses.get(position).getmFileLink());
                    intent.putExtra("filesize", courses.get(position).getmFileSize());
                    intent.putExtra("time", 0);
                    intent.putExtra("fileid", courses.get(position).getmFileID());
                    intent.putExtra("ishideseekbar", !courses.get(position).isRead());
                    intent.putExtra("id", itemId);
                    intent.putExtra("moduleId", moduleId);
                    intent.putExtra("category", category);
                    intent.putExtra("position", 0);
                    intent.putExtra("course", courses);
                    break;

                case 4:
                    // Uses the renderer screen when AppUtils reports support; otherwise it uses
                    // the fallback viewer, which also receives the path under its own extra key.
                    if (AppUtils.isPdfRendererSupported()) {
                        intent = new Intent(this, PdfRendererActivity.class);
                        intent.putExtra("id", itemId);
                        intent.putExtra("category", category);
                        intent.putExtra("moduleId", moduleId);
                        intent.putExtra("path", courses.get(position).getmFilePath());
                        intent.putExtra("filelink", courses.get(position).getmFileLink());
                        intent.putExtra("filesize", courses.get(position).getmFileSize());
                    } else {
                        intent = new Intent(this, PdfViewerActivity.class);
                        intent.putExtra("id", itemId);
                        intent.putExtra("category", category);
                        intent.putExtra("moduleId", moduleId);
                        intent.putExtra("path", courses.get(position).getmFilePath());
                        intent.putExtra("net.sf.andpdf.extra.PDFFILENAME", courses.get(position).getmFilePath());
                    }

                    break;

                case 11:
                    isRead = true;
                    // Counts the file rows that come before the quiz. With 3 files plus Quiz and
                    // Feedback rows there are 5 rows and the last is Feedback, so indexes 0 to 2
                    // are checked, and isRead stays true only if all of them are read.
                    int mQuestionLength = courses.size() - 1;

                    if (courses.get(courses.size() - 1).getmName().equalsIgnoreCase("Feedback"))
                        mQuestionLength = courses.size() - 2;

                    for (int iIndex = 0; iIndex < mQuestionLength; iIndex++) {
                        isRead = isRead && courses.get(iIndex).isRead();
                    }

                    // The quiz screen is prepared only when canStartQuiz allows it and
                    // checkTimeLimit returns false; otherwise intent stays null and nothing
                    // starts.
                    if (canStartQuiz(position) && !checkTimeLimit(position)) {
                        intent = new Intent(this, QuizActivity.class);
                        intent.putExtra("category", "training");
                        intent.putExtra("id", itemId);
                        intent.putExtra("moduleId", moduleId);
                    }
                    break;

                case 10:
                    isRead = true;
                    // Covers every row except the last, which is the Feedback row when feedback
                    // exists, because addQuizAndFeedbackItems appends it last.
                    for (int iIndex = 0; iIndex < courses.size() - 1; iIndex++) {
                        isRead = isRead && courses.get(iIndex).isRead();
                    }

                    if (canStartFeedback(position)) {
                        intent = new Intent(this, FeedbackActivity.class);
                        intent.putExtra("category", "training");
                        intent.putExtra("id", itemId);
                        intent.putExtra("moduleId", moduleId);
                    }

                    break;

                // Office documents open through ExternalAppLauncher rather than an intent. The item is
                // marked read even when the local file is absent.
                case 3:

                    if (AppUtils2.fileExists(courses.get(position).getmFilePath())) {
                        ExternalAppLauncher.open(this, courses.get(position).getmFilePath(), "application/msword", "com.microsoft.office.officehubrow");
                    }
                    markFileRead(position);
                    break;

                case 5:

                    if (AppUtils2.fileExists(courses.get(position).getmFilePath())) {
                        ExternalAppLauncher.open(this, courses.get(position).getmFilePath(), "application/vnd.ms-powerpoint", "com.microsoft.office.officehubrow");
                    }
                    markFileRead(position);
                    break;

                case 6:
                    if (AppUtils2.fileExists(courses.get(position).getmFilePath())) {
                        ExternalAppLauncher.open(this, courses.get(position).getmFilePath(), "application/vnd.ms-excel", "com.microsoft.office.officehubrow");
                    }
                    markFileRead(position);
                    break;

                case 27:
                case 28:

                    // Both web type codes open the row's URL the same way, with no local file
                    // check.
                    openWebViewSafely(courses.get(position).getmURL(), position);
                    break;
            }

            // Extras shared by every intent-based case are added last and overwrite earlier ones:
            // the image viewer's "position" 0 becomes the row index, and "category" becomes
            // "training" for all of them.
            if (intent != null) {

                // putParcelableArrayListExtra requires Course to be Parcelable; the whole row list
                // goes with every opened screen.
                intent.putParcelableArrayListExtra("course", courses);
                intent.putExtra("position", position);
                intent.putExtra("universal_object", universal);
                intent.putExtra("category", "training");
                intent.putExtra("moduleId", moduleId);
                startActivity(intent);
            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void setupBackButton() {
        try {
            // The on-screen back arrow runs the same exit steps as onBackPressed and the home menu
            // item. It finishes with the exit transition, reopens the notification target when
            // launched from a notification or the notification center, then starts CourseExitTask
            // with the rows.
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                    AppUtils.applyExitTransition(CourseActivity.this);

                    try {
                        if (isFromNotification || isFromNotificationCenter) {
                            Intent intent = AppUtils2.buildNotificationIntent(CourseActivity.this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID(), isFromNotificationCenter, isFromNotification);
                            startActivity(intent);
                        }

                        CourseExitTask.create(CourseActivity.this, universal, courses, 0, moduleId).start();
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }

                }

            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

    }

    @Deprecated
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // Every dialog id yields the share dialog.
        return createShareDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The like item is hidden only when stats hiding is enabled and the record asks to hide
        // stats; otherwise it stays visible.
        if (AppUtils.isStatsHidingEnabled()) {
            try {

                MenuItem menuItem = menu.findItem(R.id.like_menu);
                if (menuItem != null) {
                    if (universal.getHideStatsView()) {
                        menuItem.setVisible(false);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first, then the notification target and CourseExitTask are
        // started, as in the other two exit paths.
        super.onBackPressed();
        try {
            if (isFromNotification || isFromNotificationCenter) {
                Intent intent = AppUtils2.buildNotificationIntent(CourseActivity.this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID(), isFromNotificationCenter, isFromNotification);
                startActivity(intent);
            }
            CourseExitTask.create(CourseActivity.this, universal, courses, 0, moduleId).start();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            AppUtils.applyExitTransition(this);
            try {
                if (isFromNotification || isFromNotificationCenter) {
                    Intent intent = AppUtils2.buildNotificationIntent(CourseActivity.this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID(), isFromNotificationCenter, isFromNotification);
                    startActivity(intent);
                }
                CourseExitTask.create(CourseActivity.this, universal, courses, 0, moduleId).start();
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
            return true;

        } else if (id == R.id.like_menu) {
            // Likes are ignored for a null or archived record, but the item still counts as
            // handled.
            if (universal != null && !universal.getIsArchived()) {
                toggleLike();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregister in onStop.
        presenter.register(CourseActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing first-load here makes every later onResume compare progress with the recorded
        // baseline instead of recording a new one.
        CourseProgressTracker.getInstance().setFirstLoad(false);
        presenter.unregister(CourseActivity.this);
    }

    // -------------------------------
    // Attempt Logic
    // -------------------------------

    private void showTimeLimitExpired(int position) {
        try {
            // Counts the expired attempt with score "0" before any message is chosen.
            saveAttempt(position, "0");

            String message = LanguagesKeySet.getInstance().getApp_course_time_limit_for_quiz_is_up(getResources().getString(R.string.app_course_time_limit_for_quiz_is_up));

            // canStartQuiz reads the in-memory record, which saveAttempt does not update, so it
            // sees the attempt count from before this save. It may also show its own
            // already-attempted message.
            if (canStartQuiz(position)) {
                message = LanguagesKeySet.getInstance().getApp_course_time_limit_for_quiz_is_up_your_quiz_timer_will_restart_in_your_next_attempt(
                        "Time Limit for Quiz is Up! Your quiz timer will restart in your next attempt.");

            }

            AppUtils.showMessage(this, message);

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    // -------------------------------
    // Data Persistence
    // -------------------------------

    private void saveCertificateViewed() {
        try {
            // Marks the certificate dialog as viewed both on the in-memory record and in the
            // stored broadcast row keyed by module and broadcast ID.
            universal.setIsViewedCertificateDialog("1");

            ContentValues values = new ContentValues();
            values.put("_moduleid", universal.getModuleID());
            values.put("_broadcastid", universal.getBroadcastID());
            values.put("_isviewedcertificatedialog", "1");

            UniversalContentFetcher.getInstance().insertOrUpdate(this, getContentResolver(), BroadcastContract.CONTENT_URI, values, false, "", null);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void saveAttempt(int position, String points) {
        try {
            // Only training courses record attempts, and the stored points are replaced with the
            // given value.
            if (category.equalsIgnoreCase("training")) {

                // The new count is one more than the stored count, capped at the limit: stored 2
                // with limit 3 gives 3, and stored 3 with limit 3 stays 3. If the limit does not
                // parse, the count is not capped.
                int mAttemptCount = Integer.parseInt(universal.getAttemptCount()) + 1;
                int mAttemptLimit;

                try {
                    mAttemptLimit = Integer.parseInt(universal.getAttemptLimit());
                    if (mAttemptCount > mAttemptLimit) {
                        mAttemptCount = mAttemptLimit;
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }


                ContentValues values = new ContentValues();
                values.put("_attemptcount", String.valueOf(mAttemptCount));
                values.put("_pointsscored", points);
                values.put("_moduleid", universal.getModuleID());
                values.put("_broadcastid", universal.getBroadcastID());

                UniversalContentFetcher.getInstance().insertOrUpdate(this, getContentResolver(), BroadcastContract.CONTENT_URI, values, false, "", null);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void markFileRead(int position) {
        try {
            // Only training courses are handled. The file's read flag is written first, keyed by
            // file ID.
            if (category.equalsIgnoreCase("training")) {
                ContentValues values = new ContentValues();
                values.put("_fileid", courses.get(position).getmFileID());
                values.put("_isread", String.valueOf(true));

                UniversalContentFetcher.getInstance().insertOrUpdate(this, getContentResolver(), FileInfoContract.CONTENT_URI, values, false, "", null);

                // The view action and the analytics events are skipped for archived or null
                // records.
                if (universal != null && !universal.getIsArchived()) {
                    // hasAccess receives the row's read state from before this call, because
                    // setRead(true) comes last.
                    if (hasAccess(courses.get(position).isRead())) {
                        DataCleaner.updateFileAction(courses.get(position).getmFileID(), Actions.getInstance().getView(), "1");

                    }

                    if (MixPanel.getInstance() != null) {
                        MixPanel.getInstance().actionPerformed(courses.get(position).getmFileID() + "" + " " + "File Opened", null, null, null, courses.get(position).getmName(), courses.get(position).getmFileID(), courses.get(position).getmFileType(), null, null, null, null, null, universal.getTitle(), AppUtils2.lookupModuleName(moduleId), null);
                        MixPanel.getInstance().file_click_event(courses.get(position).getmFileType(), AppUtils2.lookupModuleName(moduleId), universal.getTitle(), "File Opened");
                    }
                }

                // Marking the in-memory row read lets updateProgress count it on its next pass
                // without waiting for a reload.
                courses.get(position).setRead(true);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void setupHook() {

    }

    private void clearPendingState() {
    }

    // -------------------------------
    // UI Update Methods
    // -------------------------------

    private void refreshCourseData() {
        // The record is reloaded before loadCourses builds rows from it, and the rows exist before
        // updateProgress counts them. setupAdapter is skipped when no rows were built.
        try {
            loadUniversalFromDb();
            loadCourses();

            if (courses.size() > 0) {
                setupAdapter();
            }

            updateProgress();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void loadUniversalFromDb() {
        try {
            // When a stored row matches this module and broadcast, the first match replaces the
            // in-memory record; otherwise the current one is kept. The cursor is closed in finally
            // even if retrieval throws.
            if (universal != null) {
                Cursor cursor = getContentResolver().query(BroadcastContract.CONTENT_URI, null, "_moduleid=? AND _broadcastid=?", new String[]{universal.getModuleID(), universal.getBroadcastID()}, null);

                try {
                    if (cursor != null && cursor.getCount() > 0) {
                        universal = Universal.retrieveFromDatabase(cursor).get(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Title, counts and like and read flags are copied from whichever record is
                // current, then the title label is refreshed.
                title = universal.getTitle();
                viewCount = universal.getViewCount();
                isLiked = universal.getIsLike();
                isRead = universal.getIsRead();

                if (TextUtils.isEmpty(readStateValue)) {
                    readStateValue = String.valueOf(universal.getIsRead());
                }

                likeCount = universal.getLikeCount();

                updateTitle();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void addQuizAndFeedbackItems() {
        int quizAttemptCount = 0;
        int feedbackAttemptCount = 0;
        int questionLimit = 0;
        boolean hasQuiz = false, hasFeedback = false;

        // Appends at most one Quiz row and one Feedback row after the file rows. Any non-feedback
        // question adds Quiz, and any feedback question adds Feedback, with Quiz always first.
        // Each generated row has file ID "0" and no path, link or URL.
        ArrayList<QuizQuestion> questions = universal.getmArrayListQuestions();
        QuizQuestion question = null;

        for (int iIndex = 0; iIndex < questions.size(); iIndex++) {
            question = questions.get(iIndex);

            if (question.getQuestionType().equalsIgnoreCase("feedback")) {
                // With several feedback questions, the attempt count of the last one wins.
                feedbackAttemptCount = Integer.parseInt(question.getAttemptCount());
                hasFeedback = true;
            } else {
                hasQuiz = true;
            }
        }

        if (hasQuiz) {
            Course course = new Course();
            course.setmModuleID(universal.getModuleID());
            course.setmBroadcastID(universal.getBroadcastID());
            course.setmFileID("0");
            course.setmName("Quiz");
            course.setmFilePath(null);
            course.setmFileLink(null);
            course.setmURL(null);
            course.setmFileType("quiz");

            // These parses throw on non-numeric values; the exception passes to loadCourses, which
            // logs it, and neither generated row is added.
            questionLimit = Integer.parseInt(universal.getAttemptLimit());
            quizAttemptCount = Integer.parseInt(universal.getAttemptCount());

            // The Quiz row counts as read once it has been attempted at least once.
            if (quizAttemptCount > 0) {
                course.setRead(true);
            } else {
                course.setRead(false);
            }

            // Status read by showCompletionDialogs: 0 means no state, 1 not passed with attempts
            // left, 2 not passed with attempts used up, and 3 passed or completed.
            course.setIsNoActionAttemptsInHandExhaustPass(0);

            int scorePoints = Integer.parseInt(universal.getPassingPoints());
            int totalScore = Integer.parseInt(universal.getPointsScored());
            int totalPoints = Integer.parseInt(universal.getPoints());

            // With passing points 0 or less, the status is 3 when the course is read. With a score
            // below passing, it is 2 when a limit exists and attempts reached it, else 1; passing
            // 6, scored 4 and limit 2 give 2 after 2 attempts and 1 after one. With a score at or
            // above passing, it is 3 once attempted.
            if (scorePoints <= 0) {
                if (universal.getIsRead()) {
                    course.setIsNoActionAttemptsInHandExhaustPass(3);
                }
            } else if (totalScore < scorePoints) {

                if (totalScore < scorePoints) {
                    if (questionLimit > 0 && quizAttemptCount >= questionLimit) {
                        course.setIsNoActionAttemptsInHandExhaustPass(2);
                    } else {
                        course.setIsNoActionAttemptsInHandExhaustPass(1);
                    }
                }

            } else {
                if (quizAttemptCount > 0) {
                    course.setIsNoActionAttemptsInHandExhaustPass(3);
                }
            }

            float score = 0;

            if (totalPoints > 0) {
                try {
                    // Uses the same integer arithmetic as getQuizScorePercent: 8 of 10 points
                    // gives 80, shown as "(Score: 80%)" with the localized label.
                    score = (totalScore * 100 / totalPoints);
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }

            // The score label appears only after an attempt and when the total is positive.
            if (quizAttemptCount > 0 && totalPoints > 0) {
                course.setmQuizScorePer("(" + LanguagesKeySet.getInstance().getApp_course_score("Score") + ": " + String.format(Locale.ENGLISH, "%.0f", score) + "%)");
            }

            this.courses.add(course);
        }

        if (hasFeedback) {
            Course course2 = new Course();
            course2.setmModuleID(universal.getModuleID());
            course2.setmBroadcastID(universal.getBroadcastID());
            course2.setmFileID("0");
            course2.setmName("Feedback");
            course2.setmFilePath(null);
            course2.setmFileLink(null);
            course2.setmURL(null);
            course2.setmFileType("feedback");

            // The Feedback row counts as read once attempted, and its status stays 0.
            if (feedbackAttemptCount > 0) {
                course2.setRead(true);
            } else {
                course2.setRead(false);
            }

            course2.setIsNoActionAttemptsInHandExhaustPass(0);

            this.courses.add(course2);
        }
    }

    private void loadCourses() {
        try {
            // Cleared first so that each resume rebuilds the rows rather than appending
            // duplicates.
            courses.clear();

            Course course = null;
            ArrayList<FileInfo> files = universal.getmArrayListFileInfo();
            FileInfo info = null;

            for (int iIndex = 0; iIndex < files.size(); iIndex++) {
                info = files.get(iIndex);

                course = new Course();
                course.setmModuleID(info.getModuleID());
                course.setmBroadcastID(info.getBroadcastID());
                course.setmFileID(info.getFileID());
                course.setRead(info.getIsRead());
                course.setmName(info.getName());
                // The path used by fileExists checks and as the download target comes from
                // getRemoteURLPath, while the link and URL both come from getRemoteURL.
                course.setmFilePath(info.getRemoteURLPath());
                course.setmFileLink(info.getRemoteURL());
                course.setmURL(info.getRemoteURL());
                course.setmFileType(info.getType());
                course.setmFileSize(info.getSize());
                course.setFileInfo(info);
                course.setIsNoActionAttemptsInHandExhaustPass(0);

                this.courses.add(course);

                try {
                    // A failure in this check is caught per row, so the remaining rows still load.
                    if (AppUtils2.getTypeCode(course.getmFileType()) == 28) {

                        if (course.getmFileLink().contains("https://moodle")) {
                            mAllowOpen = false;
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }

            // Generated rows are added after every file row, so they always sit at the end of the
            // list.
            addQuizAndFeedbackItems();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void initMenuOptions() {
        try {
            progressLevel = ApplicationLoader.getInstance().getPreferences().getProgressLevel();
            // The toolbar theme is applied after setSupportActionBar has run in bindToolbarViews.
            ImageUtils.getInstance((CourseActivity.this)).applyToolbarTheme(CourseActivity.this, CourseActivity.this, toolbar);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void updateTitle() {
        try {
            titleLabel.setText(title);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void updateProgress() {
        try {
            // isQuiz marks a row with type code 11 (routed to QuizActivity), and isQuizz one with
            // code 10 (routed to FeedbackActivity).
            boolean isQuizz = false;
            int courseCount = 0;
            float courseCompleted = 0;

            boolean isQuiz = false;

            if (courses != null) {
                for (int iIndex = 0; iIndex < courses.size(); iIndex++) {
                    if (courses.get(iIndex).isRead()) {
                        courseCompleted++;
                    }

                    int type = AppUtils2.getTypeCode(courses.get(iIndex).getmFileType());
                    if (type == 11) {
                        isQuiz = true;
                    } else if (type == 10) {
                        isQuizz = true;
                    }
                }
            }
            courseCount = courses != null ? courses.size() : 0;

            float progressVal;
            // With no rows the label reads "0%" and progress stays 0, skipping all tracker
            // updates.
            if (courseCount == 0) {
                progressPercentView.setText("0" + "%");
                progressVal = 0;
            } else {
                // Progress is the read share of all rows, rounded half up and capped at 100: 2 of
                // 3 read gives 66.67, rounded to 67. courseCompleted is a float, so the division
                // keeps its fraction.
                progressVal = BigDecimal.valueOf(courseCompleted * 100 / courseCount).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();

                if (progressVal > 100) {
                    progressVal = 100;
                }

                String value = String.valueOf(progressVal);

                if (value.contains(".")) {

                    // The float's text always has a decimal part, such as "67.0", so the text
                    // before the last dot is kept: "67".
                    value = value.substring(0, value.lastIndexOf("."));
                }

                progressPercentView.setText(value + "%");

                // With a feedback item, the stored progress counts one more completed item
                if (isQuizz) {
                    // With 3 of 4 rows read and a Feedback row, the label shows 75% while the
                    // value stored and compared is (3 + 1) * 100 / 4 = 100.
                    progressVal = BigDecimal.valueOf((courseCompleted + 1) * 100 / courseCount).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();

                    if (progressVal > 100) {
                        progressVal = 100;
                    }
                }

                // The first load records the baseline progress, for example "75.0", and the quiz
                // percentage when a quiz row exists.
                if (CourseProgressTracker.getInstance().isFirstLoad()) {
                    CourseProgressTracker.getInstance().setProgress("" + progressVal);
                    AppLogger.log(TAG, CourseProgressTracker.getInstance().getProgress() + " Setting progress >>>>>");

                    if (isQuiz) {
                        CourseProgressTracker.getInstance().setQuizPercentage("" + getQuizScorePercent());
                        AppLogger.log(TAG, CourseProgressTracker.getInstance().getQuizPercentage() + " Setting Q percentage >>>>>");
                    }
                } else {
                    // Later passes compare strings in the same float format, so a change in the
                    // rounded progress or the quiz percentage sets the changed flag.
                    if (!CourseProgressTracker.getInstance().getProgress().equalsIgnoreCase("" + progressVal)) {
                        CourseProgressTracker.getInstance().setChanged(true);
                        AppLogger.log(TAG, CourseProgressTracker.getInstance().getProgress() + " Changed detected progress >>>>>" + progressVal);
                    }

                    if (isQuiz && !CourseProgressTracker.getInstance().getQuizPercentage().equalsIgnoreCase("" + getQuizScorePercent())) {
                        CourseProgressTracker.getInstance().setChanged(true);
                        AppLogger.log(TAG, CourseProgressTracker.getInstance().getQuizPercentage() + " Changed detected quiz>>>>>" + getQuizScorePercent());
                    }
                }
            }

            // The read action and stored read flag are sent when progress reaches 100, the course
            // has no quiz row and the read has not been synced yet. The click handler resets
            // isReadSynced, so a later completion can send them again.
            if (progressVal >= 100 && !isQuiz && !DataCleaner.isReadSynced) {

                if (readStateValue == null) {
                    readStateValue = "";
                }

                // hasAccess receives whether the read state was already recorded as "1" or "true".
                if (hasAccess(readStateValue.equalsIgnoreCase("1") || readStateValue.equalsIgnoreCase(Boolean.TRUE.toString()))) {
                    DataCleaner.updateContentAction(itemId, moduleId, category, Actions.getInstance().getRead(), "");

                    readStateValue = Boolean.TRUE.toString();
                }

                DataCleaner.isReadSynced = true;

                ContentValues values = new ContentValues();
                // The broadcast row is keyed here by moduleId and itemId from the intent, not by
                // the record's own IDs.
                values.put("_moduleid", moduleId);
                values.put("_broadcastid", itemId);
                values.put("_isread", String.valueOf(true));

                UniversalContentFetcher.getInstance().insertOrUpdate(this, getContentResolver(), BroadcastContract.CONTENT_URI, values, false, "", null);

            }

            // Dialogs are considered only after the first load and only after a change; the new
            // progress becomes the next baseline before the dialogs run.
            if (!CourseProgressTracker.getInstance().isFirstLoad() && CourseProgressTracker.getInstance().isChanged()) {
                CourseProgressTracker.getInstance().setProgress("" + progressVal);
                showCompletionDialogs(progressVal, isQuiz);
            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void setupAdapter() {
        try {
            // The first call creates CourseAdapter on the rows list and hooks row clicks. Later
            // calls only request a full rebind through updateListItem(-1, true).
            if (courseAdapter == null) {
                courseAdapter = new CourseAdapter(CourseActivity.this, courses);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setHasFixedSize(false);

                RecyclerView.Adapter adapter = courseAdapter;

                // When adapter animation is enabled, the list holds CourseAdapter wrapped in
                // BaseAdapterWrapper and then AdapterDecorator.
                if (AppUtils.isAdapterAnimationEnabled()) {
                    BaseAdapterWrapper mRVTouchHelper = new BaseAdapterWrapper(adapter);
                    AdapterDecorator mRVTouchHelperDecor = new AdapterDecorator(mRVTouchHelper);
                    adapter = mRVTouchHelperDecor;
                    recyclerView.setAdapter(adapter);

                } else {
                    recyclerView.setAdapter(courseAdapter);
                }

                // The click listener is set on the inner courseAdapter whichever adapter the list
                // holds.
                setItemClickListener();

            } else {
                updateListItem(-1, true);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void updateListItem(final int position, final boolean isUpdate) {
        try {
            // new Handler() uses the calling thread's looper, so the notify runs after the current
            // pass. A position with update changes one item; -1 with update changes every item; a
            // position above 0 without update removes one item; otherwise every item is changed if
            // any exist.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (position != -1 && isUpdate) {
                            if (recyclerView.getAdapter().getItemCount() >= position) {
                                recyclerView.getAdapter().notifyItemChanged(position);
                            }
                        } else if (position == -1 && isUpdate) {
                            recyclerView.getAdapter().notifyItemRangeChanged(0, courseAdapter.getItemCount());
                        } else if (position != -1 && !isUpdate) {
                            if (recyclerView.getAdapter().getItemCount() >= position && position > 0) {
                                recyclerView.getAdapter().notifyItemRemoved(position);
                            }
                        } else if (courseAdapter.getItemCount() > 0) {
                            recyclerView.getAdapter().notifyItemRangeChanged(0, courseAdapter.getItemCount());
                        }
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void setItemClickListener() {
        try {
            if (courseAdapter != null) {
                courseAdapter.setOnItemClickListener(new CourseAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {

                        try {
                            clickTime = System.currentTimeMillis();
                            // Ignore clicks that follow the last handled one too quickly
                            if ((clickTime - lastClickTime) < 600L) {
                                return;
                            }
                            lastClickTime = clickTime;
                        } catch (Exception e) {
                            AppLogger.logException(TAG, e);
                        }

                        try {
                            // Reset so the next time progress reaches 100, updateProgress sends
                            // the read action again.
                            DataCleaner.isReadSynced = false;
                            // Only the row itself reacts. Quiz, feedback and web rows open
                            // directly. File rows open the local copy if present, otherwise they
                            // are downloaded first.
                            if (view.getId() == R.id.ll_row_chapter) {
                                int fileType = AppUtils2.getTypeCode(courses.get(position).getmFileType());

                                if (fileType == 11 || fileType == 10 || fileType == 28 || fileType == 27) {
                                    openActivityForItem(fileType, position);
                                } else {
                                    if (AppUtils2.fileExists(courses.get(position).getmFilePath())) {
                                        AppLogger.log(TAG, "Offline Mode Exists " + courses.get(position).getmFilePath());
                                        openActivityForItem(fileType, position);

                                    } else {
                                        downloadFile(position, fileType);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            AppLogger.logException(TAG, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

    }

    public void scaleViewShakeHorizontal(final View v) {
        // Shakes the view sideways over one second with swings shrinking from 25 to 15 to 6 pixels
        // each way, ending back at offset 0.
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f);
        anim.setDuration(1000);
        anim.start();
    }

    private void showCompletionDialogs(float progress, boolean canShowQuiz) {

        // Shows at most one celebration dialog, for a course with a certificate whose dialog has
        // not been viewed, marking it viewed and clearing the change flag first. Without a quiz
        // row the course-completed text is used. With one, the quiz text is used, only if the
        // attempt-tag preference is on and the Quiz row's status is 3.
        String congLabel = LanguagesKeySet.getInstance().getApp_course_dialog_congo_title(getResources().getString(R.string.app_course_dialog_congo_title));
        String completionFailed = LanguagesKeySet.getInstance().getApp_course_dialog_failed_title(getResources().getString(R.string.app_course_dialog_failed_title));

        String notCertifiedExhauseAttemps = LanguagesKeySet.getInstance().getApp_course_dialog_not_clear_quiz_exhausted_attempts(getResources().getString(R.string.app_course_dialog_not_clear_quiz_exhausted_attempts));

        String notClearQuiz = LanguagesKeySet.getInstance().getApp_course_dialog_not_clear_quiz(getResources().getString(R.string.app_course_dialog_not_clear_quiz));

        String clearQuiz = LanguagesKeySet.getInstance().getApp_course_dialog_clear_quiz(getResources().getString(R.string.app_course_dialog_clear_quiz));

        String completedQuiz = LanguagesKeySet.getInstance().getApp_course_dialog_completed_quiz(getResources().getString(R.string.app_course_dialog_completed_quiz));

        String completedCourse = LanguagesKeySet.getInstance().getApp_course_dialog_completed_course(getResources().getString(R.string.app_course_dialog_completed_course));

        String clearquizCeritificate = LanguagesKeySet.getInstance().getApp_course_dialog_clear_quiz_with_certificate(getResources().getString(R.string.app_course_dialog_clear_quiz_with_certificate));

        String completedCourseCertificate = LanguagesKeySet.getInstance().getApp_course_dialog_completed_course_with_certificate(getResources().getString(R.string.app_course_dialog_completed_course_with_certificate));

        AppLogger.log(TAG, "Attempt tag " + ApplicationLoader.getInstance().getPreferences().isAttemptTagEnabled());
        AppLogger.log(TAG, "Attempt tag  mProgress :" + progress);
        AppLogger.log(TAG, "Attempt tag  PassingPercentage :" + universal.getCertificatePassingPercentage());
        AppLogger.log(TAG, "Attempt tag IsViewedCertificateDialog :" + universal.getIsViewedCertificateDialog());
        AppLogger.log(TAG, "Attempt tag PassingPoints :" + universal.getPassingPoints());
        AppLogger.log(TAG, "Attempt tag PointsScored :" + universal.getPointsScored());
        AppLogger.log(TAG, "Attempt tag Got Points :" + universal.getPoints());
        AppLogger.log(TAG, "Attempt tag FeedbacksCount :" + universal.getFeedbacksCount());

        boolean canShowCertificate;

        // A passing percentage of 0 or more means a certificate exists. A non-numeric value throws
        // out of this method to updateProgress, which logs it.
        if (Integer.parseInt(universal.getCertificatePassingPercentage()) > -1) {
            canShowCertificate = true;
        } else {
            canShowCertificate = false;
        }

        if ((canShowQuiz)) {

            if (!ApplicationLoader.getInstance().getPreferences().isAttemptTagEnabled()) {
                return;
            }

            try {
                float scorePoints;
                if (courses != null) {
                    for (int iIndex = 0; iIndex < courses.size(); iIndex++) {

                        // Only rows with type code 11 named "Quiz", the name given to the
                        // generated quiz row, are examined.
                        if (AppUtils2.getTypeCode(courses.get(iIndex).getmFileType()) == 11) {

                            Course course = courses.get(iIndex);

                            if (course.getmName().equalsIgnoreCase("Quiz")) {

                                AppLogger.log(TAG, "CODE " + course.getIsNoActionAttemptsInHandExhaustPass());
                                // Statuses 1 and 2 show nothing, 3 may show the certificate, and 4
                                // does nothing. Any other value, including the default 0, throws
                                // IllegalStateException, which the catch below prints.
                                switch (course.getIsNoActionAttemptsInHandExhaustPass()) {
                                    case 1:
                                    case 2:
                                        break;

                                    case 3:

                                        if (canShowCertificate && !universal.getIsViewedCertificateDialog()) {
                                            scorePoints = Float.valueOf(universal.getCertificatePassingPercentage());

                                            float quizScorePercent = getQuizScorePercent();
                                            AppLogger.log(TAG, "Quiz percentage : " + quizScorePercent);
                                            AppLogger.log(TAG, "Quiz passing percentage : " + scorePoints);
                                            AppLogger.log(TAG, CourseProgressTracker.getInstance().getQuizPercentage());

                                            // Whichever way the quiz score compares with the
                                            // passing percentage, an unviewed dialog is recorded
                                            // as viewed and the change flag cleared before the
                                            // dialog is shown; an already viewed one moves on to
                                            // the next row.
                                            if (quizScorePercent >= scorePoints) {

                                                // The tracker holds the quiz percentage as float
                                                // text such as "77.0", which Float.valueOf parses
                                                // back.
                                                if (Float.valueOf(CourseProgressTracker.getInstance().getQuizPercentage()) >= scorePoints) {
                                                    if (!universal.getIsViewedCertificateDialog()) {
                                                        saveCertificateViewed();
                                                        CourseProgressTracker.getInstance().setChanged(false);
                                                    } else {
                                                        continue;
                                                    }
                                                } else {
                                                    if (!universal.getIsViewedCertificateDialog()) {
                                                        saveCertificateViewed();
                                                        CourseProgressTracker.getInstance().setChanged(false);
                                                    } else {
                                                        continue;
                                                    }
                                                }
                                            } else {

                                                if (!universal.getIsViewedCertificateDialog()) {
                                                    saveCertificateViewed();
                                                    CourseProgressTracker.getInstance().setChanged(false);
                                                } else {
                                                    continue;
                                                }
                                            }

                                            showCelebrationDialog(congLabel, clearquizCeritificate, R.drawable.ic_nocourse_illu, true, false);
                                        }

                                        break;
                                    case 4:
                                        break;

                                    default:
                                        throw new IllegalStateException("Unexpected value: " + course.getIsNoActionAttemptsInHandExhaustPass());
                                }
                            }
                        }
                    }
                }
            } catch (Resources.NotFoundException nfe) {
                nfe.printStackTrace();
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Without a quiz row, the completed-course certificate message is shown once, under
            // the same viewed check.
            if (canShowCertificate && !universal.getIsViewedCertificateDialog()) {
                saveCertificateViewed();
                CourseProgressTracker.getInstance().setChanged(false);
                showCelebrationDialog(congLabel, completedCourseCertificate, R.drawable.ic_nocourse_illu, true, false);
            }
        }
    }

    private void showCelebrationDialog(String title, String message, int icon, boolean celebrate, boolean animateIcon) {

        // Display size places the confetti: on a 1080 by 1920 screen the left emitter sits at x
        // 108 and the right at 922 (972 minus 50), both at y 672.
        Display mDisplay = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        mDisplay.getSize(size);
        int width = size.x;
        int height = size.y;

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(CourseActivity.this);
        final View mView = getLayoutInflater().inflate(R.layout.layout_card_view_certificate, null);
        builder.setView(mView);
        // The dialog cannot be cancelled, so it closes only through the close button or the
        // 5-second timer below.
        builder.setCancelable(false);

        final TextView closeBtn = (AppCompatTextView) mView.findViewById(R.id.btn_close);
        final ImageView certificateImg = (ImageView) mView.findViewById(R.id.iv_certificate);

        final TextView mTitle = (TextView) mView.findViewById(R.id.tv_title);
        final TextView mMessage = (TextView) mView.findViewById(R.id.tv_message);

        mTitle.setText(title);
        mMessage.setText(message);

        final KonfettiView viewKonfettiLeft = mView.findViewById(R.id.viewKonfetti_left);
        final KonfettiView viewKonfettiRight = mView.findViewById(R.id.viewKonfetti_right);

        // This caller passes animateIcon false, so the certificate image is not shaken.
        if (animateIcon)
            scaleViewShakeHorizontal(certificateImg);

        if (celebrate) {
            // Each emitter streams 50 particles per second for 1000 ms, in all directions, with
            // particles living 3000 ms and fading out.
            viewKonfettiLeft.build().addColors(Color.RED, Color.BLUE)
                    .setDirection(0, 359).setSpeed(1f, 5f).setFadeOutEnabled(true).setTimeToLive(3000)
                    .addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE).addSizes(new Size(12, 5f))
                    .setPosition((width * 0.1f), height * .35f).streamFor(50, 1000);

            viewKonfettiRight.build().addColors(Color.RED, Color.BLUE)
                    .setDirection(0, 359).setSpeed(1f, 5f).setFadeOutEnabled(true).setTimeToLive(3000)
                    .addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE).addSizes(new Size(10, 5f))
                    .setPosition(((width * 0.9f) - 50), (height * 0.35f)).streamFor(50, 1000);

            viewKonfettiLeft.setVisibility(View.VISIBLE);
            viewKonfettiRight.setVisibility(View.VISIBLE);
        }

        final AlertDialog dialog = builder.create();

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confetti is reset before dismissing. The isShowing check lets both the button
                // and the timer run without dismissing twice.
                viewKonfettiLeft.reset();

                viewKonfettiRight.reset();

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });

        // The window animation and transparent background are set before show so they apply to
        // this showing.
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        final Handler handler = new Handler();
        // Auto-closes after 5 seconds; if the close button already dismissed the dialog, only the
        // confetti reset runs again.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                viewKonfettiLeft.reset();

                viewKonfettiRight.reset();

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

        }, 5 * 1000);
    }

}
