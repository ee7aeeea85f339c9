/*
 * Plays one video full screen with ExoPlayer, from the local file at the "path" extra when it
 * exists and from the "filelink" URL otherwise. onCreate first downloads the file when the local
 * copy is missing and plays it once the download succeeds. When the file is already present it
 * either offers to resume from a position saved in preferences under fileId or starts from zero.
 * The player is rebuilt after each release: releasePlayer stores the position and bumps
 * pauseCount, and onResume uses both to restart where playback stopped. Reaching the ended state
 * runs onPlaybackEnded once, which marks the file read, records the view action, clears the saved
 * position and may reveal the Next button. Seek controls stay disabled throughout whenever the
 * "ishideseekbar" extra is true.
 */
package com.application.ui.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.application.R;

import com.application.beans.Actions;
import com.application.beans.Course;
import com.application.beans.FileInfo;
import com.application.beans.LanguagesKeySet;
import com.application.beans.MixPanel;
import com.application.beans.Universal;
import com.application.ui.view.ProgressWheel;
import com.application.utils.ApplicationLoader;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.util.ArrayList;

import unnamed.UniversalContentFetcher;
import unnamed.AppUtils;
import unnamed.PermissionHelper;
import unnamed.AppUtils2;
import unnamed.FileInfoContract;
import unnamed.NextCourseLauncher;
import unnamed.DataCleaner;
import unnamed.SnackbarType;
import unnamed.AppLogger;
import unnamed.CertificateDownloadTask;

public class VideoFullScreenActivity extends TypefaceActivity implements PermissionHelper.OnPermissionCallback {

    /**
     * Used as the log tag and also handed to the download task.
     */
    private static final String TAG = VideoFullScreenActivity.class.getSimpleName();

    private SimpleExoPlayer player;
    private PlayerView playerView;
    private LinearLayout controlsLayout,bottomlayout;
    private Intent intent;
    private FrameLayout mainFrame;
    private ArrayList<Course> courserlist;
    /**
     * showNext starts as "1", which lets onPlaybackEnded reveal the Next button; an "isShowNext"
     * extra of "0" hides it instead.
     */
    private String path, moduleId, showNext = "1", fileLink, contentId, category, fileSize;
    private int position;
    /**
     * Position at the end of playback plus 1000 ms, kept only for the view records and analytics;
     * the start position lives in playbackpos.
     */
    private long playbackPosition;
    /**
     * Starts at 1 and releasePlayer raises it, so onResume rebuilds the player only after a
     * release and then resets it to 1. The first onResume after onCreate sees 1 and does nothing,
     * because onCreate's own flow starts playback.
     */
    private int pauseCount = 1;
    /**
     * Window index saved on release and passed back to seekTo together with playbackpos.
     */
    private int currentWindow = 0;
    /**
     * isCompleted makes onPlaybackEnded run once and stops releasePlayer from saving a position
     * after the end; resume decides whether the resume dialog is offered.
     */
    private boolean isSequential, hideSeekbar = false, isRead = false, isCompleted = false, resume = true;
    /**
     * Millisecond position that initPlayer seeks to before preparing; set by the intent, the
     * resume choice or releasePlayer.
     */
    private long playbackpos = 0;
    private AppCompatTextView next;
    private FileInfo fileInfo;
    /**
     * Starts as an empty object so the getTitle calls have something to read when no
     * "universal_object" extra is given.
     */
    private Universal universal = new Universal();
    /**
     * Key for the saved position and for file actions; taken from the "fileid" extra and
     * overridden by the course list entry when a valid position is given.
     */
    private String fileId = null;
    private PermissionHelper permissionHelper;
    private ProgressWheel progressWheel;
    private AppCompatImageView rotation;
    private ImageView back;
    /**
     * A Handler made with no looper takes the current thread's looper, which is the main thread
     * because the activity is constructed there.
     */
    private Handler handler = new Handler();
    /**
     * Posted by showControls 3 s after the last touch. It hides the overlays and the controller,
     * then disables seeking again, because the controller's views can come back enabled.
     */
    private Runnable hideControlsRunnable = () -> {
        if (controlsLayout != null) {
            controlsLayout.setVisibility(View.GONE);
        }
        if (bottomlayout != null) {
            bottomlayout.setVisibility(View.GONE);
        }
        if (playerView != null) {
            playerView.hideController();
            disableSeekControls();
        }
    };


    /**
     * Re-reads the extras once storage permission arrives; playback is not restarted here.
     */
    @Override
    public void onPermissionGranted(String[] grantedPermission) {
        try {
            readIntentExtras();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Shows a dialog whose Request button asks the helper for the same permission again.
     */
    @Override
    public void onPermissionRationale(String permissionRationale) {
        AlertDialog permissionDialog = createPermissionDialog(permissionRationale);
        permissionDialog.show();
    }

    @Override
    public void onPermissionDenied(String[] PermissionDenied) {
        AppUtils.showMessage(VideoFullScreenActivity.this, getString(R.string.f_permission_denied));
    }

    @Override
    public void onPermissionRejected(String PermissionDenied) {
        AppUtils.showMessage(VideoFullScreenActivity.this, getString(R.string.f_permission_denied));
    }

    @Override
    public void onNoPermissionRequired() {

        // Do nothing

    }

    @Override
    public void onPermissionPreGranted(String permission) {

        // Do nothing

    }

    /**
     * Storage permission is asked only when AppUtils.needsWriteStoragePermission says so;
     * otherwise permissionHelper stays null. The request is marked not mandatory, and results come
     * back through the callbacks above.
     */
    private void initPermissionHelper() {
        try {
            if (AppUtils.needsWriteStoragePermission()) {
                permissionHelper = PermissionHelper.create(this);
                permissionHelper.setMandatory(false)
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void cleanUp() {

    }

    /**
     * Reads the saved position for fileId. A value above zero opens a dialog that cannot be
     * cancelled, so the user must pick. For example, a saved 42000 makes Resume seek to 42000 ms
     * and Restart seek to 0. With nothing saved, playback starts at 0 directly.
     */
    private void showResumeDialog() {
        long resumePosition = ApplicationLoader.getInstance().getPreferences().getVideoPosition(fileId);

        if (resumePosition > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Option");
            builder.setMessage("Do you want to resume video where you had left?");
            builder.setCancelable(false);
            builder.setPositiveButton("Resume", (dialog, which) -> {
                try {
                    dialog.dismiss();
                    playbackpos = resumePosition;
                    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileLink)) {
                        playVideo(path, fileLink);
                    } else {
                        AppUtils.showMessage(VideoFullScreenActivity.this, "Unknown error!");
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            });
            builder.setNegativeButton("Restart", (dialog, which) -> {
                try {
                    dialog.dismiss();
                    playbackpos = 0;
                    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileLink)) {
                        playVideo(path, fileLink);
                    } else {
                        AppUtils.showMessage(VideoFullScreenActivity.this, "Unknown error!");
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            });

            builder.show();
        } else {
            playbackpos = 0;
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileLink)) {
                playVideo(path, fileLink);
            } else {
                AppUtils.showMessage(VideoFullScreenActivity.this, "Unknown error!");
            }
        }
    }

    /**
     * Only runs with a network connection. fileSize is parsed as a long, so a missing or
     * non-numeric extra throws; the outer catch logs it and no download starts.
     */
    private void downloadFileIfNeeded() {
        try {
            if (AppUtils2.isNetworkAvailable()) {
                CertificateDownloadTask task = new CertificateDownloadTask(this, false, false, fileLink, path, 1, Long.parseLong(fileSize), TAG);
                task.execute();

                task.setDownloadCallback(status -> {
                    // A failed download (status false) shows nothing and leaves the screen without
                    // a player. A screen destroyed meanwhile (back pressed) plays nothing.
                    if (status && !isDestroyed()) {
                        if (!TextUtils.isEmpty(path)) {
                            playVideo(path, fileLink);
                        } else {
                            AppUtils.showMessage(VideoFullScreenActivity.this, LanguagesKeySet.getInstance().getApp_please_download_again_by_clicking_download(getResources().getString(R.string.error_message_something_went_wrong)));
                        }
                    }
                });

            } else {
                // Offline with no local file, the screen shows an error snackbar and never creates
                // a player.
                AppUtils2.showMessageView(VideoFullScreenActivity.this, mainFrame, LanguagesKeySet.getInstance().getApp_file_not_available(getResources().getString(R.string.title_no_internet)), SnackbarType.ERROR);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * The title joins the app name with the rationale text, and the positive button re-requests
     * that same permission through permissionHelper.
     */
    public AlertDialog createPermissionDialog(String rationaleString) {
        AlertDialog ui = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.app_name) + " requires " + rationaleString + " permission")
                .create();

        ui.setButton(
                DialogInterface.BUTTON_POSITIVE,
                "Request",
                (DialogInterface dialog, int which) -> permissionHelper.requestAgain(rationaleString)
        );

        ui.setMessage(getResources().getString(R.string.txt_cancel));
        return ui;
    }

    /**
     * Must run after bindViews, because the isShowNext branch changes the next view's visibility.
     */
    private void readIntentExtras() {
        try {
            intent = getIntent();
            path = intent.getStringExtra("path");
            fileLink = intent.getStringExtra("filelink");
            fileSize = intent.getStringExtra("filesize");
            // The "time" extra only takes effect on the download path, because both branches of
            // the resume flow overwrite playbackpos before playing.
            playbackpos = intent.getIntExtra("time", 0);
            contentId = intent.getStringExtra("id");
            category = intent.getStringExtra("category");
            hideSeekbar = intent.getBooleanExtra("ishideseekbar", false);
            isRead = intent.getBooleanExtra("IsRead", false);
            resume = intent.getBooleanExtra("resume_functionality", true);

            if (intent.hasExtra("object")) {
                fileInfo = intent.getParcelableExtra("object");
            }
            if (intent.hasExtra("universal_object")) {
                universal = intent.getParcelableExtra("universal_object");
            }
            try {
                moduleId = intent.getStringExtra("moduleId");
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
            try {
                if (intent.hasExtra("fileid")) {
                    fileId = intent.getStringExtra("fileid");
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
            // A missing "category" extra throws here; the outer catch logs it and every step below
            // is skipped.
            if (category.equalsIgnoreCase("training") || category.equalsIgnoreCase("QuestionBank")) {
                courserlist = intent.getParcelableArrayListExtra("course");
                position = intent.getIntExtra("position", -1);
                // A module counts as sequential when getModuleType gives 1; onPlaybackEnded uses
                // this to pick which action record to write.
                isSequential = (getModuleType(category) == 1);
                try {
                    // A position of -1 means none was given. An in-range position replaces fileId
                    // with that course entry's id, so the resume key and the records follow the
                    // list item.
                    if (position > -1) {
                        if (courserlist.size() > position) {
                            fileId = courserlist.get(position).getmFileID();
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }
            /**
             * Show or hide the next button from the isShowNext extra;
             * if showNext = 0 then hide next button
             */
            if (intent != null && intent.getExtras() != null) {
                // Any value other than "0" shows the button. When the extra is absent, the
                // layout's own visibility stays.
                if (intent.getExtras().containsKey("isShowNext")) {
                    showNext = intent.getStringExtra("isShowNext");
                    if (showNext.equalsIgnoreCase("0")) {
                        next.setVisibility(View.GONE);

                    } else {
                        next.setVisibility(View.VISIBLE);

                    }
                }
            }

            try {
                if (MixPanel.getInstance() != null) {
                    // Logs the "File Opened" event with a zero duration, using the universal title
                    // and the module name looked up from moduleId.
                    MixPanel.getInstance().actionPerformed(fileId + " File Opened", null, null, null, "", fileId, "video", "00:00:00", null, null, null, null, universal.getTitle(), AppUtils2.lookupModuleName(moduleId), null);
                    MixPanel.getInstance().file_click_event("Video", AppUtils2.lookupModuleName(moduleId), universal.getTitle(), "File Opened");
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * requestWindowFeature only works before content is set, so onCreate calls this ahead of
     * setContentView.
     */
    private void setupFullScreenWindow() {
        try {
            if (AppUtils.isFullScreenEnabled()) {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void bindViews() {
        try {
            mainFrame = (FrameLayout) findViewById(R.id.main_frame);
            controlsLayout = findViewById(R.id.controlsLayout);
            back = findViewById(R.id.backButton);
            rotation = findViewById(R.id.fullScreenButton);
            playerView = findViewById(R.id.video_view);
            next = findViewById(R.id.nextButton);
            progressWheel = findViewById(R.id.progressBarCircle);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * A local file is opened through FileProvider where AppUtils.requiresFileProvider says so, and
     * by parsing the path otherwise. When the file is not on disk, the remote link is streamed
     * instead.
     */
    private void playVideo(String path, String fileLink) {
        try {
            Uri videoUri;
            if (AppUtils2.fileExists(path)) {
                if (AppUtils.requiresFileProvider()) {
                    videoUri = FileProvider.getUriForFile(this, "com.example.app", new File(this.path));
                } else {
                    videoUri = Uri.parse(path);
                }
            } else {
                videoUri = Uri.parse(fileLink);
            }
            AppLogger.log(TAG, videoUri + "     ... videoUri");
            initPlayer(videoUri);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Builds a new player on each call, so the old one must already be released. seekTo runs
     * before prepare, and prepare's resetPosition of false keeps that seek. playWhenReady starts
     * playback as soon as the media is ready.
     */
    private void initPlayer(Uri videoUri) {

        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        // Each time the controller shows or hides, seeking is disabled again.
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int i) {
                disableSeekControls();
            }
        });
        MediaSource mediaSource = buildMediaSource(videoUri);
        player.setPlayWhenReady(true);
        player.seekTo(currentWindow, playbackpos);
        player.addListener(playerListener);
        player.prepare(mediaSource, false, false);
        disableSeekControls();
    }

    /**
     * A progressive source plays a single file or URL; the factory serves both the content and
     * file URIs and the remote link.
     */
    private MediaSource buildMediaSource(Uri uri) {
        // Create a data source factory.
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(VideoFullScreenActivity.this, "exoplayer-codelab");
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));

    }

    // Listeners
    private Player.Listener playerListener = new Player.Listener() {

        // Buffering shows the progress wheel and ready hides it. Ended triggers onPlaybackEnded,
        // and every known state re-applies disableSeekControls.
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            String stateString;
            // Player states: 1 idle, 2 buffering, 3 ready, 4 ended
            switch (playbackState) {
                case 1:
                    stateString = "ExoPlayer.STATE_IDLE      -";
                    disableSeekControls();
                    break;
                case 2:
                    stateString = "ExoPlayer.STATE_BUFFERING -";
                    progressWheel.setVisibility(View.VISIBLE);
                    disableSeekControls();
                    break;
                case 3:
                    stateString = "ExoPlayer.STATE_READY     -";
                    progressWheel.setVisibility(View.GONE);
                    disableSeekControls();
                    break;
                case 4:
                    stateString = "ExoPlayer.STATE_ENDED     -";
                    onPlaybackEnded();
                    disableSeekControls();
                    break;
                default:
                    stateString = "UNKNOWN_STATE             -";
                    break;
            }
            AppLogger.log(TAG,
                    "changed state to " + stateString + " playWhenReady: " + playWhenReady);
        }

    };

    /**
     * The position and window are captured before release so that the next initPlayer resumes
     * there. For example, stopping at 65000 ms stores 65000 for fileId, and the next launch offers
     * Resume. Nothing is stored once the video has completed.
     */
    private void releasePlayer() {
        if (player != null) {
            playbackpos = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            player.setPlayWhenReady(false);
            player.stop();
            player.removeListener(playerListener);
            player.release();
            player = null;
            pauseCount++;
            if (!isCompleted) {
                ApplicationLoader.getInstance().getPreferences().setVideoPosition(fileId, playbackpos);
            }
        }
    }

    /**
     * isCompleted is checked first, so repeated ended states do nothing. For example, ending at
     * 119500 ms records 120500 ms, formatted by AppUtils2.formatDuration.
     */
    public void onPlaybackEnded() {
        try {
            if (!isCompleted) {
                if (player != null) {
                    playbackPosition = player.getCurrentPosition();
                    playbackPosition = playbackPosition + 1000;
                }

                // Marks the file read through the FileInfoContract provider, keyed by _fileid.
                ContentValues values = new ContentValues();
                values.put("_fileid", fileId);
                values.put("_isread", String.valueOf(true));
                Uri uri = FileInfoContract.CONTENT_URI;
                ContentResolver contentResolver = getContentResolver();
                UniversalContentFetcher.getInstance().insertOrUpdate(this, contentResolver, uri, values, false, "", null);

                // In training, Next appears only when another entry follows the current one and
                // showNext is "1", and the current entry is marked read in the in-memory list.
                if (category.equalsIgnoreCase("training")) {
                    // Show Next button when another file follows
                    if (courserlist != null && courserlist.size() > 0 && position != -1) {
                        if (courserlist.size() > (position + 1)) {
                            if (showNext.equalsIgnoreCase("1")) {
                                next.setVisibility(View.VISIBLE);
                            }
                        }
                        // Update course list read status
                        courserlist.get(position).setRead(true);
                    }
                }
                // The view action is recorded only for items that are not archived and only when
                // hasAccess(isRead) allows it.
                if (universal != null && !universal.getIsArchived()) {
                    if (hasAccess(isRead)) {
                        if (isSequential) {
                            if (!TextUtils.isEmpty(fileId)) {
                                DataCleaner.updateFileAction(fileId, Actions.getInstance().getView(), AppUtils2.formatDuration(playbackPosition));
                            } else {
                                // With an empty fileId, the course entry's id is used and the
                                // position is stored as its raw millisecond count.
                                DataCleaner.updateFileAction(courserlist.get(position).getmFileID(), Actions.getInstance().getView(), String.valueOf(playbackPosition));
                            }
                        } else {
                            // Non-sequential content records the action both on the content item
                            // and, when a FileInfo extra was given, on that file.
                            DataCleaner.updateContentAction(contentId, moduleId, category, Actions.getInstance().getView(), AppUtils2.formatDuration(playbackPosition));
                            if (fileInfo != null) {
                                DataCleaner.updateFileAction(fileInfo.getFileID(), Actions.getInstance().getView(), AppUtils2.formatDuration(playbackPosition));
                            }
                        }
                    }
                }
                try {
                    if (MixPanel.getInstance() != null) {
                        // Sends the "File Viewed Completely" events with the recorded duration.
                        MixPanel.getInstance().actionPerformed(fileId + " File Viewed Completely", null, null, null, "", fileId, "video", AppUtils2.formatDuration(playbackPosition), null, null, null, null, universal.getTitle(), AppUtils2.lookupModuleName(moduleId), null);
                        MixPanel.getInstance().file_click_event("video", AppUtils2.lookupModuleName(moduleId), universal.getTitle(), " File Viewed Completely");
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
                // Clearing the saved position means the next launch finds 0 and skips the resume
                // dialog.
                ApplicationLoader.getInstance().getPreferences().setVideoPosition(fileId, 0);
                isCompleted = true;
                this.showControls(true);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Acts only when hideSeekbar is true. The rewind, fast-forward and time bar views are looked
     * up by their ExoPlayer ids on each call, disabled, and the buttons are tinted muted.
     */
    private void disableSeekControls() {
        if (hideSeekbar) {
            ImageButton rewindBtn = findViewById(R.id.exo_rew);
            ImageButton fwdBtn = findViewById(R.id.exo_ffwd);
            DefaultTimeBar seekbar = findViewById(R.id.exo_progress);

            rewindBtn.setEnabled(false);
            fwdBtn.setEnabled(false);
            seekbar.setEnabled(false);

            int colorMuted = ContextCompat.getColor(this, R.color.exo_edit_mode_background_color);
            rewindBtn.setColorFilter(colorMuted, PorterDuff.Mode.SRC_IN);
            fwdBtn.setColorFilter(colorMuted, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The order matters here: the window is set up before the layout, views are bound before the
     * extras that touch them, and the landscape flag is reset so the first rotation tap goes to
     * landscape. A local file starts the resume flow; anything else goes through the download.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullScreenWindow();
        setContentView(R.layout.activity_video_full_screen);
        onReady();

        // View binding
        bindViews();

        // Initialize permission helper
        initPermissionHelper();

        // Read Intent
        readIntentExtras();

        // Setup all listeners (touch, clicks)
        setupListeners();

        ApplicationLoader.getInstance().getPreferences().setInteractiveLandscape(false);

        if (!TextUtils.isEmpty(path) && AppUtils2.fileExists(path)) {
            startResumeFlow();
        } else {
            downloadFileIfNeeded();
        }
    }

    @Override
    protected void onDestroy() {
        cleanUp();
        super.onDestroy();
    }

    /**
     * Below API 24 the player is released on pause. From 24 on it is released in onStop, so a
     * paused but still visible screen, as in multi-window, keeps playing.
     */
    @Override
    protected void onPause() {
        try {
            if (Util.SDK_INT < 24) {
                releasePlayer();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionHelper.onActivityResult(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Calls onPause first so older APIs release the player and save the position before the exit
     * transition runs.
     */
    @Override
    public void onBackPressed() {
        this.onPause();
        AppUtils.applyExitTransition(VideoFullScreenActivity.this);
        super.onBackPressed();
    }

    /**
     * After a release, pauseCount is 2 or more, so the video is rebuilt and seeks to the
     * playbackpos that releasePlayer stored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pauseCount > 1) {
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileLink)) {
                playVideo(path, fileLink);
            }
            pauseCount = 1;
        }
    }

    /**
     * Counterpart of onPause for API 24 and up.
     */
    @Override
    protected void onStop() {
        if (Util.SDK_INT >= 24) {
            releasePlayer();
        }
        super.onStop();
    }

    /**
     * Next applies only to training and QuestionBank lists with a known position. It opens the
     * entry at position + 1 when one exists and closes the screen on the last entry.
     */
    private void setClickListeners() {
        try {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (category.equalsIgnoreCase("training") || category.equalsIgnoreCase("QuestionBank")) {
                            if (position != -1 && courserlist != null && courserlist.size() > 0) {
                                if (courserlist.size() > (position + 1)) {
                                    NextCourseLauncher.create(VideoFullScreenActivity.this, universal,
                                            courserlist, (position + 1), moduleId).launch();
                                } else {
                                    finish();
                                    AppUtils.applyExitTransition(VideoFullScreenActivity.this);
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                }
            });

            // The preference flag tracks the current mode. Switching to landscape also writes the
            // system rotation settings, and the flag is flipped after the orientation request.
            rotation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (ApplicationLoader.getInstance().getPreferences().isInteractiveLandscape()) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                        } else {
                            applyAutoRotationSettings();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                        }
                        ApplicationLoader.getInstance().getPreferences().setInteractiveLandscape(!ApplicationLoader.getInstance().getPreferences().isInteractiveLandscape());
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                }
            });

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void setTouchListener() {
        // Any touch shows the controls and returns true, which consumes the event so PlayerView's
        // own touch handling does not run.
        playerView.setOnTouchListener((v, event) -> {
            showControls(false);
            return true;
        });
    }

    private void setupListeners() {
        setTouchListener();
        setClickListeners();
    }

    /**
     * With resume on, the dialog decides the start position; with it off, playback always starts
     * from 0.
     */
    private void startResumeFlow() {
        try {
            if (resume) {
                showResumeDialog();
            } else {
                try {
                    playbackpos = 0;
                    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileLink)) {
                        playVideo(path, fileLink);
                    } else {
                        AppUtils.showMessage(VideoFullScreenActivity.this, "Unknown error!");
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Turns on accelerometer rotation and sets the user rotation to 180 degrees. Writing system
     * settings can throw without the needed permission, and the catch logs that.
     */
    private void applyAutoRotationSettings() {
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
            Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, Surface.ROTATION_180);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Existing callbacks are removed before reposting, so repeated touches push the 3000 ms hide
     * timer back instead of stacking several hides.
     */
    private void showControls(boolean changeRotation) {
        try {
            if (controlsLayout != null) {
                controlsLayout.setVisibility(View.VISIBLE);
            }
            if (bottomlayout != null) {
                bottomlayout.setVisibility(View.VISIBLE);
            }

            if (playerView != null) {
                playerView.showController();
                disableSeekControls();
            }

            handler.removeCallbacks(hideControlsRunnable);
            handler.postDelayed(hideControlsRunnable, 3000);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
