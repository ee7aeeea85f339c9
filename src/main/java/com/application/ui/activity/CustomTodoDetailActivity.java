/*
 * Shows one to-do item passed in the launching intent, lets the user write a reply and attach up
 * to five files (images, videos, documents, picked or recorded audio), and posts the reply and
 * files as one multipart request. onCreate binds views, reads the task from the "universal_object"
 * extra and renders its fields and status; the status decides whether the screen stays editable or
 * shows the already-sent attachments read-only. Picks return through onActivityResult, which
 * appends Capture entries to the shared captures list, after which updateAttachmentList and
 * updateAttachmentCounts redraw the list and the per-type badges. Submitting runs
 * UploadRecordingTask off the UI thread, and a successful response clears the list, marks the item
 * read through the content provider and leaves the screen.
 */
package com.application.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.Capture;
import com.application.beans.FileInfo;
import com.application.beans.LanguagesKeySet;
import com.application.beans.Universal;
import com.application.ui.materialdialog.MaterialDialog;
import com.application.ui.view.AttachmentDialog;
import com.application.ui.view.FloatingActionButton;
import com.application.utils.ApplicationLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import unnamed.AppConstants;
import unnamed.BroadcastContract;
import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.AttachmentAdapter;
import unnamed.AttachmentConfig;
import unnamed.AudioRecorderDialog;
import unnamed.CaptureAdapter;
import unnamed.DataCleaner;
import unnamed.ErrorMessageHelper;
import unnamed.ExternalAppLauncher;
import unnamed.ImageUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import unnamed.LocaleWrapper;
import unnamed.ProgressMultipartEntity;
import unnamed.ServerApi;
import unnamed.SnackbarType;
import unnamed.TodoStatusHelper;
import unnamed.UniversalContentFetcher;

/**
 * Fields are public and are read both by instance code and by the static forwarders at the end of
 * the class, which the inner upload task and the menu listeners call with this activity as
 * argument.
 */
public class CustomTodoDetailActivity extends BaseActivity
{
    /**
     * Log tag for instance code; the inner task reads the same value through getTag().
     */
    public static final String TAG = CustomTodoDetailActivity.class.getSimpleName();

    // Activity and context
    public Activity activity;
    public Context mContext;
    /**
     * Holds the launching intent after readIntentExtras, but onAttachmentItemClick later
     * overwrites it with the viewer intent it builds, so it cannot be relied on to still hold the
     * launching intent.
     */
    public Intent intent;

    // Views
    public FrameLayout snackbarContainer;
    public Toolbar toolbar;
    public ImageView backButton;
    public AppCompatTextView toolbarTitle;
    public NestedScrollView scrollView;

    // Content views
    public AppCompatTextView titleLabel;
    public AppCompatTextView descriptionText;
    public AppCompatTextView descriptionLabel;
    public AppCompatTextView deadlineText;
    public AppCompatTextView deadlineLabel;
    public AppCompatTextView replyLabel;
    public AppCompatEditText replyEditText;
    public AppCompatTextView managerReplyLabel;
    public AppCompatTextView managerReplyText;
    public AppCompatTextView statusLabel;

    // Approval views
    public LinearLayout approvalLayout;
    public AppCompatTextView headerLabel;
    public AppCompatButton actionButton;

    // Attachment views
    public FloatingActionButton recordFab;
    public RecyclerView attachmentsRecycler;
    public AppCompatTextView attachmentLimitLabel;
    public AppCompatTextView clearAttachmentsButton;
    public FrameLayout imageAttachButton;
    public FrameLayout documentAttachButton;
    public FrameLayout videoAttachButton;
    public FrameLayout audioAttachButton;

    // Attachment counts
    public AppCompatTextView imageCountLabel;
    public AppCompatTextView videoCountLabel;
    public AppCompatTextView otherCountLabel;
    public AppCompatTextView audioCountLabel;

    // Record audio views
    public AppCompatTextView recordAudioLabel;
    public AppCompatTextView pressHoldHint;
    public LinearLayout recordLayout;
    public View recordSection;

    // Submit
    public AppCompatButton submitButton;

    // Adapters
    public AttachmentAdapter attachmentAdapter;
    /**
     * The options dialog currently on screen, set by showOptionsDialog and, after the fragment is
     * recreated, by AttachmentOptionsDialog.onCreateDialog; openCapture and openMediaPicker
     * dismiss it once they have launched their activity.
     */
    public AttachmentOptionsDialog attachmentDialog;
    public AttachmentConfig attachmentConfig;

    // Data
    public boolean dialogPending = false;
    /**
     * The one list behind both attachment adapters. In editable mode the pick, capture and record
     * paths append to it and the remove handlers delete from it. In read-only mode
     * loadAttachmentsFromJson refills it from the task's server JSON. Every attach handler
     * compares its size with 5, and the upload sends each entry as a file part.
     */
    public ArrayList<Capture> captures = new ArrayList<>();
    public String moduleId;
    public boolean fromNotification = false;
    /**
     * Starts as an empty Universal so accessors do not hit null before readIntentExtras replaces
     * it with the parcel from the intent.
     */
    public Universal taskData = new Universal();
    public boolean fromNotificationCenter = false;

    // File handling
    public Uri cameraUri;
    public String cameraFilePath;
    public AudioRecorderDialog audioRecordDialog;
    public ArrayList<String> selectedFilePaths = new ArrayList<String>();

    // Allowed document mime types
    public String[] allowedDocumentMimeTypes = {
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "text/plain",
            "application/pdf"
    };

    @Override
    public void attachBaseContext(Context newBase)
    {
        try
        {
            // When AppUtils.requiresLocaleWrapper() holds, the base context is wrapped by
            // LocaleWrapper before attachment, so resources resolved later in this activity go
            // through the wrapped context.
            if (AppUtils.requiresLocaleWrapper())
            {
                super.attachBaseContext(LocaleWrapper.wrap(newBase));
            }
            else
            {
                super.attachBaseContext(newBase);
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_todo_detail_screen);

        // Order matters. bindViews must come before readIntentExtras, because bindTaskData writes
        // into the views it looks up. setupToolbar comes after readIntentExtras so moduleId is
        // known for the title. setupSecondaryAdapter shows the editable list unless binding an
        // approved task already showed its sent attachments read-only.
        try
        {
            // Everything from here runs even if readIntentExtras calls finish(), because finish
            // only schedules the activity's end and does not return from onCreate.
            onReady();
            bindViews();
            readIntentExtras();
            setupToolbar();
            hideOptionalViews();
            setupLayoutManager();
            setupSecondaryAdapter();
            setupAdapterListener();
            setupAttachmentButtons();
            // Gives the editable adapter the current list; with no attachments yet this hides the
            // recycler. For an approved task captures already holds the loaded server files, so
            // the recycler stays visible with its read-only adapter.
            updateAttachmentList();
            // Click listeners are not attached here; onResume calls reattachListeners, which
            // installs them after onCreate on the first start and again on every return to the
            // screen.
            requestPermissions();
            // Passes the toolbar and submit button to ImageUtils.showTutorial; any failure is
            // logged so it cannot interrupt onCreate.
            setupMediaHelper();
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Looks up every view this screen uses and sets the localized label texts; each
     * LanguagesKeySet getter is given the English or resource string to use as its default. It
     * must run before readIntentExtras because bindTaskData and updateApprovalStatus write into
     * the views looked up here.
     */
    public final void bindViews()
    {
        try
        {
            // Both references are set first because later steps, such as the drawable lookups in
            // updateApprovalStatus and the adapters built from activity, read them instead of
            // this.
            mContext = this;
            activity = this;
            snackbarContainer = (FrameLayout) findViewById(R.id.snackbar_container);
            attachmentsRecycler = (RecyclerView) findViewById(R.id.attachments_recycler);

            AppCompatTextView subjectLabel = (AppCompatTextView) findViewById(R.id.subject_label);
            subjectLabel.setText(LanguagesKeySet.getInstance().getApp_custom_todo_subject("SUBJECT"));
            AppUtils2.makeBold(subjectLabel);

            AppCompatTextView descLabel = (AppCompatTextView) findViewById(R.id.description_label);
            descLabel.setText(LanguagesKeySet.getInstance().getApp_custom_todo_description("DESCRIPTION"));
            AppUtils2.makeBold(descLabel);

            deadlineLabel = (AppCompatTextView) findViewById(R.id.deadline_label);
            deadlineLabel.setText(LanguagesKeySet.getInstance().getApp_custom_todo_deadline(getResources().getString(R.string.custom_todo_deadline)));
            AppUtils2.makeBold(deadlineLabel);

            statusLabel = (AppCompatTextView) findViewById(R.id.status_label);
            AppUtils2.makeBold(statusLabel);

            titleLabel = (AppCompatTextView) findViewById(R.id.title_label);
            descriptionText = (AppCompatTextView) findViewById(R.id.description_text);
            descriptionLabel = (AppCompatTextView) findViewById(R.id.description_label);
            descriptionLabel.setText(LanguagesKeySet.getInstance().getApp_custom_todo_description("DESCRIPTION"));
            deadlineText = (AppCompatTextView) findViewById(R.id.deadline_text);
            replyLabel = (AppCompatTextView) findViewById(R.id.reply_label);
            replyLabel.setText(LanguagesKeySet.getInstance().getApp_custom_todo_your_reply("Your Reply"));
            AppUtils2.makeBold(replyLabel);

            replyEditText = (AppCompatEditText) findViewById(R.id.reply_edit_text);
            replyEditText.setHint(LanguagesKeySet.getInstance().getApp_custom_todo_type_here("Type here"));

            managerReplyLabel = (AppCompatTextView) findViewById(R.id.manager_reply_label);
            managerReplyLabel.setText(LanguagesKeySet.getInstance().getApp_custom_todo_managers_reply("Manager's Reply"));
            AppUtils2.makeBold(managerReplyLabel);

            managerReplyText = (AppCompatTextView) findViewById(R.id.manager_reply_text);
            headerLabel = (AppCompatTextView) findViewById(R.id.header_label);
            recordAudioLabel = (AppCompatTextView) findViewById(R.id.record_audio_label);
            recordAudioLabel.setText(LanguagesKeySet.getInstance().getApp_custom_todo_record_audio("RECORD AUDIO"));
            pressHoldHint = (AppCompatTextView) findViewById(R.id.press_hold_hint);
            pressHoldHint.setText(LanguagesKeySet.getInstance().getApp_custom_todo_press_and_hold_mic_button_to_record_with_max_1_min("Press & hold the mic button to record"));
            recordLayout = (LinearLayout) findViewById(R.id.record_layout);
            recordSection = findViewById(R.id.record_section);
            actionButton = (AppCompatButton) findViewById(R.id.approve_buttons);

            imageAttachButton = (FrameLayout) findViewById(R.id.image_attach_button);
            documentAttachButton = (FrameLayout) findViewById(R.id.document_attach_button);
            videoAttachButton = (FrameLayout) findViewById(R.id.video_attach_button);
            audioAttachButton = (FrameLayout) findViewById(R.id.audio_attach_button);

            submitButton = (AppCompatButton) findViewById(R.id.custom_todo_submit_button);
            submitButton.setText(LanguagesKeySet.getInstance().getApp_submit(getResources().getString(R.string.submit)));

            recordFab = (FloatingActionButton) findViewById(R.id.btn_record);
            approvalLayout = (LinearLayout) findViewById(R.id.approval_layout);
            attachmentLimitLabel = (AppCompatTextView) findViewById(R.id.attachment_limit_label);
            clearAttachmentsButton = (AppCompatTextView) findViewById(R.id.clear_attachments_button);

            imageCountLabel = (AppCompatTextView) findViewById(R.id.image_count);
            videoCountLabel = (AppCompatTextView) findViewById(R.id.video_count);
            otherCountLabel = (AppCompatTextView) findViewById(R.id.other_count);
            audioCountLabel = (AppCompatTextView) findViewById(R.id.audio_count);

            // The four type labels get their own try so that a failure here is logged without
            // skipping the scroll view lookup and the limit label text below.
            try
            {
                ((AppCompatTextView) findViewById(R.id.image_label))
                        .setText(LanguagesKeySet.getInstance().getApp_image("IMAGE"));
                ((AppCompatTextView) findViewById(R.id.video_label))
                        .setText(LanguagesKeySet.getInstance().getApp_video("VIDEOS"));
                ((AppCompatTextView) findViewById(R.id.other_label))
                        .setText(LanguagesKeySet.getInstance().getApp_documents("DOCUMENTS"));
                ((AppCompatTextView) findViewById(R.id.audio_label))
                        .setText(LanguagesKeySet.getInstance().getApp_audio("AUDIO"));
            }
            catch (Exception ex)
            {
                AppLogger.log(TAG, ex.getMessage());
            }

            scrollView = (NestedScrollView) findViewById(R.id.nested_scrollview);
            // The limit text joins two localized pieces around the literal 5, the same number the
            // attach handlers compare captures.size() against.
            attachmentLimitLabel.setText(LanguagesKeySet.getInstance().getApp_custom_todo_upto("UPTO") +
                    " 5 " + LanguagesKeySet.getInstance().getApp_custom_todo_attachments("ATTACHMENTS"));
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Reads notification flags, the module id and the task parcel from the launching intent. A
     * null intent leaves every field at its default; an intent without "universal_object" ends the
     * activity with the exit transition.
     */
    public final void readIntentExtras()
    {
        intent = getIntent();
        if (intent != null)
        {
            try
            {
                fromNotification = intent.getBooleanExtra("isFromNotification", false);
                fromNotificationCenter = intent.getBooleanExtra("from_notification_center", false);

                if (intent.hasExtra("moduleId"))
                {
                    moduleId = intent.getStringExtra("moduleId");
                }

                if (intent.hasExtra("universal_object"))
                {
                    // The parcel replaces the default Universal; bindTaskData checks it for null
                    // before touching any view.
                    taskData = intent.getParcelableExtra("universal_object");
                    bindTaskData();
                }
                else
                {
                    finish();
                    AppUtils.applyExitTransition(this);
                }
            }
            catch (Exception e)
            {
                AppLogger.logException(TAG, e);
            }
        }
    }

    /**
     * Installs the toolbar as the support action bar and titles it with
     * AppUtils2.getModuleDisplayName for "Post" and the module id read from the intent, which is
     * why it runs after readIntentExtras.
     */
    public final void setupToolbar()
    {
        try
        {
            toolbar = (Toolbar) findViewById(R.id.tool_bar);
            toolbarTitle = (AppCompatTextView) findViewById(R.id.toolbarTitle);

            String moduleDisplayName = AppUtils2.getModuleDisplayName("Post", moduleId);
            toolbarTitle.setText(moduleDisplayName);

            backButton = (ImageView) findViewById(R.id.toolbar_back);
            setSupportActionBar(toolbar);
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Copies each optional task field into its view; a field with text is shown along with its
     * label, and an empty or null field hides both so no empty heading is left behind. The title
     * has no separate label here. Finally the approval state drives the status badge and the
     * editable or read-only mode.
     */
    public final void bindTaskData()
    {
        try
        {
            if (taskData != null)
            {
                String title = taskData.getTitle();
                if (!TextUtils.isEmpty(title))
                {
                    titleLabel.setText(title);
                    titleLabel.setVisibility(View.VISIBLE);
                }
                else
                {
                    titleLabel.setVisibility(View.GONE);
                }

                String description = taskData.getDescription();
                if (!TextUtils.isEmpty(description))
                {
                    descriptionText.setText(description);
                    descriptionText.setVisibility(View.VISIBLE);
                    descriptionLabel.setVisibility(View.VISIBLE);
                }
                else
                {
                    descriptionText.setVisibility(View.GONE);
                    descriptionLabel.setVisibility(View.GONE);
                }

                // The raw deadline string is shown through AppUtils2.formatDateTimeShort rather
                // than as delivered.
                String deadline = taskData.getDeadline();
                if (!TextUtils.isEmpty(deadline))
                {
                    deadlineText.setText(AppUtils2.formatDateTimeShort(deadline));
                    deadlineText.setVisibility(View.VISIBLE);
                    deadlineLabel.setVisibility(View.VISIBLE);
                }
                else
                {
                    deadlineText.setVisibility(View.GONE);
                    deadlineLabel.setVisibility(View.GONE);
                }

                String approverComment = taskData.getApproverRemark();
                if (!TextUtils.isEmpty(approverComment))
                {
                    managerReplyText.setText(approverComment);
                    managerReplyText.setVisibility(View.VISIBLE);
                    managerReplyLabel.setVisibility(View.VISIBLE);
                }
                else
                {
                    managerReplyText.setVisibility(View.GONE);
                    managerReplyLabel.setVisibility(View.GONE);
                }

                // String concatenation turns any value, including null, into text: a null state
                // becomes "null", which updateApprovalStatus treats the same as "0" and "", so the
                // item shows as Assigned.
                updateApprovalStatus("" + taskData.getIsApproved());
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Hides the in-page recording section, its label, the row and the press-and-hold hint when the
     * screen is built.
     */
    public final void hideOptionalViews()
    {
        recordSection.setVisibility(View.GONE);
        recordAudioLabel.setVisibility(View.GONE);
        recordLayout.setVisibility(View.GONE);
        pressHoldHint.setVisibility(View.GONE);
    }

    /**
     * Toggles only the recycler between VISIBLE and GONE; the adapter and its items are left as
     * they are.
     */
    public final void setAttachmentsHidden(boolean hidden)
    {
        try
        {
            if (hidden)
            {
                attachmentsRecycler.setVisibility(View.GONE);
            }
            else
            {
                attachmentsRecycler.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    public final void updateApprovalStatus(String stringIsApproved)
    {
        try
        {
            AppLogger.log(TAG, stringIsApproved + " :: stringIsApproved");
            String broadcastId = taskData.getBroadcastID();

            if (stringIsApproved.equalsIgnoreCase("0") ||
                    stringIsApproved.equalsIgnoreCase("null") ||
                    stringIsApproved.equalsIgnoreCase(""))
            {
                statusLabel.setText(LanguagesKeySet.getInstance().getApp_assigned("Assigned"));
                statusLabel.setVisibility(View.VISIBLE);
                statusLabel.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_status_assigned));
                TodoStatusHelper.updateStatus(activity, moduleId, broadcastId, "0");
            }
            else if (stringIsApproved.equalsIgnoreCase("1"))
            {
                statusLabel.setVisibility(View.VISIBLE);
                statusLabel.setText(LanguagesKeySet.getInstance().getApp_submitted("Submitted"));
                statusLabel.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_status_assigned));
                TodoStatusHelper.updateStatus(activity, moduleId, broadcastId, "1");
            }
            else if (stringIsApproved.equalsIgnoreCase("2"))
            {
                statusLabel.setVisibility(View.VISIBLE);
                statusLabel.setText(LanguagesKeySet.getInstance().getApp_approved("Approved"));
                statusLabel.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_status_delivered));
                TodoStatusHelper.updateStatus(activity, moduleId, broadcastId, "2");

                // For an approved task the limit text, the approval row and the submit button are
                // hidden, and the reply below is shown but disabled, so the user can no longer
                // reply.
                attachmentLimitLabel.setVisibility(View.GONE);
                approvalLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(taskData.getReporteeRemark()))
                {
                    replyEditText.setText(taskData.getReporteeRemark());
                    // Places the cursor after the last character of the prefilled reply.
                    replyEditText.setSelection(taskData.getReporteeRemark().length());
                }
                replyEditText.setEnabled(false);
                // Installs the read-only CaptureAdapter now, while the recycler still has no
                // adapter; setupSecondaryAdapter later sees it and keeps it.
                setupAttachmentAdapter();
            }
            else if (stringIsApproved.equalsIgnoreCase("3"))
            {
                statusLabel.setVisibility(View.VISIBLE);
                statusLabel.setText(LanguagesKeySet.getInstance().getApp_rejected("Rejected"));
                statusLabel.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_status_cancelled));
                TodoStatusHelper.updateStatus(activity, moduleId, broadcastId, "3");

                if (!TextUtils.isEmpty(taskData.getReporteeRemark()))
                {
                    replyEditText.setText(taskData.getReporteeRemark());
                    replyEditText.setSelection(taskData.getReporteeRemark().length());
                }
                // A rejected task keeps the previous reply but stays editable so the user can
                // change it and submit again.
                replyEditText.setEnabled(true);
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Gives each of the four attach buttons the ripple background from applyLightRipple; any
     * failure is logged.
     */
    public final void setupAttachmentButtons()
    {
        try
        {
            applyLightRipple(imageAttachButton);
            applyLightRipple(documentAttachButton);
            applyLightRipple(videoAttachButton);
            applyLightRipple(audioAttachButton);
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    public final void setupLayoutManager()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        attachmentsRecycler.setLayoutManager(layoutManager);
    }

    // Read-only list of the attachments already submitted
    public final void setupAttachmentAdapter()
    {
        CaptureAdapter adapter = new CaptureAdapter(activity, attachmentConfig);
        attachmentsRecycler.setAdapter(adapter);
        // captures is filled from the task's attachment JSON before setItems so the adapter
        // receives the loaded entries.
        loadAttachmentsFromJson();
        adapter.setItems(false, captures);
        attachmentsRecycler.setNestedScrollingEnabled(false);
        // Taps in the read-only list go to onAttachmentItemClick, which opens the matching viewer
        // or removes the entry.
        adapter.setOnItemClickListener((view, capture, i) -> onAttachmentItemClick(view, capture, i));
    }

    public final void setupSecondaryAdapter()
    {
        // The editable adapter is created on every call even when it is not installed, because
        // updateAttachmentList, onPause and the remove handlers call it directly and would
        // otherwise fail on a null reference.
        attachmentAdapter = new AttachmentAdapter(this, 2, attachmentConfig);
        // An approved task keeps the read-only list of its sent files (setupAttachmentAdapter).
        if (attachmentsRecycler.getAdapter() == null)
        {
            attachmentsRecycler.setAdapter(attachmentAdapter);
        }
        attachmentAdapter.notifyDataSetChanged();
        attachmentsRecycler.setNestedScrollingEnabled(false);
    }

    public final void setupAdapterListener()
    {
        if (attachmentAdapter != null)
        {
            // The editable list only reports remove taps; onAttachmentRemoveClick ignores any
            // other view.
            attachmentAdapter.setOnItemClickListener((view, i) -> onAttachmentRemoveClick(view, i));
        }
    }

    /**
     * Pushes captures into the editable adapter and shows the recycler, or, for a null or empty
     * list, hides the recycler and gives the adapter a fresh empty list. It does not touch the
     * per-type badges; callers follow it with updateAttachmentCounts where those must change.
     */
    public final void updateAttachmentList()
    {
        try
        {
            if (captures != null && captures.size() > 0)
            {
                attachmentAdapter.setItems(captures);
                setAttachmentsHidden(false);
            }
            else
            {
                setAttachmentsHidden(true);
                attachmentAdapter.setItems(new ArrayList<>());
            }
            // Marks the scroll view for a new layout pass so its content height follows the list
            // that was just shown or hidden.
            scrollView.forceLayout();
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Every request uses code 1234, and onRequestPermissionsResult does not act on the answer. The
     * combined request fires only when none of the three permissions is granted. Otherwise storage,
     * audio and camera, those still missing, are asked for together in one request, since only one
     * request can be pending at a time.
     */
    public final void requestPermissions()
    {
        try
        {
            if (AppUtils.isRuntimePermissionRequired())
            {
                ArrayList<String> missing = new ArrayList<>();
                if (AppUtils.usesScopedStorage())
                {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                                    PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                                    PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(
                                this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.CAMERA},
                                1234);
                        return;
                    }
                }
                else
                {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                                    PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                                    PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(
                                this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.CAMERA},
                                1234);
                        return;
                    }
                }

                // Getting here means at least one of the three permissions is granted, so only the
                // missing ones are collected. For example, with the camera granted and storage and
                // audio refused, one request asks for those two.
                if (AppUtils.usesScopedStorage())
                {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED)
                    {
                        missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                }
                else
                {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED)
                    {
                        missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                        PackageManager.PERMISSION_GRANTED)
                {
                    missing.add(Manifest.permission.RECORD_AUDIO);
                }
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED)
                {
                    missing.add(Manifest.permission.CAMERA);
                }
                if (!missing.isEmpty())
                {
                    ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1234);
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Called from onResume. setOnClickListener replaces any earlier listener on a view, so
     * repeated resumes do not stack handlers.
     */
    public final void reattachListeners()
    {
        setupClickListeners();
    }

    /**
     * Adds the extras shared by every viewer to an intent that already names its target and file
     * extras: position 0, the whole task parcel, its broadcast and module ids, a title from
     * AppUtils2.lookupModuleName and the category "mobcast". It then starts the activity with the
     * enter transition.
     */
    public final void startDetailActivity(Intent intent)
    {
        try
        {
            intent.putExtra("position", 0);
            intent.putExtra("universal_object", taskData);
            intent.putExtra("id", taskData.getBroadcastID());
            intent.putExtra("moduleId", taskData.getModuleID());
            intent.putExtra("title", AppUtils2.lookupModuleName(
                    "" + taskData.getModuleID()));
            intent.putExtra("category", "mobcast");
            startActivity(intent);
            AppUtils.applyEnterTransition(activity);
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Wires every button on the screen. Each attach handler first checks the limit: with five
     * entries in captures it shows the error snackbar, and with four it continues to its picker or
     * options dialog. Image and video go through the options dialog, documents and audio open
     * pickers directly, and the record button opens the recorder.
     */
    public final void setupClickListeners()
    {
        imageAttachButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (captures != null && captures.size() >= 5)
                {
                    AppUtils2.showMessageView(
                            CustomTodoDetailActivity.this, getSnackbarContainer(CustomTodoDetailActivity.this),
                            LanguagesKeySet.getInstance().getApp_custom_todo_max_attachment_limit_reached(
                                    "Already attached maximum number of files!"),
                            SnackbarType.ERROR);
                }
                else
                {
                    showAttachmentOptions(
                            CustomTodoDetailActivity.this,
                            "image",
                            LanguagesKeySet.getInstance().getApp_upload_image(
                                    getString(R.string.app_upload_image)),
                            R.drawable.photo_image_filter);
                }
            }
        });

        // Same limit check as the image button; the document and audio handlers skip the options
        // dialog and go straight to a picker.
        documentAttachButton.setOnClickListener(view -> onDocumentAttachClick(view));
        videoAttachButton.setOnClickListener(view -> onVideoAttachClick(view));
        audioAttachButton.setOnClickListener(view -> onAudioAttachClick(view));

        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                submitTodoStatic(CustomTodoDetailActivity.this);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        recordFab.setOnClickListener(view -> onRecordAudioClick(view));
        clearAttachmentsButton.setOnClickListener(view -> onClearAttachmentsClick(view));
    }

    private void onDocumentAttachClick(View view)
    {
        if (captures != null && captures.size() >= 5)
        {
            AppUtils2.showMessageView(
                    this, snackbarContainer,
                    LanguagesKeySet.getInstance().getApp_custom_todo_max_attachment_limit_reached(
                            "Already attached maximum number of files!"),
                    SnackbarType.ERROR);
        }
        else
        {
            openDocumentPicker();
        }
    }

    /**
     * If the storage permission for this storage mode is missing, it starts the permission request
     * and returns without opening a picker, so the user has to tap again once it is granted. Both
     * picker forms report back under request code 1004.
     */
    public final void openDocumentPicker()
    {
        if (AppUtils.isRuntimePermissionRequired())
        {
            if (AppUtils.usesScopedStorage())
            {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED)
                {
                    requestPermissions();
                    return;
                }
            }
            else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions();
                return;
            }
        }

        Intent intent;
        // In legacy storage mode the in-app FileManagerActivity is used; onActivityResult falls
        // back to its "SelectedFiles" extra when no path can be read from the data URI.
        if (AppUtils.usesLegacyStorage())
        {
            intent = new Intent(this, FileManagerActivity.class);
        }
        else
        {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, allowedDocumentMimeTypes);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        startActivityForResult(intent, 1004);
        AppUtils.applyEnterTransition(this);
    }

    private void onVideoAttachClick(View view)
    {
        if (captures != null && captures.size() >= 5)
        {
            AppUtils2.showMessageView(
                    this, snackbarContainer,
                    LanguagesKeySet.getInstance().getApp_custom_todo_max_attachment_limit_reached(
                            "Already attached maximum number of files!"),
                    SnackbarType.ERROR);
        }
        else
        {
            // Video skips the static showAttachmentOptions forwarder and calls showOptionsDialog
            // directly; both paths end in the same dialog.
            showOptionsDialog("video",
                    LanguagesKeySet.getInstance().getApp_upload_video(
                            getString(R.string.app_upload_video)),
                    R.drawable.video_filter);
        }
    }

    private void onAudioAttachClick(View view)
    {
        if (captures != null && captures.size() >= 5)
        {
            AppUtils2.showMessageView(
                    this, snackbarContainer,
                    LanguagesKeySet.getInstance().getApp_custom_todo_max_attachment_limit_reached(
                            "Already attached maximum number of files!"),
                    SnackbarType.ERROR);
        }
        else
        {
            openAudioPicker();
        }
    }

    /**
     * Opens the recorder dialog when fewer than five files are attached. The ATTACH callback is
     * set after show() and hands the recorded file's path to addCapturedFile, which adds it like
     * any other attachment.
     */
    private void onRecordAudioClick(View view)
    {
        try
        {
            if (captures != null && captures.size() >= 5)
            {
                AppUtils2.showMessageView(
                        this, snackbarContainer,
                        LanguagesKeySet.getInstance().getApp_custom_todo_max_attachment_limit_reached(
                                "Already attached maximum number of files!"),
                        SnackbarType.ERROR);
            }
            else
            {
                audioRecordDialog = AudioRecorderDialog.newInstance("Record Audio");
                audioRecordDialog.setMessage("Press for record");
                audioRecordDialog.show(getFragmentManager(), "TAG");

                audioRecordDialog.setPositiveButton("ATTACH",
                        (filePath) -> onAudioRecorded(filePath));
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    private void onAudioRecorded(String audioFilePath)
    {
        addCapturedFile(audioFilePath);
    }

    /**
     * Empties the list and then redraws both the list and the type badges, so every count label
     * ends up hidden.
     */
    private void onClearAttachmentsClick(View view)
    {
        try
        {
            if (captures != null)
            {
                captures.clear();
            }
            updateAttachmentList();
            updateAttachmentCounts();
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Handles taps in the read-only list. A remove tap stops audio playback first when the entry's
     * stored extension is "mp3"; a failure in that check is printed and removal goes ahead. A tap
     * on the item opens a viewer chosen by AppUtils2.getTypeCode on the entry's type, and any code
     * without a case does nothing.
     */
    private void onAttachmentItemClick(View view, Capture capture, int i)
    {
        try
        {
            AppLogger.log(TAG, "setRecyclerAdapterListener type clicked:" + i);
            int id = view.getId();
            if (id == R.id.ibtnRemove)
            {
                try
                {
                    if (captures.get(i).getmFileThumbnailPath().equalsIgnoreCase("mp3"))
                    {
                        attachmentAdapter.stopAudio();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                removeAttachment(i);
            }
            else if (id == R.id.rlCapture)
            {
                String type = captures.get(i).getType();
                int extensionType = AppUtils2.getTypeCode(type);
                AppLogger.log(TAG, "setRecyclerAdapterListener type:" + type);

                switch (extensionType)
                {
                // Case 0 opens ImageFullScreenActivity with a one-item FileInfo list whose id is
                // "0", marked as read, carrying both the remote URL and the local path.
                case 0:
                    intent = new Intent();
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFileID("0");
                    fileInfo.setRemoteURL(capture.getRemoteURL());
                    fileInfo.setRemoteURLPath(capture.getmFilePath());
                    fileInfo.setIsRead("true");
                    ArrayList<FileInfo> fileInfoArrayList = new ArrayList<FileInfo>();
                    fileInfoArrayList.add(fileInfo);
                    intent.putExtra("object", fileInfoArrayList);
                    intent.putExtra("position", 0);
                    intent.setClass(mContext, ImageFullScreenActivity.class);
                    startDetailActivity(intent);
                    break;

                case 1:
                    intent = new Intent(activity, VideoFullScreenActivity.class);
                    intent.putExtra("path", capture.getmFilePath());
                    intent.putExtra("filelink", capture.getRemoteURL());
                    intent.putExtra("filesize", capture.getmFileSize());
                    startDetailActivity(intent);
                    break;

                case 2:
                    intent = new Intent(mContext, AudioFullScreenActivity.class);
                    intent.putExtra("path", capture.getmFilePath());
                    intent.putExtra("filelink", capture.getRemoteURL());
                    intent.putExtra("filesize", capture.getmFileSize());
                    intent.putExtra("time", 0);
                    startDetailActivity(intent);
                    break;

                case 4:
                    // AppUtils.isPdfRendererSupported selects PdfRendererActivity, which takes
                    // path, link and size, or PdfViewerActivity, which takes the remote URL under
                    // its own extra key.
                    if (AppUtils.isPdfRendererSupported())
                    {
                        intent = new Intent(mContext, PdfRendererActivity.class);
                        intent.putExtra("path", capture.getmFilePath());
                        intent.putExtra("filelink", capture.getRemoteURL());
                        intent.putExtra("filesize", capture.getmFileSize());
                    }
                    else
                    {
                        intent = new Intent(mContext, PdfViewerActivity.class);
                        intent.putExtra("path", capture.getmFilePath());
                        intent.putExtra("net.sf.andpdf.extra.PDFFILENAME", capture.getRemoteURL());
                    }
                    startDetailActivity(intent);
                    break;

                // Cases 5 and 6 act only when the local file exists, and hand ExternalAppLauncher
                // the PowerPoint or Excel MIME type together with a preferred package name.
                case 5:
                    if (AppUtils2.fileExists(capture.getmFilePath()))
                    {
                        ExternalAppLauncher.open(activity, capture.getmFilePath(),
                                "application/vnd.ms-powerpoint",
                                "com.microsoft.office.officehubrow");
                    }
                    break;

                case 6:
                    if (AppUtils2.fileExists(capture.getmFilePath()))
                    {
                        ExternalAppLauncher.open(activity, capture.getmFilePath(),
                                "application/vnd.ms-excel",
                                "com.microsoft.office.officehubrow");
                    }
                    break;
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Remove handler for the editable list. It differs from the read-only path in that it also
     * refreshes the type badges after the removal is queued.
     */
    private void onAttachmentRemoveClick(View view, int i)
    {
        try
        {
            if (view.getId() == R.id.ibtnRemove)
            {
                try
                {
                    if (captures.get(i).getmFileThumbnailPath().equalsIgnoreCase("mp3"))
                    {
                        attachmentAdapter.stopAudio();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                removeAttachment(i);
                updateAttachmentCounts();
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Recounts the four badges from the text after the last dot of each file path, compared
     * without case. For "/x/report.PDF" the extension is "PDF" and is counted as a document. A
     * path with no dot yields the whole path, and an extension outside these lists, such as "txt",
     * is counted nowhere though the file stays attached. A badge is shown only when its count is
     * above zero, and all four are hidden for an empty list.
     */
    public final void updateAttachmentCounts()
    {
        try
        {
            if (captures != null && captures.size() > 0)
            {
                int imageCount = 0;
                int videoCount = 0;
                int otherCount = 0;
                int audioCount = 0;

                for (int i = 0; i < captures.size(); i++)
                {
                    String extensionNum = captures.get(i).getmFilePath().substring(
                            captures.get(i).getmFilePath().lastIndexOf(".") + 1,
                            captures.get(i).getmFilePath().length());

                    if (extensionNum.equalsIgnoreCase("xls") ||
                            extensionNum.equalsIgnoreCase("xlsx") ||
                            extensionNum.equalsIgnoreCase("ppt") ||
                            extensionNum.equalsIgnoreCase("pptx") ||
                            extensionNum.equalsIgnoreCase("pdf") ||
                            extensionNum.equalsIgnoreCase("doc") ||
                            extensionNum.equalsIgnoreCase("docx"))
                    {
                        otherCount++;
                    }
                    else if (extensionNum.equalsIgnoreCase("jpg") ||
                            extensionNum.equalsIgnoreCase("jpeg") ||
                            extensionNum.equalsIgnoreCase("png"))
                    {
                        imageCount++;
                    }
                    else if (extensionNum.equalsIgnoreCase("mp3"))
                    {
                        audioCount++;
                    }
                    else if (extensionNum.equalsIgnoreCase("mp4"))
                    {
                        videoCount++;
                    }
                }

                if (audioCount > 0)
                {
                    audioCountLabel.setVisibility(View.VISIBLE);
                    audioCountLabel.setText(String.valueOf(audioCount));
                }
                else
                {
                    audioCountLabel.setVisibility(View.GONE);
                }

                if (imageCount > 0)
                {
                    imageCountLabel.setVisibility(View.VISIBLE);
                    imageCountLabel.setText(String.valueOf(imageCount));
                }
                else
                {
                    imageCountLabel.setVisibility(View.GONE);
                }

                if (videoCount > 0)
                {
                    videoCountLabel.setVisibility(View.VISIBLE);
                    videoCountLabel.setText(String.valueOf(videoCount));
                }
                else
                {
                    videoCountLabel.setVisibility(View.GONE);
                }

                if (otherCount > 0)
                {
                    otherCountLabel.setVisibility(View.VISIBLE);
                    otherCountLabel.setText(String.valueOf(otherCount));
                }
                else
                {
                    otherCountLabel.setVisibility(View.GONE);
                }
            }
            else
            {
                audioCountLabel.setVisibility(View.GONE);
                videoCountLabel.setVisibility(View.GONE);
                imageCountLabel.setVisibility(View.GONE);
                otherCountLabel.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    public final void setupMediaHelper()
    {
        try
        {
            ImageUtils.getInstance(this).showTutorial(this, this, toolbar, submitButton);
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Adds one recorded file and clears the recorder reference. An empty path or a file of zero
     * length adds nothing, since File.length() also reports 0 for a missing file, but the list and
     * badges are redrawn either way. The extension after the last dot is stored in the thumbnail
     * field, for example "mp3" for a recording named rec.mp3, which is what the remove and count
     * code compares against.
     */
    public final void addCapturedFile(String audioFilePath)
    {
        try
        {
            audioRecordDialog = null;
            if (!TextUtils.isEmpty(audioFilePath) && new File(audioFilePath).length() > 0)
            {
                String extensionNum = audioFilePath.substring(
                        audioFilePath.lastIndexOf(".") + 1,
                        audioFilePath.length());

                Capture capture = new Capture();
                capture.setmFilePath(audioFilePath);
                capture.setmFileSize(AppUtils2.formatFileSize(
                        new File(audioFilePath).length()));
                capture.setmFileThumbnailPath(extensionNum);
                captures.add(capture);
            }
            updateAttachmentList();
            updateAttachmentCounts();
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Checks connectivity, then that the task title is not empty after trimming and is not the
     * localized "select subject" placeholder, and only then starts the upload. Each failed check
     * shows its own error snackbar. The reply and attachments are sent as they are, without checks
     * here.
     */
    public final void submitTodo()
    {
        try
        {
            if (AppUtils2.isNetworkAvailable())
            {
                String title = taskData.getTitle().trim();
                if (!TextUtils.isEmpty(title))
                {
                    if (title.equalsIgnoreCase(LanguagesKeySet.getInstance().getApp_select_subject(
                            "select subject")))
                    {
                        AppUtils2.showMessageView(this, snackbarContainer,
                                LanguagesKeySet.getInstance().getApp_please_select_subject(
                                        "Please select subject!"),
                                SnackbarType.ERROR);
                    }
                    else
                    {
                        // The thread pool executor lets this upload run in parallel with other
                        // AsyncTasks; otherwise the plain execute() is used.
                        if (AppUtils.supportsThreadPoolExecutor())
                        {
                            new UploadRecordingTask().executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                        }
                        else
                        {
                            new UploadRecordingTask().execute();
                        }
                    }
                }
                else
                {
                    AppUtils2.showMessageView(this, snackbarContainer,
                            LanguagesKeySet.getInstance().getApp_please_add_subject(
                                    "Please add subject!"),
                            SnackbarType.ERROR);
                }
            }
            else
            {
                AppUtils2.showMessageView(this, snackbarContainer,
                        LanguagesKeySet.getInstance().getApp_check_your_internet_connection(
                                getString(R.string.dashboard_check_your_internet_connection)),
                        SnackbarType.ERROR);
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Uploads the reply and attachments with a progress dialog. doInBackground writes responseBody
     * and success, and onPostExecute reads those fields instead of its result parameter. totalSize
     * is set before the request is sent so progress callbacks have a denominator.
     */
    public class UploadRecordingTask extends AsyncTask<Void, Integer, String>
    {
        public String responseBody;
        public ProgressDialog pDialog;
        public long totalSize;
        public boolean success = true;
        public String errMsg = "";

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            // A horizontal 0 to 100 dialog that cannot be cancelled; onProgressUpdate moves it and
            // onPostExecute dismisses it.
            pDialog = new ProgressDialog(getContextOf(CustomTodoDetailActivity.this));
            pDialog.setProgress(0);
            pDialog.setMax(100);
            pDialog.setIndeterminate(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setMessage(LanguagesKeySet.getInstance().getApp_loader_submitting(
                    getString(R.string.loader_submitting)));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public String doInBackground(Void... params)
        {
            try
            {
                responseBody = uploadRecording();
                // AppUtils2.isSuccessResponse decides from the body whether onPostExecute takes
                // the success path or shows the body's message as an error.
                success = AppUtils2.isSuccessResponse(responseBody);
                return responseBody;
            }
            catch (Exception e)
            {
                AppLogger.logException(getTag(), e);
                return null;
            }
        }

        @Override
        public void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                if (pDialog != null)
                {
                    pDialog.dismiss();
                }

                if (success)
                {
                    handleSubmitResult(CustomTodoDetailActivity.this, responseBody);
                }
                else
                {
                    // On failure the message text is taken from the response body, which is also
                    // the synthetic error body when the request never got an answer.
                    errMsg = AppUtils2.getResponseMessage(responseBody);
                    AppUtils2.showMessageView(CustomTodoDetailActivity.this,
                            getSnackbarContainer(CustomTodoDetailActivity.this), errMsg, SnackbarType.ERROR);
                }
            }
            catch (Exception e)
            {
                AppLogger.logException(getTag(), e);
            }
        }

        @Override
        public void onProgressUpdate(Integer... values)
        {
            AppLogger.log("progress", ": " + values[0]);
            // values[0] is the whole percent computed in the entity's progress listener.
            pDialog.setProgress(values[0]);
        }

        /**
         * Builds and sends the multipart POST on the background thread and returns the response
         * body. When the body is empty or the request throws, it returns an error response built
         * by ErrorMessageHelper around the localized "try again" text instead, so callers get a
         * body they can parse in either case.
         */
        public final String uploadRecording()
        {
            try
            {
                AppLogger.log(getTag(), "apiUploadFileWithParameters() called");
                BasicHttpParams httpParams = new BasicHttpParams();
                // The connection timeout is given in milliseconds: 900000 ms is 15 minutes.
                HttpConnectionParams.setConnectionTimeout(httpParams, 900000);

                HttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(ServerApi.resolveUrl("https://app.example/api/customtodo/record"));

                // The bearer token from the stored preferences goes in the Authorization header
                // and is also sent again as the accessToken form field below.
                httpPost.addHeader("Authorization",
                        "Bearer " + ApplicationLoader.getInstance().getPreferences().getAuthorizationToken());
                httpPost.addHeader("ApplicationID", "in.mobcast.asb");
                httpPost.addHeader("ApplicationVersion", "1.0.1");
                httpPost.addHeader("Platform", "Android");

                String result = null;
                MultipartEntity multipartEntity = new ProgressMultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"),
                        new ProgressMultipartEntity.ProgressListener()
                        {
                            @Override
                            public void onProgress(long num)
                            {
                                // Progress is bytes written over the total content length, as a
                                // whole percent. For example 250000 of 1000000 bytes gives 25.
                                int percent = (int) ((float) num / totalSize * 100.0F);
                                publishProgress(percent);
                            }
                        });

                try
                {
                    multipartEntity.addPart("accessToken",
                            new StringBody(ApplicationLoader.getInstance().getPreferences().getAuthorizationToken()));
                    multipartEntity.addPart("EmployeeEmailAddress",
                            new StringBody(ApplicationLoader.getInstance().getPreferences().getUserEmailAddress()));
                    multipartEntity.addPart("EmployeeID",
                            new StringBody(ApplicationLoader.getInstance().getPreferences().getUserEmployeeId()));
                    multipartEntity.addPart("ModuleID",
                            new StringBody(getModuleId(CustomTodoDetailActivity.this)));
                    multipartEntity.addPart("BroadcastID",
                            new StringBody(getTaskData(CustomTodoDetailActivity.this).getBroadcastID()));
                    multipartEntity.addPart("Description",
                            new StringBody(getTaskData(CustomTodoDetailActivity.this).getDescription()));
                    multipartEntity.addPart("Title",
                            new StringBody(getTaskData(CustomTodoDetailActivity.this).getTitle()));
                    multipartEntity.addPart("ReporteeRemark", new StringBody(
                            getReplyEditText(CustomTodoDetailActivity.this).getText().toString().trim()));

                    // Each file becomes a part named with its index, and each is followed by a
                    // FileNumber and a FileType part with the same names every time. With two
                    // files the order is File[0], FileNumber 0, FileType other, File[1],
                    // FileNumber 1, FileType other.
                    for (int i = 0; i < captures.size(); i++)
                    {
                        AppLogger.log(getTag(),
                                "File data:" + captures.get(i).getmFilePath() + " data:" +
                                        new Gson().toJson(captures.get(i)));

                        File file = new File(captures.get(i).getmFilePath());
                        multipartEntity.addPart("File[" + i + "]", new FileBody(file));
                        AppLogger.log(getTag(), "other");
                        multipartEntity.addPart("FileNumber", new StringBody(String.valueOf(i)));
                        multipartEntity.addPart("FileType", new StringBody("other"));
                    }

                    // The length is read after every part is added and before execute, because the
                    // listener starts dividing by totalSize as soon as bytes are written.
                    totalSize = multipartEntity.getContentLength();
                    httpPost.setEntity(multipartEntity);
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity responseEntity = httpResponse.getEntity();
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    AppLogger.log(getTag(), " statusCode " + statusCode + " " +
                            httpResponse.getStatusLine().getReasonPhrase());
                    // The body is read whatever the status code; the status is only logged, and
                    // success is judged from the body afterwards.
                    result = EntityUtils.toString(responseEntity);
                }
                catch (ClientProtocolException e)
                {
                    AppLogger.logException(getTag(), e);
                }
                catch (IOException e)
                {
                    AppLogger.logException(getTag(), e);
                }
                catch (Exception e)
                {
                    AppLogger.logException(getTag(), e);
                }

                AppLogger.log(getTag(), "Response:: " + result);
                if (!TextUtils.isEmpty(result))
                {
                    return result;
                }
                return ErrorMessageHelper.buildErrorResponse(LanguagesKeySet.getInstance().getApp_please_try_again_in_few_minutes(
                        ApplicationLoader.getAppContext().getResources().getString(
                                R.string.error_something_went_wrong))).toString();
            }
            catch (Exception e)
            {
                return ErrorMessageHelper.buildErrorResponse(LanguagesKeySet.getInstance().getApp_please_try_again_in_few_minutes(
                        ApplicationLoader.getAppContext().getResources().getString(
                                R.string.error_something_went_wrong))).toString();
            }
        }
    }

    /**
     * Builds the options dialog for "image" or "video": the menu resource follows the type, item 0
     * captures with the camera and item 1 picks from the gallery, both titled in gray. Each item
     * launches its action and then dismisses the dialog, and the menu needs at least two items.
     */
    public final AttachmentDialog buildAttachmentMenu(String type,
            String message,
            int resourceId)
    {
        AttachmentDialog dialog = new AttachmentDialog.AttachmentDialogBuilder(activity)
                .setTitle(null)
                .setMessage(message)
                .setIcon(ContextCompat.getDrawable(activity, resourceId))
                .setMenu(type.equalsIgnoreCase("video") ? R.menu.attachment_video_options : R.menu.attachment_image_options)
                .build();
        Menu menu = dialog.getMenu();

        String captureOptionLabel = null;
        String galleryOptionLabel;

        if (type.equalsIgnoreCase("image"))
        {
            captureOptionLabel = LanguagesKeySet.getInstance().getApp_discussion_forum_take_a_photo(
                    getResources().getString(R.string.app_discussion_forum_take_a_photo));
            galleryOptionLabel = LanguagesKeySet.getInstance().getApp_discussion_forum_upload_photo_from_gallery(
                    getResources().getString(R.string.app_discussion_forum_upload_photo_from_gallery));
        }
        else if (type.equalsIgnoreCase("video"))
        {
            captureOptionLabel = LanguagesKeySet.getInstance().getApp_discussion_forum_take_a_video(
                    getResources().getString(R.string.app_discussion_forum_take_a_video));
            galleryOptionLabel = LanguagesKeySet.getInstance().getApp_discussion_forum_upload_video_from_gallery(
                    getResources().getString(R.string.app_discussion_forum_upload_video_from_gallery));
        }
        else
        {
            galleryOptionLabel = null;
        }

        SpannableString s = new SpannableString(captureOptionLabel);
        SpannableString s2 = new SpannableString(galleryOptionLabel);
        s.setSpan(new ForegroundColorSpan(Color.GRAY), 0, s.length(), 0);
        s2.setSpan(new ForegroundColorSpan(Color.GRAY), 0, s2.length(), 0);

        menu.getItem(0).setTitle(s);
        menu.getItem(1).setTitle(s2);

        menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // The camera action goes through the static forwarder to openCapture with the same
                // type string.
                handleCaptureOption(CustomTodoDetailActivity.this, type);
                dismissAttachmentDialogStatic(CustomTodoDetailActivity.this);
                return true;
            }
        });

        menu.getItem(1).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                handleFilePickOption(CustomTodoDetailActivity.this, type);
                dismissAttachmentDialogStatic(CustomTodoDetailActivity.this);
                return true;
            }
        });

        return dialog;
    }

    /**
     * Dismisses the current options dialog if one exists; any exception from the dismissal is
     * printed and not passed on.
     */
    public final void dismissAttachmentDialog()
    {
        try
        {
            if (attachmentDialog != null)
            {
                attachmentDialog.dismiss();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Dismisses any earlier options dialog before showing a new one under the fragment tag
     * "dialog", so only one is on screen and attachmentDialog always refers to the visible one.
     */
    public final void showOptionsDialog(String type, String message, int resourceId)
    {
        try
        {
            if (!dialogPending)
            {
                if (attachmentDialog != null)
                {
                    attachmentDialog.dismiss();
                }
                attachmentDialog = null;

                attachmentDialog = new AttachmentOptionsDialog(this, type, message, resourceId);
                attachmentDialog.show(getFragmentManager(), "dialog");
                dialogPending = false;
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Launches the camera after checking the camera permission; without it, a permission request
     * starts and nothing is launched. A video uses code 1005 and takes the returned data URI. A
     * photo uses code 1002 and writes to a file created here, whose path and URI are kept in
     * fields because that result brings no URI back.
     */
    public final void openCapture(String type)
    {
        try
        {
            Intent intent;
            if (AppUtils.isRuntimePermissionRequired())
            {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                {
                    requestPermissions();
                    return;
                }
            }

            int requestCode;
            if (type.equalsIgnoreCase("video"))
            {
                requestCode = 1005;
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            }
            else
            {
                requestCode = 1002;
                File imageFile = createImageFile();
                cameraFilePath = imageFile.getAbsolutePath();

                // AppUtils.requiresFileProvider decides between a FileProvider content URI under
                // the given authority and a plain file URI for the output file.
                if (AppUtils.requiresFileProvider())
                {
                    cameraUri = FileProvider.getUriForFile(this,
                            "com.example.app", imageFile);
                }
                else
                {
                    cameraUri = Uri.fromFile(imageFile);
                }

                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            }

            startActivityForResult(intent, requestCode);
            attachmentDialog.dismiss();
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    public final void openMediaPicker(String type)
    {
        try
        {
            // From Android R onward the picker uses ACTION_GET_CONTENT, and ACTION_PICK before it;
            // both are filtered to the media type and return under 1001 for images or 1003 for
            // videos.
            Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                    new Intent(Intent.ACTION_GET_CONTENT) : new Intent(Intent.ACTION_PICK);

            switch (type)
            {
            case "image":
                intent.setType("image/*");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, 1001);
                attachmentDialog.dismiss();
                break;

            case "video":
                intent.setType("video/*");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, 1003);
                attachmentDialog.dismiss();
                break;

            // Any type other than "image" or "video" returns without starting a picker and leaves
            // the dialog open.
            default:
                return;
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Audio uses the system content picker with code 1010; no options dialog is open on this path,
     * so none is dismissed.
     */
    public final void openAudioPicker()
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            int REQUEST_CODE_AUDIO_PICK = 1010;
            startActivityForResult(intent, REQUEST_CODE_AUDIO_PICK);
        }
        catch (Exception ex)
        {
            AppLogger.logException(TAG, ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
    {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // Only successful results are handled; a cancelled picker or camera leaves captures and
        // the screen unchanged.
        if (resultCode == RESULT_OK)
        {
            try
            {
                // Gallery image/video picks and audio pick
                if (requestCode == 1001 ||
                        requestCode == 1003 ||
                        requestCode == 1010)
                {
                    Uri sourceUri = resultIntent.getData();
                    String filePath;
                    // In scoped storage mode the path is resolved by AppUtils2.getPathForAndroid
                    // with a media type derived from the request code: 1010 audio, 1003 video,
                    // 1001 image. Otherwise AppUtils2.getFilePathFromUri is used.
                    if (AppUtils.usesScopedStorage())
                    {
                        String mediaType = "";
                        if (requestCode == 1010)
                        {
                            mediaType = "audio";
                        }
                        else if (requestCode == 1003)
                        {
                            mediaType = "video";
                        }
                        else if (requestCode == 1001)
                        {
                            mediaType = "image";
                        }
                        filePath = AppUtils2.getPathForAndroid(sourceUri, mediaType);
                    }
                    else
                    {
                        filePath = AppUtils2.getFilePathFromUri(sourceUri);
                    }

                    String extensionNum = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
                    if (!TextUtils.isEmpty(filePath))
                    {
                        File file = new File(filePath);
                        // A file of zero length, or one that cannot be found at the resolved path,
                        // is refused with the invalid-file snackbar instead of being attached.
                        if (file.length() > 0)
                        {
                            Capture attachmentItem = new Capture();
                            attachmentItem.setmFilePath(filePath);
                            attachmentItem.setmFileSize(AppUtils2.formatFileSize(file.length()));
                            attachmentItem.setmFileThumbnailPath(extensionNum);
                            captures.add(attachmentItem);
                        }
                        else
                        {
                            AppUtils2.showMessageView(this,
                                    snackbarContainer,
                                    LanguagesKeySet.getInstance().getApp_invalid_file(
                                            getString(R.string.app_invalid_file)),
                                    SnackbarType.ERROR);
                        }
                    }
                }
                else if (requestCode == 1002)
                {
                    // With a FileProvider URI the absolute path saved in openCapture replaces the
                    // one resolved from the URI.
                    String mPicturePath = AppUtils2.getFilePathFromUri(cameraUri);
                    if (AppUtils.requiresFileProvider())
                    {
                        mPicturePath = cameraFilePath;
                    }
                    String extension = mPicturePath.substring(mPicturePath.lastIndexOf(".") + 1, mPicturePath.length());
                    Log.d("mPicturePath", ":" + mPicturePath);
                    if (!TextUtils.isEmpty(mPicturePath))
                    {
                        Capture capture = new Capture();
                        capture.setmFilePath(mPicturePath);
                        capture.setmFileSize(AppUtils2.formatFileSize(new File(mPicturePath).length()));
                        capture.setmFileThumbnailPath(extension);
                        captures.add(capture);
                    }
                }
                else if (requestCode == 1005)
                {
                    if (resultIntent != null)
                    {
                        String videoPath = AppUtils2.getFilePathFromUri(resultIntent.getData());
                        if (!TextUtils.isEmpty(videoPath))
                        {
                            String period = videoPath.substring(videoPath.lastIndexOf(".") + 1,
                                    videoPath.length());
                            Capture videoAttachmentItem = new Capture();
                            videoAttachmentItem.setmFilePath(videoPath);
                            videoAttachmentItem.setmFileSize(AppUtils2.formatFileSize(new File(videoPath).length()));
                            videoAttachmentItem.setmFileThumbnailPath(period);
                            captures.add(videoAttachmentItem);
                        }
                    }
                }
                else if (requestCode == 1004)
                {
                    if (resultCode == RESULT_OK)
                    {
                        if (AppUtils.usesScopedStorage())
                        {
                            Uri resultUri = resultIntent.getData();
                            getContentResolver().getType(resultUri);
                            String path = resultUri.toString();
                            File myFile = copyUriToFile(this, resultUri);
                            String realPath = myFile.getAbsolutePath();
                            AppLogger.log(TAG, "onActivityResult: " + realPath);
                            AppUtils2.formatFileSize(myFile.length());
                            String formattedSize = String.valueOf(formatSizeMb(myFile.length()));

                            if (!TextUtils.isEmpty(path))
                            {
                                new File(path);
                                String fileName = resultUri.getLastPathSegment();
                                if (path.startsWith("content://"))
                                {
                                    Cursor cursor = null;
                                    try
                                    {
                                        cursor = getContentResolver().query(resultUri, null, null, null, null);
                                        if (cursor != null && cursor.moveToFirst())
                                        {
                                            String displayName = cursor.getString(
                                                    cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                                            File directory = getFilesDir();
                                            AppLogger.log(TAG,
                                                    "getFilesDir : " + directory.getAbsolutePath());
                                            AppLogger.log(TAG,
                                                    "getAbsolutePath 2 : " + new File(directory,
                                                            AppConstants.FILE_PREFIX + displayName).exists());
                                        }
                                    }
                                    finally
                                    {
                                        if (cursor != null)
                                        {
                                            cursor.close();
                                        }
                                    }
                                }
                                Capture capture = new Capture();
                                capture.setmFilePath(realPath);
                                capture.setmFileSize(formattedSize);
                                capture.setmFileThumbnailPath(fileName);
                                captures.add(capture);
                            }
                        }
                        else
                        {
                            // Legacy mode resolves the path from the data URI and, failing that,
                            // takes the first path in the "SelectedFiles" list returned by
                            // FileManagerActivity.
                            String path = AppUtils2.getFilePathFromUri(resultIntent.getData());
                            if (TextUtils.isEmpty(path))
                            {
                                path = resultIntent.getExtras()
                                        .getStringArrayList("SelectedFiles").get(0);
                            }
                            String extensionNum = path.substring(path.lastIndexOf(".") + 1,
                                    path.length());
                            Capture capture = new Capture();
                            capture.setmFilePath(path);
                            capture.setmFileSize(AppUtils2.formatFileSize(new File(path).length()));
                            capture.setmFileThumbnailPath(extensionNum);
                            captures.add(capture);
                        }
                    }
                }
                // Runs after any successful result, including request codes not handled above, so
                // the list, the badges and the dialog state are refreshed for every return.
                updateAttachmentList();
                updateAttachmentCounts();
                dismissAttachmentDialog();
            }
            catch (Exception e)
            {
                AppLogger.logException(TAG, e);
            }
        }
    }

    /**
     * Removal is posted to the UI thread and deletes by index, then redraws the list through
     * refreshAttachments. An index out of range is logged. The badges are not updated here;
     * callers that need them call updateAttachmentCounts.
     */
    public final void removeAttachment(final int position)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    captures.remove(position);
                    refreshAttachments(CustomTodoDetailActivity.this);
                }
                catch (Exception e)
                {
                    AppLogger.logException(getTag(), e);
                }
            }
        });
    }

    /**
     * Rebuilds captures from the task's attachment JSON array, one Capture per object through
     * dataSetter. An empty string leaves the list alone, and a parse error or a non-array value is
     * logged before the list is cleared, so the old entries remain.
     */
    public final void loadAttachmentsFromJson()
    {
        try
        {
            String json = taskData.getAttachments();
            AppLogger.log(TAG, " attachmentValue:" + json);
            if (!TextUtils.isEmpty(json))
            {
                try
                {
                    JsonArray jsonArray = new JsonParser().parse(json).getAsJsonArray();
                    if (captures == null)
                    {
                        captures = new ArrayList<>();
                    }
                    captures.clear();
                    for (JsonElement element : jsonArray)
                    {
                        Capture capture = new Capture();
                        capture.dataSetter(element.getAsJsonObject());
                        captures.add(capture);
                    }
                    AppLogger.log(TAG,
                            " attachmentValue mArrayListCapture:" + captures.size());
                }
                catch (Exception e)
                {
                    AppLogger.logException(TAG, e);
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * The toolbar home item closes the screen with the exit transition; every other item goes to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id != android.R.id.home)
        {
            return super.onOptionsItemSelected(item);
        }
        finish();
        AppUtils.applyExitTransition(this);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (grantResults.length > 0)
        {
            int result = grantResults[0];
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        reattachListeners();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            // Stops any audio the editable adapter is playing when the screen leaves the
            // foreground; every exception here is ignored.
            attachmentAdapter.stopAudio();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keeps the camera output URI and path across activity recreation while the camera app is
        // in front, so a photo result can still be located.
        outState.putParcelable("file_uri", cameraUri);
        outState.putString("file_path", cameraFilePath);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The framework calls this only with a saved state, so the bundle is not null here and
        // both camera fields are restored before a pending photo result is handled.
        cameraUri = savedInstanceState.getParcelable("file_uri");
        cameraFilePath = savedInstanceState.getString("file_path");
    }

    /**
     * The superclass call closes the screen first. When it was opened from a notification or the
     * notification center, the intent built by AppUtils2.buildNotificationIntent for this module
     * and the task's group and tag is started next. The success dialog's OK button also leads
     * here.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        try
        {
            if (fromNotification || fromNotificationCenter)
            {
                Intent intent = AppUtils2.buildNotificationIntent(
                        this,
                        "CustomTodoEmployee",
                        moduleId,
                        taskData.getGroupType(),
                        taskData.getGroupID(),
                        taskData.getTagID(),
                        this.fromNotificationCenter,
                        this.fromNotification);
                startActivity(intent);
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Writes the task's row to BroadcastContract.CONTENT_URI through UniversalContentFetcher,
     * setting the read flag to "true" and the approval state to "1", keyed by broadcast and module
     * id.
     */
    public final void markAsRead()
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("_broadcastid", taskData.getBroadcastID());
            values.put("_moduleid", taskData.getModuleID());
            values.put("_isread", String.valueOf(true));
            values.put("_isapproved", "1");

            UniversalContentFetcher.getInstance().insertOrUpdate(
                    this,
                    getContentResolver(),
                    BroadcastContract.CONTENT_URI,
                    values,
                    false,
                    "",
                    null);
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Runs only for a non-empty response. It records the read action for the task, empties the
     * attachments and reply, updates the provider row through markAsRead, and shows the server's
     * message in a success dialog whose OK button leaves the screen.
     */
    public final void onSubmitSuccess(String response)
    {
        try
        {
            if (!TextUtils.isEmpty(response))
            {
                DataCleaner.updateContentAction(
                        taskData.getBroadcastID(),
                        taskData.getModuleID(),
                        taskData.getType(),
                        Actions.getInstance().getRead(), "");

                captures.clear();
                updateAttachmentList();
                updateAttachmentCounts();
                replyEditText.setText("");
                markAsRead();

                String message = AppUtils2.getResponseMessage(response);
                AppUtils.showSuccessDialog(this, message, new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        CustomTodoDetailActivity.this.onBackPressed();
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
     * Options dialog for one attachment type. Its content is built by the host activity's
     * buildAttachmentMenu, using the type, message and icon passed in. When recreated, it takes
     * them from its arguments and the host activity.
     */
    public static class AttachmentOptionsDialog extends DialogFragment
    {
        public String type;
        public String message;
        public int resourceId;
        public CustomTodoDetailActivity host;

        /**
         * The no-argument constructor is what the framework uses to recreate the fragment; the
         * fields then stay empty until onCreateDialog reads them back.
         */
        public AttachmentOptionsDialog()
        {
        }

        public AttachmentOptionsDialog(CustomTodoDetailActivity activity,
                String type,
                String message,
                int resourceId)
        {
            this.type = type;
            this.message = message;
            this.resourceId = resourceId;
            this.host = activity;
            Bundle arguments = new Bundle();
            arguments.putString("type", type);
            arguments.putString("message", message);
            arguments.putInt("resourceId", resourceId);
            // The values are also stored as arguments because the arguments bundle is restored
            // when the fragment is recreated, while the fields are not.
            setArguments(arguments);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // A missing host means this instance was recreated. It takes the current activity as
            // host, makes itself that activity's attachmentDialog so later dismissals reach it,
            // and reloads type, message and icon from the arguments.
            if (host == null)
            {
                host = (CustomTodoDetailActivity) getActivity();
                host.attachmentDialog = this;
                type = getArguments().getString("type");
                message = getArguments().getString("message");
                resourceId = getArguments().getInt("resourceId");
            }
            return buildAttachmentDialog(host, type, message, resourceId);
        }
    }

    /**
     * This and the static methods below, apart from the file helpers, only forward to members of
     * the given activity; the inner task, the menu listeners and the button handlers call through
     * them.
     */
    public static void refreshAttachments(CustomTodoDetailActivity activity)
    {
        activity.updateAttachmentList();
    }

    public static String getTag()
    {
        return TAG;
    }

    public static Context getContextOf(CustomTodoDetailActivity activity)
    {
        return activity.mContext;
    }

    public static String getModuleId(CustomTodoDetailActivity activity)
    {
        return activity.moduleId;
    }

    public static Universal getTaskData(CustomTodoDetailActivity activity)
    {
        return activity.taskData;
    }

    public static AppCompatEditText getReplyEditText(CustomTodoDetailActivity activity)
    {
        return activity.replyEditText;
    }

    public static FrameLayout getSnackbarContainer(CustomTodoDetailActivity activity)
    {
        return activity.snackbarContainer;
    }

    public static void handleSubmitResult(CustomTodoDetailActivity activity, String result)
    {
        activity.onSubmitSuccess(result);
    }

    /**
     * Copies a content URI into the app's files directory under its display name and returns the
     * target file. new File(displayName).getName() keeps only the last name segment, so "a/b.pdf"
     * becomes "b.pdf". A null name becomes the text "null", and a name such as ".." fails the
     * direct-child check and throws. Copy errors are logged and the file is returned anyway, and
     * an existing file of the same name is overwritten.
     */
    public static File copyUriToFile(
            Context context,
            Uri sourceUri
    )
    {
        File directory = context.getFilesDir();
        String displayName = String.valueOf(getDisplayName(context, sourceUri));
        File file = new File(directory, new File(displayName).getName());
        if (!isDirectChild(directory, file))
        {
            throw new IllegalArgumentException("Invalid file name: " + displayName);
        }

        // try-with-resources closes the input stream here, since copyStreamToFile closes only its
        // output stream.
        try (InputStream stream = context.getContentResolver().openInputStream(sourceUri))
        {
            copyStreamToFile(stream, file);
        }
        catch (Exception ex)
        {
            AppLogger.log("Save File", ex.getMessage());
            ex.printStackTrace();
        }

        return file;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, so only a file whose real
     * parent is the directory itself passes; an IOException counts as a failure.
     */
    private static boolean isDirectChild(File directory, File file)
    {
        try
        {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(directory.getCanonicalFile());
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Copies in 4096-byte blocks until read returns -1 at end of stream, then flushes; errors are
     * logged and the partly written file is left in place.
     */
    public static void copyStreamToFile(InputStream inputStream, File outputFile)
    {
        try (OutputStream outputStream = new FileOutputStream(outputFile))
        {
            int read;
            byte[] buffer = new byte[4096];
            while ((read = inputStream.read(buffer)) > 0)
            {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        }
        catch (Exception e)
        {
            AppLogger.log("Save File", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns the DISPLAY_NAME column of the first row the provider reports for the URI, closing
     * the cursor before returning.
     */
    public static String getDisplayName(Context context, Uri uri)
    {
        Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null);
        int nameColumnIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        String displayName = returnCursor.getString(nameColumnIndex);
        returnCursor.close();
        return displayName;
    }

    public static void handleFilePickOption(
            CustomTodoDetailActivity activity,
            String type
    )
    {
        activity.openMediaPicker(type);
    }

    public static void dismissAttachmentDialogStatic(
            CustomTodoDetailActivity activity
    )
    {
        activity.dismissAttachmentDialog();
    }

    public static AttachmentDialog buildAttachmentDialog(
            CustomTodoDetailActivity activity,
            String type,
            String title,
            int resourceId
    )
    {
        return activity.buildAttachmentMenu(type, title, resourceId);
    }

    /**
     * Builds a path in the public Pictures directory under IMAGE_DIRECTORY_NAME, creating that
     * folder if needed and returning null if it cannot be made. The name is "IMG_" plus a
     * timestamp in seconds plus ".jpg", so two captures within the same second get the same path.
     */
    public static File createImageFile()
    {
        String imageFolder = AppConstants.IMAGE_DIRECTORY_NAME;
        File mediaStorageDir = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), imageFolder);

        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs())
        {
            Log.d(TAG, "Oops! Failed create " + imageFolder + " directory");
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());

        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    public static void handleCaptureOption(
            CustomTodoDetailActivity activity,
            String type
    )
    {
        activity.openCapture(type);
    }

    public static void showAttachmentOptions(
            CustomTodoDetailActivity activity,
            String type,
            String title,
            int resourceId
    )
    {
        activity.showOptionsDialog(type, title, resourceId);
    }

    /**
     * Converts bytes to megabytes, rounding to two places twice. For example 1572864 bytes gives
     * 1536.00 KB and then 1.5 MB. Locale.ENGLISH keeps the decimal point a dot so parseDouble can
     * read the formatted text.
     */
    public final double formatSizeMb(long fileLength)
    {
        String roundMB;
        String roundKB = String.format(Locale.ENGLISH, "%.2f", fileLength / 1024.0);
        double kb = Double.parseDouble(roundKB);
        double mb = kb / 1024;

        roundMB = String.format(Locale.ENGLISH, "%.2f", mb);
        mb = Double.parseDouble(roundMB);
        return mb;
    }

    /**
     * Forwarder used by the submit button's listener; all checks happen in submitTodo.
     */
    public static void submitTodoStatic(CustomTodoDetailActivity activity)
    {
        activity.submitTodo();
    }
}
