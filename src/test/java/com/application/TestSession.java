package com.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.application.beans.Actions;
import com.application.ui.activity.MotherActivity;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import unnamed.AppPreferences;
import unnamed.HomeFragment;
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

    /** Taps the home screen's tile shown under that name, as the employee would; the screen it starts. */
    public static Intent openTile(MotherActivity mother, String tileName) {
        View[] tile = new View[1];
        if (!waitUntil(() -> (tile[0] = tile(mother, tileName)) != null)) {
            throw new AssertionError("no tile " + tileName);
        }
        while (shadowOf(mother).getNextStartedActivity() != null) {
            // screens started before the tap are not the tile's
        }
        tile[0].performClick();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(mother).getNextStartedActivity()) != null);
        return next[0];
    }

    private static View tile(MotherActivity mother, String tileName) {
        HomeFragment home = mother.homeFragmentCommunicator instanceof HomeFragment ? (HomeFragment) mother.homeFragmentCommunicator : null;
        for (int i = 0; home != null && home.moduleList != null && i < home.moduleList.size(); i++) {
            RecyclerView.ViewHolder holder = home.moduleRecyclerView.findViewHolderForAdapterPosition(i);
            if (tileName.equals(home.moduleList.get(i).getmClientName()) && holder != null) {
                return holder.itemView.findViewById(R.id.moduleContainer);
            }
        }
        return null;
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

    public void stop() {
        server.stop();
        System.clearProperty(ServerApi.SERVER_URL_PROPERTY);
    }
}
