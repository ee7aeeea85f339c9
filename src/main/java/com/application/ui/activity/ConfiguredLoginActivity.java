/*
 * Runs a login screen whose steps come from a server configuration, which lists one or more login
 * flows, each with a first screen for an identifier and a second screen for a password, OTP, text
 * or number. currentStep picks the flow picker, the primary step or the secondary step, and
 * renderCurrentStep draws it. On the primary step an employee check or a local step change leads
 * to the secondary step, whose submit posts both values and stores the returned details and
 * authorization token. Modules are then fetched, the module table is rebuilt, icon downloads are
 * queued and MotherActivity opens. primaryInput and secondaryInput are static, so they outlive an
 * instance until onDestroy clears them. In-app update checks and FCM token registration run
 * alongside from onCreate and onResume.
 */
package com.application.ui.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.Country;
import com.application.beans.EmployeeDetail;
import com.application.beans.LanguagesKeySet;
import com.application.beans.MixPanel;
import com.application.beans.ModuleConfig;
import com.application.beans.multi_login.LoginTypes;
import com.application.receiver.SMSReceiver;
import com.application.ui.materialdialog.MaterialDialog;
import com.application.ui.view.LoadingDots;
import com.application.utils.ApplicationLoader;
import com.application.utils.LinearLayoutManager;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.ApiRequestTask;
import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.BroadcastHelper;
import unnamed.ContentContract;
import unnamed.ErrorMessageHelper;
import unnamed.ModuleContract;
import unnamed.SubmitLoginTask;

/**
 * The activity is its own click listener for the submit, resend, back, terms and password-toggle
 * views, its own OtpListener for SMSReceiver, and its own TextWatcher for inputField, so every
 * callback below shares the same instance state.
 */
public class ConfiguredLoginActivity extends BaseActivity implements View.OnClickListener, SMSReceiver.OtpListener, TextWatcher {
    public static final String TAG = ConfiguredLoginActivity.class.getSimpleName();
    /**
     * The value from the first screen. onTextChanged copies each non-empty edit at the primary
     * step into it. configureInputField and renderCurrentStep prefill the field from it.
     * parseLoginFlow draws a flow on its own only while both this and secondaryInput are empty.
     */
    public static String primaryInput;
    /**
     * The value from the second screen, set just before submitLogin. renderCurrentStep clears it
     * when it opens the secondary step or the flow picker.
     */
    public static String secondaryInput;
    /**
     * navigateToHome reads this to pick the extras: mPin 2 and isToVerify true when set, mPin 0
     * and isToVerify false otherwise.
     */
    public boolean toVerify = false;
    /**
     * The list findCountry searches for a Telephone screen. While it is null, findCountry returns
     * null and the country prefix view stays hidden.
     */
    public ArrayList<Country> countries;
    public AppCompatImageView backButton;
    public RelativeLayout rootLayout;
    public AppCompatTextView welcomeTitle, messageText, countryCodeText, timerText, resendText, multiLoginTitle, additionalInfoText;
    public CheckBox termsCheckBox;
    public AppCompatTextView termsText;
    public LinearLayout termsLayout;
    public LinearLayout loginTypesContainer;
    public RecyclerView loginTypesList;
    public AppCompatEditText inputField;
    public AppCompatImageView passwordToggle;
    public View countryDivider, passwordDivider, bottomDivider, headerView, leftScreen, rightScreen;
    public LoadingDots loadingDots;
    public LinearLayout otpLayout;
    public Button submitButton;
    /**
     * Config of the first screen of the chosen flow. validateInput and configureInputField switch
     * on its "Type" (Text, Numeric, Telephone or Email), and renderCurrentStep reads its Message,
     * AdditionalInfo and Button strings. It must be set before the primary step is drawn.
     */
    public JSONObject screen1Config;
    /**
     * Config of the second screen. Its Type is Text, Numeric, OTP or Password. Any other Type
     * makes validateInput return false. An OTP Type also sends the primary submit through
     * validateEmployee.
     */
    public JSONObject screen2Config;
    public String userName, recordId, moduleId;
    /**
     * True only when both the id and moduleId extras are non-empty. navigateToHome then forwards
     * both to the home screen.
     */
    public boolean hasModuleInfo = false;
    /**
     * Non-null while an SMS receiver is registered. onOtpReceived unregisters it and sets it to
     * null, and each start is guarded by a null check, so at most one receiver is active.
     */
    public SMSReceiver smsReceiver;
    /**
     * Holds a code that arrived before the secondary step was shown. renderCurrentStep moves it
     * into the field once and then empties it.
     */
    public String pendingInput = "";
    /**
     * The primary value the server reported as a valid employee. handleLoginResponse resets it to
     * empty when the check fails.
     */
    public String confirmedInput = "";
    /**
     * Taken from the chosen flow's OTPFlowEnabled. When true, the SMS retriever and the 60-second
     * resend timer are used.
     */
    public boolean otpEnabled = false;
    /**
     * Resend countdown. handleLoginResponse cancels the running one before it starts a new one, so
     * a repeated check never leaves two timers writing to timerText.
     */
    public CountDownTimer otpTimer;
    /**
     * ISO code that findCountry matches against. With the default empty string, a match needs a
     * Country whose ISO code is also empty.
     */
    public String countryIso = "";
    /**
     * Index of the chosen flow in loginTypes, set from the picker row. It stays 0 unless a row is
     * tapped. validateEmployee and submitLogin send it as ScreenNo.
     */
    public int screenNo = 0;
    /**
     * The values currentStep takes: 0 for the primary screen, 1 for the secondary screen and 2 for
     * the flow picker.
     */
    public final int stepPrimary = 0;
    public final int stepSecondary = 1;
    public final int stepMultiple = 2;
    /**
     * The step renderCurrentStep draws. onBackPressed walks it from secondary to primary, then to
     * the picker when there is more than one flow, and then out of the activity.
     */
    public int currentStep = 0;
    public boolean passwordVisible = false;
    /**
     * The flows parsed from LoginFlow, rebuilt on each parseLoginFlow call. Its size decides
     * whether the picker is reachable and whether the primary step shows a back button.
     */
    public ArrayList<LoginTypes> loginTypes;
    public String loginType = "";
    /**
     * Prejoining flag as text, taken from the chosen flow. In onClick, "1" or "true" sends the
     * primary submit through validateEmployee. submitLogin picks the prejoining endpoint only for
     * "true".
     */
    public String isPrejoining = "false";


    /**
     * Created in setupInAppUpdate during onCreate. onResume and the snackbar action use it
     * afterwards.
     */
    public AppUpdateManager appUpdateManager;
    public InstallStateUpdatedListener installStateListener;
    /**
     * Request code passed with every update-flow start.
     */
    public int updateRequestCode = 18;

    /**
     * Runs once per onCreate with the result of the update check. It starts the update flow only
     * when updateAvailability() is 2 and isUpdateTypeAllowed(0) holds. Otherwise, when
     * installStatus() is 11, it shows the reload snackbar, the same value the install-state
     * listener reacts to.
     */
    private void handleUpdateAvailable(AppUpdateInfo updateInfo) {
        if (updateInfo.updateAvailability() == 2 && updateInfo.isUpdateTypeAllowed(0)) {
            try {
                appUpdateManager.startUpdateFlowForResult(
                        updateInfo,
                        0,
                        this,
                        updateRequestCode
                );
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else if (updateInfo.installStatus() == 11) {
            showUpdateSnackbar();
        } else {
            AppLogger.log(TAG, "checkForAppUpdateAvailability: something else");
        }
    }

    /**
     * Runs on every onResume. It restarts the update flow, with the same type 0 and request code,
     * only when updateAvailability() is 3.
     */
    private void handleUpdateInProgress(AppUpdateInfo updateInfo) {

        if (updateInfo.updateAvailability() == 3) {
            try {
                appUpdateManager.startUpdateFlowForResult(
                        updateInfo,
                        0,
                        this,
                        updateRequestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Action of the reload snackbar. It asks the update manager to finish installing the
     * downloaded update, and does nothing if the manager was never created.
     */
    private void onUpdateSnackbarAction(View view) {
        if (appUpdateManager != null) {
            appUpdateManager.completeUpdate();
        }
    }

    /**
     * Opens MotherActivity and closes this screen. Any failure while building or starting the
     * intent is only logged, so the user then stays on the login screen.
     */
    public final void navigateToHome() {
        try {
            Intent intent;
            if (toVerify && !TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getUserMpin())) {
                intent = new Intent(this, MotherActivity.class);
            } else {
                intent = new Intent(this, MotherActivity.class);
            }
            if (hasModuleInfo) {
                intent.putExtra("id", recordId);
                intent.putExtra("moduleId", moduleId);
            }
            intent.putExtra("mPin", toVerify ? 2 : 0);
            intent.putExtra("isToVerify", toVerify);
            // With NEW_TASK and CLEAR_TASK together, the home screen starts in a fresh task and
            // the current one is cleared, so back from home does not return to this login screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            AppUtils.applyEnterTransition(this);
            finish();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * The first received code ends SMS listening, so later messages cannot overwrite the field.
     * setInputText then decides whether the code goes into the field now or waits for the
     * secondary step.
     */
    @Override
    public void onOtpReceived(String otp) {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        setInputText(otp);
    }

    @Override
    public void onOtpTimeout() {
        onOtpMessage("OTP Time out");
    }

    @Override
    public void onOtpError(String message) {
        onOtpMessage(message);
    }

    /**
     * The code is written into inputField only while the secondary step is shown. Before that it
     * is parked in pendingInput. Writing to the field fires onTextChanged, which submits on its
     * own at 6 characters when the screen is not Password.
     */
    public final void setInputText(String otp) {
        if (currentStep == stepSecondary) {
            inputField.setText(otp);
        } else {
            pendingInput = otp;
        }
    }

    /**
     * Both the timeout and the error callbacks route here. The body is empty, so neither produces
     * anything visible.
     */
    public final void onOtpMessage(String message) {
    }

    /**
     * Registers a receiver for the SMS_RETRIEVED broadcast, then starts the retriever task through
     * SmsRetriever. Its success and failure listeners are empty, so a failed start gives no
     * feedback. Every caller checks smsReceiver == null first, which keeps at most one receiver
     * registered.
     */
    public final void startSmsRetriever() {
        try {
            smsReceiver = new SMSReceiver();
            smsReceiver.setOtpListener(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            registerReceiver(smsReceiver, intentFilter);
            Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * userName falls back to the stored preference when the extra is absent. hasModuleInfo starts
     * false and is only ever set to true, so if either id or moduleId is missing it stays false.
     */
    public final void readIntentExtras() {
        try {
            userName = getIntent().getStringExtra("userName");
            if (userName == null) {
                userName = ApplicationLoader.getInstance().getPreferences().getUserName();
            }
            recordId = getIntent().getStringExtra("id");
            moduleId = getIntent().getStringExtra("moduleId");
            if (!TextUtils.isEmpty(recordId) && !TextUtils.isEmpty(moduleId)) {
                hasModuleInfo = true;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Looks up every view and hides most of them, so nothing shows until a step is drawn. It must
     * run before bindListeners and before any rendering, because those use these fields without
     * null checks.
     */
    public final void bindViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        welcomeTitle = findViewById(R.id.screenTitle);
        inputField = findViewById(R.id.inputField);
        // When AppUtils.supportsInputBackground() is false, the field's background drawable is
        // removed.
        if (!AppUtils.supportsInputBackground()) {
            inputField.setBackground(null);
        }
        otpLayout = findViewById(R.id.otpLayout);
        messageText = findViewById(R.id.mobileLabel);
        additionalInfoText = findViewById(R.id.additionalInfo);
        countryCodeText = findViewById(R.id.countryCode);
        timerText = findViewById(R.id.timerText);
        resendText = findViewById(R.id.resendText);
        passwordToggle = findViewById(R.id.passwordToggle);
        countryDivider = findViewById(R.id.countryDivider);
        headerView = findViewById(R.id.header);
        leftScreen = findViewById(R.id.firstScreen);
        rightScreen = findViewById(R.id.secondScreen);
        passwordDivider = findViewById(R.id.passwordDivider);
        bottomDivider = findViewById(R.id.divider);
        submitButton = findViewById(R.id.loginBtn);
        termsText = findViewById(R.id.termsText);
        termsCheckBox = findViewById(R.id.chkTerms);
        termsLayout = findViewById(R.id.termsLayout);
        loginTypesContainer = findViewById(R.id.loginOptionsContainer);
        multiLoginTitle = findViewById(R.id.multiLoginTitle);
        loginTypesList = findViewById(R.id.loginTypeList);
        backButton = findViewById(R.id.backBtn);
        loadingDots = findViewById(R.id.loadingDots);
        loadingDots.setVisibility(View.GONE);
        inputField.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        additionalInfoText.setVisibility(View.GONE);
        countryCodeText.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);
        resendText.setVisibility(View.GONE);
        passwordToggle.setVisibility(View.GONE);
        countryDivider.setVisibility(View.GONE);
        passwordDivider.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        termsText.setVisibility(View.GONE);
        termsLayout.setVisibility(View.GONE);
        loginTypesContainer.setVisibility(View.GONE);
        multiLoginTitle.setVisibility(View.GONE);
        loginTypesList.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
    }

    /**
     * passwordToggle is not wired here. configureInputField attaches it for Password screens, and
     * renderCurrentStep detaches it on every redraw.
     */
    public final void bindListeners() {
        submitButton.setOnClickListener(this);
        resendText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        inputField.addTextChangedListener(this);
        termsText.setOnClickListener(this);
        termsCheckBox.setOnClickListener(this);
    }

    /**
     * Asks only for permissions not yet granted: write or read storage (never both) and phone
     * state, all under request code 15. Nothing is requested when
     * AppUtils.isRuntimePermissionRequired() is false.
     */
    public final void requestPermissions() {
        try {
            if (AppUtils.isRuntimePermissionRequired()) {
                ArrayList<String> permissionsNeeded = new ArrayList<>();
                permissionsNeeded.clear();
                if (AppUtils.needsWriteStoragePermission()) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                }
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
                }
                if (permissionsNeeded.size() > 0) {
                    ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 15);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Checks inputField against the Type of the current step's screen. Primary Text and Numeric
     * need a value, Telephone needs at least 10 characters, and Email must match
     * Patterns.EMAIL_ADDRESS. Secondary OTP needs 6 characters, and Text, Numeric and Password
     * need a value. Some failures also shake messageText.
     */
    public final boolean validateInput() {
        try {
            if (currentStep == stepPrimary) {
                switch (screen1Config.getString("Type")) {
                    case "Text":
                        if (TextUtils.isEmpty(inputField.getText().toString())) {
                            scaleViewShakeHorizontal(messageText);
                            inputField.setError(getResources().getString(R.string.error_empty));
                            return false;
                        }

                        break;
                    case "Numeric":
                        if (TextUtils.isEmpty(inputField.getText().toString())) {
                            scaleViewShakeHorizontal(messageText);
                            inputField.setError(getResources().getString(R.string.error_empty));
                            return false;
                        }
                        break;
                    case "Telephone":
                        if (TextUtils.isEmpty(inputField.getText().toString())) {
                            inputField.setError(getResources().getString(R.string.error_empty));
                            return false;
                        }
                        // Since configureInputField caps Telephone input at 10 characters, this
                        // passes only at exactly 10. For example, 9 digits fail with the phone
                        // message.
                        if (inputField.getText().toString().length() < 10) {
                            scaleViewShakeHorizontal(messageText);
                            inputField.setError("Please enter valid phone number.");
                            return false;
                        }
                        break;
                    case "Email":
                        if (TextUtils.isEmpty(inputField.getText().toString())) {
                            inputField.setError(getResources().getString(R.string.error_empty));
                            return false;
                        }
                        if (TextUtils.isEmpty(inputField.getText().toString()) || !Patterns.EMAIL_ADDRESS.matcher(inputField.getText().toString()).matches()) {
                            scaleViewShakeHorizontal(messageText);
                            inputField.setError("Please enter valid email address.");
                            return false;
                        }
                        break;
                    default:
                        return false;
                }
            } else {
                switch (screen2Config.getString("Type")) {
                    case "Text":
                        if (TextUtils.isEmpty(inputField.getText().toString())) {
                            inputField.setError(getResources().getString(R.string.error_empty));
                            return false;
                        }
                        if (TextUtils.isEmpty(inputField.getText().toString())) {
                            scaleViewShakeHorizontal(messageText);
                            inputField.setError(getResources().getString(R.string.error_enter_email_or_phone));
                            return false;
                        }
                        break;
                    case "Numeric":
                        if (TextUtils.isEmpty(inputField.getText().toString())) {
                            scaleViewShakeHorizontal(messageText);
                            inputField.setError(getResources().getString(R.string.error_empty));
                            return false;
                        }
                        break;
                    case "OTP":
                        if (TextUtils.isEmpty(inputField.getText().toString())) {
                            inputField.setError(getResources().getString(R.string.error_empty));
                            return false;
                        }
                        // Together with the 6-character cap on OTP input, only a full 6-character
                        // code passes. For example, "12345" fails.
                        if (inputField.getText().toString().length() < 6) {
                            scaleViewShakeHorizontal(messageText);
                            inputField.setError("Please enter valid OTP.");
                            return false;
                        }
                        break;
                    case "Password":
                        if (TextUtils.isEmpty(inputField.getText().toString())) {
                            inputField.setError(getResources().getString(R.string.error_empty));
                            return false;
                        }
                        if (TextUtils.isEmpty(inputField.getText().toString())) {
                            scaleViewShakeHorizontal(messageText);
                            inputField.setError("Please enter valid password.");
                            return false;
                        }
                        break;
                    default:
                        return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when reading the config throws, for example a missing Type key or a config that
        // was never set. The input then counts as invalid.
        return false;
    }

    /**
     * Views are bound before listeners and before anything that may render. The update manager is
     * also created here, so onResume, which runs after onCreate, can query it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        ApplicationLoader.getInstance().getPreferences().setDevScreenshotMode(false);
        bindViews();
        bindListeners();
        readIntentExtras();
        requestPermissions();
        registerFcmToken();
        setupInAppUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static inputs are reset so the next instance of this screen does not prefill the
        // last user's values.
        secondaryInput = "";
        primaryInput = "";
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        // The install listener is detached only if it still exists. Its own handler may already
        // have removed it once the status reached 4.
        if (appUpdateManager != null && installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * At the primary step every non-empty edit is copied to primaryInput, so an emptied field
     * leaves the last non-empty value in place. At the other steps a 6-character value submits on
     * its own unless the Type is Password. For example, typing the sixth OTP digit presses submit.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (currentStep == stepPrimary) {
            if (s.toString().length() > 0) {
                primaryInput = s.toString();
            }
        } else {
            try {
                // Reads screen2Config on every keystroke. A missing Type key is caught and logged,
                // so typing still works.
                if (!screen2Config.getString("Type").equalsIgnoreCase("Password")) {
                    if (s.length() == 6) {
                        autoSubmitOtp(inputField);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Dispatches by view id to back, submit, resend, terms checkbox, terms link and password
     * toggle. The submit branch depends on currentStep.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.loginBtn:
                try {
                    if (currentStep == stepPrimary) {
                        if (!validateInput()) {
                            return;
                        }
                        // Terms must be accepted before any server call. The error set here on
                        // termsText is cleared when the checkbox is later ticked.
                        if (!termsCheckBox.isChecked()) {
                            termsText.setError("Please accept the terms and privacy policy to continue using the app.");
                            scaleViewShakeHorizontal(termsLayout);
                            AppUtils.showMessage(this, "Please accept the terms and privacy policy to continue using the app.");
                            return;
                        }
                        // The value is read again from the field, so what is sent is exactly what
                        // is shown, not the last value onTextChanged stored.
                        primaryInput = inputField.getText().toString();
                        if (TextUtils.isEmpty(primaryInput)) {
                            AppUtils.showMessage(this, getResources().getString(R.string.error_enter_email_or_phone));
                            return;
                        }
                        if (TextUtils.isEmpty(isPrejoining)) {
                            isPrejoining = "false";
                        }
                        // For prejoining flows, or when the second screen is an OTP, the server
                        // must confirm the employee first. handleLoginResponse then moves to the
                        // secondary step, so currentStep is not changed here.
                        if (isPrejoining.equalsIgnoreCase("1") || isPrejoining.equalsIgnoreCase("true") || screen2Config.getString("Type").equalsIgnoreCase("OTP")) {
                            validateEmployee();
                            // The retriever starts before the code is sent, so the SMS can be
                            // caught. The null check keeps a single receiver.
                            if (otpEnabled && smsReceiver == null) {
                                startSmsRetriever();
                            }
                            return;
                        }
                        // Other flows go to the secondary step without a server call. The server
                        // sees both values only in submitLogin.
                        currentStep = stepSecondary;
                        renderCurrentStep();
                    } else {
                        if (!validateInput()) {
                            return;
                        }
                        // Both values are now set, and submitLogin sends them with screenNo.
                        secondaryInput = inputField.getText().toString();
                        if (TextUtils.isEmpty(secondaryInput)) {
                            AppUtils.showMessage(this, getResources().getString(R.string.error_enter_password));
                            return;
                        }
                        submitLogin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Resend repeats the employee check with the stored primaryInput. A valid answer
            // restarts the 60-second timer in handleLoginResponse.
            case R.id.resendText:
                if (!TextUtils.isEmpty(primaryInput)) {
                    validateEmployee();
                } else {
                    AppUtils.showMessage(this, getResources().getString(R.string.error_enter_email_or_phone));
                }
                break;
            // Ticking the box clears the terms error. Unticking changes nothing until the next
            // submit.
            case R.id.chkTerms:
                if (((CheckBox) v).isChecked()) {
                    termsText.setError(null);
                }
                break;
            // Opens WebViewActivity on the terms and privacy page, with IsTermsCondition set to
            // true.
            case R.id.termsText:
                try {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("activityTitle", "termsprivacy");
                    intent.putExtra("link", "https://portal.example/privacy-policy");
                    intent.putExtra("IsTermsCondition", true);
                    startActivity(intent);
                    AppUtils.applyEnterTransition(this);
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
                break;
            // passwordVisible tracks which transformation the field has. Each click swaps the
            // transformation method and the icon, then flips the flag.
            case R.id.passwordToggle:
                if (passwordVisible) {
                    inputField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordToggle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_showpassword));
                    passwordVisible = false;
                } else {
                    inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordToggle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_hidepassword));
                    passwordVisible = true;
                }
                break;
        }
    }

    /**
     * Sends the employee check for the trimmed primaryInput and hides the submit and terms
     * controls while it waits. When AppUtils2.isNetworkAvailable() is false, nothing happens and
     * the controls stay as they are.
     */
    public final void validateEmployee() {
        try {
            if (AppUtils2.isNetworkAvailable()) {
                loadingDots.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                termsText.setVisibility(View.GONE);
                termsLayout.setVisibility(View.GONE);
                resendText.setVisibility(View.GONE);
                JSONObject params = new JSONObject();
                // ScreenNo tells the server which flow is in use. It is the picker row index, or 0
                // when no row was tapped.
                params.put("ScreenNo", screenNo);
                String url = "https://portal.example/api/login/employee/" + primaryInput.trim();
                ApiRequestTask apiTask = new ApiRequestTask(this, false, LanguagesKeySet.getInstance().getApp_loader_requesting(ApplicationLoader.getInstance().getResources().getString(R.string.app_loader_requesting)), params, url, 2, TAG);
                if (AppUtils.supportsThreadPoolExecutor()) {
                    apiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                } else {
                    apiTask.execute();
                }
                apiTask.setCallback(new ApiRequestTask.LoginRequestCallback() {
                    @Override
                    public void onResponse(String result) {
                        // The loader is hidden and the submit and terms controls come back
                        // whatever the result. resendText stays hidden until an OTP timer
                        // finishes.
                        loadingDots.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        termsText.setVisibility(View.VISIBLE);
                        termsLayout.setVisibility(View.VISIBLE);
                        try {
                            if (AppUtils2.isSuccessResponse(result)) {
                                handleLoginResponse(result, 1);
                            }
                            // Any non-empty server message is shown as the field's error, whether
                            // the check succeeded or not.
                            if (!TextUtils.isEmpty(AppUtils2.getResponseMessage(result))) {
                                inputField.setError(AppUtils2.getResponseMessage(result));
                            }
                        } catch (Exception e) {
                            loadingDots.setVisibility(View.GONE);
                            submitButton.setVisibility(View.VISIBLE);
                            AppLogger.logException(TAG, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Maps one ModuleConfig to a ModuleContract row and inserts it, then stores its tags through
     * AppUtils2.saveModuleTags. A failure is logged and that module is skipped, so the loops in
     * processModuleResponse go on.
     */
    public final void saveModule(ModuleConfig module) {
        try {
            ContentValues values = new ContentValues();
            values.put("_module_id", module.getmModuleID());
            values.put("_module_name", module.getmName());
            values.put("_module_client_name", module.getmClientName());
            values.put("_module_icon_color", module.getmIconURL());
            values.put("_module_icon_path", module.getmIconPath());
            values.put("_module_icon_url", module.getmIconURL());
            values.put("_module_priority", module.getmPriority());
            values.put("_module_group_id", module.getmGroupId());
            values.put("_module_group_type", module.getmGroupType());
            values.put("_module_color", module.getmColor());
            values.put("_module_icon_name", module.getmIconName());
            // The boolean is stored as the text "1" or "0".
            values.put("_module_is_group", module.isGroup() ? "1" : "0");
            values.put("_module_tag_template_type", module.getTagTemplateType());
            values.put("_module_is_tag_list_enabled", module.getIsTagListEnabled());
            values.put("_module_is_filter_enabled", module.getIsFilterEnabled());
            values.put("_module_broadcast_tags", module.getBroadcastTags());
            getContentResolver().insert(ModuleContract.CONTENT_URI, values);
            AppUtils2.saveModuleTags(getContentResolver(), module);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Fetches the login configuration in the background. SetupConfigCallback stores it and parses
     * it only when showLoader is true. onResume passes true only when no configuration is cached.
     */
    public final void fetchConfigurations(boolean showLoader) {
        if (AppUtils2.isNetworkAvailable()) {
            ApiRequestTask apiTask = new ApiRequestTask(this, showLoader, LanguagesKeySet.getInstance().getApp_loader_requesting(ApplicationLoader.getInstance().getResources().getString(R.string.app_loader_requesting)), null, "https://portal.example/api/setup/configurations", 0, TAG);
            if (AppUtils.supportsThreadPoolExecutor()) {
                apiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
            } else {
                apiTask.execute();
            }
            // The callback carries showLoader, so its retry dialog repeats this call with the same
            // flag.
            apiTask.setCallback(new SetupConfigCallback(this, showLoader));
        } else {
            AppLogger.log("abc", "default");
            // Offline, each of the dialog's three buttons calls this method again with the same
            // showLoader, so the dialog comes back until a network is available.
            AppUtils.showDialog(ConfiguredLoginActivity.this, "Error", LanguagesKeySet.getInstance().getApp_check_your_internet_connection(getString(R.string.app_check_your_internet_connection)), "Retry", new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    fetchConfigurations(showLoader);
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                    fetchConfigurations(showLoader);
                }

                @Override
                public void onNeutral(MaterialDialog dialog) {
                    super.onNeutral(dialog);
                    fetchConfigurations(showLoader);
                }
            });
        }
    }

    /**
     * Loads the module list after a successful login. Every response path in the callback ends at
     * the home screen. When AppUtils2.isNetworkAvailable() is false, nothing happens and the user
     * stays here.
     */
    public final void fetchModulesAfterLogin() {
        if (AppUtils2.isNetworkAvailable()) {
            loadingDots.setVisibility(View.VISIBLE);
            // The login event is recorded only when the analytics singleton exists.
            if (MixPanel.getInstance() != null) {
                MixPanel.getInstance().logIn_event();
            }
            submitButton.setVisibility(View.GONE);
            // The request path ends with the user id stored in preferences.
            String url = "https://portal.example/api/modules/" + ApplicationLoader.getInstance().getPreferences().getUserId();
            ApiRequestTask apiTask = new ApiRequestTask(this, false, LanguagesKeySet.getInstance().getApp_loader_requesting(ApplicationLoader.getInstance().getResources().getString(R.string.app_loader_requesting)), null, url, 0, TAG);
            if (AppUtils.supportsThreadPoolExecutor()) {
                apiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
            } else {
                apiTask.execute();
            }
            apiTask.setCallback(new ApiRequestTask.LoginRequestCallback() {
                @Override
                public void onResponse(String result) {
                    loadingDots.setVisibility(View.GONE);
                    submitButton.setVisibility(View.VISIBLE);
                    try {
                        // Only a success response reaches processModuleResponse, which itself ends
                        // in navigateToHome. An error response or an exception goes home at once.
                        if (AppUtils2.isSuccessResponse(result)) {
                            processModuleResponse(result);
                        } else {
                            navigateToHome();
                        }
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                        navigateToHome();
                    }
                }
            });
        }
    }

    /**
     * Sets the field up for a screen's Type: input type, length cap, gravity, the prefill from
     * primaryInput on the primary step, and the extra views each Type needs. It then sets the hint
     * from FieldHint, focuses the field and opens the keyboard.
     */
    public final void configureInputField(JSONObject flow, AppCompatEditText editText) throws JSONException {
        editText.setText("");
        editText.setGravity(Gravity.LEFT);
        // The watcher is removed first and each Type that needs it adds it back, so it is never
        // attached twice.
        editText.removeTextChangedListener(this);
        switch (flow.getString("Type")) {
            // OTP: numeric keypad, centered text, capped at 6 characters to match validateInput
            // and the auto-submit in onTextChanged. otpLayout, hidden by renderCurrentStep, is
            // shown again.
            case "OTP":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setGravity(Gravity.CENTER);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                editText.addTextChangedListener(this);
                otpLayout.setVisibility(View.VISIBLE);
                break;
            case "Text":
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                editText.addTextChangedListener(this);
                editText.setText("");
                if (currentStep == 0) {
                    if (!TextUtils.isEmpty(primaryInput)) {
                        editText.setText(primaryInput);
                    }
                }
                break;
            // Passwords keep the watcher detached, so typing never submits on its own. The toggle
            // is wired to onClick only while this Type is shown.
            case "Password":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                editText.removeTextChangedListener(this);
                passwordDivider.setVisibility(View.VISIBLE);
                passwordToggle.setVisibility(View.VISIBLE);
                passwordToggle.setOnClickListener(this);
                break;
            case "Email":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                editText.addTextChangedListener(this);
                editText.setText("");
                if (currentStep == 0) {
                    if (!TextUtils.isEmpty(primaryInput)) {
                        editText.setText(primaryInput);
                    }
                }
                break;
            case "Numeric":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.addTextChangedListener(this);
                editText.setText("");
                if (currentStep == 0) {
                    if (!TextUtils.isEmpty(primaryInput)) {
                        editText.setText(primaryInput);
                    }
                }
                break;
            // Telephone: numeric, capped at 10 characters. The country prefix appears only when
            // findCountry matches countryIso.
            case "Telephone":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Default prefix text. With no matching Country the view stays hidden, as
                // renderCurrentStep left it.
                countryCodeText.setText("+91");

                Country country = findCountry(countryIso);
                if (country != null) {
                    // Shown as the ISO code, a space, the dialling code and a trailing space.
                    countryCodeText.setText(country.getISO_CODES() + " " + country.getCOUNTRY_CODE() + " ");
                    countryCodeText.setVisibility(View.VISIBLE);
                    countryDivider.setVisibility(View.VISIBLE);
                }
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                editText.addTextChangedListener(this);
                editText.setText("");
                if (currentStep == 0) {
                    if (!TextUtils.isEmpty(primaryInput)) {
                        editText.setText(primaryInput);
                    }
                }
                break;
        }

        // The hint is cleared first, so a screen without FieldHint shows no leftover hint from the
        // previous one.
        editText.setHint("");
        if (flow.has("FieldHint")) {
            if (flow.get("FieldHint") != null) {
                editText.setHint(flow.getString("FieldHint"));
            }
        }
        editText.setClickable(true);
        editText.requestFocus();
        AppUtils.showKeyboard(editText);
    }

    /**
     * Matches ISO codes ignoring case. The loop does not stop at the first hit, so with duplicate
     * codes the last match wins. Returns null when countries is null or nothing matches.
     */
    public final Country findCountry(String iso) {
        Country result = null;
        if (countries != null) {
            for (Country c : countries) {
                if (c.getISO_CODES().equalsIgnoreCase(iso)) {
                    result = c;
                }
            }
        }
        return result;
    }

    /**
     * Hides every step-specific view, clears errors and detaches the password toggle, then shows
     * only what currentStep needs. The primary and secondary cases need their screen config; a
     * missing key in it throws JSONException to the caller.
     */
    public final void renderCurrentStep() throws JSONException {
        inputField.setError(null);
        termsText.setError(null);
        messageText.setVisibility(View.GONE);
        countryCodeText.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);
        resendText.setVisibility(View.GONE);
        inputField.setVisibility(View.GONE);
        passwordToggle.setVisibility(View.GONE);
        countryDivider.setVisibility(View.GONE);
        passwordDivider.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
        otpLayout.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        termsText.setVisibility(View.GONE);
        termsLayout.setVisibility(View.GONE);
        passwordToggle.setOnClickListener(null);
        loginTypesList.setVisibility(View.GONE);
        multiLoginTitle.setVisibility(View.GONE);
        loginTypesContainer.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);

        switch (currentStep) {
            // Picker step: both static inputs are cleared, so a later parseLoginFlow may draw a
            // step on its own again. A new adapter is built on each visit.
            case stepMultiple:
                additionalInfoText.setVisibility(View.GONE);
                AppUtils.hideKeyboard(inputField);
                secondaryInput = "";
                primaryInput = "";
                loginTypesList.setVisibility(View.VISIBLE);
                multiLoginTitle.setVisibility(View.VISIBLE);
                loginTypesContainer.setVisibility(View.VISIBLE);
                AppLogger.log(TAG, "LoginFlow Array Object List Size " + loginTypes.size());
                loginTypesList.setLayoutManager(new LinearLayoutManager(this));
                LoginTypeAdapter loginTypeAdapter = new LoginTypeAdapter(loginTypes, this);
                loginTypesList.setAdapter(loginTypeAdapter);
                break;
            // Primary step: message, optional additional info, terms row and button all come from
            // screen1Config.
            case stepPrimary:
                additionalInfoText.setVisibility(View.VISIBLE);
                messageText.setVisibility(View.VISIBLE);
                inputField.setVisibility(View.VISIBLE);
                termsText.setVisibility(View.VISIBLE);
                termsLayout.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
                messageText.setText(screen1Config.getString("Message"));
                // AdditionalInfo is optional. A missing key hides that line instead of stopping
                // the redraw.
                try {
                    additionalInfoText.setText(screen1Config.getString("AdditionalInfo"));
                } catch (JSONException e) {
                    additionalInfoText.setVisibility(View.GONE);
                    e.printStackTrace();
                }
                submitButton.setText(screen1Config.getString("Button"));
                configureInputField(screen1Config, inputField);
                // configureInputField emptied the field, so the saved primary value is put back
                // here.
                if (!TextUtils.isEmpty(primaryInput)) {
                    inputField.setText(primaryInput);
                } else {
                    inputField.setText("");
                }
                // With a single flow there is no picker to go back to, so the back button stays
                // hidden.
                if (loginTypes.size() > 1) {
                    backButton.setVisibility(View.VISIBLE);
                }
                break;
            // Secondary step: secondaryInput is cleared, so a new value must be entered. The back
            // button is always shown and leads to the primary step.
            case stepSecondary:
                additionalInfoText.setVisibility(View.GONE);
                secondaryInput = "";
                messageText.setVisibility(View.VISIBLE);
                inputField.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
                messageText.setText(screen2Config.getString("Message"));
                submitButton.setText(screen2Config.getString("Button"));
                configureInputField(screen2Config, inputField);
                // A code that arrived during the employee check is applied once, after
                // configureInputField attached the watcher, so a 6-character code submits on its
                // own.
                if (!TextUtils.isEmpty(pendingInput)) {
                    inputField.setText(pendingInput);
                    pendingInput = "";
                }
                backButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Secondary goes back to primary. Primary goes to the picker when there is more than one flow,
     * otherwise it leaves. The picker leaves. JSON errors while redrawing are only printed.
     */
    @Override
    public void onBackPressed() {
        try {
            if (currentStep == stepMultiple) {
                super.onBackPressed();
                return;
            }
            if (currentStep == stepSecondary) {
                currentStep = stepPrimary;
                renderCurrentStep();
                return;
            }
            // At the primary step before any flows are parsed, back is swallowed and the activity
            // stays open.
            if (loginTypes == null) {
                return;
            }
            if (loginTypes.size() > 1) {
                currentStep = stepMultiple;
                renderCurrentStep();
            } else {
                super.onBackPressed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One-second horizontal shake: translationX swings to 25 px each way twice, then 15 and 6, and
     * ends at 0, so the view rests where it started.
     */
    public void scaleViewShakeHorizontal(View view) {
        ObjectAnimator.ofFloat(view, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000).start();
    }

    /**
     * Reads data from a configuration response: optional WelcomeTitle, LoginType and
     * MultiLoginTitle, then LoginFlow, rebuilt into loginTypes. A step is drawn only while
     * primaryInput and secondaryInput are empty, so parsing again from onResume does not reset a
     * login in progress. Any error is logged and parsing stops.
     */
    public final void parseLoginFlow(String response) {
        try {
            JSONObject data = new JSONObject(response).getJSONObject("data");
            AppLogger.log(TAG, "DATA OBJECT " + data.toString());
            if (data.has("WelcomeTitle")) {
                if (!data.isNull("WelcomeTitle")) {
                    welcomeTitle.setText(data.getString("WelcomeTitle"));
                }
            }
            if (data.has("LoginType")) {
                if (!data.isNull("LoginType")) {
                    loginType = data.getString("LoginType");
                }
            }

            if (data.has("MultiLoginTitle")) {
                if (!data.isNull("MultiLoginTitle")) {
                    multiLoginTitle.setText(data.getString("MultiLoginTitle"));
                }
            }
            if (data.has("LoginFlow")) {
                if (!data.isNull("LoginFlow")) {
                    JSONArray ja = data.getJSONArray("LoginFlow");
                    loginTypes = new ArrayList<>();
                    for (int i = 0; i < ja.length(); i++) {
                        LoginTypes loginTypes1 = new LoginTypes();
                        loginTypes1.dataSetter(ja.getJSONObject(i));
                        loginTypes.add(loginTypes1);
                    }

                    // Any count other than one leads to the picker. With zero flows the picker
                    // shows an empty list.
                    if (ja.length() != 1) {
                        if (TextUtils.isEmpty(secondaryInput) && TextUtils.isEmpty(primaryInput)) {
                            animate(leftScreen);
                            animate2(rightScreen);
                            currentStep = stepMultiple;
                            renderCurrentStep();
                        }
                        return;
                    }
                    // With exactly one flow the picker is skipped. Its prejoining flag, OTP
                    // setting and both screen configs are read straight from the first element.
                    if (TextUtils.isEmpty(secondaryInput) && TextUtils.isEmpty(primaryInput)) {
                        JSONObject jobj = ja.getJSONObject(0);
                        isPrejoining = jobj.getString("isPrejoining");
                        JSONObject flowobj = jobj.getJSONObject("Flow");

                        // OTPFlowEnabled is required in the flow. When true, the retriever starts
                        // now, so a code sent after the employee check is caught.
                        otpEnabled = flowobj.getBoolean("OTPFlowEnabled");
                        if (otpEnabled) {
                            if (smsReceiver == null) {
                                startSmsRetriever();
                            }
                        }
                        screen1Config = flowobj.getJSONObject("Screen1");
                        screen2Config = flowobj.getJSONObject("Screen2");

                        animate(leftScreen);
                        animate2(rightScreen);
                        currentStep = stepPrimary;
                        renderCurrentStep();
                    }

                }
            } else {
                AppLogger.log(TAG, "LoginFlow Not found : " + data.toString());
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Lists one button per login flow. A tap selects that flow and opens its primary step.
     */
    public class LoginTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        public final String tag = LoginTypeAdapter.class.getSimpleName();

        public ArrayList<LoginTypes> loginTypes;
        public Context context;

        public LoginTypeAdapter(ArrayList<LoginTypes> loginTypes, Context context) {
            this.loginTypes = loginTypes;
            this.context = context;

        }

        final ConfiguredLoginActivity getOuterActivity() {
            return ConfiguredLoginActivity.this;
        }

        @Override
        public int getItemCount() {
            return loginTypes.size();
        }

        /**
         * Every holder comes from onCreateViewHolder, so the instanceof check always holds here.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LoginTypes loginType = loginTypes.get(position);
            // Concatenating with "" shows a null title as the text "null" instead of throwing.
            if (holder instanceof LoginTypeViewHolder) {
                ((LoginTypeViewHolder) holder).button.setText("" + loginType.getLoginFlowTitle());
            }

        }

        /**
         * Each row is inflated from layout_logintype and wrapped in a holder that wires its
         * button.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_logintype, parent, false);
            return new LoginTypeViewHolder(view);
        }

        public class LoginTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public AppCompatButton button;

            public LoginTypeViewHolder(View view) {
                super(view);
                button = view.findViewById(R.id.btnLogin);

                button.setOnClickListener(this);
            }

            /**
             * Loads the tapped flow's prejoining flag, OTP setting and screen configs, then draws
             * its primary step. No retriever starts here; onClick or handleLoginResponse starts it
             * later when OTP is on.
             */
            @Override
            public void onClick(View v) {
                try {
                    currentStep = stepPrimary;
                    // The row index becomes screenNo. For example, the second button sets it to 1,
                    // which is later sent as ScreenNo.
                    screenNo = getAdapterPosition();
                    getOuterActivity().isPrejoining = loginTypes.get(screenNo).getIsPrejoining();
                    JSONObject flowobj = new JSONObject(loginTypes.get(screenNo).getFlow());
                    otpEnabled = flowobj.getBoolean("OTPFlowEnabled");
                    screen1Config = flowobj.getJSONObject("Screen1");
                    screen2Config = flowobj.getJSONObject("Screen2");
                    animate(leftScreen);
                    animate2(rightScreen);
                    renderCurrentStep();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


    }


    /**
     * Slides the view in from 300 px to the right of its place over two seconds.
     */
    public void animate(View view) {
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", 300F, 0f);
        translationX.setDuration(2000);
        translationX.start();
    }

    /**
     * The mirror of animate: slides in from 300 px to the left over two seconds.
     */
    public void animate2(View view) {
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", -300F, 0f);
        translationX.setDuration(2000);
        translationX.start();
    }

    /**
     * Presses the submit button in code once the field holds exactly 6 characters. This runs
     * onClick's non-primary branch: validation, then submitLogin.
     */
    public final void autoSubmitOtp(AppCompatEditText otpEditText) {
        try {
            if (!TextUtils.isEmpty(inputField.getText().toString())) {
                otpEditText.getText().toString().length();
            }
            if (otpEditText.getText().toString().length() == 6) {
                submitButton.performClick();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Each resume refreshes the configuration. An update that is already in progress is also
     * resumed here.
     */
    @Override
    public void onResume() {
        super.onResume();
        String response = ApplicationLoader.getInstance().getPreferences().getLoginConfiguration();
        // When the stored configuration equals "{}", it is fetched with the loader and parsed on
        // arrival. Otherwise the cached copy is parsed now and refreshed quietly without parsing
        // again, so server changes apply on a later resume.
        if (response.equalsIgnoreCase("{}")) {
            fetchConfigurations(true);
        } else {
            fetchConfigurations(false);
            parseLoginFlow(response);
        }
        try {
            Analytics.trackScreen("OTP", this);
            // Relies on setupInAppUpdate having run in onCreate. If the manager were null, the
            // exception would be caught and logged below.
            appUpdateManager
                    .getAppUpdateInfo()
                    .addOnSuccessListener(appUpdateInfo -> {
                        handleUpdateInProgress(appUpdateInfo);
                    });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Posts primaryInput and secondaryInput with ScreenNo. On success it stores the employee
     * details and the token, then fetches modules. When AppUtils2.isNetworkAvailable() is false,
     * it only shows a connection message.
     */
    public final void submitLogin() {
        try {
            if (AppUtils2.isNetworkAvailable()) {
                loadingDots.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                String url;
                // Only "true", trimmed and in any case, selects the prejoining endpoint. Any other
                // value, including "1", uses the existing-user endpoint.
                if (isPrejoining.trim().equalsIgnoreCase("true")) {
                    url = "https://portal.example/api/login/prejoining";
                } else {
                    url = "https://portal.example/api/login/existing";
                }


                JSONObject params = ErrorMessageHelper.buildOtpLoginRequest(primaryInput, secondaryInput);
                params.put("ScreenNo", screenNo);
                SubmitLoginTask apiTask = new SubmitLoginTask(this, false, LanguagesKeySet.getInstance().getApp_loader_submitting(ApplicationLoader.getAppContext().getResources().getString(R.string.app_loader_submitting)), params, url, 2, TAG);
                if (AppUtils.supportsThreadPoolExecutor()) {
                    apiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                } else {
                    apiTask.execute();
                }
                apiTask.setListener(new SubmitLoginTask.SubmitLoginListener() {
                    @Override
                    public void onSubmitResult(String[] result) {
                        loadingDots.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        try {
                            // On success the details are stored first, then the token with its
                            // timestamp, with the invalid-token flag cleared. Modules are fetched
                            // only once a token came back; without one a message asks to retry.
                            if (AppUtils2.isSuccessResponse(result[0])) {
                                handleLoginResponse(result[0], 2);
                                if (!TextUtils.isEmpty(result[1])) {
                                    ApplicationLoader.getInstance().getPreferences().setAuthorizationToken(result[1]);
                                    ApplicationLoader.getInstance().getPreferences().setLastAuthorizationTokenTimeStamp(System.currentTimeMillis());
                                    ApplicationLoader.getInstance().getPreferences().setInvalidToken(false);
                                    AppLogger.log("AuthToken", "stored");
                                    fetchModulesAfterLogin();
                                } else {
                                    AppUtils.showMessage(ConfiguredLoginActivity.this, "Unable to fetch Authorization-Token. Please try again!");
                                }
                            }
                            // The server message, if any, is shown as the field's error whether or
                            // not the login succeeded.
                            if (!TextUtils.isEmpty(AppUtils2.getResponseMessage(result[0]))) {
                                inputField.setError(AppUtils2.getResponseMessage(result[0]));
                            }
                        } catch (Exception e) {
                            loadingDots.setVisibility(View.GONE);
                            submitButton.setVisibility(View.VISIBLE);
                            AppLogger.logException(TAG, e);
                        }
                    }
                });
            } else {
                AppLogger.log("abc", "default");
                AppUtils.showMessage(ConfiguredLoginActivity.this, LanguagesKeySet.getInstance().getApp_check_your_internet_connection(getString(R.string.app_check_your_internet_connection)));
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Posts one task on AppUtils2.backgroundQueue that resets all 17 stored per-feature module ids
     * to -1. It runs whenever processModuleResponse replaces the module table, and a failure
     * inside is only logged.
     */
    public final void clearModuleCounts() {
        try {
            AppUtils2.backgroundQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        ApplicationLoader.getInstance().getPreferences().setModuleIdMainFeed(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdRecruitment(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdAward(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdTodo(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdCustomTodo(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdCustomTodoApproval(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdCustomLeaderboard(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdTraining(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdRcu(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdEventAttendance(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdEvent(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdConference(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdSalesAssist(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdEmailDeclaration(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdKnowledgeBank(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdFeedback(-1);
                        ApplicationLoader.getInstance().getPreferences().setModuleIdAssessment(-1);
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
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

    /**
     * Starts a Picasso load for each module whose icon file is missing, and writes each bitmap to
     * its path when it arrives. Load failures are ignored. navigateToHome runs right after the
     * loop without waiting for the loads, and also after an exception.
     */
    public final void downloadModuleIcons(final ArrayList<ModuleConfig> moduleCards) {
        try {
            for (int i = 0; i < moduleCards.size(); i++) {
                // path is final and local to each iteration, so each Target saves to its own
                // module's path, not the last one's.
                final String path = moduleCards.get(i).getmIconPath();
                if (!AppUtils2.fileExists(path)) {
                    Target callback = new Target() {
                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                            try {
                                AppUtils2.saveBitmap(bitmap, path);
                            } catch (Exception e) {
                                AppLogger.logException(TAG, e);
                            }
                        }
                    };
                    Picasso.get().load(moduleCards.get(i).getmIconURL()).into(callback);
                }
            }
            navigateToHome();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            navigateToHome();
        }
    }

    /**
     * Applies a successful module response. Each meta section is handled in its own try, so one
     * bad section does not stop the rest. When the response differs from the stored copy, the
     * module table is rebuilt from the data array and the Groupings section.
     */
    public void processModuleResponse(String response) {
        try {
            if (AppUtils2.isSuccessResponse(response)) {
                ArrayList<ModuleConfig> moduleCards = new ArrayList<>();
                JSONObject jsonObj = new JSONObject(response);
                JSONArray groupArray = jsonObj.getJSONArray("data");
                try {
                    if (jsonObj.getJSONObject("meta").has("StatisticsActions")) {
                        // "" + value turns an explicit JSON null into the text "null", which is
                        // how each section here tests for null.
                        if (!("" + jsonObj.getJSONObject("meta").get("StatisticsActions")).equals("null")) {
                            JSONObject statisticsActionsObj = jsonObj.getJSONObject("meta").getJSONObject("StatisticsActions");
                            ApplicationLoader.getInstance().getPreferences().setApplicationActionId(statisticsActionsObj.toString());
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
                try {
                    if (jsonObj.getJSONObject("meta").has("ManagerDashboard")) {
                        if (!("" + jsonObj.getJSONObject("meta").get("ManagerDashboard")).equals("null")) {
                            JSONObject managerDashboardsObj = jsonObj.getJSONObject("meta").getJSONObject("ManagerDashboard");
                            ApplicationLoader.getInstance().getPreferences().setApplicationManagerDashboard(managerDashboardsObj.toString());
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
                try {
                    if (jsonObj.getJSONObject("meta").has("DeletedBroadcasts")) {
                        if (!("" + jsonObj.getJSONObject("meta").get("DeletedBroadcasts")).equals("null")) {
                            JSONArray deletedBroadcastEntryIDsArray = jsonObj.getJSONObject("meta").getJSONArray("DeletedBroadcasts");
                            BroadcastHelper.deleteBroadcasts(this, new JsonParser().parse(deletedBroadcastEntryIDsArray.toString()).getAsJsonArray());
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
                try {
                    if (jsonObj.getJSONObject("meta").has("CancelledEvents")) {
                        if (!("" + jsonObj.getJSONObject("meta").get("CancelledEvents")).equals("null")) {
                            JSONArray cancelledEventsArray = jsonObj.getJSONObject("meta").getJSONArray("CancelledEvents");
                            BroadcastHelper.cancelEvents(this, new JsonParser().parse(cancelledEventsArray.toString()).getAsJsonArray());
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
                try {
                    // Deletes the cached entries whose ids the server reports as removed comments.
                    if (jsonObj.getJSONObject("meta").has("DeletedCommentEntryIDs")) {
                        String ss = "" + jsonObj.getJSONObject("meta").get("DeletedCommentEntryIDs");
                        if (!ss.equals("null")) {
                            Gson jsonSerializer = new Gson();
                            ArrayList<String> entryIDs = (ArrayList<String>) jsonSerializer.fromJson(ss, new TypeToken<ArrayList<String>>() {
                            }.getType());
                            // Builds one ? per id; for example, three ids give "?,?,?". The ids go
                            // in as selection arguments instead of being placed in the SQL text.
                            StringBuilder placeholders = new StringBuilder();
                            for (int k = 0; k < entryIDs.size(); k++) {
                                if (k > 0) {
                                    placeholders.append(",");
                                }
                                placeholders.append("?");
                            }
                            getContentResolver().delete(ContentContract.CONTENT_URI,
                                    "entryid IN (" + placeholders + ")",
                                    entryIDs.toArray(new String[0]));
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
                try {
                    // Post tags are stored as raw JSON text. A missing or null section resets the
                    // stored value to "{}".
                    if (jsonObj.getJSONObject("meta").has("Post")) {
                        String ss = "" + jsonObj.getJSONObject("meta").get("Post");
                        if (!ss.equals("null")) {
                            ApplicationLoader.getInstance().getPreferences().setPostTags(ss);
                        } else {
                            ApplicationLoader.getInstance().getPreferences().setPostTags("{}");
                        }
                    } else {
                        ApplicationLoader.getInstance().getPreferences().setPostTags("{}");
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
                try {
                    if (jsonObj.getJSONObject("meta").has("SelectedTags")) {
                        String ss = "" + jsonObj.getJSONObject("meta").get("SelectedTags");
                        if (!ss.equals("null")) {
                            // Each key is an entry id that maps to a JSON array of tag strings.
                            JsonObject selectedTagsObj = new JsonParser().parse(ss).getAsJsonObject();
                            for (Map.Entry<String, JsonElement> entry : selectedTagsObj.entrySet()) {
                                try {
                                    String entryID = entry.getKey();
                                    ss = "" + entry.getValue();
                                    Gson jsonSerializer = new Gson();
                                    ArrayList<String> tags = (ArrayList<String>) jsonSerializer.fromJson(ss, new TypeToken<ArrayList<String>>() {
                                    }.getType());
                                    // Each tag list is joined with ",," and stored under its entry
                                    // id; for example, ["a","b"] becomes "a,,b". A bad entry is
                                    // skipped without stopping the others.
                                    ss = StringUtils.join(tags, ",,");
                                    ApplicationLoader.getInstance().getPreferences().setDiscussionForumTag(entryID, ss);
                                } catch (Exception e) {
                                    AppLogger.logException(TAG, e);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
                // An unchanged module response leaves the stored modules as they are
                boolean saveData = true;
                // With nothing stored yet, saveData stays true, so the first response is always
                // written.
                if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getModuleConfig())) {
                    if (response.equalsIgnoreCase(ApplicationLoader.getInstance().getPreferences().getModuleConfig())) {
                        saveData = false;
                    } else {
                        if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getModuleConfig())) {
                            if (!response.equalsIgnoreCase(ApplicationLoader.getInstance().getPreferences().getModuleConfig())) {
                                if (moduleCards.size() > 0) {
                                    moduleCards.clear();
                                }
                            }
                        }
                        saveData = true;
                    }
                }
                if (saveData) {
                    // All rows are deleted before inserting, so modules missing from the new
                    // response disappear too.
                    getContentResolver().delete(ModuleContract.CONTENT_URI, null, null);
                    clearModuleCounts();
                    JsonObject moduleGroupIDObj = new JsonObject();
                    for (int j = 0; j < groupArray.length(); j++) {
                        JSONObject groupObj = groupArray.getJSONObject(j);
                        ModuleConfig module = new ModuleConfig();
                        // ModuleID, ModuleName, ModuleClientName, ModuleColor and ModulePriority
                        // are required. A missing one throws to the outer catch, which goes home
                        // without storing the response, so the next fetch rebuilds again.
                        module.setmModuleID(groupObj.getString("ModuleID"));
                        module.setmName(groupObj.getString("ModuleName"));
                        module.setmClientName(groupObj.getString("ModuleClientName"));
                        module.setmColor(groupObj.getString("ModuleColor"));
                        module.setmPriority(groupObj.getString("ModulePriority"));
                        try {
                            module.setmIconURL(groupObj.getJSONObject("IconID").getString("IconRemoteURL"));
                            // The local icon path is derived from the remote file name.
                            // downloadModuleIcons later fetches the icon if that file does not
                            // exist.
                            String path = AppUtils2.buildDownloadPath(0, true, AppUtils2.getFileNameFromPath(module.getmIconURL()));
                            module.setmIconPath(path);
                            module.setmIconName(groupObj.getJSONObject("IconID").getString("IconName"));
                        } catch (Exception e) {
                            AppLogger.logException(TAG, e);
                        }
                        try {
                            // TotalUnread is parsed as an int. A missing or non-numeric value only
                            // logs, and the unread count is left unset.
                            module.setmUnread(Integer.parseInt(groupObj.getString("TotalUnread")));
                        } catch (Exception e) {
                            AppLogger.logException(TAG, e);
                        }
                        try {
                            // Optional flags are copied as text, defaulting to "" for
                            // TagTemplateType and "false" for the two switches.
                            if (groupObj.has("TagTemplateType")) {
                                module.setTagTemplateType("" + groupObj.get("TagTemplateType"));
                            } else {
                                module.setTagTemplateType("");
                            }
                            if (groupObj.has("IsTagListEnabled")) {
                                module.setIsTagListEnabled("" + groupObj.get("IsTagListEnabled"));
                            } else {
                                module.setIsTagListEnabled("false");
                            }
                            if (groupObj.has("IsFilterEnabled")) {
                                module.setIsFilterEnabled("" + groupObj.get("IsFilterEnabled"));
                            } else {
                                module.setIsFilterEnabled("false");
                            }
                            // BroadcastTags defaults to "[]" when absent, null or empty, so the
                            // stored value is always JSON array text.
                            String broadcastTags = "[]";
                            if (groupObj.has("BroadcastTags")) {
                                broadcastTags = "" + groupObj.get("BroadcastTags");
                                if (broadcastTags.equalsIgnoreCase("null") || broadcastTags.equalsIgnoreCase("")) {
                                    broadcastTags = "[]";
                                }
                            }
                            module.setBroadcastTags(broadcastTags);
                        } catch (Exception e) {
                            AppLogger.logException(TAG, e);
                        }
                        // Every entry from the data array is a plain module. Only Groupings
                        // entries are stored as groups.
                        module.setGroup(false);
                        try {
                            if (groupObj.has("GroupID")) {
                                // GroupID falls back to "0" when it is missing, empty or null.
                                // GroupType below follows the same rule.
                                if (!TextUtils.isEmpty(groupObj.getString("GroupID")) && !("" + groupObj.get("GroupID")).equalsIgnoreCase("null")) {
                                    module.setmGroupId(groupObj.getString("GroupID"));
                                } else {
                                    module.setmGroupId("0");
                                }
                            } else {
                                module.setmGroupId("0");
                            }
                        } catch (Exception e) {
                            AppLogger.logException(TAG, e);
                        }
                        try {
                            if (groupObj.has("GroupType")) {
                                if (!TextUtils.isEmpty(groupObj.getString("GroupType")) && !("" + groupObj.get("GroupType")).equalsIgnoreCase("null")) {
                                    module.setmGroupType(groupObj.getString("GroupType"));
                                } else {
                                    module.setmGroupType("0");
                                }
                            } else {
                                module.setmGroupType("0");
                            }
                        } catch (Exception e) {
                            AppLogger.logException(TAG, e);
                        }
                        // Maps each module id to its group id and type joined by "##"; for
                        // example, group 5 of type 2 gives "5##2".
                        moduleGroupIDObj.addProperty(module.getmModuleID(), module.getmGroupId() + "##" + module.getmGroupType());
                        moduleCards.add(module);
                        saveModule(module);
                    }
                    try {
                        if (jsonObj.getJSONObject("meta").has("Groupings")) {
                            String groupings = "" + jsonObj.getJSONObject("meta").get("Groupings");
                            if (!groupings.equalsIgnoreCase("") && !groupings.equalsIgnoreCase("null")) {
                                JSONArray groupInfoArray = jsonObj.getJSONObject("meta").getJSONArray("Groupings");
                                for (int j = 0; j < groupInfoArray.length(); j++) {
                                    JSONObject groupInfoObj = groupInfoArray.getJSONObject(j);
                                    ModuleConfig module = new ModuleConfig();
                                    // Group entries go into the same table as modules, with id
                                    // "G-" plus GroupID (for example "G-7"), group id "0" and the
                                    // group flag set.
                                    module.setmModuleID("G-" + groupInfoObj.getString("GroupID"));
                                    module.setmName(groupInfoObj.getString("GroupName"));
                                    module.setmGroupType(groupInfoObj.getString("GroupType"));
                                    module.setmClientName(groupInfoObj.getString("GroupName"));
                                    module.setmPriority(groupInfoObj.getString("Priority"));
                                    module.setmIconURL(groupInfoObj.getJSONObject("IconID").getString("IconRemoteURL"));
                                    String path = AppUtils2.buildDownloadPath(0, true, AppUtils2.getFileNameFromPath(module.getmIconURL()));
                                    module.setmIconPath(path);
                                    module.setmIconName(groupInfoObj.getJSONObject("IconID").getString("IconName"));
                                    module.setmGroupId("0");
                                    module.setGroup(true);

                                    try {
                                        if (groupInfoObj.has("TagTemplateType")) {
                                            module.setTagTemplateType("" + groupInfoObj.get("TagTemplateType"));
                                        } else {
                                            module.setTagTemplateType("");
                                        }
                                        if (groupInfoObj.has("IsTagListEnabled")) {
                                            module.setIsTagListEnabled("" + groupInfoObj.get("IsTagListEnabled"));
                                        } else {
                                            module.setIsTagListEnabled("false");
                                        }
                                        if (groupInfoObj.has("IsFilterEnabled")) {
                                            module.setIsFilterEnabled("" + groupInfoObj.get("IsFilterEnabled"));
                                        } else {
                                            module.setIsFilterEnabled("false");
                                        }
                                        if (groupInfoObj.has("BroadcastTags")) {
                                            String broadcastTags = "" + groupInfoObj.get("BroadcastTags");
                                            if (broadcastTags.equalsIgnoreCase("null") || broadcastTags.equalsIgnoreCase("")) {
                                                broadcastTags = "[]";
                                            }
                                            module.setBroadcastTags(broadcastTags);
                                        } else {
                                            module.setBroadcastTags("[]");
                                        }
                                    } catch (Exception e) {
                                        AppLogger.logException(TAG, e);
                                    }
                                    moduleCards.add(module);
                                    saveModule(module);
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                }
                // Runs even when saveData is false. moduleCards is then empty, so this only moves
                // on to the home screen.
                downloadModuleIcons(moduleCards);
                // Stored after the rebuild, so the next identical response is detected above and
                // skipped.
                ApplicationLoader.getInstance().getPreferences().setModuleConfig(response);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            // A failure outside the per-section guards still takes the user to the home screen.
            navigateToHome();
        }
    }


    /**
     * mode 1 handles the employee check from validateEmployee, mode 2 the login result from
     * submitLogin. Other modes do nothing, and any error is logged.
     */
    public final void handleLoginResponse(String result, int mode) {
        try {
            if (mode == 1) {
                if (!TextUtils.isEmpty(result)) {
                    ApplicationLoader.getInstance().getPreferences().setLastBootDevice(System.currentTimeMillis());
                    // IsValidEmployee is required in data. True opens the secondary step; false
                    // returns to the primary step with an "Invalid Credentials" message.
                    boolean IsVerifyInput = new JSONObject(result).getJSONObject("data").getBoolean("IsValidEmployee");
                    if (IsVerifyInput) {
                        AppLogger.log(TAG, "Valid Employee Found");
                        currentStep = stepSecondary;
                        renderCurrentStep();
                        // Set after the redraw, so confirmedInput holds exactly the value the
                        // server accepted.
                        confirmedInput = primaryInput;

                        if (otpEnabled) {
                            if (smsReceiver == null) {
                                startSmsRetriever();
                            }
                            // Cancelling first means a resend restarts the countdown instead of
                            // running a second one alongside.
                            if (otpTimer != null) {
                                otpTimer.cancel();
                            }
                            // A 60-second countdown that ticks every second. Each tick hides
                            // resend and shows the remaining time. onFinish shows resend and
                            // shakes it.
                            otpTimer = new CountDownTimer(60000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    timerText.setVisibility(View.VISIBLE);
                                    resendText.setVisibility(View.GONE);
                                    // Formatted as mm : ss with a leading zero below 10; for
                                    // example, 59500 ms gives 59 s, so "00 : 59", and 9000 ms
                                    // gives "00 : 09".
                                    long totalSeconds = millisUntilFinished / 1000;
                                    long minutes = totalSeconds / 60;
                                    long seconds = totalSeconds % 60;
                                    String minutesStr;
                                    String secondsStr;
                                    boolean b1 = (minutes > 9 && minutes < 100) || (minutes < -9 && minutes > -100);
                                    boolean b2 = (seconds > 9 && seconds < 100) || (seconds < -9 && seconds > -100);
                                    String s1;
                                    if (b1) {
                                        s1 = "";
                                    } else {
                                        s1 = "0";
                                    }
                                    minutesStr = s1 + minutes;
                                    String s2;
                                    if (b2) {
                                        s2 = "";
                                    } else {
                                        s2 = "0";
                                    }
                                    secondsStr = s2 + seconds;
                                    timerText.setText(minutesStr + " : " + secondsStr);
                                }

                                @Override
                                public void onFinish() {
                                    resendText.setVisibility(View.VISIBLE);
                                    scaleViewShakeHorizontal(resendText);
                                    timerText.setVisibility(View.GONE);
                                }
                            }.start();
                        }
                    } else {
                        // A rejected value is forgotten, and the primary step is drawn again so it
                        // can be corrected.
                        confirmedInput = "";
                        currentStep = stepPrimary;
                        renderCurrentStep();
                        AppUtils.showMessage(this, "Invalid Credentials");
                    }
                }
            } else {
                if (mode == 2) {
                    try {
                        // Takes the first element of data as the employee record and saves it to
                        // preferences. meta.AppProfileConfiguration, when present, is stored as
                        // JSON text. Errors are only printed, so the token handling in submitLogin
                        // still runs.
                        JsonObject jsonObj = new JsonParser().parse(result).getAsJsonObject();
                        JsonObject dataObj = jsonObj.getAsJsonArray("data").get(0).getAsJsonObject();
                        EmployeeDetail employeeDetailBean = new EmployeeDetail(dataObj);
                        employeeDetailBean.setUserDetailsAppPreferences();
                        if (jsonObj.has("meta")) {
                            JsonObject metaObj = jsonObj.get("meta").getAsJsonObject();
                            if (metaObj.has("AppProfileConfiguration")) {
                                ApplicationLoader.getInstance().getPreferences().setAppProfileConfiguration(metaObj.get("AppProfileConfiguration").toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Request codes 13 and 15 are recognized, but a grant leads to no further action.
     * requestPermissions uses 15.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 13 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        } else if (requestCode == 15 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    /**
     * Creates the update manager, registers the install-state listener, then checks once for an
     * update. The check's result goes to handleUpdateAvailable.
     */
    public final void setupInAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);


        installStateListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                // Status 11 shows the reload snackbar. Status 4 unregisters this listener. Any
                // other status is only logged.
                if (state.installStatus() == 11) {
                    showUpdateSnackbar();
                } else if (state.installStatus() == 4) {
                    if (appUpdateManager != null) {
                        appUpdateManager.unregisterListener(installStateListener);
                    }
                } else {
                    AppLogger.log(TAG, "InstallStateUpdatedListener: state: " + state.installStatus());
                }
            }
        };

        appUpdateManager.registerListener(installStateListener);

        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    handleUpdateAvailable(appUpdateInfo);
                });

    }

    /**
     * Indefinite snackbar anchored on rootLayout. Its reload action calls completeUpdate through
     * onUpdateSnackbarAction.
     */
    public final void showUpdateSnackbar() {
        Snackbar snacBar = Snackbar.make(rootLayout, getString(R.string.update_message), Snackbar.LENGTH_INDEFINITE);
        snacBar.setAction(getString(R.string.reload_text), view -> onUpdateSnackbarAction(view));
        snacBar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        snacBar.show();
    }

    /**
     * Fetches the current FCM registration token asynchronously and stores it when non-empty. A
     * failed task or a null or empty token leaves the stored value unchanged.
     */
    public final void registerFcmToken() {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                AppLogger.log(TAG, "FCM Registration Token : failed");
                                return;
                            }
                            if (task.getResult() != null) {

                                String firebaseToken = task.getResult();
                                AppLogger.log(TAG, "FCM Registration Token : " + firebaseToken);

                                if (!TextUtils.isEmpty(firebaseToken)) {
                                    ApplicationLoader.getInstance().getPreferences().setFcmRegistrationToken(firebaseToken);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
