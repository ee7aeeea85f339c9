/*
 * Robolectric tests that drive the login screens against the server held by a TestSession: an
 * employee ID leads to the OTP screen, and the right OTP, typed or read from an SMS broadcast,
 * stores the token and user ID in preferences. Further tests cover the configured login flow step
 * by step, an email-type screen from an altered seed, and a retry after a failed configuration
 * fetch. Every test gets a fresh session from start() and loses it in stop(). The static inputs of
 * ConfiguredLoginActivity are cleared first. Helpers put the UI at a starting point, and started()
 * searches the queue of started activities for one screen.
 */
package com.application.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.text.TextUtils;

import com.application.R;
import com.application.TestSession;
import com.application.ui.activity.ConfiguredLoginActivity;
import com.application.ui.activity.LoginActivity;
import com.application.ui.activity.MotherActivity;
import com.application.ui.activity.OTPVerifyActivity;
import com.application.ui.materialdialog.MaterialDialog;
import com.application.utils.ApplicationLoader;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import unnamed.AppPreferences;
import unnamed.ModuleContract;
import unnamed.ServerApi;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The current session. The email test replaces it during the test, so stop() ends whichever
     * session is live at the end.
     */
    private TestSession session;
    /**
     * The Robolectric application context, used to build intents, send broadcasts and query
     * content providers.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        // A new session per test, so OTPs, tokens and stored preferences from one test do not
        // carry into the next.
        session = TestSession.start();
        // As the onDestroy of an earlier configured login screen leaves them.
        ConfiguredLoginActivity.primaryInput = "";
        ConfiguredLoginActivity.secondaryInput = "";
    }

    @After
    public void stop() {
        // Stops the session that is current now, which in the email test is the restarted one and
        // not the one from start().
        session.stop();
    }

    private static AppPreferences preferences() {
        // The app's preferences, read after sign-in to check the stored token, user ID and
        // invalid-token flag.
        return ApplicationLoader.getInstance().getPreferences();
    }

    private LoginActivity submitEmployeeId(String id) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the ID is submitted.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSession.submitEmployeeId(login, id);
        return login;
    }

    private OTPVerifyActivity openOtpScreen(String employeeCode) {
        // Sends the login request for the employee code first, so the server has an OTP for otpFor
        // to return. The OTP screen is then opened directly, with the same extras the login screen
        // puts on its intent in the first test.
        ServerApi.sendRequest(2, "https://portal.example/api/login/employee/" + employeeCode, new JSONObject(), "test", null, null);
        Intent intent = new Intent(context, OTPVerifyActivity.class).putExtra("userName", employeeCode).putExtra("isFromLogin", true);
        return Robolectric.buildActivity(OTPVerifyActivity.class, intent).setup().get();
    }

    /** The screen the activity started (the permission request it may also start is passed over), or null. */
    private static Intent started(Activity from, Class<?> target) {
        // Takes each started intent off the shadow's queue until it is empty. Intents that don't
        // match, such as a permission request, are consumed, so a later call sees only activities
        // started after this one.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            // Implicit intents have no component, so they are skipped instead of being compared by
            // class name.
            if (next.getComponent() != null && target.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void knownEmployeeIdOpensTheOtpScreenWithAnOtpIssued() {
        LoginActivity login = submitEmployeeId("10002");
        // The server call is asynchronous, so the test waits for the login screen to finish before
        // it reads what it started.
        assertTrue(TestSession.waitUntil(login::isFinishing));
        Intent next = started(login, OTPVerifyActivity.class);
        assertEquals("10002", next.getStringExtra("userName"));
        assertTrue(next.getBooleanExtra("isFromLogin", false));
        // Submitting the ID makes the server issue a six-character OTP for that employee.
        assertEquals(6, session.server.otpFor("10002").length());
    }

    @Test
    public void emptyOrUnknownEmployeeIdShowsTheMessageAndStays() {
        LoginActivity login = submitEmployeeId("");
        // An empty ID is rejected without a server call, so the error is already on the input
        // layout and no wait is needed.
        assertEquals(login.getString(R.string.please_enter_your_employee_id), login.employeeIdLayout.getError().toString());

        login.employeeIdEditText.setText("99999");
        login.loginButton.performClick();
        // An unknown ID does go to the server, and its message arrives later as a toast.
        assertTrue(TestSession.waitUntil(() -> "Invalid employee id".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        // The screen stays open and nothing in the queue is the OTP screen, so this returns null.
        assertNull(started(login, OTPVerifyActivity.class));
    }

    @Test
    public void rightOtpStoresTheSessionAndOpensHome() {
        OTPVerifyActivity otp = openOtpScreen("10002");
        TestSession.typeOtp(otp, session.server.otpFor("10002"));
        assertTrue(TestSession.waitUntil(otp::isFinishing));
        assertNotNull(started(otp, MotherActivity.class));
        assertFalse(TextUtils.isEmpty(preferences().getAuthorizationToken()));
        // Employee code 10002 signs in as user 102.
        assertEquals("102", preferences().getUserId());
        assertFalse(preferences().isInvalidToken());
    }

    @Test
    public void wrongOtpShowsTheServersMessageAndStays() {
        OTPVerifyActivity otp = openOtpScreen("10002");
        // Picks a six-digit code that cannot equal the issued OTP: 222222 when the OTP happens to
        // be 111111, otherwise 111111.
        String wrong = session.server.otpFor("10002").equals("111111") ? "222222" : "111111";
        TestSession.typeOtp(otp, wrong);
        assertTrue(TestSession.waitUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(otp.isFinishing());
        // A rejected OTP leaves no token in preferences.
        assertTrue(TextUtils.isEmpty(preferences().getAuthorizationToken()));
    }

    @Test
    public void otpFromTheSmsFillsOverATypedDigitAndSignsIn() {
        OTPVerifyActivity otp = openOtpScreen("10001");
        // A digit is typed first to show that the code from the SMS replaces what the user
        // entered.
        otp.digit1.setText("0");
        // A successful SMS Retriever broadcast whose message text carries the issued OTP. The
        // screen is expected to pick the code from it and sign in with no typing.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your OTP is " + session.server.otpFor("10001") + " FA+9qCX9VSu");
        context.sendBroadcast(sms);
        assertTrue(TestSession.waitUntil(otp::isFinishing));
        assertNotNull(started(otp, MotherActivity.class));
        // Employee code 10001 signs in as user 101.
        assertEquals("101", preferences().getUserId());
    }

    @Test
    public void configuredLoginValidatesTheEmployeeThenSignsInWithTheOtpAndStoresTheModules() {
        ConfiguredLoginActivity login = Robolectric.buildActivity(ConfiguredLoginActivity.class).setup().get();
        // The login configuration loads asynchronously. Both the parsed types and the list adapter
        // must be present before the list can be used.
        assertTrue(TestSession.waitUntil(() -> login.loginTypes != null && login.loginTypesList.getAdapter() != null));
        // The flow starts at the step that offers a choice of login types, and the fetched
        // configuration has been saved to preferences.
        assertEquals(login.stepMultiple, login.currentStep);
        assertNotEquals("{}", preferences().getLoginConfiguration());

        // Under Robolectric the list has no size until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition returns null.
        login.loginTypesList.measure(0, 0);
        login.loginTypesList.layout(0, 0, 1000, 1000);
        // Choosing the first login type moves the flow to the primary input step.
        login.loginTypesList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.stepPrimary, login.currentStep);

        login.inputField.setText("10001");
        login.termsCheckBox.setChecked(true);
        login.submitButton.performClick();
        // The server validates the employee asynchronously. The flow moves to the secondary (OTP)
        // step only after that.
        assertTrue(TestSession.waitUntil(() -> login.currentStep == login.stepSecondary));

        // Only the text is set and no button is pressed: entering the OTP is enough for the screen
        // to sign in.
        login.inputField.setText(session.server.otpFor("10001"));
        assertTrue(TestSession.waitUntil(login::isFinishing));
        assertNotNull(started(login, MotherActivity.class));
        assertFalse(TextUtils.isEmpty(preferences().getAuthorizationToken()));
        assertEquals("101", preferences().getUserId());
        // The modules the server returned are stored in the app's content provider, and
        // try-with-resources closes the cursor.
        try (Cursor modules = context.getContentResolver().query(ModuleContract.CONTENT_URI, null, null, null, null)) {
            assertTrue(modules.getCount() > 0);
        }
    }

    @Test
    public void anEmailLoginScreenGetsATextKeyboardForEmailAddresses() throws Exception {
        // Reads the stub server's seed from a path relative to the working directory. It then sets
        // the first screen of the first login flow to type Email.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonObject("loginConfiguration").getAsJsonArray("LoginFlow").get(0).getAsJsonObject()
                .getAsJsonObject("Flow").getAsJsonObject("Screen1").addProperty("Type", "Email");
        // The changed seed goes to a temporary file. The session is restarted with the
        // stubserver.seed property naming that file.
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        session.stop();
        System.setProperty("stubserver.seed", file.toString());
        session = TestSession.start();
        // The property is cleared and the file deleted right after start(), so this only works if
        // the session reads the seed while it starts.
        System.clearProperty("stubserver.seed");
        Files.delete(file);

        ConfiguredLoginActivity login = Robolectric.buildActivity(ConfiguredLoginActivity.class).setup().get();
        assertTrue(TestSession.waitUntil(() -> login.loginTypes != null && login.loginTypesList.getAdapter() != null));
        login.loginTypesList.measure(0, 0);
        login.loginTypesList.layout(0, 0, 1000, 1000);
        login.loginTypesList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.stepPrimary, login.currentStep);
        // An Email screen gives a text input with the email-address variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, login.inputField.getInputType());
    }

    @Test
    public void failedConfigurationFetchOffersARetryThatLoadsTheLoginTypes() {
        // Keeps the real server URL to restore before the retry.
        String server = System.getProperty(ServerApi.SERVER_URL_PROPERTY);
        // Points the app at port 1 on localhost, where nothing answers, so the configuration fetch
        // fails.
        System.setProperty(ServerApi.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        ConfiguredLoginActivity login = Robolectric.buildActivity(ConfiguredLoginActivity.class).setup().get();
        // The failure shows a MaterialDialog, and no login types are loaded.
        assertTrue(TestSession.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog));
        assertNull(login.loginTypes);

        // The URL must be restored before the retry is pressed, or the retry would fail the same
        // way.
        System.setProperty(ServerApi.SERVER_URL_PROPERTY, server);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry loads the two login types from the seed.
        assertTrue(TestSession.waitUntil(() -> login.loginTypes != null && login.loginTypes.size() == 2));
    }
}
