package com.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.application.ui.activity.LoginActivity;
import com.application.ui.activity.OTPVerifyActivity;
import com.application.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (not a test of the suite; run with -Dtest=AppStart): starts the server
 * stand-in, runs the launcher under Robolectric and follows the screens it opens, printing each
 * screen's activity and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSession session = TestSession.start();
        try {
            String employee = System.getProperty("start.employee");
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            print(screen);
            for (int hop = 0; hop < 8; hop++) {
                if (employee != null && screen instanceof LoginActivity) {
                    LoginActivity login = (LoginActivity) screen;
                    login.employeeIdEditText.setText(employee);
                    login.termsCheckBox.setChecked(true);
                    login.loginButton.performClick();
                } else if (employee != null && screen instanceof OTPVerifyActivity) {
                    OTPVerifyActivity otp = (OTPVerifyActivity) screen;
                    String code = session.server.otpFor(employee);
                    EditText[] digits = {otp.digit1, otp.digit2, otp.digit3, otp.digit4, otp.digit5, otp.digit6};
                    for (int i = 0; i < 6; i++) {
                        digits[i].setText(code.substring(i, i + 1));
                    }
                }
                Intent next = nextScreen(screen);
                if (next == null) {
                    break;
                }
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                print(screen);
            }
        } finally {
            session.stop();
        }
    }

    /** The app's next screen that this one started (a permission request is passed over), or null. */
    private static Intent nextScreen(Activity screen) {
        Intent[] next = new Intent[1];
        TestSession.waitUntil(() -> {
            for (Intent intent; (intent = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().startsWith("com.application")) {
                    next[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
