/*
 * Login screen that takes an employee ID, requires the terms box to be ticked, and sends a login
 * request. When the reply marks the employee as valid, it opens the OTP screen, passing the user
 * name and, if the launch intent carried them, the id and moduleId extras. onCreate must call
 * bindViews before setupViews, because the listeners attach to the bound fields. readIntentExtras
 * sets hasIdAndModule, which handleLoginResponse reads later. The screen also registers the FCM
 * token, asks for storage permission and, when the stored interval has elapsed, runs a Play
 * flexible in-app update. That update shares appUpdateManager and installStateListener across
 * setupAppUpdate, onResume, completeAppUpdate and onDestroy.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.application.R;
import com.application.beans.LanguagesKeySet;
import com.application.utils.ApplicationLoader;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ApiRequestTask;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.Analytics;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import unnamed.AppLogger;
import com.google.android.gms.tasks.Task;

/**
 * The view fields stay null until bindViews runs, and the intent fields stay null until
 * readIntentExtras runs, so any method that reads them must be called after those two.
 */
public class LoginActivity extends BaseActivity {

    public static final String LOG_TAG = LoginActivity.class.getSimpleName();
    /**
     * This becomes true only when both the id and moduleId extras are non-empty, and it is never
     * reset to false afterwards.
     */
    public boolean hasIdAndModule = false;
    public String intentId, intentModuleId;
    public TextInputLayout employeeIdLayout, idInputLayout;
    public TextInputEditText employeeIdEditText, secondaryEditText;
    public AppCompatButton loginButton;
    public RelativeLayout rootLayout;
    public Intent launchIntent;
    public CheckBox termsCheckBox;
    public TextView termsLinkView;
    // in-app update
    public int updateRequestCode = 18;
    /**
     * Only setupAppUpdate assigns this, and onCreate calls it only when the "app_update" interval
     * has elapsed; otherwise it stays null.
     */
    public AppUpdateManager appUpdateManager;
    public InstallStateUpdatedListener installStateListener;

    /**
     * The URL ends with the trimmed employee ID run through Uri.encode, so input "AB 12 " becomes
     * ".../employee/AB%2012". When no network is available, the method returns without any request
     * or message.
     */
    public final void performLogin() {
        try {
            if (AppUtils2.isNetworkAvailable()) {
                String requestUrl = "https://portal.example/api/login/employee/" + Uri.encode(employeeIdEditText.getText().toString().trim());
                JSONObject jsonObject = new JSONObject();
                ApiRequestTask authenticatetUserRequestTask = new ApiRequestTask(this, true, LanguagesKeySet.getInstance().getApp_loader_requesting(ApplicationLoader.getInstance().getResources().getString(R.string.requesting)), jsonObject, requestUrl, 2, LOG_TAG);
                // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside other
                // AsyncTasks rather than queuing behind them on the default serial executor.
                if (AppUtils.supportsThreadPoolExecutor()) {
                    authenticatetUserRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                } else {
                    authenticatetUserRequestTask.execute();
                }
                authenticatetUserRequestTask.setCallback(new ApiRequestTask.LoginRequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Navigation happens only on a success response. The server message is
                            // shown whenever it is non-empty, success or not, so a successful
                            // reply can both open the OTP screen and show text.
                            if (AppUtils2.isSuccessResponse(response)) {
                                handleLoginResponse(response);
                            }
                            if (!TextUtils.isEmpty(AppUtils2.getResponseMessage(response))) {
                                AppUtils.showMessage(LoginActivity.this, AppUtils2.getResponseMessage(response));
                            }
                        } catch (Exception e) {
                            AppLogger.logException(LOG_TAG, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    /**
     * The listener is registered before update info is requested, so progress from a flow started
     * in handleUpdateAvailability is observed. DOWNLOADED prompts for a restart, INSTALLED removes
     * the listener, and any other status is only logged.
     */
    public final void setupAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        // Before starting an update, register a listener for updates.
        installStateListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(@NonNull InstallState state) {
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    // After the update is downloaded, show a notification
                    // and request user confirmation to restart the app.
                    showUpdateSnackbar();
                } else if (state.installStatus() == InstallStatus.INSTALLED) {
                    if (appUpdateManager != null) {
                        appUpdateManager.unregisterListener(installStateListener);
                    }
                } else {
                    AppLogger.log(LOG_TAG, "InstallStateUpdatedListener: state: " + state.installStatus());
                }
            }
        };
        appUpdateManager.registerListener(installStateListener);

        // Checks that the platform will allow the specified type of update.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            handleUpdateAvailability(appUpdateInfo);
        });
    }

    /**
     * Only permissions not yet granted go into the list, so when WRITE_EXTERNAL_STORAGE is already
     * granted the list stays empty and no dialog appears. The request uses code 15, which
     * onRequestPermissionsResult matches.
     */
    public final void requestStoragePermission() {
        try {
            if (AppUtils.isRuntimePermissionRequired()) {
                String[] values;
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.clear();

                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    arrayList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                if (arrayList.size() > 0) {
                    values = arrayList.toArray(new String[arrayList.size()]);
                    ActivityCompat.requestPermissions(this, values, 15);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }

    }

    /**
     * Both extras are stored even when only one is present, but handleLoginResponse forwards them
     * only when hasIdAndModule is true, that is, when both are non-empty.
     */
    public final void readIntentExtras() {
        try {
            launchIntent = getIntent();
            intentId = launchIntent.getStringExtra("id");
            intentModuleId = launchIntent.getStringExtra("moduleId");
            if (!TextUtils.isEmpty(intentId) && !TextUtils.isEmpty(intentModuleId)) {
                hasIdAndModule = true;
            }
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    /**
     * employeeIdLayout (inputLayoutEmployeeId) is the layout that validateEmployeeId writes errors
     * to, and employeeIdEditText is the field whose text is sent at login.
     */
    public final void bindViews() {
        try {
            idInputLayout = findViewById(R.id.employeeIdInputLayout);
            employeeIdLayout = findViewById(R.id.inputLayoutEmployeeId);
            secondaryEditText = findViewById(R.id.editTextPassword);
            employeeIdEditText = findViewById(R.id.editTextEmployeeId);
            rootLayout = findViewById(R.id.rlRoot);
            termsCheckBox = findViewById(R.id.checkbox);
            termsLinkView = findViewById(R.id.tncandpp);
            loginButton = findViewById(R.id.buttonLogin);

        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    /**
     * The reply must be JSON with a "data" object holding a boolean "IsValidEmployee". A missing
     * key or malformed JSON throws, and the exception is logged. The last-boot time is saved
     * before parsing, so it is updated even for an invalid employee or a parse failure.
     */
    public final void handleLoginResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                ApplicationLoader.getInstance().getPreferences().setLastBootDevice(System.currentTimeMillis());
                JSONObject jsonObject = new JSONObject(response);
                JSONObject dataObject = (jsonObject.getJSONObject("data"));
                if (dataObject.getBoolean("IsValidEmployee")) {
                    Intent intent = new Intent(LoginActivity.this, OTPVerifyActivity.class);
                    // Clearing the task, together with the finish() call below, leaves the OTP
                    // screen as the only activity, so Back does not return to this login form.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("userName", employeeIdEditText.getText().toString().trim());
                    intent.putExtra("isFromLogin", true);
                    // The id and moduleId are forwarded only when both came in non-empty, so the
                    // OTP screen never receives just one of them.
                    if (hasIdAndModule) {
                        intent.putExtra("id", intentId);
                        intent.putExtra("moduleId", intentModuleId);
                    }
                    startActivity(intent);
                    AppUtils.applyEnterTransition(this);
                    finish();
                } else {
                    AppUtils.showMessage(LoginActivity.this, "Invalid Credentials");
                }
            }
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);

        }

    }


    /**
     * The snackbar stays up with LENGTH_INDEFINITE until the user taps Install, which calls
     * completeAppUpdate. It is anchored on rootLayout, so bindViews must have run first.
     */
    public final void showUpdateSnackbar() {
        Snackbar snackbar = Snackbar.make(rootLayout, getString(R.string.rz_app_apt_to_restart), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.title_install), view -> completeAppUpdate(view));
        snackbar.setActionTextColor(getResources().getColor(R.color.color_white));
        snackbar.show();
    }

    /**
     * The flexible flow starts only when an update is available and flexible type is allowed, and
     * its result returns to onActivityResult under updateRequestCode. If no new update is offered
     * but one has already downloaded, the restart snackbar is shown instead.
     */
    private void handleUpdateAvailability(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, LoginActivity.this, updateRequestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
        } else {
            AppLogger.log(LOG_TAG, "checkForAppUpdateAvailability: something else");
        }
    }

    /**
     * The flow is restarted only when an update this app started is still in progress, for example
     * after the user left the screen mid-flow; every other state is ignored.
     */
    private void resumeUpdate(AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            // If an in-app update is already running, resume the update.
            try {
                appUpdateManager.startUpdateFlowForResult(
                        info,
                        AppUpdateType.FLEXIBLE,
                        LoginActivity.this,
                        updateRequestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /* Completes the downloaded update. */
    private void completeAppUpdate(View view) {
        // completeUpdate installs the downloaded update and restarts the app.
        if (appUpdateManager != null) {
            appUpdateManager.completeUpdate();
        }
    }

    /**
     * Checks run in a fixed order: the employee ID is validated first, which also sets or clears
     * the field error, then the terms box, then the network. An empty ID with an unticked box
     * shows only the field error, and the terms message waits until the ID is filled.
     */
    public final void setupClickListeners() {
        try {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (validateEmployeeId()) {
                        if (!termsCheckBox.isChecked()) {
                            AppUtils.showMessage(LoginActivity.this, "Please accept the terms and privacy policy to continue using the app.");
                        } else if (AppUtils2.isNetworkAvailable()) {
                            performLogin();
                        } else {
                            AppUtils.showMessage(LoginActivity.this, LanguagesKeySet.getInstance().getApp_check_your_internet_connection(LoginActivity.this.getString(R.string.check_your_internet_connection)));
                        }
                    }
                }
            });
            // The link opens WebViewActivity with the privacy-policy URL, a title key and the
            // IsTermsCondition flag as extras.
            termsLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                        intent.putExtra("activityTitle", "termsprivacy");
                        intent.putExtra("link", "https://portal.example/privacy-policy");
                        intent.putExtra("IsTermsCondition", true);
                        startActivity(intent);
                        AppUtils.applyEnterTransition(LoginActivity.this);

                    } catch (Exception e) {
                        AppLogger.logException(LOG_TAG, e);
                    }

                }
            });
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    public final void styleLoginButton() {
        try {
            applyLightRipple(loginButton);
        } catch (Exception e) {
            AppLogger.log(LOG_TAG, e.toString());
        }

    }

    /**
     * Both steps use views assigned in bindViews; if this runs earlier, the resulting exception is
     * caught and logged and no click listeners are attached.
     */
    public final void setupViews() {
        try {
            styleLoginButton();
            setupClickListeners();
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    /**
     * The token arrives asynchronously. A failed task is only logged, and only a non-null,
     * non-empty token is saved to preferences, so an earlier saved token is kept otherwise.
     */
    public final void registerFcmToken() {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                AppLogger.log(LOG_TAG, "FCM Registration Token : failed");
                                return;
                            }

                            // Get new FCM registration token
                            if (task.getResult() != null) {
                                String token = task.getResult();
                                AppLogger.log(LOG_TAG, "FCM Registration Token : received");
                                if (!TextUtils.isEmpty(token)) {
                                    ApplicationLoader.getInstance().getPreferences().setFcmRegistrationToken(token);
                                }
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is read back from the layout's error rather than from the text. For input "   ",
     * trimming gives "", so the error is set and false is returned; any other text clears the
     * error and returns true. An exception also gives false.
     */
    public final boolean validateEmployeeId() {
        try {
            if (TextUtils.isEmpty(employeeIdEditText.getText().toString().trim())) {
                employeeIdLayout.setError(getString(R.string.please_enter_your_employee_id));
            } else {
                employeeIdLayout.setError(null);
            }
            return TextUtils.isEmpty(employeeIdLayout.getError());
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
        return false;
    }

    /**
     * Only results for updateRequestCode are handled. A cancel records "app_update" with
     * setLastHit, which onCreate checks through isHitIntervalElapsed before offering the update
     * again. A failed update shows a message, and any other result does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == updateRequestCode) {
                if (resultCode != RESULT_CANCELED) {
                    if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                        AppUtils.showMessage(this, getString(R.string.update_failed_please_try_again_later));
                    }
                } else {
                    ApplicationLoader.getInstance().getPreferences().setLastHit("app_update");
                }
            }
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    /**
     * The logged-in flag is cleared before any view setup, so reaching this screen always marks
     * the user as logged out.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ApplicationLoader.getInstance().getPreferences().setLoggedIn(false);
            setContentView(R.layout.activity_login_screen);

            // bindViews must come before setupViews, and readIntentExtras must finish before a
            // login reply arrives so that hasIdAndModule is set when handleLoginResponse reads it.
            applyButtonStyle();
            bindViews();
            setupViews();
            readIntentExtras();
            requestStoragePermission();
            registerFcmToken();

            // setupAppUpdate runs only when isHitIntervalElapsed returns true for "app_update"
            // with 4320; otherwise no update check happens on this launch.
            if (ApplicationLoader.getInstance().getPreferences().isHitIntervalElapsed("app_update", 4320)) {
                setupAppUpdate();
            }

        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {
            case 12:
            case 15:
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
                break;
        }

    }

    /**
     * Update info is requested on every resume so that a flexible flow interrupted earlier can be
     * restarted through resumeUpdate.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            Analytics.trackScreen("Login", this);

            appUpdateManager
                    .getAppUpdateInfo()
                    .addOnSuccessListener(appUpdateInfo -> resumeUpdate(appUpdateInfo));
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops install-state callbacks once the activity is gone, and the null
        // checks cover launches where setupAppUpdate never ran.
        if (appUpdateManager != null && installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
        super.onDestroy();
    }

}
