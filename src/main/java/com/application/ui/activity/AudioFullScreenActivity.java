/*
 * Builds its ExoPlayer only once the audio file is ready, because play is handed to openOrDownload
 * as the next step, so player stays null until then and the stop and destroy hooks check for it.
 * The listener ties the progress wheel to buffering and uses the isCompleted flag to report the
 * end of playback once per screen. onStop remembers the position and pauses, and onDestroy
 * detaches the listener and releases the player.
 */
package com.application.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.application.R;
import com.application.ui.view.ProgressWheel;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;

import java.io.File;

import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.CourseFileTracker;

/**
 * Plays an audio file with play, pause and seek controls: the file at "path", downloaded from
 * "filelink" first when it is not on the device, from the "time" extra (ms). A course file is
 * marked read when it has played to the end.
 */
public class AudioFullScreenActivity extends TypefaceActivity {

    private static final String TAG = AudioFullScreenActivity.class.getSimpleName();

    private SimpleExoPlayer player;
    private PlayerControlView controlView;
    private ProgressWheel progressWheel;
    private String path, fileLink, fileSize;
    /**
     * Start offset in milliseconds: first the "time" extra, then overwritten in onStop with where
     * playback had got to.
     */
    private long startPosition;
    /**
     * Keeps markRead to a single call even if the player reaches STATE_ENDED again, for example
     * after seeking back and playing to the end a second time.
     */
    private boolean isCompleted = false;

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            // Any state other than buffering (idle, ready or ended) hides the wheel.
            progressWheel.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
            if (state == Player.STATE_ENDED && !isCompleted) {
                isCompleted = true;
                CourseFileTracker.markRead(AudioFullScreenActivity.this, getIntent());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_full_screen);
        try {
            path = getIntent().getStringExtra("path");
            fileLink = getIntent().getStringExtra("filelink");
            fileSize = getIntent().getStringExtra("filesize");
            // Read as an int extra and widened to long; a missing extra gives 0, the start of the
            // file.
            startPosition = getIntent().getIntExtra("time", 0);
            controlView = findViewById(R.id.audio_controls);
            // A timeout of 0 keeps the controls on screen instead of hiding them after a while
            // without touches.
            controlView.setShowTimeoutMs(0);
            progressWheel = findViewById(R.id.audio_progress);
            AppCompatTextView titleText = findViewById(R.id.audio_title);
            // The title comes from the local path when one is set, else from the download link.
            titleText.setText(AppUtils2.getFileNameFromPath(!TextUtils.isEmpty(path) ? path : fileLink));
            findViewById(R.id.audio_back).setOnClickListener(v -> onBackPressed());
            // play reads path when it runs, so by then path must name the file on the device.
            openOrDownload(path, fileLink, fileSize, 2, progressWheel, this::play);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void play() {
        try {
            player = new SimpleExoPlayer.Builder(this).build();
            controlView.setPlayer(player);
            player.addListener(playerListener);
            // Sets the local file and the start offset in one call, so playback begins at
            // startPosition without a separate seek.
            player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(path))), startPosition);
            player.prepare();
            player.setPlayWhenReady(true);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    protected void onStop() {
        if (player != null) {
            // Only pauses and saves the position; the player itself is kept until onDestroy.
            startPosition = player.getCurrentPosition();
            player.setPlayWhenReady(false);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
            // Clearing the field after release means no later hook can reach a released player.
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is applied after the default back handling has finished the screen.
        AppUtils.applyExitTransition(this);
    }
}
