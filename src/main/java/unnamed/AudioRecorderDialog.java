/*
 * Holds a single MediaRecorder that is created when the mic button goes down and stopped when it
 * comes up, when the one-minute limit passes, when the positive button is pressed, or when the
 * dialog is destroyed. stopRecording is the one exit: it cancels the timed stop, promotes
 * pendingPath to recordedPath only if the recorder stopped cleanly, and always releases the
 * recorder. The positive button passes recordedPath on only when a recording finished.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.application.beans.LanguagesKeySet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records a voice note through MediaRecorder while the mic button is held (at most one minute);
 * the positive button hands the recorded file's path to its listener and closes the dialog.
 * Recordings are AAC and are named .mp3, the extension the attachment lists count as audio.
 */
public class AudioRecorderDialog extends DialogFragment {

    private static final String TAG = AudioRecorderDialog.class.getSimpleName();
    /**
     * Used both as the recorder's own maximum and as the delay of the timed stop.
     */
    private static final long MAX_DURATION_MS = 60 * 1000;

    public interface OnAudioRecordedListener {
        void onAudioRecorded(String path);
    }

    private String message;
    private String positiveLabel;
    private OnAudioRecordedListener listener;
    private MediaRecorder recorder;
    private String pendingPath;
    private String recordedPath;
    private long startedAt;
    private TextView statusText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted when recording starts, so a held button still ends the recording after
     * MAX_DURATION_MS.
     */
    private final Runnable stopAtLimit = this::stopRecording;

    public static AudioRecorderDialog newInstance(String title) {
        AudioRecorderDialog dialog = new AudioRecorderDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The button that attaches the recording; the label may be set before or after show(). */
    public void setPositiveButton(String label, OnAudioRecordedListener listener) {
        this.positiveLabel = label;
        this.listener = listener;
        Dialog dialog = getDialog();
        // The AlertDialog's button exists only after show(); before that, onCreateDialog picks up
        // the stored label.
        if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setText(label);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Converts 16 dp to pixels, for example 32 px at a density of 2.
        int padding = (int) (16 * getActivity().getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        statusText = new TextView(getActivity());
        statusText.setText(message);
        content.addView(statusText);
        Button micButton = new Button(getActivity());
        micButton.setText(LanguagesKeySet.getInstance().getApp_custom_todo_record_audio("RECORD AUDIO"));
        // Returning false leaves the button's normal press handling in place while down starts and
        // up or cancel stops.
        micButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startRecording();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                stopRecording();
            }
            return false;
        });
        content.addView(micButton);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getArguments() == null ? null : getArguments().getString("title"))
                .setView(content)
                .setPositiveButton(positiveLabel == null ? "ATTACH" : positiveLabel, (d, which) -> {
                    // Finishes a recording still in progress so its path is set before the
                    // listener is called.
                    stopRecording();
                    // Nothing is handed on when no recording finished; the dialog closes either
                    // way.
                    if (listener != null && recordedPath != null) {
                        listener.onAudioRecorded(recordedPath);
                    }
                })
                .create();
        return dialog;
    }

    private void startRecording() {
        try {
            // Ends and releases any earlier recorder before a new one takes the microphone.
            stopRecording();
            // Without the microphone the user is asked for it and holds the button again.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1234);
                return;
            }
            // Falls back to internal storage when external files storage is unavailable.
            File folder = getActivity().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            if (folder == null) {
                folder = getActivity().getFilesDir();
            }
            folder.mkdirs();
            String name = "AUD_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".mp3";
            String path = new File(folder, name).getAbsolutePath();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.setMaxDuration((int) MAX_DURATION_MS);
            recorder.prepare();
            recorder.start();
            startedAt = System.currentTimeMillis();
            // Cleared only after start succeeds, so a failed start keeps the last finished
            // recording attachable.
            recordedPath = null;
            pendingPath = path;
            statusText.setText(LanguagesKeySet.getInstance().getApp_custom_todo_record_audio("RECORD AUDIO") + "...");
            // The limit callback calls stopRecording, which stops the recorder, sets recordedPath
            // and shows the elapsed time.
            handler.postDelayed(stopAtLimit, MAX_DURATION_MS);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            releaseRecorder();
        }
    }

    private void stopRecording() {
        // Removes the pending timed stop first, so it cannot later end a recording that starts
        // after this one.
        handler.removeCallbacks(stopAtLimit);
        // Nothing is recording, as after a release or before the first press.
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
            // Only a clean stop makes the file attachable; for example, 42500 ms elapsed gives
            // seconds 42, shown as "00:42".
            recordedPath = pendingPath;
            long seconds = (System.currentTimeMillis() - startedAt) / 1000;
            statusText.setText(String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60));
        } catch (Exception e) {
            // A press too short to record anything: no file to attach.
            AppLogger.logException(TAG, e);
            // The partial file is removed, and recordedPath keeps its earlier value.
            new File(pendingPath).delete();
        }
        // Released whether stop succeeded or not, so the microphone is freed.
        releaseRecorder();
    }

    private void releaseRecorder() {
        try {
            if (recorder != null) {
                recorder.release();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        // Nulled even if release throws, so stopRecording later returns early instead of stopping
        // a released recorder.
        recorder = null;
    }

    @Override
    public void onDestroy() {
        // A dialog destroyed mid-recording still stops, keeps or deletes the file, and frees the
        // microphone.
        stopRecording();
        super.onDestroy();
    }
}
