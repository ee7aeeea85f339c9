/*
 * Resolves the post from the intent or the local table in onCreate, fills the header views, then
 * walks the post's files in showFiles. Each file is sorted by its type code into the picture view,
 * the inline video, or a button. Audio buttons share one MediaPlayer, held in mediaPlayer together
 * with playingUrl: a tap on another file releases the old player and prepares a new one, while a
 * tap on the same file toggles pause. onDestroy releases whatever player is left.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.application.R;
import com.application.beans.FileInfo;
import com.application.beans.Universal;
import com.squareup.picasso.Picasso;

import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.ServerApi;

/**
 * The plain screen of one post (the detail screens of MotherActivity.openNotificationTarget and
 * ModuleNavigator): its title, author and date, text, and its files: a picture shown, a video
 * played in place, an audio played by a button, and a document opened by the viewer app.
 * Extras: "id" and "moduleId", and the post as "universal_object" (else read from the local table).
 */
public abstract class BroadcastDetailActivity extends BaseActivity {

    private static final String TAG = BroadcastDetailActivity.class.getSimpleName();

    /**
     * Null when neither the parcel extra nor the local table yields a post.
     */
    public Universal universal;
    /**
     * Created on the first audio tap and replaced whenever a different URL is chosen.
     */
    public MediaPlayer mediaPlayer;
    /**
     * URL the current mediaPlayer was set up with; playOrPause compares against it to choose
     * between a new player and pause or resume.
     */
    private String playingUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_detail);
        try {
            Intent intent = getIntent();
            String moduleId = intent.getStringExtra("moduleId");
            universal = intent.getParcelableExtra("universal_object");
            // The table is read only when no parcel came and a module id is given; the "id" extra
            // may still be null at that point.
            if (universal == null && !TextUtils.isEmpty(moduleId)) {
                universal = Universal.find(moduleId, intent.getStringExtra("id"));
            }
            ((TextView) findViewById(R.id.detail_toolbar_title)).setText(AppUtils2.lookupModuleName(moduleId));
            findViewById(R.id.detail_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Without a post only the placeholder title is shown, and no files are listed.
            if (universal == null) {
                ((TextView) findViewById(R.id.detail_title)).setText("No content received");
                return;
            }
            ((TextView) findViewById(R.id.detail_title)).setText(universal.getTitle());
            ((TextView) findViewById(R.id.detail_by)).setText(TextUtils.isEmpty(universal.getBy()) ? universal.getSentDate()
                    : universal.getBy() + "  " + universal.getSentDate());
            ((TextView) findViewById(R.id.detail_description)).setText(universal.getDescription());
            // Runs only after the header is filled, so a failure among the files still leaves the
            // text visible; the catch below logs it.
            showFiles();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public void showFiles() {
        LinearLayout files = findViewById(R.id.detail_files);
        for (final FileInfo file : universal.getmArrayListFileInfo()) {
            // Every file's remote address goes through ServerApi.resolveUrl before any view or
            // player uses it.
            final String url = ServerApi.resolveUrl(file.getRemoteURL());
            switch (AppUtils2.getTypeCode(file.getType())) {
                // The picture and video are single views in the layout, so when a post has several
                // pictures or several videos, each later one loads into the same view as the
                // earlier one.
                case 0:
                    ImageView image = findViewById(R.id.detail_image);
                    image.setVisibility(View.VISIBLE);
                    Picasso.get().load(url).into(image);
                    break;
                case 1:
                    VideoView video = findViewById(R.id.detail_video);
                    video.setVisibility(View.VISIBLE);
                    video.setMediaController(new MediaController(this));
                    // Only sets the source; nothing starts the video here, so playback waits for
                    // the user to use the MediaController.
                    video.setVideoURI(Uri.parse(url));
                    break;
                case 2:
                    // Audio gets a button in the files list; every tap goes to playOrPause with
                    // the resolved URL.
                    files.addView(fileButton(file.getName(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playOrPause(url);
                        }
                    }));
                    break;
                default:
                    // Every other type code lands here: the URL is offered to any app that can
                    // view it, and when none can, the failure is caught and a message names the
                    // file.
                    files.addView(fileButton(file.getName(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (Exception e) {
                                AppUtils.showMessage(BroadcastDetailActivity.this, "No app can open " + file.getName());
                            }
                        }
                    }));
                    break;
            }
        }
    }

    public Button fileButton(String name, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(name);
        button.setOnClickListener(listener);
        return button;
    }

    public void playOrPause(String url) {
        try {
            // A tap on a different file releases the old player first, so that only one audio
            // plays at a time.
            if (mediaPlayer != null && !TextUtils.equals(url, playingUrl)) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                playingUrl = url;
                mediaPlayer.setDataSource(url);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        player.start();
                    }
                });
                // prepareAsync returns at once; the prepared listener starts playback when the
                // stream is ready, so loading does not hold the UI thread.
                mediaPlayer.prepareAsync();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs first here; the player is then released and dropped so it stops
        // along with the screen.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
