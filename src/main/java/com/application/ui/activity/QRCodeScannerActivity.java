/*
 * Scans QR codes from the camera and records each as attendance for the event and module passed in
 * the intent. CameraX delivers analysis frames on a single-thread executor to FrameAnalyzer, which
 * hands them to scanImage. There ML Kit's barcode scanner decodes them, and processBarcodes pulls
 * an employee ID out of each matching barcode's JSON payload. New IDs go to submitAttendance,
 * which posts them through ApiRequestTask when the network is up or queues an offline sync request
 * otherwise; IDs already accepted in scannedCodes are reported as duplicates. An animated scan
 * line sweeps the scan frame, paused while a code is handled and resumed once its outcome is
 * known.
 */
package com.application.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.FragmentManager;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.LanguagesKeySet;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import unnamed.ApiRequestTask;
import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.Analytics;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import androidx.camera.core.CameraSelector;
import androidx.core.content.ContextCompat;
import unnamed.DataCleaner;
import unnamed.ErrorMessageHelper;
import com.google.mlkit.vision.common.InputImage;
import com.google.common.util.concurrent.ListenableFuture;
import unnamed.LoadingDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class QRCodeScannerActivity extends BaseActivity{

    public static final String TAG = QRCodeScannerActivity.class.getSimpleName();

    public Toolbar toolbar;
    public AppCompatTextView titleView;
    public ImageView backButton;
    public PreviewView previewView;
    public View scanFrame, scanLine;
    public ObjectAnimator scanLineAnimator;
    public ProcessCameraProvider cameraProvider;
    /**
     * Held as a raw ListenableFuture, so the listener in onCreate casts its result to
     * ProcessCameraProvider.
     */
    public ListenableFuture cameraProviderFuture;
    public FrameAnalyzer analyzer;
    /**
     * The analyzer runs on this single thread, so analyze calls never overlap; it is shut down in
     * onDestroy.
     */
    public ExecutorService executor;
    public String title, eventId, moduleId;
    /**
     * These and the two fields below are written to the instance-state bundle and read back in
     * onCreate.
     */
    public boolean autoFocusOn = true, flashOn;
    public int cameraId = -1;
    public ArrayList<Integer> selectedFormats;
    /**
     * Incremented only when an already-accepted ID is scanned again, and only logged.
     */
    public int scanCount = 0;
    /**
     * Employee IDs accepted during this activity instance, compared case-insensitively by
     * isAlreadyScanned; it is not saved to the bundle, so it starts empty after recreation.
     */
    public ArrayList<String> scannedCodes =new ArrayList<String>();
    /**
     * Created on the first online submission and reused for later ones.
     */
    public LoadingDialog progressDialog;
    /**
     * True from the start of an online request until its response callback runs; while true,
     * processBarcodes submits nothing.
     */
    public boolean isProcessing = false;
    /**
     * Volatile because scanImage creates it on the executor thread while onDestroy closes it on
     * the main thread.
     */
    private volatile BarcodeScanner barcodeScanner;

    /**
     * Forwards each CameraX analysis frame to the enclosing activity's scanImage, which takes over
     * closing the frame.
     */
    public class FrameAnalyzer implements ImageAnalysis.Analyzer {
        public FragmentManager host;
        public FrameAnalyzer(FragmentManager host){ this.host = host; }

        @Override
        public Size getDefaultTargetResolution() { return ImageAnalysis.Analyzer.super.getDefaultTargetResolution(); }

        @Override
        public void analyze(final ImageProxy image) {

            // The frame must be closed before CameraX delivers more; scanImage does this when the
            // ML Kit task completes.
            QRCodeScannerActivity.this.scanImage(image);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putBoolean("FLASH_STATE", flashOn);
        outState.putBoolean("AUTO_FOCUS_STATE", autoFocusOn);
        outState.putIntegerArrayList("SELECTED_FORMATS", selectedFormats);
        outState.putInt("CAMERA_ID", cameraId);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        try {
            // A non-null bundle means the activity is being recreated; the else branch applies the
            // same defaults as the field initializers.
            if (state != null) {
                flashOn = state.getBoolean("FLASH_STATE", false);
                autoFocusOn = state.getBoolean("AUTO_FOCUS_STATE", true);
                selectedFormats = state.getIntegerArrayList("SELECTED_FORMATS");
                cameraId = state.getInt("CAMERA_ID", -1);
            } else {
                flashOn = false;
                autoFocusOn = true;
                selectedFormats = null;
                cameraId = -1;
            }
            setContentView(R.layout.activity_qr_code_scanner);

            // Must run before setupToolbar, which uses the title read from the intent.
            getIntentData();
            setupToolbar();
            previewView  = findViewById(R.id.cameraPreviewView);
            scanFrame = findViewById(R.id.scanFrameView);
            scanLine = findViewById(R.id.scanLineView);
            // Created before the camera starts, because startCamera registers it with the analysis
            // use case.
            analyzer = new FrameAnalyzer(getSupportFragmentManager());

            getWindow().setFlags(

                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            );

            // Needs backButton, which setupToolbar looks up; run earlier, the listener would not
            // be set and the exception would only be logged.
            setupCloseButton();

            // Created here, before the provider listener can fire, because startCamera passes it
            // to setAnalyzer.
            executor = Executors.newSingleThreadExecutor();

            cameraProviderFuture = ProcessCameraProvider.getInstance(this);

            // Runs on the main thread once the provider is ready; if getting it fails, the error
            // is printed and the camera is not started.
            cameraProviderFuture.addListener(new Runnable() {
                @Override
                public void run() {
                    try {
                        cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();

                        startCamera(cameraProvider);
                    } catch (ExecutionException | InterruptedException e){
                        e.printStackTrace();
                    }
                }
            }, ContextCompat.getMainExecutor(this));

        }catch (Exception e){
            AppLogger.logException(TAG,e);
        }


    }


    /**
     * Binds preview, image-capture and analysis use cases to this activity's lifecycle, so CameraX
     * starts and stops them with it. The preview renders into previewView, and every analysis
     * frame goes to the analyzer on the executor.
     */
    public final void startCamera(ProcessCameraProvider cameraProvider){

        Preview preview = new Preview.Builder().build();
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(1).build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        ImageCapture imageCapture = new ImageCapture.Builder().build();

        // The target resolution is a request; CameraX picks a supported size close to it.
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().setTargetResolution(new Size(1200, 720))
            .setBackpressureStrategy(0)
                .build();

        imageAnalysis.setAnalyzer(executor, analyzer);

        // Clearing earlier bindings first means a second call replaces the use cases instead of
        // adding to them.
        cameraProvider.unbindAll();

        cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, imageAnalysis);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item leaves the screen with the same exit transition as the back key
        // and close button.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                AppUtils.applyExitTransition(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Continues an animator paused in onPause; on the first resume none exists yet and
            // this does nothing.
            resumeScanLine();
            // The sweep needs the frame's laid-out position and height, so the animator is built
            // on the next layout pass; each resume builds a fresh one.
            scanFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself (both the older and the current removal call) so
                    // the animator is built once rather than on every layout pass.
                    scanFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    scanFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // For example, a frame at y 300 with height 600 gives a sweep from 300 to 900.
                    float endAt = scanFrame.getY() + scanFrame.getHeight();

                    // Cancelling the old animator keeps two animators from driving the same view.
                    if (scanLineAnimator != null) scanLineAnimator.cancel();

                    scanLineAnimator = ObjectAnimator.ofFloat(scanLine, "translationY",
                            scanFrame.getY(), endAt);

                    // With REVERSE and INFINITE the line runs down in 3000 ms, back up in 3000 ms,
                    // and repeats until cancelled.
                    scanLineAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    scanLineAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    scanLineAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

                    scanLineAnimator.setDuration(3000);
                    scanLineAnimator.start();
                }
            });
            Analytics.trackScreen("QR Scanner", this);
        }catch (Exception e){
          AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.applyExitTransition(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paused rather than cancelled so onResume can continue the sweep where it stopped.
        if (scanLineAnimator != null) scanLineAnimator.pause();
    }

    @Override
    public void onDestroy() {
        // Stops the animation, stops the executor taking new work and releases the ML Kit scanner.
        if (scanLineAnimator != null) scanLineAnimator.cancel();
        if (executor != null) executor.shutdown();
        if (barcodeScanner != null) barcodeScanner.close();
        super.onDestroy();
    }

    private void resumeScanLine() {
        if (scanLineAnimator != null) scanLineAnimator.resume();
    }

    public final void getIntentData(){
        try {
            Intent intent = getIntent();
            // The "id" extra is the event id sent with each attendance payload.
            eventId = intent.getStringExtra("id");
            title = intent.getStringExtra("title");
            moduleId = intent.getStringExtra("moduleId");
        }catch (Exception e){
          AppLogger.logException(TAG, e);
        }
    }

    public final void setupToolbar() {
        try {
            toolbar = findViewById(R.id.toolbar);
            titleView = findViewById(R.id.toolbar_title);
            // Falls back to a localized default when the intent gave no title or an empty one.
            titleView.setText(!TextUtils.isEmpty(title) ? title : LanguagesKeySet.getInstance().getApp_event_attendance_qr_code_scanner("QR Code Scanner"));
            backButton = findViewById(R.id.back_button);
            setSupportActionBar(toolbar);
        }catch (Exception e){
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Linear, case-insensitive search of scannedCodes; for example "ab12" matches a stored "AB12".
     * An empty list gives false, and any exception, such as a null code against a non-empty list,
     * is logged and also gives false.
     */
    public final boolean isAlreadyScanned(String qrcode) {
        boolean duplicatedCode = false;
        try{
            if(scannedCodes != null && scannedCodes.size() > 0)
            {
                for(int i=0; i<scannedCodes.size(); i++)
                {
                    if(qrcode.equalsIgnoreCase(scannedCodes.get(i).toString()))
                    {
                        return true;
                    }
                }
            }
        }catch (Exception e){
          AppLogger.logException(TAG, e);
        }
        return duplicatedCode;
    }


    /**
     * Called from the ML Kit success listener, which runs on the main thread, so it can touch
     * views and the dialog directly.
     */
    public final void processBarcodes(List<Barcode> barcodes){
        for (Barcode barcode: barcodes) {
            barcode.getBoundingBox();
            barcode.getCornerPoints();

            // Only barcodes of value type 7 are handled; all others are skipped without pausing
            // the scan line.
            if (barcode.getValueType() == 7){
                String readerBarcodeData = barcode.getRawValue();
                // The scan line is paused before the payload is validated; the catch below
                // resumes it for codes that are rejected.
                scanLineAnimator.pause();

                AppLogger.log(TAG,"readerBarcodeData: "+readerBarcodeData);
                try {
                    // A code seen while a request is in flight is dropped here, but the scan line
                    // was already paused above and stays paused until that request's response
                    // resumes it.
                    if (readerBarcodeData != null && !TextUtils.isEmpty(readerBarcodeData) && !isProcessing){
                        if (!TextUtils.isEmpty(readerBarcodeData)){
                            // The code must hold a JSON object with an "EmployeeID" field.
                            // Non-JSON text or a missing field throws, the catch below logs it
                            // and resumes the scan line, and the barcode is ignored.
                            String employeeID = new JSONObject(readerBarcodeData).getString("EmployeeID");
                            AppLogger.log(TAG, "handleResult - " + scanCount);
                            // A duplicate is reported locally without any request, and the scan
                            // line restarts at once.
                            if (isAlreadyScanned(employeeID)) {
                                scanCount = scanCount + 1;
                                AppLogger.log(TAG, "isAlreadyScanned - " + scanCount);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                AppUtils.showMessage(this, "Attendance already marked!");
                                // Resumes the scan-line animator paused above.
                                resumeScanLine();
                            } else {
                                submitAttendance(employeeID);
                            }
                        }else {
                            submitAttendance(readerBarcodeData);
                        }
                    }
                    AppLogger.log(TAG, "Contents = " + readerBarcodeData + ", Format = " + readerBarcodeData);
                }catch (Exception e){
                    AppLogger.logException(TAG, e);
                    resumeScanLine();
                }
            }
        }
    }

    @androidx.camera.core.ExperimentalGetImage
    public final void scanImage(final ImageProxy imageProxy) {
        // Passing the frame's rotation lets ML Kit decode the image in its upright orientation.
        InputImage image = InputImage.fromMediaImage(imageProxy.getImage(), imageProxy.getImageInfo().getRotationDegrees());

        // The options are rebuilt for every frame but are used only when the scanner client is
        // first created.
        BarcodeScannerOptions options =
            new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(0)
                .build();

        // Pass image to an ML Kit Vision API
        if (barcodeScanner == null) {
            barcodeScanner = BarcodeScanning.getClient(options);
        }
        // Processing is asynchronous, so the frame stays open until the complete listener runs,
        // which it does after success or failure; a failed frame is dropped and the next frame is
        // tried.
        barcodeScanner.process(image)
            .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                @Override
                public void onSuccess(List<Barcode> barcodes) {
                    processBarcodes(barcodes);
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Task failed with an exception
                }
            })
            .addOnCompleteListener(new OnCompleteListener<List<Barcode>>() {
                @Override
                public void onComplete(Task<List<Barcode>> task) {
                    // Releasing the frame here, after both outcomes, lets CameraX deliver the next
                    // one.
                    imageProxy.close();
                }
            });
    }

    public final void setupCloseButton() {
        try {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    AppUtils.applyExitTransition(QRCodeScannerActivity.this);
                }
            });
        }catch (Exception e){
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Sends one attendance record for the scanned ID. An empty code returns at once. Online, it
     * posts the payload and handles the reply in the callback; offline, it stores the payload for
     * a later bulk sync and treats the code as accepted right away.
     */
    public final void submitAttendance(final String qrcode) {
        try {
            if (TextUtils.isEmpty(qrcode)) return;
            final JSONObject payload = ErrorMessageHelper.buildPayload(eventId, moduleId, "0", qrcode, Actions.getInstance().getAttended(), "1");
            if (AppUtils2.isNetworkAvailable()) {
                // Set before the request starts, so codes scanned during it are ignored until the
                // callback clears it.
                isProcessing = true;
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(this);
                    progressDialog.setBackgroundColor(getResources().getColor(R.color.black_68));
                    progressDialog.setMessage("Requesting...");
                    progressDialog.setTextColor(getResources().getColor(R.color.white));
                    progressDialog.setButtonColor(ApplicationLoader.getInstance().getResources().getColor(R.color.black));
                    // Places the dialog half a screen height down.
                    progressDialog.setYOffset(AppUtils2.getScreenHeight() / 2);
                }
                if (progressDialog != null)
                    progressDialog.show();
                ApiRequestTask sendMessageRequest = new ApiRequestTask
                 (QRCodeScannerActivity.this, false, LanguagesKeySet.getInstance().getApp_loader_requesting(ApplicationLoader.getAppContext().getResources().getString(R.string.app_loader_updating)), payload, "https://app.example/api/statistics", 1, TAG);
                // Runs on the shared thread-pool executor when supported; otherwise execute() uses
                // AsyncTask's default executor.
                if (AppUtils.supportsThreadPoolExecutor())
                    sendMessageRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
                else
                    sendMessageRequest.execute();
                sendMessageRequest.setCallback(new ApiRequestTask.LoginRequestCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            // The scan line restarts and isProcessing clears before the result is
                            // read, so scanning resumes whatever the outcome.
                            resumeScanLine();
                            isProcessing = false;
                            if (AppUtils2.isSuccessResponse(result)) {
                                progressDialog.showSuccess();
                                if (AppUtils2.isSuccessResponse(result)) {
                                    AppUtils.showMessage(QRCodeScannerActivity.this, LanguagesKeySet.getInstance().getApp_event_attendance_marked("Attendance marked!"));
                                }
                            } else {
                                progressDialog.dismiss();
                            }

                            // Any non-empty server message other than "400 Bad Request" is shown
                            // as it is.
                            if (!TextUtils.isEmpty(AppUtils2.getResponseMessage(result)) && !AppUtils2.getResponseMessage(result).equalsIgnoreCase("400 Bad Request")) {
                                AppUtils.showMessage(QRCodeScannerActivity.this, AppUtils2.getResponseMessage(result));
                            }
                            // A "400 Bad Request" message is treated as attendance that was
                            // already marked.
                            if (!TextUtils.isEmpty(AppUtils2.getResponseMessage(result)) && AppUtils2.getResponseMessage(result).equalsIgnoreCase("400 Bad Request")) {
                                progressDialog.dismiss();
                                AppUtils.showMessage(QRCodeScannerActivity.this, LanguagesKeySet.getInstance().getApp_event_attendance_already_marked("Attendance already marked!"));
                            }

                            // The code is recorded after a successful or "already marked"
                            // response, so later scans of it take the duplicate branch for the
                            // rest of this activity instance.
                            if (AppUtils2.isSuccessResponse(result) || "400 Bad Request".equalsIgnoreCase(AppUtils2.getResponseMessage(result))) scannedCodes.add(qrcode);
                        }catch (Exception e){
                            AppLogger.logException(TAG, e);
                        }

                    }
                });
            } else {
                try {
                    // The single payload is wrapped in a one-element JSON array for the bulk
                    // endpoint, and the code is reported as marked and recorded before the server
                    // has seen it.
                    AppUtils2.saveOfflineSyncRequest("https://app.example/api/statistics/bulk", "[" + payload.toString() + "]", 1);
                    AppUtils.showMessage(QRCodeScannerActivity.this, LanguagesKeySet.getInstance().getApp_event_attendance_marked("Attendance marked!"));
                    scannedCodes.add(qrcode);
                    resumeScanLine();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            AppLogger.logException(TAG, e);
        }
    }

}
