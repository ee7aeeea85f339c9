/*
 * Collects a six-digit one-time code for a user and sends it to a login endpoint, then opens the
 * main screen once a token comes back. onCreate binds the six digit fields and wires them: typing
 * a digit moves focus forward, the sixth digit presses the submit button, and a delete or back key
 * clears every field. An SMS Retriever receiver registered at start can fill the fields on its
 * own, which triggers the same submit path. The receiver is released by whichever comes first of
 * submit, SMS receipt or onDestroy, because the first two also null the reference. A successful
 * response stores user details, the token and the profile configuration before navigating, passing
 * on any record and module ids that came with the launching intent.
 */
package com.application.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.application.R;
import com.application.beans.EmployeeDetail;
import com.application.beans.LanguagesKeySet;
import com.application.receiver.SMSReceiver;
import com.application.utils.ApplicationLoader;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.Analytics;
import unnamed.DataCleaner;
import unnamed.ErrorMessageHelper;
import unnamed.LoginRequestTask;
import unnamed.NetworkUtils;

/**
 * Implements the SMS receiver's listener, so a code taken from a retrieved message arrives here
 * through onOtpReceived.
 */
public class OTPVerifyActivity extends BaseActivity implements SMSReceiver.OtpListener {

    public static final String TAG = OTPVerifyActivity.class.getSimpleName();

    // UI Elements
    public AppCompatTextView headerText;
    public ImageView backButton;
    /**
     * One field per digit of the code; the code that is sent is their texts joined in order from
     * digit1 to digit6.
     */
    public AppCompatEditText digit1, digit2, digit3, digit4, digit5, digit6;
    /**
     * Each underline sits under the digit field with the same number and changes color with that
     * field's focus.
     */
    public View underline1, underline2, underline3, underline4, underline5, underline6;
    public AppCompatButton submitButton;
    public View topContainer, bottomContainer, footerContainer;

    // State variables
    public boolean otpComplete = false;
    /**
     * Login name sent with the code: the intent extra, or the stored preference when the extra is
     * absent.
     */
    public String userName;
    public String recordId;
    public String moduleId;
    /**
     * Forwarded to the main screen as an extra, and it also decides the mPin extra there: 2 when
     * true, 0 when false.
     */
    public boolean isToVerify = false;
    /**
     * True only when both recordId and moduleId are non-empty; only then are they passed on to the
     * main screen.
     */
    public boolean hasRecordAndModule = false;
    /**
     * A non-null value means the receiver may still be registered and has to be unregistered
     * before the reference is dropped.
     */
    public SMSReceiver smsReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: views are bound before initViews attaches listeners to them, and
        // extras are read before any submit can use userName.
        try {
            setContentView(2131558528);

            setUpBaseViews();

            bindViews();
            initViews();
            readIntentExtras();
            requestPermissions();
            registerFcmToken();
            registerSmsReceiver();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    // ================ Initialization Methods ================

    public final void bindViews() {
        try {
            // Header
            headerText = findViewById(R.id.headerText);
            backButton = findViewById(R.id.backButton);

            // OTP Input Fields
            digit1 = findViewById(R.id.digit1);
            digit2 = findViewById(R.id.digit2);
            digit3 = findViewById(R.id.digit3);
            digit4 = findViewById(R.id.digit4);
            digit5 = findViewById(R.id.digit5);
            digit6 = findViewById(R.id.digit6);

            // Submit Button
            submitButton = findViewById(R.id.nextButton);

            // Underlines
            underline1 = findViewById(R.id.underline1);
            underline2 = findViewById(R.id.underline2);
            underline3 = findViewById(R.id.underline3);
            underline4 = findViewById(R.id.underline4);
            underline5 = findViewById(R.id.underline5);
            underline6 = findViewById(R.id.underline6);

            // Containers
            topContainer = findViewById(R.id.topcontainer);
            bottomContainer = findViewById(R.id.bottomcontainer);
            footerContainer = findViewById(R.id.footercontainer);

            // Both containers are made visible no matter what state the layout declares.
            topContainer.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public final void initViews() {
        setFocusListeners();
        setTextWatchers();
        setKeyListeners();
        applyButtonStyle();
        setClickListeners();
    }

    public final void readIntentExtras() {
        try {
            userName = getIntent().getStringExtra("userName");
            if (userName == null) {
                userName = ApplicationLoader.getInstance().getPreferences().getUserName();
            }

            recordId = getIntent().getStringExtra("id");
            moduleId = getIntent().getStringExtra("moduleId");

            // If either id is empty, neither one is forwarded.
            hasRecordAndModule = !TextUtils.isEmpty(recordId) && !TextUtils.isEmpty(moduleId);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            // If the extras can't be read, the screen closes instead of going on with incomplete
            // state.
            finish();
            AppUtils.applyExitTransition(this);
        }
    }

    public final void applyButtonStyle() {
        try {
            applyButtonTheme(submitButton);
        } catch (Exception e) {
            AppLogger.log(TAG, e.toString());
        }
    }

    // ================ Listeners Setup ================

    public final void setFocusListeners() {
        setFocusColorListener(digit1, underline1);
        setFocusColorListener(digit2, underline2);
        setFocusColorListener(digit3, underline3);
        setFocusColorListener(digit4, underline4);
        setFocusColorListener(digit5, underline5);
        setFocusColorListener(digit6, underline6);
    }

    public final void setFocusColorListener(View editText, View underline) {
        // Highlights the underline while its digit field has focus
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Uses one color resource while the field has focus and another when it loses
                // focus.
                underline.setBackgroundColor(hasFocus ?
                        getResources().getColor(2131099989) :
                        getResources().getColor(2131099990));
            }
        });
    }

    public final void setTextWatchers() {
        addTextWatcher(digit1, 1);
        addTextWatcher(digit2, 2);
        addTextWatcher(digit3, 3);
        addTextWatcher(digit4, 4);
        addTextWatcher(digit5, 5);
        addTextWatcher(digit6, 6);
    }

    public final void addTextWatcher(AppCompatEditText editText, int position) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    // Runs on every change, deletions included; advanceFocus moves focus only when
                    // the field ends up with exactly one character.
                    advanceFocus(editText);

                    // When the change replaced or removed one character, the field's resulting
                    // text is written back to it.
                    if (before == 1) {
                        String text = charSequence + "";
                        // Set without this watcher, which would otherwise see before == 1 again
                        // and set the same text without end.
                        editText.removeTextChangedListener(this);
                        editText.setText(text);
                        editText.addTextChangedListener(this);
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    public final void setKeyListeners() {
        setKeyListener(digit1, 1);
        setKeyListener(digit2, 2);
        setKeyListener(digit3, 3);
        setKeyListener(digit4, 4);
        setKeyListener(digit5, 5);
        setKeyListener(digit6, 6);
    }

    public final void setKeyListener(AppCompatEditText editText, int position) {
        try {
            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    try {
                        // Acts on the key-up of back or delete. All six fields are emptied and
                        // focus goes back to the first one, so the user re-enters the whole code
                        // instead of one digit.
                        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL)
                                && event.getAction() == KeyEvent.ACTION_UP) {
                            digit1.setText("");
                            digit2.setText("");
                            digit3.setText("");
                            digit4.setText("");
                            digit5.setText("");
                            digit6.setText("");
                            digit1.requestFocus();
                        }
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                    // Returning false leaves the event unconsumed, so the platform's normal
                    // handling of the key still runs.
                    return false;
                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public final void setClickListeners() {
        try {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submits only when all six fields hold text; otherwise a message built from a
                    // string resource is shown and nothing is sent.
                    if (!TextUtils.isEmpty("" + digit1.getText()) &&
                            !TextUtils.isEmpty("" + digit2.getText()) &&
                            !TextUtils.isEmpty("" + digit3.getText()) &&
                            !TextUtils.isEmpty("" + digit4.getText()) &&
                            !TextUtils.isEmpty("" + digit5.getText()) &&
                            !TextUtils.isEmpty("" + digit6.getText())) {

                        // The receiver is unregistered before submitting and the reference is
                        // nulled. That way onOtpReceived and onDestroy skip a second
                        // unregisterReceiver, which throws for a receiver that is not registered.
                        if (smsReceiver != null) {
                            unregisterReceiver(smsReceiver);
                            smsReceiver = null;
                        }

                        submitOtp();
                    } else {
                        AppUtils.showMessage(OTPVerifyActivity.this,
                                getResources().getString(2131887254));
                    }
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Closes this screen before starting the configured login screen, so that
                        // screen does not stay on the back stack under the login screen.
                        finish();
                        Intent intent = new Intent(OTPVerifyActivity.this, ConfiguredLoginActivity.class);
                        startActivity(intent);
                        AppUtils.applyEnterTransition(OTPVerifyActivity.this);
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    // ================ SMS Handling ================

    public final void registerSmsReceiver() {
        try {
            smsReceiver = new SMSReceiver();
            smsReceiver.setOtpListener(OTPVerifyActivity.this);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            // Listens for the SMS_RETRIEVED_ACTION broadcast that the SMS Retriever sends for a
            // matching message.
            registerReceiver(smsReceiver, intentFilter);

            SmsRetrieverClient client = SmsRetriever.getClient(OTPVerifyActivity.this);
            // Starts the retriever's wait for a message; the success and failure callbacks below
            // take no action, so a failure leaves manual entry as the only path.
            Task<Void> task = client.startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onOtpError(String status) {
    }

    @Override
    public void onOtpReceived(String otp) {
        try {
            // The receiver is released before the fields are filled. Filling the last field
            // presses submit, and that click then finds the reference already null.
            if (smsReceiver != null) {
                unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }
            fillOtpFromSms(otp);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onOtpTimeout() {
    }

    public final void fillOtpFromSms(String otp) {
        try {
            // A null or empty code leaves the fields as they are. A code shorter than six
            // characters throws at the first missing index; the fields before it stay filled and
            // the exception is logged.
            if (!TextUtils.isEmpty(otp)) {
                // Each setText fires that field's watcher. For example, with "482913", digit1 gets
                // "4" and focus jumps to digit2, and so on, until digit6 gets "3" and advanceFocus
                // presses submit.
                digit1.setText(String.valueOf(otp.charAt(0)));
                digit2.setText(String.valueOf(otp.charAt(1)));
                digit3.setText(String.valueOf(otp.charAt(2)));
                digit4.setText(String.valueOf(otp.charAt(3)));
                digit5.setText(String.valueOf(otp.charAt(4)));
                digit6.setText(String.valueOf(otp.charAt(5)));

                if (!TextUtils.isEmpty("" + digit1.getText()) &&
                        !TextUtils.isEmpty("" + digit2.getText()) &&
                        !TextUtils.isEmpty("" + digit3.getText()) &&
                        !TextUtils.isEmpty("" + digit4.getText()) &&
                        !TextUtils.isEmpty("" + digit5.getText()) &&
                        !TextUtils.isEmpty("" + digit6.getText())) {
                    otpComplete = true;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    // ================ OTP Submission ================

    public final void submitOtp() {
        try {
            // Without a network connection, only a message is shown: a translated string, or the
            // string resource as a fallback.
            if (NetworkUtils.isNetworkAvailable()) {
                // The code is the six field texts joined in order. For example, fields holding 4,
                // 8, 2, 9, 1, 3 give "482913", which is sent with userName.
                JSONObject jsonObject = ErrorMessageHelper.buildOtpLoginRequest(userName,
                        "" + digit1.getText() + digit2.getText() + digit3.getText() +
                                digit4.getText() + digit5.getText() + digit6.getText());

                // The loading text comes from the language key set, with a string resource as its
                // fallback.
                LoginRequestTask loginRequestTask = new LoginRequestTask(
                        this,
                        true,
                        LanguagesKeySet.getInstance().getApp_loader_submitting(
                                ApplicationLoader.getAppContext().getResources().getString(2131886842)),
                        jsonObject,
                        "https://api.example/api/login/existing",
                        2,
                        TAG);

                // Uses the thread-pool executor when AppUtils reports support for it, and plain
                // execute otherwise.
                if (AppUtils.supportsThreadPoolExecutor()) {
                    loginRequestTask.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[]{null, null, null});
                } else {
                    loginRequestTask.execute();
                }

                loginRequestTask.setResultListener(new LoginRequestTask.ResultListener() {
                    @Override
                    public void onResult(String[] result) {
                        try {
                            // result[0] is the response body and result[1] the authorization
                            // token. User data is parsed only for a success response.
                            if (NetworkUtils.isSuccessResponse(result[0])) {
                                parseLoginData(result[0]);

                                // The token is stored with the current time and the invalid-token
                                // flag is cleared before navigating. If the token is empty, the
                                // user stays here with a retry message.
                                if (!TextUtils.isEmpty(result[1])) {
                                    ApplicationLoader.getInstance().getPreferences().setAuthorizationToken(result[1]);
                                    ApplicationLoader.getInstance().getPreferences().setLastAuthorizationTokenTimeStamp(System.currentTimeMillis());
                                    ApplicationLoader.getInstance().getPreferences().setInvalidToken(false);
                                    openMainScreen();
                                } else {
                                    AppUtils.showMessage(OTPVerifyActivity.this,
                                            "Unable to fetch Authorization-Token. Please try again!");
                                }
                            }

                            // Shown for any response that carries a message, success or not, so a
                            // success can show both this message and a navigation.
                            if (!TextUtils.isEmpty(NetworkUtils.getResponseMessage(result[0]))) {
                                AppUtils.showMessage(OTPVerifyActivity.this, NetworkUtils.getResponseMessage(result[0]));
                            }
                        } catch (Exception e) {
                            AppLogger.logException(TAG, e);
                        }
                    }
                });
            } else {
                AppUtils.showMessage(OTPVerifyActivity.this,
                        LanguagesKeySet.getInstance().getApp_check_your_internet_connection(
                                getResources().getString(2131886772)));
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public final void parseLoginData(String result) {
        try {
            JsonObject root = new JsonParser().parse(result).getAsJsonObject();
            // Only the first element of the "data" array is read; it builds the employee detail
            // that is saved into preferences.
            JsonObject dataRespObject = root.getAsJsonArray("data").get(0).getAsJsonObject();

            EmployeeDetail instance = new EmployeeDetail(dataRespObject);
            instance.setUserDetailsAppPreferences();

            if (root.has("meta")) {
                JsonObject metaObject = root.get("meta").getAsJsonObject();
                // The configuration object is stored as its JSON text, and only when both "meta"
                // and this key are present.
                if (metaObject.has("AppProfileConfiguration")) {
                    ApplicationLoader.getInstance().getPreferences().setAppProfileConfiguration(metaObject.get("AppProfileConfiguration").toString());
                }
            }
        } catch (Exception e) {
            // Parse failures are printed and not rethrown, so the caller still goes on to check
            // the token.
            e.printStackTrace();
        }
    }

    // ================ Navigation ================

    public final void openMainScreen() {
        try {
            // Local tables are wiped first when preferences say data should be cleared, so the
            // next screen starts without leftover rows.
            if (ApplicationLoader.getInstance().getPreferences().shouldClearData()) {
                AppUtils.clearAllTables();
            }

            Intent mainIntent;

            if (isToVerify && !TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getUserMpin())) {
                mainIntent = new Intent(OTPVerifyActivity.this, MotherActivity.class);
            } else {
                mainIntent = new Intent(OTPVerifyActivity.this, MotherActivity.class);
            }

            if (hasRecordAndModule) {
                mainIntent.putExtra("id", recordId);
                mainIntent.putExtra("moduleId", moduleId);
            }

            // For example, isToVerify true sends mPin 2 and false sends 0; isToVerify is also sent
            // on its own.
            mainIntent.putExtra("mPin", isToVerify ? 2 : 0);
            mainIntent.putExtra("isToVerify", isToVerify);
            // Starts a fresh task and clears the existing back stack, so back from the main screen
            // does not return to login screens.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mainIntent.putExtra("isFromLogin", true);

            startActivity(mainIntent);
            AppUtils.applyEnterTransition(OTPVerifyActivity.this);
            // Finishes after starting the next activity and applying the transition.
            finish();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public final void advanceFocus(AppCompatEditText editText) {
        try {
            // Marks the code complete once every one of the six fields holds text, whichever field
            // changed.
            if (!TextUtils.isEmpty("" + digit1.getText()) &&
                    !TextUtils.isEmpty("" + digit2.getText()) &&
                    !TextUtils.isEmpty("" + digit3.getText()) &&
                    !TextUtils.isEmpty("" + digit4.getText()) &&
                    !TextUtils.isEmpty("" + digit5.getText()) &&
                    !TextUtils.isEmpty("" + digit6.getText())) {
                otpComplete = true;
            }

            // Moves on only when the changed field holds exactly one character. Focus goes from
            // digit1 through digit5 to the next field, and digit6 presses submit, whose own check
            // decides whether a request is sent.
            if (("" + editText.getText()).length() == 1) {
                if (editText.getId() == R.id.digit1) {
                    digit2.requestFocus();
                } else if (editText.getId() == R.id.digit2) {
                    digit3.requestFocus();
                } else if (editText.getId() == R.id.digit3) {
                    digit4.requestFocus();
                } else if (editText.getId() == R.id.digit4) {
                    digit5.requestFocus();
                } else if (editText.getId() == R.id.digit5) {
                    digit6.requestFocus();
                } else if (editText.getId() == R.id.digit6) {
                    submitButton.performClick();
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    // ================ Helper Methods ================

    public final void requestPermissions() {
        try {
            // Requests are made only when AppUtils reports that runtime permissions are needed,
            // and then only for permissions not yet granted.
            if (AppUtils.isRuntimePermissionRequired()) {
                String[] permissions = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                };

                ArrayList<String> deniedPermissions = new ArrayList<>();
                deniedPermissions.clear();

                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permission);
                    }
                }

                if (deniedPermissions.size() > 0) {
                    // Request code 15 is what onRequestPermissionsResult matches when the answer
                    // comes back.
                    ActivityCompat.requestPermissions(
                            this,
                            deniedPermissions.toArray(new String[deniedPermissions.size()]),
                            15);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public final void registerFcmToken() {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // A failed token fetch is logged and leaves the stored token
                            // unchanged.
                            if (!task.isSuccessful()) {
                                AppLogger.log(TAG, "FCM Registration Token : failed");
                                return;
                            }

                            if (task.getResult() != null) {
                                String token = task.getResult();
                                AppLogger.log(TAG, "FCM Registration Token : received");

                                // Only a non-empty token overwrites the stored FCM registration
                                // token.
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

    // ================ Lifecycle Methods ================

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Records the screen under the name "OTP" each time it resumes.
            Analytics.trackScreen("OTP", this);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Runs only if the receiver was never released; submit and SMS receipt unregister it
            // and null the reference.
            if (smsReceiver != null) {
                unregisterReceiver(smsReceiver);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 15 is the one requestPermissions uses; only the first grant result is read.
        if (requestCode == 13 || requestCode == 15) {
            if (grantResults.length > 0) {
                int result = grantResults[0];
            }
        }
    }
}
