/*
 * Collects a title, a description of up to 500 characters and up to five attachments (images,
 * videos, documents, audio), then posts them to the server as one multipart request. Attachments
 * come from camera and picker intents or from the recorder dialog. onActivityResult and
 * addAttachment check each file and append a Capture to the shared attachments list, after which
 * refreshList and updateCounts redraw the list and the per-type count badges. onCreate must bind
 * views before reading the launch extras, because loadSubjects and bindToolbar touch those views
 * and use the module id. Submitting starts UploadTask, which reads the same list and text fields
 * in the background and clears the form when the response reports success.
 */
package com.application.ui.activity;

import android.Manifest;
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
import com.application.beans.LanguagesKeySet;
import com.application.ui.view.AttachmentDialog;
import com.application.ui.view.FloatingActionButton;
import com.application.utils.ApplicationLoader;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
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
import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.AttachmentAdapter;
import unnamed.AttachmentConfig;
import unnamed.AudioRecorderDialog;
import unnamed.ErrorMessageHelper;
import unnamed.ImageUtils;
import unnamed.LocaleWrapper;
import unnamed.ProgressMultipartEntity;
import unnamed.ServerApi;
import unnamed.SnackbarType;

public class CaptureActivity extends TypefaceActivity {
    public static final String TAG = "CaptureActivity";

    /**
     * The six request codes must stay distinct, because onActivityResult picks its branch by code
     * alone. FILE_SELECT_CODE serves both the in-app file manager and the system document picker.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1002;
    private static final int REQUEST_IMAGE_PICK = 1001;
    private static final int REQUEST_VIDEO_PICK = 1003;
    private static final int REQUEST_VIDEO_CAPTURE = 1005;
    private static final int FILE_SELECT_CODE = 1004;
    private static final int REQUEST_AUDIO_PICK = 1010;

    public Context context;
    public Activity activity;

    public Toolbar toolbar;
    public AppCompatTextView titleView;
    public ImageView backIcon;
    public NestedScrollView scrollView;
    public LinearLayout audioLayout, subjectContainer;
    public View recordDivider;
    public FrameLayout rootLayout;
    public FrameLayout imageButton, documentButton, videoButton, audioButton;
    public AppCompatTextView imageLabel, documentsLabel, videoLabel, audioLabel, recordAudioLabel, subjectLabel, descriptionLabel, pressHoldHint;
    public AppCompatTextView audioCountView, imageCountView, videoCountView, documentCountView;
    public RecyclerView attachmentList;
    public AttachmentAdapter attachmentAdapter;
    public AttachmentConfig attachmentConfig;
    public AppCompatSpinner subjectSpinner;
    public FloatingActionButton attachFab;
    public AudioRecorderDialog audioDialog;
    public Intent launchIntent;
    public String moduleId;
    /**
     * This is the one list of attachments. The adapter shows it, updateCounts classifies it by
     * extension, and UploadTask sends it in order. Each attach handler checks the limit of five
     * before a picker or recorder opens. Results are appended without a second check.
     */
    public ArrayList<Capture> attachments = new ArrayList<>();
    public boolean isDialogShowing = false;

    /**
     * captureMedia sets both fields before it launches the camera, and the REQUEST_IMAGE_CAPTURE
     * branch reads them when the result arrives.
     */
    public Uri photoUri;
    public String photoPath;
    public OptionsDialogFragment optionsDialog;

    /**
     * The limits are in megabytes and are filled by readIntentExtras. Every check first tests for
     * a value greater than 0, so 0 means that type has no limit and its label gets no "(Max N MB)"
     * suffix.
     */
    public long maxImageSizeMb = 0, maxVideoSizeMb = 0, maxDocumentSizeMb = 0, maxAudioSizeMb = 0;

    public AppCompatButton refreshButton, submitButton;
    public AppCompatEditText titleEdit, descriptionEdit;
    public AppCompatTextView uptoLabel, clearButton, descriptionCounter;

    public final int maxDescriptionLength = 500;

    /**
     * Index 0 always holds the "Select Subject" placeholder once loadSubjects runs. Spinner
     * positions index straight into this list.
     */
    public ArrayList<String> subjectNames = new ArrayList<>();

    /**
     * Resets attachments and both text fields. Redrawing after the clear is what hides the list
     * and the count badges.
     */
    private void clearForm(View v) {
        try {
            if (attachments != null)
                attachments.clear();
            refreshList();
            updateCounts();
            descriptionEdit.setText("");
            titleEdit.setText("");
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }

    }


    /**
     * Only taps on the row's remove button do anything. Any other view id in the row falls through
     * the switch.
     */
    private void onRemoveAttachment(View view, int position) {
        try {
            switch (view.getId()) {
                case R.id.ibtnRemove:
                    try {
                        // The thumbnail-path field of a Capture holds the file extension (see
                        // addAttachment), so "mp3" marks a recording whose playback must stop
                        // before its row disappears. The inner try lets the removal go ahead even
                        // if this check throws, for example on a null extension.
                        if (attachments.get(position).getmFileThumbnailPath().equalsIgnoreCase("mp3")) {
                            attachmentAdapter.stopAudio();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    removeAttachment(position);
                    // Click callbacks run on the UI thread, where runOnUiThread runs its Runnable
                    // at once. The removal is therefore done before the badges are recounted here.
                    updateCounts();
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void onDocumentAttachClicked(View v) {
        // Shows an alert at five or more attachments. Otherwise it opens the document picker,
        // which may first ask for storage permission.
        if (attachments != null && (attachments.size() >= 5)) {
            AppUtils2.showMessageView(CaptureActivity.this, rootLayout, LanguagesKeySet.getInstance().getApp_custom_todo_max_attachment_limit_reached("Already attached maximum number of files!"), SnackbarType.ALERT);
            return;
        } else {
            pickDocument();
        }
    }

    private void onVideoAttachClicked(View v) {
        if (attachments != null && (attachments.size() >= 5)) {
            AppUtils2.showMessageView(CaptureActivity.this, rootLayout, LanguagesKeySet.getInstance().getApp_custom_todo_max_attachment_limit_reached("Already attached maximum number of files!"), SnackbarType.ALERT);
            return;
        } else {
            // "video" is the key that buildMenuDialog later hands to captureMedia or pickMedia.
            // The two integers are a string resource and the menu resource for the dialog.
            showOptionsDialog("video", getString(2131887249), 2131623938);
        }
    }

    private void onAudioAttachClicked(View v) {
        if (attachments != null && (attachments.size() >= 5)) {
            AppUtils2.showMessageView(CaptureActivity.this, rootLayout, LanguagesKeySet.getInstance().getApp_custom_todo_max_attachment_limit_reached("Already attached maximum number of files!"), SnackbarType.ALERT);
            return;
        } else {
            pickAudio();
        }
    }

    /**
     * Recordings go through the same path as other files, so they are counted and listed in the
     * same way.
     */
    private void onAudioRecorded(String path) {
        addAttachment(path);
    }

    private void onRecordAudioClicked(View v) {
        try {
            if (attachments != null && (attachments.size() >= 5)) {
                AppUtils2.showMessageView(CaptureActivity.this, rootLayout, LanguagesKeySet.getInstance().getApp_custom_todo_max_attachment_limit_reached("Already attached maximum number of files!"), SnackbarType.ALERT);
                return;
            }

            // The callback receives the path of the finished recording. That path is added only
            // when the user confirms with the positive button.
            audioDialog = AudioRecorderDialog.newInstance("Record Audio");
            audioDialog.setMessage("Press for record");
            audioDialog.show(getFragmentManager(), "TAG");
            audioDialog.setPositiveButton("ATTACH", (path) -> {
                onAudioRecorded(path);
            });
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * The chosen file comes back through the REQUEST_AUDIO_PICK branch of onActivityResult, where
     * it is checked against maxAudioSizeMb.
     */
    public final void pickAudio() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_AUDIO_PICK);
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    public final void onSubmitSuccess(String response) {
        try {
            // An empty response leaves the form untouched. Otherwise attachments, title and
            // description are cleared and the server's message is shown.
            if (!TextUtils.isEmpty(response)) {
                attachments.clear();
                titleEdit.setText("");
                descriptionEdit.setText("");
                refreshList();
                updateCounts();
                String message = AppUtils2.getResponseMessage(response);
                AppUtils.showMessage(this, message);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Where runtime permissions apply, scoped storage needs READ_EXTERNAL_STORAGE and older
     * storage needs WRITE_EXTERNAL_STORAGE. If that permission is missing, requestPermissions is
     * called and the method returns without opening anything, so the user has to tap again after
     * granting.
     */
    public final void pickDocument() {

        if (AppUtils.isRuntimePermissionRequired()) {
            if (AppUtils.usesScopedStorage()) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions();
                    return;
                }
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions();
                    return;
                }
            }
        }
        Intent intent = null;

        // Legacy storage opens the in-app FileManagerActivity. Otherwise the system picker is
        // used. Both results return under FILE_SELECT_CODE.
        if (AppUtils.usesLegacyStorage()) {
            intent = new Intent(this, FileManagerActivity.class);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, FILE_SELECT_CODE);
        AppUtils.applyEnterTransition(this);

    }


    /**
     * Word, PowerPoint and Excel in both their older and their OOXML forms, plain text and PDF. A
     * .txt file can be attached, but updateCounts counts it under no badge.
     */
    public String[] mimeTypes =
            {"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                    "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "text/plain",
                    "application/pdf"
            };

    /**
     * Reads a cached JSON object from preferences, keyed by module id, whose values are arrays of
     * objects carrying "Title". For example, {"42":[{"Title":"Quality"},{"Title":"Other"}]} with
     * moduleId "42" gives ["Select Subject","Quality","Other"]. Elements without "Title" are
     * skipped.
     */
    public final void loadSubjects(final String moduleId) {

        try {
            String response = ApplicationLoader.getInstance().getPreferences().getPostTags();
            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
            // The parse above runs before this clear. If the cached text can't be parsed, the
            // exception skips the clear and the list keeps what it held before.
            subjectNames.clear();
            subjectNames.add(LanguagesKeySet.getInstance().getApp_select_subject("Select Subject"));
            // A module missing from the JSON leaves only the placeholder, which leads to the
            // free-text branch below.
            if (jsonObject.has(moduleId)) {
                JsonArray array = jsonObject.get(moduleId).getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    JsonObject item = array.get(i).getAsJsonObject();
                    if (item.has("Title")) {
                        String title = item.get("Title").getAsString();
                        subjectNames.add(title);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        // A size of 1 means only the placeholder is present, so a spinner would offer nothing to
        // choose.
        if (subjectNames.size() > 1) {
            subjectSpinner.setVisibility(View.VISIBLE);
            ArrayAdapter<String> subjectAdaper=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, subjectNames);
            subjectSpinner.setAdapter(subjectAdaper);


            // The spinner also reports its initial selection. So on load, position 0 takes the
            // else branch: titleEdit is hidden and holds the placeholder. "Other" or "Others"
            // (any case) clears titleEdit and shows it for typing. Any other entry hides it and
            // copies the subject name in, so submit always reads the title from titleEdit.
            subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String subjectName = subjectNames.get(position);
                    if (subjectName.equalsIgnoreCase("Others") || subjectName.equalsIgnoreCase("Other")) {
                        titleEdit.setVisibility(View.VISIBLE);
                        titleEdit.setText("");
                    } else {
                        titleEdit.setVisibility(View.GONE);
                        titleEdit.setText(subjectName);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            // With no subjects, the title is typed by hand and the spinner stays hidden.
            subjectSpinner.setVisibility(View.GONE);
            titleEdit.setVisibility(View.VISIBLE);
            titleEdit.setText("");
        }
    }

    /**
     * The position must be a valid index. An out-of-range position throws inside the Runnable and
     * is only logged, leaving the list unchanged.
     */
    public final void removeAttachment(final int position) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The adapter holds this same list, as passed in refreshList. refreshList
                    // redraws it and hides the list once it is empty.
                    attachments.remove(position);
                    refreshList();
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }
        });
    }

    /**
     * Runs on every onResume. setOnClickListener replaces the previous listener, so repeated calls
     * do not stack click handlers.
     */
    public final void setupListeners() {
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attachments != null && (attachments.size() >= 5)) {
                    AppUtils2.showMessageView(CaptureActivity.this, rootLayout, LanguagesKeySet.getInstance().getApp_custom_todo_max_attachment_limit_reached("Already attached maximum number of files!"), SnackbarType.ALERT);
                    return;
                } else {
                    showOptionsDialog("image", getString(2131887248), 2131623943);
                }
            }
        });

        documentButton.setOnClickListener(v -> {
            onDocumentAttachClicked(v);
        });

        videoButton.setOnClickListener(v -> {
            onVideoAttachClicked(v);
        });

        audioButton.setOnClickListener(v -> {
            onAudioAttachClicked(v);
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The floating button opens the recorder dialog. The in-page recording section stays
        // hidden (see hideViews).
        attachFab.setOnClickListener(v -> {
            onRecordAudioClicked(v);
        });

        clearButton.setOnClickListener(v -> {
            clearForm(v);
        });
    }

    /**
     * true hides the list and false shows it. refreshList passes false only when there is at least
     * one attachment.
     */
    public final void setAttachmentListVisible(boolean doHide) {
        try {
            if (doHide) {
                attachmentList.setVisibility(View.GONE);
            } else {
                attachmentList.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    public final void styleIconButtons() {
        try {
            applyLightRipple(imageButton);
            applyLightRipple(documentButton);
            applyLightRipple(videoButton);
            applyLightRipple(audioButton);
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    public final void setupAdapter() {
        attachmentAdapter = new AttachmentAdapter(CaptureActivity.this, 0, attachmentConfig);
        attachmentList.setAdapter(attachmentAdapter);
        attachmentAdapter.notifyDataSetChanged();
        // With nested scrolling off, the list scrolls together with the outer NestedScrollView
        // instead of on its own.
        attachmentList.setNestedScrollingEnabled(false);
    }

    /**
     * Must run after setupAdapter, since the null check skips the listener if no adapter exists
     * yet.
     */
    public final void setupAdapterListener() {
        if (attachmentAdapter != null)
            attachmentAdapter.setOnItemClickListener((view, position) -> {
                onRemoveAttachment(view, position);
            });
    }

    public final void setupLayoutManager() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        attachmentList.setLayoutManager(llm);
    }

    public final void onResumeSetup() {


        watchDescription();

        // Listeners are bound on each resume instead of in onCreate.
        setupListeners();
    }

    /**
     * Reads each label's current text and appends to it. For example, with maxImageSizeMb 10 and
     * the preference flag "1", "IMAGE" becomes "IMAGE\n (Max 10 MB)". Each call appends another
     * suffix, so it runs once, after bindViews has set the labels.
     */
    public final void updateMaxSizeLabels() {
        if (maxImageSizeMb > 0) {
            String lbl = imageLabel.getText().toString();
            if (ApplicationLoader.getInstance().getPreferences().getShowFileSizeLimit().equalsIgnoreCase("1"))
                imageLabel.setText(lbl + "\n (Max " + (int) maxImageSizeMb + " MB)");
        }
        if (maxVideoSizeMb > 0) {
            String lbl = videoLabel.getText().toString();
            if (ApplicationLoader.getInstance().getPreferences().getShowFileSizeLimit().equalsIgnoreCase("1"))
                videoLabel.setText(lbl + "\n (Max " + (int) maxVideoSizeMb + " MB)");
        }
        if (maxDocumentSizeMb > 0) {
            String lbl = documentsLabel.getText().toString();
            if (ApplicationLoader.getInstance().getPreferences().getShowFileSizeLimit().equalsIgnoreCase("1"))
                documentsLabel.setText(lbl + "\n (Max " + (int) maxDocumentSizeMb + " MB)");
        }
        if (maxAudioSizeMb > 0) {
            String lbl = audioLabel.getText().toString();
            if (ApplicationLoader.getInstance().getPreferences().getShowFileSizeLimit().equalsIgnoreCase("1"))
                audioLabel.setText(lbl + "\n (Max " + (int) maxAudioSizeMb + " MB)");
        }
    }


    public final void showOptionsDialog(String title, String desc, int resId) {
        try {
            if (isDialogShowing == false) {
                // Any earlier options fragment is dismissed before a new one is shown, so two
                // menus never stack.
                if (optionsDialog != null) {
                    optionsDialog.dismiss();
                }
                optionsDialog = null;
                // title acts as the media key ("image" or "video"), desc becomes the dialog
                // message, and resId is the menu resource whose first two items buildMenuDialog
                // wires up.
                optionsDialog = new OptionsDialogFragment(this, title, desc, resId);
                optionsDialog.show(getFragmentManager(), "dialog");
                isDialogShowing = false;
            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Recounts all four badges from scratch on every call, so it must run after any change to
     * attachments. Each badge is shown only when its count is above 0.
     */
    public final void updateCounts() {
        try {
            if (attachments != null && attachments.size() > 0) {
                int audioCount = 0, imageCount = 0, videoCount = 0, documentCount = 0;
                for (int i = 0; i < attachments.size(); i++) {
                    // The extension is the text after the last dot. For example, "/d/clip.MP4"
                    // gives "MP4", which counts as video because the match ignores case. A path
                    // with no dot gives lastIndexOf -1, so the whole path becomes the "extension"
                    // and matches nothing.
                    String extn = attachments.get(i).getmFilePath().substring(attachments.get(i).getmFilePath().lastIndexOf(".") + 1, attachments.get(i).getmFilePath().length());
                    // Only the extensions listed here are counted. A file such as .txt, .m4a or
                    // .3gp is attached and uploaded but raises no badge.
                    if (extn.equalsIgnoreCase("xls") || extn.equalsIgnoreCase("xlsx") || extn.equalsIgnoreCase("ppt") || extn.equalsIgnoreCase("pptx") || extn.equalsIgnoreCase("pdf") || extn.equalsIgnoreCase("doc") || extn.equalsIgnoreCase("docx")) {
                        documentCount++;
                    } else if (extn.equalsIgnoreCase("jpg") || extn.equalsIgnoreCase("jpeg") || extn.equalsIgnoreCase("png")) {
                        imageCount++;
                    } else if (extn.equalsIgnoreCase("mp3")) {
                        audioCount++;
                    } else if (extn.equalsIgnoreCase("mp4")) {
                        videoCount++;
                    }
                }

                if (audioCount > 0) {
                    audioCountView.setVisibility(View.VISIBLE);
                    audioCountView.setText(String.valueOf(audioCount));
                } else {
                    audioCountView.setVisibility(View.GONE);
                }

                if (imageCount > 0) {
                    imageCountView.setVisibility(View.VISIBLE);
                    imageCountView.setText(String.valueOf(imageCount));
                } else {
                    imageCountView.setVisibility(View.GONE);
                }

                if (videoCount > 0) {
                    videoCountView.setVisibility(View.VISIBLE);
                    videoCountView.setText(String.valueOf(videoCount));
                } else {
                    videoCountView.setVisibility(View.GONE);
                }

                if (documentCount > 0) {
                    documentCountView.setVisibility(View.VISIBLE);
                    documentCountView.setText(String.valueOf(documentCount));
                } else {
                    documentCountView.setVisibility(View.GONE);
                }

            } else {
                // An empty or null list hides every badge without looking at any path.
                audioCountView.setVisibility(View.GONE);
                videoCountView.setVisibility(View.GONE);
                imageCountView.setVisibility(View.GONE);
                documentCountView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        try {
            // Wrapping the base context, when AppUtils says it is needed, makes the resources of
            // this activity resolve in the app's chosen locale.
            super.attachBaseContext(AppUtils.requiresLocaleWrapper() ? LocaleWrapper.wrap(newBase) : newBase);
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    public final void watchDescription() {
        try {
            descriptionEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Input is capped at 500 characters. For example, pasting into 480 characters
                    // so the text reaches 520 trims it back to its first 500. The setText call
                    // re-enters this method with 500 characters, which takes the else branch.
                    // setSelection then moves the cursor to the end, since setText resets it.
                    int length = s.length();
                    if (length > 500) {
                        descriptionCounter.setTextColor(Color.RED);
                        descriptionEdit.setText(s.subSequence(0, 500));
                        descriptionEdit.setSelection(500);
                        descriptionCounter.setText("500/500");
                    } else {
                        descriptionCounter.setTextColor(Color.BLACK);
                        descriptionCounter.setText(""+length + "/500");
                    }
                }
            });
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    public final void submit() {
        try {
            if (AppUtils2.isNetworkAvailable()) {
                // When the spinner is in use, it has already copied the chosen subject name here,
                // so this single field serves both modes.
                String title = titleEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(title)) {
                    // Compares against the localized placeholder, ignoring case, so a spinner
                    // still left on position 0 is rejected. The default "select subject" matches
                    // the "Select Subject" used in loadSubjects.
                    if (title.equalsIgnoreCase(LanguagesKeySet.getInstance().getApp_select_subject("select subject"))) {
                        AppUtils2.showMessageView(CaptureActivity.this, rootLayout, LanguagesKeySet.getInstance().getApp_please_select_subject("Please select subject!"), SnackbarType.ALERT);
                        return;
                    }
                    // THREAD_POOL_EXECUTOR lets the upload run alongside other AsyncTasks instead
                    // of queuing behind them on the serial default. Neither description nor
                    // attachments are required.
                    if (AppUtils.supportsThreadPoolExecutor()) {
                        new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                    } else {
                        new UploadTask().execute();
                    }
                } else if (!TextUtils.isEmpty(title)) {
                    return;
                } else {
                    // Reached when the trimmed title is empty, for example when free text is blank
                    // or the "Other" subject was picked and nothing was typed.
                    AppUtils2.showMessageView(CaptureActivity.this, rootLayout, LanguagesKeySet.getInstance().getApp_please_add_subject("Please add subject!"), SnackbarType.ALERT);
                }
            } else {
                // Without a network nothing is validated or sent. The user only sees an alert.
                AppUtils2.showMessageView(CaptureActivity.this, rootLayout, LanguagesKeySet.getInstance().getApp_check_your_internet_connection(getString(2131886772)), SnackbarType.ALERT);
            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    public final void setupTutorial() {
        try {
            ImageUtils.getInstance(this).showTutorial(this, this, toolbar, submitButton);
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Used for recordings. A missing or empty file reports a length of 0 and is skipped silently.
     * The list and the badges are still redrawn.
     */
    public final void addAttachment(String path) {
        try {
            // Drops the reference to the recorder dialog, which has already handed over its path.
            audioDialog = null;
            if (!TextUtils.isEmpty(path)) {
                File audioFile = new File(path);

                if (audioFile.length() > 0) {
                    // The extension is stored as the thumbnail path. For example, "/r/rec_1.mp3"
                    // gives "mp3", which marks the row as audio for stopAudio and for
                    // updateCounts.
                    String extn = path.substring(path.lastIndexOf(".") + 1, path.length());

                    Capture capture = new Capture();
                    capture.setmFilePath(path);
                    capture.setmFileSize(AppUtils2.formatFileSize(new File(path).length()));
                    capture.setmFileThumbnailPath(extn);
                    attachments.add(capture);

                }
            }
            refreshList();
            updateCounts();
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    public final void refreshList() {
        try {
            if (attachments != null && attachments.size() > 0) {
                // The adapter receives the live list, not a copy, so later changes to attachments
                // show up on the next refresh.
                attachmentAdapter.setItems(attachments);
                setAttachmentListVisible(false);
            } else {
                setAttachmentListVisible(true);
                // When empty, the adapter gets a new empty list, so it no longer refers to
                // attachments.
                attachmentAdapter.setItems(new ArrayList<>());
            }
            // forceLayout marks the scroll view so it is measured again on the next layout pass
            // after the list changes size.
            scrollView.forceLayout();
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }

    }

    /**
     * The combined request fires only when storage, microphone and camera are all missing.
     * Otherwise the ones still missing are asked for together in one request, since only one can
     * be pending. All use request code 1234. Results are not acted on; pickDocument and
     * captureMedia check again on each attempt.
     */
    public final void requestPermissions() {

        // Below the runtime-permission level nothing is asked for at all.
        try {
            if (AppUtils.isRuntimePermissionRequired()) {
                ArrayList<String> missing = new ArrayList<>();
                if (AppUtils.usesScopedStorage()) {
                    if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.CAMERA},
                                1234);
                        return;
                    }

                } else {
                    if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                                1234);
                        return;
                    }
                }
                // Reached when at least one of the three permissions is already granted. For
                // example, with camera granted but storage and microphone denied, the request
                // holds the storage permission and RECORD_AUDIO.
                if (AppUtils.usesScopedStorage()) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }

                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(Manifest.permission.RECORD_AUDIO);
                }
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(Manifest.permission.CAMERA);
                }
                // Nothing is requested when all the permissions are already granted.
                if (!missing.isEmpty()) {
                    ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1234);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore value of members from saved state
        photoUri = savedInstanceState.getParcelable("file_uri");
        photoPath = savedInstanceState.getString("file_path");
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // photoUri and photoPath are kept across recreation while the camera app is in front, so
        // the REQUEST_IMAGE_CAPTURE result can still find the image. The keys must match
        // onRestoreInstanceState.
        outState.putParcelable("file_uri", photoUri);
        outState.putString("file_path", photoPath);
    }


    /**
     * Holds the menu arguments so onCreateDialog can build the dialog through the activity. type
     * is the menu resource id. When recreated, it takes the arguments from its bundle and the
     * host activity.
     */
    public static class OptionsDialogFragment extends DialogFragment {
        public String title;
        public String message;
        public int type;
        public CaptureActivity activity;

        /**
         * The framework recreates fragments through this public no-argument constructor. The
         * activity field is then null, which onCreateDialog uses to tell a recreated instance
         * apart.
         */
        public OptionsDialogFragment() {
        }

        /**
         * The values are put both in fields and in the arguments Bundle, because only the Bundle
         * survives recreation. The activity reference is not saved and is found again in
         * onCreateDialog.
         */
        public OptionsDialogFragment(CaptureActivity activity, String title, String message, int type) {
            this.title = title;
            this.message = message;
            this.type = type;
            this.activity = activity;
            Bundle arguments = new Bundle();
            arguments.putString("title", title);
            arguments.putString("message", message);
            arguments.putInt("type", type);
            setArguments(arguments);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (activity == null) {
                activity = (CaptureActivity) getActivity();
                // Registering again as the activity's optionsDialog lets dismissDialog, pickMedia
                // and captureMedia dismiss the fragment that is actually on screen.
                activity.optionsDialog = this;
                title = getArguments().getString("title");
                message = getArguments().getString("message");
                type = getArguments().getInt("type");
            }
            // The dialog is built by the activity, so its menu items call captureMedia and
            // pickMedia on the current activity.
            AttachmentDialog menuDialog = activity.buildMenuDialog(title, message, type);
            return menuDialog;
        }
    }

    /**
     * Any exception from the dismiss is printed and ignored, so callers can call this whether or
     * not a dialog is showing.
     */
    public final void dismissDialog() {
        try {
            if (optionsDialog != null) {
                optionsDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the activity field set in bindViews as the context. The title parameter is not shown in
     * the dialog: it is the media key passed to captureMedia or pickMedia. The menu resource must
     * have at least two items, otherwise getItem(1) throws.
     */
    public final AttachmentDialog buildMenuDialog(final String title, String message, int resId) {
        AttachmentDialog menuDialog = new AttachmentDialog.AttachmentDialogBuilder(activity)
                .setTitle(null)
                .setMessage(message)
                .setMenu(resId)
                .build();
        Menu menu = menuDialog.getMenu();

        // Both item titles are wrapped in spans so they are drawn gray instead of in the menu's
        // default colour.
        SpannableString menu1String = new SpannableString(menu.getItem(0).getTitle());
        SpannableString menu2String = new SpannableString(menu.getItem(1).getTitle());
        menu1String.setSpan(new ForegroundColorSpan(Color.GRAY), 0, menu1String.length(), 0);
        menu2String.setSpan(new ForegroundColorSpan(Color.GRAY), 0, menu2String.length(), 0);
        menu.getItem(0).setTitle(menu1String);
        menu.getItem(1).setTitle(menu2String);

        menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Item 0 is the camera action and item 1 the gallery action. Each starts its
                // intent before the dialog is dismissed.
                captureMedia(title);
                dismissDialog();
                return true;
            }
        });
        menu.getItem(1).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                pickMedia(title);
                dismissDialog();
                return true;
            }
        });

        return menuDialog;
    }

    public final void pickMedia(String type) {
        try {
            Intent intent;
            // From API level 30 (R) on, the content chooser is used. Earlier levels use
            // ACTION_PICK. Both results come back through the same pick request codes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
            } else {
                intent = new Intent(Intent.ACTION_PICK);
            }

            // Only "image" and "video" are handled. Any other key starts nothing and leaves the
            // dialog open.
            switch (type) {
                case "image":
                    intent.setType("image/*");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, REQUEST_IMAGE_PICK);
                    optionsDialog.dismiss();
                    break;
                case "video":
                    intent.setType("video/*");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, REQUEST_VIDEO_PICK);
                    optionsDialog.dismiss();
                    break;
            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * The default request code is the image one, and the video key switches it. A missing camera
     * permission sends the user through requestPermissions and returns, so the capture has to be
     * started again.
     */
    public final void captureMedia(String type) {
        int requestCode = REQUEST_IMAGE_CAPTURE;
        try {
            if (AppUtils.isRuntimePermissionRequired()) {
                if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                    requestPermissions();
                    return;
                }
            }

            Intent intent;

            if (type.equalsIgnoreCase("video")) {
                requestCode = REQUEST_VIDEO_CAPTURE;
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            } else {
                // createImageFile returns null when its folder can't be made. getAbsolutePath then
                // throws, the catch logs it, and the camera is not opened.
                File file = createImageFile();
                photoPath = file.getAbsolutePath();
                // FileProvider URIs need the authority to match a provider declared for the app.
                // Otherwise a plain file URI is passed. Either way the camera writes straight to
                // this file.
                photoUri = AppUtils.requiresFileProvider() ? FileProvider.getUriForFile(CaptureActivity.this, "com.example.capture", file) : Uri.fromFile(file);
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }

            startActivityForResult(intent, requestCode);

            // The options dialog is dismissed only after the intent has started. If anything above
            // throws, the dialog stays open.
            optionsDialog.dismiss();
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Rounds twice to two decimals, first the kilobytes and then the megabytes. For example,
     * 2,101,000 bytes gives 2051.76 KB and then 2.00 MB, so a 2 MB limit is not exceeded. Files
     * under about 5 KB come out as 0.00.
     */
    public final double bytesToMegabytes(long size) {
        double kb = size / 1024D;
        // Locale.ENGLISH keeps '.' as the decimal separator, which Double.parseDouble needs. A
        // comma-decimal locale would make the parse throw.
        kb = Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", kb));
        double mb = kb / 1024D;
        mb = Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", mb));
        return mb;
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker or camera changes nothing. Each
     * branch resolves a file path, checks its size against the module limit and appends one
     * Capture. A limit alert returns early, which skips the refresh and leaves the options dialog
     * as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        File photoFile = null;
        Uri selectedMediaUri = null;
        super.onActivityResult(requestCode, resultCode, resultIntent);
        if (resultCode == RESULT_OK) {
            try {
                String picturePath = null;
                String extn;
                double sizeInMb;
                Capture capture;
                if ((requestCode == REQUEST_VIDEO_PICK) || (requestCode == REQUEST_IMAGE_PICK) || (requestCode == REQUEST_AUDIO_PICK)) {
                    selectedMediaUri = resultIntent.getData();
                    // Scoped storage resolves the URI through a helper that takes the media kind
                    // ("audio", "video" or "image"). Otherwise a generic URI-to-path helper is
                    // used.
                    if (AppUtils.usesScopedStorage()) {
                        picturePath=AppUtils2.getPathForAndroid(selectedMediaUri,(requestCode==REQUEST_AUDIO_PICK)?"audio":
                                ((requestCode==REQUEST_VIDEO_PICK)?"video":((requestCode==REQUEST_IMAGE_PICK)?"image":"")));
                    } else {
                        picturePath = AppUtils2.getFilePathFromUri(selectedMediaUri);
                    }


                    // This runs before the emptiness check. A null path throws here, the outer
                    // catch logs it, and nothing is added.
                    extn = picturePath.substring(picturePath.lastIndexOf(".") + 1, picturePath.length());

                    if (!TextUtils.isEmpty(picturePath)) {
                        File audioFile = new File(picturePath);
                        // A missing file also reports a length of 0, so both missing and empty
                        // files get the invalid-file alert and are not added.
                        if (audioFile.length() <= 0) {
                            AppUtils2.showMessageView(CaptureActivity.this, rootLayout, LanguagesKeySet.getInstance().getApp_invalid_file(getString(2131886535)), SnackbarType.ALERT);
                        } else {
                            sizeInMb = bytesToMegabytes(audioFile.length());
                            // Each kind is compared only with its own limit. For example, with
                            // maxVideoSizeMb 20, a 20.5 MB video is refused with an alert and
                            // returns at once.
                            if (requestCode == REQUEST_IMAGE_PICK) {
                                if (maxImageSizeMb > 0) {
                                    if (sizeInMb > Double.valueOf(maxImageSizeMb)) {
                                        AppUtils2.showMessageView(CaptureActivity.this, rootLayout, LanguagesKeySet.getInstance().getApp_discussion_forum_max_upload_file_size_limit_exceeded("Sorry, image size exceeds " + maxImageSizeMb + " MB"), SnackbarType.ALERT);
                                        return;
                                    }
                                }
                            } else if (requestCode == REQUEST_VIDEO_PICK) {
                                if (maxVideoSizeMb > 0) {
                                    if (sizeInMb > Double.valueOf(maxVideoSizeMb)) {
                                        AppUtils2.showMessageView(CaptureActivity.this, rootLayout, LanguagesKeySet.getInstance().getApp_discussion_forum_max_upload_file_size_limit_exceeded("Sorry, video size exceeds " + maxVideoSizeMb + " MB"), SnackbarType.ALERT);
                                        return;
                                    }
                                }
                            } else if (requestCode == REQUEST_AUDIO_PICK) {
                                if (maxAudioSizeMb > 0) {
                                    if (sizeInMb > Double.valueOf(maxAudioSizeMb)) {
                                        AppUtils2.showMessageView(CaptureActivity.this, rootLayout, LanguagesKeySet.getInstance().getApp_discussion_forum_max_upload_file_size_limit_exceeded("Sorry, audio size exceeds " + maxAudioSizeMb + " MB"), SnackbarType.ALERT);
                                        return;
                                    }
                                }
                            }

                            capture = new Capture();
                            capture.setmFilePath(picturePath);
                            capture.setmFileSize(AppUtils2.formatFileSize(audioFile.length()));
                            capture.setmFileThumbnailPath(extn);
                            attachments.add(capture);
                        }
                    }

                } else if (requestCode == REQUEST_IMAGE_CAPTURE) {

                    picturePath = AppUtils2.getFilePathFromUri(photoUri);
                    // With a FileProvider URI, the path saved in photoPath is used instead of
                    // whatever the URI resolves to. After recreation that path comes from the
                    // saved state.
                    if (AppUtils.requiresFileProvider()) {
                        picturePath = photoPath;
                    }

                    // The size check uses maxImageSizeMb, the same limit as picked images.
                    extn = picturePath.substring(picturePath.lastIndexOf(".") + 1, picturePath.length());
                    Log.d("mPicturePath", ":" + picturePath);
                    if (!TextUtils.isEmpty(picturePath)) {
                        photoFile = new File(picturePath);
                        sizeInMb = bytesToMegabytes(photoFile.length());
                        if (maxImageSizeMb > 0) {
                            if (sizeInMb > Double.valueOf(maxImageSizeMb)) {
                                AppUtils2.showMessageView(CaptureActivity.this, rootLayout, LanguagesKeySet.getInstance().getApp_discussion_forum_max_upload_file_size_limit_exceeded("Sorry, image size exceeds " + maxImageSizeMb + " MB"), SnackbarType.ALERT);
                                return;
                            }
                        }
                        capture = new Capture();
                        capture.setmFilePath(picturePath);
                        capture.setmFileSize(AppUtils2.formatFileSize(photoFile.length()));
                        capture.setmFileThumbnailPath(extn);
                        attachments.add(capture);
                    }

                } else if (requestCode == REQUEST_VIDEO_CAPTURE) {
                    // The camera app chooses where the video goes and reports it in the result's
                    // data URI. A null result intent adds nothing.
                    if (resultIntent != null) {
                        selectedMediaUri = resultIntent.getData();
                        picturePath = AppUtils2.getFilePathFromUri(selectedMediaUri);

                        if (!TextUtils.isEmpty(picturePath)) {
                            extn = picturePath.substring(picturePath.lastIndexOf(".") + 1, picturePath.length());
                            photoFile = new File(picturePath);
                            sizeInMb = bytesToMegabytes(photoFile.length());
                            if (maxVideoSizeMb > 0) {
                                if (sizeInMb > Double.valueOf(maxVideoSizeMb)) {
                                    AppUtils2.showMessageView(CaptureActivity.this, rootLayout, LanguagesKeySet.getInstance().getApp_discussion_forum_max_upload_file_size_limit_exceeded("Sorry, video size exceeds " + maxVideoSizeMb + " MB"), SnackbarType.ALERT);
                                    return;
                                }
                            }

                            capture = new Capture();
                            capture.setmFilePath(picturePath);
                            capture.setmFileSize(AppUtils2.formatFileSize(photoFile.length()));
                            capture.setmFileThumbnailPath(extn);
                            attachments.add(capture);
                        }
                    }
                } else if (requestCode == FILE_SELECT_CODE && resultCode == RESULT_OK) {
                    if (AppUtils.usesScopedStorage()) {

                        Uri uri = resultIntent.getData();
                        getContentResolver().getType(uri);
                        String path = uri.toString();
                        // The picked document is copied into the app's files directory
                        File copiedFile = copyUriToFile(this, uri);
                        // The copy inside the app's files directory becomes the attachment path,
                        // so the upload reads the copy rather than the picked URI. A copy that is
                        // rejected for size stays in that directory.
                        String filePath = copiedFile.getAbsolutePath();
                        AppLogger.log(TAG, "onActivityResult: " + filePath);
                        if (maxDocumentSizeMb > 0 && bytesToMegabytes(copiedFile.length()) > Double.valueOf(maxDocumentSizeMb)) {
                            AppUtils2.showMessageView(CaptureActivity.this, rootLayout, LanguagesKeySet.getInstance().getApp_discussion_forum_max_upload_file_size_limit_exceeded("Sorry, document size exceeds " + maxDocumentSizeMb + " MB"), SnackbarType.ALERT);
                            return;
                        }
                        String mFileSize = AppUtils2.formatFileSize(copiedFile.length());
                        // The size label is replaced by the rounded megabyte value. For example,
                        // 1,572,864 bytes gives "1.5 MB".
                        mFileSize = bytesToMegabytes(copiedFile.length()) + " MB";
                        String mFileType = "";
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);

                            // The type starts as the URI's last path segment. For content URIs it
                            // is replaced with the part of the display name after the last dot.
                            // For example, "Report.final.pdf" gives "pdf", and a name with no dot
                            // keeps the whole name.
                            mFileType = uri.getLastPathSegment();
                            if (path.startsWith("content://")) {
                                Cursor cursor = null;
                                try {
                                    cursor = getContentResolver().query(uri, null, null, null, null);
                                    if (cursor != null && cursor.moveToFirst()) {
                                        String mFileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                                        try {
                                            String[] fileNameSplit = mFileName.split("\\.");
                                            if (fileNameSplit != null && fileNameSplit.length > 0) {
                                                mFileType = fileNameSplit[fileNameSplit.length - 1];
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // file2 is only used for the two log lines below. The
                                        // attachment keeps filePath from the copy.
                                        File file2 = new File(getFilesDir(), AppConstants.FILE_PREFIX + mFileName);

                                        AppLogger.log(TAG, "getFilesDir : " + getFilesDir().getAbsolutePath());
                                        AppLogger.log(TAG, "getAbsolutePath 2 : " + file2.exists());
                                    }
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }
                            Capture filePickerFile = new Capture();
                            filePickerFile.setmFilePath(filePath);
                            filePickerFile.setmFileSize(mFileSize);
                            filePickerFile.setmFileThumbnailPath(mFileType);
                            attachments.add(filePickerFile);
                        }

                    } else {

                        Uri filePath = resultIntent.getData();
                        picturePath = AppUtils2.getFilePathFromUri(filePath);
                        // When the Uri yields no path, the file is taken from the first entry of
                        // the "SelectedFiles" string-list extra. Either file is checked against
                        // maxDocumentSizeMb.
                        if (TextUtils.isEmpty(picturePath)) {
                            ArrayList<String> arrFiles = resultIntent.getExtras().getStringArrayList("SelectedFiles");
                            picturePath = arrFiles.get(0);
                        }
                        // The extension is taken from whichever path was chosen above. A null path
                        // or a missing extras list throws, and the outer catch logs it.
                        extn = picturePath.substring(picturePath.lastIndexOf(".") + 1, picturePath.length());
                        photoFile = new File(picturePath);
                        sizeInMb = bytesToMegabytes(photoFile.length());
                        if (maxDocumentSizeMb > 0) {
                            if (sizeInMb > Double.valueOf(maxDocumentSizeMb)) {
                                AppUtils2.showMessageView(CaptureActivity.this, rootLayout, LanguagesKeySet.getInstance().getApp_discussion_forum_max_upload_file_size_limit_exceeded("Sorry, document size exceeds " + maxDocumentSizeMb + " MB"), SnackbarType.ALERT);
                                return;
                            }
                        }
                        capture = new Capture();
                        capture.setmFilePath(picturePath);
                        capture.setmFileSize(AppUtils2.formatFileSize(photoFile.length()));
                        capture.setmFileThumbnailPath(extn);
                        attachments.add(capture);

                    }
                }
                // Reached after any branch that did not return early, including an invalid-file
                // alert, so the list and the badges always match attachments.
                refreshList();
                updateCounts();

                dismissDialog();

            } catch (Exception ex) {
                AppLogger.logException(TAG, ex);
            }
        }
    }

    /**
     * Copies in 4 KB chunks until read returns -1 at end of stream. The caller owns inStream and
     * must close it. A failure is logged, and any partly written file is left in place.
     */
    public static void copyStream(InputStream inStream, File outputFile) {
        try {
            try (OutputStream outStream = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[4096];
                int redBytes;
                while ((redBytes = inStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, redBytes);
                }
                outStream.flush();
            }
        } catch (Exception e) {
            AppLogger.log("Save File", e.getMessage());
            e.printStackTrace();
        }
    }

    public static File copyUriToFile(Context context, Uri uri) {
        File baseDir = context.getFilesDir();
        // getName keeps only the last segment of the display name. A null name becomes the string
        // "null", so the copy is named "null". A later pick with the same display name overwrites
        // the earlier copy.
        String fileName = new File(String.valueOf(getDisplayName(context, uri))).getName();
        File rv = new File(baseDir.getPath() + File.separatorChar + fileName);
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            // The canonical parent must be the files directory itself. For example, a display name
            // of ".." resolves above it and is refused with an IOException.
            File parent = rv.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(baseDir.getCanonicalFile())) {
                throw new IOException("Invalid file name: " + fileName);
            }
            copyStream(is, rv);
        } catch (Exception e) {
            AppLogger.log("Save File", e.getMessage());
            e.printStackTrace();
        }
        // On any failure the exception is logged and the same File is still returned. There may be
        // no file, or only part of one, at that path.
        return rv;
    }

    /**
     * This is called before the try in copyUriToFile, so its exceptions reach the catch in
     * onActivityResult. That happens when the query returns null, returns no rows, or has no
     * DISPLAY_NAME column.
     */
    public static String getDisplayName(Context context, Uri uri) {
        String rv;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        int nameIdx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        cursor.moveToFirst();
        rv = cursor.getString(nameIdx);
        cursor.close();
        return rv;
    }

    /**
     * Builds a path in a named folder under the shared Pictures directory and creates the folder
     * if needed. It returns null if the folder can't be made. The file itself is not created here;
     * the camera writes it.
     */
    public static File createImageFile() {
        String imageFileName = AppConstants.IMAGE_DIRECTORY_NAME;
        File dir1 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), imageFileName);

        if (!dir1.exists()) {
            if (!dir1.mkdirs()) {
                Log.d(TAG, "Oops! Failed create " + imageFileName + " directory");
                return null;
            }
        }
        // Names have one-second resolution, so two captures within the same second get the same
        // path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(dir1.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
    }

    /**
     * Hides the keyboard and plays the exit transition along with finishing. Any exception is
     * logged.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            AppUtils.hideKeyboard(descriptionEdit);
            finish();
            AppUtils.applyExitTransition(this);
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * The toolbar home item finishes the activity with the same exit transition as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                AppUtils.applyExitTransition(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558441);

        try {

            onReady();
            // bindViews must come first, since every later step touches the views it assigns.
            bindViews();
            // readIntentExtras sets moduleId and the size limits. It runs before bindToolbar,
            // which shows a module name, and before updateMaxSizeLabels, which reads the limits.
            readIntentExtras();
            bindToolbar();
            hideViews();
            // This runs after bindViews has set the label texts, since it appends to them.
            updateMaxSizeLabels();
            setupLayoutManager();
            setupAdapter();
            setupAdapterListener();
            styleIconButtons();
            refreshList();
            // Permissions are asked for once at start-up. The pickers and the camera check again
            // on each use.
            requestPermissions();
            setupTutorial();
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * The limits are read only when the "moduleId" extra is present. Without it they stay 0,
     * meaning no limit, and moduleId stays null.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        launchIntent = intent;
        try {
            if (intent != null && intent.hasExtra("moduleId")) {
                moduleId = launchIntent.getStringExtra("moduleId");
                AppLogger.log(TAG, "mModuleId : " + moduleId);
                maxImageSizeMb = ApplicationLoader.getInstance().getPreferences().getImageUploadLimit(moduleId);
                maxVideoSizeMb = ApplicationLoader.getInstance().getPreferences().getVideoUploadLimit(moduleId);
                maxDocumentSizeMb = ApplicationLoader.getInstance().getPreferences().getDocumentUploadLimit(moduleId);
                maxAudioSizeMb = ApplicationLoader.getInstance().getPreferences().getAudioUploadLimit(moduleId);
            }
            // loadSubjects runs only for a non-empty module id. Otherwise the spinner and the
            // title field keep their layout defaults.
            if (!TextUtils.isEmpty(moduleId)) {
                loadSubjects(moduleId);
            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Hides the in-page recording section. Recording is reached only through the floating button's
     * dialog.
     */
    public final void hideViews() {
        recordDivider.setVisibility(View.GONE);
        recordAudioLabel.setVisibility(View.GONE);
        audioLayout.setVisibility(View.GONE);
        pressHoldHint.setVisibility(View.GONE);
    }

    public final void bindToolbar() {
        try {
            toolbar = findViewById(R.id.toolbar);
            titleView = findViewById(R.id.toolbar_title);
            // Depends on moduleId, so readIntentExtras must run before this.
            titleView.setText(AppUtils2.getModuleDisplayName("Post", moduleId));
            backIcon = findViewById(R.id.back_icon);
            setSupportActionBar(toolbar);
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    public final void bindViews() {
        try {
            // UploadTask uses context for its ProgressDialog, and buildMenuDialog uses activity as
            // its dialog context.
            context = this;
            activity = this;
            rootLayout = findViewById(R.id.rootLayout);
            attachmentList = findViewById(R.id.list);
            subjectContainer = findViewById(R.id.subject_wrapper);
            subjectSpinner = findViewById(R.id.subject_spinner);
            titleEdit = findViewById(R.id.titleEditText);
            descriptionCounter = findViewById(R.id.description_counter);
            recordAudioLabel = findViewById(R.id.recordAudioLabel);
            recordAudioLabel.setText(LanguagesKeySet.getInstance().getApp_custom_todo_record_audio("RECORD AUDIO"));
            subjectLabel = findViewById(R.id.subject_label);
            descriptionLabel = findViewById(R.id.description_label);
            subjectLabel.setText(LanguagesKeySet.getInstance().getApp_custom_todo_subject("SUBJECT"));
            descriptionLabel.setText(LanguagesKeySet.getInstance().getApp_custom_todo_description("DESCRIPTION"));
            pressHoldHint = findViewById(R.id.press_and_hold);
            pressHoldHint.setText(LanguagesKeySet.getInstance().getApp_custom_todo_press_and_hold_mic_button_to_record_with_max_1_min("Press & hold the mic button to record"));
            audioLayout = findViewById(R.id.recordAudioLayout);
            recordDivider = findViewById(R.id.divider2);
            refreshButton = findViewById(R.id.list_empty_button);
            imageButton = findViewById(R.id.imageContainer);
            documentButton = findViewById(R.id.documentsContainer);
            videoButton = findViewById(R.id.videoContainer);
            audioButton = findViewById(R.id.audioContainer);
            submitButton = findViewById(R.id.submit_button);
            submitButton.setText(LanguagesKeySet.getInstance().getApp_submit(getResources().getString(2131886369)));
            imageLabel = findViewById(R.id.imageLabel);
            documentsLabel = findViewById(R.id.documentsLabel);
            videoLabel = findViewById(R.id.videoLabel);
            audioLabel = findViewById(R.id.audioLabel);
            descriptionEdit = findViewById(R.id.descriptionEditText);
            attachFab = findViewById(R.id.fab_floating);
            uptoLabel = findViewById(R.id.upto_label);
            clearButton = findViewById(R.id.clear_button);
            imageCountView = findViewById(R.id.imageCount);
            videoCountView = findViewById(R.id.videoCount);
            documentCountView = findViewById(R.id.documentCount);
            audioCountView = findViewById(R.id.audioCount);

            // The inner try keeps a failed label lookup from aborting the rest of the binding,
            // such as scrollView and uptoLabel below.
            try {
                AppCompatTextView tv_type3 = findViewById(R.id.imageLabel);
                tv_type3.setText(LanguagesKeySet.getInstance().getApp_image("IMAGE"));

                AppCompatTextView tv_type4 = findViewById(R.id.videoLabel);
                tv_type4.setText(LanguagesKeySet.getInstance().getApp_video("VIDEOS"));

                AppCompatTextView tv_type1 = findViewById(R.id.documentsLabel);
                tv_type1.setText(LanguagesKeySet.getInstance().getApp_documents("DOCUMENTS"));

                AppCompatTextView tv_type2 = findViewById(R.id.audioLabel);
                tv_type2.setText(LanguagesKeySet.getInstance().getApp_audio("AUDIO"));

                AppCompatButton refreshBtn = findViewById(R.id.list_empty_button);
                refreshBtn.setText(LanguagesKeySet.getInstance().getApp_refresh_button(getResources().getString(2131886518)));

            } catch (Exception ex) {
                AppLogger.log(TAG, ex.getMessage());
            }


            scrollView = findViewById(R.id.myScrollView);
            // The literal 5 in this label matches the limit that the attach handlers check.
            uptoLabel.setText(LanguagesKeySet.getInstance().getApp_custom_todo_upto("UPTO") + " 5 " + LanguagesKeySet.getInstance().getApp_custom_todo_attachments("ATTACHMENTS"));


            //apply style
            AppUtils2.makeBold(uptoLabel);
            AppUtils2.makeBold(imageLabel);
            AppUtils2.makeBold(documentsLabel);
            AppUtils2.makeBold(videoLabel);
            AppUtils2.makeBold(audioLabel);

        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Stops any attachment playback when the screen leaves the foreground. Exceptions, for example
     * when no adapter exists, are ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            attachmentAdapter.stopAudio();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds the description watcher and the click listeners again on every resume.
        onResumeSetup();
    }

    /**
     * Created fresh for each submit. onPreExecute shows the progress dialog, doInBackground posts
     * the form and classifies the response, and onPostExecute either resets the form or shows the
     * server's error on the UI thread.
     */
    public class UploadTask extends AsyncTask<Void, Integer, String> {
        public String response;
        public ProgressDialog progressDialog;
        /**
         * Set just before the request runs and read by the progress listener to turn bytes written
         * into a percentage.
         */
        public long contentLength;
        /**
         * Starts true and is set from the response in doInBackground. onPostExecute reads it to
         * choose between success and error handling.
         */
        public boolean success = true;
        public String errorMessage = "";

        public final String upload() {
            try {
                int TIMEOUT_MILLISEC = 1800000; // = 30 minutes
                BasicHttpParams httpParams = new BasicHttpParams();
                // Only the connection timeout is set. No socket read timeout is configured on
                // these params.
                HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);

                HttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(ServerApi.resolveUrl("https://upload.example/api/shareit/record"));
                // The bearer token sent here is also sent as the "accessToken" form part below.
                httpPost.addHeader("Authorization", "Bearer " + ApplicationLoader.getInstance().getPreferences().getAuthorizationToken());
                httpPost.addHeader("ApplicationID", "com.example.capture");
                httpPost.addHeader("ApplicationVersion", "1.0.1");
                httpPost.addHeader("Platform", "Android");

                HttpResponse httpResponse;
                HttpEntity httpEntity = null;
                String responseString = null;

                MultipartEntity reqEntity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"), new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long num) {
                        // Turns bytes written into a percentage. For example, 2,500,000 bytes
                        // written of a 10,000,000-byte body gives 25.
                        int progress = (int) ((float) num / contentLength * 100);
                        publishProgress(progress);
                    }
                });

                try {
                    reqEntity.addPart("accessToken", new StringBody(ApplicationLoader.getInstance().getPreferences().getAuthorizationToken()));
                    reqEntity.addPart("EmployeeEmailAddress", new StringBody(ApplicationLoader.getInstance().getPreferences().getUserEmailAddress()));
                    reqEntity.addPart("EmployeeID", new StringBody(ApplicationLoader.getInstance().getPreferences().getUserEmployeeId()));
                    reqEntity.addPart("ModuleID", new StringBody(moduleId));
                    reqEntity.addPart("Description", new StringBody("" + descriptionEdit.getText().toString(), StandardCharsets.UTF_8));
                    reqEntity.addPart("Title", new StringBody("" + titleEdit.getText().toString(), StandardCharsets.UTF_8));

                    // Each attachment adds one part named "File[i]" and then a "FileNumber" and a
                    // "FileType" part. For example, two files give File[0], FileNumber "0",
                    // FileType "other", File[1], FileNumber "1", FileType "other". Order follows
                    // the attachments list.
                    for (int i = 0; i < attachments.size(); i++) {
                        AppLogger.log(TAG, "File data:" + attachments.get(i).getmFilePath() + " data:" + new Gson().toJson(attachments.get(i)));
                        File file = new File(attachments.get(i).getmFilePath());
                        reqEntity.addPart("File[" + i + "]", new FileBody(file));
                        AppLogger.log(TAG, "other");
                        reqEntity.addPart("FileNumber", new StringBody(String.valueOf(i)));
                        reqEntity.addPart("FileType", new StringBody("other"));

                    }


                    // Must be read before execute, because the progress callbacks that divide by
                    // it start as the body is written.
                    contentLength = reqEntity.getContentLength();
                    httpPost.setEntity(reqEntity);

                    httpResponse = httpClient.execute(httpPost);
                    httpEntity = httpResponse.getEntity();
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    // The body is returned whatever the HTTP status. Success is decided later from
                    // the body by isSuccessResponse.
                    responseString = EntityUtils.toString(httpEntity);
                } catch (ClientProtocolException e) {
                    AppLogger.logException(TAG, e);
                } catch (IOException e) {
                    AppLogger.logException(TAG, e);
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
                AppLogger.log(TAG, "Response:: " + responseString);
                // An empty body, or any exception caught above, produces a localized "try again"
                // error response, so doInBackground always has a string to classify.
                if (!TextUtils.isEmpty(responseString)) {
                    return responseString;
                } else {
                    return ErrorMessageHelper.buildErrorResponse(LanguagesKeySet.getInstance().getApp_please_try_again_in_few_minutes(ApplicationLoader.getAppContext().getResources().getString(2131886315))).toString();
                }
            } catch (Exception ex) {
                return ErrorMessageHelper.buildErrorResponse(LanguagesKeySet.getInstance().getApp_please_try_again_in_few_minutes(ApplicationLoader.getAppContext().getResources().getString(2131886315))).toString();
            }
        }

        @Override
        public String doInBackground(Void... voids) {
            try {
                response = upload();
                // Decides between onSubmitSuccess and the error alert. If this throws, success
                // keeps its earlier value and the method returns null.
                success = AppUtils2.isSuccessResponse(response);
                return response;
            } catch (Exception ex) {
                AppLogger.logException(TAG, ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (progressDialog != null)
                    progressDialog.dismiss();

                // Both outcomes read the response field set in doInBackground, not the parameter
                // s.
                if (success) {
                    onSubmitSuccess(response);
                } else {
                    errorMessage = AppUtils2.getResponseMessage(response);
                    AppUtils2.showMessageView(CaptureActivity.this, rootLayout, errorMessage, SnackbarType.ALERT);
                }
            } catch (Exception ex) {
                AppLogger.logException(TAG, ex);
            }
        }

        /**
         * Runs on the UI thread. The dialog exists here because onPreExecute creates it before any
         * background work starts.
         */
        @Override
        public void onProgressUpdate(Integer... progress) {
            AppLogger.log("progress", ": " + progress[0]);
            progressDialog.setProgress(progress[0]);
        }

        /**
         * The dialog is a 0–100 horizontal bar fed by onProgressUpdate.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(LanguagesKeySet.getInstance().getApp_loader_submitting(getString(2131887208)));
            // Not cancelable, so the user can't dismiss the dialog and edit the form while the
            // upload reads it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
