/*
 * Shows one grievance's conversation and lets the user reply with text or a file. Startup reads
 * the grievance id, status, last-reply time and per-module upload limits from the intent, then
 * fetchChats stores the server's entries in the local chat table, which a CursorLoader with id
 * 1101 reads back into showChats to rebuild the list. Attachments pass from the attach menu
 * through a picker, camera or recorder into onActivityResult or queueFile, which check size limits
 * and fill selectedFiles for uploadSelectedFiles. A finished upload, or a message the server
 * accepts, triggers a fresh fetch.
 */
package com.application.ui.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.beans.FileInfo;
import com.application.beans.GrievanceChat;
import com.application.R;
import com.application.beans.LanguagesKeySet;
import com.application.ui.view.AttachmentDialog;
import com.application.utils.ApplicationLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.ApiRequestTask;
import unnamed.AudioRecorderDialog;
import unnamed.CertificateDownloadTask;
import unnamed.ExternalAppLauncher;
import unnamed.GrievanceChatAdapter;
import unnamed.GrievanceChatTable;
import unnamed.GrievanceTable;
import unnamed.LoadingDialog;
import unnamed.OfflineSyncContract;
import unnamed.ServerApi;
import unnamed.UniversalContentFetcher;

public class GrievanceChatActivity extends TypefaceActivity implements LoaderManager.LoaderCallbacks<Cursor>{

    private Toolbar toolbar;
    private AppCompatTextView ticketText;
    private AppCompatTextView statusText;
    private AppCompatTextView lastReplyText;
    private ImageView backButton;
    private RecyclerView chatList;
    private AppCompatEditText messageInput;
    private AppCompatImageView attachButton;
    private AppCompatImageView sendButton;
    private LinearLayout statusLayout, replyLayout;
    private AppCompatTextView closedText;
    /**
     * Log tag, also passed to ApiRequestTask and CertificateDownloadTask.
     */
    private static final String TAG = "GrievanceChatActivity";
    private GrievanceChatAdapter chatAdapter;
    /**
     * Built once by onCreateLoader and handed back on later calls, so every initLoader call for id
     * 1101 works with the same loader and the same query.
     */
    private CursorLoader chatLoader;
    /**
     * Read from the "id" extra and used as the key for the chat URL, the loader's selection,
     * upload parameters and the grievance title update, so all of them address the same grievance.
     */
    private String grievanceId;
    /**
     * Status string from the intent; updateStatusViews compares it with "close" and "closed" to
     * decide whether replies are allowed.
     */
    private String chatStatus;
    /**
     * Numeric timestamp string passed to Long.parseLong in updateStatusViews. It starts as the
     * intent extra and is replaced by showChats with the newest loaded row's chat_timestamp.
     */
    private String lastChatTime;
    /**
     * Paths waiting to be uploaded. onActivityResult and queueFile clear it before adding their
     * single path, and uploadSelectedFiles clears it after each attempt, so it holds at most one
     * path between those steps.
     */
    private List<String> selectedFiles;
    /**
     * The attach menu currently shown; the picker, camera and recorder methods call dismiss on it,
     * so they rely on it being set when reached from the menu.
     */
    private AttachMenuDialog attachDialog;
    private AudioRecorderDialog recordDialog;
    /**
     * Created on the first upload and reused afterwards; onUploadFinished dismisses it when it is
     * showing.
     */
    private LoadingDialog progressDialog;
    /**
     * Selects the upload limits read in readIntentExtras and is passed to the media viewers.
     */
    private String moduleId;
    /**
     * Absolute path of the file the camera writes to; set in openCamera and read for result 2001
     * when a FileProvider URI is used.
     */
    private String cameraImagePath;
    /**
     * Output URI handed to the camera; without a FileProvider, onActivityResult turns it back into
     * a path.
     */
    private Uri cameraImageUri;
    /**
     * Request code for the CAMERA permission asked from the photo and video capture menu items.
     */
    private final int cameraRequestCode = 1017;
    /**
     * Read by showAttachDialog, which returns at once while this is true.
     */
    private boolean attachPending = false;
    /**
     * Upload limits in megabytes, 0 until readIntentExtras finds a moduleId. Every check and every
     * menu label requires a limit above 0, so 0 means no limit and no "(Max ...)" suffix.
     */
    private long maxImageMb = 0;
    private long maxVideoMb = 0;
    private long maxDocumentMb = 0;
    private long maxAudioMb = 0;
    private String[] mimeTypes = new String[]{"application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "text/plain",
            "application/pdf"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558469);
        // readIntentExtras must run first: the toolbar title uses grievanceId and bindChatViews
        // calls updateStatusViews, which reads the status fields. setClickListeners needs the
        // views bound before it, and fetchChats comes last so the loader it starts finds the list
        // view ready.
        try {
            readIntentExtras();
            bindToolbarViews();
            bindChatViews();
            setClickListeners();
            onReady();
            fetchChats();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds the toolbar and writes the grievance id into the title; a missing "id" extra makes
     * string concatenation show "null".
     */
    private void bindToolbarViews() {
        try {
            toolbar = findViewById(2131364325);
            ticketText = findViewById(2131364338);
            backButton = findViewById(2131364320);
            ticketText.setText("Ticket: " + grievanceId);
            setSupportActionBar(toolbar);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Binds the list, input and status views, sets the status row from the intent values and
     * creates selectedFiles, which later code clears and fills without a null check.
     */
    private void bindChatViews() {
        try {
            chatList = findViewById(2131364132);
            attachButton = findViewById(2131363117);
            sendButton = findViewById(2131363121);
            messageInput = findViewById(2131362411);
            messageInput.setHint(LanguagesKeySet.getInstance().getApp_custom_todo_type_here("Type here"));

            statusLayout = findViewById(2131363938);
            statusText = findViewById(2131363295);
            lastReplyText = findViewById(2131363292);

            replyLayout = findViewById(2131363943);

            closedText = findViewById(2131362095);
            AppUtils2.makeBold(closedText);

            // Runs only after statusText, lastReplyText, replyLayout and closedText are bound,
            // since it sets their text and visibility.
            updateStatusViews();

            selectedFiles = new ArrayList<>();
            messageInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                // Blank text keeps the button disabled: "  " trims to empty and disables it, while
                // " hi " trims to "hi" and enables it.
                @Override
                public void afterTextChanged(Editable s) {
                    setSendButtonEnabled(!TextUtils.isEmpty(s.toString().trim()));
                }
            });
            // The input starts empty and the watcher only reacts to changes, so the initial
            // disabled state is set here directly.
            setSendButtonEnabled(false);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Pulls the grievance id, status, last-reply time and module id from the launching intent. The
     * four upload limits are looked up only when a moduleId extra exists; otherwise they stay 0.
     */
    private void readIntentExtras() {
        try {
            Intent intent = getIntent();
            grievanceId = intent.getStringExtra("id");
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("statusChat"))
                    chatStatus = bundle.getString("statusChat");
                if (bundle.containsKey("statusTime"))
                    lastChatTime = bundle.getString("statusTime");
                if (bundle.containsKey("moduleId")) {
                    moduleId = bundle.getString("moduleId");

                    maxImageMb = ApplicationLoader.getInstance().getPreferences().getImageUploadLimit(moduleId);
                    maxVideoMb = ApplicationLoader.getInstance().getPreferences().getVideoUploadLimit(moduleId);
                    maxDocumentMb = ApplicationLoader.getInstance().getPreferences().getDocumentUploadLimit(moduleId);
                    maxAudioMb = ApplicationLoader.getInstance().getPreferences().getAudioUploadLimit(moduleId);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Chooses one of three layouts. With both status and time set, the status row shows and a
     * status of "close" or "closed" in any case hides the reply bar for the closed notice; any
     * other status leaves replies open. With either value empty, the status row hides and replies
     * stay open.
     */
    private void updateStatusViews() {
        try {
            if (!TextUtils.isEmpty(chatStatus) && !TextUtils.isEmpty(lastChatTime)) {
                statusText.setText(getString(2131887206) + " " + chatStatus.toUpperCase());
                // Long.parseLong throws on a non-numeric time; the catch prints the trace after
                // the status text was already set, leaving visibilities as they were.
                String relativeTime = AppUtils2.formatRelativeTimestamp(Long.parseLong(lastChatTime));
                lastReplyText.setText("Last Reply : " + relativeTime);
                statusLayout.setVisibility(View.VISIBLE);
                // Examples: "Closed" and "CLOSE" both close the thread, while "resolved" or "open"
                // keep the reply bar visible.
                if (chatStatus.equalsIgnoreCase("close") || chatStatus.equalsIgnoreCase("closed")) {
                    replyLayout.setVisibility(View.GONE);
                    closedText.setVisibility(View.VISIBLE);
                } else
                {
                    replyLayout.setVisibility(View.VISIBLE);
                    closedText.setVisibility(View.GONE);
                }
            } else {
                statusLayout.setVisibility(View.GONE);
                replyLayout.setVisibility(View.VISIBLE);
                closedText.setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wires back, attach and send. Attach opens the menu only when checkStoragePermissions returns
     * true; otherwise a permission request is already out and onRequestPermissionsResult clicks
     * attach again after a grant.
     */
    private void setClickListeners() {
        try {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish runs before the exit transition so the transition applies to leaving
                    // this screen.
                    finish();
                    AppUtils.applyExitTransition(GrievanceChatActivity.this);
                }
            });
            attachButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkStoragePermissions()) {
                        showAttachDialog();
                    }
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage();
                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Requests the grievance's chat list with no JSON body. On success the entries are stored, the
     * loader started and the grievance title refreshed. On failure the loader is still started
     * before the error body is parsed, so stored rows show even when the body is not JSON and only
     * a log line is written.
     */
    private void fetchChats() {
        try {
            String createUrl = "https://grievance.example/api/grievance/chats/" + grievanceId;
            ApiRequestTask apiTask = new ApiRequestTask(GrievanceChatActivity.this, true, getString(2131886840), null,
                    createUrl, 0, TAG);
            apiTask.setCallback(response -> {
                if (AppUtils2.isSuccessResponse(response)) {
                    parseChatHistory(response);
                    // initLoader with an id that already has a loader reuses it, so calling it
                    // again after parseChatHistory does not create a second query.
                    initChatLoader();
                    updateGrievanceTitleFromChat();
                } else {
                    try {
                        initChatLoader();
                        JSONObject jsonObject = new JSONObject(response);
                        AppUtils.showMessage(GrievanceChatActivity.this, jsonObject.optString("message"));
                    } catch (JSONException e) {
                        AppLogger.log(TAG, e.getMessage());
                    }
                }
            });
            apiTask.execute();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Maps each entry of the "data" array to one row of the local chat table. The grievance id and
     * admin id both come from the nested BroadcastID object and the type id from the nested TypeID
     * object. The Response field holds the message text or, for file types, the value the local
     * file name is derived from.
     */
    private void parseChatHistory(String response) {
        try {
            if (AppUtils2.isSuccessResponse(response)) {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String entryId = object.optString("EntryID");
                        String broadcastid = object.optJSONObject("BroadcastID").optString("BroadcastID");
                        String employeeid = object.optString("EmployeeID");
                        String adminId = object.optJSONObject("BroadcastID").optString("AdminID");
                        String typeId = object.optJSONObject("TypeID").optString("TypeID");
                        String response2 = object.optString("Response");
                        String isDelivered = object.optString("IsDelivered");
                        String readStatus = object.optString("IsRead");
                        String timestamp = object.optString("UnixTimestamp");
                        String customTimezoneTimestamp = object.optString("CustomTimezoneTimestamp");
                        String thumbnailUrl = object.optString("ThumbnailURL");
                        String createdateddata = object.optString("FileID");
                        String size = object.optString("FileSize");
                        ContentValues values = new ContentValues();
                        values.put("chat_entry_id", entryId);
                        values.put("grievance_id", broadcastid);
                        values.put("employee_id", employeeid);
                        values.put("admin_id", adminId);
                        values.put("chat_content_type", typeId);
                        values.put("chat_content", response2);
                        values.put("is_delivered", isDelivered);
                        values.put("is_read", readStatus);
                        values.put("chat_timestamp", timestamp);
                        values.put("chat_customtimezonetimestamp", customTimezoneTimestamp);
                        values.put("thumbnail_url", thumbnailUrl);
                        // The thumbnail's local path is built with type code 0 and the second flag
                        // true, apart from the type-specific file paths below.
                        values.put("thumbnail_path", AppUtils2.buildDownloadPath(0, true, AppUtils2.getFileNameFromPath(thumbnailUrl)));
                        values.put("file_id", createdateddata);
                        values.put("file_size", size);

                        // Type ids 1 to 7 pick the download folder: 1 image, 2 video, 3 audio, 4
                        // pdf, 5 doc, 6 xls, 7 ppt. Any other id, such as a plain text message,
                        // gets no file_path column.
                        if (typeId.equals("1")) {
                            String filePath = AppUtils2.buildDownloadPath(AppUtils2.getTypeCode("image"), false, AppUtils2.getFileNameFromPath(response2));
                            values.put("file_path", filePath);
                        } else if (typeId.equals("2")) {
                            String filePath = AppUtils2.buildDownloadPath(AppUtils2.getTypeCode("video"), false, AppUtils2.getFileNameFromPath(response2));
                            values.put("file_path", filePath);
                        } else if (typeId.equals("3")) {
                            String filePath = AppUtils2.buildDownloadPath(AppUtils2.getTypeCode("audio"), false, AppUtils2.getFileNameFromPath(response2));
                            values.put("file_path", filePath);
                        } else if (typeId.equals("4")) {
                            String filePath = AppUtils2.buildDownloadPath(AppUtils2.getTypeCode("pdf"), false, AppUtils2.getFileNameFromPath(response2));
                            values.put("file_path", filePath);
                        } else if (typeId.equals("5")) {
                            String filePath = AppUtils2.buildDownloadPath(AppUtils2.getTypeCode("doc"), false, AppUtils2.getFileNameFromPath(response2));
                            values.put("file_path", filePath);
                        } else if (typeId.equals("6")) {
                            String filePath = AppUtils2.buildDownloadPath(AppUtils2.getTypeCode("xls"), false, AppUtils2.getFileNameFromPath(response2));
                            values.put("file_path", filePath);
                        } else if (typeId.equals("7")) {
                            String filePath = AppUtils2.buildDownloadPath(AppUtils2.getTypeCode("ppt"), false, AppUtils2.getFileNameFromPath(response2));
                            values.put("file_path", filePath);
                        }
                        // Each row is written separately into the table the loader watches, so the
                        // list is fed from local storage rather than from the response directly.
                        UniversalContentFetcher.getInstance().insertOrUpdate(this, getContentResolver(), GrievanceChatTable.CONTENT_URI, values, false, "", null);
                    }
                    initChatLoader();
                } else {
                    // An empty or missing "data" array shows a notice and does not start the
                    // loader here; the caller starts it afterwards.
                    AppUtils.showMessage(GrievanceChatActivity.this, "No chat history to show");
                }
            } else {
                initChatLoader();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The id 1101 is the one onCreateLoader and onLoadFinished check, so all three must agree.
     */
    private void initChatLoader() {
        LoaderManager.getInstance(this).initLoader(1101, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        if (i != 1101) {
            return null;
        }
        try {
            if (chatLoader == null) {
                chatLoader = new CursorLoader(this,
                        GrievanceChatTable.CONTENT_URI,
                        null,
                        "grievance_id = ?",
                        new String[]{grievanceId},
                        "chat_timestamp ASC");
            }
            return chatLoader;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        try {
            final int id = loader.getId();
            if (id == 1101) {
                showChats(cursor);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Any open menu is dismissed before a new fragment is shown, so only one attach menu is on
     * screen; the framework fragment manager matches the android.app DialogFragment base class.
     */
    private void showAttachDialog() {
        try {
            if (attachPending) return;
            if (attachDialog != null) {
                attachDialog.dismiss();
            }
            attachDialog = null;
            attachDialog = new AttachMenuDialog(this);
            attachDialog.show(getFragmentManager(), "dialog");

            attachPending = false;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Builds the menu dialog that AttachMenuDialog returns from onCreateDialog. The menu resource
     * must hold at least seven items in this order: photo capture, image pick, video capture,
     * video pick, audio recording, audio pick, document; getItem throws for a missing index.
     */
    public AttachmentDialog createAttachMenu(Bundle savedInstanceState) {
        AttachmentDialog dialog = new AttachmentDialog.AttachmentDialogBuilder(this)
                .setIcon(null)
                .setTitle("Choose Attachment Source") // STRING TITLE
                .setMenu(2131623941) /* MENU RESOURCE */
                .build();
        try {
            Menu menu = dialog.getMenu();

            String image = getResources().getString(2131886424);
            String imageg = getResources().getString(2131886429);
            // The size suffix appears only when the show-limit preference is "1" and the limit is
            // above 0; with maxImageMb 5 both image labels end with " (Max 5 MB)".
            if (ApplicationLoader.getInstance().getPreferences().getShowFileSizeLimit().equalsIgnoreCase("1") && maxImageMb > 0) {
                image = image + " (Max " + (int)maxImageMb + " MB)";
                imageg = imageg + " (Max " + (int)maxImageMb + " MB)";
            }

            SpannableString cameraTitle = new SpannableString(image);
            SpannableString galleryTitle = new SpannableString(imageg);

            String video = getResources().getString(2131886425);
            String videog = getResources().getString(2131886432);
            if (ApplicationLoader.getInstance().getPreferences().getShowFileSizeLimit().equalsIgnoreCase("1") && maxVideoMb > 0) {
                video = video + " (Max " + (int)maxVideoMb + " MB)";
                videog = videog + " (Max " + (int)maxVideoMb + " MB)";
            }
            SpannableString videoTitle = new SpannableString(video);
            SpannableString videoTitleg = new SpannableString(videog);

            String audio = getResources().getString(2131886435);
            String audiog = getResources().getString(2131886430);
            if (ApplicationLoader.getInstance().getPreferences().getShowFileSizeLimit().equalsIgnoreCase("1") && maxAudioMb > 0) {
                audio = audio + " (Max " + (int)maxAudioMb + " MB)";
                audiog = audiog + " (Max " + (int)maxAudioMb + " MB)";
            }
            SpannableString audioTitle = new SpannableString(audio);
            SpannableString audioTitleg = new SpannableString(audiog);


            String file = getResources().getString(2131886431);
            if (ApplicationLoader.getInstance().getPreferences().getShowFileSizeLimit().equalsIgnoreCase("1") && maxDocumentMb > 0){
                file = file + " (Max " + (int)maxDocumentMb + " MB)";
            }
            SpannableString fileTitle = new SpannableString(file);


            // Each title is tinted dark gray over its full length; the span flags are 0.
            cameraTitle.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, cameraTitle.length(), 0);
            galleryTitle.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, galleryTitle.length(), 0);
            videoTitle.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, videoTitle.length(), 0);
            videoTitleg.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, videoTitleg.length(), 0);
            audioTitle.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, audioTitle.length(), 0);
            audioTitleg.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, audioTitleg.length(), 0);
            fileTitle.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, fileTitle.length(), 0);

            menu.getItem(0).setTitle(cameraTitle);
            menu.getItem(1).setTitle(galleryTitle);
            menu.getItem(2).setTitle(videoTitle);
            menu.getItem(3).setTitle(videoTitleg);
            menu.getItem(4).setTitle(audioTitle);
            menu.getItem(5).setTitle(audioTitleg);
            menu.getItem(6).setTitle(fileTitle);


            // Tapping outside closes the menu, and it opens collapsed.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCollapsed(true);

            // set click listeners.
            menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                // Photo capture: without the CAMERA permission only the request is made and the
                // camera does not open on this tap; with it, openCamera runs.
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (ContextCompat.checkSelfPermission(GrievanceChatActivity.this,
                            android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(GrievanceChatActivity.this,
                                new String[]{android.Manifest.permission.CAMERA}, cameraRequestCode);
                    } else {
                        openCamera();
                    }
                    return true;
                }
            });

            // Image pick asks for READ_EXTERNAL_STORAGE under scoped storage and
            // WRITE_EXTERNAL_STORAGE otherwise, both with code 1014, and opens the picker only
            // when the needed one is held. Returning true marks the click as handled.
            menu.getItem(1).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (AppUtils.usesScopedStorage()) {
                        if (ContextCompat.checkSelfPermission(GrievanceChatActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(GrievanceChatActivity.this,
                                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1014);
                        } else {
                            pickImage();
                        }
                    } else {
                        if (ContextCompat.checkSelfPermission(GrievanceChatActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(GrievanceChatActivity.this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1014);
                        } else {
                            pickImage();
                        }
                    }
                    return true;
                }
            });

            // Video capture uses the same CAMERA gate as photo capture, then captureVideo.
            menu.getItem(2).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (ContextCompat.checkSelfPermission(GrievanceChatActivity.this,
                            android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(GrievanceChatActivity.this,
                                new String[]{android.Manifest.permission.CAMERA}, cameraRequestCode);
                    } else {
                        captureVideo();
                    }
                    return true;
                }
            });

            // Video pick follows the storage gate of image pick, then pickVideo.
            menu.getItem(3).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (AppUtils.usesScopedStorage()){
                        if (ContextCompat.checkSelfPermission(GrievanceChatActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(GrievanceChatActivity.this,
                                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1014);
                        } else {
                            pickVideo();
                        }
                    } else {
                        if (ContextCompat.checkSelfPermission(GrievanceChatActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(GrievanceChatActivity.this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1014);
                        } else {
                            pickVideo();
                        }
                    }
                    return true;
                }
            });

            // Audio recording is gated on the same storage permission as the pickers before the
            // recorder dialog opens.
            menu.getItem(4).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (AppUtils.usesScopedStorage()){
                        if (ContextCompat.checkSelfPermission(GrievanceChatActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(GrievanceChatActivity.this,
                                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1014);
                        } else {
                            showAudioRecorder();
                        }
                    } else {
                        if (ContextCompat.checkSelfPermission(GrievanceChatActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(GrievanceChatActivity.this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1014);
                        } else {
                            showAudioRecorder();
                        }
                    }
                    return true;
                }
            });

            // Audio pick uses the storage gate, then pickAudio.
            menu.getItem(5).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (AppUtils.usesScopedStorage()){
                        if (ContextCompat.checkSelfPermission(GrievanceChatActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(GrievanceChatActivity.this,
                                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1014);
                        } else {
                            pickAudio();
                        }
                    } else {
                        if (ContextCompat.checkSelfPermission(GrievanceChatActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(GrievanceChatActivity.this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1014);
                        } else {
                            pickAudio();
                        }
                    }
                    return true;
                }
            });

            // Document pick uses the storage gate here, and pickDocument checks storage permission
            // once more itself.
            menu.getItem(6).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (AppUtils.usesScopedStorage()){
                        if (ContextCompat.checkSelfPermission(GrievanceChatActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(GrievanceChatActivity.this,
                                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1014);
                        } else {
                            pickDocument();
                        }
                    } else {
                        if (ContextCompat.checkSelfPermission(GrievanceChatActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(GrievanceChatActivity.this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1014);
                        } else {
                            pickDocument();
                        }
                    }
                    return true;
                }
            });

        } catch (Exception e){
            AppLogger.logException(TAG, e);
        }

        return dialog;
    }

    /**
     * Builds its dialog by calling back into the activity passed to the constructor, or the
     * hosting activity when recreated, so that activity must still be alive when the dialog is
     * created.
     */
    public static class AttachMenuDialog extends DialogFragment {
        /**
         * The activity whose createAttachMenu builds the dialog.
         */
        private GrievanceChatActivity activity;

        /**
         * The framework recreates fragments through this no-argument constructor, leaving activity
         * null until onCreateDialog fills it.
         */
        public AttachMenuDialog() {
        }

        public AttachMenuDialog(GrievanceChatActivity activity) {
            this.activity = activity;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // After recreation the host activity is taken and its attachDialog is pointed back at
            // this fragment, so later dismiss calls reach the fragment on screen.
            if (this.activity == null) {
                this.activity = (GrievanceChatActivity) getActivity();
                this.activity.attachDialog = this;
            }
            return this.activity.createAttachMenu(savedInstanceState);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The dialog fragment owns its dialog's dismiss listener, so the dismissal is logged here.
            AppLogger.log(TAG, "onDismiss() called.");
            super.onDismiss(dialog);
        }
    }

    /**
     * Builds a new adapter over the loaded cursor in a vertical, non-reversed list and scrolls to
     * the last row, which holds the newest message because the query sorts ascending.
     */
    private void showChats(Cursor cursor) {
        try {
            chatAdapter = new GrievanceChatAdapter(GrievanceChatActivity.this, cursor);
            chatList.setLayoutManager(new LinearLayoutManager(GrievanceChatActivity.this, 1, false));
            chatList.setAdapter(chatAdapter);
            if (cursor != null && cursor.getCount() > 0) {
                chatList.scrollToPosition(cursor.getCount() - 1);
            }
            // The newest row's chat_timestamp replaces the intent's last-reply time and the status
            // views are refreshed, so "Last Reply" follows the stored chat; the cursor is then
            // moved back to its first row for the adapter that shares it.
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToLast();
                    lastChatTime = String.valueOf(cursor.getLong(cursor.getColumnIndex("chat_timestamp")));
                    updateStatusViews();
                    cursor.moveToFirst();
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            chatAdapter.setOnItemClickListener(new GrievanceChatAdapter.OnItemClickListener() {
                @Override
                public void onAudioClick(GrievanceChat grievanceChat, int position) {
                    Intent intent = new Intent(GrievanceChatActivity.this, AudioFullScreenActivity.class);
                    String fileurl = grievanceChat.getContent();
                    String filePath = grievanceChat.getFilePath();
                    String size = grievanceChat.getFileSize();

                    AppLogger.log(TAG, "fileurl "+fileurl);
                    AppLogger.log(TAG,"filePath "+filePath);
                    AppLogger.log(TAG, "fileSize "+size);

                    intent.putExtra("position", 0);
                    intent.putExtra("moduleId", moduleId);
                    intent.putExtra("id", "0");
                    intent.putExtra("fileid", "0");
                    intent.putExtra("path", filePath);
                    intent.putExtra("filelink", fileurl);
                    intent.putExtra("filesize", size);
                    intent.putExtra("ishideseekbar", false);
                    intent.putExtra("resume_functionality", false);
                    startActivity(intent);
                }

                @Override
                public void onImageClick(GrievanceChat grievanceChat, int position) {
                    Intent intent = new Intent(GrievanceChatActivity.this, ImageFullScreenActivity.class);
                    String fileurl = grievanceChat.getContent();
                    String filePath = grievanceChat.getFilePath();
                    String size = grievanceChat.getFileSize();

                    AppLogger.log(TAG, "fileurl "+fileurl);
                    AppLogger.log(TAG,"filePath "+filePath);
                    AppLogger.log(TAG, "fileSize "+size);

                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFileID("0");
                    fileInfo.setSize(size);
                    fileInfo.setRemoteURLPath(filePath);
                    fileInfo.setRemoteURL(fileurl);
                    fileInfo.setIsRead("true");
                    ArrayList<FileInfo> fileInfoList = new ArrayList<>();
                    fileInfoList.add(fileInfo);

                    intent.putExtra("position",0);
                    intent.putExtra("moduleId",moduleId);
                    intent.putExtra("id", "0");
                    intent.putExtra("object", fileInfoList);
                    intent.putExtra("resume_functionality", false);
                    startActivity(intent);
                }

                @Override
                public void onPdfClick(GrievanceChat grievanceChat, int position) {
                    String fileurl = grievanceChat.getContent();
                    String filePath = grievanceChat.getFilePath();
                    String size = grievanceChat.getFileSize();

                    AppLogger.log(TAG, "fileurl "+fileurl);
                    AppLogger.log(TAG,"filePath "+filePath);
                    AppLogger.log(TAG, "fileSize "+size);

                    //Check if the file is present locally
                    if (!AppUtils2.fileExists(filePath)){
                        downloadFile(4, fileurl, filePath, size);
                    } else {
                        openFile(4, fileurl, filePath, size);
                    }
                }

                @Override
                public void onDocClick(GrievanceChat grievanceChat, int position) {
                    String fileurl = grievanceChat.getContent();
                    String filePath = grievanceChat.getFilePath();
                    String size = grievanceChat.getFileSize();

                    AppLogger.log(TAG, "fileurl "+fileurl);
                    AppLogger.log(TAG,"filePath "+filePath);
                    AppLogger.log(TAG, "fileSize "+size);

                    //Check if the file is present locally
                    if (!AppUtils2.fileExists(filePath)){
                        downloadFile(3, fileurl, filePath, size);
                    } else {
                        openFile(3, fileurl, filePath, size);
                    }
                }

                @Override
                public void onPptClick(GrievanceChat chat, int position) {
                    String fileurl = chat.getContent();
                    String filePath = chat.getFilePath();
                    String size = chat.getFileSize();

                    AppLogger.log(TAG, "fileurl "+fileurl);
                    AppLogger.log(TAG,"filePath "+filePath);
                    AppLogger.log(TAG, "fileSize "+size);

                    //Check if the file is present locally
                    if (!AppUtils2.fileExists(filePath)){
                        downloadFile(5, fileurl, filePath, size);
                    } else {
                        openFile(5, fileurl, filePath, size);
                    }
                }

                @Override
                public void onVideoClick(GrievanceChat grievanceChat, int position) {
                    Intent intent = new Intent(GrievanceChatActivity.this, VideoFullScreenActivity.class);
                    String fileurl = grievanceChat.getContent();
                    String filePath = grievanceChat.getFilePath();
                    String size = grievanceChat.getFileSize();

                    AppLogger.log(TAG, "fileurl "+fileurl);
                    AppLogger.log(TAG,"filePath "+filePath);
                    AppLogger.log(TAG, "fileSize "+size);

                    intent.putExtra("position",0);
                    intent.putExtra("moduleId",moduleId);
                    intent.putExtra("id", "0");
                    intent.putExtra("fileid", "0");
                    intent.putExtra("path", filePath);
                    intent.putExtra("filelink", fileurl);
                    intent.putExtra("filesize", size);
                    intent.putExtra("ishideseekbar", false);
                    intent.putExtra("resume_functionality", false);
                    startActivity(intent);
                }

                @Override
                public void onXlsClick(GrievanceChat chat, int position) {
                    //Xls
                    String fileurl = chat.getContent();
                    String filePath = chat.getFilePath();
                    String size = chat.getFileSize();

                    AppLogger.log(TAG, "fileurl "+fileurl);
                    AppLogger.log(TAG,"filePath "+filePath);
                    AppLogger.log(TAG, "fileSize "+size);

                    //Check if the file is present locally
                    if (!AppUtils2.fileExists(filePath)){
                        downloadFile(6, fileurl, filePath, size);
                    } else {
                        openFile(6, fileurl, filePath, size);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * An error message shows for an empty or unsuccessful response. In every case the
     * progress dialog is closed and the chat is fetched again.
     */
    private void onUploadFinished(String response) {
        try {
            if(!TextUtils.isEmpty(response)) {
                if (!AppUtils2.isSuccessResponse(response)) {
                    AppUtils.showAlert(this, AppUtils2.getResponseMessage(response));
                }
            } else {
                AppUtils.showAlert(this, LanguagesKeySet.getInstance().getApp_please_try_again_in_few_minutes(getString(R.string.please_try_again_in_few_minutes)));
            }
            // The dialog is dismissed only while showing, covering the case where no dialog was
            // created.
            Dialog progress = progressDialog;
            if (progress != null && progress.isShowing()) {
                progressDialog.dismiss();
            }
            fetchChats();
        } catch (Exception e){
            AppLogger.logException(TAG, e);
        }
    }
    /**
     * Posts the grievance id, employee id and trimmed text as JSON. A success clears the input,
     * which disables the send button through the watcher, and refetches the chat; a failure shows
     * the server's "message". Without a network only a notice appears, and unlike files nothing is
     * queued.
     */
    private void sendMessage() {
        try {
            if (AppUtils2.isNetworkAvailable()) {
                JSONObject json = new JSONObject();
                json.put("GrievanceID", grievanceId);
                json.put("EmployeeID", ApplicationLoader.getInstance().getPreferences().getUserEmployeeId());
                json.put("Message", messageInput.getText().toString().trim());
                ApiRequestTask apiTask = new ApiRequestTask(GrievanceChatActivity.this, true, getString(2131886243), json,
                        "https://grievance.example/api/grievance/chat/create", 1, TAG);
                apiTask.setCallback(response -> {
                    try {
                        if (!AppUtils2.isSuccessResponse(response)) {
                            JSONObject jsonObject = new JSONObject(response);
                            String message = jsonObject.optString("message");
                            AppUtils.showMessage(GrievanceChatActivity.this, message);
                        } else {
                            messageInput.setText("");
                            fetchChats();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
                apiTask.execute();
            } else {
                AppUtils.showMessage(GrievanceChatActivity.this, LanguagesKeySet.getInstance().getApp_check_your_internet_connection
                        (getString(2131886772)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the recorder dialog after dismissing any earlier one. Its "ATTACH" button hands the
     * recorded file's path to queueFile, which checks and uploads it; the attach menu is closed
     * once the recorder is up.
     */
    private void showAudioRecorder() {
        if (recordDialog != null) {
            recordDialog.isVisible();
            recordDialog.dismiss();
            recordDialog = null;
        }

        recordDialog = AudioRecorderDialog.newInstance("Record Audio");
        recordDialog.setMessage("Press for record");
        recordDialog.show(getFragmentManager(), "TAG");
        recordDialog.setPositiveButton("ATTACH", filePath -> {
            queueFile(filePath);
        });
        attachDialog.dismiss();
        attachPending = false;
    }

    /**
     * Lets the user choose any audio file; the result returns with code 3001.
     */
    private void pickAudio() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 3001);
        attachDialog.dismiss();
        attachPending = false;
    }

    /**
     * Checks storage permission again (WRITE on legacy storage, READ otherwise) and on a miss
     * requests it and returns with the menu still open. Legacy storage uses the app's own file
     * manager, whose result carries a "SelectedFiles" list; otherwise the system picker is limited
     * to mimeTypes. Both return code 4001.
     */
    private void pickDocument() {
        if (AppUtils.isRuntimePermissionRequired()) {
            if (AppUtils.usesLegacyStorage()) {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermissions();
                    return;
                }
            } else {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermissions();
                    return;
                }
            }
        }
        Intent intent;
        if (AppUtils.usesLegacyStorage()) {
            intent = new Intent(this, FileManagerActivity.class);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, 4001);
        AppUtils.applyEnterTransition(this);
        attachDialog.dismiss();
        attachPending = false;
    }
    /**
     * Creates the target file, stores its path and a URI for it, and asks the camera to write the
     * full photo there through EXTRA_OUTPUT; result 2001 later reads the stored path or URI. If
     * createImageFile returns null the exception is caught and logged and no camera starts.
     */
    private void openCamera() {
        try {
            if (AppUtils.isRuntimePermissionRequired() && ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermissions();
                return;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = createImageFile();
            cameraImagePath = file.getAbsolutePath();
            // The FileProvider authority string must match the provider declared in the manifest,
            // or getUriForFile throws.
            cameraImageUri = AppUtils.requiresFileProvider() ? FileProvider.getUriForFile(this,
                    "com.example.app", file) : Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent, 2001);
            attachDialog.dismiss();
            attachPending = false;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    //method to check Storage and Camera permissions
    private boolean checkStoragePermissions() {
        // Checks storage first, then CAMERA, requesting only the first missing one and returning
        // false. With neither granted, the first tap asks for storage (1111 or 1121); a grant
        // re-clicks attach, which asks for CAMERA (1131); another grant re-clicks and the menu
        // opens. Without runtime permissions, or after an exception, it returns true.
        try{
            if (AppUtils.isRuntimePermissionRequired()) {
                if (AppUtils.usesScopedStorage()) {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1111);
                        return false;
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1121);
                        return false;
                    }
                }
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA},
                            1131);
                    return false;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return true;
    }


    @Override
    public void onRequestPermissionsResult(final int i, final String[] strings, final int[] array) {
        switch (i) {
            case 1111: {
                if (array.length > 0 && array[0] == PackageManager.PERMISSION_GRANTED) {
                    attachButton.performClick();
                }
                break;
            }
            case 1121: {
                if (array.length > 0 && array[0] == PackageManager.PERMISSION_GRANTED) {
                    attachButton.performClick();
                }
                break;
            }
            case 1131: {
                if (array.length > 0 && array[0] == PackageManager.PERMISSION_GRANTED) {
                    attachButton.performClick();
                }
                break;
            }
        }
    }

    /**
     * Reads the DISPLAY_NAME column of the first row the resolver returns for the URI.
     */
    public static String getFileName(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        int indexedname = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        cursor.moveToFirst();
        String sname = cursor.getString(indexedname);
        cursor.close();
        return sname;
    }

    /**
     * Copies the stream into the file in 4 KB chunks; any failure deletes the partial file, which
     * callers notice through exists(). The input stream is left for the caller to close.
     */
    public static void copyStream(InputStream input, File outputFile) {
        try (OutputStream output = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[4 * 1024]; // or other buffer size
            int read;
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } catch (Exception e) {
            AppLogger.log("Save File",e.getMessage());
            e.printStackTrace();
            outputFile.delete();
        }
    }
    /**
     * Copies a picked document into the app's private files directory under its display name; an
     * existing file with that name is overwritten. new File(name).getName() drops directory parts,
     * so "reports/q1.pdf" becomes "q1.pdf". A name such as ".." resolves outside filesDir, fails
     * the canonical parent check and returns null.
     */
    public static File copyUriToFile(Context context , Uri uri){
        File filesDir = context.getFilesDir();
        File file = new File(filesDir, new File(getFileName(context,uri)).getName());
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            File parent = file.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(filesDir.getCanonicalFile())) {
                throw new IOException("Invalid file name");
            }
            copyStream(is, file);
            if (!file.exists()) {
                return null;
            }
        } catch (Exception e) {
            AppLogger.log("Save File",e.getMessage());
            e.printStackTrace();
            return null;
        }
        return file;

    }

    /**
     * Returns a new JPEG path in a named folder under the public Pictures directory, creating the
     * folder if needed, or null when it cannot be created. The name has second resolution, so two
     * captures in the same second get the same path.
     */
    public static File createImageFile() {
        // Create an image file name
        File storageDir = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppConstants.IMAGE_DIRECTORY_NAME);
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                Log.d(TAG, "Oops! Failed create " + AppConstants.IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        return new File(storageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    /**
     * Android R and newer use ACTION_GET_CONTENT, older versions ACTION_PICK; either returns code
     * 1001.
     */
    private void pickImage() {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
            } else {
                intent = new Intent(Intent.ACTION_PICK);
            }
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, 1001);
            attachDialog.dismiss();
            attachPending = false;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
    /**
     * Starts capture only when some app handles the intent; the menu is dismissed either way. No
     * output path is given, so result 2002 reads the location from the returned data URI.
     */
    private void captureVideo() {
        try {
            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takeVideoIntent, 2002);
            }
            attachDialog.dismiss();
            attachPending = false;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Android R and newer use ACTION_GET_CONTENT, older versions ACTION_OPEN_DOCUMENT, both
     * limited to openable videos; the result returns with code 1002.
     */
    private void pickVideo() {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
            } else {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            }
            intent.setType("video/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, 1002);
            attachDialog.dismiss();
            attachPending = false;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * With a network, shows the progress dialog and uploads only the first path on a
     * FileUploadTask. Offline, each path becomes a sync row with flag 0, request type 4 and the
     * same parameter string, after which offline sync is started and marked incomplete. The list
     * is cleared afterwards in both cases, and an empty list sends nothing.
     */
    private void uploadSelectedFiles() {
        try {
            if (!selectedFiles.isEmpty()){

                if (AppUtils2.isNetworkAvailable()) {

                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog(GrievanceChatActivity.this);
                        progressDialog.setMessage(LanguagesKeySet.getInstance().getApp_loader_please_wait(getString(2131886957)));
                    }
                    progressDialog.show();

                    // Example: "GrievanceID,12;EmployeeID,7;FileType,image;File,/path/IMG_1.jpg";
                    // postMultipart splits this back into form parts, with the File pair last.
                    String param = "GrievanceID," + grievanceId + ";" +
                            "EmployeeID," + ApplicationLoader.getInstance().getPreferences().getUserEmployeeId() + ";" +
                            "FileType," + fileTypeOf(selectedFiles.get(0)) + ";" +
                            "File," + selectedFiles.get(0);

                    // Runs on the thread pool when supported, otherwise with the default execute;
                    // the three null arguments are ignored by doInBackground.
                    if(AppUtils.supportsThreadPoolExecutor()) {
                        new FileUploadTask(param, "https://grievance.example/api/grievance/upload-file")
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String) null, null, null);
                    }
                    else {
                        new FileUploadTask(param, "https://grievance.example/api/grievance/upload-file").execute();
                    }
                } else {
                    //offline
                    for (String filePath : selectedFiles) {
                        ContentValues values = new ContentValues();
                        values.put("_offline_sync_flag", 0);
                        values.put("_offline_sync_request_type", 4);
                        values.put("_offline_sync_url", "https://grievance.example/api/grievance/upload-file");
                        values.put("_offline_sync_json", "GrievanceID," + grievanceId + ";" +
                                "EmployeeID," + ApplicationLoader.getInstance().getPreferences().getUserEmployeeId() + ";" +
                                "FileType," + fileTypeOf(filePath) + ";" +
                                "File," + filePath);
                        getContentResolver().insert(OfflineSyncContract.CONTENT_URI, values);
                    }
                    AppUtils2.startOfflineSync(this, 107);
                    ApplicationLoader.getInstance().getPreferences().setOfflineSyncCompleted(false);
                }
            }

            selectedFiles.clear();
        } catch (Exception e){
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may run while this activity is destroyed, so its output URI and path are
        // kept for the 2001 result.
        outState.putParcelable("file_uri", cameraImageUri);
        outState.putString("file_path", cameraImagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cameraImageUri = savedInstanceState.getParcelable("file_uri");
        cameraImagePath = savedInstanceState.getString("file_path");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.log(TAG, ">>>>>>>>>>>>>>>>>>>>> " + requestCode + "   >>>>>>>>>>>   " + resultCode + " >>>>>>>>>> ");
        try {
            // Clearing first means a path left from an earlier result is never sent with this one.
            selectedFiles.clear();
            if (resultCode == RESULT_OK) {
                if (requestCode == 1001 || requestCode == 1002 || requestCode == 3001) {

                    Uri uri = data.getData();
                    String mediaPath = "";
                    String filePath = "";
                    String file_extn = "";
                    // Under scoped storage the URI is resolved with a media kind taken from the
                    // request code; otherwise a plain path lookup is used.
                    if (AppUtils.usesScopedStorage()) {
                        if (requestCode == 3001)
                            mediaPath = AppUtils2.getPathForAndroid(uri, "audio");
                        else if (requestCode == 1002)
                            mediaPath = AppUtils2.getPathForAndroid(uri, "video");
                        else if (requestCode == 1001)
                            mediaPath = AppUtils2.getPathForAndroid(uri, "image");
                    } else {
                        mediaPath = AppUtils2.getFilePathFromUri(uri);
                    }
                    file_extn = mediaPath.substring(mediaPath.lastIndexOf(".") + 1, mediaPath.length());

                    filePath = mediaPath;
                    if (!TextUtils.isEmpty(filePath)) {
                        File chatMediaFile = new File(filePath);
                        // bytesToMegabytes rounds to two decimals: 5,400,000 bytes gives 5273.44
                        // KB and then 5.15 MB, which is over a 5 MB limit and rejected.
                        double length = bytesToMegabytes(chatMediaFile.length());
                        // A zero-length file shows a message and adds nothing, so the upload call
                        // below finds an empty list.
                        if (chatMediaFile.length() > 0) {
                            if (requestCode == 1001) {
                                if (maxImageMb > 0 && length > Double.valueOf(maxImageMb)) {
                                    AppUtils.showAlert(GrievanceChatActivity.this, "Sorry, image size exceeds " + maxImageMb + " MB");
                                    return;
                                } else {

                                }
                            } else if (requestCode == 1002) {
                                if (maxVideoMb > 0 && length > Double.valueOf(maxVideoMb)) {
                                    AppUtils.showAlert(GrievanceChatActivity.this, "Sorry, video size exceeds " + maxVideoMb + " MB");
                                    return;
                                }
                            } else if (requestCode == 3001) {
                                if (maxAudioMb > 0 && length > Double.valueOf(maxAudioMb)) {
                                    AppUtils.showAlert(GrievanceChatActivity.this, "Sorry, audio size exceeds " + maxAudioMb + " MB");
                                    return;
                                }
                            }

                            selectedFiles.add(filePath);

                        } else {
                            AppUtils.showMessage(GrievanceChatActivity.this, getString(2131886535));
                        }
                    }
                } else if (requestCode == 2001) {

                    String mPicturePath;
                    // With a FileProvider URI the path saved in openCamera is used directly;
                    // otherwise the file URI is turned back into a path.
                    if (AppUtils.requiresFileProvider()) {
                        mPicturePath = cameraImagePath;
                    } else {
                        mPicturePath = AppUtils2.getFilePathFromUri(cameraImageUri);
                    }

                    AppLogger.log(TAG, "mPicturePath" + mPicturePath);

                    if (!TextUtils.isEmpty(mPicturePath)) {
                        File chatMediaFile = new File(mPicturePath);
                        double length = bytesToMegabytes(chatMediaFile.length());
                        if (maxImageMb > 0 && length > Double.valueOf(maxImageMb)) {
                            AppUtils.showAlert(GrievanceChatActivity.this, "Sorry, image size exceeds " + maxImageMb + " MB");
                            return;
                        }
                        selectedFiles.add(mPicturePath);
                    }
                } else if (requestCode == 2002) {

                    if (data != null) {
                        String videoPath = AppUtils2.getFilePathFromUri(data.getData());

                        if (!TextUtils.isEmpty(videoPath)) {
                            File chatMediaFile = new File(videoPath);
                            double length = bytesToMegabytes(chatMediaFile.length());
                            if (maxVideoMb > 0 && length > Double.valueOf(maxVideoMb)) {
                                AppUtils.showAlert(GrievanceChatActivity.this, "Sorry, video size exceeds " + maxVideoMb + " MB");
                                return;
                            }
                            selectedFiles.add(videoPath);
                        }
                    }
                } else if (requestCode == 4001) {
                    // Under scoped storage the document is first copied into private storage and
                    // the copy's size and path are used; a failed copy returns with nothing
                    // queued. The display name lookup below only logs whether a file of that name
                    // exists under FILES_DIRECTORY_PATH.
                    if (AppUtils.usesScopedStorage()) {
                        Uri uri = data.getData();
                        String myFile = "";
                        myFile = uri.toString();
                        File file = copyUriToFile(GrievanceChatActivity.this, uri);
                        if (file == null) {
                            return;
                        }
                        String path = file.getAbsolutePath();
                        if(!TextUtils.isEmpty(myFile)) {
                            File document = new File(path);
                            double documentLength = bytesToMegabytes(document.length());
                            if (maxDocumentMb > 0 && documentLength > Double.valueOf(maxDocumentMb)) {
                                AppUtils.showAlert(GrievanceChatActivity.this, "Sorry, document size exceeds " + maxDocumentMb +" MB");
                                return;
                            }
                            if (myFile.startsWith("content://")) {
                                Cursor cursor = null;
                                try {
                                    cursor = getContentResolver().query(uri, null, null, null, null);
                                    if (cursor != null && cursor.moveToFirst()) {
                                        String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                                        getFilesDir();
                                        AppLogger.log(TAG, "getAbsolutePath 2 : " + new File(AppConstants.FILES_DIRECTORY_PATH + displayName).exists());
                                    }
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }
                            selectedFiles.add(path);
                        }
                    } else {
                        // On legacy storage the path comes from the returned URI, or, when that
                        // yields nothing, from the first entry of the file manager's
                        // "SelectedFiles" list.
                        String filePath = AppUtils2.getFilePathFromUri(data.getData());
                        if (TextUtils.isEmpty(filePath)) {
                            ArrayList<String> files = new ArrayList<>();
                            files = data.getExtras().getStringArrayList("SelectedFiles");
                            filePath = files.get(0);
                        }
                        String file_extn = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
                        File document = new File(filePath);
                        double length = bytesToMegabytes(document.length());
                        if (maxDocumentMb > 0 && length > Double.valueOf(maxDocumentMb)) {
                            AppUtils.showAlert(GrievanceChatActivity.this, "Sorry, document size exceeds " + maxDocumentMb +" MB");
                            return;
                        }
                        selectedFiles.add(filePath);
                    }
                }
                // Runs for every successful result, including those that added nothing; an empty
                // list sends nothing.
                uploadSelectedFiles();
            }

        } catch(Exception e) {
            AppLogger.logException(TAG, e);
        }
    }


    /**
     * Runs postMultipart on a background thread and hands its response to onUploadFinished on the
     * main thread; AsyncTask makes the result field written in doInBackground visible in
     * onPostExecute. As an inner class it holds a reference to the activity.
     */
    public class FileUploadTask extends AsyncTask<String, Void, Void> {
        private String url;
        private String formData;
        private String result;

        public FileUploadTask(String formData, String url){
            this.url = url;
            this.formData = formData;
        }

        @Override
        protected Void doInBackground(String... strings) {
            result = postMultipart(formData, "https://grievance.example/api/grievance/upload-file");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onUploadFinished(result);
        }
    }

    /**
     * Builds a multipart POST with a bearer token and app headers, adds the token, email and
     * employee id as text parts, then the parts parsed from param. It returns "" without sending
     * when no file path is found, and otherwise the body of a 200 response. A new client is made
     * per call and its connections are shut down in the finally block.
     */
    private String postMultipart(String param, String url) {
        String str = "";
        HttpEntity resEntity = null;
        try{
            BasicHttpParams httpParameters = new BasicHttpParams();
            // The connection timeout is in milliseconds; 700000 is about 11.7 minutes.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 700000);

            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpPost post = new HttpPost(ServerApi.resolveUrl(url));
            post.addHeader("Authorization", "Bearer " + ApplicationLoader.getInstance().getPreferences().getAuthorizationToken());
            post.addHeader("ApplicationID", "com.example.grievance");
            post.addHeader("ApplicationVersion", "1.0.1");
            post.addHeader("Platform", "Android");

            MultipartEntity reqEntity = new MultipartEntity();
            try {
                reqEntity.addPart("accessToken", new StringBody(ApplicationLoader.getInstance().getPreferences().getAuthorizationToken()));
                reqEntity.addPart("EmployeeEmailAddress", new StringBody(ApplicationLoader.getInstance().getPreferences().getUserEmailAddress()));
                reqEntity.addPart("EmployeeID", new StringBody(ApplicationLoader.getInstance().getPreferences().getUserEmployeeId()));
                boolean isFileNull = true;

                // The param string is a list of "key,value" pairs joined by ';', built the same
                // way in uploadSelectedFiles and in the offline queue. A value other than the file
                // path must not contain ';' or ',', because the split would shift the pair and only
                // params[1] is kept as the value. The "File" pair comes last and takes the rest of
                // the string as its path. The "File" pair becomes a file part and every other pair
                // a text part.
                String[] formField = param.split(";");
                // offset is where the current pair starts in param, so the File value can be cut
                // from param itself. For
                // "GrievanceID,12;EmployeeID,7;FileType,image;File,/a,b;c.jpg" the offsets run 0,
                // 15, 28 and 43, and the path starts at 48, giving "/a,b;c.jpg" intact even though
                // split broke it apart.
                int offset = 0;
                for(int index = 0; index < formField.length; index++) {
                    String[] params = formField[index].split(",");
                    if (params[0].equalsIgnoreCase("File")) {
                        String filepath = param.substring(Math.min(param.length(), offset + params[0].length() + 1));
                        File fileobj = new File(filepath);
                        AppLogger.log(TAG, "apiFormDataSync: " + fileobj.exists() + " path " +fileobj.getAbsolutePath());
                        if (!TextUtils.isEmpty(filepath)){
                            isFileNull = false;
                            reqEntity.addPart(params[0], new FileBody(new File(filepath)));
                        }
                        break;
                    }
                    else {
                        reqEntity.addPart(params[0], new StringBody(params[1]));
                    }
                    offset += formField[index].length() + 1;
                }
                if (isFileNull) {
                    return "";
                }
                post.setEntity(reqEntity);

                HttpResponse response = client.execute(post);
                resEntity = response.getEntity();
                final int statusCode = response.getStatusLine().getStatusCode();
                // Only a 200 body is returned. Any other status, or any exception caught below,
                // leaves the result as "", so onUploadFinished shows a general alert and fetches the
                // chat again.
                if (statusCode==200) {
                    str = EntityUtils.toString(resEntity);
                }
            } catch (ClientProtocolException e) {
                AppLogger.logException(TAG, e);
            } catch (IOException e) {
                AppLogger.logException(TAG, e);
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            } finally {
                client.getConnectionManager().shutdown();
            }

            AppLogger.log(TAG, "Request:: " + param + " Response:: " + str);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return str;
    }

    /**
     * The kind of a file by its extension, named as the chat's types are: image, video, audio,
     * pdf, doc, xls or ppt.
     */
    private static String fileTypeOf(String path) {
        // The extension is whatever follows the last dot, lowercased in English so "PHOTO.JPG"
        // gives "image". A path without a dot uses the whole path as its extension, and an unknown
        // extension such as "txt" or "docx" falls to "doc".
        String extension = path.substring(path.lastIndexOf(".") + 1).toLowerCase(Locale.ENGLISH);
        switch (extension) {
            case "jpg": case "jpeg": case "png": case "gif": case "webp":
                return "image";
            case "mp4": case "3gp": case "mkv": case "mov": case "webm":
                return "video";
            case "mp3": case "m4a": case "aac": case "wav": case "amr": case "ogg":
                return "audio";
            case "pdf":
                return "pdf";
            case "xls": case "xlsx": case "csv":
                return "xls";
            case "ppt": case "pptx":
                return "ppt";
            default:
                return "doc";
        }
    }

    /**
     * Takes the recorder's output path, drops the recorder reference and clears the list. An empty
     * path or a zero-length file is ignored without a message; a file over the audio limit shows
     * an alert. Otherwise the path alone is uploaded.
     */
    private void queueFile(String filePath) {
        try {
            selectedFiles.clear();
            recordDialog = null;
            String sourcePath = null;
            if (!TextUtils.isEmpty(filePath)) {
                File audioFile = new File(filePath);
                if (audioFile.length() > 0) {
                    double audioSize = bytesToMegabytes(audioFile.length());

                    if (maxAudioMb > 0 && audioSize > Double.valueOf(maxAudioMb)) {
                        AppUtils.showAlert(GrievanceChatActivity.this, "Sorry, audio size exceeds " + maxAudioMb + " MB");
                        return;
                    }

                    sourcePath = filePath;
                    selectedFiles.add(sourcePath);
                    uploadSelectedFiles();
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Converts in two steps, each rounded to two decimals. Locale.ENGLISH keeps the decimal point
     * as "." so parseDouble can read the formatted text. Example: 1,048,576 bytes gives 1024.00 KB
     * and then 1.00 MB.
     */
    private double bytesToMegabytes(long bytes) {
        double kilobytes = Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", bytes / (double) 1024));
        return Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", kilobytes / 1024));
    }

    /**
     * Requests storage (READ under scoped storage, WRITE otherwise) together with CAMERA when both
     * are missing, then whichever is still missing on its own, all under code 1234. The action
     * that led here is not started again by this method.
     */
    private void requestStoragePermissions() {
        try {
            if (AppUtils.isRuntimePermissionRequired()) {
                if (AppUtils.usesScopedStorage()) {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                        android.Manifest.permission.CAMERA}, 1234);
                    }
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        android.Manifest.permission.CAMERA}, 1234);
                    } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1234);
                    }
                }
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.CAMERA}, 1234);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Downloads a file to path and opens it once the task reports success and the file exists at
     * path; otherwise, or without a network, a "download again" message appears. The size string
     * is parsed as a long, so a non-numeric size throws and is only logged.
     */
    public void downloadFile(int type, String strURL, String path, String sizeInBytes) {
        try {
            if (AppUtils2.isNetworkAvailable()) {
                CertificateDownloadTask task = new CertificateDownloadTask(GrievanceChatActivity.this, false,
                        false, strURL, path, type, Long.parseLong(sizeInBytes),
                        TAG);
                task.execute();
                task.setDownloadCallback(isSuccess -> {
                    if (isSuccess && AppUtils2.fileExists(path)) {
                        openFile(type, strURL, path, sizeInBytes);
                    } else {
                        AppUtils.showMessage(GrievanceChatActivity.this, LanguagesKeySet.getInstance()
                                .getApp_please_download_again_by_clicking_download
                                        (getResources().getString(2131886606)));
                    }
                });
            } else {
                AppUtils.showMessage(GrievanceChatActivity.this, LanguagesKeySet.getInstance()
                        .getApp_please_download_again_by_clicking_download
                                (getResources().getString(2131886606)));
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Type 4 opens in the app's PDF viewer. Types 3, 6 and 5 map to the older Word, Excel and
     * PowerPoint MIME types and are handed to ExternalAppLauncher with a fixed preferred package;
     * any other type returns without opening anything.
     */
    private void openFile(int fileType, String strURL, final String path, String size) {
        try {
            if (fileType == 4) {
                Intent intent = new Intent(GrievanceChatActivity.this, PdfRendererActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("moduleId", moduleId);
                intent.putExtra("id", "0");
                intent.putExtra("fileid", "0");
                intent.putExtra("path", path);
                intent.putExtra("filelink", strURL);
                intent.putExtra("filesize", size);
                intent.putExtra("ishideseekbar", false);
                intent.putExtra("resume_functionality", false);
                startActivity(intent);
            } else {
                String type = "";
                if (fileType == 3) {
                    type = "application/msword";

                } else if (fileType == 6) {
                    type = "application/vnd.ms-excel";
                } else if (fileType == 5) {
                    type = "application/vnd.ms-powerpoint";
                } else {
                    return;
                }
                ExternalAppLauncher.open(GrievanceChatActivity.this, path, type, "com.microsoft.office.officehubrow");
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Enables or disables the send button and tints it with the matching color resource, so its
     * look follows its state.
     */
    private void setSendButtonEnabled(boolean enabled) {
        try {
            sendButton.setEnabled(enabled);
            sendButton.setColorFilter(enabled ? ContextCompat.getColor(this, 2131099983)
                    : ContextCompat.getColor(this, 2131099875));
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Copies the newest stored message's content and timestamp into this grievance's row of the
     * grievance table, so the grievance list can show the latest message as its title. For a file
     * entry the content is the value its file name was built from.
     */
    private void updateGrievanceTitleFromChat() {
        try {
            Cursor cursor = getContentResolver().query(GrievanceChatTable.CONTENT_URI,
                    new String[]{"chat_content", "chat_content_type", "chat_timestamp"},
                    "grievance_id = ?",
                    new String[]{grievanceId},
                    "chat_timestamp DESC");

            if (cursor != null) {
                String content;
                String timestamp;
                try {
                    cursor.moveToFirst();
                    content = cursor.getString(0);
                    timestamp = cursor.getString(2);
                } finally {
                    cursor.close();
                }

                ContentValues values = new ContentValues();
                values.put("grievance_title", content);
                values.put("chat_timestamp", timestamp);
                getContentResolver().update(GrievanceTable.CONTENT_URI, values,
                        "grievance_id = ?", new String[]{grievanceId});
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
