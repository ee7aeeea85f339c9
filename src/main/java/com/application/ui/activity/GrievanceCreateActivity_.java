/*
 * Lets a user compose a grievance with a subject, a description of up to 500 characters and up to
 * five image, video, audio or document attachments, then uploads it as one multipart POST and
 * offers to open the resulting chat. Subjects come from top-level tags read through a content
 * provider, and the chosen tag fills the subject field that the upload sends as the title. Picker,
 * camera and recorder results all land in the shared attachments list, after which
 * updateAttachmentList and updateBadges redraw the list and the per-type counters. onCreate must
 * bind views before reading the intent, because reading the intent loads subjects into the spinner
 * and sets the per-type size limits that later result handling checks. Click listeners and the
 * description watcher are attached in onResume, and an AsyncTask performs the upload off the main
 * thread while a progress dialog tracks the bytes written.
 */
package com.application.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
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
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.Capture;
import com.application.beans.GrievanceCategory;
import com.application.beans.LanguagesKeySet;
import com.application.beans.Universal;
import com.application.ui.view.AttachmentDialog;
import com.application.ui.view.FloatingActionButton;
import com.application.utils.ApplicationLoader;
import com.google.gson.Gson;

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
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import unnamed.AppConstants;
import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.AttachmentAdapter;
import unnamed.AttachmentConfig;
import unnamed.AudioRecorderDialog;
import unnamed.ErrorMessageHelper;
import unnamed.LocaleWrapper;
import unnamed.ProgressMultipartEntity;
import unnamed.ServerApi;
import unnamed.SnackbarType;
import unnamed.TagContract;

public class GrievanceCreateActivity_ extends TypefaceActivity {


    private static final String LOG_TAG = GrievanceCreateActivity_.class.getSimpleName();



    private FloatingActionButton recordFab;
    private FrameLayout snackbarContainer;
    private RecyclerView attachmentList;
    private LinearLayout attachmentContainer;
    private LinearLayout recordLayout;
    private View recordDivider;
    private AppCompatTextView charCounter;
    private AppCompatTextView recordTitleText;
    private AppCompatTextView recordHintText;
    private AppCompatSpinner subjectSpinner;
    private AppCompatEditText subjectInput;
    private AppCompatEditText descriptionInput;
    private TextView subjectLabel;
    private TextView descriptionLabel;
    private AppCompatButton submitButton;
    private FrameLayout imageOption;
    private FrameLayout documentOption;
    private FrameLayout videoOption;
    private FrameLayout audioOption;
    private AppCompatTextView submitLabel;
    private AppCompatTextView clearButton;
    private AppCompatTextView uptoLabel;
    private AppCompatTextView imageLabel;
    private AppCompatTextView documentLabel;
    private AppCompatTextView videoLabel;
    private AppCompatTextView audioLabel;
    private AppCompatTextView imageBadge;
    private AppCompatTextView audioBadge;
    private AppCompatTextView videoBadge;
    private AppCompatTextView documentBadge;
    private NestedScrollView scrollView;
    private ImageView backIcon;
    private AppCompatTextView titleView;
    private Toolbar toolbar;
    private boolean dialogBusy = false;
    private AttachmentAdapter attachmentAdapter;

    /**
     * Attachments picked so far, shared by the adapter, the badge counters and the upload. The add
     * buttons refuse new picks once it holds 5 entries, and each Capture stores the file path, a
     * size string and an extension that serves as its type.
     */
    private ArrayList<Capture> attachments = new ArrayList<>();
    private AttachmentConfig attachmentCallback;
    private AudioRecorderDialog recordDialog;
    /**
     * The options dialog currently on screen; showAttachmentDialog replaces it on each call, and a
     * recreated AttachmentOptionsDialog assigns itself here, so dismissDialog reaches whichever
     * instance is showing.
     */
    private AttachmentOptionsDialog attachmentDialog;
    private String moduleId;
    /**
     * Output location handed to the camera for an image capture (result 1002); kept across
     * recreation through onSaveInstanceState and onRestoreInstanceState.
     */
    private Uri cameraUri;
    /**
     * Per-type size limits in megabytes, read from preferences for the module in readIntent. A
     * value of 0 turns off both the size check in onActivityResult and the "(Max N MB)" label for
     * that type.
     */
    private long imageMaxMb = 0;
    private long videoMaxMb = 0;
    private long documentMaxMb = 0;
    private long audioMaxMb = 0;
    /**
     * Absolute path of the capture file; read instead of cameraUri where FileProvider URIs are in
     * use, because a path is what the attachment stores.
     */
    private String cameraPath;
    private Universal course;
    /**
     * Description cap enforced by the text watcher; the counter strings there hard-code the same
     * 500.
     */
    private final int maxDescriptionLength = 500;
    /**
     * Tag id sent as TagID. It is empty until a spinner item is picked, "0" for the placeholder
     * entry, and emptied again after a successful submit.
     */
    private String tagId = "";
    /**
     * Kept in step with categories: index i of subjectNames is the label shown at spinner position
     * i, and categories.get(i) is the tag that position stands for, with index 0 the placeholder.
     */
    private ArrayList<String> subjectNames = new ArrayList<>();
    private ArrayList<GrievanceCategory> categories = new ArrayList<>();
    private Intent launchIntent;
    /**
     * MIME types offered by the system document picker through EXTRA_MIME_TYPES; the legacy
     * FileManagerActivity path does not use them.
     */
    private String[] mimeTypes = new String[]{"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
            "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt & .pptx
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
            "text/plain", "application/pdf", };
    /**
     * Both hold this activity once bindViews runs; the upload's progress dialog is built on
     * context and the options dialog on hostActivity.
     */
    private Context context;
    private Activity hostActivity;

    public GrievanceCreateActivity_() {
    }



    /**
     * Audio is picked through pickAudio, whose result arrives as request 1010; at five attachments
     * a snackbar is shown instead and no picker opens.
     */
    private void onAudioClick(@SuppressWarnings("unused") View v) {
        if ((attachments != null) && (attachments.size() >= 5)) {
            AppUtils2.showMessageView(this, snackbarContainer, "Already attached maximum number of files!", SnackbarType.DANGER);
        } else {
            pickAudio();
        }
    }

    /**
     * Callback for the recorder dialog's attach button; addAttachment ignores an empty path or a
     * zero-length recording.
     */
    private void onRecordedAudio(String path) {
        addAttachment(path);
    }

    private void onRecordAudioClick(@SuppressWarnings("unused") View v) {
        try {
            if (attachments != null && attachments.size() >= 5) {
                AppUtils2.showMessageView(this,
                        snackbarContainer, LanguagesKeySet.getInstance().getApp_custom_todo_max_attachment_limit_reached("Already attached maximum number of files!"), SnackbarType.DANGER);
            } else {
                // A fresh recorder dialog is built on each press; the recorded file's path comes
                // back through onRecordedAudio, and addAttachment clears recordDialog again.
                recordDialog = AudioRecorderDialog.newInstance("Record Audio");
                recordDialog.setMessage("Press for record");
                recordDialog.show(getFragmentManager(), "TAG");
                recordDialog.setPositiveButton("ATTACH", this::onRecordedAudio);
            }
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    /**
     * Clears attachments and both text fields, then redraws the list and badges. Unlike the reset
     * after a successful submit, it leaves the spinner selection and tagId as they are, so the
     * subject field can be empty while a tag is still selected, and submitGrievance then asks for
     * a subject.
     */
    private void onClearClick(@SuppressWarnings("unused") View v) {
        try {
            if (attachments != null) {
                attachments.clear();
            }

            updateAttachmentList();
            updateBadges();
            descriptionInput.setText("");
            subjectInput.setText("");
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    /**
     * Item click handler for the attachment list; only the remove button acts. When the item's
     * stored type is "mp3", playback is stopped first so a playing clip does not keep running
     * after its row is gone; a failure there is printed and removal still goes ahead.
     */
    private void onAttachmentRemoveClick(View v, int position) {
        try {
            if (v.getId() == R.id.ibtnRemove) {
                try {
                    if (attachments.get(position).getmFileThumbnailPath().equalsIgnoreCase("mp3")) {
                        attachmentAdapter.stopAudio();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called from a click on the UI thread, so runOnUiThread inside removeAttachment
                // runs the removal at once, before updateBadges recounts.
                removeAttachment(position);
                updateBadges();
            }
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    /**
     * Reads OpenableColumns.DISPLAY_NAME from the first row of a query on the URI and closes the
     * cursor before returning. A null cursor throws NullPointerException to the caller.
     */
    public static String getDisplayName(Context context, Uri uri) {
        Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        String name = returnCursor.getString(nameIndex);
        returnCursor.close();
        return name;
    }

    /**
     * Copies in 4096-byte chunks until read returns no more bytes. Errors are logged and
     * swallowed, so callers cannot tell a failed copy from a complete one; the input stream is not
     * closed here, which copyUriToFile does through its try-with-resources.
     */
    public static void copyStreamToFile(InputStream in, File outputFile) {
        try (OutputStream out = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } catch (Exception e) {
            AppLogger.log("Save File", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Copies a content URI into the app's private files directory under the URI's display name and
     * returns that File even when the copy failed, so its length may be 0 or short. getDisplayName
     * runs outside the try, so its exceptions reach the caller. Two picks with the same display
     * name write to the same file.
     */
    public static File copyUriToFile(Context context, Uri uri) {
        // Determine the file name and path
        File returnFile = new File(context.getFilesDir().getPath() + File.separatorChar + lastNameComponent(getDisplayName(context, uri)));
        // Copy the stream from the URI to the output stream of the file
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            copyStreamToFile(inputStream, returnFile);
        } catch (Exception e) {
            AppLogger.log("Save File", e.getMessage());
            e.printStackTrace();
        }

        return returnFile;
    }

    /**
     * Keeps only the final path component, e.g. "docs/report.pdf" gives "report.pdf", so a display
     * name with separators still lands directly in the files directory; null passes through as
     * null.
     */
    private static String lastNameComponent(String name) {
        return name == null ? null : new File(name).getName();
    }

    /**
     * Builds the path for a camera photo in a folder under the public Pictures directory, creating
     * the folder when needed. It returns null only when the folder is missing and cannot be made.
     * The file itself is not created here; the camera app writes it. Names follow
     * IMG_yyyyMMdd_HHmmss.jpg, so two captures in the same second get the same name.
     */
    public static File createImageFile() {
        String directoryName = AppConstants.IMAGE_DIRECTORY_NAME;
        File storageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                ), directoryName
        );
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            Log.d(GrievanceCreateActivity_.LOG_TAG, "Oops! Failed create " + directoryName + " directory");
            return null;
        }

        @SuppressLint("SimpleDateFormat")
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
                new Date());
        return new File(storageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    /**
     * At five attachments the limit message is shown; otherwise pickDocument runs, which may
     * request permissions and return without opening any picker.
     */
    private void onDocumentClick(@SuppressWarnings("unused") View v) {
        if ((attachments != null) && (attachments.size() >= 5)) {
            AppUtils2.showMessageView(this, snackbarContainer,  LanguagesKeySet.getInstance().getApp_custom_todo_max_attachment_limit_reached("Already attached maximum number of files!"), SnackbarType.DANGER);
        } else {
            pickDocument();
        }
    }

    /**
     * Video goes through the capture-or-pick options dialog with the video menu; the image tile in
     * setupListeners does the same with the image menu.
     */
    private void onVideoClick(@SuppressWarnings("unused") View v) {
        if ((attachments != null) && (attachments.size() >= 5)) {
            AppUtils2.showMessageView(this, snackbarContainer,LanguagesKeySet.getInstance().getApp_custom_todo_max_attachment_limit_reached("Already attached maximum number of files!"), SnackbarType.DANGER);
        } else {
            showAttachmentDialog("video", getString(R.string.attachment_choose_video),
                    R.drawable.badge_video);
        }
    }

    /**
     * Any app that serves audio content can answer; the result returns as 1010 and is size-checked
     * against audioMaxMb in onActivityResult.
     */
    private void pickAudio() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.startActivityForResult(intent, 1010);
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    /**
     * Runs after an upload judged successful; an empty response does nothing. Otherwise the form
     * is reset (spinner back to the placeholder, attachments and both fields cleared, tagId
     * emptied) and an alert built from the server's message is shown, whose button passes the same
     * JSON to openChat.
     */
    private void showSubmitResult(String jsonResponse) {
        try {
            if (!TextUtils.isEmpty(jsonResponse)) {
                if (subjectSpinner != null) {
                    subjectSpinner.setSelection(0);
                }

                attachments.clear();
                subjectInput.setText("");
                descriptionInput.setText("");
                tagId = "";
                updateAttachmentList();
                updateBadges();
                String responseMessage = AppUtils2.getResponseMessage(jsonResponse);
                String adminMessage = LanguagesKeySet.getInstance().getApp_The_admin_will_get_in_touch_with_you(responseMessage);
                AppLogger.log("alex", responseMessage);
                AppUtils.showAlert(this, adminMessage, (dialog, which) -> openChat(jsonResponse));
            }
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    /** The chat of the grievance just raised, with its id and status from the create answer. */
    private void openChat(String jsonResponse) {
        try {
            // Expects a top-level "data" object holding GrievanceID, Status and
            // LastReplyTimestamp. A missing field makes get return null and getAsString throw,
            // which is logged, and no chat opens.
            com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(jsonResponse).getAsJsonObject().getAsJsonObject("data");
            Intent intent = new Intent(this, GrievanceChatActivity.class);
            intent.putExtra("id", data.get("GrievanceID").getAsString());
            intent.putExtra("moduleId", moduleId);
            intent.putExtra("statusChat", data.get("Status").getAsString());
            intent.putExtra("statusTime", data.get("LastReplyTimestamp").getAsString());
            startActivity(intent);
            AppUtils.applyEnterTransition(this);
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    /**
     * Where runtime permissions apply, write permission is needed on legacy storage and read
     * permission otherwise. When it is missing, the permission request starts and the method
     * returns, so the user taps again after granting. Legacy storage uses the in-app
     * FileManagerActivity, other devices the system picker filtered to mimeTypes; both report back
     * as request 1004.
     */
    private void pickDocument() {
        if (AppUtils.isRuntimePermissionRequired()) {
            if (AppUtils.usesLegacyStorage()) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions();
                    return;
                }
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions();
                    return;
                }
            }
        }

        Intent intent;
        if (AppUtils.usesLegacyStorage()) {
            intent = new Intent(GrievanceCreateActivity_.this, FileManagerActivity.class);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        startActivityForResult(intent, 1004);
        AppUtils.applyEnterTransition(this);
    }

    /**
     * Rebuilds the two lists from the tag provider, placeholder first with tag id "0", so list
     * positions line up with spinner positions. Example: rows "Billing" and "Other" give ["Select
     * Subject", "Billing", "Other"]. With no rows, or a null cursor, at most the placeholder
     * remains, and the spinner is hidden in favour of free text entry.
     */
    private void loadSubjects(String moduleId) {
        try {

            if (subjectNames == null) {
                subjectNames = new ArrayList<>();
            } else {
                subjectNames.clear();
            }

            if (categories == null) {
                categories = new ArrayList<>();
            } else {
                categories.clear();
            }

            // Top-level tags only
            Cursor cursor = getContentResolver().query(TagContract.CONTENT_URI, null,
                    "parent_tag_id = ?", new String[]{ "null" }, "tag_name ASC");
            if (cursor != null) {
                String placeholder = LanguagesKeySet.getInstance().getApp_select_subject("Select Subject");
                subjectNames.add(placeholder);
                categories.add(new GrievanceCategory("0", placeholder));
                while (cursor.moveToNext()) {
                    GrievanceCategory grievanceCategory = new GrievanceCategory();
                    grievanceCategory.setTagId(cursor.getString(cursor.getColumnIndex("tag_id")));
                    grievanceCategory.setTagName(cursor.getString(cursor.getColumnIndex("tag_name")));

                    categories.add(grievanceCategory);
                    subjectNames.add(cursor.getString(cursor.getColumnIndex("tag_name")));
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }

        // More than one entry means at least one real tag beyond the placeholder.
        if (subjectNames.size() > 1) {
            subjectSpinner.setVisibility(View.VISIBLE);
            subjectSpinner.setAdapter(new ArrayAdapter(GrievanceCreateActivity_.this, android.R.layout.simple_spinner_dropdown_item, subjectNames));
            subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes categories directly, which relies on the two lists
                    // being built in step. A tag named "Other" or "Others" in any case shows the
                    // free-text field empty for the user to type; any other choice hides the field
                    // and copies the tag name into it, because the upload sends this field's text
                    // as the title.
                    GrievanceCategory category = categories.get(position);
                    tagId = category.getTagId();
                    String selected = category.getTagName();
                    if (selected.equalsIgnoreCase("Others") || selected.equalsIgnoreCase("Other")) {
                        subjectInput.setVisibility(View.VISIBLE);
                        subjectInput.setText("");
                    } else {
                        subjectInput.setVisibility(View.GONE);
                        subjectInput.setText(selected);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } else {
            // Without tags the subject is typed freely, and tagId keeps its last value, which is
            // empty on the first load.
            subjectSpinner.setVisibility(View.GONE);
            subjectInput.setVisibility(View.VISIBLE);
            subjectInput.setText("");
        }
    }

    /**
     * Removes by index on the UI thread and redraws the list; an index outside the list throws, is
     * logged, and leaves the list unchanged.
     */
    private void removeAttachment(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    attachments.remove(position);
                    updateAttachmentList();
                } catch (Exception e) {
                    AppLogger.logException(LOG_TAG, e);
                }
            }
        });
    }


    /**
     * Wires the four attachment tiles, submit, back, record and clear. It runs from onResume, and
     * setOnClickListener replaces the previous listener, so each view keeps one listener per
     * resume.
     */
    private void setupListeners() {

        try {
            imageOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image tile mirrors the video one: at five attachments a limit message,
                    // otherwise the capture-or-pick dialog with the image menu.
                    if ((attachments != null) && (attachments.size() >= 5)) {
                        AppUtils2.showMessageView(GrievanceCreateActivity_.this, snackbarContainer, LanguagesKeySet.getInstance().getApp_custom_todo_max_attachment_limit_reached("Already attached maximum number of files!"), SnackbarType.DANGER);
                    } else {
                        showAttachmentDialog("image", getString(R.string.attachment_choose_image),
                                R.drawable.badge_image);
                    }
                }
            });

            documentOption.setOnClickListener(this::onDocumentClick);
            videoOption.setOnClickListener(this::onVideoClick);
            audioOption.setOnClickListener(this::onAudioClick);
            submitLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitGrievance();
                }
            });

            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            recordFab.setOnClickListener(this::onRecordAudioClick);
            clearButton.setOnClickListener(this::onClearClick);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }


    /**
     * true sets the list GONE and false makes it VISIBLE; updateAttachmentList passes false when
     * there are attachments and true when there are none.
     */
    private void setListVisible(boolean visible) {
        try {
            if (visible) {
                attachmentList.setVisibility(View.GONE);
            } else {
                attachmentList.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    private void applyOptionStyles() {
        try {
            applyLightRipple(imageOption);
            applyLightRipple(documentOption);
            applyLightRipple(videoOption);
            applyLightRipple(audioOption);
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    /**
     * Must run after setupLayoutManager and before setupAttachmentClicks and updateAttachmentList,
     * which both use attachmentAdapter. Nested scrolling is turned off so the list scrolls
     * together with the enclosing NestedScrollView.
     */
    private void setupAdapter() {
        attachmentAdapter = new AttachmentAdapter(this, 1, attachmentCallback);
        attachmentList.setAdapter(attachmentAdapter);
        attachmentAdapter.notifyDataSetChanged();
        attachmentList.setNestedScrollingEnabled(false);
    }

    /**
     * When the adapter was not created, no click listener is set and the remove buttons do
     * nothing.
     */
    private void setupAttachmentClicks() {
        if (attachmentAdapter != null) {
            attachmentAdapter.setOnItemClickListener(this::onAttachmentRemoveClick);
        }
    }

    private void setupLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        attachmentList.setLayoutManager(linearLayoutManager);
    }

    private void onResumeSetup() {
        addTextWatcher();
        setupListeners();
    }

    /**
     * Appends a size note to each option label whose limit is above zero, and only when the
     * getShowFileSizeLimit preference is "1". Example: imageMaxMb 10 turns "IMAGE" into "IMAGE\n
     * (Max 10 MB)". It appends to the current text, so bindViews must set the base labels first,
     * and a second call would append the note twice.
     */
    private void updateMaxSizeLabels() {
        if (imageMaxMb > 0) {
            String text = imageLabel.getText().toString();
            if (ApplicationLoader.getInstance().getPreferences().getShowFileSizeLimit().equalsIgnoreCase("1")) {
                imageLabel.setText(text + "\n (Max " + ((int) imageMaxMb) + " MB)");
            }
        }
        if (videoMaxMb > 0) {
            String text = videoLabel.getText().toString();
            if (ApplicationLoader.getInstance().getPreferences().getShowFileSizeLimit().equalsIgnoreCase("1")) {
                videoLabel.setText(text + "\n (Max " + ((int) videoMaxMb) + " MB)");
            }
        }
        if (documentMaxMb > 0) {
            String text = documentLabel.getText().toString();
            if (ApplicationLoader.getInstance().getPreferences().getShowFileSizeLimit().equalsIgnoreCase("1")) {
                documentLabel.setText(text + "\n (Max " + ((int) documentMaxMb) + " MB)");
            }
        }
        if (audioMaxMb > 0) {
            String text = audioLabel.getText().toString();
            if (ApplicationLoader.getInstance().getPreferences().getShowFileSizeLimit().equalsIgnoreCase("1")) {
                audioLabel.setText(text + "\n (Max " + ((int) audioMaxMb) + " MB)");
            }
        }
    }

    /**
     * Replaces any options dialog already shown with a new one for the media type; the new
     * dialog's menu items call back into captureMedia or pickMediaOfType.
     */
    public void showAttachmentDialog(String mediaType, String message, int iconResource) {
        try {
            if (!dialogBusy) {
                if (attachmentDialog != null) {
                    attachmentDialog.dismiss();
                }
                attachmentDialog = null;
                attachmentDialog =
                    new AttachmentOptionsDialog(this, mediaType, message, iconResource);
                attachmentDialog.show(getFragmentManager(), "dialog");
                dialogBusy = false;
            }
        } catch (Exception ignored) {
            AppLogger.logException(LOG_TAG, ignored);
        }
    }

    /**
     * Recounts the per-type badges from each attachment's extension, the text after the last '.',
     * compared case-insensitively. Example: "/files/Scan.PDF" counts as a document. Extensions
     * outside these lists, such as txt or m4a, raise no badge. With no attachments all four badges
     * are hidden.
     */
    private void updateBadges() {
        try {
            if (attachments != null && attachments.size() > 0) {
                int audioCount = 0;
                int imageCount = 0;
                int videoCount = 0;
                int docCount = 0;
                for (int i = 0; i < attachments.size(); i++) {
                    String fileExtension = attachments.get(i).getmFilePath().substring
                            (attachments.get(i).getmFilePath().lastIndexOf(".") + 1, attachments.get(i).getmFilePath().length());

                    if (fileExtension.equalsIgnoreCase("xls")
                            || fileExtension.equalsIgnoreCase("xlsx")
                            || fileExtension.equalsIgnoreCase("ppt")
                            || fileExtension.equalsIgnoreCase("pptx")
                            || fileExtension.equalsIgnoreCase("pdf")
                            || fileExtension.equalsIgnoreCase("doc")
                            || fileExtension.equalsIgnoreCase("docx"))

                    {
                        docCount++;

                    } else if (fileExtension.equalsIgnoreCase("jpg")
                            || fileExtension.equalsIgnoreCase("jpeg")
                            || fileExtension.equalsIgnoreCase("png")) {
                        imageCount++;
                    } else if (fileExtension.equalsIgnoreCase("mp3")) {
                        audioCount++;
                    } else if (fileExtension.equalsIgnoreCase("mp4")) {
                        videoCount++;
                    }
                }

                if (audioCount > 0) {
                    audioBadge.setVisibility(View.VISIBLE);
                    audioBadge.setText(String.valueOf(audioCount));
                } else {
                    audioBadge.setVisibility(View.GONE);
                }

                if (imageCount > 0) {
                    imageBadge.setVisibility(View.VISIBLE);
                    imageBadge.setText(String.valueOf(imageCount));
                } else {
                    imageBadge.setVisibility(View.GONE);
                }

                if (videoCount > 0) {
                    videoBadge.setVisibility(View.VISIBLE);
                    videoBadge.setText(String.valueOf(videoCount));
                } else {
                    videoBadge.setVisibility(View.GONE);
                }

                if (docCount > 0) {
                    documentBadge.setVisibility(View.VISIBLE);
                    documentBadge.setText(String.valueOf(docCount));
                } else {
                    documentBadge.setVisibility(View.GONE);
                }

            } else {
                audioBadge.setVisibility(View.GONE);
                videoBadge.setVisibility(View.GONE);
                imageBadge.setVisibility(View.GONE);
                documentBadge.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            // Wraps the base context with the locale wrapper where AppUtils requires it, so
            // resources and strings resolve through the wrapped context.
            super.attachBaseContext(AppUtils.requiresLocaleWrapper() ? LocaleWrapper.wrap(newBase) : newBase);
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    /**
     * Shows a live character count and trims anything beyond 500 characters. Example: pasting 520
     * characters keeps the first 500 and puts the cursor at the end. The setText in the over-limit
     * branch re-enters onTextChanged with exactly 500 characters, which takes the else branch
     * before the outer call finishes.
     */
    private void addTextWatcher() {
        try {
            descriptionInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > maxDescriptionLength) {
                        charCounter.setTextColor(Color.RED);
                        descriptionInput.setText(s.subSequence(0, maxDescriptionLength));
                        descriptionInput.setSelection(maxDescriptionLength);
                        charCounter.setText("500/500");
                    } else {
                        charCounter.setTextColor(Color.BLACK);
                        charCounter.setText(s.length() + "/500");
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    /**
     * Requires a network and a non-empty trimmed subject before starting UploadGrievanceTask;
     * description and attachments are optional. Where supported, the task runs on the shared
     * thread pool instead of the serial default executor, and the three null arguments are ignored
     * by doInBackground.
     */
    private void submitGrievance() {
        try {
            if (AppUtils2.isNetworkAvailable()) {

                String subject = subjectInput.getText().toString().trim();

                if (!TextUtils.isEmpty(subject)) {
                    // Choosing the placeholder copies its localized text into the subject field.
                    // This case-insensitive match against the localized label is what stops that
                    // text from being submitted.
                    if (subject.equalsIgnoreCase(LanguagesKeySet.getInstance().getApp_select_subject("select subject"))) {
                        AppUtils2.showMessageView(this, snackbarContainer, LanguagesKeySet.getInstance().getApp_please_select_subject("Please select subject!"), SnackbarType.DANGER);
                    } else {
                        if (AppUtils.supportsThreadPoolExecutor()) {
                            new UploadGrievanceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, null, null);
                        } else {
                            new UploadGrievanceTask().execute();
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(subject)) {
                        AppUtils2.showMessageView(this, snackbarContainer, LanguagesKeySet.getInstance().getApp_please_add_subject("Please add subject!"), SnackbarType.DANGER);
                    }
                }

            } else {
                AppUtils2.showMessageView(this, snackbarContainer, LanguagesKeySet.getInstance().getApp_check_your_internet_connection(getString(R.string.check_internet_connection)), SnackbarType.DANGER);
            }
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }

    }

    private void setupPending() {
    }

    /**
     * Adds a recorded file as an attachment when the path is non-empty and the file has content;
     * the text after the last '.' becomes its type. No size limit is checked for recordings. The
     * list and badges are redrawn whether or not anything was added.
     */
    private void addAttachment(String path) {
        try {
            recordDialog = null;
            if (!TextUtils.isEmpty(path) && new File(path).length() > 0) {
                String fileExtension = path.substring(path.lastIndexOf(".") + 1, path.length());
                Capture capture = new Capture();
                capture.setmFilePath(path);
                capture.setmFileSize(AppUtils2.formatFileSize(new File(path).length()));
                capture.setmFileThumbnailPath(fileExtension);
                attachments.add(capture);
            }
            updateAttachmentList();
            updateBadges();
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    /**
     * Hands the adapter the current list, or an empty one, shows or hides the list to match, and
     * asks the scroll view to lay out again.
     */
    private void updateAttachmentList() {
        try {
            if (attachments != null && attachments.size() > 0) {
                attachmentAdapter.setItems(attachments);
                setListVisible(false);
            } else {
                setListVisible(true);
                attachmentAdapter.setItems(new ArrayList<>());
            }

            scrollView.forceLayout();
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    /**
     * The combined request is made only when all three permissions are missing. Otherwise those
     * still not granted are asked for together in one request, since only one can be pending,
     * all under request code 1234.
     */
    private void requestPermissions() {
        try {
            if (AppUtils.isRuntimePermissionRequired()) {
                ArrayList<String> missing = new ArrayList<>();
                if (AppUtils.usesLegacyStorage()) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 1234);
                        return;
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 1234);
                        return;
                    }
                }

                // Example: with only CAMERA granted, the combined check above does not match, and
                // missing becomes RECORD_AUDIO plus the storage permission, sent as one request
                // under code 1234.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(Manifest.permission.RECORD_AUDIO);
                }

                if (AppUtils.usesLegacyStorage()) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                }

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(Manifest.permission.CAMERA);
                }
                if (!missing.isEmpty()) {
                    ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1234);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    /**
     * Dismisses the options dialog if one was created; called after each menu choice and at the
     * end of each result that is not rejected.
     */
    private void dismissDialog() {
        try {
            if (attachmentDialog != null) {
                attachmentDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            try {
                // Image, video or audio picked from storage
                if (requestCode == 1001 || requestCode == 1003 || requestCode == 1010) {
                    Uri returnUri = data.getData();
                    String mPicturePath = "";
                    // With scoped storage the URI is resolved to a path per media type; otherwise
                    // a single generic URI-to-path lookup is used.
                    if (AppUtils.usesScopedStorage()) {
                        if (requestCode == 1001) {
                            mPicturePath = AppUtils2.getPathForAndroid(returnUri, "image");
                        } else if (requestCode == 1003) {
                            mPicturePath = AppUtils2.getPathForAndroid(returnUri, "video");
                        } else if (requestCode == 1010) {
                            mPicturePath = AppUtils2.getPathForAndroid(returnUri, "audio");
                        }
                    } else {
                        mPicturePath = AppUtils2.getFilePathFromUri(returnUri);
                    }
                    // The extension is taken before the empty check; for an empty path it is ""
                    // and the block below is skipped.
                    String fileExtension = mPicturePath.substring(mPicturePath.lastIndexOf(".") + 1, mPicturePath.length());
                    if (!TextUtils.isEmpty(mPicturePath)) {
                        File file = new File(mPicturePath);

                        // A zero-length file, which includes a path that does not exist, is
                        // reported as invalid and not added.
                        if (file.length() <= 0) {
                            AppUtils2.showMessageView(this, snackbarContainer, LanguagesKeySet.getInstance().getApp_invalid_file(getString(R.string.invalid_file)), SnackbarType.DANGER);
                        } else {
                            // Example: 12,582,912 bytes is 12.00 MB, which is rejected when
                            // imageMaxMb is 10 and accepted when it is 0.
                            double fileSize = bytesToMegabytes(file.length());
                            if (requestCode == 1001) {
                                if (imageMaxMb > 0 && fileSize > Double.valueOf(imageMaxMb)) {
                                    AppUtils2.showMessageView(this, snackbarContainer, LanguagesKeySet.getInstance().getApp_discussion_forum_max_upload_file_size_limit_exceeded("Sorry, image size exceeds "
                                            + imageMaxMb + " MB"), SnackbarType.DANGER);
                                    return;
                                }
                            } else if (requestCode == 1003) {
                                if (videoMaxMb > 0 && fileSize > Double.valueOf(videoMaxMb)) {
                                    AppUtils2.showMessageView(this, snackbarContainer, LanguagesKeySet.getInstance().getApp_discussion_forum_max_upload_file_size_limit_exceeded("Sorry, video size exceeds "
                                            + videoMaxMb + " MB"), SnackbarType.DANGER);
                                    return;
                                }
                            } else if (requestCode == 1010) {
                                if (audioMaxMb > 0 && fileSize > Double.valueOf(audioMaxMb)) {
                                    AppUtils2.showMessageView(this, snackbarContainer, LanguagesKeySet.getInstance().getApp_discussion_forum_max_upload_file_size_limit_exceeded("Sorry, audio size exceeds "
                                            + audioMaxMb + " MB"), SnackbarType.DANGER);
                                    return;
                                }
                            }

                            Capture capture = new Capture();
                            capture.setmFilePath(mPicturePath);
                            capture.setmFileSize(AppUtils2.formatFileSize(file.length()));
                            capture.setmFileThumbnailPath(fileExtension);
                            attachments.add(capture);
                        }
                    }
                    // Camera take picture result
                } else if (requestCode == 1002) {

                    // Where FileProvider URIs are used, cameraPath set in captureMedia (and
                    // restored after recreation) replaces the URI lookup. Only the image limit
                    // applies here, with no zero-length check.
                    String mPicturePath = AppUtils2.getFilePathFromUri(cameraUri);
                    if (AppUtils.requiresFileProvider()) {
                        mPicturePath = cameraPath;
                    }
                    String fileExtension = mPicturePath.substring(mPicturePath.lastIndexOf(".") + 1, mPicturePath.length());
                    Log.d("mPicturePath", ":" + mPicturePath);
                    if (!TextUtils.isEmpty(mPicturePath)) {


                        File file = new File(mPicturePath);
                        double fileSize = bytesToMegabytes(file.length());
                        if (imageMaxMb > 0 && fileSize > Double.valueOf(imageMaxMb)) {
                            AppUtils2.showMessageView(this, snackbarContainer, LanguagesKeySet.getInstance().getApp_discussion_forum_max_upload_file_size_limit_exceeded("Sorry, image size exceeds "
                                    + imageMaxMb + " MB"), SnackbarType.DANGER);

                            return;
                        }
                        Capture capture = new Capture();
                        capture.setmFilePath(mPicturePath);
                        capture.setmFileSize(AppUtils2.formatFileSize(file.length()));
                        capture.setmFileThumbnailPath(fileExtension);
                        attachments.add(capture);
                    }
                    // Camera video capture result
                } else if (requestCode == 1005) {
                    // The video capture intent is given no output location, so the recorded file's
                    // URI arrives in data.
                    if (data != null) {
                        String mPicturePath = AppUtils2.getFilePathFromUri(data.getData());
                        if (!TextUtils.isEmpty(mPicturePath)) {
                            String fileExtension = mPicturePath.substring(mPicturePath.lastIndexOf(".") + 1, mPicturePath.length());
                            File file = new File(mPicturePath);
                            double fileSize = bytesToMegabytes(file.length());
                            if (videoMaxMb > 0 && fileSize > Double.valueOf(videoMaxMb)) {
                                AppUtils2.showMessageView(this, snackbarContainer, LanguagesKeySet.getInstance().getApp_discussion_forum_max_upload_file_size_limit_exceeded("Sorry, video size exceeds "
                                        + videoMaxMb + " MB"), SnackbarType.DANGER);
                                return;
                            }

                            Capture capture = new Capture();
                            capture.setmFilePath(mPicturePath);
                            capture.setmFileSize(AppUtils2.formatFileSize(file.length()));
                            capture.setmFileThumbnailPath(fileExtension);
                            attachments.add(capture);
                        }
                    }

                    // Document picker result
                } else if (requestCode == 1004) {
                    if (resultCode == Activity.RESULT_OK) {
                        // The upload reads each attachment as a File by path, so with scoped
                        // storage the picked content is first copied into the files directory and
                        // the copy's path is stored; the size check runs on that copy.
                        if (AppUtils.usesScopedStorage()) {
                            Uri uri = data.getData();
                            String finalMimeType = getContentResolver().getType(uri);
                            String path = uri.toString();
                            File file1 = copyUriToFile(this, uri);
                            String filePath = file1.getAbsolutePath();
                            AppLogger.log(LOG_TAG, "onActivityResult: " + filePath);
                            if (documentMaxMb > 0 && bytesToMegabytes(file1.length()) > Double.valueOf(documentMaxMb)) {
                                AppUtils2.showMessageView(this, snackbarContainer, LanguagesKeySet.getInstance().getApp_discussion_forum_max_upload_file_size_limit_exceeded("Sorry, document size exceeds "
                                        + documentMaxMb + " MB"), SnackbarType.DANGER);
                                return;
                            }

                            String size = AppUtils2.formatFileSize(file1.length());
                            // The formatted size is overwritten: the stored size becomes the plain
                            // megabyte number, e.g. "1.5" for 1,572,864 bytes.
                            size = String.valueOf(bytesToMegabytes(file1.length()));

                            if (!TextUtils.isEmpty(path)) {
                                File file = new File(path);
                                // file_name ends up as the text after the last '.' in the display
                                // name, e.g. "report.final.pdf" gives "pdf", and is stored as the
                                // attachment's type. A display name without a '.' gives the whole
                                // name, and when no row is read it stays the URI's last path
                                // segment.
                                String file_name = uri.getLastPathSegment();
                                if (path.startsWith("content://")) {
                                    Cursor cursor = null;
                                    try {
                                        cursor = getContentResolver().query(uri, null, null, null, null);
                                        if (cursor != null && cursor.moveToFirst()) {
                                            String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                                            try {
                                                String[] split = displayName.split("\\.");
                                                if (split != null && split.length > 0) {
                                                    file_name = split[split.length - 1];
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // These lines only log the files directory and whether
                                            // a prefixed copy exists there; nothing is written.
                                            File folder = getFilesDir();
                                            AppLogger.log(LOG_TAG, "getFilesDir : " + folder.getAbsolutePath());
                                            AppLogger.log(LOG_TAG, "getAbsolutePath 2 : " + new File(folder, AppConstants.FILE_PREFIX + displayName).exists());

                                        }
                                    } finally {
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                    }
                                }


                                Capture capture = new Capture();
                                capture.setmFilePath(filePath);
                                capture.setmFileSize(size);
                                capture.setmFileThumbnailPath(file_name);
                                attachments.add(capture);
                            }

                        } else {
                            // On legacy storage, when the URI cannot be turned into a path, the
                            // first entry of FileManagerActivity's "SelectedFiles" extra is used.
                            String mPicturePath = AppUtils2.getFilePathFromUri(data.getData());
                            if (TextUtils.isEmpty(mPicturePath)) {
                                mPicturePath = data.getExtras().getStringArrayList("SelectedFiles").get(0);
                            }
                            String fileExtension1 = mPicturePath.substring(mPicturePath.lastIndexOf(".") + 1, mPicturePath.length());


                            File file = new File(mPicturePath);
                            long sizeInBytes = file.length();

                            double fileSize = bytesToMegabytes(sizeInBytes);
                            if (documentMaxMb > 0 && fileSize > Double.valueOf(documentMaxMb)) {
                                AppUtils2.showMessageView(this, snackbarContainer, LanguagesKeySet.getInstance().getApp_discussion_forum_max_upload_file_size_limit_exceeded("Sorry, document size exceeds "
                                        + documentMaxMb + " MB"), SnackbarType.DANGER);
                                return;
                            }

                            Capture capture = new Capture();
                            capture.setmFilePath(mPicturePath);
                            capture.setmFileSize(AppUtils2.formatFileSize(file.length()));
                            capture.setmFileThumbnailPath(fileExtension1);
                            attachments.add(capture);
                        }
                    }
                }
                // Reached only when no branch returned early on a size limit.
                updateAttachmentList();
                updateBadges();
                dismissDialog();

            } catch (Exception e) {
                AppLogger.logException(LOG_TAG, e);
            }
        }
    }

    /**
     * Converts bytes to megabytes, rounding each step to two decimals through an English-locale
     * format so the decimal point parses back on any device locale. Example: 5,000 bytes is 4.88
     * KB, which rounds to 0.00 MB, so files under roughly 5 KB compare as zero against every
     * limit.
     */
    private double bytesToMegabytes(long sizeInBytes) {
        double sizeInKb = Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", (double) sizeInBytes / 1024));
        double sizeInMb = Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", sizeInKb / 1024));
        return sizeInMb;
    }


    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            // The keyboard is hidden and the exit transition played after the default back
            // handling has run.
            AppUtils.hideKeyboard(descriptionInput);
            finish();
            AppUtils.applyExitTransition(this);
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grievance_create_layout_);
        try {
            onReady();
            bindViews();
            readIntent();
            setupToolbar();

            updateMaxSizeLabels();
            setupLayoutManager();
            setupAdapter();
            setupAttachmentClicks();
            applyOptionStyles();
            updateAttachmentList();
            // Asks up front for camera, audio and storage permissions so the attachment options
            // can work without a later prompt.
            requestPermissions();
            setupPending();

        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home item finishes like back, without hiding the keyboard.
            case android.R.id.home:
                finish();
                AppUtils.applyExitTransition(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Stops any attachment audio playing when the activity leaves the foreground;
            // failures, such as an adapter that was never created, are ignored.
            attachmentAdapter.stopAudio();
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) {
            int go = grantResults[0];
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the URI and path the image capture was told to write to. Without them, a
        // recreated activity would have a null cameraUri and cameraPath when the 1002 result arrives.
        cameraUri = savedInstanceState.getParcelable("file_uri");
        cameraPath = savedInstanceState.getString("file_path");
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeSetup();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may run while this activity is destroyed, so the output URI and path are
        // saved under "file_uri" and "file_path" and read back in onRestoreInstanceState before
        // the 1002 result is handled.
        outState.putParcelable("file_uri", cameraUri);
        outState.putString("file_path", cameraPath);
    }



    /**
     * Reads moduleId and the four per-type limits only when the intent carries "moduleId"; without
     * it the limits stay 0 and no size checks run. An optional course object later adds a course
     * line to the uploaded description. Subjects load only for a non-empty moduleId.
     */
    private void readIntent() {
        launchIntent = getIntent();
        AppUtils2.logIntentExtras(LOG_TAG, launchIntent);
        try {
            if (launchIntent != null && launchIntent.hasExtra("moduleId")) {
                moduleId = launchIntent.getStringExtra("moduleId");
                AppLogger.log(LOG_TAG, "mModuleId : " + moduleId);

                imageMaxMb = ApplicationLoader.getInstance().getPreferences().getImageUploadLimit(moduleId);
                videoMaxMb = ApplicationLoader.getInstance().getPreferences().getVideoUploadLimit(moduleId);
                documentMaxMb = ApplicationLoader.getInstance().getPreferences().getDocumentUploadLimit(moduleId);
                audioMaxMb = ApplicationLoader.getInstance().getPreferences().getAudioUploadLimit(moduleId);
            }

            if (launchIntent.hasExtra("universal_objectCourse")) {
                course = launchIntent.getParcelableExtra("universal_objectCourse");
            }

            if (!TextUtils.isEmpty(moduleId)) {
                loadSubjects(moduleId);
            }
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }

    }


    /**
     * Builds the capture-or-pick dialog on hostActivity, using the video menu for "video" and the
     * image menu for anything else. Item 0 starts a capture and item 1 a picker, each followed by
     * dismissDialog, and both titles are greyed with a colour span; both menus therefore need at
     * least two items.
     */
    private AttachmentDialog createOptionsDialog(String mediaType,
                                                 String message,
                                                 int iconResource) {
        AttachmentDialog dialog =
                new AttachmentDialog.AttachmentDialogBuilder(hostActivity).setTitle(null)
                        .setMessage(message).setIcon(ContextCompat.getDrawable(hostActivity, iconResource))
                        .setMenu(mediaType.equalsIgnoreCase("video") ? R.menu.attachment_video_options : R.menu.attachment_image_options)
                        .build();
        Menu menu = dialog.getMenu();
        SpannableString s = new SpannableString(menu.getItem(0).getTitle());
        SpannableString s1 = new SpannableString(menu.getItem(1).getTitle());

        s.setSpan(new ForegroundColorSpan(Color.GRAY), 0, s.length(), 0);
        s1.setSpan(new ForegroundColorSpan(Color.GRAY), 0, s1.length(), 0);

        menu.getItem(0).setTitle(s);
        menu.getItem(1).setTitle(s1);

        menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                captureMedia(mediaType);
                dismissDialog();
                return true;
            }
        });

        menu.getItem(1).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                pickMediaOfType(mediaType);
                dismissDialog();
                return true;
            }
        });

        return dialog;
    }

    /**
     * Uses ACTION_GET_CONTENT from API 30 (R) up and ACTION_OPEN_DOCUMENT below. Only "image"
     * (result 1001) and "video" (result 1003) start a picker; any other type does nothing.
     */
    private void pickMediaOfType(String mediaType) {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
            } else {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            }
            switch (mediaType) {
                case "image":
                    intent.setType("image/*");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, 1001);
                    attachmentDialog.dismiss();
                    break;
                case "video":
                    intent.setType("video/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, 1003);
                    attachmentDialog.dismiss();
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    /**
     * Where runtime permissions apply and the camera is not granted, permissions are requested and
     * the method returns, so the user taps again. Video capture returns as 1005 with its URI in
     * the result; image capture writes to a file from createImageFile, whose path and URI are kept
     * for the 1002 result. If createImageFile returns null, getAbsolutePath throws, the exception
     * is logged and no camera starts.
     */
    private void captureMedia(String mediaType) {
        try {
            if (AppUtils.isRuntimePermissionRequired()) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions();
                    return;
                }
            }
            Intent intent = null;
            int requestCode = 0;
            if (mediaType.equalsIgnoreCase("video")) {
                requestCode = 1005;
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            } else {
                File file = createImageFile();
                cameraPath = file.getAbsolutePath();
                // Where required, the file is exposed to the camera app as a FileProvider content
                // URI under the given authority; otherwise as a file URI.
                if (AppUtils.requiresFileProvider()) {
                    cameraUri = FileProvider.getUriForFile(this,
                            "com.example.app"
                            , file);
                } else {
                    cameraUri = Uri.fromFile(file);
                }
                requestCode = 1002;
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            }
            startActivityForResult(intent, requestCode);
            attachmentDialog.dismiss();
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }



    private void setupToolbar() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            titleView = (AppCompatTextView) findViewById(R.id.title);
            // The title is built from moduleId, so this must run after readIntent.
            titleView.setText(AppUtils2.getModuleDisplayName("Post", moduleId));
            backIcon = (ImageView) findViewById(R.id.back_icon);
            setSupportActionBar(toolbar);
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    /**
     * Looks up every view and sets localized labels from LanguagesKeySet, each call given a
     * default text. Missing option tiles are only logged; later calls on them throw inside their
     * callers' catch blocks. The "UPTO 5 ATTACHMENTS" text matches the five-file limit the add
     * buttons check.
     */
    private void bindViews() {
        try {
            context=this;
            hostActivity=this;
            snackbarContainer = (FrameLayout) findViewById(R.id.snackbar_container);
            attachmentList = (RecyclerView) findViewById(R.id.attachment_list);
            attachmentContainer = findViewById(R.id.attachment_container);
            subjectSpinner = findViewById(R.id.subject_name_spinner);
            subjectInput =  findViewById(R.id.subject_input);
            charCounter =  findViewById(R.id.char_count);
            recordTitleText =  findViewById(R.id.record_audio_text);
            recordTitleText.setText(LanguagesKeySet.getInstance().getApp_custom_todo_record_audio("RECORD AUDIO"));
            recordHintText =  findViewById(R.id.set_counter_text);
            recordHintText.setText(LanguagesKeySet.getInstance().getApp_custom_todo_press_and_hold_mic_button_to_record_with_max_1_min("Press & hold the mic button to record"));
            recordLayout =  findViewById(R.id.record_layout);
            recordDivider =  findViewById(R.id.record_divider);
            subjectLabel =  findViewById(R.id.subject_label);
            descriptionLabel = findViewById(R.id.description_label);
            subjectLabel.setText(LanguagesKeySet.getInstance().getApp_custom_todo_subject("SUBJECT"));
            descriptionLabel.setText(LanguagesKeySet.getInstance().getApp_custom_todo_description("DESCRIPTION"));
            submitButton =  findViewById(R.id.submit_button);
            imageOption = findViewById(R.id.attachment_option_image);
            documentOption = findViewById(R.id.attachment_option_document);
            videoOption =  findViewById(R.id.attachment_option_video);
            audioOption =  findViewById(R.id.attachment_option_audio);
            submitLabel =  findViewById(R.id.submit_label);
            submitLabel.setText(LanguagesKeySet.getInstance().getApp_submit(getResources().getString(R.string.submit)));
            imageLabel =  findViewById(R.id.attachment_option_image_text);
            documentLabel =  findViewById(R.id.attachment_option_document_text);
            videoLabel =  findViewById(R.id.attachment_option_video_text);
            audioLabel =  findViewById(R.id.attachment_option_audio_text);
            descriptionInput =  findViewById(R.id.description_input);
            recordFab =  findViewById(R.id.record_audio_fab);
            uptoLabel = findViewById(R.id.attachments_upto_label);
            clearButton =  findViewById(R.id.clear_label);
            imageBadge =  findViewById(R.id.attachment_option_image_badge_text);
            videoBadge =  findViewById(R.id.attachment_option_video_badge_text);
            documentBadge =  findViewById(R.id.attachment_option_document_badge_text);
            audioBadge =  findViewById(R.id.attachment_option_audio_badge_text);
            scrollView =  findViewById(R.id.scroll_view);

            if (imageOption == null) {
                AppLogger.log(LOG_TAG, "Null " + imageOption);
            }

            if (documentOption == null) {
                AppLogger.log(LOG_TAG, "Null " + documentOption);
            }

            if (videoOption == null) {
                AppLogger.log(LOG_TAG, "Null " + videoOption);
            }

            if (audioOption == null) {
                AppLogger.log(LOG_TAG, "Null " + audioOption);
            }
            try {
                imageLabel.setText(LanguagesKeySet.getInstance().getApp_image("IMAGE"));
                videoLabel.setText(LanguagesKeySet.getInstance().getApp_video("VIDEOS"));
                documentLabel.setText(LanguagesKeySet.getInstance().getApp_documents("DOCUMENTS"));
                audioLabel.setText(LanguagesKeySet.getInstance().getApp_audio("AUDIO"));
            } catch (Exception e) {
                AppLogger.log(LOG_TAG, e.getMessage());
            }

            uptoLabel.setText(LanguagesKeySet.getInstance().getApp_custom_todo_upto("UPTO")+ " 5 " + LanguagesKeySet.getInstance().getApp_custom_todo_attachments("ATTACHMENTS"));

            AppUtils2.makeBold(uptoLabel);
            AppUtils2.makeBold(imageLabel);
            AppUtils2.makeBold(documentLabel);
            AppUtils2.makeBold(videoLabel);
            AppUtils2.makeBold(audioLabel);
            AppUtils2.makeBold(submitLabel);
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }




    /**
     * Uploads the form off the main thread: onPreExecute shows a non-cancelable 0 to 100 progress
     * dialog, doInBackground sends the request and judges success from the response, and
     * onPostExecute dismisses the dialog and shows either the success flow or the response's
     * message.
     */
    private class UploadGrievanceTask extends AsyncTask<Void, Integer, String> {

        private String response;
        private ProgressDialog progressDialog;
        /**
         * Total entity size, set before execute so the progress listener can turn bytes written
         * into a percentage.
         */
        private long contentLength;
        boolean success = true;
        String error_message = "";

        /**
         * Returns the server body on HTTP 200 and otherwise an error JSON built by
         * ErrorMessageHelper with a retry message, so onPostExecute always has a response to
         * parse.
         */
        String uploadGrievance() {
            try {
                String status = null;
                BasicHttpParams httpParams = new BasicHttpParams();
                // 30 * 60 * 1000 ms is a 30-minute connection timeout; no socket read timeout is
                // set.
                HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 60 * 1000);
                HttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(ServerApi.resolveUrl("https://app.example/api/grievance/create"));
                httpPost.addHeader("Authorization", "Bearer" + " " + ApplicationLoader.getInstance().getPreferences().getAuthorizationToken());
                httpPost.addHeader("ApplicationID", "com.example.app");
                httpPost.addHeader("ApplicationVersion", "1.0.1");
                httpPost.addHeader("Platform", "Android");

                ProgressMultipartEntity multipartEntity;
                multipartEntity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"), new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long num) {
                        // Example: 512 bytes written out of 2,048 gives 25.
                        int progress = (int) ((num / (float) contentLength) * 100);
                        publishProgress(progress);
                    }
                });


                try {
                    // Set the Data that your server needs for your POST
                    multipartEntity.addPart("accessToken", new StringBody(ApplicationLoader.getInstance().getPreferences().getAuthorizationToken()));
                    multipartEntity.addPart("EmployeeEmailAddress", new StringBody(ApplicationLoader.getInstance().getPreferences().getUserEmailAddress()));
                    multipartEntity.addPart("EmployeeID", new StringBody(ApplicationLoader.getInstance().getPreferences().getUserEmployeeId()));
                    // Plain form fields; Title is the subject field's text, which the spinner
                    // fills for ordinary tags, and TagID is tagId as last selected.
                    multipartEntity.addPart("ModuleID", new StringBody(moduleId));
                    String mDescription = "" + descriptionInput.getText().toString();
                    // With a course, the description becomes " Raised for Course : <title>"
                    // followed by a blank line and the typed text.
                    if (course != null) {
                        mDescription = " Raised for Course : " + course.getTitle() + "\n\n" + mDescription;
                    }
                    multipartEntity.addPart("Description", new StringBody(mDescription));
                    multipartEntity.addPart("Title", new StringBody(subjectInput.getText().toString()));
                    multipartEntity.addPart("TagID", new StringBody(tagId));

                    // Each file goes in as File[i], while FileNumber and FileType are added once
                    // per file under the same names, so three attachments yield File[0] to File[2]
                    // and three FileNumber parts 0, 1 and 2.
                    for (int i = 0; i < attachments.size(); i++) {
                        AppLogger.log(LOG_TAG, "File data:" + attachments.get(i).getmFilePath()
                                + " data:" + new Gson().toJson(attachments.get(i)));
                        File f = new File(attachments.get(i).getmFilePath());

                        multipartEntity.addPart("File" + "[" + i + "]", new FileBody(f));

                        AppLogger.log(LOG_TAG, "other");

                        multipartEntity.addPart("FileNumber", new StringBody(String.valueOf(i)));
                        multipartEntity.addPart("FileType", new StringBody("other"));
                    }

                    contentLength = multipartEntity.getContentLength();
                    httpPost.setEntity(multipartEntity);
                    final HttpResponse httpResponse = httpClient.execute(httpPost);
                    final HttpEntity responseEntity = httpResponse.getEntity();
                    // Any status other than 200 leaves status null, so the error JSON below is
                    // returned instead of the body.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        status = EntityUtils.toString(responseEntity);
                    }

                } catch (ClientProtocolException e) {
                    AppLogger.logException(LOG_TAG, e);
                } catch (IOException e) {
                    AppLogger.logException(LOG_TAG, e);

                } catch (Exception e) {
                    AppLogger.logException(LOG_TAG, e);
                } finally {
                    // Releases the client's connections whether the request succeeded, failed or
                    // threw.
                    httpClient.getConnectionManager().shutdown();
                }

                AppLogger.log(LOG_TAG, "Response:: " + status);

                if (!TextUtils.isEmpty(status)) {
                    return status;
                } else {
                    return ErrorMessageHelper.buildErrorResponse(LanguagesKeySet.getInstance().getApp_please_try_again_in_few_minutes(ApplicationLoader.getAppContext().getResources().getString(R.string.please_try_again_in_few_minutes))).toString();
                }

            } catch (Exception ex) {
                return ErrorMessageHelper.buildErrorResponse(LanguagesKeySet.getInstance().getApp_please_try_again_in_few_minutes(ApplicationLoader.getAppContext().getResources().getString(R.string.please_try_again_in_few_minutes))).toString();
            }
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                // Stores the response and its success flag in fields; onPostExecute reads those
                // fields rather than its result argument.
                response = uploadGrievance();
                success = AppUtils2.isSuccessResponse(response);
                return response;
            } catch (Exception e) {
                AppLogger.logException(LOG_TAG, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (success) {
                    showSubmitResult(response);
                } else {
                    // The snackbar shows the message taken from the response, which is either the
                    // server's own body or the local error JSON.
                    error_message= AppUtils2.getResponseMessage(response);
                    AppUtils2.showMessageView(GrievanceCreateActivity_.this, snackbarContainer, error_message, SnackbarType.DANGER);
                }
            } catch (Exception e) {
                AppLogger.logException(LOG_TAG, e);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            AppLogger.log("progress", ": " + progress[0]);
            // Runs on the UI thread after onPreExecute, so the progress dialog already exists.
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the context stored in bindViews and not cancelable, so the form stays
            // blocked until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(GrievanceCreateActivity_.this.context);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(LanguagesKeySet.getInstance().getApp_loader_submitting(getString(R.string.submitting)));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Builds its dialog through the activity's createOptionsDialog, so the menu items act on that
     * activity. When recreated, it takes its arguments from its bundle and the host activity.
     */
    public static class AttachmentOptionsDialog extends DialogFragment {
        private String mediaType, message;
        private int iconRes;
        private GrievanceCreateActivity_ activity;

        /**
         * The framework recreates the fragment through this constructor, which leaves activity
         * null so onCreateDialog restores everything from the arguments.
         */
        public AttachmentOptionsDialog() {
        }

        public AttachmentOptionsDialog(GrievanceCreateActivity_ activity,
                                       String mediaType,
                                       String message,
                                       int iconRes) {
            this.mediaType = mediaType;
            this.message = message;
            this.iconRes = iconRes;
            this.activity = activity;
            // The arguments duplicate the fields so the values survive recreation through the
            // no-argument constructor.
            Bundle arguments = new Bundle();
            arguments.putString("mediaType", mediaType);
            arguments.putString("message", message);
            arguments.putInt("iconRes", iconRes);
            setArguments(arguments);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (activity == null) {
                activity = (GrievanceCreateActivity_) getActivity();
                // Re-registering as attachmentDialog lets dismissDialog and the pickers dismiss
                // this recreated instance rather than an old one.
                activity.attachmentDialog = this;
                mediaType = getArguments().getString("mediaType");
                message = getArguments().getString("message");
                iconRes = getArguments().getInt("iconRes");
            }
            return activity.createOptionsDialog
                    (mediaType, message, iconRes);
        }
    }

}
