/*
 * Shows one discussion forum topic with its replies and lets the user post a reply with an
 * optional photo or video attachment, as well as like, delete or report replies. onCreate reads
 * the intent extras. When the screen is opened from a notification, fetchTopic loads the topic
 * over the network and runs setupScreen from its success callback; otherwise setupScreen runs at
 * once with the topic passed in the intent. An attachment is chosen through
 * AttachmentDialogFragment and comes back in onActivityResult into arrayList. updatePreview shows
 * it, CommentUploadTask sends it with the typed text as a multipart post, and handleUploadResult
 * resets the composer and adds the new reply to the adapter. The replies list, arrayList,
 * discussionItem and the isDialogShowing flag are shared by these paths.
 */
package com.application.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.ApiResponse;
import com.application.beans.Capture;
import com.application.beans.DiscussionForumCommentCompletionListener;
import com.application.beans.DiscussionForumItem;
import com.application.beans.LanguagesKeySet;
import com.application.beans.MobcastComment;
import com.application.beans.ModuleConfig;
import com.application.beans.ResponseListener;
import com.application.beans.Universal;
import com.application.ui.view.AttachmentDialog;
import com.application.utils.ApplicationLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

import unnamed.AppLogger;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.ContentRequester;
import unnamed.DataCleaner;
import unnamed.DiscussionForumAdapter;
import unnamed.ErrorMessageHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import unnamed.ModuleContract;
import unnamed.ProgressMultipartEntity;
import unnamed.ServerApi;

/**
 * Acts as the completion listener for comment pages requested by loadComments, and as the
 * adapter's listener, so like and count changes made in a row are copied back into the topic.
 */
public class DiscussionForumDetailsActivity extends CommentsActivity implements DiscussionForumCommentCompletionListener, DiscussionForumAdapter.OnItemUpdateListener {

    public static final String TAG = "DiscussionForumDetailsActivity";
    public SwipeRefreshLayout swipeRefresh;
    public Toolbar toolbar;
    public ImageView backBtn;
    public AppCompatImageView previewImageView;
    public AppCompatEditText editComment;
    public AppCompatImageView sendImageView;
    public AppCompatImageView addAttachment;
    public AppCompatImageView removeAttachment;
    public AppCompatTextView maxSize;
    public DiscussionForumAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    /**
     * Topic id taken from the "id" extra. fetchTopic and reportReply use it, while posting and
     * liking use discussionItem.getBroadcastID().
     */
    public String broadcastId;
    public String moduleId;
    public String title;
    public Context context;
    /**
     * Permission request code used by menu items 0 and 2 of the attachment dialog when the camera
     * permission is missing.
     */
    public final int cameraRequestCode = 1017;
    /**
     * Backing list handed to the adapter through setItems. refreshReplies, onCompleteAction and
     * loadComments all change it, so it must stay in step with what the adapter shows.
     */
    public ArrayList<MobcastComment> replies = new ArrayList<>();
    /**
     * Output target of the camera intent. openCamera sets it before launch, and it is saved and
     * restored across recreation so the 2001 result can still find the photo.
     */
    public Uri photoUri;
    /**
     * Absolute path of the file the camera writes to. The 2001 branch of onActivityResult uses it
     * instead of photoUri when a FileProvider URI was built.
     */
    public String photoPath;
    public String tagList;
    /**
     * The attachment dialog currently shown, if any. The open* methods dismiss it after launching
     * their intent, so they expect it to be set.
     */
    public AttachmentDialogFragment attachmentDialogFragment;
    /**
     * Chooses two paths. When true, the topic is fetched instead of read from the intent, and the
     * back button opens DiscussionForumActivity instead of returning a result.
     */
    public boolean isFromNotification =false;
    /**
     * Topic being shown. It comes from the "object" extra, or from fetchTopic when the screen was
     * opened from a notification, so it is null until one of those has run.
     */
    public DiscussionForumItem discussionItem = null;
    /**
     * Set by bindDiscussionItem and used by loadComments as the topic id for paging requests.
     */
    public String currentBroadcastId;
    /**
     * Guard so showAttachmentOptions opens only one dialog at a time. It is set true when a dialog
     * is shown or recreated, and false on dismiss or after a picker or camera is launched.
     */
    public boolean isDialogShowing = false;
    /**
     * Attachments waiting to be sent. onActivityResult clears it before adding, so the shown paths
     * leave at most one entry; updatePreview looks only at the first entry, and uploadComment
     * sends every entry.
     */
    public ArrayList<Capture> arrayList = new ArrayList<>();
    /**
     * Filled by loadModuleConfig inside fetchTopic. Here only its broadcast tags are read, when
     * the back button leads to the topic list.
     */
    public ModuleConfig moduleConfig = new ModuleConfig();
    /**
     * Per-module upload limit in megabytes, read in readIntentExtras. A value of 0 turns off both
     * the size check in updatePreview and the "(Max N MB)" suffix in buildAttachmentDialog.
     */
    public long mImageMaxSize=0;
    public long mVideoMaxSize=0;
    public long mDocumentMaxSize=0;
    public long mAttachmentMaxSize=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs the parent's onReady before the layout is inflated.
        onReady();
        setContentView(R.layout.activity_discussion_forum_details);
        context = this;
        // Extras must be read before the views are set up, because setupScreen and initToolbar
        // rely on moduleId, title and discussionItem.
        readIntentExtras();
        initViews();
        // A notification gives no topic object yet. fetchTopic, started in readIntentExtras, calls
        // setupScreen once the topic arrives, so the screen is built only once here.
        if(!isFromNotification){
        setupScreen();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) {
            boolean mStoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        AppUtils.hideKeyboard(editComment);
        if(isFromNotification) {
            Intent intent = new Intent(this, DiscussionForumActivity.class);
            intent.putExtra("object", discussionItem);
            intent.putExtra("title", title);
            intent.putExtra("moduleId", moduleId);
            // Falls back to the "id" extra when the topic never loaded.
            intent.putExtra("id", discussionItem != null ? discussionItem.getBroadcastID() : broadcastId);
            intent.putExtra("isFromNotification", isFromNotification);
            // The tag list comes from moduleConfig, which fetchTopic fills; fetchTopic always runs
            // on this notification path.
            intent.putExtra("TagList", moduleConfig.getBroadcastTags());
            startActivity(intent);
        }else{
            if (adapter != null){
                // Reuses the launching intent, so the extras first passed in come back to the
                // caller, with these keys overwritten.
                Intent returnIntent = getIntent();
                returnIntent.putParcelableArrayListExtra("objectlink", adapter.getItems());
                returnIntent.putExtra("object", discussionItem);
                returnIntent.putExtra("moduleId", moduleId);
                returnIntent.putExtra("id", discussionItem.getBroadcastID());
                setResult(RESULT_OK, returnIntent);
            }
        }
        finish();
        AppUtils.applyExitTransition(DiscussionForumDetailsActivity.this);
    }
    public final void setupScreen() {
        // The order matters. The layout manager is set before the adapter, and the adapter exists
        // before bindDiscussionItem so refreshReplies can fill it. Listeners and permissions come
        // last. An exception stops the remaining steps and is logged. fetchTopic may call this
        // once per returned topic, and each call builds a new adapter.
        try {
            initToolbar();
            setupRecyclerView();
            setupAdapter();
            bindDiscussionItem();
            setClickListeners();
            requestPermissions();
        } catch (Exception e) {
            AppLogger.logException(TAG, e );
        }
    }

    public final void initToolbar() {
        // The title comes from the intent when present. Otherwise it is looked up from the module
        // id and stored back in title, so the adapter and onBackPressed see the same text.
        try {
            toolbar = findViewById(R.id.toolbar3);
            AppCompatTextView titleView = findViewById(R.id.title3);
            backBtn = findViewById(R.id.disc_detail_back_button);
            if (!TextUtils.isEmpty(title))
                titleView.setText(title);
            else {
                title=AppUtils2.lookupModuleName(moduleId);
                titleView.setText(title);
            }
            titleView.setTextColor(getResources().getColor(R.color.color_white));
            setSupportActionBar(toolbar);
        } catch (Exception e) {
            AppLogger.logException(TAG, e );
        }
    }

    public final void initViews() {
        // Only looks up views and sets the hint, so it can run before any topic data exists.
        // Pull-to-refresh starts in the non-refreshing state.
        try {
            previewImageView= findViewById(R.id.preview_imageview);
            editComment = findViewById(R.id.comment_edittext);
            sendImageView = findViewById(R.id.send_imageview);
            addAttachment = findViewById(R.id.attach_imageview);
            removeAttachment = findViewById(R.id.remove_imageview);
            maxSize = findViewById(R.id.max_size);
            recyclerView = findViewById(R.id.recyclerView);
            swipeRefresh = findViewById(R.id.swipe_refresh);
            swipeRefresh.setRefreshing(false);
            setCommentHint();
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }
    }

    public final void setCommentHint() {
        // Gets the hint text through the LanguagesKeySet lookup, which is given the English
        // wording as its argument.
        editComment.setHint(LanguagesKeySet.getInstance().getApp_discussion_forum_type_your_comment("Type your comments..."));
    }

    public final void setupAdapter() {
        try {
            // The adapter gets the module id, resolved title and topic. Registering this activity
            // as its listener sends like and count changes to onItemUpdated.
            adapter = new DiscussionForumAdapter(this, moduleId, title, discussionItem);
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
            adapter.refresh();
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }
    }

    public final void setupRecyclerView() {
        try {
            // A vertical linear list. Nested scrolling is turned off and the list size is declared
            // fixed.
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setHasFixedSize(true);
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }
    }

    public final void refreshReplies() {
        // Does nothing until setupAdapter has run. Clearing before copying lets repeated calls,
        // such as after a topic refresh, replace the list instead of appending duplicates.
        if (adapter != null) {
            replies.clear();
            replies.addAll(discussionItem.getReplies());
            adapter.setItems(replies);
        }
    }

    public final void bindDiscussionItem() {
        // Records the topic id for paging. When hasAccess accepts the topic's read flag, it
        // records a read action through DataCleaner with the topic and module ids and marks the
        // topic read, and then it loads the topic's own replies into the list. A null topic leaves
        // everything untouched.
        if (discussionItem != null) {
            currentBroadcastId = discussionItem.getBroadcastID();
            if (hasAccess(discussionItem.getIsRead())) {
                // The Universal object only carries the two ids into the read-action call.
                Universal universal = new Universal();
                universal.setModuleID(discussionItem.getModuleID());
                universal.setBroadcastID(discussionItem.getBroadcastID());
                DataCleaner.updateContentAction(universal.getBroadcastID(), universal.getModuleID(), "", Actions.getInstance().getRead(), "");
                discussionItem.setIsRead("true");
            }
            refreshReplies();
        }
    }

    public final void setClickListeners() {
        // Wires the composer and list controls. All of them act on shared state: arrayList for
        // attachments and discussionItem for the topic id.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        sendImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = editComment.getText().toString();
                // Sending needs text or at least one attachment. Empty text with no attachment
                // shows a toast. Empty text with one attached image still posts, with an empty
                // Reply part.
                if (TextUtils.isEmpty(msg) && arrayList.size() < 1) {
                    Toast.makeText(context, LanguagesKeySet.getInstance().getApp_discussion_forum_please_type_or_attach_something_first("Please type/attach something first."), Toast.LENGTH_SHORT).show();
                } else {
                    postComment(msg);
                }
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // fetchTopic shows its own loader, so the swipe spinner is stopped at once. A
                // successful fetch rebuilds the screen through setupScreen.
                fetchTopic();
                swipeRefresh.setRefreshing(false);
            }
        });
        addAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachmentOptions();
            }
        });
        removeAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping every attachment and calling updatePreview hides the preview and turns
                // the attach button back on.
                arrayList.clear();
                updatePreview();
            }
        });
    }

    public void confirmDeleteReply(final String replyId, final int position) {
        // Asks before deleting. "Yes" calls deleteReply with the same id and position, and "No"
        // only closes the dialog. The title reads "Confirm" only when the role flag is "1";
        // otherwise it is empty.
        try {
            AlertDialog.Builder removeCommentDialog = new AlertDialog.Builder(this);
            String title = ApplicationLoader.getInstance().getPreferences().getRoleFlag().equalsIgnoreCase("1") ? "Confirm" : "";
            removeCommentDialog.setTitle(title);
            String message = LanguagesKeySet.getInstance().getApp_discussion_forum_are_you_sure_to_delete_this_comment("Are you sure you want to delete this comment?");
            removeCommentDialog.setMessage(message);
            removeCommentDialog.setCancelable(true);
            removeCommentDialog.setPositiveButton(LanguagesKeySet.getInstance().getApp_yes("Yes"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                deleteReply(replyId, position);
                            } catch (Exception e) {
                                AppLogger.logException(TAG,  e);
                            }
                        }
                    });
            removeCommentDialog.setNegativeButton(LanguagesKeySet.getInstance().getApp_no("No"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            removeCommentDialog.show();
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }
    }
    public void confirmReportReply(final String replyId, final int position) {
        // Same dialog shape as confirmDeleteReply, but "Yes" calls reportReply. The builder
        // variable keeps the name used in the delete dialog.
        try {
            AlertDialog.Builder removeCommentDialog = new AlertDialog.Builder(this);
            String title = ApplicationLoader.getInstance().getPreferences().getRoleFlag().equalsIgnoreCase("1") ? "Confirm" : "";
            removeCommentDialog.setTitle(title);
            String message = LanguagesKeySet.getInstance().getApp_discussion_forum_are_you_sure_to_report_comment_as_abuse("Are you sure you want to report this comment?");
            removeCommentDialog.setMessage(message);
            removeCommentDialog.setCancelable(true);
            removeCommentDialog.setPositiveButton(LanguagesKeySet.getInstance().getApp_yes("Yes"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                reportReply(replyId, position);
                            } catch (Exception e) {
                                AppLogger.logException(TAG,  e);
                            }
                        }
                    });
            removeCommentDialog.setNegativeButton(LanguagesKeySet.getInstance().getApp_no("No"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            removeCommentDialog.show();
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }
    }

    public void deleteReply(final String replyId, final int position) {
        // Sends the employee id and reply id. On success, it removes the adapter row at position.
        // That index is taken when the dialog opened, so it must still point at the same reply
        // when the response arrives. On failure, the server's message is shown.
        try {
            JsonObject requestBody = new JsonObject();
            try {
                requestBody.addProperty("EmployeeID", ApplicationLoader.getInstance().getPreferences().getUserEmployeeId());
                requestBody.addProperty("ReplyID", replyId);
            } catch (Exception e) {
                AppLogger.logException(TAG,  e);
            }
            ContentRequester.getInstance().sendRequest(this, 3, "https://api.example/api/discussion-forum/reply/delete", requestBody.toString(), true, "", new ResponseListener() {
                @Override
                public void onFailureResponse(String response) {
                    AppUtils2.dismissLoader();
                    String message = AppUtils2.getResponseMessage(response);
                    AppUtils.showMessage(context, message);
                }

                @Override
                public void onSuccessResponse(String response) {
                    AppUtils2.dismissLoader();
                    if (adapter != null) {
                        adapter.removeItem(position);
                    }
                }

            });
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }
    }

    public void reportReply(final String replyId, final int position) {
        // Sends the topic id from the intent, the module id, the employee id and the reply id.
        // Success and failure both just show the server's message; the list is left as it is.
        try {
            JsonObject requestBody = new JsonObject();
            try {
                requestBody.addProperty("BroadcastID", broadcastId);
                requestBody.addProperty("ModuleID", moduleId);
                requestBody.addProperty("EmployeeID", ApplicationLoader.getInstance().getPreferences().getUserEmployeeId());
                requestBody.addProperty("ReplyID", replyId);
            } catch (Exception e) {
                AppLogger.logException(TAG,  e);
            }
            ContentRequester.getInstance().sendRequest(this, 1, "https://api.example/api/discussion-forum/reply/report", requestBody.toString(), true, "", new ResponseListener() {
                @Override
                public void onFailureResponse(String response) {
                    AppUtils2.dismissLoader();
                    String message = AppUtils2.getResponseMessage(response);
                    AppUtils.showMessage(context, message);
                }

                @Override
                public void onSuccessResponse(String response) {
                    AppUtils2.dismissLoader();
                    String message = AppUtils2.getResponseMessage(response);
                    AppUtils.showMessage(context, message);
                }

            });
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }
    }
    public void likeReply(final String replyId) {
        // Sends the like without asking for a loader. Both callbacks only dismiss the loader, so
        // nothing on this screen changes here.
        try {
            JsonObject requestBody = new JsonObject();
            try {
                requestBody.addProperty("EmployeeID", ApplicationLoader.getInstance().getPreferences().getUserEmployeeId());
                requestBody.addProperty("ReplyID", replyId);
                requestBody.addProperty("BroadcastID", discussionItem.getBroadcastID());
            } catch (Exception e) {
                AppLogger.logException(TAG,  e);
            }
            ContentRequester.getInstance().sendRequest(this, 2, "https://api.example/api/discussion-forum/reply/like", requestBody.toString(), false, "", new ResponseListener() {
                @Override
                public void onFailureResponse(String response) {
                    AppUtils2.dismissLoader();
                }

                @Override
                public void onSuccessResponse(String response) {
                    AppUtils2.dismissLoader();
                }

            });
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }
    }

    public void revertReplyLike(final String replyId) {
        // Undoes a like with only the employee id and reply id; unlike likeReply, no topic id is
        // sent. Both callbacks only dismiss the loader.
        try {
            JsonObject requestBody = new JsonObject();
            try {
                requestBody.addProperty("EmployeeID", ApplicationLoader.getInstance().getPreferences().getUserEmployeeId());
                requestBody.addProperty("ReplyID", replyId);
            } catch (Exception e) {
                AppLogger.logException(TAG,  e);
            }
            ContentRequester.getInstance().sendRequest(this, 3, "https://api.example/api/discussion-forum/reply/like/revert", requestBody.toString(), false, "", new ResponseListener() {
                @Override
                public void onFailureResponse(String response) {
                    AppUtils2.dismissLoader();
                }

                @Override
                public void onSuccessResponse(String response) {
                    AppUtils2.dismissLoader();
                }

            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e );
        }
    }

    public final void showAttachmentOptions() {
        // Any earlier fragment is dismissed and replaced by a new one bound to this activity. It
        // is shown through the platform fragment manager, and the flag is set so repeated taps do
        // nothing until the dialog is dismissed.
        try {
            if (isDialogShowing == false) {
                if (attachmentDialogFragment != null)
                    attachmentDialogFragment.dismiss();

                attachmentDialogFragment = null;

                attachmentDialogFragment = new AttachmentDialogFragment(this);

                attachmentDialogFragment.show(getFragmentManager(), "dialog");
                isDialogShowing = true;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }
    }

    @Override
    public void onCompleteAction(ArrayList<MobcastComment> mDiscussionForumDataList, int comingFrom, int comingFromVarient, boolean clearOldData) {
        // Called by ContentRequester when loadComments passed this activity as the listener. It
        // first dismisses the loader and the refresh spinner whether or not the page has items.
        try {

            AppLogger.log(TAG, " DiscussionForumItem Count : " + mDiscussionForumDataList.size());
            AppLogger.log(TAG, " onCompleteAction comingFrom:" + comingFrom + " comingFromVarient:" + comingFromVarient + " clearOldData:" + clearOldData);
            AppUtils2.dismissLoader();
            swipeRefresh.setRefreshing(false);

            // New replies are merged into the shown list without duplicates, and more may follow.
            // An empty page ends the paging and asks the adapter to refresh.
            if (mDiscussionForumDataList.size() > 0) {
                if (adapter != null) {
                    for (int i = 0; i < mDiscussionForumDataList.size(); i++) {
                        // Duplicates are judged by replies.contains, which means by
                        // MobcastComment.equals.
                        if (!replies.contains(mDiscussionForumDataList.get(i)))
                            replies.add(mDiscussionForumDataList.get(i));
                    }
                    adapter.setHasMore(true);
                    adapter.setItems(replies);
                }
            } else {
                adapter.setHasMore(false);
                adapter.refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemUpdated(DiscussionForumItem discussionForumItem, int Position) {
        discussionItem.setIsLiked(String.valueOf(discussionForumItem.getIsLiked()));
        discussionItem.setLikeCount(discussionForumItem.getLikeCount());
        discussionItem.setReplyCount(discussionForumItem.getReplyCount());
    }

    public void goForLoadMoreDatabaseData(ArrayList<MobcastComment> list, boolean clearOldData, boolean isShowProgressDialog) {
        // Entry point for paging. It always asks for a non-refresh load and for completion to be
        // sent to onCompleteAction.
        AppLogger.log(TAG, " goForLoadMoreDatabaseData al:" + list.size() + " clearOldData:" + clearOldData + " isShowProgressDialog:" + isShowProgressDialog);
        loadComments(list, clearOldData, false, isShowProgressDialog, true);
    }

    public final void loadComments(ArrayList<MobcastComment> list, boolean clearOldData, boolean isRefresh, boolean isShowProgressDialog, boolean notifyCompletion) {
        // a longer list than the one shown replaces it
        if (list.size() > replies.size()) {
            clearOldData = true;
        }
        // The passed list replaces replies only when clearing. Otherwise it is ignored here, and
        // new items are merged later in onCompleteAction.
        if (clearOldData) {
            replies.clear();
            replies.addAll(list);
        }
        String firstEntryId;
        String lastEntryId;
        String toEntryId;
        if (replies.size() > 0) {
            firstEntryId = "" + replies.get(0).getEntryID();
            lastEntryId = "" + replies.get(replies.size() - 1).getEntryID();
            toEntryId = lastEntryId;
        } else {
            lastEntryId = "";
            firstEntryId = "";
            toEntryId = "";
        }
        AppLogger.log(TAG, firstEntryId);
        AppLogger.log(TAG, toEntryId);
        AppLogger.log(TAG, lastEntryId);
        // With no replies there is no last entry id to page from, so no request is sent.
        if (TextUtils.isEmpty(lastEntryId)) {
            return;
        }
        ContentRequester.getInstance().requestDiscussionForumComments(this, currentBroadcastId, lastEntryId, isRefresh, firstEntryId, toEntryId, isShowProgressDialog, isRefresh ? "Refreshing..." : "Loading...", notifyCompletion ? this : null, clearOldData);
    }

    /**
     * Holds the activity passed to its constructor, or the host activity when recreated, and builds
     * its dialog through that activity's buildAttachmentDialog.
     */
    public static class AttachmentDialogFragment extends DialogFragment {
        /**
         * The activity that builds and owns the dialog. It is null after the framework recreates
         * the fragment through the no-argument constructor, until onCreateDialog fills it.
         */
        public DiscussionForumDetailsActivity mComposeCommentActivity;

        /**
         * Needed by the framework to recreate the fragment.
         */
        public AttachmentDialogFragment() {
            super();
        }

        public AttachmentDialogFragment(DiscussionForumDetailsActivity discussionForumDetailsActivity) {
            super();
            mComposeCommentActivity = discussionForumDetailsActivity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // After recreation, the fragment registers itself with the host and sets the flag, so
            // showAttachmentOptions and the open* methods find it again.
            if (mComposeCommentActivity == null) {
                mComposeCommentActivity = (DiscussionForumDetailsActivity) getActivity();
                mComposeCommentActivity.attachmentDialogFragment = this;
                mComposeCommentActivity.isDialogShowing = true;
            }
            return mComposeCommentActivity.buildAttachmentDialog(savedInstanceState);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Reopens the guard so the attach button can show a new dialog.
            mComposeCommentActivity.isDialogShowing = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may run while this activity is destroyed, so its output URI and path are
        // kept for the 2001 result.
        outState.putParcelable("file_uri", photoUri);
        outState.putString("file_path", photoPath);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target saved in onSaveInstanceState, so the 2001 branch resolves the
        // photo even if the activity was recreated while the camera ran.
        photoUri = savedInstanceState.getParcelable("file_uri");
        photoPath = savedInstanceState.getString("file_path");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.log(TAG, ">>>>>>>>>>>>>>>>>>>>> " + requestCode + "   >>>>>>>>>>>   " + resultCode + " >>>>>>>>>> ");
        try {
            // Emptied before the result is examined, so at most one attachment is held afterwards.
            arrayList.clear();
            if (resultCode == RESULT_OK) {
                String mPicturePath = "";
                String mFormateForType = "";
                Uri mSelectedImageUri = null;
                if (requestCode == 1001 || requestCode == 1002) {

                    mSelectedImageUri = data.getData();
                    // AppUtils.requiresPathResolution decides which helper turns the picked URI
                    // into a file path; only getPathForAndroid is told whether to expect an image
                    // or a video.
                    if (AppUtils.requiresPathResolution()) {
                        if (requestCode == 1002) {
                            mFormateForType = "video";
                        } else if (requestCode == 1001) {
                            mFormateForType = "image";
                        }
                        mPicturePath = AppUtils2.getPathForAndroid(mSelectedImageUri, mFormateForType);
                    } else {
                        mPicturePath = AppUtils2.getFilePathFromUri(mSelectedImageUri);
                    }
                    // The extension is the text after the last dot. "/d/IMG_1.jpg" gives "jpg". A
                    // path with no dot makes lastIndexOf return -1, so the whole path is used.
                    String ext = mPicturePath.substring(mPicturePath.lastIndexOf(".") + 1, mPicturePath.length());


                    if (!TextUtils.isEmpty(mPicturePath)) {
                        File file = new File(mPicturePath);
                        // An empty file is rejected with an alert and nothing is added. This check
                        // exists only for the picker results.
                        if (file.length() > 0) {
                            Capture capture = new Capture();
                            capture.setmFilePath(mPicturePath);
                            capture.setmFileSize(AppUtils2.formatFileSize(file.length()));
                            capture.setmFileThumbnailPath(ext);
                            arrayList.add(capture);
                        } else {
                            AppUtils.showAlert(DiscussionForumDetailsActivity.this, getString(R.string.invalid_file_selected));
                        }
                    }

                } else if (requestCode == 2002) {
                    if (data != null) {
                        mPicturePath = AppUtils2.getFilePathFromUri(data.getData());
                        if (!TextUtils.isEmpty(mPicturePath)) {
                            String ext = mPicturePath.substring(mPicturePath.lastIndexOf(".") + 1, mPicturePath.length());

                            Capture capture = new Capture();
                            capture.setmFilePath(mPicturePath);
                            capture.setmFileSize(AppUtils2.formatFileSize((new File(mPicturePath)).length()));
                            capture.setmFileThumbnailPath(ext);
                            arrayList.add(capture);

                        }
                    }
                } else if (requestCode == 2001) {
                    // When openCamera built a FileProvider URI, the saved absolute photoPath
                    // replaces the path resolved from photoUri.
                    mPicturePath = AppUtils2.getFilePathFromUri(photoUri);
                    if (AppUtils.requiresFileProvider()) {
                        mPicturePath = photoPath;
                    }

                    String ext = mPicturePath.substring(mPicturePath.lastIndexOf(".") + 1, mPicturePath.length());
                    AppLogger.log(TAG, "mPicturePath" + mPicturePath);
                    if (!TextUtils.isEmpty(mPicturePath)) {
                        Capture capture = new Capture();
                        capture.setmFilePath(mPicturePath);
                        capture.setmFileSize(AppUtils2.formatFileSize((new File(mPicturePath)).length()));
                        capture.setmFileThumbnailPath(ext);
                        arrayList.add(capture);
                    }
                }
                // Runs for every successful result, even when nothing was added, so the composer
                // always matches arrayList.
                updatePreview();

            }
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }
    }

    public final void updatePreview() {
        // Shows the first attachment and locks the composer to it, or restores the empty composer.
        // The size is rounded at each step: 3,670,016 bytes / 1024 = 3584.00 KB, and / 1024 = 3.50
        // MB. Against a 3 MB limit this is too large, so the warning is shown and send is
        // disabled.
        if (arrayList.size() > 0) {
            Capture capture = arrayList.get(0);
            String filePath = capture.getmFilePath();
            String thumbnailPath = capture.getmFileThumbnailPath();
            AppLogger.log(TAG, filePath);
            AppLogger.log(TAG, thumbnailPath);
            File fileSize = new File(filePath);
            double fileSizeInKB = (double) fileSize.length() / (1024);
            // Locale.ENGLISH keeps the decimal point a dot, so parseDouble accepts the formatted
            // text.
            fileSizeInKB = Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", fileSizeInKB));
            double fileSizeInMB = fileSizeInKB / 1024;
            fileSizeInMB = Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", fileSizeInMB));

            // Only jpg, jpeg and png are treated as images. Any other extension goes to the video
            // thumbnail branch.
            if (thumbnailPath.equalsIgnoreCase("jpg") || thumbnailPath.equalsIgnoreCase("jpeg") || thumbnailPath.equalsIgnoreCase("png")) {
                String picturePath = capture.getmFilePath();
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // A sample size of 8 decodes at one eighth of the width and height, which is
                // enough for the small preview and uses far less memory.
                bmOptions.inSampleSize = 8;
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath, bmOptions);
                Bitmap bmpOut = correctOrientation(picturePath, bitmap);

                previewImageView.setImageBitmap(bmpOut);

                // The check runs only when a limit is set. A limit of 0 always allows sending.
                if (mImageMaxSize > 0 && (fileSizeInMB > Double.valueOf(mImageMaxSize))) {
                    maxSize.setText(LanguagesKeySet.getInstance().getApp_discussion_forum_max_upload_file_size_limit_exceeded("Sorry, image size exceeds " + mImageMaxSize + " MB"));
                    sendImageView.setImageResource(R.mipmap.insignia_send_request_disable);
                    sendImageView.setEnabled(false);
                } else {
                    maxSize.setText("");
                    sendImageView.setImageResource(R.mipmap.insignia_send_request);
                    sendImageView.setEnabled(true);
                }
            } else {
                // Makes a small frame thumbnail from the file for the preview.
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);

                previewImageView.setImageBitmap(thumb);

                if (mVideoMaxSize > 0 && (fileSizeInMB > Double.valueOf(mVideoMaxSize))) {
                    maxSize.setText(LanguagesKeySet.getInstance().getApp_discussion_forum_max_upload_file_size_limit_exceeded("Sorry, video size exceeds " + mVideoMaxSize + " MB"));
                    sendImageView.setImageResource(R.mipmap.insignia_send_request_disable);
                    sendImageView.setEnabled(false);
                } else {
                    maxSize.setText("");
                    sendImageView.setImageResource(R.mipmap.insignia_send_request);
                    sendImageView.setEnabled(true);
                }
            }
            removeAttachment.setVisibility(View.VISIBLE);
            previewImageView.setVisibility(View.VISIBLE);
            addAttachment.setImageResource(R.mipmap.insignia_attach_enable);
            // Removing the listener stops a second attachment from being picked. The remove
            // button, through updatePreview, and handleUploadResult put the listener back.
            addAttachment.setOnClickListener(null);
        } else {
            removeAttachment.setVisibility(View.GONE);
            previewImageView.setVisibility(View.GONE);
            previewImageView.setImageResource(R.mipmap.insignia_not_available);
            addAttachment.setImageResource(R.mipmap.insignia_attach);
            maxSize.setText("");
            sendImageView.setImageResource(R.mipmap.insignia_send_request);
            sendImageView.setEnabled(true);

            addAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAttachmentOptions();
                }
            });
        }
    }

    /**
     * Uploads one reply. onPreExecute shows a 0–100 progress dialog, doInBackground posts the
     * multipart body, onProgressUpdate moves the bar, and onPostExecute dismisses the dialog and
     * hands the response to handleUploadResult or shows the server's error. It reads arrayList and
     * moduleId from the activity on the background thread, so they should not change while it
     * runs.
     */
    public class CommentUploadTask extends AsyncTask<Void, Integer, String> {
        public ProgressDialog progressDialog;
        public String broadcastId;
        public String replyText;
        public String response;
        public String errorMessage = "";
        /**
         * Starts true and is replaced by the isSuccessResponse result in doInBackground.
         */
        public boolean success = true;
        /**
         * Total body size, set just before the request runs. The progress listener divides by it.
         */
        public long contentLength;

        public CommentUploadTask(String broadcastId, String replyText) {
            this.broadcastId = broadcastId;
            this.replyText = replyText;
        }

        @Override
        public String doInBackground(Void... params) {
            try {
                // uploadComment returns either the server body or a built error response, so
                // isSuccessResponse always has text to judge.
                response = uploadComment();
                success = AppUtils2.isSuccessResponse(response);
                return response;
            } catch (Exception e) {
                AppLogger.logException(TAG,  e);
                return null;
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                if (progressDialog != null)
                    progressDialog.dismiss();
                if (success == true) {
                    // The response field holds the same text doInBackground returned.
                    handleUploadResult(response);
                } else {
                    errorMessage = AppUtils2.getResponseMessage(response);
                    AppUtils.showMessage(DiscussionForumDetailsActivity.this, errorMessage);
                }
            } catch (Exception e) {
                AppLogger.logException(TAG,  e);
            }

        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            AppLogger.log("progress", ": " + progress[0]);
            // The dialog is created in onPreExecute, which runs before any progress can be
            // published.
            progressDialog.setProgress(progress[0]);
        }

        public final String uploadComment() {
            // Builds a multipart POST with ModuleID, EmployeeID, BroadcastID and a UTF-8 Reply
            // part, plus one "File" part per attachment. Images go through compressImage, and the
            // original file is sent when that returns null. Only a 200 response keeps its body.
            // Any other status, or an exception, ends in a built "try again" error response.
            try {
                HttpClient httpclient;
                HttpPost httppost;
                String responseString = null;

                BasicHttpParams httpParams = new BasicHttpParams();
                // 60 × 1000 × 60 = 3,600,000 ms, so the connection timeout is one hour.
                HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000 * 60);
                httpclient = new DefaultHttpClient(httpParams);
                httppost = new HttpPost(ServerApi.resolveUrl("https://api.example/api/discussion-forum/reply/create"));
                // Headers carry the stored bearer token and fixed application id, version and
                // platform values.
                httppost.addHeader("Authorization", ("Bearer " + ApplicationLoader.getInstance().getPreferences().getAuthorizationToken()));
                httppost.addHeader("ApplicationID", "com.example.app");
                httppost.addHeader("ApplicationVersion", "1.0.1");
                httppost.addHeader("Platform", "Android");
                ProgressMultipartEntity meb = new ProgressMultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"),
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long totalWritten) {

                                // Float division keeps the fraction. 512,000 written of 2,048,000
                                // gives 0.25 × 100 = 25. Integer division would give 0 until the
                                // very end.
                                int percent = (int) (((float) totalWritten / contentLength) * 100);
                                publishProgress(percent);

                            }
                        });
                try {
                    meb.addPart("ModuleID", new StringBody(moduleId));
                    meb.addPart("EmployeeID", new StringBody(ApplicationLoader.getInstance().getPreferences().getUserEmployeeId()));
                    meb.addPart("BroadcastID", new StringBody(broadcastId));
                    meb.addPart("Reply", new StringBody(replyText, Charset.forName("UTF-8")));

                    for (int mImageCount = 0; mImageCount < arrayList.size(); mImageCount++) {
                        File sourceImageFile = new File(arrayList.get(mImageCount).getmFilePath());
                        String thumbnailPath = arrayList.get(mImageCount).getmFileThumbnailPath();
                        if (thumbnailPath.equalsIgnoreCase("jpg") || thumbnailPath.equalsIgnoreCase("jpeg") || thumbnailPath.equalsIgnoreCase("png")) {
                            File compressedImageFile = compressImage(sourceImageFile, DiscussionForumDetailsActivity.this);
                            if (compressedImageFile != null) {
                                meb.addPart("File", new FileBody(compressedImageFile));
                            } else {
                                meb.addPart("File", new FileBody(sourceImageFile));
                            }
                        } else {
                            meb.addPart("File", new FileBody(sourceImageFile));
                        }
                    }

                    // Measured after every part is added and before execute, so progress
                    // percentages are taken against the full body.
                    contentLength = meb.getContentLength();
                    httppost.setEntity(meb);
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity r_entity = response.getEntity();

                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == 200) { // Server response
                        responseString = EntityUtils.toString(r_entity);
                    }

                } catch (ClientProtocolException e) {
                    AppLogger.logException(TAG,  e);
                } catch (IOException e) {
                    AppLogger.logException(TAG,  e);
                } catch (Exception e) {
                    AppLogger.logException(TAG,  e);
                } finally {
                    // The connection manager is shut down whether or not the request succeeded.
                    httpclient.getConnectionManager().shutdown();
                }

                AppLogger.log(TAG, "Response:: " + responseString);
                // An empty body, or a non-200 status that left it null, becomes the localized
                // error JSON.
                if (!TextUtils.isEmpty(responseString)) {
                    return responseString;
                } else {
                    return ErrorMessageHelper.buildErrorResponse(LanguagesKeySet.getInstance().getApp_please_try_again_in_few_minutes(ApplicationLoader.getAppContext().getResources()
                            .getString(R.string.please_try_again_in_few_minutes))).toString();
                }
            } catch (Exception e1) {
                return ErrorMessageHelper.buildErrorResponse(LanguagesKeySet.getInstance().getApp_please_try_again_in_few_minutes(ApplicationLoader.getAppContext().getResources()
                        .getString(R.string.please_try_again_in_few_minutes))).toString();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user stays on it until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(DiscussionForumDetailsActivity.this);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(LanguagesKeySet.getInstance().getApp_loader_submitting(DiscussionForumDetailsActivity.this.getString(R.string.submitting)));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public final void postComment(String msg) {
        // Checks the network first and otherwise only shows a toast. When supported, the task runs
        // on AsyncTask.THREAD_POOL_EXECUTOR so it does not wait behind other serially run tasks.
        // The three nulls fill the Void varargs. The topic id comes from discussionItem, so the
        // topic must be loaded.
        try {
            if (AppUtils2.isNetworkAvailable()) {
                AppUtils.hideKeyboard(editComment);
                if (AppUtils.supportsThreadPoolExecutor()) {
                    new CommentUploadTask(discussionItem.getBroadcastID(), msg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            null, null, null);
                } else {
                    new CommentUploadTask(discussionItem.getBroadcastID(), msg).execute();
                }
            } else {
                Toast.makeText(this, LanguagesKeySet.getInstance().getApp_check_your_internet_connection(getString(R.string.check_your_internet_connection)), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }
    }

    public final void handleUploadResult(String response) {
        // An empty response changes nothing. Otherwise the composer is reset first, with the
        // attachments dropped, the text cleared, the preview hidden and the attach button
        // re-enabled, and only then is the response parsed.
        try {
            if (TextUtils.isEmpty(response))
                return;

            arrayList.clear();
            editComment.setText("");
            removeAttachment.setVisibility(View.GONE);
            previewImageView.setVisibility(View.GONE);
            addAttachment.setImageResource(R.mipmap.insignia_attach);
            addAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAttachmentOptions();
                }
            });
            AppUtils2.dismissLoader();
            try {

                JsonObject jsonObject = new JsonObject();
                JsonParser parser = new JsonParser();

                try {
                    JsonObject object = parser.parse(response).getAsJsonObject();
                    // Only an object-valued "data" field is used. Otherwise the empty object is
                    // kept and still passed to dataSetter.
                    if (object.has("data") && !object.get("data").isJsonNull() && object.get("data").isJsonObject())
                        jsonObject = object.get("data").getAsJsonObject();
                } catch (Exception e) {
                    AppLogger.logException(TAG,  e);
                }
                try {
                    // The list is scrolled to the top before the new reply is added.
                    recyclerView.scrollToPosition(0);
                } catch (Exception e) {
                    AppLogger.logException(TAG,  e);
                }
                try {
                    AppLogger.log(TAG, jsonObject.toString());
                    MobcastComment comments = new MobcastComment();
                    // The new reply is built from the server's data object and given to the
                    // adapter directly; the replies list is not changed here.
                    comments.dataSetter(jsonObject);
                    adapter.addComment(comments);


                } catch (Exception e) {
                    AppLogger.logException(TAG,  e);
                }
            } catch (Exception e) {
                AppLogger.logException(TAG,  e);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }
    }

    public final void fetchTopic() {
        // Reads the module row from the local provider first, then requests the topic for this
        // employee and the intent's topic id, with a "Loading..." loader.
        loadModuleConfig(moduleId);
        String url = "https://api.example/api/discussion-forum/topic/" + ApplicationLoader.getInstance().getPreferences().getUserEmployeeId() + "/" + broadcastId;
        ContentRequester.getInstance().sendRequest(this, 0, url, "{}", true, "Loading...", new ResponseListener() {
            @Override
            public void onFailureResponse(String response) {
                AppUtils2.dismissLoader();
                String message = AppUtils2.getResponseMessage(response);
                AppUtils.showMessage(DiscussionForumDetailsActivity.this, message);
            }

            @Override
            public void onSuccessResponse(String response) {
                // A response that is not a success only dismisses the loader.
                if (AppUtils2.isSuccessResponse(response)) {
                    ApiResponse apiResponse = new ApiResponse();
                    apiResponse.dataSetter(new JsonParser().parse(response).getAsJsonObject());
                    try {
                        // The data field is a string that is parsed again as a JSON array.
                        JsonArray array = new JsonParser().parse(apiResponse.getData()).getAsJsonArray();
                        for (int i = 0; i < array.size(); i++) {
                            JsonObject jsonObject = array.get(i).getAsJsonObject();
                            // Each element replaces discussionItem and rebuilds the screen, so
                            // with several elements the last one stays shown.
                            discussionItem = new DiscussionForumItem();
                            discussionItem.dataSetter(jsonObject);
                            setupScreen();
                        }
                    } catch (Exception e) {
                        AppLogger.logException(TAG,  e);
                    }
                }
                AppUtils2.dismissLoader();
            }

        });


    }
    public final void loadModuleConfig (String moduleId){
        // Copies the first row matching the module id into moduleConfig. When no row exists, the
        // fields keep their previous values. Reading "_module_unread" as an int throws on
        // non-numeric text; that is logged, and the fields set before it stay set. The UI type is
        // always set to "LIST". The cursor is closed in the finally block on every path.
        try {
            String selectionClause = "_module_id=?";
            String[] selectionArgs = {moduleId};
            String sortOrder = "_module_id ASC";
            Cursor mCursor = getContentResolver().query(ModuleContract.CONTENT_URI, null, selectionClause, selectionArgs, sortOrder);
            try {
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                moduleConfig.setmModuleID(mCursor.getString(mCursor.getColumnIndex("_module_id")));
                moduleConfig.setmIconURL(mCursor.getString(mCursor.getColumnIndex("_module_icon_url")));
                moduleConfig.setmIconPath(mCursor.getString(mCursor.getColumnIndex("_module_icon_path")));
                moduleConfig.setmColor(mCursor.getString(mCursor.getColumnIndex("_module_color")));
                moduleConfig.setmClientName(mCursor.getString(mCursor.getColumnIndex("_module_client_name")));
                moduleConfig.setIsTagListEnabled(mCursor.getString(mCursor.getColumnIndex("_module_is_tag_list_enabled")));
                moduleConfig.setmName(mCursor.getString(mCursor.getColumnIndex("_module_name")));
                moduleConfig.setmPriority(mCursor.getString(mCursor.getColumnIndex("_module_priority")));
                moduleConfig.setmGroupId(mCursor.getString(mCursor.getColumnIndex("_module_group_id")));
                moduleConfig.setmGroupType(mCursor.getString(mCursor.getColumnIndex("_module_group_type")));
                moduleConfig.setIsFilterEnabled(mCursor.getString(mCursor.getColumnIndex("_module_is_filter_enabled")));
                moduleConfig.setIsHidden(mCursor.getString(mCursor.getColumnIndex("_module_is_hidden")));
                moduleConfig.setBroadcastTags(mCursor.getString(mCursor.getColumnIndex("_module_broadcast_tags")));
                moduleConfig.setmUnread(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("_module_unread"))));
                moduleConfig.setmUiType("LIST");
            }
            } finally {
                if (mCursor != null)
                    mCursor.close();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }
    }

    public final void readIntentExtras() {
        // Reads the extras. With a module id, it also loads the four upload limits for that
        // module. The title, tag list and topic object are read only when not opened from a
        // notification; from a notification it starts fetchTopic instead.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                try {
                    isFromNotification = intent.getBooleanExtra("isFromNotification",false);
                    if (intent.hasExtra("moduleId")) {
                        moduleId = intent.getStringExtra("moduleId");
                        AppLogger.log(TAG, "mModuleId : " + moduleId);
                        mImageMaxSize = ApplicationLoader.getInstance().getPreferences().getImageUploadLimit(moduleId);
                        mVideoMaxSize = ApplicationLoader.getInstance().getPreferences().getVideoUploadLimit(moduleId);
                        mDocumentMaxSize = ApplicationLoader.getInstance().getPreferences().getDocumentUploadLimit(moduleId);
                        mAttachmentMaxSize = ApplicationLoader.getInstance().getPreferences().getMaxAttachmentSizeMb(moduleId);
                    }

                    if (intent.hasExtra("id")) {
                        broadcastId = intent.getStringExtra("id");
                        AppLogger.log(TAG, "mId : " + broadcastId);
                    }

                    if(!isFromNotification) {
                        if (intent.hasExtra("title")) {
                            title = intent.getStringExtra("title");
                            AppLogger.log(TAG, "mTitle : " + title);
                        }

                        if (intent.hasExtra("TagList")) {
                            tagList = intent.getStringExtra("TagList");
                            AppLogger.log(TAG, "mTagList : " + tagList);
                        }
                        if (intent.hasExtra("object")) {
                            discussionItem = intent.getParcelableExtra("object");
                        }
                    }else{
                        fetchTopic();
                    }

                } catch (Exception e) {
                    AppLogger.logException(TAG,  e);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }
    }

    public static File createImageFile() {
        // Creates the output file under the public Pictures directory, inside the app's image
        // folder, making the folder first when needed. Returns null when the folder can't be made.
        // The name is "IMG_" plus a timestamp to the second plus ".jpg", so two calls within the
        // same second give the same name.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppConstants.IMAGE_DIRECTORY_NAME);
        String mFolder = AppConstants.IMAGE_DIRECTORY_NAME;

        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                Log.d(TAG, "Oops! Failed create " + mFolder + " directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(folder.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    public final void requestPermissions() {
        // Acts only where AppUtils says runtime permissions are needed. Which storage permission
        // is asked for depends on AppUtils.usesReadExternalStorage. It first asks for storage and
        // camera together when both are missing, then for each one that is still not granted, so
        // one call can issue up to three requests, all with code 1234.
        try {
            if (AppUtils.isRuntimePermissionRequired() == true) {
                if (AppUtils.usesReadExternalStorage() == true) {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA}, 1234);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA}, 1234);
                    }
                }
                if (AppUtils.usesReadExternalStorage() == true) {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 1234);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 1234);
                    }
                }
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA
                    }, 1234);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }

    }

    public final AttachmentDialog buildAttachmentDialog(Bundle savedInstanceState) {
            // Builds the attachment menu from its resource. Items 0–3 are take photo, photo from
            // gallery, take video and video from gallery; the listeners below rely on that order.
            // When the role flag is "1" and a limit is set, the labels get a "(Max N MB)" suffix,
            // with the limit cast to int. Every label is colored dark gray across its whole
            // length.
            AttachmentDialog.AttachmentDialogBuilder builder2 = new AttachmentDialog.AttachmentDialogBuilder(this)
                    .setIcon(null)
                    .setTitle(LanguagesKeySet.getInstance().getApp_discussion_forum_choose_option("Choose Attachment Source"))
                    .setMenu(R.menu.menu_glide_main);
        AttachmentDialog dialogs = builder2.build();
        try {

            Menu menu = dialogs.getMenu();

            String mImageUpload = LanguagesKeySet.getInstance().getApp_discussion_forum_take_a_photo(getResources().getString(R.string.app_discussion_photo));
            String mAppUploadPhotofromgallery = LanguagesKeySet.getInstance().getApp_discussion_forum_upload_photo_from_gallery(getResources().getString(R.string.app_discussion_upload_photo_from_gallery));
            if (ApplicationLoader.getInstance().getPreferences().getRoleFlag().equalsIgnoreCase("1") && mImageMaxSize > 0) {
                mImageUpload = mImageUpload + " " + "(Max " + (int) mImageMaxSize + " MB)";
                mAppUploadPhotofromgallery = mAppUploadPhotofromgallery + " " + "(Max " + (int) mImageMaxSize + " MB)";
            }
            Spannable takePhotoSpan = new SpannableString(mImageUpload);
            Spannable uploadPhotoSpan = new SpannableString(mAppUploadPhotofromgallery);
            String mAppVideoUpload = LanguagesKeySet.getInstance().getApp_discussion_forum_take_a_video(getResources().getString(R.string.app_discussion_video));
            String mAppVideoUploadfromgallery = LanguagesKeySet.getInstance().getApp_discussion_forum_upload_video_from_gallery(getResources().getString(R.string.app_discussion_upload_video_from_gallery));
            if (ApplicationLoader.getInstance().getPreferences().getRoleFlag().equalsIgnoreCase("1") && mVideoMaxSize > 0) {
                mAppVideoUpload = mAppVideoUpload + " " + "(Max " + (int) mVideoMaxSize + " MB)";
                mAppVideoUploadfromgallery = mAppVideoUploadfromgallery + " " + "(Max " + (int) mVideoMaxSize + " MB)";
            }
            Spannable takeVideoSpan = new SpannableString(mAppVideoUpload);
            Spannable uploadVideoSpan = new SpannableString(mAppVideoUploadfromgallery);
            takePhotoSpan.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, takePhotoSpan.length(), 0);
            uploadPhotoSpan.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, uploadPhotoSpan.length(), 0);
            takeVideoSpan.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, takeVideoSpan.length(), 0);
            uploadVideoSpan.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, uploadVideoSpan.length(), 0);
            menu.getItem(0).setTitle(takePhotoSpan);
            menu.getItem(1).setTitle(uploadPhotoSpan);
            menu.getItem(2).setTitle(takeVideoSpan);
            menu.getItem(3).setTitle(uploadVideoSpan);

            dialogs.setCanceledOnTouchOutside(true);
            dialogs.setFullWidth(true);
            dialogs.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AppLogger.log(TAG, "onDismiss() called.");
                }
            });

            // Without the camera permission, this only asks for it. The camera opens on a later
            // tap once the permission is held.
            menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (ContextCompat.checkSelfPermission(DiscussionForumDetailsActivity.this, android.Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(DiscussionForumDetailsActivity.this,
                                new String[]{
                                        Manifest.permission.CAMERA}, cameraRequestCode);
                    } else
                        openCamera();
                    return true;
                }
            });
            menu.getItem(1).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // From Android R on, read access is checked and a missing permission goes
                    // through requestPermissions. Older versions ask for write access with code
                    // 1014.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (ContextCompat.checkSelfPermission(DiscussionForumDetailsActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions();
                        } else
                            openImagePicker();

                    } else {
                        if ((ContextCompat.checkSelfPermission(DiscussionForumDetailsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED)) {
                            ActivityCompat.requestPermissions(DiscussionForumDetailsActivity.this,
                                    new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1014);
                        } else
                            openImagePicker();
                    }
                    return true;
                }
            });
            menu.getItem(2).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (ContextCompat.checkSelfPermission(DiscussionForumDetailsActivity.this, android.Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(DiscussionForumDetailsActivity.this,
                                new String[]{
                                        Manifest.permission.CAMERA}, cameraRequestCode);
                    } else
                        openVideoCapture();
                    return true;
                }
            });

            menu.getItem(3).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    // Same permission split as the gallery photo item, but it opens the video
                    // picker.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (ContextCompat.checkSelfPermission(DiscussionForumDetailsActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions();
                        } else
                            openVideoPicker();

                    } else {
                        if (ContextCompat.checkSelfPermission(DiscussionForumDetailsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(DiscussionForumDetailsActivity.this,
                                    new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1014);
                        } else
                            openVideoPicker();
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }
        return dialogs;
    }

    public final void openCamera() {
        // Before launch, it creates the output file and stores photoPath and photoUri, so
        // onSaveInstanceState can keep them while the camera runs. A FileProvider content URI is
        // used where AppUtils requires it, and a plain file URI otherwise. EXTRA_OUTPUT makes the
        // camera write the full image there, and result 2001 reads it back.
        try {
            if(!AppUtils.isRuntimePermissionRequired() || ContextCompat.checkSelfPermission(DiscussionForumDetailsActivity.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File imageFile = createImageFile();
                photoPath = imageFile.getAbsolutePath();
                if (AppUtils.requiresFileProvider()) {
                    photoUri = FileProvider.getUriForFile(DiscussionForumDetailsActivity.this, "com.example.app", imageFile);
                } else {
                    photoUri = Uri.fromFile(imageFile);
                }
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, 2001);
                attachmentDialogFragment.dismiss();
                isDialogShowing = false;
            }else{
                requestPermissions();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }
    }

    public final void openImagePicker() {
        // Uses ACTION_GET_CONTENT from Android R on and ACTION_PICK before that, limited to
        // images. The result arrives as request code 1001.
        try {
            Intent intent=null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
            }else {
                intent = new Intent(Intent.ACTION_PICK);
            }
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, 1001);

            attachmentDialogFragment.dismiss();
            isDialogShowing = false;
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }
    }

    public final void openVideoCapture() {
        // The capture starts only when some app can handle it, but the dialog is dismissed in
        // either case. The result arrives as request code 2002, with the clip's URI in the result
        // data.
        try {
            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takeVideoIntent, 2002);
            }
            attachmentDialogFragment.dismiss();
            isDialogShowing = false;
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }
    }

    public final void openVideoPicker() {
        // Uses ACTION_GET_CONTENT from Android R on and ACTION_OPEN_DOCUMENT before that, limited
        // to openable video. The result arrives as request code 1002.
        try {
            Intent intent=null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
            }else {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            }
            intent.setType("video/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, 1002);
            attachmentDialogFragment.dismiss();
            isDialogShowing = false;
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }
    }
    public final Bitmap correctOrientation(String photoPath, Bitmap bmp) {
        // Reads the EXIF orientation tag, defaulting to 1, and maps it to an angle. Tag 6 gives
        // 90, so the preview becomes a copy rotated 90 degrees with filtering on. Any exception,
        // such as unreadable EXIF, returns the bitmap as decoded.
        try {

            ExifInterface exif = new ExifInterface(photoPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

            int rotationAngle = 0;

            rotationAngle = exifToRotation(orientation);
            Matrix matrix = new Matrix();
            // Only tag 0 returns the bitmap as decoded. Any other tag, even 1 with an angle of 0,
            // builds a new rotated bitmap for the preview; the file at photoPath stays as it is.
            if (orientation == 0) {
                return bmp;
            } else {
                matrix.preRotate(rotationAngle);
            }

            Bitmap bmpOut = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

            if (bmpOut != null) {
                bmp = bmpOut;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG,  e);
        }
        return bmp;
    }
    public final int exifToRotation(int orientation) {

        if (orientation == 6) {
            return 90;
        } else if (orientation == 3) {
            return 180;
        } else if (orientation == 8) {
            return 270;
        }
        return 0;
    }

    public final void saveBitmap(String photoPath, Bitmap bmpOut) {

        try {
            File file = new File(photoPath);

            String filePath = file.getAbsolutePath();

            file = new File(filePath);
            FileOutputStream fOut = new FileOutputStream(file);

            // Whatever the source format was, the file is written back as JPEG at quality 90.
            bmpOut.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
