/*
 * Robolectric tests of how the app starts. A fresh launch must send a user without a session from
 * SplashActivity to the login screen. A stored token that the server no longer accepts must lead
 * from the home screen back through the launcher to login.
 */
package com.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.application.ui.activity.LoginActivity;
import com.application.ui.activity.MotherActivity;
import com.application.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserIsSentFromTheLauncherToTheLoginScreen() {
        // setup() runs create, start and resume, so the launcher has already chosen the next
        // screen by the time its started Intent is read.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.editTextEmployeeId).isShown());
        assertTrue(login.findViewById(R.id.buttonLogin).isShown());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsSendsTheUserBackToTheLoginScreen() {
        // stop() ends only the server. The token, user id and employee code written by the sign-in
        // stay in the app's preferences for the next launch.
        TestSession.signedInFromLauncher("102", "10002").stop();
        // The stand-in restarted: the token is forgotten, and the app is opened again.
        TestSession session = TestSession.start();
        try {
            // launch is given no employee code, so it types nothing in. The stored session alone
            // carries the launcher to MotherActivity, and only from there does the rejected token
            // start SplashActivity, which then routes to login.
            Activity home = session.launch(null, screen -> { });
            assertTrue(home instanceof MotherActivity);
            Intent splash = TestSession.nextScreen(home);
            assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
            Activity start = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
            assertEquals(LoginActivity.class.getName(), TestSession.nextScreen(start).getComponent().getClassName());
        } finally {
            session.stop();
        }
    }
}
