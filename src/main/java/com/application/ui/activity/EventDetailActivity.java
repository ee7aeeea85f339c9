/*
 * Shows one event broadcast handed over in the launching intent as a Universal parcel, lets the
 * user like, share, accept or decline it, and adds it to the device calendar. onCreate finds the
 * views first and then reads the intent, which copies the Universal into the string fields and
 * binds them to the views; the click listeners and menu handlers later read and change those same
 * fields. For the "event" category, changes to the read, like, going, count and calendar-id values
 * are written back to the broadcast provider row matched by broadcastId. A background detail task
 * reloads the view, invited, like and going counts on swipe, on the tablet refresh action, and
 * after accept or decline.
 */
package com.application.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.FileInfo;
import com.application.beans.LanguagesKeySet;
import com.application.beans.MixPanel;
import com.application.beans.SimpleItem;
import com.application.beans.Universal;
import com.application.ui.view.AttachmentDialog;
import com.application.ui.view.MaterialRippleLayout;
import com.application.ui.view.ObservableRecyclerView;
import com.application.ui.view.ProgressWheel;
import com.application.utils.ApplicationLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.Analytics;
import unnamed.BroadcastContract;
import unnamed.CertificateDownloadTask;
import unnamed.DataCleaner;
import unnamed.EventDetailsTask;
import unnamed.ImageUtils;
import unnamed.ReasonAdapter;
import unnamed.ReasonDialog;

/**
 * All event data lives in plain fields filled once by bindUniversal, and every listener reads
 * those fields rather than the Universal, so a handler that changes state must update both the
 * field and the matching provider column to stay consistent.
 */
public class EventDetailActivity extends TypefaceActivity {
    private static final String TAG = "EventDetailActivity";
    /**
     * canShare controls the share menu item in onPrepareOptionsPanel; isLiked is flipped by the
     * like listener and picks the filled or outline thumb icon on both the button and the menu
     * item.
     */
    private boolean canShare = true, isLiked = false;
    private Universal universal = new Universal();
    /**
     * Dates are expected as yyyy-MM-dd and times as HH:mm:ss, the patterns every parser in this
     * class uses; likeCount and viewCount are numeric strings fed to Integer.parseInt. calendarId
     * holds the row id of the calendar entry this screen inserted, and is empty when none was
     * saved.
     */
    public String title, moduleId, category, description, broadcastId, likeCount, viewCount, sentBy, calendarId, sentDate, sentTime, startDate, startTime, endDate, endTime, venue, location, trainerName, totalInvited, totalGoing, actionUrl;
    /**
     * Only the first entry is shown as the event picture; the whole list is passed on when the
     * picture is opened full screen.
     */
    private ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
    private boolean isRead, isCancelled;
    /**
     * "1" means accepted and "0" means declined; bindEventViews styles the matching button, and
     * the accept listener uses "1" to ignore a repeat tap.
     */
    private String goingStatus;
    private Intent intent;
    /**
     * Either flag makes back and home relaunch the screen built by
     * AppUtils2.buildNotificationIntent, so a user who came from a notification lands on a list
     * instead of leaving the app.
     */
    private boolean fromNotification = false, fromNotificationCenter = false;
    private Toolbar toolbar;
    private AppCompatTextView toolbarTitle;
    private ImageView backButton;
    private int sizeLimit = 0;
    /**
     * URL part of actionUrl, opened by the Read More button; stays empty when actionUrl is empty.
     */
    private String shareUrl = "";

    private FrameLayout bannerContainer;
    public SwipeRefreshLayout swipeRefresh;
    private AppCompatTextView sentByText, viewCountText, likeButton;

    private AppCompatTextView dayOfMonthText, monthNameText, dayOfWeekText, timeRangeText;
    private AppCompatTextView startDayLabel, startYearLabel, startDayPart, startYearPart;

    private AppCompatTextView venueText, htmlText, titleText, invitedCountText, invitedLabel;

    private AppCompatTextView acceptedCountText, acceptedLabel, descriptionText, aboutLabel;
    private AppCompatTextView startDateText, startTimeText, endDateText, endTimeText, startLabel, endLabel;

    private ImageView venueIcon, calendarButton, shareButton, eventImage;
    private FrameLayout imageContainer;
    private LinearLayout venueLayout;
    private LinearLayout rsvpLayout;
    private AppCompatTextView cancelledText;
    private AppCompatButton acceptButton, declineButton, readMoreButton;
    private NestedScrollView scrollView;
    public Context context;
    private FrameLayout adContainer;

    public ImageView refreshIcon;
    private ProgressWheel progressWheel;

    /**
     * Reads id, category, flags and module id before the Universal, because bindUniversal and the
     * analytics call use them. A missing "universal_object" extra or any exception closes the
     * screen with the exit transition.
     */
    private void readIntentExtras() {
        try {
            intent = getIntent();
            if (intent != null) {
                if (intent.hasExtra("id")) {
                    broadcastId = intent.getStringExtra("id");
                }

                if (intent.hasExtra("category")) {
                    // Prefixing "" turns a null extra value into the text "null" instead of
                    // leaving category null; when the extra is absent, category stays null.
                    category = "" + intent.getStringExtra("category");
                }

                fromNotification = intent.getBooleanExtra("isFromNotification", false);

                fromNotificationCenter = intent.getBooleanExtra("from_notification_center", false);

                if (intent.hasExtra("moduleId")) {
                    moduleId = intent.getStringExtra("moduleId");
                }

                if (intent.hasExtra("universal_object")) {
                    // bindUniversal writes straight into the views, which works only because
                    // onCreate has run bindViews before this method.
                    universal = intent.getParcelableExtra("universal_object");
                    bindUniversal(universal);
                    // The screen visit is reported only when the caller also passed "comingfrom";
                    // the value defaults to 0 and is forwarded unchanged.
                    if (intent.hasExtra("comingfrom")) {
                        int from = intent.getIntExtra("comingfrom", 0);

                        if (MixPanel.getInstance() != null) {
                            MixPanel.getInstance().screenVisitedDetails(moduleId, universal, from);
                        }
                    }
                } else {
                    // finish comes before the transition so the closing animation applies to this
                    // activity leaving.
                    finish();
                    AppUtils.applyExitTransition(this);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);

            finish();
            AppUtils.applyExitTransition(this);
        }
    }

    /**
     * refreshIcon and progressWheel are assigned only in the tablet branch of onCreateOptionsMenu;
     * on phones they stay null and the swipe spinner alone shows the refresh.
     */
    private void startLoadingDetails() {
        try {
            if (refreshIcon != null) {
                refreshIcon.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
            }
            fetchEventDetails();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * A null Universal leaves every field as it was and skips view binding. location is set to the
     * fixed text "0.0,0.0" instead of being read from the Universal.
     */
    private void bindUniversal(Universal universal) {
        if (universal != null) {
            title = universal.getTitle();
            description = universal.getDescription();
            isLiked = universal.getIsLike();
            canShare = universal.getIsSharingEnabled();
            goingStatus = universal.getIsGoing();
            likeCount = universal.getLikeCount();
            viewCount = universal.getViewCount();
            sentBy = universal.getBy();
            calendarId = universal.getCalendarID();
            sentDate = universal.getSentDate();
            sentTime = universal.getSentTime();
            startDate = universal.getStartDate();
            startTime = universal.getStartTime();
            endDate = universal.getEndDate();
            endTime = universal.getEndTime();
            venue = universal.getVenue();
            totalInvited = universal.getTotalInvited();
            totalGoing = universal.getTotalGoing();
            location = "0.0,0.0";
            isRead = universal.getIsRead();
            isCancelled = universal.getIsCancelled();
            actionUrl = universal.getActionURL();

            // If the getter throws, fileInfos keeps the empty list created with the field, and the
            // image area is then hidden by bindEventViews.
            try {
                fileInfos = universal.getmArrayListFileInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }

            trainerName = universal.getTrainerName();

            // Binding runs here, so every place that loads a new Universal also refreshes the
            // views.
            bindEventViews();
        }
    }

    /**
     * Pushes the fields into the views and derives the visible state. It also marks the item read,
     * records a read action and refreshes the options menu. Any exception is logged and stops the
     * remaining steps, so later views keep their layout defaults.
     */
    private void bindEventViews() {
        try {
            if (!TextUtils.isEmpty(actionUrl)) {
                // actionUrl can carry a button label after "@@": for example "U@@Join" gives
                // shareUrl "U" and the button text "Join", while a value without "@@" becomes
                // shareUrl as a whole and the label "Read More".
                if (actionUrl.contains("@@")) {
                    String[] separatedData = actionUrl.split("@@");
                    shareUrl = separatedData[0];
                    readMoreButton.setText("" + separatedData[1]);
                } else {
                    shareUrl = actionUrl;
                    readMoreButton.setText("Read More");
                }

                readMoreButton.setVisibility(View.VISIBLE);
                readMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action-button action is recorded after the check whether or not the
                        // network was up, so a tap with no connection still counts.
                        if (!AppUtils2.isNetworkAvailable()) {
                            AppUtils.showMessage(EventDetailActivity.this, getString(R.string.err_internet_not_available));
                        } else {
                            openActionUrl();
                        }
                        DataCleaner.updateContentAction(broadcastId, moduleId, category, Actions.getInstance().getActionButtonClicked(), "");
                    }
                });
            } else {
                readMoreButton.setVisibility(View.GONE);
            }

            titleText.setText(title);

            descriptionText.setText(description);

            if (!TextUtils.isEmpty(likeCount)) {
                likeButton.setText(likeCount);
            }

            if (!TextUtils.isEmpty(viewCount)) {
                viewCountText.setText(viewCount);
            }

            if (!TextUtils.isEmpty(sentBy)) {
                sentByText.setText(sentBy);
            }

            // A cancelled event hides the accept and decline row and shows the cancelled notice
            // instead.
            rsvpLayout.setVisibility(isCancelled ? View.GONE : View.VISIBLE);
            cancelledText.setVisibility(isCancelled ? View.VISIBLE : View.GONE);

            // Independently of cancellation, once the end date and time lie in the past the RSVP
            // row is hidden, using the same joined "date time" text that isEventExpired parses.
            if (AppUtils2.isBeforeNow("yyyy-MM-dd HH:mm:ss", endDate + " " + endTime)) {
                rsvpLayout.setVisibility(View.GONE);
            }

            // The date and time labels are filled only when a start date exists; otherwise they
            // keep their layout text.
            if (!TextUtils.isEmpty(startDate)) {
                bindDateTimeViews();
            }

            if (!TextUtils.isEmpty(venue)) {
                // The text "null", in any case, counts as no venue and also hides the pin icon;
                // the empty branch below hides the layout and text but leaves the icon's
                // visibility alone.
                if (venue.equalsIgnoreCase("null")) {
                    venueLayout.setVisibility(View.GONE);
                    venueText.setVisibility(View.GONE);
                    venueIcon.setVisibility(View.GONE);
                } else {
                    venueText.setText(venue);
                }
            } else {
                venueLayout.setVisibility(View.GONE);
                venueText.setVisibility(View.GONE);
            }

            // Only the liked state is styled here; an unliked item keeps the layout's default
            // outline icon and colour.
            if (isLiked) {
                likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_thumb_up_filled, 0, 0, 0);
                likeButton.setText(likeCount);
                likeButton.setTextColor(getResources().getColor(R.color.colorRed));
            }

            // Accepted turns the accept button green and declined turns the decline button yellow,
            // both with white text; any other status leaves both buttons as bindViews labelled
            // them.
            if (goingStatus.equalsIgnoreCase("1")) {
                acceptButton.setText(LanguagesKeySet.getInstance().getApp_event_accepted(getResources().getString(R.string.accepted_text)));
                acceptButton.setBackgroundResource(R.drawable.rounded_corner_green);
                acceptButton.setTextColor(getResources().getColor(R.color.white));
            } else if (goingStatus.equalsIgnoreCase("0")) {
                declineButton.setText(LanguagesKeySet.getInstance().getApp_event_declined(getResources().getString(R.string.declined)));
                declineButton.setBackgroundResource(R.drawable.rounded_corner_yellow);
                declineButton.setTextColor(getResources().getColor(R.color.white));
            }

            invitedCountText.setText(totalInvited);
            acceptedCountText.setText(totalGoing);

            // The first file's local path is checked on disk: if the file exists it is shown
            // directly, otherwise downloadImage fetches it to that same path. No files or an empty
            // path hides the whole image area.
            if (fileInfos.size() > 0) {
                if (!TextUtils.isEmpty(fileInfos.get(0).getRemoteURLPath())) {
                    if (AppUtils2.fileExists(fileInfos.get(0).getRemoteURLPath())) {
                        eventImage.setImageURI(Uri.parse(fileInfos.get(0).getRemoteURLPath()));
                    } else {
                        downloadImage();
                    }
                } else {
                    imageContainer.setVisibility(View.GONE);
                }
            } else {
                imageContainer.setVisibility(View.GONE);
            }

            // markAsRead runs before the read action is recorded and reads isRead as loaded, so
            // the stored view count is raised only on the first open.
            markAsRead();

            // Rebuilds the menu so the share and like items reflect canShare and isLiked loaded
            // above.
            supportInvalidateOptionsMenu();

            // The read action is sent only for items that are not archived and for which
            // hasAccess(isRead) returns true.
            if (universal != null && !universal.getIsArchived() && hasAccess(isRead)) {
                DataCleaner.updateContentAction(broadcastId, moduleId, category, Actions.getInstance().getRead(), "");
            }

            // Replaces the provisional "Event" title set by bindToolbar with the name looked up
            // for this module; a null moduleId is looked up as the text "null".
            toolbarTitle.setText(AppUtils2.lookupModuleName(moduleId + ""));
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Hands shareUrl to any app that can view it; if none can, startActivity throws and the catch
     * only logs, so the tap has no visible effect.
     */
    private void openActionUrl() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
            startActivity(i);
            AppUtils.applyEnterTransition(this);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Must run before readIntentExtras, because binding writes into these views. Labels take the
     * localized text from LanguagesKeySet, with a string resource as the fallback argument. An
     * exception stops the lookups where it happens and leaves every later field null.
     */
    private void bindViews() {
        try {
            bannerContainer = findViewById(R.id.bannerContainer);

            swipeRefresh = findViewById(R.id.swipeRefresh);
            startDayPart = findViewById(R.id.startDayPart);
            startYearPart = findViewById(R.id.startYearPart);
            titleText = findViewById(R.id.title);
            sentByText = findViewById(R.id.sentBy);
            viewCountText = findViewById(R.id.txtViewCount);
            likeButton = findViewById(R.id.lblLikes);
            dayOfMonthText = findViewById(R.id.dayOfMonth);
            monthNameText = findViewById(R.id.monthName);
            dayOfWeekText = findViewById(R.id.dayOfWeek);
            timeRangeText = findViewById(R.id.timeRange);
            startDayLabel = findViewById(R.id.startDayLabel);
            startYearLabel = findViewById(R.id.startYearLabel);
            venueText = findViewById(R.id.venueTextId);
            htmlText = findViewById(R.id.htmlText);
            invitedCountText = findViewById(R.id.invitedCount);
            invitedLabel = findViewById(R.id.invitedLabel);
            invitedLabel.setText(LanguagesKeySet.getInstance().getApp_event_invited(getResources().getString(R.string.invited)));
            acceptedCountText = findViewById(R.id.acceptedCount);
            acceptedLabel = findViewById(R.id.acceptedLabel);
            acceptedLabel.setText(LanguagesKeySet.getInstance().getApp_event_accepted(getResources().getString(R.string.accepted)));
            descriptionText = findViewById(R.id.description);
            aboutLabel = findViewById(R.id.aboutLabel);
            aboutLabel.setText(LanguagesKeySet.getInstance().getApp_event_about_the_event(getResources().getString(R.string.about_the_events)));
            imageContainer = findViewById(R.id.imageContainer);
            venueIcon = findViewById(R.id.venueIcon);
            acceptButton = findViewById(R.id.btnAccept);
            declineButton = findViewById(R.id.btnDecline);

            acceptButton.setText(LanguagesKeySet.getInstance().getApp_event_accept(getResources().getString(R.string.accept)));
            declineButton.setText(LanguagesKeySet.getInstance().getApp_event_decline(getResources().getString(R.string.decline)));

            calendarButton = findViewById(R.id.imgCalendar);
            shareButton = findViewById(R.id.imgShare);
            eventImage = findViewById(R.id.eventImage);
            venueLayout = findViewById(R.id.relativeLayout);
            // Placed after htmlText is looked up, since setFooterText writes into it.
            setFooterText();
            scrollView = findViewById(R.id.scrollView);
            adContainer = findViewById(R.id.adContainer);
            context = this;
            rsvpLayout = findViewById(R.id.rsvpLayout);
            cancelledText = findViewById(R.id.cancelledText);
            // Copies the size limit from preferences once, when the views are bound.
            sizeLimit = ApplicationLoader.getInstance().getPreferences().getSizeLimit();

            startDateText = findViewById(R.id.startDateText);
            startTimeText = findViewById(R.id.startTimeText);
            endDateText = findViewById(R.id.endDateText);
            endTimeText = findViewById(R.id.endTimeText);
            readMoreButton = findViewById(R.id.btnReadMoreRound);
            startLabel = findViewById(R.id.startLabel);
            startLabel.setText(LanguagesKeySet.getInstance().getApp_event_start(getResources().getString(R.string.start)));
            endLabel = findViewById(R.id.endLabel);
            endLabel.setText(LanguagesKeySet.getInstance().getApp_event_end(getResources().getString(R.string.end)));
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void setFooterText() {
        htmlText.setText(Html.fromHtml(getResources().getString(R.string.html_copyright_event)));
    }

    /**
     * Returns true when the event's end lies at or before the current moment. The flag starts as
     * true, so an end date or time that cannot be parsed also counts as expired, and the accept,
     * calendar and decline paths then refuse to act.
     */
    public boolean isEventExpired() {
        boolean success = true;

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(endDate + " " + endTime);
            // An end exactly equal to the current millisecond is treated as expired, because only
            // a strictly later end returns false.
            success = date.getTime() > System.currentTimeMillis() ? false : true;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return success;
    }

    /**
     * With no network, nothing is fetched and the refresh state is restored at once. The callback
     * restores the refresh icon and stops the spinner.
     */
    private void fetchEventDetails() {
        if (AppUtils2.isNetworkAvailable()) {
            // A swipe gesture has already started the spinner, so it is set only when the fetch
            // came from the menu, accept or decline.
            if (!swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(true);
            }

            EventDetailsTask task = new EventDetailsTask(this, broadcastId, category, TAG);
            task.execute();
            // result1 carries "views,invited" and result2 "likes,going", both parsed by
            // updateCounts; the callback then stops both the swipe spinner and the tablet wheel.
            task.setCallback(new EventDetailsTask.Callback() {
                @Override
                public void onResult(String result1, String result2) {
                    updateCounts(result1, result2);
                    swipeRefresh.setRefreshing(false);

                    if (refreshIcon != null) {
                        refreshIcon.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            swipeRefresh.setRefreshing(false);

            if (refreshIcon != null) {
                refreshIcon.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each result is a comma-separated pair: result1 "12,40" shows 12 views and 40 invited,
     * result2 "5,18" shows 5 likes and 18 going. The provider row is updated only for the "event"
     * category, while the text views are set for any category. A value with no comma makes data[1]
     * throw; the catch logs it and nothing after that point runs.
     */
    private void updateCounts(String result1, String result2) {
        try {
            if (result1 != null) {
                String[] data = result1.split(",");
                // These locals shadow the fields of the same names, so the fields keep their
                // earlier values; the like toggle later counts from the likeCount field, not from
                // the fetched number.
                String viewCount = data[0];
                String totalInvited = data[1];

                if (category.equalsIgnoreCase("event")) {
                    ContentValues columns = new ContentValues();
                    columns.put("_viewcount", viewCount);
                    // Each column goes in its own update call against the same broadcast row.
                    getContentResolver().update(BroadcastContract.CONTENT_URI, columns, "_broadcastid=?", new String[]{broadcastId});

                    columns = new ContentValues();
                    columns.put("_totalinvited", totalInvited);
                    getContentResolver().update(BroadcastContract.CONTENT_URI, columns, "_broadcastid=?", new String[]{broadcastId});
                }

                viewCountText.setText(viewCount);
                invitedCountText.setText(totalInvited);
            }

            if (result2 != null) {
                String[] data = result2.split(",");
                String likeCount = data[0];
                String totalGoing = data[1];

                if (category.equalsIgnoreCase("event")) {
                    ContentValues columns = new ContentValues();
                    columns.put("_likecount", likeCount);
                    getContentResolver().update(BroadcastContract.CONTENT_URI, columns, "_broadcastid=?", new String[]{broadcastId});

                    columns = new ContentValues();
                    columns.put("_totalgoing", totalGoing);
                    getContentResolver().update(BroadcastContract.CONTENT_URI, columns, "_broadcastid=?", new String[]{broadcastId});
                }

                likeButton.setText(likeCount);
                acceptedCountText.setText(totalGoing);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Formats the stored HH:mm:ss times as 12-hour text: "14:05:00" becomes "02:05 PM" and
     * "08:30:00" becomes "08:30 AM". Each date is shown as a two-digit day, a short month name and
     * a four-digit year joined by spaces. A parse failure is logged and leaves every label after
     * the failing step unchanged.
     */
    private void bindDateTimeViews() {
        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
            Date timeDate = timeFormat.parse(startTime);
            SimpleDateFormat expectedTimeFormat = new SimpleDateFormat("hh:mm aa");// 8:30 am
            String startTimeText = expectedTimeFormat.format(timeDate).toUpperCase();
            this.startTimeText.setText(String.valueOf(startTimeText));

            Date endTimeDate = timeFormat.parse(endTime);
            String endTimeText = expectedTimeFormat.format(endTimeDate).toUpperCase();
            this.endTimeText.setText(String.valueOf(endTimeText));

            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date myDate = yearFormat.parse(startDate);
            SimpleDateFormat dayOnlyFormat = new SimpleDateFormat("dd");
            String day = dayOnlyFormat.format(myDate).toUpperCase();
            SimpleDateFormat monthOnlyFormat = new SimpleDateFormat("MMM");
            String month = monthOnlyFormat.format(myDate);
            SimpleDateFormat yearOnlyFormat = new SimpleDateFormat("yyyy");
            String year = yearOnlyFormat.format(myDate);
            startDateText.setText(day + " " + String.valueOf(month + " " + year));

            yearFormat = new SimpleDateFormat("yyyy-MM-dd");
            myDate = yearFormat.parse(endDate);
            dayOnlyFormat = new SimpleDateFormat("dd");
            day = dayOnlyFormat.format(myDate).toUpperCase();
            monthOnlyFormat = new SimpleDateFormat("MMM");
            month = monthOnlyFormat.format(myDate);
            yearOnlyFormat = new SimpleDateFormat("yyyy");
            year = yearOnlyFormat.format(myDate);
            endDateText.setText(day + " " + String.valueOf(month + " " + year));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Date mDate = sdf.parse(startDate);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
            String dayOfTheWeek = simpleDateFormat.format(mDate).toUpperCase();
            dayOfWeekText.setText(String.valueOf(dayOfTheWeek));
            // getDate gives the day of the month without a leading zero, so this label can read
            // "7" while the "dd" pattern above gives "07".
            dayOfMonthText.setText(String.valueOf(mDate.getDate()));

            simpleDateFormat = new SimpleDateFormat("MMMM");
            String dayOfTheMoth = simpleDateFormat.format(mDate);
            monthNameText.setText(String.valueOf(dayOfTheMoth).toUpperCase());
            // The range uses the raw stored strings, for example "14:05:00-16:00:00", not the
            // 12-hour text built above.
            timeRangeText.setText(startTime + "-" + endTime);

            // The days-left text is split after its third character: "ABCDEF" gives "ABC" to both
            // day labels and "DEF" to both year labels. Text shorter than three characters makes
            // subSequence throw, which the catch logs.
            String days_left = AppUtils2.getDaysLeftText(startDate, startTime);
            if (!TextUtils.isEmpty(days_left)) {
                startDayLabel.setText(days_left.subSequence(0, 3));
                startDayPart.setText(days_left.subSequence(0, 3));

                startYearPart.setText(days_left.subSequence(3, days_left.length()));
                startYearLabel.setText(days_left.subSequence(3, days_left.length()));
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Downloads the first file from its remote URL to its local path, passing the size parsed as a
     * long; a size that is not a number throws before any download starts and is only logged. The
     * image is set only when the task reports success and the file is then found on disk.
     */
    private void downloadImage() {
        try {
            if (fileInfos.size() > 0 && !TextUtils.isEmpty(fileInfos.get(0).getRemoteURL())) {
                CertificateDownloadTask certificateDownloadTask = new CertificateDownloadTask(this, false, false, fileInfos.get(0).getRemoteURL(), fileInfos.get(0).getRemoteURLPath(), 0, Long.parseLong(fileInfos.get(0).getSize()), TAG);
                certificateDownloadTask.execute();
                certificateDownloadTask.setDownloadCallback(new CertificateDownloadTask.DownloadCallback() {
                    @Override
                    public void onDownloadComplete(boolean success) {
                        if (success) {
                            if (AppUtils2.fileExists(fileInfos.get(0).getRemoteURLPath())) {
                                eventImage.setImageURI(Uri.parse(fileInfos.get(0).getRemoteURLPath()));
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Only the "event" category writes anything; for other categories the values are built but
     * never stored. Read flag and view count go out in one update.
     */
    private void markAsRead() {
        ContentValues columns = new ContentValues();
        if (category.equalsIgnoreCase("event")) {
            columns.put("_isread", "true");

            putViewCount(columns);

            getContentResolver().update(BroadcastContract.CONTENT_URI, columns, "_broadcastid=?", new String[]{broadcastId});
        }
    }

    /**
     * Adds the stored view count plus one only when the item was unread on arrival: viewCount "9"
     * stores 10. The view text keeps "9" until a refresh. A non-numeric count is logged and the
     * column is left out, so the read flag is still saved.
     */
    private void putViewCount(ContentValues columns) {
        try {
            if (category.equalsIgnoreCase("event") && !isRead) {
                columns.put("_viewcount", (Integer.parseInt(viewCount) + 1));
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * The order matters: toolbar and views exist before the intent is read and bound, and
     * listeners are attached after binding. If readIntentExtras calls finish, the remaining setup
     * and analytics still run on this instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        onReady();

        try {
            bindToolbar();
            bindViews();

            requestCalendarPermission();

            readIntentExtras();

            setupListeners();

            setRefreshColors();

            setupToolbarActions();

            // The notification-click event is sent only when the screen came from a notification,
            // while the open event and the broadcast click are sent on every creation while
            // MixPanel has an instance.
            if (MixPanel.getInstance() != null) {
                if (fromNotification) {
                    MixPanel.getInstance().actionPerformed(universal.getBroadcastID() + " - " + universal.getTitle() + " - FCM Clicked", null, null, null, "", null, null, null, null, null, null, null, universal.getBroadcastID() + " - " + universal.getTitle() + " - FCM Clicked", AppUtils2.lookupModuleName(universal.getModuleID()), null);
                }
                MixPanel.getInstance().actionPerformed(universal.getBroadcastID() + " - " + universal.getTitle() + " - Open", null, null, null, "", null, null, null, null, null, null, null, universal.getBroadcastID() + " - " + universal.getTitle() + " - Open", AppUtils2.lookupModuleName(universal.getModuleID()), null);
                MixPanel.getInstance().broadcast_click_event(universal.getTitle(), AppUtils2.lookupModuleName(universal.getModuleID()));
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Five colours that the swipe spinner cycles through while refreshing.
     */
    private void setRefreshColors() {
        swipeRefresh.setColorSchemeColors(Color.parseColor("#FD3F1F"), Color.parseColor("#FFCD00"), Color.parseColor("#8F46AD"),
                Color.parseColor("#02B86B"), Color.parseColor("#008CED"));
    }

    /**
     * Request code 12 is the code checked in onRequestPermissionsResult. The request is made only
     * when AppUtils.isRuntimePermissionRequired() is true.
     */
    private void requestCalendarPermission() {
        try {
            if (AppUtils.isRuntimePermissionRequired()) {
                int hasWriteContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR);
                if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR}, 12);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Only request code 12 is matched and the grant result is read but not stored;
     * deleteCalendarEvent checks the permission again each time it runs, and the insert path
     * relies on the provider's own check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 12) {
            if (grantResults.length > 0) {
                int hasWriteContactPermission = grantResults[0];
            }
        }
    }

    /**
     * Sets a provisional title from the "Event" module name, which bindEventViews later replaces
     * with the name for the real module id.
     */
    private void bindToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(AppUtils2.lookupModuleName("Event"));

        backButton = findViewById(R.id.backButton);

        setSupportActionBar(toolbar);
    }

    /**
     * Android calls this only the first time a given id is shown through showDialog, so the share
     * action is recorded when the dialog is first built, not on every later display. The id is
     * ignored and the share dialog is returned for any id.
     */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id, Bundle args) {
        DataCleaner.updateContentAction(broadcastId, moduleId, category, Actions.getInstance().getShare(), "");
        return createShareDialog();
    }

    /**
     * On tablets the refresh item's action view is wired to startLoadingDetails, and refreshIcon
     * and progressWheel are captured for the loading wheel. On tablets the like item is also
     * hidden when the Universal hides stats; phones get neither change.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.event_menu, menu);

        if (AppUtils.isTablet()) {
            MenuItem refresh = menu.findItem(R.id.action_refresh);
            if (refresh != null) {
                View actionRefresh = MenuItemCompat.getActionView(refresh);
                MaterialRippleLayout rippleLayout = (MaterialRippleLayout) actionRefresh.findViewById(R.id.rippleIcon);
                progressWheel = actionRefresh.findViewById(R.id.progressWheel);
                refreshIcon = (ImageView) actionRefresh.findViewById(R.id.refreshIcon);
                rippleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startLoadingDetails();
                    }
                });
            }
        }

        if (AppUtils.isTablet()) {
            try {
                MenuItem item = menu.findItem(R.id.action_like);
                if (item != null) {
                    if (universal.getHideStatsView()) {
                        item.setVisible(false);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }

        return true;
    }

    /**
     * Runs each time the menu is prepared, including after supportInvalidateOptionsMenu, so share
     * visibility and the like icon follow the current fields. A missing item throws; the catch
     * logs it and the tint step is then skipped.
     */
    @Override
    public boolean onPrepareOptionsPanel(View view, Menu menu) {
        try {
            if (canShare) {
                menu.findItem(R.id.share_event).setVisible(true);
            } else {
                menu.findItem(R.id.share_event).setVisible(false);
            }

            if (isLiked) {
                menu.findItem(R.id.action_like).setIcon(R.drawable.ic_thumb_up_filled_white);
            } else {
                menu.findItem(R.id.action_like).setIcon(R.drawable.ic_thumb_up_white);
            }

            ImageUtils.applyMenuTint(this, menu);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return super.onPrepareOptionsPanel(view, menu);
    }

    private void showShareDialog() {
        showDialog(0);
    }

    /**
     * Builds one text block from title, description, start date and time, venue and the store
     * line; with startDate "D" and startTime "T" the date line reads " onD at T", with no space
     * after "on". The dialog title is the localized "Share To" plus one space.
     */
    public AttachmentDialog createShareDialog() {
        String shareText = title + "\n\n" + description + "\n\n" + "\n" + " on" + startDate + " " + "at" + " " + startTime + "\n\n" + venue + "\n\n" + getResources().getString(R.string.app_store);
        return shareText(new AttachmentDialog.AttachmentDialogBuilder(this).withDefaults().setTitle(LanguagesKeySet.getInstance().getApp_event_share_to("Share To") + " "), shareText).setColumnCount(R.integer.attachment_dialog_layout).build();
    }

    /**
     * Share, like and calendar items do nothing for archived items but still return true, so the
     * selection is consumed rather than passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            startLoadingDetails();

            return true;
        }

        // Unlike onBackPressed, home starts the notification-built screen whatever the two
        // notification flags are, after finishing this one.
        if (id == android.R.id.home) {
            finish();
            AppUtils.applyExitTransition(this);

            Intent i = AppUtils2.buildNotificationIntent(this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID(),
                    fromNotificationCenter, fromNotification);
            startActivity(i);

            return true;
        }

        if (id == R.id.share_event) {
            if (universal != null && !universal.getIsArchived()) {
                showDialog(0);
            }

            return true;
        }

        if (id == R.id.action_like) {
            if (universal != null && !universal.getIsArchived()) {
                // The like item reuses the like button's listener through performClick, so counts,
                // storage and icons change in one place.
                likeButton.performClick();
            }

            return true;
        }

        if (id == R.id.action_add_to_calendar) {
            if (universal != null && !universal.getIsArchived()) {
                openCalendarEditor();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * super finishes the activity first; only screens opened from a notification or the
     * notification centre then start the screen built from the notification intent.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (fromNotification || fromNotificationCenter) {
            Intent i = AppUtils2.buildNotificationIntent(this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID(),
                    fromNotificationCenter, fromNotification);
            startActivity(i);
        }
    }

    /**
     * Styles come before listeners, and the refresh listener is attached last.
     */
    private void setupListeners() {
        applyButtonStyles();
        setupClickListeners();
        bindRefresh();
    }

    /**
     * Accept, share, calendar and image get the light ripple, and decline gets the gray one; a
     * failure is logged only as text.
     */
    private void applyButtonStyles() {
        try {
            applyLightRipple(shareButton);
            applyLightRipple(calendarButton);
            applyLightRipple(acceptButton);
            applyLightRipple(eventImage);

            applyGrayRipple(declineButton);
        } catch (Exception e) {
            AppLogger.log(TAG, e.toString());
        }
    }

    private void setupClickListeners() {
        try {
            // Calendar taps open the calendar app's editor, whereas accepting inserts an entry
            // directly.
            calendarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (universal != null && universal.getIsArchived()) {
                        return;
                    }

                    openCalendarEditor();
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (universal != null && universal.getIsArchived()) {
                        return;
                    }

                    showShareDialog();
                }
            });

            venueLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            htmlText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Toggles the like: with likeCount "4", liking stores "5" and _islike "true", and
            // unliking stores "3" and "false". Unliking at "0" keeps "0". The provider is updated
            // only for "event", while the button and the recorded action change for every
            // category. A non-numeric count throws before isLiked changes, so nothing is updated.
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (universal != null) {
                            if (universal.getIsArchived()) {
                                return;
                            }
                        }

                        if (!isLiked) {
                            likeCount = String.valueOf((Integer.parseInt(likeCount) + 1));

                            if (category.equalsIgnoreCase("event")) {
                                ContentValues columns = new ContentValues();
                                columns.put("_islike", "true");
                                columns.put("_likecount", likeCount);

                                getContentResolver().update(BroadcastContract.CONTENT_URI, columns, "_broadcastid=?", new String[]{broadcastId});
                            }

                            isLiked = true;
                            likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_thumb_up_filled, 0, 0, 0);
                            likeButton.setText(likeCount);

                            likeButton.setTextColor(getResources().getColor(R.color.colorRed));

                            DataCleaner.updateContentAction(broadcastId, moduleId, category, Actions.getInstance().getLike(), "");
                        } else if (isLiked) {
                            // Decrementing is clamped at zero so a stale or zero count cannot go
                            // negative.
                            likeCount = String.valueOf((Integer.parseInt(likeCount) - 1 < 0 ? 0 : (Integer.parseInt(likeCount) - 1)));

                            if (category.equalsIgnoreCase("event")) {
                                ContentValues columns = new ContentValues();
                                columns.put("_islike", "false");
                                columns.put("_likecount", likeCount);

                                getContentResolver().update(BroadcastContract.CONTENT_URI, columns, "_broadcastid=?", new String[]{broadcastId});
                            }

                            isLiked = false;
                            likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_thumb_up, 0, 0, 0);
                            likeButton.setText(likeCount);

                            likeButton.setTextColor(getResources().getColor(R.color.colorPrimaryBlue));

                            // Unliking sends undoAction for the like action instead of recording a
                            // separate action.
                            DataCleaner.undoAction(broadcastId, moduleId, category, Actions.getInstance().getLike(), "");
                        }

                        // Refreshes the menu so the toolbar like icon matches the new isLiked.
                        supportInvalidateOptionsMenu();
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                }
            });

            // An accept on an event not yet accepted removes any calendar entry saved earlier
            // before it checks for expiry, so even a rejected accept on an expired event clears
            // that entry. It then records the accept,
            // sets _isgoing to "1", inserts a fresh calendar entry, refreshes, and raises the
            // shown accepted count by one.
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (universal != null) {
                            if (universal.getIsArchived()) {
                                return;
                            }
                        }

                        // An event that is already accepted ignores a repeat tap.
                        if ("1".equalsIgnoreCase(goingStatus)) {
                            return;
                        }

                        deleteCalendarEvent();

                        if (isEventExpired()) {
                            AppUtils.showMessage(EventDetailActivity.this, LanguagesKeySet.getInstance().getApp_event_expired("Event expired!"));
                            return;
                        }

                        // Any earlier decline is undone before the accept is recorded, so only one
                        // RSVP answer stays recorded for the item.
                        DataCleaner.undoAction(broadcastId, moduleId, category, Actions.getInstance().getDecline(), "");
                        DataCleaner.updateContentAction(broadcastId, moduleId, category, Actions.getInstance().getAccept(), "");

                        ContentValues columns = new ContentValues();
                        columns.put("_isgoing", "1");
                        goingStatus = "1";
                        getContentResolver().update(BroadcastContract.CONTENT_URI, columns, "_broadcastid=?", new String[]{broadcastId});

                        acceptButton.setText(LanguagesKeySet.getInstance().getApp_event_accepted(getResources().getString(R.string.you_are_accepted)));
                        acceptButton.setTextColor(getResources().getColor(R.color.white));
                        acceptButton.setBackgroundResource(R.drawable.rounded_corner_green);

                        declineButton.setText(LanguagesKeySet.getInstance().getApp_event_decline(getResources().getString(R.string.decline)));
                        declineButton.setBackgroundResource(R.drawable.rounded_corner_gray);
                        declineButton.setTextColor(getResources().getColor(R.color.colorRed));

                        // insertCalendarEvent repeats the expiry check and deletes again before
                        // inserting, then stores the new row id through saveCalendarId.
                        insertCalendarEvent();

                        // The refresh is started before the local increment below; when the fetch
                        // returns, updateCounts replaces the accepted count with the fetched
                        // total.
                        startLoadingDetails();

                        Analytics.trackEvent("Accepted", "Accept");

                        updateAcceptedCount(true);
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                }
            });

            // An expired event clears any saved calendar entry and stops. A decline that is
            // already shown only clears the entry again. Otherwise the reasons from preferences
            // decide whether a reason dialog appears or the decline is recorded at once with an
            // empty reason.
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (universal != null) {
                            if (universal.getIsArchived()) {
                                return;
                            }
                        }

                        if (isEventExpired()) {
                            deleteCalendarEvent();

                            AppUtils.showMessage(EventDetailActivity.this, LanguagesKeySet.getInstance().getApp_event_expired("Event expired!"));
                            return;
                        }

                        // The declined state is read from the button text, compared with the same
                        // localized lookup that bindEventViews and the decline branches write, not
                        // from goingStatus.
                        if (declineButton.getText().toString().equalsIgnoreCase(LanguagesKeySet.getInstance().getApp_event_declined(getResources().getString(R.string.declined)))) {
                            deleteCalendarEvent();
                            return;
                        }

                        final ArrayList<SimpleItem> reasons = new ArrayList<SimpleItem>();

                        try {
                            if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getEventDeclineReason())) {
                                // The preference is a comma-separated list: "Busy,Travel,Others"
                                // gives three unselected items.
                                String[] array = ApplicationLoader.getInstance().getPreferences().getEventDeclineReason().split(",");
                                if (array != null && array.length > 0) {
                                    for (int i = 0; i < array.length; i++) {
                                        reasons.add(new SimpleItem(array[i], false));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.logException(TAG, e);
                        }

                        if (reasons.size() > 0) {
                            final ReasonDialog dialog = new ReasonDialog(EventDetailActivity.this);
                            dialog.setContentView(R.layout.custom_reason_dialog);
                            // The dialog is sized to 320 by 450 dp, converted to pixels for this
                            // screen.
                            dialog.getWindow().setLayout(AppUtils2.dpToPx(320, getResources()), AppUtils2.dpToPx(450, getResources()));
                            final ObservableRecyclerView recyclerView = (ObservableRecyclerView) dialog.findViewById(R.id.recyclerView);
                            TextView submitButton = (TextView) dialog.findViewById(R.id.btnSubmit);
                            TextView cancelButton = (TextView) dialog.findViewById(R.id.btnCancel);
                            TextView titleText = (TextView) dialog.findViewById(R.id.reasonTitle);

                            submitButton.setText(LanguagesKeySet.getInstance().getApp_submit(getResources().getString(R.string.submit_text)));
                            cancelButton.setText(LanguagesKeySet.getInstance().getApp_cancel(getResources().getString(R.string.cancel_text)));
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(EventDetailActivity.this, 1);
                            titleText.setText(LanguagesKeySet.getInstance().getApp_event_decline_reason("Please select decline reason"));
                            recyclerView.setLayoutManager(gridLayoutManager);

                            try {
                                if (reasons.size() > 0) {
                                    final ReasonAdapter adapter = new ReasonAdapter(EventDetailActivity.this, reasons);
                                    recyclerView.setAdapter(adapter);
                                    adapter.setOnItemClickListener(new ReasonAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            try {
                                                for (int i = 0; i < reasons.size(); i++) {
                                                    reasons.get(i).setSelected(false);
                                                    reasons.get(i).setReason(false);
                                                }

                                                reasons.get(position).setSelected(true);

                                                String val = reasons.get(position).getmString();
                                                if (val.equalsIgnoreCase(LanguagesKeySet.getInstance().getApp_event_others("Others")) || val.equalsIgnoreCase("Other") ||
                                                        val.equalsIgnoreCase("Others") || val.equalsIgnoreCase(LanguagesKeySet.getInstance().getApp_event_others("Other"))) {
                                                    reasons.get(position).setReason(true);
                                                } else {
                                                    reasons.get(position).setReason(false);
                                                }

                                                // Refreshing is posted to run after the current
                                                // click handling finishes, and every row is redrawn
                                                // so the previous selection loses its mark.
                                                new Handler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            recyclerView.getAdapter().notifyItemRangeChanged(0, adapter.getItemCount());
                                                        } catch (Exception e) {
                                                            AppLogger.logException(TAG, e);
                                                        }
                                                    }
                                                });
                                            } catch (Exception e) {
                                            }
                                        }
                                    });

                                    submitButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Takes the text of the selected item; for an Other or
                                            // Others choice the typed remark replaces it, so an
                                            // empty or missing remark leaves the reason empty.
                                            String reason = "";
                                            for (int i = 0; i < reasons.size(); i++) {
                                                if (reasons.get(i).isSelected()) {
                                                    reason = reasons.get(i).getmString();
                                                    if (reason.equalsIgnoreCase(LanguagesKeySet.getInstance().getApp_event_others("Other")) || reason.equalsIgnoreCase(LanguagesKeySet.getInstance().getApp_event_others("Others")) ||
                                                            reason.equalsIgnoreCase("Other") || reason.equalsIgnoreCase("Others")) {
                                                        reason = reasons.get(i).getmRemark();
                                                    }
                                                }
                                            }

                                            // An empty reason shows "Please select reason!",
                                            // covering both no selection and a blank remark. A
                                            // remark equal to both the localized and the literal
                                            // Other or Others shows "Please enter reason!"; for
                                            // example with the localized label "Others", a typed
                                            // "others" is refused.
                                            if (!TextUtils.isEmpty(reason)) {
                                                if ((reason.equalsIgnoreCase(LanguagesKeySet.getInstance().getApp_event_others("Other")) || reason.equalsIgnoreCase(LanguagesKeySet.getInstance().getApp_event_others("Others"))) &&
                                                        (reason.equalsIgnoreCase("Other") || reason.equalsIgnoreCase("Others"))) {
                                                    Toast.makeText(EventDetailActivity.this, LanguagesKeySet.getInstance().getApp_event_please_enter_reason("Please enter reason!"), Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            } else {
                                                Toast.makeText(EventDetailActivity.this, LanguagesKeySet.getInstance().getApp_event_please_enter_reason("Please select reason!"), Toast.LENGTH_SHORT).show();
                                                return;
                                            }

                                            // After validation the dialog closes, the calendar
                                            // entry is removed, the accept is undone and the
                                            // decline is recorded with the chosen reason.
                                            dialog.dismiss();

                                            deleteCalendarEvent();

                                            DataCleaner.undoAction(broadcastId, moduleId, category, Actions.getInstance().getAccept(), "");
                                            DataCleaner.updateContentAction(broadcastId, moduleId, category, Actions.getInstance().getDecline(), reason);

                                            ContentValues columns = new ContentValues();
                                            columns.put("_isgoing", "0");
                                            goingStatus = "0";
                                            getContentResolver().update(BroadcastContract.CONTENT_URI, columns, "_broadcastid=?", new String[]{broadcastId});

                                            acceptButton.setText(LanguagesKeySet.getInstance().getApp_event_accept(getResources().getString(R.string.accept_auto)));
                                            acceptButton.setTextColor(getResources().getColor(R.color.colorBlue));
                                            acceptButton.setBackgroundResource(R.drawable.rounded_corner_blue);

                                            declineButton.setText(LanguagesKeySet.getInstance().getApp_event_declined(getResources().getString(R.string.declined)));
                                            declineButton.setBackgroundResource(R.drawable.rounded_corner_yellow);
                                            declineButton.setTextColor(getResources().getColor(R.color.white));

                                            startLoadingDetails();

                                            AppUtils.showMessage(EventDetailActivity.this, LanguagesKeySet.getInstance().getApp_event_you_have_declined_this_event("You have declined this event"));

                                            Analytics.trackEvent("Declined", "Decline");

                                            // The shown accepted count drops by one, clamped at
                                            // zero, until the refresh started above returns the
                                            // fetched total.
                                            updateAcceptedCount(false);
                                        }
                                    });

                                    cancelButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();

                                    applyGrayRipple(submitButton);
                                }
                            } catch (Exception e) {
                                AppLogger.logException(TAG, e);
                            }
                        } else {
                            // With no reasons configured, the decline is recorded with an empty
                            // reason and applied the same way as from the dialog, except that no
                            // analytics event is sent.
                            deleteCalendarEvent();

                            DataCleaner.undoAction(broadcastId, moduleId, category, Actions.getInstance().getAccept(), "");
                            DataCleaner.updateContentAction(broadcastId, moduleId, category, Actions.getInstance().getDecline(), "");

                            ContentValues columns = new ContentValues();
                            columns.put("_isgoing", "0");
                            goingStatus = "0";
                            getContentResolver().update(BroadcastContract.CONTENT_URI, columns, "_broadcastid=?", new String[]{broadcastId});

                            declineButton.setText(LanguagesKeySet.getInstance().getApp_event_declined(getResources().getString(R.string.declined)));
                            declineButton.setBackgroundResource(R.drawable.rounded_corner_yellow);
                            declineButton.setTextColor(getResources().getColor(R.color.white));

                            acceptButton.setText(LanguagesKeySet.getInstance().getApp_event_accept(getResources().getString(R.string.accept_auto)));
                            acceptButton.setBackgroundResource(R.drawable.rounded_corner_blue);
                            acceptButton.setTextColor(getResources().getColor(R.color.colorBlue));

                            startLoadingDetails();

                            AppUtils.showMessage(EventDetailActivity.this, LanguagesKeySet.getInstance().getApp_event_you_have_declined_this_event("You have declined this event"));
                            updateAcceptedCount(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Opens the full-screen viewer at position 0 with the whole file list, then flags
            // every FileInfo as read in memory only; nothing is written to the provider here.
            eventImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent openImageIntent = new Intent(EventDetailActivity.this, ImageFullScreenActivity.class);
                    openImageIntent.putExtra("object", fileInfos);
                    openImageIntent.putExtra("position", 0);
                    openImageIntent.putExtra("moduleId", moduleId);
                    openImageIntent.putExtra("category", "event");
                    startActivity(openImageIntent);
                    AppUtils.applyEnterTransition(EventDetailActivity.this);

                    for (int i = 0; i < fileInfos.size(); i++) {
                        fileInfos.get(i).setIsRead("true");
                    }
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Refuses expired events with a message, then removes any earlier entry so accepting twice
     * does not leave two entries. If the dates fail to parse, the start, end, venue, all-day and
     * status values are left out and the insert is still attempted. The entry goes to calendar id
     * 1 with the default time zone.
     */
    private void insertCalendarEvent() {
        try {
            if (isEventExpired()) {
                AppUtils.showMessage(EventDetailActivity.this, LanguagesKeySet.getInstance().getApp_event_expired("Event expired!"));
                return;
            }

            deleteCalendarEvent();

            ContentValues values = new ContentValues();

            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date beginDate = format.parse(startDate + " " + startTime);
                Date endDate = format.parse(this.endDate + " " + endTime);
                values.put(CalendarContract.Events.DTSTART, beginDate.getTime());
                values.put(CalendarContract.Events.DTEND, endDate.getTime());
                values.put(CalendarContract.Events.EVENT_LOCATION, venue);
                values.put(CalendarContract.Events.ALL_DAY, false);
                values.put(CalendarContract.Events.STATUS, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.DESCRIPTION, description);
            String timeZone = TimeZone.getDefault().getID();
            values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);
            values.put(CalendarContract.Events.CALENDAR_ID, 1);
            values.put(CalendarContract.Events.HAS_ALARM, 1);

            // insert event to calendar
            Uri uri = getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);

            // Success is judged by isNumericUri on the returned uri; the id parsed from it is then
            // stored so a later decline can delete this entry.
            if (AppUtils2.isNumericUri(TAG, uri)) {
                AppUtils.showMessage(this, LanguagesKeySet.getInstance().getApp_event_added_to_calendar(getResources().getString(R.string.event_added_calendar)));
                saveCalendarId(String.valueOf(ContentUris.parseId(uri)));
            } else {
                AppUtils.showMessage(this, LanguagesKeySet.getInstance().getApp_event_added_to_calendar_error(getResources().getString(R.string.event_failed_calendar)));
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Does nothing when calendarId is empty. For the "event" category it returns early without
     * WRITE_CALENDAR; otherwise it deletes by an _ID selection. Then, for any category, it deletes
     * again by the id appended to the events URI. A calendarId that is not a number throws at
     * parseLong and is logged.
     */
    public void deleteCalendarEvent() {
        try {
            if (category.equalsIgnoreCase("event")) {
                if (!TextUtils.isEmpty(calendarId)) {
                    int permissionReadFalseArrayList = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR);
                    if (permissionReadFalseArrayList != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    getContentResolver().delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events._ID + " = ?", new String[]{calendarId});
                }
            }

            if (!TextUtils.isEmpty(calendarId)) {
                Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(calendarId));
                getContentResolver().delete(deleteUri, null, null);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Both the field and the _calendarid column change only for the "event" category; for other
     * categories the new id is not kept at all.
     */
    public void saveCalendarId(String id) {
        try {
            ContentValues columns = new ContentValues();

            if (category.equalsIgnoreCase("event")) {
                calendarId = id;
                columns.put("_calendarid", calendarId);
                getContentResolver().update(BroadcastContract.CONTENT_URI, columns, "_broadcastid=?", new String[]{broadcastId});
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Works from the number on screen, not a field. An empty or "null" text counts as 0, and other
     * non-numbers stay 0 after the parse fails: "7" becomes 8 on increase, and "0" stays "0" on
     * decrease because a result below zero is shown as 0.
     */
    private void updateAcceptedCount(boolean increase) {
        String countText = acceptedCountText.getText().toString();
        if (countText.equals("") || countText.equals("null")) {
            countText = "0";
        }

        int totalAccepted = 0;

        try {
            totalAccepted = Integer.parseInt(countText);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        acceptedCountText.setText(increase ? String.valueOf(++totalAccepted)
                : String.valueOf(--totalAccepted >= 0 ? totalAccepted : 0));
    }

    /**
     * Opens the calendar app's event editor prefilled with this event, so the user confirms the
     * entry there; no calendar id is stored from this path. A parse failure only drops the begin
     * and end extras.
     */
    private void openCalendarEditor() {
        try {
            if (isEventExpired()) {
                AppUtils.showMessage(EventDetailActivity.this, LanguagesKeySet.getInstance().getApp_event_expired("Event expired!"));
                return;
            }

            Intent calIntent = new Intent(Intent.ACTION_EDIT);
            String type = "vnd.android.cursor.item/event";
            calIntent.setType(type);

            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date beginDate = format.parse(startDate + " " + startTime);
                Date endDate = format.parse(this.endDate + " " + endTime);
                calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginDate.getTime());
                calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            calIntent.putExtra(CalendarContract.Events.TITLE, title);
            calIntent.putExtra(CalendarContract.Events.DESCRIPTION, description);
            calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, venue);
            calIntent.putExtra(CalendarContract.Events.ALL_DAY, false);
            calIntent.putExtra(CalendarContract.Events.STATUS, 1);    // tentative (0), confirmed (1) or canceled (2)

            calIntent.putExtra(CalendarContract.Events.VISIBLE, 0);     // 0 for false, 1 for true
            calIntent.putExtra(CalendarContract.Events.HAS_ALARM, 1);
            startActivity(calIntent);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Shows the tutorial anchored to the toolbar and the sender text; a failure is logged and does
     * not stop onCreate.
     */
    private void setupToolbarActions() {
        try {
            ImageUtils.getInstance(this).showTutorial(this, this, toolbar, sentByText);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Pulling down reloads the counts; the layout is already refreshing then, so fetchEventDetails
     * leaves the spinner state as it is.
     */
    private void bindRefresh() {
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        startLoadingDetails();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The screen is reported on every resume, including returns from the browser, calendar
            // or image viewer.
            Analytics.trackScreen("Event Detail", this);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
