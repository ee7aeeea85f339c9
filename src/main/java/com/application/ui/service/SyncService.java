/*
 * Pulls broadcast posts from a server and hands each JSON post to BroadcastParser for storage, but
 * only when a sign-in token and a network are present. onHandleIntent copies the intent extras
 * into instance fields, and every later method reads them. performSync uses them to choose between
 * a full sync of all modules in a fixed order and a fetch of one post for one named module. The
 * fetch methods use the same fields to build the URL, and the process methods use them to decide
 * whether to parse one item or the whole "data" array. A result intent carrying the server's
 * status code is then broadcast. On Android O and later the service runs in the foreground under a
 * low-importance notification.
 */
package com.application.ui.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.application.R;
import com.application.beans.DatabaseListener;
import com.application.ui.activity.SplashActivity;
import com.application.utils.ApplicationLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.AppUtils2;
import unnamed.BroadcastParser;
import unnamed.ServerApi;

/**
 * An {@link IntentService} that syncs broadcast modules from the server on a
 * separate handler thread.
 */
public class SyncService extends IntentService {
    /**
     * Tag used by every log call and passed to ServerApi.sendRequest for each request.
     */
    public static final String TAG = SyncService.class.getSimpleName();
    /**
     * Post id from the "id" extra. A value of -1 selects the full sync in performSync and the list
     * URL in the fetch methods; any other value selects a single-post fetch.
     */
    public int postId = -1;
    /**
     * Filled from the "isFromApp" extra on each handled intent.
     */
    public boolean fromApp = false;
    /**
     * Module id from the "moduleId" extra. When it is not -1 it replaces the id passed to
     * fetchBroadcast and fetchRecruitment. It is also handed to several parsers as a string, so an
     * intent without it yields "-1".
     */
    public int moduleId = -1;
    /**
     * Module name from the "module" extra. performSync matches it without regard to case to pick
     * the single module to fetch. When it is null or empty, the process methods take their
     * parse-all branch.
     */
    public String moduleName;
    /**
     * Passed as-is to parseQuestionBank for every question bank item.
     */
    public boolean updateExisting = false;

    /**
     * The name given to the superclass names the worker thread that runs onHandleIntent.
     */
    public SyncService() {
        super("SyncService");
    }

    @Override
    public void onCreate() {
        AppLogger.log(TAG, "onCreate()");
        super.onCreate();

        // Only on Android O and later is the service promoted to the foreground with the sync
        // notification; older versions run it as a plain background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(21126, createForegroundNotification());
        }

    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Nothing is fetched without the sign-in token and a network. No result broadcast is sent
        // in that case either, so listeners get nothing rather than a -1 status.
        try {
            // Send Request
            if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getAuthorizationToken())
                    && AppUtils2.isNetworkAvailable()) {
                // All four fields are reassigned on every intent, with defaults for missing
                // extras. An intent without "id" therefore falls back to a full sync instead of
                // reusing the previous intent's post id. If reading fails, the error is logged and
                // performSync still runs with whatever the fields hold.
                try {
                    fromApp = intent.getBooleanExtra("isFromApp", false);
                    postId = intent.getIntExtra("id", -1);
                    moduleName = intent.getStringExtra("module");
                    moduleId = intent.getIntExtra("moduleId", -1);
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
                performSync();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }


    /**
     * Fetches and stores data according to postId and moduleName, then sends a result intent even
     * when nothing was fetched. Each module's fetch and parse catches its own errors, so one
     * failing module does not stop the modules after it.
     */
    public final void performSync() {
        try {
            String responseString = null;
            // Full sync: eight modules are fetched and processed one after another in this order,
            // and Recruitment is not among them. responseString stays null here, so the result
            // broadcast carries -1. If the intent carried a moduleId, fetchBroadcast uses it in
            // place of each name lookup below.
            if (postId == -1) {
                // Fetch ALL Announcements
                processAnnouncements(
                        fetchBroadcast(AppUtils2
                                .getModuleIdByName("Announcement")));

                // Fetch Courses
                processCourses(fetchBroadcast(AppUtils2
                        .getModuleIdByName("Course")));

                // Fetch Events
                processEvents(fetchBroadcast(AppUtils2
                        .getModuleIdByName("Event")));

                // Fetch Conference
                processConferences(fetchBroadcast(AppUtils2
                        .getModuleIdByName("Conference")));

                // Fetch Survey
                processSurveys(fetchBroadcast(AppUtils2
                        .getModuleIdByName("Survey")));

                // Fetch Question Bank
                processQuestionBank(fetchBroadcast(AppUtils2
                        .getModuleIdByName("QuestionBank")));

                // Fetch Targeted Notification
                processTargetedNotifications(fetchBroadcast(AppUtils2
                        .getModuleIdByName("TargetedNotification")));

                // Fetch Awards
                processAwards(fetchBroadcast(AppUtils2
                        .getModuleIdByName("Award")));

            } else if (postId != -1 && !TextUtils.isEmpty(moduleName)) {
                // Single-post mode: moduleName picks exactly one module, and OnboardingBroadcast
                // is handled as Announcement. A name that matches no branch fetches nothing and
                // leaves responseString null, so the broadcast reports -1.
                if (moduleName
                        .equalsIgnoreCase("Announcement")
                        || moduleName
                        .equalsIgnoreCase("OnboardingBroadcast")) {
                    // Process ONLY Announcement
                    responseString = fetchBroadcast(AppUtils2
                            .getModuleIdByName("Announcement"));
                    processAnnouncements(responseString);
                } else if (moduleName
                        .equalsIgnoreCase("Recruitment")) {
                    // Recruitment is reached only here, through fetchRecruitment, and is not part
                    // of the full sync.
                    responseString = fetchRecruitment(AppUtils2
                            .getModuleIdByName("Recruitment"));
                    processRecruitments(responseString);
                } else if (moduleName
                        .equalsIgnoreCase("Course")) {
                    // Process ONLY Course
                    responseString = fetchBroadcast(AppUtils2
                            .getModuleIdByName("Course"));
                    processCourses(responseString);
                } else if (moduleName
                        .equalsIgnoreCase("Event")) {
                    // Process ONLY Event
                    responseString = fetchBroadcast(AppUtils2
                            .getModuleIdByName("Event"));
                    processEvents(responseString);
                } else if (moduleName
                        .equalsIgnoreCase("Conference")) {
                    // Process ONLY Conference
                    responseString = fetchBroadcast(AppUtils2
                            .getModuleIdByName("Conference"));
                    processConferences(responseString);
                } else if (moduleName
                        .equalsIgnoreCase("Survey")) {
                    // Process ONLY Survey
                    responseString = fetchBroadcast(AppUtils2
                            .getModuleIdByName("Survey"));
                    // processSurveys does nothing, but the fetched response still sets the status
                    // code broadcast below.
                    processSurveys(responseString);
                } else if (moduleName
                        .equalsIgnoreCase("QuestionBank")) {
                    // Process ONLY Question Bank
                    responseString = fetchBroadcast(AppUtils2
                            .getModuleIdByName("QuestionBank"));
                    processQuestionBank(responseString);
                } else if (moduleName
                        .equalsIgnoreCase("Award")) {
                    // Process ONLY Awards
                    responseString = fetchBroadcast(AppUtils2
                            .getModuleIdByName("Award"));
                    processAwards(responseString);
                } else if (moduleName
                        .equalsIgnoreCase("TargetedNotification")) {
                    // Process ONLY Targeted Notification
                    responseString = fetchBroadcast(AppUtils2
                            .getModuleIdByName("TargetedNotification"));
                    processTargetedNotifications(responseString);
                }
            }

            // Broadcast Results
            Intent broadcastIntent = new Intent(SyncService.class.getName());
            try {
                // The status code arrives as a string under "status_code" and is parsed to an int,
                // so "200" becomes 200. A missing key or a non-numeric value throws, which leaves
                // the extra unset, and the broadcast is still sent below.
                int statusCode = -1;
                if (!TextUtils.isEmpty(responseString)) {
                    statusCode = Integer.parseInt(new JSONObject(responseString)
                            .getString("status_code"));
                }
                broadcastIntent.putExtra("statusCode", statusCode);
            } catch (Exception ex) {
                AppLogger.logException(TAG, ex);
            }
            sendBroadcast(broadcastIntent);

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Parses question bank items from a successful response, passing updateExisting and false with
     * each. Only the first element of "data" is parsed in single-post mode; every element is
     * parsed otherwise.
     */
    public final void processQuestionBank(String response) {
        try {
            if (AppUtils2.isSuccessResponse(response)) {
                // Parse broadcast response
                JSONObject jsonObject = new JSONObject(response);
                // Same test as isViewAll in the sibling methods, inverted: a set postId with a
                // non-empty moduleName means one post. An empty "data" array makes
                // getJSONObject(0) throw, which is logged below and parses nothing.
                if (postId != -1 && !TextUtils.isEmpty(moduleName)) {
                    // Parse POST Object Only
                    JSONObject postObject = jsonObject.getJSONArray("data")
                            .getJSONObject(0);
                    BroadcastParser.parseQuestionBank(
                            postObject, updateExisting, false);
                } else {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject postObject = dataArray.getJSONObject(i);
                        BroadcastParser.parseQuestionBank(
                                postObject, updateExisting, false);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Saves the congratulate templates from the response first, then stores awards through
     * parseAward with the content resolver.
     */
    public final void processAwards(String response) {
        try {
            if (AppUtils2.isSuccessResponse(response)) {

                // Parse broadcast response
                JSONObject jsonObject = new JSONObject(response);

                // Save Congratulate Details
                saveCongratulateTemplates(jsonObject);

                // Template saving catches its own errors, so awards are still parsed when the
                // response has no templates. isViewAll is true when postId is -1 or moduleName is
                // empty. For example, postId 42 with moduleName "Award" gives false, and only
                // data[0] is parsed.
                boolean isViewAll = (postId == -1 || TextUtils.isEmpty(moduleName));

                if (!isViewAll) {
                    // Parse POST Object Only
                    JSONObject postObject = jsonObject.getJSONArray("data")
                            .getJSONObject(0);
                    // The listener's completion callback is empty, so this method takes no action
                    // when an award is stored.
                    BroadcastParser.parseAward(postObject, getContentResolver(),
                            new DatabaseListener() {
                                @Override
                                public void onCompleteAction(Object object) {

                                }
                            });

                } else {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject postObject = dataArray.getJSONObject(i);
                        BroadcastParser.parseAward(postObject, getContentResolver(),
                                new DatabaseListener() {
                                    @Override
                                    public void onCompleteAction(Object object) {

                                    }
                                });
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Process Targeted Notification(s)
     */
    public void processTargetedNotifications(String response) {
        // Each post is parsed together with the whole response object and the intent's module id
        // as a string, which is "-1" when the intent had none.
        try {
            if (AppUtils2.isSuccessResponse(response)) {

                // Parse broadcast response
                JSONObject jsonObject = new JSONObject(response);
                boolean isViewAll = (postId == -1 || TextUtils.isEmpty(moduleName));

                if (!isViewAll) {
                    // Parse POST Object Only
                    JSONObject postObject = jsonObject.getJSONArray("data")
                            .getJSONObject(0);
                    BroadcastParser.parseTargetedNotification(postObject, jsonObject,
                            String.valueOf(moduleId));

                } else {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject postObject = dataArray.getJSONObject(i);
                        BroadcastParser.parseTargetedNotification(
                                postObject, jsonObject, String.valueOf(moduleId));

                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Parses course posts: data[0] alone in single-post mode, every element otherwise. Each is
     * passed with the full response, the module id as a string and false.
     */
    public final void processCourses(String response) {
        try {
            if (AppUtils2.isSuccessResponse(response)) {
                // Parse broadcast response
                JSONObject jsonObject = new JSONObject(response);
                boolean isViewAll = (postId == -1 || TextUtils.isEmpty(moduleName));

                if (!isViewAll) {
                    // Parse POST Object Only
                    JSONObject postObject = jsonObject.getJSONArray("data")
                            .getJSONObject(0);
                    BroadcastParser.parseCourse(postObject, jsonObject,
                            String.valueOf(moduleId), false);

                } else {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject postObject = dataArray.getJSONObject(i);
                        BroadcastParser.parseCourse(postObject, jsonObject,
                                String.valueOf(moduleId), false);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Parses announcements in the same one-or-all pattern. This is also the path for
     * OnboardingBroadcast posts, because performSync routes that module name here.
     */
    public void processAnnouncements(String response) {
        try {
            if (AppUtils2.isSuccessResponse(response)) {
                // Parse broadcast response
                JSONObject jsonObject = new JSONObject(response);
                boolean isViewAll = (postId == -1 || TextUtils.isEmpty(moduleName));

                if (!isViewAll) {

                    // Parse POST Object Only
                    JSONObject postObject = jsonObject.getJSONArray("data")
                            .getJSONObject(0);
                    BroadcastParser.parseAnnouncement(postObject,
                            jsonObject, String.valueOf(moduleId));

                } else {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject postObject = dataArray.getJSONObject(i);
                        BroadcastParser.parseAnnouncement(postObject,
                                jsonObject, String.valueOf(moduleId));
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Parses recruitment posts through parseRecruitment with the content resolver and a listener
     * whose callback is empty. Only performSync's single-post branch calls this method.
     */
    public void processRecruitments(String response) {
        try {
            if (AppUtils2.isSuccessResponse(response)) {

                // Parse broadcast response
                JSONObject jsonObject = new JSONObject(response);

                boolean isViewAll = (postId == -1 || TextUtils.isEmpty(moduleName));

                if (!isViewAll) {
                    // Parse POST Object Only
                    JSONObject postObject = jsonObject.getJSONArray("data")
                            .getJSONObject(0);
                    BroadcastParser.parseRecruitment(postObject, getContentResolver(),
                            new DatabaseListener() {
                                @Override
                                public void onCompleteAction(Object object) {

                                }
                            });

                } else {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject postObject = dataArray.getJSONObject(i);
                        BroadcastParser.parseRecruitment(postObject, getContentResolver(),
                                new DatabaseListener() {
                                    @Override
                                    public void onCompleteAction(Object object) {

                                    }
                                });
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Parses event posts the way recruitments are parsed, with the content resolver and an empty
     * completion listener. It handles one post or the whole array depending on isViewAll.
     */
    public void processEvents(String response) {
        try {
            if (AppUtils2.isSuccessResponse(response)) {

                // Parse broadcast response
                JSONObject jsonObject = new JSONObject(response);

                boolean isViewAll = (postId == -1 || TextUtils.isEmpty(moduleName));

                if (!isViewAll) {
                    // Parse POST Object Only
                    JSONObject postObject = jsonObject.getJSONArray("data")
                            .getJSONObject(0);
                    BroadcastParser.parseEvent(postObject, getContentResolver(),
                            new DatabaseListener() {
                                @Override
                                public void onCompleteAction(Object object) {

                                }
                            });

                } else {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject postObject = dataArray.getJSONObject(i);
                        BroadcastParser.parseEvent(postObject, getContentResolver(),
                                new DatabaseListener() {
                                    @Override
                                    public void onCompleteAction(Object object) {

                                    }
                                });
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Parses conference posts with the full response and the module id as a string, in the same
     * one-or-all pattern as announcements.
     */
    public void processConferences(String response) {
        try {
            if (AppUtils2.isSuccessResponse(response)) {

                // Parse broadcast response
                JSONObject jsonObject = new JSONObject(response);

                boolean isViewAll = (postId == -1 || TextUtils.isEmpty(moduleName));

                if (!isViewAll) {

                    // Parse POST Object Only
                    JSONObject postObject = jsonObject.getJSONArray("data")
                            .getJSONObject(0);
                    BroadcastParser.parseConference(postObject, jsonObject,
                            String.valueOf(moduleId));

                } else {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject postObject = dataArray.getJSONObject(i);
                        BroadcastParser.parseConference(postObject, jsonObject,
                                String.valueOf(moduleId));
                    }
                }

            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public final void processSurveys(String response) {
        // Survey responses are not processed
    }

    /**
     * Reads meta.Congratulate.Templates and stores it as one string by stripping the quotes and
     * brackets from the array's JSON text. For example, ["Well done","Great job"] is saved as Well
     * done,Great job. A missing key throws; the error is logged and the stored templates are left
     * unchanged.
     */
    public final void saveCongratulateTemplates(JSONObject jsonObject) {
        try {
            JSONArray congratulateList = jsonObject.getJSONObject("meta")
                    .getJSONObject("Congratulate").getJSONArray("Templates");
            String congratulateResponse = congratulateList.toString()
                    .replace("\"", "").replace("[", "").replace("]", "")
                    .toString();
            // Save Congratulations Templates
            ApplicationLoader.getInstance().getPreferences().setCongratulateTemplates(congratulateResponse);

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Builds the request URL from the module id, postId and the stored user id, sends it through
     * ServerApi and returns the response text. It returns null when no URL applies or the request
     * throws.
     */
    public String fetchBroadcast(int moduleId) {
        try {
            // Prefer the module id passed with the intent
            if (this.moduleId != -1) {
                moduleId = this.moduleId;
            }
        } catch (Exception es) {
            AppLogger.logException(TAG, es);
        }
        // The URL shape follows the same branch as performSync. With postId -1 it lists all posts
        // of a module; with a set postId and a module name it asks for that one post. For example,
        // module 7, post 42 and user 5 give .../broadcast/7/42/5. A set postId without a module
        // name leaves the URL null, and the method returns null.
        String requestURL = null;
        try {
            if (postId == -1) {
                // Fetch ALL
                requestURL = "https://sync.example/api/broadcast/posts/"
                        + moduleId + "/"
                        + ApplicationLoader.getInstance().getPreferences().getUserId();
            } else if (postId != -1 && !TextUtils.isEmpty(moduleName)) {
                // Fetch Single Module By Id
                requestURL = "https://sync.example/api/broadcast/" + moduleId
                        + "/" + postId + "/"
                        + ApplicationLoader.getInstance().getPreferences().getUserId();
            }
            // Now Send It
            if (!TextUtils.isEmpty(requestURL)) {
                return ServerApi.sendRequest(0,
                        requestURL, new JSONObject(), TAG, null, null);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return null;
    }

    /**
     * Uses the same module-id override and URL construction as fetchBroadcast; only the
     * recruitment branch of performSync calls it.
     */
    public String fetchRecruitment(int moduleId) {
        try {
            // Prefer the module id passed with the intent
            if (this.moduleId != -1) {
                moduleId = this.moduleId;
            }
        } catch (Exception es) {
            AppLogger.logException(TAG, es);
        }
        String requestURL = null;
        try {
            if (postId == -1) {
                // Fetch ALL
                requestURL = "https://sync.example/api/broadcast/posts/"
                        + moduleId + "/"
                        + ApplicationLoader.getInstance().getPreferences().getUserId();
            } else if (postId != -1 && !TextUtils.isEmpty(moduleName)) {
                // Fetch Single Module By Id
                requestURL = "https://sync.example/api/broadcast/" + moduleId
                        + "/" + postId + "/"
                        + ApplicationLoader.getInstance().getPreferences().getUserId();
            }
            // Now Send It
            if (!TextUtils.isEmpty(requestURL)) {
                return ServerApi.sendRequest(0,
                        requestURL, new JSONObject(), TAG, null, null);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return null;
    }

    /**
     * Builds the ongoing notification used by startForeground, creating its channel first on
     * Android O and later. Tapping the notification opens SplashActivity.
     */
    public Notification createForegroundNotification() {
        Intent intent = new Intent(SyncService.this, SplashActivity.class);
        // FLAG_IMMUTABLE is added from Android M on, where the flag exists. Newer Android versions
        // reject a PendingIntent that declares neither mutability flag when the app targets them.
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras.
        PendingIntent pIntent = PendingIntent.getActivity(SyncService.this,
                12485, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            NotificationManager notificationManager = (NotificationManager) ApplicationLoader.getAppContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {

                notificationManager = (NotificationManager) ApplicationLoader.getAppContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }

            // The channel id is the literal "my_channel_03", and the builder below must use the
            // same id; the string resource only supplies the name users see. Low importance with
            // no sound keeps the sync notice silent. Creating a channel whose id already exists
            // leaves the existing channel in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = ApplicationLoader.getAppContext().getString(R.string.sync_service_notification_channel_name);
                int importance = NotificationManager.IMPORTANCE_LOW;

                NotificationChannel mChannel = new NotificationChannel(
                        "my_channel_03", channelId, importance);
                mChannel.setSound(null, null);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                getApplicationContext(), "my_channel_03");

        // setSound(null) silences the notice on versions without channels, where channel settings
        // do not apply.
        mBuilder.setSound(null)
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentTitle(
                        getString(R.string.sync_service_notification_channel_name))
                .setContentText("Syncing Saved Data")
                .setSmallIcon(android.R.drawable.stat_notify_sync);
        mBuilder.setContentIntent(pIntent);
        return mBuilder.build();
    }

}
