/*
 * Persists the app's key-value state in two SharedPreferences files and returns it with fixed
 * defaults. The cache file holds the signed-in user's profile, tokens, module ids, server JSON
 * configuration, limits and timestamps. The temp file holds values that resetPreferences leaves
 * alone, such as the previous user id, the invalid-token flag and the rated flag. Each setter
 * opens a fresh editor, keeps it in a shared field and writes at once. setInvalidToken ties these
 * together: it wipes the cache through resetPreferences, clears tables and files, and relaunches
 * the splash screen, while resetPreferences carries a few values across the clear.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.application.beans.Actions;
import com.application.ui.activity.SplashActivity;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.Calendar;

public class AppPreferences {

    /**
     * Cache file for user data, tokens and configuration; resetPreferences clears all of it and
     * restores only the values it read beforehand.
     */
    public SharedPreferences cachePrefs;
    /**
     * Holds whichever editor the last setter opened; each setter replaces it with a new edit()
     * before writing, and setCourseQuizAttempted puts a temp-file editor here too.
     */
    public SharedPreferences.Editor editor;

    /**
     * Epoch milliseconds of the last forced redirect to the splash screen. It lives only in memory
     * and starts at 0, so the first invalid-token report on an instance always passes the 8000 ms
     * check.
     */
    public long lastRedirectTime = 0L;

    /**
     * Temp file for values that outlive resetPreferences, since that method clears only the cache
     * file.
     */
    public SharedPreferences tempPrefs;
    /**
     * Last editor opened on the temp file; like the cache editor it is replaced on every write.
     */
    public SharedPreferences.Editor tempEditor;

    /**
     * Opens both files in private mode; they are separate files, so clearing the cache file leaves
     * the temp file intact.
     */
    public AppPreferences(Context context) {
        cachePrefs = context.getSharedPreferences("com.example.app".replaceAll(".", "") + "Cache", Context.MODE_PRIVATE);
        tempPrefs = context.getSharedPreferences("com.example.app".replaceAll(".", "") + "tempCache", Context.MODE_PRIVATE);
    }

    /**
     * Returns its input unchanged; every getter that decodes a stored string passes through here,
     * so values are read back exactly as written.
     */
    public final String readValue(String value) {
        return value;
    }

    /**
     * Counterpart of readValue, also returning its input unchanged, so setters that route through
     * it store the plain string.
     */
    public final String writeValue(String value) {
        return value;
    }

    /**
     * Returns null when no user has been recorded yet; shouldClearData both reads and rewrites
     * this value.
     */
    public String getTempUserId() {
        return tempPrefs.getString("mTempUserId", null);
    }

    /**
     * Written with commit(), so the value is on disk before the method returns. resetPreferences
     * does not touch it, which lets shouldClearData compare the next signed-in user with the last
     * one.
     */
    public void setTempUserId(String value) {
        tempEditor = tempPrefs.edit();
        tempEditor.putString("mTempUserId", value);
        tempEditor.commit();
    }

    /**
     * Reads false until setInvalidToken has stored a value.
     */
    public boolean isInvalidToken() {
        return tempPrefs.getBoolean("isInValidToken", false);
    }

    /**
     * Stores the flag on every call, but only true can start the wipe and relaunch, and only when
     * the throttle allows it. Passing false just stores false and changes nothing else.
     */
    public void setInvalidToken(boolean value) {
        if (value) {
            // Wall-clock milliseconds compared with lastRedirectTime. Example: a report at T
            // redirects, one at T+5000 is skipped because 5000 is not over 8000, and one at T+9000
            // redirects again.
            long newTime = Calendar.getInstance().getTimeInMillis();
            // Restart from the splash screen at most once every 8 seconds
            if ((newTime - lastRedirectTime) > 8000) {
                lastRedirectTime = newTime;
                // Clears the cache file before anything else; the temp file, where the flag is
                // written below, is not cleared, so isInvalidToken reads true after the restart.
                ApplicationLoader.getInstance().getPreferences().resetPreferences();
                // Removes local tables and then the app directory, so the splash screen starts
                // with no stored session data.
                AppUtils.clearAllTables();
                AppUtils2.deleteRecursively(new File(AppConstants.APP_DIRECTORY_PATH));
                Intent intent = new Intent(ApplicationLoader.getAppContext(), SplashActivity.class);
                // NEW_TASK is needed to start an activity from the application context; with
                // CLEAR_TASK every existing activity in the task is removed, leaving the splash
                // screen as the only one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ApplicationLoader.getAppContext().startActivity(intent);
            }
        }
        // Runs for true and false alike and after any redirect has been started, so the stored
        // flag follows the latest call even while redirects are throttled.
        tempEditor = tempPrefs.edit();
        tempEditor.putBoolean("isInValidToken", value);
        tempEditor.commit();
    }

    /**
     * Uses apply(), so the disk write happens in the background; getFeedbackTypes sees the new
     * value in memory at once.
     */
    public void setFeedbackTypes(String value) {
        tempEditor = tempPrefs.edit();
        tempEditor.putString("mFeedbackTypes", value);
        tempEditor.apply();
    }

    public String getFeedbackTypes() {
        return tempPrefs.getString("mFeedbackTypes", null);
    }

    /**
     * The profile setters from here on store the string through writeValue into the cache file and
     * commit synchronously. A null value removes the key, so the matching getter then returns
     * null.
     */
    public void setUserId(String value) {
        editor = cachePrefs.edit();
        editor.putString("_userId_", writeValue(value));
        editor.commit();
    }

    public void setUserName(String value) {
        editor = cachePrefs.edit();
        editor.putString("_userName_", writeValue(value));
        editor.commit();
    }

    public void setUserEmailAddress(String value) {
        editor = cachePrefs.edit();
        editor.putString("userEmailAddress", writeValue(value));
        editor.commit();
    }

    public void setUserMobileNumber(String value) {
        editor = cachePrefs.edit();
        editor.putString("userMobileNumber", writeValue(value));
        editor.commit();
    }

    public void setUserProfileImageLink(String value) {
        editor = cachePrefs.edit();
        editor.putString("userProfileImageLink", writeValue(value));
        editor.commit();
    }

    public void setUserProfileImagePath(String value) {
        editor = cachePrefs.edit();
        editor.putString("userProfileImagePath", writeValue(value));
        editor.commit();
    }

    public void setUserQrCodeImageLink(String value) {
        editor = cachePrefs.edit();
        editor.putString("userQRCodeImageLink", writeValue(value));
        editor.commit();
    }

    public void setUserDisplayName(String value) {
        editor = cachePrefs.edit();
        editor.putString("userDisplayName", writeValue(value));
        editor.commit();
    }

    public void setDevScreenshotMode(boolean value) {
        editor = cachePrefs.edit();
        editor.putBoolean("mDevScreenSchotEnableMode", value);
        editor.commit();
    }

    public boolean isDevScreenshotModeEnabled() {
        // The stored flag is read, but the mode is always reported as enabled
        cachePrefs.getBoolean("mDevScreenSchotEnableMode", false);
        return true;
    }

    /**
     * MPIN and temporary MPIN are separate keys; resetPreferences clears both along with the rest
     * of the cache file.
     */
    public void setUserMpin(String value) {
        editor = cachePrefs.edit();
        editor.putString("userMPIN", writeValue(value));
        editor.commit();
    }

    public void setUserTempMpin(String value) {
        editor = cachePrefs.edit();
        editor.putString("userTempMPIN", writeValue(value));
        editor.commit();
    }

    public void setUserDob(String value) {
        editor = cachePrefs.edit();
        editor.putString("userDOB", writeValue(value));
        editor.commit();
    }

    public void setUserDoj(String value) {
        editor = cachePrefs.edit();
        editor.putString("userDOJ", writeValue(value));
        editor.commit();
    }

    public void setUserLocation(String value) {
        editor = cachePrefs.edit();
        editor.putString("userLocation", writeValue(value));
        editor.commit();
    }

    /**
     * Reads false, so no birthday animation, until a value is stored.
     */
    public void setShowBirthdayAnimation(boolean value) {
        editor = cachePrefs.edit();
        editor.putBoolean("ShowBirthdayAnimation", value);
        editor.commit();
    }

    public boolean isShowBirthdayAnimation() {
        return cachePrefs.getBoolean("ShowBirthdayAnimation", false);
    }

    public void setShowLanguageSelection(String value) {
        editor = cachePrefs.edit();
        editor.putString("ShowLanguageSelection", writeValue(value));
        editor.commit();
    }

    /**
     * Null when no selection is stored; a stored value comes back through readValue unchanged.
     */
    public String getShowLanguageSelection() {
        String value = cachePrefs.getString("ShowLanguageSelection", null);
        if (value != null) {
            return readValue(value);
        }
        return null;
    }

    /**
     * Stored directly, without writeValue; getBirthdayYear returns null until it is set.
     */
    public void setBirthdayYear(String value) {
        editor = cachePrefs.edit();
        editor.putString("BirthdayYear", value);
        editor.commit();
    }

    public String getBirthdayYear() {
        return cachePrefs.getString("BirthdayYear", null);
    }

    public void setUserEmployeeId(String value) {
        editor = cachePrefs.edit();
        editor.putString("userEmployeeId", writeValue(value));
        editor.commit();
    }

    /**
     * Maps the server's string to a boolean: "true" in any letter case, or "1", gives true, and
     * anything else false. Example: "TRUE" gives true, "yes" gives false. value must not be null,
     * because equalsIgnoreCase is called on it.
     */
    public void setUserActiveStatsReportAllowed(String value) {
        editor = cachePrefs.edit();
        editor.putBoolean("IsUserActiveStatsReportAllowed", (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1")));
        editor.apply();
        editor.commit();
    }

    public boolean isUserActiveStatsReportAllowed() {
        return cachePrefs.getBoolean("IsUserActiveStatsReportAllowed", false);
    }

    /**
     * Same string-to-boolean rule as setUserActiveStatsReportAllowed; the getter reads false while
     * unset.
     */
    public void setFireStoreAllowed(String value) {
        editor = cachePrefs.edit();
        editor.putBoolean("IsFireStoreAllowed", (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1")));
        editor.apply();
        editor.commit();
    }

    public boolean isFireStoreAllowed() {
        return cachePrefs.getBoolean("IsFireStoreAllowed", false);
    }

    /**
     * Same string rule, but isMultipleReadAllowed defaults to true, so multiple reads count as
     * allowed until "false" or another non-true string is stored.
     */
    public void setMultipleReadAllowed(String value) {
        editor = cachePrefs.edit();
        editor.putBoolean("IsMultipleReadAllowed", (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1")));
        editor.apply();
        editor.commit();
    }

    public boolean isMultipleReadAllowed() {
        return cachePrefs.getBoolean("IsMultipleReadAllowed", true);
    }

    /**
     * setNotificationUnreadCount sets this to true whenever the unread count changes; storing
     * false clears it.
     */
    public void setUnreadTagCall(boolean value) {
        editor = cachePrefs.edit();
        editor.putBoolean("UnreadTagCall", value);
        editor.apply();
        editor.commit();
    }

    public boolean isUnreadTagCall() {
        return cachePrefs.getBoolean("UnreadTagCall", false);
    }

    /**
     * Kept in the temp file, so a quiz attempt survives resetPreferences; it is the one temp
     * setter that uses the cache editor field.
     */
    public void setCourseQuizAttempted(boolean value) {
        editor = tempPrefs.edit();
        editor.putBoolean("courseQuizeAttempt", value);
        editor.commit();
    }

    public boolean isCourseQuizAttempted() {
        return tempPrefs.getBoolean("courseQuizeAttempt", false);
    }

    /**
     * shouldClearData copies this value into the temp file each time it runs.
     */
    public String getUserId() {
        String value = cachePrefs.getString("_userId_", null);
        if (value != null) {
            return readValue(value);
        }
        return null;
    }

    /**
     * No setter in this class writes this key, so it reads "existing" unless the stored file
     * already holds a value.
     */
    public String getUserType() {
        return cachePrefs.getString("_userType_", "existing");
    }

    public String getUserName() {
        String value = cachePrefs.getString("_userName_", null);
        if (value != null) {
            return readValue(value);
        }
        return null;
    }

    public boolean isChatSound() {
        return cachePrefs.getBoolean("mChatSound", false);
    }

    public String getUserEmailAddress() {
        String value = cachePrefs.getString("userEmailAddress", null);
        if (value != null) {
            return readValue(value);
        }
        return null;
    }

    public String getUserMobileNumber() {
        String value = cachePrefs.getString("userMobileNumber", null);
        if (value != null) {
            return readValue(value);
        }
        return null;
    }

    public String getUserProfileImageLink() {
        String value = cachePrefs.getString("userProfileImageLink", null);
        if (value != null) {
            return readValue(value);
        }
        return null;
    }

    public String getUserQrCodeImageLink() {
        String value = cachePrefs.getString("userQRCodeImageLink", null);
        if (value != null) {
            return readValue(value);
        }
        return null;
    }

    public String getUserDisplayName() {
        String value = cachePrefs.getString("userDisplayName", null);
        if (value != null) {
            return readValue(value);
        }
        return null;
    }

    /**
     * Null until setUserMpin runs, and null again after resetPreferences clears the cache file.
     */
    public String getUserMpin() {
        String value = cachePrefs.getString("userMPIN", null);
        if (value != null) {
            return readValue(value);
        }
        return null;
    }

    public String getUserTempMpin() {
        String value = cachePrefs.getString("userTempMPIN", null);
        if (value != null) {
            return readValue(value);
        }
        return null;
    }

    public String getUserDoj() {
        String value = cachePrefs.getString("userDOJ", null);
        if (value != null) {
            return readValue(value);
        }
        return null;
    }

    public void setUserDesignation(String value) {
        editor = cachePrefs.edit();
        editor.putString("userDesignation", value);
        editor.commit();
    }

    public String getUserDesignation() {
        return cachePrefs.getString("userDesignation", null);
    }

    public String getUserEmployeeId() {
        String value = cachePrefs.getString("userEmployeeId", null);
        if (value != null) {
            return readValue(value);
        }
        return null;
    }

    /**
     * Stores an int state code; this class has no getter for the key.
     */
    public void setLastMpinState(int value) {
        editor = cachePrefs.edit();
        editor.putInt("mLastMPINState", value);
        editor.commit();
    }

    /**
     * The boxed Long is unboxed for putLong, so value must not be null;
     * getLastFailedMpinAttemptTime returns -1 when nothing is stored.
     */
    public void setLastFailedMpinAttemptTime(Long value) {
        editor = cachePrefs.edit();
        editor.putLong("mLastFailedAttemptMPINTimeStamp", value);
        editor.commit();
    }

    /**
     * -1 marks that no failed attempt is recorded; the result is boxed from the primitive default.
     */
    public Long getLastFailedMpinAttemptTime() {
        return cachePrefs.getLong("mLastFailedAttemptMPINTimeStamp", -1);
    }

    public void setLastAuthorizationTokenTimeStamp(Long value) {
        editor = cachePrefs.edit();
        editor.putLong("mLastAuthorizationTokenTimeStamp", value);
        editor.commit();
    }

    /**
     * -1 when no token time has been stored, including after resetPreferences.
     */
    public Long getLastAuthorizationTokenTimeStamp() {
        return cachePrefs.getLong("mLastAuthorizationTokenTimeStamp", -1);
    }

    /**
     * The Long parameter is unboxed here and in the two setters below, so none of them accepts
     * null.
     */
    public void setLastAppOpenTimeStamp(Long value) {
        editor = cachePrefs.edit();
        editor.putLong("mLastAppOpenTimeStamp", value);
        editor.commit();
    }

    public void setLastBootDevice(Long value) {
        editor = cachePrefs.edit();
        editor.putLong("mLastBootDevice", value);
        editor.commit();
    }

    public void setAppInBackgroundTimeStamp(Long value) {
        editor = cachePrefs.edit();
        editor.putLong("mAppInBackgroundTimeStamp", value);
        editor.commit();
    }

    /**
     * Holds a serialized backlog as one string; the getter returns null when it was never set or
     * has been cleared.
     */
    public void setBackUpOfflineSync(String value) {
        editor = cachePrefs.edit();
        editor.putString("mBackUpOfflineSync", value);
        editor.commit();
    }

    public String getBackUpOfflineSync() {
        return cachePrefs.getString("mBackUpOfflineSync", null);
    }

    public void setBackUpOfflineReport(String value) {
        editor = cachePrefs.edit();
        editor.putString("mBackUpOfflineReport", value);
        editor.commit();
    }

    public String getBackUpOfflineReport() {
        return cachePrefs.getString("mBackUpOfflineReport", null);
    }

    /**
     * Returns an empty string, not null, when no token is stored.
     */
    public String getScormAuthToken() {
        String value = cachePrefs.getString("ScormAuthToken", "");
        if (value != null) {
            return readValue(value);
        }
        return null;
    }

    public void setScormAuthToken(String value) {
        editor = cachePrefs.edit();
        editor.putString("ScormAuthToken", writeValue(value));
        editor.commit();
    }

    /**
     * The FCM token is the one value resetPreferences always restores after clearing, whatever the
     * action id holds.
     */
    public String getFcmRegistrationToken() {
        String value = cachePrefs.getString("FCMRegistrationToken", null);
        if (value != null) {
            return readValue(value);
        }
        return null;
    }

    public void setFcmRegistrationToken(String value) {
        editor = cachePrefs.edit();
        editor.putString("FCMRegistrationToken", writeValue(value));
        editor.commit();
    }

    public void setEmployeeBrand(String value) {
        editor = cachePrefs.edit();
        editor.putString("EmployeeBrand", value);
        editor.commit();
    }

    public void setUserRole(String value) {
        editor = cachePrefs.edit();
        editor.putString("UserRole", value);
        editor.commit();
    }

    public void setEmployeeStore(String value) {
        editor = cachePrefs.edit();
        editor.putString("EmployeeStore", value);
        editor.commit();
    }

    public void setEmployeeSupervisor(String value) {
        editor = cachePrefs.edit();
        editor.putString("EmployeeSupervisor", value);
        editor.commit();
    }

    public void setUserLob(String value) {
        editor = cachePrefs.edit();
        editor.putString("UserLOB", value);
        editor.commit();
    }

    public void setAwardMessage(String value) {
        editor = cachePrefs.edit();
        editor.putString("mAwardMessage", value);
        editor.commit();
    }

    public String getAwardMessage() {
        return cachePrefs.getString("mAwardMessage", null);
    }

    public SharedPreferences getPreferences() {
        return cachePrefs;
    }

    public void setAuthorizationToken(String value) {
        // The token value itself is kept out of the log
        AppLogger.log("setAuthorizationToken", value != null ? "[hidden]" : "null");
        editor = cachePrefs.edit();
        editor.putString("cbQ89g4uplzblDodj", value);
        editor.commit();
        // The first stored session starts the wait before the rate prompt (see showRateDialogIfDue).
        if (!TextUtils.isEmpty(value) && getAppRatePopUpTimeStamp() == -1 && !isAppRated()) {
            // Example: the first login stores a token while the timestamp is -1 and the app is
            // unrated, so the current time is stored; a later login finds a timestamp and leaves
            // it. resetPreferences sets the timestamp back to -1, but the rated flag in the temp
            // file survives, so the wait restarts only for users who have not rated.
            setAppRatePopUpTimeStamp(System.currentTimeMillis());
        }
    }

    /**
     * Null when no session token is stored.
     */
    public String getAuthorizationToken() {
        String authToken = cachePrefs.getString("cbQ89g4uplzblDodj", null);
        // The token value itself is kept out of the log
        AppLogger.log("getAuthorizationToken", authToken != null ? "[hidden]" : "null");
        return authToken;
    }

    public void setAccessToken(String value) {
        editor = cachePrefs.edit();
        editor.putString("accessToken", value);
        editor.commit();
    }

    public String getAccessToken() {
        return cachePrefs.getString("accessToken", null);
    }

    public void setLoginConfiguration(String value) {
        editor = cachePrefs.edit();
        editor.putString("LoginConfiguration", value);
        editor.commit();
    }

    /**
     * Returns "{}" when unset, so callers can parse it as an empty JSON object.
     */
    public String getLoginConfiguration() {
        return cachePrefs.getString("LoginConfiguration", "{}");
    }

    /**
     * Each module gets its own key, the prefix joined to the caller's key; for example, key "12"
     * stores under "VideoUploadLimit_12". Unset limits read as 0, and the image, document and
     * audio limits below follow the same scheme.
     */
    public void setVideoUploadLimit(String key, int maxVideo) {
        editor = cachePrefs.edit();
        editor.putInt("VideoUploadLimit_" + key, maxVideo);
        editor.commit();
    }

    public int getVideoUploadLimit(String key) {
        return cachePrefs.getInt("VideoUploadLimit_" + key, 0);
    }

    public void setImageUploadLimit(String key, int maxImage) {
        editor = cachePrefs.edit();
        editor.putInt("ImageUploadLimit_" + key, maxImage);
        editor.commit();
    }

    public int getImageUploadLimit(String key) {
        return cachePrefs.getInt("ImageUploadLimit_" + key, 0);
    }

    public void setDocumentUploadLimit(String key, int maxDocument) {
        editor = cachePrefs.edit();
        editor.putInt("DocumentUploadLimit_" + key, maxDocument);
        editor.commit();
    }

    public int getDocumentUploadLimit(String key) {
        return cachePrefs.getInt("DocumentUploadLimit_" + key, 0);
    }

    public void setAudioUploadLimit(String key, int maxImage) {
        editor = cachePrefs.edit();
        editor.putInt("AudioUploadLimit_" + key, maxImage);
        editor.commit();
    }

    public int getAudioUploadLimit(String key) {
        return cachePrefs.getInt("AudioUploadLimit_" + key, 0);
    }

    /**
     * The module ids from here on share one rule: an id that was never stored reads as -1.
     */
    public void setModuleIdMainFeed(int value) {
        editor = cachePrefs.edit();
        editor.putInt("ModuleIdMobcast", value);
        editor.commit();
    }

    public int getModuleIdMainFeed() {
        return cachePrefs.getInt("ModuleIdMobcast", -1);
    }

    public void setModuleIdBroadcast(int value) {
        editor = cachePrefs.edit();
        editor.putInt("ModuleIdBroadcast", value);
        editor.apply();
        editor.commit();
    }

    public int getModuleIdBroadcast() {
        return cachePrefs.getInt("ModuleIdBroadcast", -1);
    }

    public void setModuleIdConference(int value) {
        editor = cachePrefs.edit();
        editor.putInt("ModuleIdConference", value);
        editor.commit();
    }

    public int getModuleIdConference() {
        return cachePrefs.getInt("ModuleIdConference", -1);
    }

    public void setModuleIdEvent(int value) {
        editor = cachePrefs.edit();
        editor.putInt("ModuleIdEvent", value);
        editor.commit();
    }

    public int getModuleIdEvent() {
        return cachePrefs.getInt("ModuleIdEvent", -1);
    }

    public void setModuleIdEventAttendance(int value) {
        editor = cachePrefs.edit();
        editor.putInt("ModuleIdEventAttendance", value);
        editor.commit();
    }

    public int getModuleIdEventAttendance() {
        return cachePrefs.getInt("ModuleIdEventAttendance", -1);
    }

    public void setModuleIdAward(int value) {
        editor = cachePrefs.edit();
        editor.putInt("ModuleIdAward", value);
        editor.commit();
    }

    public int getModuleIdAward() {
        return cachePrefs.getInt("ModuleIdAward", -1);
    }

    public void setModuleIdEmailDeclaration(int value) {
        editor = cachePrefs.edit();
        editor.putInt("ModuleIdEmailDeclaration", value);
        editor.commit();
    }

    public int getModuleIdEmailDeclaration() {
        return cachePrefs.getInt("ModuleIdEmailDeclaration", -1);
    }

    public void setModuleIdFeedback(int value) {
        editor = cachePrefs.edit();
        editor.putInt("ModuleIdFeedback", value);
        editor.commit();
    }

    public int getModuleIdFeedback() {
        return cachePrefs.getInt("ModuleIdFeedback", -1);
    }

    public void setModuleIdTraining(int value) {
        editor = cachePrefs.edit();
        editor.putInt("ModuleIdTraining", value);
        editor.commit();
    }

    public int getModuleIdTraining() {
        return cachePrefs.getInt("ModuleIdTraining", -1);
    }

    public void setModuleIdRecruitment(int value) {
        editor = cachePrefs.edit();
        editor.putInt("ModuleIdRecruitment", value);
        editor.commit();
    }

    public int getModuleIdRecruitment() {
        return cachePrefs.getInt("ModuleIdRecruitment", -1);
    }

    public void setModuleIdKnowledgeBank(int value) {
        editor = cachePrefs.edit();
        editor.putInt("ModuleIdKnowledgeBank", value);
        editor.commit();
    }

    public int getModuleIdKnowledgeBank() {
        return cachePrefs.getInt("ModuleIdKnowledgeBank", -1);
    }

    public void setModuleIdTarget(int value) {
        editor = cachePrefs.edit();
        editor.putInt("ModuleIdTarget", value);
        editor.commit();
    }

    public int getModuleIdTarget() {
        return cachePrefs.getInt("ModuleIdTarget", -1);
    }

    public void setModuleIdRcu(int value) {
        editor = cachePrefs.edit();
        editor.putInt("ModuleIdRCU", value);
        editor.commit();
    }

    public int getModuleIdRcu() {
        return cachePrefs.getInt("ModuleIdRCU", -1);
    }

    public void setModuleIdTodo(int value) {
        editor = cachePrefs.edit();
        editor.putInt("ModuleIdTodo", value);
        editor.commit();
    }

    public int getModuleIdTodo() {
        return cachePrefs.getInt("ModuleIdTodo", -1);
    }

    public void setModuleIdCustomTodo(int value) {
        editor = cachePrefs.edit();
        editor.putInt("ModuleIdCustomTodo", value);
        editor.commit();
    }

    public int getModuleIdCustomTodo() {
        return cachePrefs.getInt("ModuleIdCustomTodo", -1);
    }

    public void setModuleIdCustomTodoApproval(int value) {
        editor = cachePrefs.edit();
        editor.putInt("ModuleIdCustomTodoApproval", value);
        editor.commit();
    }

    public int getModuleIdCustomTodoApproval() {
        return cachePrefs.getInt("ModuleIdCustomTodoApproval", -1);
    }

    public void setModuleIdSalesAssist(int value) {
        editor = cachePrefs.edit();
        editor.putInt("ModuleIdSalesAssist", value);
        editor.commit();
    }

    public int getModuleIdSalesAssist() {
        return cachePrefs.getInt("ModuleIdSalesAssist", -1);
    }

    /**
     * No setter in this class writes this id or the birthday id, so both read -1 unless the stored
     * file already holds them.
     */
    public int getModuleIdCertificate() {
        return cachePrefs.getInt("ModuleIdCertificate", -1);
    }

    public int getModuleIdBirthday() {
        return cachePrefs.getInt("ModuleIdBirthday", -1);
    }

    public void setModuleIdAssessment(int value) {
        editor = cachePrefs.edit();
        editor.putInt("ModuleIdAssessment", value);
        editor.commit();
    }

    public int getModuleIdAssessment() {
        return cachePrefs.getInt("ModuleIdAssessment", -1);
    }

    public void setModuleIdCustomLeaderboard(int value) {
        editor = cachePrefs.edit();
        editor.putInt("ModuleIdCustomLeaderboard", value);
        editor.commit();
    }

    public int getModuleIdCustomLeaderboard() {
        return cachePrefs.getInt("ModuleIdCustomLeaderboard", -1);
    }

    /**
     * Raw module configuration string; it is one of the values resetPreferences restores after
     * clearing.
     */
    public void setModuleConfig(String value) {
        editor = cachePrefs.edit();
        editor.putString("ModuleConfig", value);
        editor.commit();
    }

    public String getModuleConfig() {
        return cachePrefs.getString("ModuleConfig", null);
    }

    public void setMetaProductLibrary(String value) {
        editor = cachePrefs.edit();
        editor.putString("metaProductLibrary", value);
        editor.commit();
    }

    public String getMetaProductLibrary() {
        return cachePrefs.getString("metaProductLibrary", "{}");
    }

    /**
     * Stamps the current wall-clock milliseconds under a per-hit key; isHitIntervalElapsed
     * measures from this stamp.
     */
    public void setLastHit(String hitCode) {
        long newTime = Calendar.getInstance().getTimeInMillis();
        editor = cachePrefs.edit();
        editor.putLong("LastHit_" + hitCode, newTime);
        editor.apply();
        editor.commit();
    }

    /**
     * 0 means the hit code has never been stamped.
     */
    public final long getLastHit(String hitCode) {
        return cachePrefs.getLong("LastHit_" + hitCode, 0L);
    }

    /**
     * True when the hit was never stamped or at least minuteInterval minutes have passed. Example:
     * a last hit at 1,000,000 ms with interval 5 gives a 300,000 ms window, so the result is false
     * at 1,200,000 and true at 1,300,000. The window is computed in int arithmetic, which stays
     * exact up to 35791 minutes.
     */
    public boolean isHitIntervalElapsed(String hitCode, int minuteInterval) {
        long lastElapsedTime = getLastHit(hitCode);
        long newTime = Calendar.getInstance().getTimeInMillis();
        // A zero stamp means never, so the first check for a hit code always passes.
        if (lastElapsedTime == 0) return true;
        if (newTime < (lastElapsedTime + minuteInterval * 60 * 1000)) return false;
        return true;
    }

    /**
     * Stores the JSON string and then passes it to the Actions singleton, so the in-memory copy
     * matches the stored one.
     */
    public void setApplicationActionId(String value) {
        editor = cachePrefs.edit();
        editor.putString("ApplicationActionId", value);
        editor.commit();
        Actions.getInstance().dataSetter(value);
    }

    /**
     * Returns "{}" when unset; resetPreferences compares against that exact string to decide
     * whether there is anything to keep.
     */
    public String getApplicationActionId() {
        return cachePrefs.getString("ApplicationActionId", "{}");
    }

    public void setAppProfileConfiguration(String value) {
        editor = cachePrefs.edit();
        editor.putString("AppProfileConfiguration", value);
        editor.commit();
    }

    /**
     * An empty Gson JsonObject prints as "{}", so this default matches the other JSON getters.
     */
    public String getAppProfileConfiguration() {
        return cachePrefs.getString("AppProfileConfiguration", new JsonObject().toString());
    }


    public void setAppLanguages(String value) {
        editor = cachePrefs.edit();
        editor.putString("AppLanguages", value);
        editor.commit();
    }

    public String getAppLanguages() {
        return cachePrefs.getString("AppLanguages", new JsonObject().toString());
    }

    public void setSelectedLanguageId(String value) {
        editor = cachePrefs.edit();
        editor.putString("SelectedLanguageID", writeValue(value));
        editor.commit();
    }

    /**
     * Defaults to "1" and also maps a stored "0" to "1". Example: stored "0" gives "1", stored "3"
     * gives "3", and nothing stored gives "1".
     */
    public String getSelectedLanguageId() {
        String previousValue = cachePrefs.getString("SelectedLanguageID", "1");
        return readValue(previousValue.equalsIgnoreCase("0") ? "1" : previousValue);
    }

    /**
     * No setter in this class writes this key, so it reads "en" unless the stored file holds a
     * code.
     */
    public String getAppLanguageCode() {
        return cachePrefs.getString("appLanguageCode", "en");
    }

    public void setAppUpdateMessage(String value) {
        editor = cachePrefs.edit();
        editor.putString("AppUpdateMessage", value);
        editor.commit();
    }

    public String getAppUpdateMessage() {
        return cachePrefs.getString("AppUpdateMessage", null);
    }

    public String getEventDeclineReason() {
        return cachePrefs.getString("mEventDeclineReason", null);
    }

    public void setEventDeclineReason(String value) {
        editor = cachePrefs.edit();
        editor.putString("mEventDeclineReason", value);
        editor.commit();
    }

    public void setTabTitles(String value) {
        editor = cachePrefs.edit();
        editor.putString("TabTitles", writeValue(value));
        editor.commit();
    }

    public void setLanguageKeySet(String value) {
        editor = cachePrefs.edit();
        editor.putString("LanguageKeySet", value);
        editor.commit();
    }

    public String getLanguageKeySet() {
        return cachePrefs.getString("LanguageKeySet", "{}");
    }

    /**
     * Stored as a long; getLanguageUpdateDate returns 0 when nothing has been stored.
     */
    public void setLanguageUpdateDate(long value) {
        editor = cachePrefs.edit();
        editor.putLong("LanguageUpdateDate", value);
        editor.commit();
    }

    public long getLanguageUpdateDate() {
        return cachePrefs.getLong("LanguageUpdateDate", 0);
    }

    public void setApplicationManagerDashboard(String value) {
        editor = cachePrefs.edit();
        editor.putString("ApplicationManagerDashboard", value);
        editor.commit();
    }

    public String getApplicationManagerDashboard() {
        return cachePrefs.getString("ApplicationManagerDashboard", "{}");
    }

    public void setLanguageChangeFromProfile(boolean value) {
        editor = cachePrefs.edit();
        editor.putBoolean("LanguageChangeFromProfile", value);
        editor.commit();
    }

    public boolean isLanguageChangeFromProfile() {
        return cachePrefs.getBoolean("LanguageChangeFromProfile", false);
    }

    /**
     * Kept in the temp file, so a rating survives resetPreferences; setAuthorizationToken checks
     * it before starting the rate-prompt wait.
     */
    public void setAppRated(boolean isAppRated) {
        tempEditor = tempPrefs.edit();
        tempEditor.putBoolean("isAppRated", isAppRated);
        tempEditor.commit();
    }

    public boolean isAppRated() {
        return tempPrefs.getBoolean("isAppRated", false);
    }

    public void setAttemptCount(int count) {
        editor = cachePrefs.edit();
        editor.putInt("mAttemptCount", count);
        editor.commit();
    }

    public int getAttemptCount() {
        return cachePrefs.getInt("mAttemptCount", 0);
    }

    public void setAppRateCount(int count) {
        editor = cachePrefs.edit();
        editor.putInt("AppRateCount", count);
        editor.commit();
    }

    public int getAppRateCount() {
        return cachePrefs.getInt("AppRateCount", 0);
    }

    /**
     * value is unboxed and must not be null; -1 from the getter means the wait has not started.
     */
    public void setAppRatePopUpTimeStamp(Long value) {
        editor = cachePrefs.edit();
        editor.putLong("mAppRatePopUpTimeStamp", value);
        editor.commit();
    }

    public Long getAppRatePopUpTimeStamp() {
        return cachePrefs.getLong("mAppRatePopUpTimeStamp", -1);
    }

    public void setNotificationId(int value) {
        editor = cachePrefs.edit();
        editor.putInt("NotificationId", value);
        editor.commit();
    }

    public int getNotificationId() {
        return cachePrefs.getInt("NotificationId", 434);
    }

    /**
     * Reads the old count before writing so that a change can be detected. Example: going from 3
     * to 5 sets the unread-tag flag, while going from 5 to 5 leaves it as it was.
     */
    public void setNotificationUnreadCount(int value) {
        int previousValue = getNotificationUnreadCount();
        editor = cachePrefs.edit();
        editor.putInt("NotificationUnreadCount", value);
        editor.apply();
        editor.commit();

        if (value != previousValue) {
            // Goes through ApplicationLoader's preferences object rather than this one, writing
            // the UnreadTagCall key in that object's cache file.
            ApplicationLoader.getInstance().getPreferences().setUnreadTagCall(true);
        }
    }

    public int getNotificationUnreadCount() {
        return cachePrefs.getInt("NotificationUnreadCount", 0);
    }

    public void setPostTags(String value) {
        editor = cachePrefs.edit();
        editor.putString("PostTags", value);
        editor.commit();
    }

    public String getPostTags() {
        return cachePrefs.getString("PostTags", null);
    }

    /**
     * The key is the prefix joined directly to feedType with no separator; unset tags read as an
     * empty string.
     */
    public void setDiscussionForumTag(String feedType, String value) {
        editor = cachePrefs.edit();
        editor.putString("DiscussionForumTag" + feedType, value);
        editor.commit();
    }

    public String getDiscussionForumTag(String feedType) {
        return cachePrefs.getString("DiscussionForumTag" + feedType, "");
    }

    public void setRcuSaveDrafts(String value) {
        editor = cachePrefs.edit();
        editor.putString("mRCUSaveDrafts", value);
        editor.commit();
    }

    public String getRcuSaveDrafts() {
        return cachePrefs.getString("mRCUSaveDrafts", null);
    }

    /**
     * isCropWork reads true while nothing is stored.
     */
    public void setCropWork(boolean value) {
        editor = cachePrefs.edit();
        editor.putBoolean("misCropWork", value);
        editor.commit();
    }

    public boolean isCropWork() {
        return cachePrefs.getBoolean("misCropWork", true);
    }

    public void setAppLaunchFromBackground(boolean value) {
        editor = cachePrefs.edit();
        editor.putBoolean("isAppLaunchFromBackground", value);
        editor.commit();
    }

    /**
     * Reads true while nothing is stored.
     */
    public boolean isInteractiveLandscape() {
        return cachePrefs.getBoolean("mIsInteractiveLandscape", true);
    }

    public void setInteractiveLandscape(boolean value) {
        editor = cachePrefs.edit();
        editor.putBoolean("mIsInteractiveLandscape", value);
        editor.commit();
    }

    public boolean isResetRequestUsingTempPin() {
        return cachePrefs.getBoolean("isResetRequestUsingTempPin", false);
    }

    public void setResetRequestUsingTempPin(boolean value) {
        editor = cachePrefs.edit();
        editor.putBoolean("isResetRequestUsingTempPin", value);
        editor.commit();
    }

    /**
     * The getter defaults to true, so fingerprint unlock counts as enabled until false is stored.
     */
    public void setFingerPrintUnlockEnable(boolean value) {
        editor = cachePrefs.edit();
        editor.putBoolean("setFingerPrintUnlockEnable", value);
        editor.commit();
    }

    public boolean isFingerPrintUnlockEnabled() {
        return cachePrefs.getBoolean("setFingerPrintUnlockEnable", true);
    }


    public void setOtpNotReceived(boolean value) {
        editor = cachePrefs.edit();
        editor.putBoolean("isAttemptedToLoginDidntReceiveOTP", value);
        editor.commit();
    }

    /**
     * Setting Capture Video Position
     */

    public void setVideoPosition(String historyId, long currentPosition) {
        // Positions are keyed by the prefix plus an id; getVideoPosition must be given the same id
        // string that was stored here, and returns 0 when nothing was saved.
        AppLogger.log("VIDEOSAVEDURATION", historyId + " : " + currentPosition);
        editor = cachePrefs.edit();
        editor.putLong("setPositionVideoView" + historyId, currentPosition);
        editor.commit();
    }

    public long getVideoPosition(String channelId) {
        long currentPosition = cachePrefs.getLong("setPositionVideoView" + channelId, 0);
        AppLogger.log("VIDEOLOADDURATION", channelId + " : " + currentPosition);
        return currentPosition;
    }

    /**
     * Setting Capture audio Position
     */


    public void setAudioPlayPosition(int currentPosition) {
        // One key is shared by all audio; -1 from getAudioPlayPosition means no position is saved.
        editor = cachePrefs.edit();
        editor.putInt("setPositionAudioPlay", currentPosition);
        editor.commit();
    }

    public int getAudioPlayPosition() {
        return cachePrefs.getInt("setPositionAudioPlay", -1);
    }

    public void setGrievanceImagesSynced(boolean value) {
        // Uses an inline editor instead of the shared field, and still commits synchronously.
        cachePrefs.edit().putBoolean("grievance_images_synced", value).commit();
    }

    public void setRefreshMainFeedWithNewDataAvail(boolean isRefreshingDataAvailable) {
        editor = cachePrefs.edit();
        editor.putBoolean("mRefreshMobcastWithNewDataAvail", isRefreshingDataAvailable);
        editor.commit();
    }

    public boolean isRefreshMainFeedWithNewDataAvail() {
        return cachePrefs.getBoolean("mRefreshMobcastWithNewDataAvail", false);
    }

    public void setRefreshTrainingWithNewDataAvail(boolean isRefreshingDataAvailable) {
        editor = cachePrefs.edit();
        editor.putBoolean("mRefreshTrainingWithNewDataAvail", isRefreshingDataAvailable);
        editor.commit();
    }

    public int getAppTheme() {
        return cachePrefs.getInt("AppTheme", 5);
    }

    public boolean isSyncAlarmService() {
        return cachePrefs.getBoolean("isSyncAlarmService", false);
    }

    public boolean isAndroid11Upgradation() {
        return cachePrefs.getBoolean("Android11Upgradation", false);
    }

    public void setAndroid11Upgradation(boolean value) {
        editor = cachePrefs.edit();
        editor.putBoolean("Android11Upgradation", value);
        editor.commit();
    }

    /**
     * View ids are strings whose unset default is "-1".
     */
    public String getViewIdTodoManager() {
        return cachePrefs.getString("setViewIdTodoManager", "-1");
    }

    public void setViewIdTodoManager(String value) {
        editor = cachePrefs.edit();
        editor.putString("setViewIdTodoManager", value);
        editor.commit();
    }
    public String getViewIdConference() {
        return cachePrefs.getString("setViewIdConference", "-1");
    }

    public void setViewIdConference(String value) {
        editor = cachePrefs.edit();
        editor.putString("setViewIdConference", value);
        editor.commit();
    }

    /** The date the account expires, as the server sends it; empty when it does not expire. */
    public String getExpiryDate() {
        return cachePrefs.getString("ExpiryDate", "");
    }

    /** Upload limit in MB for attachments of a module; 0 is no limit. */
    public int getMaxAttachmentSizeMb(String key) {
        return cachePrefs.getInt("MaxAttachmentSizeMb_" + key, 0);
    }

    /** Posts the server sends per page. */
    public int getPageSize() {
        return cachePrefs.getInt("PageSize", 10);
    }

    public int getProgressLevel() {
        return cachePrefs.getInt("ProgressLevel", 0);
    }

    public int getDisplayMode() {
        return cachePrefs.getInt("DisplayMode", 0);
    }

    /** "1" when course quizzes are in quiz mode. */
    public String getQuizMode() {
        return cachePrefs.getString("QuizMode", "0");
    }

    public String getRoleFlag() {
        return cachePrefs.getString("RoleFlag", "0");
    }

    /** "1" shows the upload size limits next to the attachment choices. */
    public String getShowFileSizeLimit() {
        return cachePrefs.getString("ShowFileSizeLimit", "0");
    }

    public int getSizeLimit() {
        return cachePrefs.getInt("SizeLimit", 0);
    }

    /** The list position to return to; "-1" is none. */
    public void setStoredPosition(String value) {
        editor = cachePrefs.edit();
        editor.putString("StoredPosition", value);
        editor.commit();
    }

    public String getStoredPosition() {
        return cachePrefs.getString("StoredPosition", "-1");
    }

    public boolean isAttemptTagEnabled() {
        return cachePrefs.getBoolean("AttemptTagEnabled", false);
    }

    /** The award congratulation templates, comma separated. */
    public void setCongratulateTemplates(String value) {
        editor = cachePrefs.edit();
        editor.putString("CongratulateTemplates", value);
        editor.commit();
    }

    public void setDebugEnabled(boolean value) {
        editor = cachePrefs.edit();
        editor.putBoolean("DebugEnabled", value);
        editor.commit();
    }

    public void setLoggedIn(boolean value) {
        editor = cachePrefs.edit();
        editor.putBoolean("LoggedIn", value);
        editor.commit();
    }

    /** False while queued offline requests wait to be sent. */
    public void setOfflineSyncCompleted(boolean value) {
        editor = cachePrefs.edit();
        editor.putBoolean("OfflineSyncCompleted", value);
        editor.commit();
    }

    public void setReturnedFromExternalApp(boolean value) {
        editor = cachePrefs.edit();
        editor.putBoolean("ReturnedFromExternalApp", value);
        editor.commit();
    }

    public void setUserDetailsSaved(boolean value) {
        editor = cachePrefs.edit();
        editor.putBoolean("UserDetailsSaved", value);
        editor.commit();
    }

    public void setUserDetailsUpdatedAt(long value) {
        editor = cachePrefs.edit();
        editor.putLong("UserDetailsUpdatedAt", value);
        editor.commit();
    }

    /**
     * True when the user who signed in is not the one whose data the tables hold. That user is
     * the temp user id, which a reset keeps; the signed-in user becomes it.
     */
    public boolean shouldClearData() {
        // Order matters: the previous id is read before setTempUserId overwrites it, so a second
        // call in a row returns false. Example: with temp "A" and signed-in "B" the result is true
        // and temp becomes "B"; calling again gives false.
        String userId = getUserId();
        String previousUserId = getTempUserId();
        setTempUserId(userId);
        // An empty or missing previous id gives false, so the first sign-in on a device does not
        // ask for a clear. A null current id with a stored previous id gives true and removes the
        // temp key.
        return !TextUtils.isEmpty(previousUserId) && !previousUserId.equals(userId);
    }

    /**
     * Works on the preferences object held by ApplicationLoader, not necessarily on this instance,
     * and does not touch the temp file.
     */
    public void resetPreferences() {
        // Reads the values to keep before the clear, because each getter returns its default once
        // the file is empty.
        String applicationActionId = ApplicationLoader.getInstance().getPreferences().getApplicationActionId();
        String loginConfiguration = ApplicationLoader.getInstance().getPreferences().getLoginConfiguration();
        String moduleConfig = ApplicationLoader.getInstance().getPreferences().getModuleConfig();
        boolean android11Upgradation = ApplicationLoader.getInstance().getPreferences().isAndroid11Upgradation();
        /*
         * Apply the stored application actions before clearing.
         */
        if (!applicationActionId.equalsIgnoreCase("{}"))
            Actions.getInstance().dataSetter(JsonParser.parseString(applicationActionId).getAsJsonObject());

        /*
         * Clear all data in the cache preference file.
         */
        String fcmToken = ApplicationLoader.getInstance().getPreferences().getFcmRegistrationToken();
        // clear() followed by commit() removes every key in the cache file synchronously,
        // including tokens, user details, module ids and timestamps.
        SharedPreferences.Editor mDataEditor = ApplicationLoader.getInstance().getPreferences().getPreferences().edit();
        mDataEditor.clear();
        mDataEditor.commit();

        /*
         * Restore the kept values after clearing.
         */
        if (!applicationActionId.equalsIgnoreCase("{}")) {
            // JsonParser.parseString throws on malformed JSON, so a stored action id other than
            // "{}" must be valid JSON; setApplicationActionId then passes the raw string to
            // Actions as well.
            Actions.getInstance().dataSetter(JsonParser.parseString(applicationActionId).getAsJsonObject());
            // Login configuration, module config and the upgrade flag are restored only inside
            // this branch; when the action id was "{}" they stay cleared with everything else.
            ApplicationLoader.getInstance().getPreferences().setApplicationActionId(applicationActionId);
            ApplicationLoader.getInstance().getPreferences().setLoginConfiguration(loginConfiguration);
            ApplicationLoader.getInstance().getPreferences().setModuleConfig(moduleConfig);
            ApplicationLoader.getInstance().getPreferences().setAndroid11Upgradation(android11Upgradation);
        }
        // Restored on every path; when no token was stored, writing null removes the key, leaving
        // the file as cleared.
        ApplicationLoader.getInstance().getPreferences().setFcmRegistrationToken(fcmToken);

        // Called last, after the kept values are back in the cache file.
        AppStateInitializer.initialize(ApplicationLoader.getAppContext());
    }
}
