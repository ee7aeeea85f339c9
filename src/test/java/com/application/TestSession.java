package com.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.application.beans.Actions;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import unnamed.AppPreferences;
import unnamed.ServerApi;

/**
 * For tests: the server stand-in on a free port with the app pointed at it, a signed-in employee,
 * and waiting for the app's background calls to come back to the main thread.
 */
public final class TestSession {

    public final StubServer server;

    private TestSession() {
        server = StubServer.start(0);
        System.setProperty(ServerApi.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.port());
    }

    /** The stand-in alone, nobody signed in. */
    public static TestSession start() {
        return new TestSession();
    }

    /** The stand-in, and the seed's employee (internal id, e.g. "102") signed in as after an OTP login. */
    public static TestSession signedIn(String employeeId, String employeeCode) {
        TestSession session = new TestSession();
        AppPreferences preferences = ApplicationLoader.getInstance().getPreferences();
        preferences.setAuthorizationToken(session.server.issueToken(employeeId));
        preferences.setUserId(employeeId);
        preferences.setUserEmployeeId(employeeCode);
        return session;
    }

    /** For a test class's @Rule: the stand-in with the employee signed in around each test. */
    public static TestRule signedInForEachTest(String employeeId, String employeeCode) {
        return new ExternalResource() {
            private TestSession session;

            @Override
            protected void before() {
                session = signedIn(employeeId, employeeCode);
            }

            @Override
            protected void after() {
                session.stop();
            }
        };
    }

    /** The stand-in's answer to a GET of the url, sent as the app sends it. */
    public static JsonObject get(String url) {
        return JsonParser.parseString(ServerApi.sendRequest(0, url, null, "test", null, null)).getAsJsonObject();
    }

    /** The statistics actions that come with the employee's modules, taken as the home screen takes them. */
    public static void loadActions(String employeeId) {
        Actions.getInstance().dataSetter(get("https://portal.example/api/modules/" + employeeId).getAsJsonObject("meta").getAsJsonObject("StatisticsActions"));
    }

    /**
     * Runs the main looper, moving its clock on 10 ms a round so that posted delays run too, until
     * the condition holds (at most 15 s).
     */
    public static boolean waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The next screen the activity starts, waiting for it (others it starts are passed over); null when none comes. */
    public static Intent nextStarted(Activity activity, Class<?> type) {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            Intent i;
            while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    public void stop() {
        server.stop();
        System.clearProperty(ServerApi.SERVER_URL_PROPERTY);
    }
}
