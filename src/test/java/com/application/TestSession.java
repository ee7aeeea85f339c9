package com.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.application.ui.activity.LoginActivity;
import com.application.ui.activity.MotherActivity;
import com.application.ui.activity.OTPVerifyActivity;
import com.application.ui.activity.SplashActivity;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StubServer;
import unnamed.AppPreferences;
import unnamed.HomeFragment;
import unnamed.ProfileFragment;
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

    /**
     * The stand-in, and the seed's employee (internal id, e.g. "102") signed in from the launcher
     * as a user does, with the employee code and the OTP the stand-in issued, up to the home screen
     * with its modules loaded. The screens the sign-in started are passed over.
     */
    public static TestSession signedInFromLauncher(String employeeId, String employeeCode) {
        TestSession session = new TestSession();
        Activity screen = session.launch(employeeCode, s -> { });
        MotherActivity home = screen instanceof MotherActivity ? (MotherActivity) screen : null;
        boolean loaded = home != null && employeeId.equals(ApplicationLoader.getInstance().getPreferences().getUserId()) && waitUntil(() -> {
            HomeFragment tiles = home.homeFragmentCommunicator instanceof HomeFragment ? (HomeFragment) home.homeFragmentCommunicator : null;
            return tiles != null && tiles.moduleAdapter != null && tiles.moduleAdapter.getItemCount() > 0;
        });
        if (!loaded) {
            throw new AssertionError("Sign-in of " + employeeCode + " ended on " + screen);
        }
        shadowOf(home).clearNextStartedActivities();
        return session;
    }

    /**
     * Runs the launcher (SplashActivity) and follows the screens it opens up to the home screen,
     * handing each to onScreen; with an employee code it signs in on the login and OTP screens.
     * Returns the last screen.
     */
    public Activity launch(String employeeCode, Consumer<Activity> onScreen) {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        onScreen.accept(screen);
        for (int hop = 0; hop < 8 && !(screen instanceof MotherActivity); hop++) {
            if (employeeCode != null && screen instanceof LoginActivity) {
                submitEmployeeId((LoginActivity) screen, employeeCode);
            } else if (employeeCode != null && screen instanceof OTPVerifyActivity) {
                typeOtp((OTPVerifyActivity) screen, server.otpFor(employeeCode));
            }
            Intent next = nextScreen(screen);
            if (next == null) {
                break;
            }
            try {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            onScreen.accept(screen);
        }
        return screen;
    }

    /** On the login screen: types the employee code, accepts the terms and taps Login. */
    public static void submitEmployeeId(LoginActivity login, String employeeCode) {
        login.employeeIdEditText.setText(employeeCode);
        login.termsCheckBox.setChecked(true);
        login.loginButton.performClick();
    }

    /** On the OTP screen: types the code's six digits, one a field. */
    public static void typeOtp(OTPVerifyActivity otp, String code) {
        EditText[] digits = {otp.digit1, otp.digit2, otp.digit3, otp.digit4, otp.digit5, otp.digit6};
        for (int i = 0; i < 6; i++) {
            digits[i].setText(code.substring(i, i + 1));
        }
    }

    /** The app's next screen that this one started (a permission request is passed over), or null. */
    public static Intent nextScreen(Activity screen) {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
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

    /** For a test class's @Rule: the stand-in with the employee signed in from the launcher around each test. */
    public static TestRule signedInForEachTest(String employeeId, String employeeCode) {
        return new ExternalResource() {
            private TestSession session;

            @Override
            protected void before() {
                session = signedInFromLauncher(employeeId, employeeCode);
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

    /** The next screen of that type the activity starts, waiting for it; null when none comes. */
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

    /** Taps the home screen's tile of the module (its ModuleName, e.g. "Conference") once it is laid out. */
    public static void clickTile(HomeFragment home, String moduleName) {
        View[] tile = new View[1];
        if (!waitUntil(() -> (tile[0] = tile(home, moduleName)) != null)) {
            throw new AssertionError("no tile " + moduleName);
        }
        tile[0].performClick();
    }

    private static View tile(HomeFragment home, String moduleName) {
        for (int i = 0; home.moduleList != null && i < home.moduleList.size(); i++) {
            RecyclerView.ViewHolder holder = home.moduleRecyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null && moduleName.equals(home.moduleList.get(i).getmName())) {
                return holder.itemView.findViewById(R.id.moduleContainer);
            }
        }
        return null;
    }

    /** Selects the Profile tab of the home screen: its fragment, once shown. */
    public static ProfileFragment profile(MotherActivity mother) {
        mother.bottomNavigation.setSelectedItemId(R.id.menu_item_profile);
        ProfileFragment[] found = new ProfileFragment[1];
        if (!waitUntil(() -> {
            for (Fragment f : mother.getSupportFragmentManager().getFragments()) {
                if (f instanceof ProfileFragment && f.getView() != null && f.isResumed()) {
                    found[0] = (ProfileFragment) f;
                }
            }
            return found[0] != null;
        })) {
            throw new AssertionError("no profile tab");
        }
        return found[0];
    }

    /** Taps the module's tile on the home screen: the screen of that type the tile starts. */
    public static Intent openTile(MotherActivity mother, String moduleName, Class<?> type) {
        waitUntil(() -> mother.homeFragmentCommunicator instanceof HomeFragment);
        clickTile((HomeFragment) mother.homeFragmentCommunicator, moduleName);
        return nextStarted(mother, type);
    }

    /** Opens the home screen and taps the module's tile: the screen of that type the tile starts. */
    public static Intent openTile(String moduleName, Class<?> type) {
        return openTile(Robolectric.buildActivity(MotherActivity.class).setup().get(), moduleName, type);
    }

    public void stop() {
        server.stop();
        System.clearProperty(ServerApi.SERVER_URL_PROPERTY);
    }

    /**
     * Storage as on a device in a new process: the public folders (Pictures...) in the external
     * storage, and FileProvider, which keeps the folders it resolved in a static cache while each
     * test has other folders, resolving them anew.
     */
    public static void freshStorage() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        forgetFileProviderFolders();
    }

    /** FileProvider's static cache of the folders it resolved, which outlives each test's folders. */
    public static void forgetFileProviderFolders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
