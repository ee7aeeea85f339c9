/*
 * Shows a list of point rules grouped by tag, read from a local content provider and refreshed
 * from a remote rules endpoint. onCreate builds the toolbar and views, and initViews shows stored
 * rows through refreshList and then always starts a quiet fetch with cacheExists true. A
 * successful response goes to parseAndStore, which rewrites the cache row and the points table.
 * reloadAfterDelay then rebuilds pointsList after one second and either notifies the existing
 * adapter or creates it. loadPointsFromDb refills pointsList in place, and showPointsList builds
 * each new adapter over that same list.
 */
package com.application.ui.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.LanguagesKeySet;
import com.application.beans.Points;
import com.application.ui.view.ProgressWheel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiRequestTask;
import unnamed.AppUtils;
import unnamed.AppLogger;
import unnamed.AppUtils2;
import unnamed.Analytics;
import unnamed.AdapterWrapper;
import unnamed.AnimationAdapter;
import unnamed.CacheContract;
import unnamed.ImageUtils;
import unnamed.ItemDecoration;
import unnamed.PointsAdapter;
import unnamed.PointsContract;

public class PointsRecyclerActivity extends TypefaceActivity {
	public static final String TAG = "PointsRecyclerActivity";

	public LinearLayoutManager layoutManager;
	/**
	 * Flat display list: for each tag, one "header" entry carrying the tag name, followed by one
	 * "label" entry per field row of that tag.
	 */
	public ArrayList<Points> pointsList = new ArrayList<Points>();
	public PointsAdapter adapter;
	/**
	 * Built only on the first showPointsList call and then kept, so later calls don't add a second
	 * decoration to the RecyclerView.
	 */
	public RecyclerView.ItemDecoration itemDecoration;

	public Context context;
	public Intent intent;

	public Toolbar toolbar;
	public AppCompatTextView titleText;
	public ImageView backButton;

	public RecyclerView recyclerView;
	public FrameLayout emptyView;
	public AppCompatTextView welcomeTitle, welcomeDescription;
	public AppCompatButton refreshButton;
	public LinearLayout headerLayout;
	public View divider;
	public AppCompatTextView descriptionText;
	public AppCompatTextView pointsText;
	public ProgressWheel progressWheel;

	/**
	 * Works in two passes. The first pass collects the tag ids of rows that have a tag name,
	 * ordered by tag priority and then tag id. The second pass queries each tag's rows by field id
	 * and appends a header and then the labels. Example: tag A (priority 1) with fields 2 and 1,
	 * and tag B (priority 0) with field 3, give B header, B/3, A header, A/1, A/2.
	 */
	public final void loadPointsFromDb() {
		try {
			if (pointsList != null) {
				pointsList.clear();
			}

			Points points;
			ArrayList<String> arrayList = new ArrayList<String>();
			Cursor mCursor = this.getContentResolver().query(PointsContract.CONTENT_URI, new String[] {
					"_id", "_points_tag_id", "_points_tag_name", "_points_field_id" },
					null, null, "_points_tag_priority ASC, _points_tag_id ASC");

			int tag_id = mCursor.getColumnIndex("_points_tag_id");
			int tag_name = mCursor.getColumnIndex("_points_tag_name");
			// An empty table leaves arrayList empty, so the loop below adds nothing and pointsList
			// ends up empty.
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				do {
					String has_dot = mCursor.getString(tag_name);
					// Tag names are only written by the "meta.Tags" update in parseAndStore, so
					// rows whose TagID is missing from that array stay unnamed and never appear in
					// the list.
					if (!TextUtils.isEmpty(has_dot)) {
						arrayList.add(mCursor.getString(tag_id));
					}
				} while (mCursor.moveToNext());

				// Remove duplicate tag ids while keeping their order
				Set<String> hs = new LinkedHashSet<String>();
				// LinkedHashSet keeps the first occurrence, so ids 5, 5, 3 become 5, 3 with the
				// priority order intact.
				hs.addAll(arrayList);
				arrayList.clear();
				arrayList.addAll(hs);

			}
			mCursor.close();
			for (int i = 0; i < arrayList.size(); i++) {
				Cursor fieldCursor = this.getContentResolver().query(
						PointsContract.CONTENT_URI,
						null,
						"_points_tag_id=?",
						new String[] { arrayList.get(i) },
						"_points_field_id ASC"
				);
				if (fieldCursor != null && fieldCursor.getCount() > 0) {
					fieldCursor.moveToFirst();

					int points_tag_id = fieldCursor.getColumnIndex("_points_tag_id");
					int points_tag_name = fieldCursor.getColumnIndex("_points_tag_name");
					int points_field_id = fieldCursor.getColumnIndex("_points_field_id");
					// Each label entry gets the tag priority, because the rows have no priority of
					// their own.
					int points_priority = fieldCursor.getColumnIndex("_points_tag_priority");
					int points_label = fieldCursor.getColumnIndex("_points_label");
					int points_value = fieldCursor.getColumnIndex("_points_value");

					// The header is taken from the first row of the tag; rows of one tag share the
					// tag name set by the same update.
					points = new Points();
					points.setmLabel(fieldCursor.getString(points_tag_name));
					points.setmElementType("header");
					pointsList.add(points);

					do {
						points = new Points();
						// The field id serves as both the entry id and the field id.
						points.setmId(fieldCursor.getString(points_field_id));
						points.setmFieldId(fieldCursor.getString(points_field_id));
						points.setmTagId(fieldCursor.getString(points_tag_id));
						points.setmPriority(fieldCursor.getString(points_priority));
						points.setmLabel(fieldCursor.getString(points_label));
						points.setmTagId(fieldCursor.getString(points_tag_id));
						points.setmValue(fieldCursor.getString(points_value));
						points.setmElementType("label");
						pointsList.add(points);
					} while (fieldCursor.moveToNext());
				}
				if (fieldCursor != null) {
					fieldCursor.close();
				}
			}
		} catch (Exception e) {
			// An exception stops the loop and leaves pointsList holding only the tags processed so
			// far.
			AppLogger.logException(TAG, e);
		}
	}

	public final void setupBanner() {
		try {
			ImageUtils.getInstance(PointsRecyclerActivity.this).applyToolbarTheme(this, PointsRecyclerActivity.this, toolbar);
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * Falls back to a fetch with the spinner both when the table is empty and when no row has a
	 * tag name, since in either case loadPointsFromDb yields an empty list.
	 */
	public final void refreshList() {
		try {
			Cursor cursor = this.getContentResolver().query(PointsContract.CONTENT_URI, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				loadPointsFromDb();

				if (pointsList != null && pointsList.size() > 0) {
					showPointsList();
				} else {
					fetchFromServer(false);
				}
			} else {
				fetchFromServer(false);
			}

			if (cursor != null) {
				cursor.close();
			}

		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * cacheExists true is a quiet refresh: no spinner, and a failure or missing network leaves the
	 * views as they are. cacheExists false hides the list behind the spinner, and on failure shows
	 * the welcome state with the server message or a no-connection message.
	 */
	public final void fetchFromServer(final boolean cacheExists) {
		try {
			if (AppUtils2.isNetworkAvailable()) {
				if (!cacheExists) {
					progressWheel.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					recyclerView.setVisibility(View.GONE);
				}

				ApiRequestTask loginRequestTask = new ApiRequestTask(PointsRecyclerActivity.this, false, "", null,
						"https://leaderboard.example/api/leaderboard/rules", 0, TAG);
				// When supportsThreadPoolExecutor returns true, the task runs on AsyncTask's
				// shared thread pool; otherwise it goes through plain execute.
				if (AppUtils.supportsThreadPoolExecutor()) {
					loginRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] { null, null, null });

				} else {
					loginRequestTask.execute(new String[] {});
				}

				loginRequestTask.setCallback(new ApiRequestTask.LoginRequestCallback() {
					@Override
					public void onResponse(String pData) {
						try {
							if (AppUtils2.isSuccessResponse(pData)) {

								parseAndStore(pData, cacheExists);
							} else if (!cacheExists) {
								showWelcomeState();
								AppUtils.showMessage(PointsRecyclerActivity.this, AppUtils2.getResponseMessage(pData));
							}

							// The spinner is hidden on both outcomes. On success the list itself
							// only appears once reloadAfterDelay runs one second later.
							progressWheel.setVisibility(View.GONE);
						} catch (Exception e) {
							AppLogger.logException(TAG, e);

						}

					}
				});
			} else if (!cacheExists) {
				showWelcomeState();
				AppUtils.showMessage(PointsRecyclerActivity.this,
						LanguagesKeySet.getInstance().getApp_check_your_internet_connection(getString(R.string.app_check_your_internet_connection)));
			}
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	public final void readIntent() {
		try {
			intent = getIntent();
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * setSupportActionBar makes this toolbar the action bar, so its home item reaches
	 * onOptionsItemSelected.
	 */
	public final void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleText = (AppCompatTextView) findViewById(R.id.title_text);
		titleText.setText(LanguagesKeySet.getInstance().getApp_leaderboard_points_system("Points System"));
		backButton = (ImageView) findViewById(R.id.back_button);
		setSupportActionBar(toolbar);
	}

	/**
	 * Must run after setContentView and initToolbar, because it looks up views in the inflated
	 * layout. The layout manager is set before refreshList so that showPointsList can attach an
	 * adapter to a ready RecyclerView. Stored rows are shown first, and the quiet fetch then
	 * replaces them if the server has newer data.
	 */
	public final void initViews() {
		try {
			context = PointsRecyclerActivity.this;
			recyclerView = (RecyclerView) findViewById(R.id.list);
			emptyView = (FrameLayout) findViewById(R.id.empty_view);
			welcomeTitle = (AppCompatTextView) findViewById(R.id.welcome_title);
			welcomeDescription = (AppCompatTextView) findViewById(R.id.welcome_description);
			refreshButton = (AppCompatButton) findViewById(R.id.refresh_button);
			refreshButton.setText(LanguagesKeySet.getInstance().getApp_refresh_button(getResources().getString(R.string.app_refresh_button)));
			headerLayout = (LinearLayout) findViewById(R.id.header_layout);
			divider = (View) findViewById(R.id.divider);
			descriptionText = (AppCompatTextView) findViewById(R.id.description_text);
			descriptionText.setText(LanguagesKeySet.getInstance().getApp_leaderboard_description("Description"));
			pointsText = (AppCompatTextView) findViewById(R.id.points_text);
			pointsText.setText(LanguagesKeySet.getInstance().getApp_leaderboard_points("Points"));
			progressWheel = (ProgressWheel) findViewById(R.id.pw_spinner);

			layoutManager = new LinearLayoutManager(context);
			recyclerView.setLayoutManager(layoutManager);

			refreshList();
			fetchFromServer(true);

		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/** Replaces the cached points response with pData and clears all points rows. */
	private void replaceCachedResponse(final String pData) {
		// Deleting by tag before inserting leaves exactly one "Points" cache row, whether or not
		// one already existed.
		getContentResolver().delete(CacheContract.CONTENT_URI, "_tag=?", new String[] { "Points" });
		getContentResolver().delete(PointsContract.CONTENT_URI, null, null);
		ContentValues contentValues = new ContentValues();
		contentValues.put("_json", pData);
		contentValues.put("_tag", "Points");
		contentValues.put("_timeStamp", System.currentTimeMillis());
		getContentResolver().insert(CacheContract.CONTENT_URI, contentValues);
	}

	/**
	 * With cacheExists true, an empty or identical cached JSON returns early without touching the
	 * points table. A changed JSON updates the cache row and clears all points rows before
	 * inserting. If no cache row exists, the response is cached and all points rows are cleared
	 * before inserting.
	 * With cacheExists false, the cache row and the points rows are replaced by the response.
	 */
	public void parseAndStore(final String pData, final boolean cacheExists) {
		try {
			if (!AppUtils2.isSuccessResponse(pData)) {

			} else {

				// Only the quiet refresh compares against the cache. A spinner fetch always
				// rewrites both tables.
				if (cacheExists) {
					Cursor cursor = PointsRecyclerActivity.this.getContentResolver().query(CacheContract.CONTENT_URI, null, "_tag=?",
							new String[] { "Points" }, null);

					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();

						int index = cursor.getColumnIndex("_json");
						// The comparison ignores case, so a response that differs only in letter
						// case counts as unchanged; the early return also skips reloadAfterDelay.
						if (TextUtils.isEmpty(cursor.getString(index)) || pData.equalsIgnoreCase(cursor.getString(index))) {
							// Cached response is empty or unchanged: nothing to store
							cursor.close();
							return;
						} else {
							ContentValues contentValues = new ContentValues();
							contentValues.put("_json", pData);
							contentValues.put("_tag", "Points");
							contentValues.put("_timeStamp", System.currentTimeMillis());
							PointsRecyclerActivity.this.getContentResolver().update(CacheContract.CONTENT_URI, contentValues, "_tag=?",
									new String[] { "Points" });
							PointsRecyclerActivity.this.getContentResolver().delete(PointsContract.CONTENT_URI, null, null);
						}
					} else {
						replaceCachedResponse(pData);
					}

					if (cursor != null) {
						cursor.close();
					}
				} else {
					replaceCachedResponse(pData);
				}

				// Expects a top-level "data" array of activities and a "meta" object holding a
				// "Tags" array. getString throws when a key is missing, which aborts parsing and
				// leaves the rows inserted so far in place.
				JSONObject jobject = new JSONObject(pData);
				JSONArray jsonArray = jobject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jobj = jsonArray.getJSONObject(i);

					ContentValues contentValues = new ContentValues();
					// Activity rows carry a TagID but no tag name or priority; the Tags loop below
					// fills those in.
					contentValues.put("_points_field_id", jobj.getString("ActivityID"));
					contentValues.put("_points_label_activity", jobj.getString("ActivityName"));
					contentValues.put("_points_label", jobj.getString("DisplayName"));
					contentValues.put("_points_module_id", jobj.getString("ModuleID"));
					contentValues.put("_points_action_id", jobj.getString("ActionID"));
					contentValues.put("_points_value", jobj.getString("Points"));
					contentValues.put("_points_tag_id", jobj.getString("TagID"));

					try {
						// Flags are normalized to "true" or "false": "TRUE" becomes "true", and
						// any other text becomes "false". If IsDependentOnBroadcast is missing,
						// neither flag is stored, but the row is still inserted.
						String is_depend_upon_broadcast = jobj.getString("IsDependentOnBroadcast").equalsIgnoreCase("true") ? "true" : "false";
						contentValues.put("_points_is_depend_broadcast", is_depend_upon_broadcast);
						String is_multiple_allowed = jobj.getString("IsMultipleAllowed").equalsIgnoreCase("true") ? "true" : "false";
						contentValues.put("_points_is_multiple_allowed", is_multiple_allowed);
					} catch (Exception e) {
						AppLogger.logException(TAG, e);
					}

					PointsRecyclerActivity.this.getContentResolver().insert(PointsContract.CONTENT_URI, contentValues);
				}

				JSONObject jobject1 = jobject.getJSONObject("meta");
				JSONArray jsonArray1 = jobject1.getJSONArray("Tags");
				// Each tag updates every row that shares its TagID. A tag with no rows changes
				// nothing.
				for (int j = 0; j < jsonArray1.length(); j++) {
					JSONObject jobj1 = jsonArray1.getJSONObject(j);

					ContentValues contentValues1 = new ContentValues();
					contentValues1.put("_points_tag_name", jobj1.getString("TagName"));
					contentValues1.put("_points_tag_priority", jobj1.getString("Priority"));

					PointsRecyclerActivity.this.getContentResolver().update(PointsContract.CONTENT_URI, contentValues1, "_points_tag_id=?",
							new String[] { jobj1.getString("TagID") });
				}

				// Any exception before this point skips the reload; a quiet refresh keeps the
				// previous state and a spinner fetch shows the welcome state.
				reloadAfterDelay();
			}
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
			if (!cacheExists) {
				showWelcomeState();
			}
		}
	}

	/**
	 * After 1000 ms, reloads the list from the provider. If an adapter already exists it is
	 * notified that its data set changed. Otherwise the list is created and the controls are wired.
	 */
	public void reloadAfterDelay() {
		try {
			AppUtils.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						loadPointsFromDb();

						// The adapter is null until the first showPointsList call, so the first
						// successful load with no list shown creates the list and wires the
						// controls.
						if (adapter != null) {
							// An index of -1 together with true reloads the whole data set, since
							// pointsList may have changed size.
							notifyItemChanged(-1, true);
						} else {
							showPointsList();
							setupControls();
						}

						// Covers the spinner fetch, where fetchFromServer hid the list before the
						// request was sent.
						if (recyclerView.getVisibility() == View.GONE) {
							emptyView.setVisibility(View.GONE);
							recyclerView.setVisibility(View.VISIBLE);
							progressWheel.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						AppLogger.logException(TAG, e);
					}
				}
			}, 1000);
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * setOnClickListener replaces any earlier listener, so wiring again from reloadAfterDelay does
	 * not stack handlers.
	 */
	public final void setClickListeners() {
		try {

			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The refresh button always runs the spinner variant, so the user sees either
					// the reloaded list or the welcome state.
					fetchFromServer(false);
				}
			});

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PointsRecyclerActivity.this.onBackPressed();
				}
			});

		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * Used when a spinner fetch fails, finds no network, or throws while parsing, and leaves only
	 * the empty view visible.
	 */
	public final void showWelcomeState() {
		try {
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			progressWheel.setVisibility(View.GONE);
			headerLayout.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			// The title joins the localized welcome text and the "Points System" label with a
			// single space.
			welcomeTitle.setText(LanguagesKeySet.getInstance().getApp_welcome(getResources().getString(R.string.app_welcome)) + " " + LanguagesKeySet
					.getInstance().getApp_leaderboard_points_system("Points System"));
			welcomeDescription.setText(LanguagesKeySet.getInstance()
					.getApp_welcome_desc(getResources().getString(R.string.app_welcome_desc) + " " + LanguagesKeySet.getInstance()
							.getApp_leaderboard_points_system("Points System") + ", it will show up here."));
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	public final void applyRefreshRipple() {
		try {
			applyLightRipple(refreshButton);
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * Builds a new adapter on every call and attaches it. When supportsThreadPoolExecutor returns
	 * true, the adapter is wrapped first in AdapterWrapper and then in AnimationAdapter.
	 */
	public final void showPointsList() {
		try {
			if (adapter != null) {
				adapter = null;
			}

			adapter = new PointsAdapter(context, pointsList);

			DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
			recyclerView.setItemAnimator(itemAnimator);
			recyclerView.setHasFixedSize(false);

			if (AppUtils.supportsThreadPoolExecutor()) {
				AdapterWrapper adapterWrapper = new AdapterWrapper(adapter);
				AnimationAdapter animationAdapter = new AnimationAdapter(adapterWrapper);
				recyclerView.setAdapter(animationAdapter);
			} else {
				recyclerView.setAdapter(adapter);
			}

			if (itemDecoration == null) {
				itemDecoration = new ItemDecoration.Builder(context).setColor(Color.WHITE).setDividerRes(R.drawable.selector_recyclerview)
						.setAdapter(adapter).build();

				recyclerView.addItemDecoration(itemDecoration);
			}

			// Visibility changes only when the list is hidden, so calling this again while the
			// list is shown leaves the views and the bold typefaces as they are.
			if (recyclerView.getVisibility() == View.GONE) {

				emptyView.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				progressWheel.setVisibility(View.GONE);
				headerLayout.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);
				descriptionText.setTypeface(descriptionText.getTypeface(), Typeface.BOLD);
				pointsText.setTypeface(pointsText.getTypeface(), Typeface.BOLD);
			}

		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	public final void setupControls() {
		applyRefreshRipple();
		setClickListeners();
	}

	/**
	 * Chooses a notification from the two arguments: (index, true) changes one item when the count
	 * is at least index; (-1, true) reloads everything; (index, false) removes one item when index
	 * is between 1 and the count; (-1, false) refreshes the range from 0 to the item count. A
	 * Handler created here binds to the calling thread's Looper, so the notification runs after
	 * the current message.
	 */
	public final void notifyItemChanged(final int index, final boolean single) {
		try {

			new Handler().post(new Runnable() {
				@Override
				public void run() {
					try {
						if (index != -1 && single) {
							// Counts and notifications use recyclerView.getAdapter(), which may be
							// the animation wrapper rather than the plain adapter field.
							if (recyclerView.getAdapter().getItemCount() >= index) {
								recyclerView.getAdapter().notifyItemChanged(index);
							}
						} else {
							if (index == -1 && single) {
								recyclerView.getAdapter().notifyDataSetChanged();
							} else if (index != -1 && !single) {
								if (recyclerView.getAdapter().getItemCount() >= index && index > 0) {
									recyclerView.getAdapter().notifyItemRemoved(index);
								}
							} else {
								if (adapter.getItemCount() > 0) {
									recyclerView.getAdapter().notifyItemRangeChanged(0, adapter.getItemCount());
								}

							}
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

	@Override
	public void onBackPressed() {
		try {
			// finish follows super so the screen closes, and the exit transition is applied after
			// finish.
			super.onBackPressed();
			PointsRecyclerActivity.this.finish();
			AppUtils.applyExitTransition(PointsRecyclerActivity.this);
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_recycler);
		
		try {
			// One try covers every setup step, so an exception in any of them skips the steps
			// after it.
			onReady();
			initToolbar();
			readIntent();
			initViews();
			setupBanner();

			setupControls();
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's home item leads to the same exit path as the back button.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Runs on every resume, so returning to this screen from another screen logs another
			// screen view.
			Analytics.trackScreen("Points", PointsRecyclerActivity.this);
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}
}
