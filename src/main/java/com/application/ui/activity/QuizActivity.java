/*
 * Runs one quiz attempt on screen: it reads the quiz object and its identifiers from the launching
 * intent, drops feedback questions, and reloads the quiz from the local provider and then the
 * network until the expected question count is present. It then shows the questions in a ViewPager
 * driven by Next, Previous and Submit buttons. Answers are written into the shared questions list
 * through updateAnswer. On submit, calculateScore fills score, totalScore and incorrectQuestions;
 * the answers are then posted by SubmitQuizTask or queued offline, and openScoreScreen records the
 * attempt and hands over to the score screen. A background thread counts elapsedSeconds up to
 * timeLimit and forces a timed-out submit, and the category string decides which tables and
 * payload builders every step uses.
 */
package com.application.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.CompletionListener;
import com.application.beans.Course;
import com.application.beans.LanguagesKeySet;
import com.application.beans.MixPanel;
import com.application.beans.QuizQuestion;
import com.application.beans.QuizScorePagerInfo;
import com.application.beans.Universal;
import com.application.ui.materialdialog.StyledDialog;
import com.application.ui.view.CirclePageIndicator;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AnnouncementsContract;
import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.AssessmentContract;
import unnamed.ContentRequester;
import unnamed.DataCleaner;
import unnamed.ErrorMessageHelper;
import unnamed.ImageUtils;
import unnamed.LoadingDialog;
import unnamed.QuestionContract;
import unnamed.QuizContract;
import unnamed.QuizPagerAdapter;
import unnamed.QuizTimeContract;
import unnamed.ServerApi;
import unnamed.SessionManager;
import unnamed.SnackbarType;
import unnamed.TrainingContract;
import unnamed.TrainingQuizContract;
import unnamed.UniversalContentFetcher;
import unnamed.BroadcastContract;

/**
 * Most state is held in public fields that the lifecycle methods, the click handlers, the timer
 * thread and the submit task all read and write, so the order in which onCreate fills them
 * matters.
 */
public class QuizActivity extends BaseActivity 
{
	public AppCompatTextView questionCounter, timerView;
	public AppCompatButton actionButton, previousButton;
	public FrameLayout rootLayout, bannerLayout;
	public LinearLayout bottomLayout,footerLayout;
	public CirclePageIndicator pageIndicator;
	public ViewPager viewPager;
	public AppCompatTextView titleView, questionTitle, descriptionView;
	public ImageView closeButton;
	public Toolbar toolbar;
	/**
	 * Stays null until calculateScore builds it, so openScoreScreen must only run after a score
	 * has been calculated, which submitQuiz does before either submit path.
	 */
	public ArrayList<QuizScorePagerInfo> incorrectQuestions;

	/**
	 * Both values are in seconds, because the timer thread adds one to elapsedSeconds per
	 * one-second sleep; a timeLimit of 0 means showQuiz never starts the timer.
	 */
	public int timeLimit = 0, elapsedSeconds = 0;

	/**
	 * Parsed from the quiz in loadQuiz; openScoreScreen reads it to decide whether correct answers
	 * are revealed, where zero or a negative value means they never are.
	 */
	public int attemptLimit = 0;

	/**
	 * Guards against a second submit while one is in flight; the SubmitQuizTask constructor sets
	 * it and onPostExecute clears it, and the offline path sets and clears it around its own save.
	 */
	public boolean isSubmitting = false;

	/**
	 * Once true, loadQuiz shows whatever questions it has without comparing counts again, which
	 * ends the database-to-network-to-database recursion.
	 */
	private boolean isFetchedFromServer = false;

	/**
	 * Used by submitQuiz to drop any submit that comes less than two seconds after the last
	 * accepted one.
	 */
	public long lastClickTime, currentClickTime;

	public QuizPagerAdapter pagerAdapter;
	public ViewPager.OnPageChangeListener pageChangeListener;
	public boolean timerRunning;
	/**
	 * isLiked is flipped by toggleLike; initialLike keeps the value the quiz had when it was
	 * loaded.
	 */
	public boolean initialLike = true, isLiked = false;
	public Handler timerHandler;
	public Thread timerThread;
	public String userId;
	public ArrayList<Course> courses;
	public Intent intent;
	/**
	 * category is compared ignoring case against "training", "QuestionBank", "quiz_module" and
	 * "mobcast" to choose tables and payloads; quizType is only set for the first two.
	 */
	public String quizId, category, moduleId, quizType, title, description, likeCount, viewCount, authorName,
			sentDate, sentTime;
	/**
	 * Stays -1 unless a training or QuestionBank intent carries a position; it is passed through
	 * unchanged to the score screen.
	 */
	public int position = -1;
	/**
	 * Milliseconds; startTime is taken at the end of onCreate and endTime when a submit is
	 * accepted, and their difference goes into the answer payload.
	 */
	public long startTime = 0, endTime = 0;
	/**
	 * score and totalScore are rebuilt from scratch by calculateScore; timeTaken is copied from
	 * elapsedSeconds just before a payload is built.
	 */
	public int score=0, timeTaken=0, totalScore=0, colorTheme=0;
	public boolean isRead;
	public Universal quiz = new Universal();
	public ArrayList<QuizQuestion> questions = new ArrayList<>();

	public static final String TAG = QuizActivity.class.getSimpleName();

	/**
	 * Must run after setupToolbar and bindViews, because the listeners are attached to closeButton
	 * and to the buttons those methods look up.
	 */
	public final void setupListeners() {
		initButtons();
		setClickListeners();
	}

	/**
	 * The listener is created fresh on each call and attached by setupPager, so it must exist
	 * before the pager adapter is wired up.
	 */
	public final void createPageChangeListener() {
		try {
			pageChangeListener = new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// ViewPager reports zero-based pages while refreshQuestionView expects a
					// one-based number, so page 0 is shown as "Question 1".
					refreshQuestionView(position + 1);

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			};
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}

	}

	/**
	 * Runs on the SubmitQuizTask background thread and returns the raw server response text, or an
	 * error or null that isSuccessResponse then judges.
	 */
	public final String getSubmitResponse(ArrayList<QuizQuestion> questions) {
		try {
			AppUtils2.startOfflineSync(QuizActivity.this, 108);
			timeTaken = elapsedSeconds;
			// A score above the total is turned into an error response before the attempt count is
			// raised, so onPostExecute shows that message unless the time is up.
			if (score > totalScore)
				return ErrorMessageHelper.buildErrorResponse("Please try again!").toString();
			// Raised before the payload is built so that the attempt number sent to the server is
			// the new one.
			incrementAttemptCount();
			if (category.equalsIgnoreCase("training") ||
					category.equalsIgnoreCase("QuestionBank")) {
				// Training and QuestionBank share the payload builder and endpoint with
				// quiz_module; all three carry the attempt count, moduleId and elapsed
				// milliseconds.
				JSONObject jsonObject = ErrorMessageHelper.buildQuizAnswers(questions, String.valueOf(score),
						String.valueOf(timeTaken), String.valueOf(quiz.getAttemptCount()),
						moduleId, endTime - startTime);
				return ServerApi.sendRequest(1, "https://quiz.example/api/question/answers", jsonObject, TAG, null, null);
			} else if (category.equalsIgnoreCase("quiz_module")) {
				JSONObject jsonObject = ErrorMessageHelper.buildQuizAnswers(questions, String.valueOf(score),
						String.valueOf(timeTaken), String.valueOf(quiz.getAttemptCount()),
						moduleId, (endTime - startTime));
				return ServerApi.sendRequest(1, "https://quiz.example/api/question/answers", jsonObject, TAG, null, null);
			} else if (category.equalsIgnoreCase("mobcast")) {
				// Mobcast answers carry only the questions, score and time taken, and are sent
				// with no URL.
				JSONObject jsonObject = ErrorMessageHelper.buildMobcastAnswers(questions, String.valueOf(score),
						String.valueOf(timeTaken));
				return ServerApi.sendRequest(1, null, jsonObject, TAG, null, null);
			}
			// Any other category sends nothing and returns null.
			return null;
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
		return null;

	}

	@Override
	public void onBackPressed() {

		// Finishing the activity here leads to onDestroy, which sets activityDestroyed; that flag
		// is what ends the timer loop.
		super.onBackPressed();
		try {
			// Opened from a notification, leaving the quiz starts the screen built by
			// buildNotificationIntent for the same module and group, instead of just going back.
			if (fromNotification) {
				startActivity(AppUtils2.buildNotificationIntent(QuizActivity.this,
						category, moduleId, quiz.getGroupType(), quiz.getGroupID(), quiz.getTagID(), false, fromNotification));
			} else
				AppUtils.applyExitTransition(this);
			// The interrupt only cuts the current one-second sleep short; the timer loop catches
			// it and keeps counting until activityDestroyed is set or the limit is reached.
			timerThread.interrupt();
			timerThread = null;
			finish();
			AppUtils.applyExitTransition(this);
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * The steps are ordered: extras fill quizId, category and quiz before anything uses them,
	 * views are bound before listeners and before loadQuiz can call showQuiz, and startTime is
	 * taken only after the synchronous part of loading.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz);

		onReady();

		readIntentExtras();
		setupToolbar();
		bindViews();
		setupListeners();
		initFromIntent();
		applyTheme();
		SessionManager.getInstance().checkSession();
		startTime = Calendar.getInstance().getTimeInMillis();
	}


	@Override
	public void onDestroy()
	{
		// Dismisses any loader still shown by a network fetch or a submit before the window goes
		// away.
		AppUtils2.dismissLoader();
		super.onDestroy();
		// The timer thread checks this flag on each tick and stops counting once it is set.
		activityDestroyed = true;
	}

	public boolean activityDestroyed = false;

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		// The toolbar home item takes the same exit path as the close button, including the
		// notification redirect and the timer interrupt.
		if (itemId == android.R.id.home)
		{
			finish();
			AppUtils.applyExitTransition(this);
			try {
				if (fromNotification) {
					startActivity(AppUtils2.buildNotificationIntent(QuizActivity.this,
							category, moduleId, quiz.getGroupType(), quiz.getGroupID(), quiz.getTagID(), false, fromNotification));
				} else
					AppUtils.applyExitTransition(this);
				timerThread.interrupt();
				timerThread = null;
				finish();
				AppUtils.applyExitTransition(this);
			} catch (Exception e) {
				AppLogger.logException(TAG, e);
			}

			return true;
		}
		else if (itemId == R.id.action_like)
		{
			// Likes on archived quizzes are ignored, but the item is still reported as handled.
			if (quiz != null && !quiz.getIsArchived())
				toggleLike();

			return true;
		}
		else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The time used is persisted every time the screen leaves the foreground, not only on
		// submit.
		saveTimeUsed();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Cleared again so that a timer started after a resume is not stopped at once.
			activityDestroyed = false;
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	// Views available from onCreate
	public final void bindViews() {
		// Each lookup expects the id to exist in activity_quiz; the labels use localized strings
		// with the bundled resource as fallback.
		rootLayout = (FrameLayout) findViewById(R.id.layoutRoot);
		questionTitle = (AppCompatTextView) findViewById(R.id.textQuestionTitle);
		// The pager opens on its first page without an onPageSelected call, so the title is preset
		// to question 1 here.
		questionTitle.setText(LanguagesKeySet.getInstance().getApp_question(getResources().getString(R.string.app_question)) + " 1");
		questionCounter = (AppCompatTextView) findViewById(R.id.questionCounter);
		descriptionView = (AppCompatTextView) findViewById(R.id.textDescription);
		footerLayout = (LinearLayout) findViewById(R.id.layoutFooter);
		bottomLayout = (LinearLayout) findViewById(R.id.layoutBottom);
		bannerLayout = (FrameLayout) findViewById(R.id.fragmentBanner);
		timerView = (AppCompatTextView) findViewById(R.id.countdownText);
		actionButton = (AppCompatButton) findViewById(R.id.buttonAction);
		previousButton = (AppCompatButton) findViewById(R.id.buttonBack);
		// The button text doubles as its mode: the click handler compares it with the localized
		// Next and Submit labels to decide what to do.
		actionButton.setText(LanguagesKeySet.getInstance().getApp_next(getResources().getString(R.string.app_next)));
		previousButton.setText(LanguagesKeySet.getInstance().getApp_previous(getResources().getString(R.string.app_previous)));
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
	}

	/**
	 * Read from the "isFromNotification" extra; every exit path checks it to decide whether to
	 * open the notification target screen.
	 */
	public boolean fromNotification;

	/**
	 * Needs both quizId and category from readIntentExtras; without them the screen is finished
	 * and no loading starts.
	 */
	public final void initFromIntent() {

		if (TextUtils.isEmpty(quizId) || TextUtils.isEmpty(category)) {

			finish();
			AppUtils.applyExitTransition(this);
		} else {
			// Only training and QuestionBank get a quizType and the course list and position;
			// those values are used later by saveTimeUsed and the score screen.
			if (category.equalsIgnoreCase("training")) {
				quizType = "quiz";
				courses = intent.getParcelableArrayListExtra("course");
				position = intent.getIntExtra("position", -1);
			} else if (category.equalsIgnoreCase("QuestionBank")) {
				quizType = "questionbank";
				courses = intent.getParcelableArrayListExtra("course");
				position = intent.getIntExtra("position", -1);
			}
			// Always starts from the local database path; loadQuiz moves on to the network only if
			// the counts still differ.
			loadQuiz(false);
		}
	}

	/**
	 * Only the title is set here; closeButton is looked up so that setClickListeners can attach to
	 * it later.
	 */
	public final void setupToolbar() {
		try {
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			titleView = (AppCompatTextView) findViewById(R.id.text_title);
			titleView.setText(LanguagesKeySet.getInstance().getApp_quiz("Program Assessment"));
			closeButton = (ImageView) findViewById(R.id.imageClose);
			// Makes the toolbar the action bar, so the home and like menu items arrive through
			// onOptionsItemSelected.
			setSupportActionBar(toolbar);
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * Feedback questions are dropped before counting. If the filtered list does not match the
	 * expected count, the quiz is reloaded. Called with false, it reads the local database and
	 * then calls itself with true. Called with true, it fetches from the network and calls itself
	 * with false when the data arrives; after that fetch the count is not checked again. A
	 * non-numeric time or attempt limit throws, and the catch then leaves the quiz unshown.
	 */
	public final void loadQuiz(boolean fromServer) {
		try {
			questions.clear();
			// The metadata is copied again on every pass, so after quiz is replaced by a database
			// or network copy these fields describe the new object.
			title = quiz.getTitle();
			description = quiz.getDescription();
			isLiked = quiz.getIsLike();
			initialLike = quiz.getIsLike();
			likeCount = quiz.getLikeCount();
			viewCount = quiz.getViewCount();
			authorName = quiz.getBy();
			sentDate = quiz.getSentDate();
			sentTime = quiz.getSentTime();
			isRead = quiz.getIsRead();
			// Limits arrive as strings; these are the parses the method comment warns about.
			timeLimit = Integer.parseInt(quiz.getTimeLimit());
			attemptLimit = Integer.parseInt(quiz.getAttemptLimit());
			questions.clear();
			ArrayList<QuizQuestion> questionsList = quiz.getmArrayListQuestions();
			// Filtering happens before the count check, so feedback questions are never paged or
			// scored.
			for (int iQuestionCounter = 0; iQuestionCounter < questionsList.size(); iQuestionCounter++) {
				QuizQuestion question = questionsList.get(iQuestionCounter);
				if (!question.getQuestionType().equalsIgnoreCase("Feedback")) {
					questions.add(question);
				}
			}

			// if question size is equal to questions count or question
			// size is 0
			int questionCount = Integer.parseInt(quiz.getQuestionsCount());
			// If the quiz declares 5 questions and 5 non-feedback ones are present, it is shown at
			// once; if only 3 are present it is shown only after a network copy has arrived, and a
			// declared count of 0 shows it straight away.
			if (questionCount == 0 || questions.size() == questionCount || isFetchedFromServer) {
				showQuiz();
			} else {
				// if from server fetch all the questions
				if (fromServer) {
					// check for network first
					if (AppUtils2.isNetworkAvailable()) {
						// fetch the questions
						ContentRequester.getInstance().fetchContent(QuizActivity.this, quiz.getModuleID(),
								quiz.getBroadcastID(), quiz.getGroupType(), quiz.getGroupID()
								, quiz.getTagID(), true, "", "", true, "Loading...",
								new CompletionListener() {

									@Override
									public void onCompleteAction(ArrayList<Universal> response, int noOfRecords, int totalRecords, boolean nextPageFlag) {
										// Dismisses the loader that fetchContent was asked to show
										// with the "Loading..." text.
										AppUtils2.dismissLoader();
										// reload quiz
										if (response.size() > 0) {
											quiz = response.get(0);
											// Set before recursing so that the next pass shows the
											// quiz even if the counts still differ.
											isFetchedFromServer = true;
											loadQuiz(false);
										}
									}
								}, true);
					} else {

						// quit the activity
						Toast.makeText(
								QuizActivity.this,
								LanguagesKeySet.getInstance().getApp_check_your_internet_connection(getString(R.string.app_check_your_internet_connection)),
								Toast.LENGTH_SHORT).show();
						// Without a network connection the screen closes after a toast, since the
						// quiz cannot be completed.
						finish();
					}
				} else {
					// fetch from database and try by fetching form server
					Cursor cursor = getContentResolver().query(
							BroadcastContract.CONTENT_URI,
							null,
							"_moduleid=? AND _broadcastid=?",
							new String[]{quiz.getModuleID(),
									quiz.getBroadcastID()}, null);

					// A stored row with the same module and broadcast id replaces quiz, and
					// loadQuiz(true) checks its counts first, so a complete local copy is shown
					// without any network call.
					if (cursor != null && cursor.getCount() > 0) {
						ArrayList<Universal> response = Universal
								.retrieveFromDatabase(cursor);
						if (response.size() > 0) {
							// put the data
							quiz = response.get(0);
							// load from server
							loadQuiz(true);

						}
					}
					// The cursor is closed whether or not a row was found.
					if (cursor != null)
						cursor.close();
				}
			}
		} catch (Exception e) {
			AppLogger.logException(TAG, e);

		}
	}

	/**
	 * Called with the answer chosen for a question; the first question whose id matches ignoring
	 * case gets both the value and the id, and an unknown id leaves the list untouched.
	 */
	public void updateAnswer(String questionId, String answerId, String answer) {
		AppLogger.log(TAG, "QID: " + questionId + " questionID:" + questionId + " answerID:" + answerId + " answer:" + answer);
		try {
			for (int iCounter = 0; iCounter < questions.size(); iCounter++) {
				if (questionId.equalsIgnoreCase(questions.get(iCounter).getQuestionID())) {
					questions.get(iCounter).setUserAnswerValue(answer);
					questions.get(iCounter).setUserAnswerId(answerId);
					return;
				}
			}
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * Proceeds only on a success response, an offline save or a time-out; any other response is
	 * ignored here because onPostExecute has already shown its message.
	 */
	public final void openScoreScreen(String response, boolean offline, boolean timeUp) {
		try {

			if (AppUtils2.isSuccessResponse(response) || offline || timeUp) {

				// The returned count is the stored attempt count for training and QuestionBank and
				// 0 for every other category.
				int attemptCount = recordAttempt(/* correct questions */0,
						String.valueOf(score), timeUp);
				// start Quiz Score activity
				Intent intent = new Intent(QuizActivity.this,
						QuizScoreActivity.class);
				intent.putExtra("timeTaken", String.valueOf(timeTaken));
				intent.putExtra("training", category.equalsIgnoreCase("training"));
				intent.putExtra("QuestionBank", category.equalsIgnoreCase("QuestionBank"));
				intent.putExtra("points", String.valueOf(score));
				intent.putExtra("totalPoints", String.valueOf(totalScore));
				intent.putExtra("total", String.valueOf(questions.size()));
				// incorrectQuestions was built by calculateScore earlier in the same submit.
				intent.putExtra("totalInCorrect", String.valueOf(incorrectQuestions.size()));
				intent.putExtra("quizInCorrect", incorrectQuestions);
				intent.putExtra("isFromNotification", fromNotification);
				intent.putExtra("category", category);
				intent.putExtra("moduleId", moduleId);
				intent.putParcelableArrayListExtra("course", courses);
				intent.putExtra("position", position);
				intent.putExtra("universal_object", quiz);
				AppLogger.log(TAG, "mAttemptLimit " + attemptLimit);
				AppLogger.log(TAG, "currentAttempt " + attemptCount);

				// negative attempt limit: never show correct answers
				if (attemptLimit < 0) {
					intent.putExtra("showCorrectAnswer", false);
					AppLogger.log(TAG, "showCorrectAnswer false");
				}
				// if attemptLimit is 0: infinite, never show correct answer
				else if (attemptLimit == 0) {
					intent.putExtra("showCorrectAnswer", false);
					AppLogger.log(TAG, "showCorrectAnswer false");
				}
				// if equal show correct answer
				else if (attemptCount <= attemptLimit) {
					if (attemptCount == attemptLimit) {
						intent.putExtra("showCorrectAnswer", true);
						AppLogger.log(TAG, "showCorrectAnswer true");
					} else {
						intent.putExtra("showCorrectAnswer", false);
						AppLogger.log(TAG, "showCorrectAnswer false");
					}
				} else if (attemptCount > attemptLimit) {
					intent.putExtra("showCorrectAnswer", true);
					AppLogger.log(TAG, "showCorrectAnswer true");
				}
				startActivity(intent);
				AppUtils.applyEnterTransition(this);
				// Finishing after starting the score screen keeps Back from returning to a
				// submitted quiz.
				finish();
			}
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}

	}


	/**
	 * Only training and QuestionBank attempts are recorded; the method reads the count
	 * incrementAttemptCount has already raised and returns it, or 0 when nothing is recorded or
	 * the parse fails.
	 */
	public final int recordAttempt(int score, String pointsScored, boolean isTimedOut) {

		int retVal = 0;
		try {
			if (category.equalsIgnoreCase("training") ||
					category.equalsIgnoreCase("QuestionBank")) {

				// current attempt count
				retVal = Integer.parseInt(quiz.getAttemptCount());
				// update the points scored in this questions
				quiz.setPointsScored(String.valueOf(pointsScored));
				quiz.setIsRead(true);

				// Each provider write has its own catch, so a failed broadcast update does not
				// stop the question update or the action logging.
				try {

					// save the new count
					ContentValues values = new ContentValues();
					values.put("_attemptcount",
							String.valueOf(retVal));
					values.put("_pointsscored",
							pointsScored);
					values.put("_isread",
							String.valueOf(true));
					values.put("_moduleid",
							quiz.getModuleID());
					values.put("_broadcastid",
							quiz.getBroadcastID());

					UniversalContentFetcher.getInstance().insertOrUpdate(QuizActivity.this,
							getContentResolver(), BroadcastContract.CONTENT_URI,
							values, false, "", null);

				} catch (Exception e) {
					AppLogger.logException(TAG, e);
				}

				// update assessment
				try {
					// save the new count
					ContentValues values = new ContentValues();
					values.put("_attemptcount",
							String.valueOf(retVal));
					values.put("_moduleid",
							quiz.getModuleID());
					values.put("_broadcastid",
							quiz.getBroadcastID());
					// Reads the first question's type, so it needs a non-empty question list; an
					// empty one throws into this inner catch.
					values.put("_questiontype",
							questions.get(0).getQuestionType());

					UniversalContentFetcher.getInstance().insertOrUpdate(QuizActivity.this,
							getContentResolver(), QuestionContract.CONTENT_URI,
							values, false, "", null);

				} catch (Exception e) {

					AppLogger.logException(TAG, e);
				}

				// Archived quizzes are updated locally but log no actions and send no analytics
				// events.
				if (quiz != null && !quiz.getIsArchived()) {
					// mark action attempted
					DataCleaner.updateContentAction(quizId, moduleId,
							category, Actions.getInstance()
									.getAttempt(),
							String.valueOf(retVal));
					// mark as read if not read
					if (hasAccess(isRead)) {
						DataCleaner.updateContentAction(quizId, moduleId,
								category, Actions
										.getInstance()
										.getRead(), String
										.valueOf(retVal));
					}
					// A timed-out submit logs a separate time-out action and its own analytics
					// events, then falls through to the regular attempted events.
					if (isTimedOut) {
						// mark action as timeout, if the quiz time is up
						DataCleaner.updateContentAction(quizId, moduleId,
								category, Actions.getInstance()
										.getTimeOut(), String
										.valueOf(retVal));

						// The analytics singleton may be null, so every event is sent only after
						// checking it.
						if (MixPanel.getInstance() != null)
							MixPanel
									.getInstance()
									.actionPerformed(
											"Time Out",
											null,
											null,
											null,
											null,
											null,
											null,
											null,
											quiz.getTitle()
													+ " - Time Out - "
													+ String.valueOf(retVal),
											String.valueOf(attemptLimit),
											quiz.getTitle()
													+ " - Time Out - "
													+ pointsScored
													+ " - "
													+ String.valueOf(retVal),
											null, quiz.getTitle(),
											AppUtils2
													.lookupModuleName(moduleId),
											null);
						if (MixPanel.getInstance() != null) {
							MixPanel.getInstance().quizFeedBackAttemptedEvent(
									AppUtils2.lookupModuleName(moduleId), quiz.getTitle(),
									"Time Out");
						}

					}

					if (MixPanel.getInstance() != null)
						MixPanel
								.getInstance()
								.actionPerformed(
										"Course Attempted",
										null,
										null,
										null,
										null,
										null,
										null,
										null,
										quiz.getTitle()
												+ " - "
												+ pointsScored
												+ " - "
												+ String.valueOf(retVal),
										String.valueOf(attemptLimit),
										quiz.getTitle()
												+ " - "
												+ pointsScored
												+ " - "
												+ String.valueOf(retVal),
										null,
										quiz.getTitle(),
										AppUtils2
												.lookupModuleName(moduleId), null);
					if (MixPanel.getInstance() != null) {
						MixPanel.getInstance().quizFeedBackAttemptedEvent(
								AppUtils2.lookupModuleName(moduleId), quiz.getTitle(),
								"Course Attempted");
					}
				}

			}

		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
		return retVal;
	}

	/**
	 * Stores elapsedSeconds as text for the current quiz; it only updates an existing row and
	 * never inserts one, so quizzes without a stored row keep nothing.
	 */
	public final void saveTimeUsed() {
		try {
			Cursor cursor = null;

			ContentValues values = new ContentValues();

			// handle for training or assessment

			if (category.equalsIgnoreCase("training") ||
					category.equalsIgnoreCase("QuestionBank")) {
				// The query only checks that a row exists; its columns are never read.
				cursor = getContentResolver().query(
						TrainingQuizContract.CONTENT_URI,
						null,
						"_training_quiz_id=? AND _training_type=?",
						new String[]{quizId, quizType}, null);
				if (cursor != null && cursor.getCount() > 0) {

					cursor.moveToFirst();
					values.put(
							"_training_quiz_time_used",
							String.valueOf(elapsedSeconds));
					AppLogger.log(TAG,
							"saveTimeUsedInQuiz " + elapsedSeconds);
					getContentResolver()
							.update(TrainingQuizContract.CONTENT_URI,
									values,
									"_training_quiz_id=? AND _training_type=?",
									new String[]{quizId, quizType});
				}
			} else if (category.equalsIgnoreCase("quiz_module")) {
				cursor = getContentResolver().query(
						QuizTimeContract.CONTENT_URI,
						null,
						"_quiz_id=? AND _quiz_type=?",
						new String[]{quizId, quizType}, null);
				if (cursor != null && cursor.getCount() > 0)
				{

					cursor.moveToFirst();
					values.put(
							"_quiz_question_time_used",
							String.valueOf(elapsedSeconds));
					AppLogger.log(TAG,
							"saveTimeUsedInQuiz " + elapsedSeconds);
					getContentResolver()
							.update(QuizTimeContract.CONTENT_URI,
									values,
									"_quiz_id=? AND _quiz_type=?",
									new String[]{quizId, quizType});
				}
			}

			// One cursor variable serves both branches, so a single close covers whichever query
			// ran.
			if (cursor != null)
				cursor.close();

		} catch (Exception e) {
			AppLogger.logException(TAG, e);

		}
	}

	/**
	 * Runs once the question list is final; setupPager needs the filtered questions, and the timer
	 * starts only for quizzes with a time limit.
	 */
	public final void showQuiz() {
		try {
			// check if the description is not empty
			if (!TextUtils.isEmpty(description))
				descriptionView.setText(description);

			setupPager();

			// start the timer
			if (timeLimit != 0) {
				startTimer();
			}

			// Forces the options menu to be rebuilt now that the quiz and its like state are
			// known.
			supportInvalidateOptionsMenu();

			// make description scrollable
			enableScrolling();
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	public final void enableScrolling() {
		try {
			descriptionView.setMovementMethod(new ScrollingMovementMethod());
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * All three listeners depend on views found in bindViews and setupToolbar, so this must not
	 * run earlier.
	 */
	public final void setClickListeners() {
		try {
			actionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						// check the string
						if (actionButton
								.getText()
								.toString()
								.equalsIgnoreCase(
										LanguagesKeySet
												.getInstance()
												.getApp_next(getResources().getString(R.string.app_next)))) {
							// The Next label advances one page; from the last page the label has
							// already changed to Submit, so the pager is never pushed past its
							// end.
							setPagerItem(viewPager.getCurrentItem() + 1);

						} else if (actionButton.getText().toString()
								.equalsIgnoreCase(
										LanguagesKeySet.getInstance().getApp_submit(
												getResources().getString(R.string.app_submit)
										))) {
							// validate the questions
							submitQuiz(false);
						}
					} catch (Exception e) {
						// Clears the guard if the click handling throws, so the user can try to
						// submit again.
						isSubmitting = false;
						AppLogger.logException(TAG, e);
					}
				}
			});

			previousButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// On the first page this asks for page -1, which ViewPager clamps to 0, and
					// the button is hidden there anyway.
					setPagerItem(viewPager.getCurrentItem() - 1);
				}
			});

			// Closing takes the same exit path as Back and the toolbar home item.
			closeButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
							AppUtils.applyExitTransition(QuizActivity.this);
							try {
								if (fromNotification) {
									startActivity(AppUtils2.buildNotificationIntent(QuizActivity.this,
											category, moduleId, quiz.getGroupType(),
											quiz.getGroupID(), quiz.getTagID(), false, fromNotification));
								} else
									AppUtils.applyExitTransition(QuizActivity.this);
								timerThread.interrupt();
								timerThread = null;
								finish();
								AppUtils.applyExitTransition(QuizActivity.this);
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
	 * Flips the like state of the current quiz, writes it with the new count to the table for its
	 * category, and logs or undoes the like action.
	 */
	public final void toggleLike() {
		try {

			if (!isLiked) {

				ContentValues values = new ContentValues();

				// increment count
				likeCount = String.valueOf(Integer.parseInt(likeCount) + 1);

				// Each category keeps its like flag and count in its own table and columns, and
				// rows are matched by quizId.
				if (category.equalsIgnoreCase("training")) {
					values.put("_training_is_like", "true");
					values.put("_training_seen_no",
							likeCount);

					getContentResolver().update(TrainingContract.CONTENT_URI,
							values, "_training_id=?",
							new String[]{quizId});
				} else if (category.equalsIgnoreCase("mobcast")) {
					values.put("_mobcast_is_like", "true");
					values.put("_mobcast_seen_no",
							likeCount);

					getContentResolver().update(
							AnnouncementsContract.CONTENT_URI,
							values,
							"_mobcast_id=?",
							new String[]{quizId});
				} else if (category.equalsIgnoreCase("quiz_module")) {
					// update the quiz
					values.put("_quiz_is_like", "true");
					values.put("_quiz_seen_no",
							likeCount);

					getContentResolver().update(
							QuizContract.CONTENT_URI,
							values,
							"_quiz_id=?",
							new String[]{quizId});
				} else if (category.equalsIgnoreCase("QuestionBank")) {
					// update the assessments
					values.put("_assessment_is_like",
							"true");
					values.put("_assessment_seen_no",
							likeCount);

					getContentResolver().update(
							AssessmentContract.CONTENT_URI,
							values,
							"_assessment_id=?",
							new String[]{quizId});

				}

				// set isLiked flag
				isLiked = true;

				// logAction
				DataCleaner.updateContentAction(quizId, moduleId,
						category, Actions.getInstance()
								.getLike(), "");

			} else if (isLiked) {
				ContentValues values = new ContentValues();

				// decrement count
				likeCount = String
						.valueOf(Integer
								.parseInt(likeCount) - 1 < 0 ? 0
								: Integer.parseInt(likeCount) - 1);

				if (category.equalsIgnoreCase("training")) {
					values.put("_training_is_like",
							"false");
					values.put("_training_seen_no",
							likeCount);

					getContentResolver().update(TrainingContract.CONTENT_URI,
							values, "_training_id=?",
							new String[]{quizId});
				} else if (category.equalsIgnoreCase("mobcast")) {
					values.put("_mobcast_is_like", "false");
					values.put("_mobcast_seen_no",
							likeCount);

					getContentResolver().update(
							AnnouncementsContract.CONTENT_URI,
							values,
							"_mobcast_id=?",
							new String[]{quizId});
				} else if (category.equalsIgnoreCase("quiz_module")) {
					// update the quiz
					values.put("_quiz_is_like", "false");
					values.put("_quiz_seen_no",
							likeCount);

					getContentResolver().update(
							QuizContract.CONTENT_URI,
							values,
							"_quiz_id=?",
							new String[]{quizId});
				} else if (category.equalsIgnoreCase("QuestionBank")) {
					// update the assessments
					values.put("_assessment_is_like",
							"false");
					values.put("_assessment_seen_no",
							likeCount);

					getContentResolver().update(
							AssessmentContract.CONTENT_URI,
							values,
							"_assessment_id=?",
							new String[]{quizId});

				}

				isLiked = false;

				// undo action...
				DataCleaner.undoAction(quizId, moduleId,
						category, Actions.getInstance()
								.getLike(), "");
			}

			supportInvalidateOptionsMenu();
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * Saves the response offline, incase of network issues
	 */
	public final boolean saveResponseOffline(ArrayList<QuizQuestion> questions) {
		try {
			// Builds the same payload as getSubmitResponse, without the score check and without
			// starting an offline sync, and raises the attempt count the same way.
			timeTaken = elapsedSeconds;
			incrementAttemptCount();
			JSONObject response = null;
			String updateUrl = null;
			if (category.equalsIgnoreCase("training") ||
					category.equalsIgnoreCase("QuestionBank")) {
				response = ErrorMessageHelper.buildQuizAnswers(questions, String.valueOf(score),
						String.valueOf(timeTaken), String.valueOf(quiz.getAttemptCount()),
						moduleId, endTime - startTime);
				updateUrl = "https://quiz.example/api/question/answers";
			} else if (category.equalsIgnoreCase("quiz_module")) {
				response = ErrorMessageHelper.buildQuizAnswers(questions, String.valueOf(score),
						String.valueOf(timeTaken), String.valueOf(quiz.getAttemptCount()),
						moduleId, endTime - startTime);
				updateUrl = "https://quiz.example/api/question/answers";
			} else if (category.equalsIgnoreCase("mobcast")) {
				response = ErrorMessageHelper.buildMobcastAnswers(questions, String.valueOf(score),
						String.valueOf(timeTaken));
				updateUrl = null;
			}
			// For a category other than the three handled, response is still null, so this line
			// throws and the method returns false, which makes submitQuiz clear isSubmitting
			// without opening the score screen.
			AppUtils2.saveOfflineSyncRequest(updateUrl, response.toString(), 1);
			return true;
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
		return false;

	}

	/**
	 * Handles both a user submit and a time-out; only a time-out skips the check that every
	 * required question is answered.
	 */
	public final void submitQuiz(boolean isTimedOut) {
		try {

			// Archived quizzes can be viewed but never submitted.
			if (quiz != null && quiz.getIsArchived()) {

				return;
			}

			try {
				// ignore repeated taps within two seconds
				currentClickTime = System.currentTimeMillis();
				// With the last accepted tap at 1000 ms, a tap at 2500 ms is dropped because only
				// 1500 ms passed, while one at 3100 ms goes through; lastClickTime starts at 0, so
				// the first tap is always accepted.
				if ((currentClickTime - lastClickTime) < 2000) {
					return;
				}
				lastClickTime = currentClickTime;
			} catch (Exception e) {
				AppLogger.logException(TAG, e);
			}
			// record the time
			endTime = Calendar.getInstance().getTimeInMillis();
			if (!isSubmitting) {
				// get unanswered questions
				HashMap<String, QuizQuestion> unAnsweredQuestions = getUnansweredQuestions();
				AppLogger.log(TAG, " isSubmittingFeedback: " + String.valueOf(!isSubmitting)
						+ " mList:" + String.valueOf(unAnsweredQuestions.size()));
				// The score is calculated before either path, because both payloads and
				// openScoreScreen use it.
				if (isTimedOut || unAnsweredQuestions.size() == 0) {
					// calculate the score first
					calculateScore();
					// store the score
					quiz.setPointsScored(String.valueOf(score));
					// first submit it to server if network is available
					if (AppUtils2.isNetworkAvailable()) {
						// submit to the server
						if (!isSubmitting) {

							// The task runs on the shared thread pool when the platform supports
							// it and otherwise on the default executor.
							if (AppUtils.supportsThreadPoolExecutor())
								new SubmitQuizTask(questions, isTimedOut)
										.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												null, null, null);
							else
								new SubmitQuizTask(questions, isTimedOut)
										.execute();
						} else {
							// already submitting
							AppUtils2.showMessageView(QuizActivity.this, rootLayout,
									LanguagesKeySet
											.getInstance()
											.getApp_course_please_wait_while_we_submit("Please wait while we submit..."),
									SnackbarType.DEFAULT);
						}
					} else {
						// save feedback offline
						if (!isSubmitting) {
							// Set during the offline save so that a repeat submit meanwhile only
							// shows the wait message.
							isSubmitting = true;
							if (saveResponseOffline(questions)) {

								// set the response as success
								JSONObject response = new JSONObject();
								response.put(
										"status_code", "200");
								response.put(
										"successMessage",
										"Response Saved Offline");

								// A made-up success response with status 200 lets openScoreScreen
								// treat the offline save like a server success.
								openScoreScreen(response.toString(), true, isTimedOut);
								isSubmitting = false;
							} else {
								isSubmitting = false;
							}
						}
					}

					// mark viewed
					markViewed();
					// trigger refresh on course
					ApplicationLoader.getInstance().getPreferences().setRefreshTrainingWithNewDataAvail(true);
				} else {
					// show the first unanswered question and return

					// get the first unanswered question

					Iterator<Map.Entry<String, QuizQuestion>> i = unAnsweredQuestions
							.entrySet().iterator();
					int position = -1;
					if (i.hasNext()) {

						position = Integer.parseInt(i.next().getKey());
					}

					// show position
					if (position == -1) {
						return;
					}

					setPagerItem(position);

					AppUtils2.showMessageView(QuizActivity.this, rootLayout,
							LanguagesKeySet.getInstance().getApp_question_bank_please_answer_all_questions_to_continue
									(getResources().getString(R.string.app_question_bank_please_answer_all_questions_to_continue)),
							SnackbarType.DEFAULT);

				}
			} else {
				AppUtils2.showMessageView(QuizActivity.this, rootLayout,
						LanguagesKeySet.getInstance()
								.getApp_course_please_wait_while_we_submit("Please wait while we submit..."),
						SnackbarType.DEFAULT);
			}
		} catch (Exception e) {

			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * Posts the answers off the UI thread, then on the UI thread either opens the score screen or
	 * shows the server message.
	 */
	public class SubmitQuizTask extends AsyncTask<Void, Void, Void> {
		public boolean status = false, timeUp;
		public String responseText;
		public String errorMessage = "";
		public ArrayList<QuizQuestion> questions;
		public LoadingDialog progressDialog;

		public SubmitQuizTask(ArrayList<QuizQuestion> questions, boolean isTimeUp) {
			this.questions = questions;
			timeUp = isTimeUp;
			// Set in the constructor, which runs on the UI thread, so a second submit is refused
			// even before this task starts running.
			QuizActivity.this.isSubmitting = true;
		}

		@Override
		public Void doInBackground(Void... arg0) {
			try {
				// validate score
				responseText = getSubmitResponse(questions);
				// Only the response check sets status; a null or failed response leaves it false.
				status = AppUtils2.isSuccessResponse(responseText);
			} catch (Exception e) {
				AppLogger.logException(TAG, e);
				// Hide the progress bar
				if (progressDialog != null)
					progressDialog.dismiss();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				QuizActivity.this.isSubmitting = false;

				// A time-out opens the score screen even when the request failed, so a timed-out
				// attempt always ends the quiz.
				if (status || timeUp) {
					openScoreScreen(responseText, false, timeUp);
				} else {
					// some error
					errorMessage = AppUtils2.getResponseMessage(responseText);
					AppUtils2.showMessageView(QuizActivity.this, rootLayout, errorMessage, SnackbarType.DEFAULT);
				}

				// No loader is dismissed once the activity is destroyed; onDestroy has already
				// dismissed it.
				if (isDestroyed()) {
					return;
				}

				// Hide the loader shown in onPreExecute
				AppUtils2.dismissLoader();
			} catch (Exception e) {
				AppLogger.logException(TAG, e);
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// No loader is shown on a time-out, since showTimeUpDialog puts up its own dialog.
			if (!timeUp)
				AppUtils2.showLoader(QuizActivity.this, "Submitting...");
		}
	}

	/**
	 * Returns the required questions that still lack an answer, keyed by their index as text in
	 * list order; optional questions are never included.
	 */
	public final HashMap<String, QuizQuestion> getUnansweredQuestions() {
		HashMap<String, QuizQuestion> unAnsweredQuestions = new LinkedHashMap<String, QuizQuestion>();
		try {

			for (int iCounter = 0; iCounter < questions.size(); iCounter++) {
				QuizQuestion currentQuestion = questions.get(iCounter);
				if (!currentQuestion.getIsOptional()) {

					String elementType = currentQuestion.getElement();
					String userAnswerId = currentQuestion.getUserAnswerId();
					String userAnswerValue = currentQuestion.getUserAnswerValue();

					// Choice-style elements need both an answer id and a value, while every other
					// element only needs a value.
					if (elementType.equalsIgnoreCase("radio") || elementType.equalsIgnoreCase("checkbox") ||
							elementType.equalsIgnoreCase("stars") || elementType.equalsIgnoreCase("scale")
							|| elementType.equalsIgnoreCase("smileys") || elementType.equalsIgnoreCase("thumbs"))
					{
						if (TextUtils.isEmpty(userAnswerId) || TextUtils.isEmpty(userAnswerValue))
						{
							// With question 0 answered, question 1 optional and blank and question
							// 2 a radio with a value but no id, the map is {"2": question 2}.
							unAnsweredQuestions.put(String.valueOf(iCounter), currentQuestion);
						}
					}
					else
					{
						if (TextUtils.isEmpty(userAnswerValue)) {
							unAnsweredQuestions.put(String.valueOf(iCounter), currentQuestion);
						}
					}
				}

			}

		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}

		return unAnsweredQuestions;

	}

	/**
	 * Takes a one-based page number and updates the title, the counter, both buttons and the
	 * Next/Submit label that the click handler reads.
	 */
	public final void refreshQuestionView(int position) {
		try {

			// set the number and title of the question
			questionTitle.setText(LanguagesKeySet.getInstance()
					.getApp_question(getResources().getString(R.string.app_question))
					+ " " + position);

			// set the counter
			if (!compactMode)
				questionCounter.setText(position + " / " + questions.size());

			if (position == 1) {
				// change the visibility
				previousButton.setVisibility(View.INVISIBLE);

			} else {
				previousButton.setVisibility(View.VISIBLE);
			}

			// On page 5 of 5 the button turns into Submit, and it is hidden for archived quizzes;
			// any earlier page puts Next back and shows the button again.
			if (position == questions.size()) {

				// change the text to Submit
				actionButton.setText(LanguagesKeySet.getInstance().getApp_submit(getResources().getString(R.string.app_submit)));
				if (quiz != null && quiz.getIsArchived()) {
					actionButton.setVisibility(View.GONE);
				}
			} else {
				actionButton.setText(LanguagesKeySet.getInstance().getApp_next(getResources().getString(R.string.app_next)));
				actionButton.setVisibility(View.VISIBLE);
			}

			if (position == 1) {
				// change the visibility
				previousButton.setEnabled(false);

			} else {
				previousButton.setEnabled(true);
			}

			// A single question is both first and last, so the back button stays hidden and Submit
			// is shown.
			if (questions.size() == 1) {

				previousButton.setVisibility(View.INVISIBLE);

				// change the text to Submit
				actionButton.setText(LanguagesKeySet.getInstance().getApp_submit(getResources().getString(R.string.app_submit)));
				if (quiz != null && quiz.getIsArchived()) {
					actionButton.setVisibility(View.GONE);
				}
			}

			AppUtils.refreshView(viewPager);

		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * Needs both buttons and questionTitle to be bound first, since each is passed to
	 * applyLightRipple.
	 */
	public final void initButtons() {
		try {
			applyLightRipple(actionButton);
			applyLightRipple(previousButton);
			applyLightRipple(questionTitle);
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * Marks the quiz read and raises its view count by one in the table for its category; only
	 * training and QuestionBank are updated.
	 */
	public final void markViewed() {
		try {
			int viewCount = 0;
			try {
				// A non-numeric viewCount falls back to 0, so the stored count becomes 1; "7"
				// becomes 8.
				viewCount = Integer.parseInt(this.viewCount);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			ContentValues values = new ContentValues();

			if (category.equalsIgnoreCase("training")) {
				// update is viewed in database
				values.put("_training_is_read", "true");
				// increase the count and update it
				values.put("_training_view_count",
						viewCount + 1);

				getContentResolver().update(TrainingContract.CONTENT_URI,
						values, "_training_id=?",
						new String[]{quizId});
				// Read and attempt actions are logged only when userId has been set.
				if (userId != null) {
					DataCleaner.updateContentAction(userId, moduleId,
							"training", Actions.getInstance().getRead(), "");
					DataCleaner.updateContentAction(userId, moduleId,
							"training", Actions.getInstance().getAttempt(), "");
				}

			} else if (category.equalsIgnoreCase("QuestionBank")) {
				// update is viewed in database
				values.put("_assessment_is_read", "true");
				// increase the count and update it
				values.put("_assessment_view_count",
						viewCount + 1);

				// QuestionBank rows are matched by the first question's broadcast id, so this step
				// needs at least one question.
				getContentResolver().update(AssessmentContract.CONTENT_URI,
						values,
						"_assessment_id=?",
						new String[]{questions.get(0).getBroadcastID()});

				if (userId != null) {
					DataCleaner.updateContentAction(userId, moduleId,
							"QuestionBank", Actions.getInstance()
									.getRead(), "");
					DataCleaner.updateContentAction(userId, moduleId,
							"QuestionBank", Actions.getInstance()
									.getAttempt(), "");
				}
			}
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * Counts elapsedSeconds on a new thread and posts each display update to timerHandler, which
	 * belongs to the looper of the thread that called this method.
	 */
	public final void startTimer() {
		try {
			// Start lengthy operation in a background thread
			timerHandler = new Handler();

			final Runnable updateTimer = new Runnable() {
				@Override
				public void run() {
					updateTimer();
				}
			};

			Runnable timerRunnable = new Runnable() {
				public void run() {

					try {
						timerRunning = true;

						// With timeLimit 3, each pass posts an update, adds one and sleeps, so
						// after the third sleep elapsedSeconds equals 3, the time-up dialog is
						// queued on the UI thread and the loop ends.
						while (elapsedSeconds < timeLimit) {
							// if activity is destroyed then break the counter

							if (activityDestroyed)
								break;

							timerHandler.post(updateTimer);
							elapsedSeconds++;
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// Checked after the sleep, so the last second is fully shown before
							// the time-up dialog.
							if (elapsedSeconds == timeLimit) {

								AppUtils.runOnUiThread(new Runnable() {

									@Override
									public void run() {

										AppLogger.log(TAG,
												String.valueOf(elapsedSeconds)
														+ String.valueOf(timeLimit));
										showTimeUpDialog();

									}
								});
							}
						}

						timerRunning = false;
					} catch (Exception e) {
						AppLogger.logException(TAG, e);
					}
				}
			};

			timerThread = new Thread(timerRunnable);
			timerThread.start();
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	public final void updateTimer() {
		try {
			// Limits over one hour show remaining time through the hours formatter, so a limit of
			// 4000 with 100 elapsed shows 3900 seconds that way, while a limit of 600 uses the
			// other formatter.
			if (timeLimit > 3600) {
				timerView
						.setText(AppUtils2
								.formatHoursMinutesSeconds(timeLimit
										- elapsedSeconds));
			} else {
				timerView.setText(AppUtils2
						.formatSecondsClock(timeLimit
								- elapsedSeconds));
			}
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}

	}

	/**
	 * Reads the saved theme color and applies it to the toolbar and to the banner, bottom and
	 * footer layouts, which must be bound first.
	 */
	public final void applyTheme() {

		try {
			colorTheme = ApplicationLoader.getInstance().getPreferences().getAppTheme();
			ImageUtils.getInstance(QuizActivity.this).applyToolbarTheme(QuizActivity.this, this, toolbar);
			ImageUtils.getInstance(QuizActivity.this).applyLayoutColor(colorTheme, bannerLayout);
			ImageUtils.getInstance(QuizActivity.this).applyLayoutColor(colorTheme, bottomLayout);
			ImageUtils.getInstance(QuizActivity.this).applyLayoutColor(colorTheme, footerLayout);
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * Saves the time used before the forced submit so the stored value is the full limit; archived
	 * quizzes get the dialog without a submit.
	 */
	public final void showTimeUpDialog() {
		try {
			saveTimeUsed();
			if (quiz != null && !quiz.getIsArchived()) {
				submitQuiz(true);
			}

			new StyledDialog.Builder(this)
					.content(LanguagesKeySet.getInstance()
							.getApp_course_time_limit_for_quiz_is_up(getResources().getString(R.string.app_course_time_limit_for_quiz_is_up)))
					.contentColor(AppUtils2.getAccentColor())
					.positiveText(getResources().getString(R.string.app_ok))
					.positiveColor(AppUtils2.getAccentColor())
					.cancelable(false)
					.callback(new StyledDialog.ButtonCallback() {
						@Override
						public void onPositive(StyledDialog dialog) {
							dialog.dismiss();
							QuizActivity.this.finish();
							AppUtils.applyExitTransition(QuizActivity.this);
						}

					}).show();
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * Raises the stored attempt count by one, capped at a positive attempt limit: count 2 with
	 * limit 3 gives 3, count 3 with limit 3 stays 3, and with limit 0 count 3 becomes 4.
	 */
	public final void incrementAttemptCount() {
		try {
			int attemptCount = Integer.parseInt(quiz.getAttemptCount());
			++attemptCount;
			// check the Attempt limit
			int mAttemptCapping = Integer
					.parseInt(quiz.getAttemptLimit());
			if (mAttemptCapping > 0 && attemptCount > mAttemptCapping) {
				attemptCount = mAttemptCapping;
			}

			quiz.setAttemptCount(String.valueOf(attemptCount));
		} catch (Exception e) {
			// A non-numeric count or limit leaves the stored count unchanged.
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * Rebuilds score, totalScore and incorrectQuestions from the current answers; every question's
	 * points count toward the total, whether or not it is answered.
	 */
	public final void calculateScore() {
		try {

			// initialize score and total score
			score = 0;
			totalScore = 0;
			incorrectQuestions = new ArrayList<>();
			String answer, userAnswerId, mOptionType, questionID, correctAnswerIds;
			for (int iCounter = 0; iCounter < questions.size(); iCounter++) {
				QuizQuestion question = questions.get(iCounter);
				QuizScorePagerInfo scorePagerInfo = new QuizScorePagerInfo();
				scorePagerInfo.setmQuestionTitle(question.getTitle());
				scorePagerInfo.setmCorrectAnswer(question.getCorrectAnswers());
				scorePagerInfo.setmCorrectAnswerPosition(question.getCorrectAnswerPosition());
				userAnswerId = question.getUserAnswerId();
				// A non-numeric points value throws, and the catch keeps whatever score had been
				// added up before that question.
				int userPoint = Integer.parseInt(question.getPoints());
				mOptionType = question.getElement();
				questionID = question.getQuestionID();
				answer = question.getAnswers();
				totalScore += userPoint;
				// Only questions with both an answer id and an answers string are graded by
				// comparing ids; the others fall to the free-text check below.
				if (!TextUtils.isEmpty(userAnswerId) && !TextUtils.isEmpty(answer)) {
					correctAnswerIds = question.getCorrectAnswerIds();
					if (mOptionType.equalsIgnoreCase("radio")) {
						// Radio answers score when the chosen id equals the correct ids ignoring
						// case; otherwise the question is marked incorrect.
						if (userAnswerId.equalsIgnoreCase(correctAnswerIds))
							score = score + userPoint;
						else {
							scorePagerInfo.setmQuestionNo(String.valueOf(iCounter + 1));
							scorePagerInfo.setmQuestionId(questionID);
						}
					} else if (mOptionType.equalsIgnoreCase("checkbox")) {
						String[] ca;
						// Checkbox answers must have the same string length as the correct ids,
						// and each correct id must occur in the user's string: with correct "1,3",
						// answer "3,1" scores while "1,2" does not, because "3" is missing.
						if (userAnswerId.length() == correctAnswerIds.length()) {
							if (correctAnswerIds.contains(","))
								ca = correctAnswerIds.split(",");
							else
								ca = new String[]{correctAnswerIds};
							HashMap<String, Boolean> chkAnsMap = new HashMap<>();
							for (int index = 0; index < ca.length; index++) {
								if (userAnswerId.contains(ca[index])) {
									chkAnsMap.put(ca[index], true);
								} else chkAnsMap.put(ca[index], false);
							}
							// if Boolean has only the true value then answer is correct
							if (!chkAnsMap.containsValue(false)) {
								score = score + userPoint;
							} else {
								scorePagerInfo.setmQuestionNo(String.valueOf(iCounter + 1));
								scorePagerInfo.setmQuestionId(questionID);
							}
						} else {
							//if the answers are not equivalent then show the answer
							scorePagerInfo.setmQuestionNo(String.valueOf(iCounter + 1));
							scorePagerInfo.setmQuestionId(questionID);
						}
					} else
						score = score + userPoint;

				} else if (mOptionType.equalsIgnoreCase("textarea") || mOptionType.equalsIgnoreCase("input:numeric") ||
						mOptionType.equalsIgnoreCase("input:alphanumeric") || mOptionType.equalsIgnoreCase("input:text") ||
						mOptionType.equalsIgnoreCase("input:email") || mOptionType.equalsIgnoreCase("input:date")
						|| mOptionType.equalsIgnoreCase("input:time")) {
					// Unanswered free-text, numeric, email, date and time inputs still earn their
					// points; every other unanswered question is marked incorrect.
					score = score + userPoint;
				} else {
					scorePagerInfo.setmQuestionNo(String.valueOf(iCounter + 1));
					scorePagerInfo.setmQuestionId(questionID);
				}
				// Only questions given a question number are added, which happens exactly where
				// the code marks a miss.
				if (!TextUtils.isEmpty(scorePagerInfo.getmQuestionNo()))
					incorrectQuestions.add(scorePagerInfo);
			}

		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * Turned on by setupPager for quizzes with fewer than 7 questions, where page dots replace the
	 * text counter.
	 */
	public boolean compactMode = false;

	/**
	 * Builds the pager for the filtered questions; with 6 questions the page indicator tracks
	 * progress, and with 7 or more the text counter shows "1 / 7" and the indicator is hidden.
	 */
	public final void setupPager() {
		try {

			if (questions != null && questions.size() > 0) {

				if (questions.size() < 7) {
					compactMode = true;
				}
				pagerAdapter = new QuizPagerAdapter(getSupportFragmentManager(), category,
						quizType, questions);
				createPageChangeListener();

				viewPager.setAdapter(pagerAdapter);
				if (compactMode) {
					pageIndicator.setViewPager(viewPager);
					pageIndicator.setOnPageChangeListener(pageChangeListener);
				} else {
					questionCounter.setVisibility(View.VISIBLE);
					pageIndicator.setVisibility(View.GONE);
					viewPager.setOnPageChangeListener(pageChangeListener);
					questionCounter.setText(1 + " / " + questions.size());
				}

				// If the question size is 1,handle in initial Load
				if (questions.size() == 1) {


					previousButton.setVisibility(View.INVISIBLE);

					// change the text to Submit
					actionButton.setText(LanguagesKeySet.getInstance().getApp_submit(getResources().getString(R.string.app_submit)));
					if (quiz != null && quiz.getIsArchived()) {
						actionButton.setVisibility(View.GONE);
					}
				}
				// The pager always opens on its first page, where there is nothing to go back to.
				previousButton.setVisibility(View.INVISIBLE);
			}

		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	public final void setPagerItem(int position) {
		// Scrolls smoothly; an index outside the pager's range is clamped by ViewPager.
		viewPager.setCurrentItem(position, true);
	}

	/**
	 * Fills quizId, category, moduleId, fromNotification and quiz from the intent; a missing quiz
	 * object or a read failure asks the activity to finish.
	 */
	public final void readIntentExtras() {
		// read from extras
		intent = getIntent();
		if (intent != null) {
			try {
				if (intent.hasExtra("id")) {
					quizId = intent.getStringExtra("id");

				}
				if (intent.hasExtra("category"))
					category = intent.getStringExtra("category") + "";
				if (intent.hasExtra("moduleId"))
					moduleId = intent.getStringExtra("moduleId");
				fromNotification = intent.getBooleanExtra("isFromNotification", false);

				// load quiz if present
				if (intent.hasExtra("universal_object")) {
					quiz = intent
							.getParcelableExtra("universal_object");
				} else {
					// finish the activity and exit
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
