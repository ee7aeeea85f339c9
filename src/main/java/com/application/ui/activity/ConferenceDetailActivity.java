/*
 * Reads the row matching id and moduleId through the conference ContentProvider into fields, then
 * keeps those fields and the row in step. Every like or attendance change updates the fields,
 * writes only the changed columns back through update, reports or undoes the action through
 * DataCleaner, and redraws with showCounts. The row keeps everything as strings, booleans as
 * "true" or "false" and counts as digits, which text and number turn back into values. The
 * listeners are attached only after bindConference has filled the fields.
 */
package com.application.ui.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.LanguagesKeySet;

import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.ConferenceContract;
import unnamed.DataCleaner;

/**
 * One conference from the stored list: its details, marked read on opening, with like, accept and
 * decline. Changes go into the conference row (which the list reads back) and to the server's
 * statistics.
 */
public class ConferenceDetailActivity extends TypefaceActivity {

    private static final String TAG = "ConferenceDetailActivity";
    /**
     * category is not shown anywhere; it is only passed through to each DataCleaner call.
     */
    private String broadcastId, moduleId, category;
    /**
     * Kept from the row so that setGoing can refuse answers once the event has ended.
     */
    private String endDate, endTime;
    private boolean isLiked;
    /** As the list stores it: "1" going, "0" not going (not answered or declined). */
    private String isJoin;
    /** Declined on this screen. */
    private boolean declined;
    /**
     * Counts as shown, changed locally as the user acts and written back to the row as strings.
     */
    private int likeCount, goingCount;

    private AppCompatTextView titleText, byText, startText, endText, venueText, descriptionText, likeText, viewText, goingText;
    private AppCompatButton acceptButton, declineButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_detail);
        // Called after setContentView so the screenshot policy applies to this screen's window.
        onReady();

        try {
            broadcastId = getIntent().getStringExtra("id");
            moduleId = getIntent().getStringExtra("moduleId");
            category = getIntent().getStringExtra("category");

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ((AppCompatTextView) findViewById(R.id.toolbarTitle)).setText(AppUtils2.lookupModuleName(moduleId));
            ((ImageView) findViewById(R.id.backButton)).setOnClickListener(v -> onBackPressed());

            titleText = findViewById(R.id.title);
            byText = findViewById(R.id.sentBy);
            startText = findViewById(R.id.startDateText);
            endText = findViewById(R.id.endDateText);
            venueText = findViewById(R.id.venueText);
            descriptionText = findViewById(R.id.description);
            likeText = findViewById(R.id.lblLikes);
            viewText = findViewById(R.id.txtViewCount);
            goingText = findViewById(R.id.acceptedCount);
            acceptButton = findViewById(R.id.btnAccept);
            declineButton = findViewById(R.id.btnDecline);
            acceptButton.setText(LanguagesKeySet.getInstance().getApp_event_accept(getString(R.string.accept)));
            declineButton.setText(LanguagesKeySet.getInstance().getApp_event_decline(getString(R.string.decline)));

            // Runs before the listeners are attached, so no tap can act on unset fields; it may
            // also finish the screen when the row is missing.
            bindConference();

            likeText.setOnClickListener(v -> toggleLike());
            acceptButton.setOnClickListener(v -> setGoing(true));
            declineButton.setOnClickListener(v -> setGoing(false));
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /** Shows the stored row and marks it read (the first time: one view more). */
    private void bindConference() {
        Cursor cursor = getContentResolver().query(ConferenceContract.CONTENT_URI, null,
                "_conference_id=? AND _conference_module_id=?", new String[]{broadcastId, moduleId}, null);
        // A null cursor leaves the views empty, but the screen stays open.
        if (cursor == null) {
            return;
        }
        try {
            // No matching row: the screen closes instead of showing empty details.
            if (!cursor.moveToFirst()) {
                finish();
                return;
            }
            titleText.setText(text(cursor, "_conference_title"));
            byText.setText(text(cursor, "_conference_by"));
            startText.setText(text(cursor, "_conference_start_date") + " " + text(cursor, "_conference_start_time"));
            endDate = text(cursor, "_conference_end_date");
            endTime = text(cursor, "_conference_end_time");
            endText.setText(endDate + " " + endTime);
            venueText.setText(text(cursor, "_conference_venue"));
            descriptionText.setText(text(cursor, "_conference_desc"));
            // parseBoolean is true only for "true", ignoring case, so an empty or missing value
            // reads as not liked.
            isLiked = Boolean.parseBoolean(text(cursor, "_conference_is_like"));
            isJoin = text(cursor, "_conference_is_join");
            likeCount = number(text(cursor, "_conference_like_no"));
            goingCount = number(text(cursor, "_conference_going_no"));
            // For example, a stored count of "7" on an unread row shows 8 and writes "8" with
            // is_read "true"; later openings show 8 and change nothing.
            int viewCount = number(text(cursor, "_conference_read_no"));

            if (!Boolean.parseBoolean(text(cursor, "_conference_is_read"))) {
                viewCount++;
                ContentValues values = new ContentValues();
                values.put("_conference_is_read", "true");
                values.put("_conference_read_no", String.valueOf(viewCount));
                update(values);
                // The read action goes to the server only on this first opening, together with the
                // row update.
                DataCleaner.updateContentAction(broadcastId, moduleId, category, Actions.getInstance().getRead(), "");
            }
            viewText.setText(String.valueOf(viewCount));
            showCounts();
        } finally {
            cursor.close();
        }
    }

    private void toggleLike() {
        try {
            isLiked = !isLiked;
            // Clamped at 0 so that un-liking a row whose count was 0 or unreadable cannot go
            // negative; for example, 0 liked gives 1 and unliked gives 0 again.
            likeCount = Math.max(0, likeCount + (isLiked ? 1 : -1));
            ContentValues values = new ContentValues();
            values.put("_conference_is_like", String.valueOf(isLiked));
            values.put("_conference_like_no", String.valueOf(likeCount));
            update(values);
            if (isLiked) {
                DataCleaner.updateContentAction(broadcastId, moduleId, category, Actions.getInstance().getLike(), "");
            } else {
                DataCleaner.undoAction(broadcastId, moduleId, category, Actions.getInstance().getLike(), "");
            }
            showCounts();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /** Accepts or declines; an event whose end has passed refuses both. */
    private void setGoing(boolean going) {
        try {
            // End date and time are joined and read as "yyyy-MM-dd HH:mm:ss"; once that moment is
            // past, both buttons only show the expired message.
            if (AppUtils2.isBeforeNow("yyyy-MM-dd HH:mm:ss", endDate + " " + endTime)) {
                AppUtils.showMessage(this, LanguagesKeySet.getInstance().getApp_event_expired("Event expired!"));
                return;
            }
            // Repeating the current answer does nothing: accepting when isJoin is already "1", or
            // declining when already declined on this screen.
            if (going ? "1".equals(isJoin) : declined) {
                return;
            }
            // Accepting adds one going and swaps any decline for an accept. Declining takes one
            // away only when the user had been going: with 5 going, accepted then declined gives
            // 4, while declining from unanswered leaves 5.
            if (going) {
                goingCount++;
                DataCleaner.undoAction(broadcastId, moduleId, category, Actions.getInstance().getDecline(), "");
                DataCleaner.updateContentAction(broadcastId, moduleId, category, Actions.getInstance().getAccept(), "");
            } else {
                if ("1".equals(isJoin)) {
                    goingCount = Math.max(0, goingCount - 1);
                }
                DataCleaner.undoAction(broadcastId, moduleId, category, Actions.getInstance().getAccept(), "");
                DataCleaner.updateContentAction(broadcastId, moduleId, category, Actions.getInstance().getDecline(), "");
            }
            // isJoin and declined always change together, so at most one of the two buttons shows
            // its done label.
            isJoin = going ? "1" : "0";
            declined = !going;
            ContentValues values = new ContentValues();
            values.put("_conference_is_join", isJoin);
            values.put("_conference_going_no", String.valueOf(goingCount));
            // Only the join flag and going count are written; declined is not stored, so after
            // reopening both buttons show their plain labels unless isJoin is "1".
            update(values);
            showCounts();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void showCounts() {
        likeText.setText(String.valueOf(likeCount));
        likeText.setCompoundDrawablesWithIntrinsicBounds(isLiked ? R.drawable.ic_thumb_up_filled : R.drawable.ic_thumb_up, 0, 0, 0);
        goingText.setText(String.valueOf(goingCount));
        // The accept label follows the stored join flag, while the decline label follows only this
        // screen's declined flag.
        acceptButton.setText("1".equals(isJoin)
                ? LanguagesKeySet.getInstance().getApp_event_accepted(getString(R.string.accepted_text))
                : LanguagesKeySet.getInstance().getApp_event_accept(getString(R.string.accept)));
        declineButton.setText(declined
                ? LanguagesKeySet.getInstance().getApp_event_declined(getString(R.string.declined))
                : LanguagesKeySet.getInstance().getApp_event_decline(getString(R.string.decline)));
    }

    private void update(ContentValues values) {
        // Every write targets the same row the screen read, matched by conference id and module
        // id.
        getContentResolver().update(ConferenceContract.CONTENT_URI, values, "_conference_id=? AND _conference_module_id=?", new String[]{broadcastId, moduleId});
    }

    /**
     * A missing column, null, an empty value or the literal text "null" all become "", so the
     * views never show "null".
     */
    private static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        String value = index < 0 ? null : cursor.getString(index);
        return TextUtils.isEmpty(value) || value.equals("null") ? "" : value;
    }

    /**
     * Anything that is not a plain integer, including "", counts as 0.
     */
    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Exit animation applied after the default back handling.
        AppUtils.applyExitTransition(this);
    }
}
