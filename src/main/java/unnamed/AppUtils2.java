package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.application.utils.ApplicationLoader;

import org.json.JSONObject;

import java.io.File;

/**
 * The app's helpers for server responses, network, files and modules.
 */
public class AppUtils2 {

    private static final String TAG = AppUtils2.class.getSimpleName();

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationLoader.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A response succeeds when its "status_code" is a 2xx code. */
    public static boolean isSuccessResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                int code = new JSONObject(response).optInt("status_code", 0);
                return code >= 200 && code < 300;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return false;
    }

    /** The server's "message" of a response, or an empty string. */
    public static String getResponseMessage(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                return new JSONObject(response).optString("message", "");
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return "";
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static LoadingDialog loader;

    /** Shows the app's one shared loading dialog with the message; a second call replaces the first. */
    public static void showLoader(Context context, String message) {
        try {
            dismissLoader();
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                loader = new LoadingDialog(context);
                loader.setMessage(message);
                loader.setCancelable(false);
                loader.show();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public static void dismissLoader() {
        try {
            if (loader != null && loader.isShowing()) {
                loader.dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        loader = null;
    }

    // ---- members for login and start ----

    /** Background work that must run in order, off the main thread. */
    public static final DispatchQueue backgroundQueue = new DispatchQueue("backgroundQueue");

    public static void saveBitmap(android.graphics.Bitmap bitmap, String path) {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    // ---- members for local data ----

    /** Reports, feedback and other background work sent in order, off the main thread. */
    public static final DispatchQueue reportQueue = new DispatchQueue("reportQueue");

    /** The id of the module with this name (ignoring case), from the module table; -1 when none. */
    public static int getModuleIdByName(String moduleName) {
        String moduleId = CommonUtils.getModuleIdByName(moduleName);
        return TextUtils.isEmpty(moduleId) ? -1 : Integer.parseInt(moduleId);
    }

    /**
     * Downloads the user's QR code picture in the background to the path the profile shows it
     * from, so it shows offline too.
     */
    public static void downloadAndCacheImage() {
        final String url = ApplicationLoader.getInstance().getPreferences().getUserQrCodeImageLink();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        backgroundQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                java.net.HttpURLConnection connection = null;
                try {
                    connection = ServerApi.openConnection(0, url, null, null);
                    if (connection.getResponseCode() == 200) {
                        try (java.io.InputStream in = connection.getInputStream();
                             java.io.OutputStream out = new java.io.FileOutputStream(buildDownloadPath(0, false, getFileNameFromPath(url)))) {
                            copyStream(in, out);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /** A status_code of 401: the server no longer knows the token. */
    public static boolean isInvalidTokenResponse(String response) {
        try {
            return !TextUtils.isEmpty(response) && new JSONObject(response).optInt("status_code", 0) == 401;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends one queued request and returns the response body, or null when it could not be sent.
     * Type 4 is a file upload whose text holds "Name,value;" pairs, the pair named File giving the
     * path of the file; any other type posts the text as it is (a JSON object or array).
     */
    public static String sendOfflineRequest(String url, String text, int requestType) {
        java.net.HttpURLConnection connection = null;
        try {
            String boundary = "----offline" + System.currentTimeMillis();
            connection = ServerApi.openConnection(1, url, null,
                    requestType == 4 ? "multipart/form-data; boundary=" + boundary : null);
            connection.setDoOutput(true);
            java.io.OutputStream out = connection.getOutputStream();
            if (requestType == 4) {
                for (String pair : text.split(";")) {
                    int comma = pair.indexOf(',');
                    if (comma < 0) {
                        continue;
                    }
                    String name = pair.substring(0, comma);
                    // The "File" pair comes last and takes the rest of the text as its path.
                    String value = name.equals("File") ? text.substring(text.indexOf(pair) + comma + 1) : pair.substring(comma + 1);
                    out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
                    if (name.equals("File")) {
                        File file = new File(value);
                        out.write(("Content-Disposition: form-data; name=\"File\"; filename=\"" + file.getName() + "\"\r\n"
                                + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
                            copyStream(in, out);
                        }
                        out.write("\r\n".getBytes("UTF-8"));
                        break;
                    } else {
                        out.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
                    }
                }
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            } else {
                out.write(text.getBytes("UTF-8"));
            }
            out.close();
            return ServerApi.readBody(connection);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
    // ---- members for the home shell ----

    /** The module name ("Announcement", "Course"...) of the module with this id; "" when it is not stored. */
    public static String getModuleNameById(int moduleId) {
        String[] row = queryModule("_module_id=?", String.valueOf(moduleId), "_module_name");
        return row == null ? "" : row[0];
    }

    /**
     * The columns, in the order asked, of the first row of the module table that matches the
     * selection (one "?" for arg); null when none matches or the table can't be read.
     */
    static String[] queryModule(String selection, String arg, String... columns) {
        android.database.Cursor cursor = null;
        try {
            cursor = ApplicationLoader.getAppContext().getContentResolver().query(ModuleContract.CONTENT_URI, columns,
                    selection, new String[]{arg}, null);
            if (cursor != null && cursor.moveToFirst()) {
                String[] row = new String[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = cursor.getString(cursor.getColumnIndexOrThrow(columns[i]));
                }
                return row;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The "category" extra the content screens read for a module name ("Course" gives "training"). */
    public static String getCategoryFromModule(String moduleName) {
        if (TextUtils.isEmpty(moduleName)) {
            return "";
        }
        switch (moduleName.toLowerCase(java.util.Locale.ENGLISH)) {
            case "announcement":
            case "onboardingbroadcast":
            case "targetednotification":
                return "mobcast";
            case "course":
            case "training":
                return "training";
            case "questionbank":
            case "assessment":
                return "QuestionBank";
            case "quiz":
                return "quiz_module";
            case "survey":
            case "feedback":
                return "feedback_module";
            case "event":
                return "event";
            case "conference":
                return "conference";
            case "salesassist":
                return "salesAssist";
            default:
                return moduleName;
        }
    }

    /**
     * Opens the screen of a home tile: the module's own list screen where it has one, the
     * leaderboard, the manager dashboard, else the module's newest post through ModuleNavigator.
     */
    public static void openModule(Activity activity, com.application.beans.ModuleConfig config) {
        try {
            String name = config.getmName() == null ? "" : config.getmName().toLowerCase(java.util.Locale.ENGLISH);
            android.content.Intent intent = null;
            switch (name) {
                case "conference":
                    intent = new android.content.Intent(activity, com.application.ui.activity.ConferenceRecyclerActivity.class);
                    intent.putExtra("IsFilterEnabled", config.getIsFilterEnabled());
                    // The conference module's broadcast tags are its tag tabs, as a JSON array.
                    intent.putExtra("TagChildren", config.getBroadcastTags());
                    break;
                case "discussionforum":
                    intent = new android.content.Intent(activity, com.application.ui.activity.DiscussionForumActivity.class);
                    intent.putExtra("TagList", config.getBroadcastTags());
                    break;
                case "salesassist":
                case "productportfolio":
                    intent = new android.content.Intent(activity, com.application.ui.activity.SalesAssistActivity.class);
                    intent.putExtra("category", config.getmClientName());
                    intent.putExtra("isFromRoot", true);
                    break;
                case "certificate":
                    intent = new android.content.Intent(activity, com.application.ui.activity.CertificateListActivity.class);
                    break;
                case "grievance":
                    intent = new android.content.Intent(activity, com.application.ui.activity.GrievanceCreateActivity_.class);
                    break;
                case "post":
                case "shareit":
                    intent = new android.content.Intent(activity, com.application.ui.activity.CaptureActivity.class);
                    break;
                case "leaderboard":
                case "customleaderboard":
                    intent = new android.content.Intent(activity, com.application.ui.activity.LeaderBoardMotherActivity.class);
                    break;
                case "points":
                    intent = new android.content.Intent(activity, com.application.ui.activity.PointsRecyclerActivity.class);
                    break;
                case "managerdashboard":
                    // The dashboard's posts come with the modules (meta.ManagerDashboard); the
                    // first one is opened.
                    JSONObject dashboard = new JSONObject(ApplicationLoader.getInstance().getPreferences().getApplicationManagerDashboard());
                    org.json.JSONArray posts = dashboard.optJSONArray("Broadcasts");
                    if (posts == null || posts.length() == 0) {
                        AppUtils.showMessage(activity, "No content received");
                        return;
                    }
                    JSONObject post = posts.getJSONObject(0);
                    intent = new android.content.Intent(activity, com.application.ui.activity.ManagerDashboardUserListActivity.class);
                    intent.putExtra("object", new com.application.beans.MgrDashData(post.optString("Title"), post.optString("ModuleName"),
                            post.optString("ModuleID"), post.optString("BroadcastID")));
                    break;
            }
            if (intent != null) {
                intent.putExtra("moduleId", config.getmModuleID());
                intent.putExtra("title", config.getmClientName());
                activity.startActivity(intent);
                AppUtils.applyEnterTransition(activity);
            } else if (!config.isGroup()) {
                ModuleNavigator.openModule(activity, config.getmModuleID(), "", -1, config.getmClientName(), config.getmName(), false, 1);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Keeps a module's tags in the tag table in place of those kept before: its BroadcastTags when
     * they are a JSON array of tags (TagID, TagName, ParentTagID, Languages). A tag without a
     * parent is kept with parent "null", as the grievance subjects are looked up.
     */
    public static void saveModuleTags(android.content.ContentResolver resolver, com.application.beans.ModuleConfig config) {
        try {
            resolver.delete(TagContract.CONTENT_URI, "_mobcast_tag_module_id=?", new String[]{config.getmModuleID()});
            String tags = config.getBroadcastTags() == null ? "" : config.getBroadcastTags().trim();
            if (!tags.startsWith("[")) {
                return;
            }
            for (com.google.gson.JsonElement element : com.google.gson.JsonParser.parseString(tags).getAsJsonArray()) {
                com.application.beans.ModuleTag tag = new com.application.beans.ModuleTag(element.getAsJsonObject());
                android.content.ContentValues values = new android.content.ContentValues();
                values.put("tag_id", tag.getTagID());
                values.put("tag_name", tag.getTagName());
                values.put("parent_tag_id", TextUtils.isEmpty(tag.getParentTagID()) ? "null" : tag.getParentTagID());
                values.put("_mobcast_tag_module_id", config.getmModuleID());
                resolver.insert(TagContract.CONTENT_URI, values);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /** A grouping's name in the selected language (its Languages entries), else its GroupName. */
    public static String getLocalizedGroupName(JSONObject group) {
        String name = group.optString("GroupName", "");
        try {
            String languageId = ApplicationLoader.getInstance().getPreferences().getSelectedLanguageId();
            org.json.JSONArray languages = group.optJSONArray("Languages");
            if (languages != null && !TextUtils.isEmpty(languageId)) {
                for (int i = 0; i < languages.length(); i++) {
                    JSONObject language = languages.getJSONObject(i);
                    if (languageId.equalsIgnoreCase(language.optString("LanguageID"))
                            && !TextUtils.isEmpty(language.optString("GroupName"))) {
                        name = language.optString("GroupName");
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return name;
    }

    /** The stored notifications not yet read. */
    public static int countUnreadNotifications(Context context) {
        android.database.Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(NotificationsContract.CONTENT_URI, new String[]{"_notification_id"},
                    "_notification_is_read=? OR _notification_is_read=?", new String[]{"false", "0"}, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /** The app's page in the store app. */
    public static android.net.Uri getMarketUri(Context context) {
        return android.net.Uri.parse("market://details?id=" + context.getPackageName());
    }

    public static String getVersionName() {
        try {
            Context context = ApplicationLoader.getAppContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return "";
    }

    public static int getVersionCode() {
        try {
            Context context = ApplicationLoader.getAppContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return 0;
    }

    /** Empties the app's local tables and its cache folder. */
    public static void clearAppData() {
        try {
            AppUtils.clearAllTables();
            File[] cached = ApplicationLoader.getAppContext().getCacheDir().listFiles();
            if (cached != null) {
                for (File file : cached) {
                    deleteRecursively(file);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Signs the user out on this device: the session preferences are reset and, with clearData,
     * the local tables and cache emptied. The reason code is logged.
     */
    public static void clearSession(Context context, boolean clearData, int reasonCode) {
        try {
            AppLogger.log(TAG, "clearSession: " + reasonCode);
            ApplicationLoader.getInstance().getPreferences().setLoggedIn(false);
            ApplicationLoader.getInstance().getPreferences().resetPreferences();
            if (clearData) {
                clearAppData();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /** Tells the user which of the asked permissions were refused. */
    public static void handlePermissionResult(Activity activity, String[] permissions, int[] grantResults) {
        try {
            StringBuilder refused = new StringBuilder();
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    String permission = permissions[i];
                    refused.append(refused.length() > 0 ? ", " : "").append(permission.substring(permission.lastIndexOf('.') + 1));
                }
            }
            if (refused.length() > 0) {
                AppUtils.showMessage(activity, "Permission denied: " + refused);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /** A server time "yyyy-MM-dd HH:mm:ss" in milliseconds; 0 when it can't be read. */
    public static long parseTimestamp(String timestamp) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH).parse(timestamp).getTime();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return 0;
    }

    /** The typeface of the app's dialogs. */
    public static android.graphics.Typeface getTypeface() {
        return android.graphics.Typeface.DEFAULT;
    }
    // ---- members for courses ----

    /** A byte count as people read it: "900 B", "1.5 KB", "2.0 MB". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(java.util.Locale.ENGLISH, "%.1f %s", size, units[unit]);
    }

    /** Milliseconds as "HH:mm:ss", e.g. 126000 gives "00:02:06". */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(java.util.Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * The app's code for a content or file type (a type name or a file extension): 0 image,
     * 1 video, 2 audio, 3 doc, 4 pdf, 5 ppt, 6 xls, 8 text, 10 feedback, 11 quiz, 13 event,
     * 17 recruitment, 27 web link, 28 scorm, 32 course, 33 assessment, 36 conference; -1 unknown.
     */
    public static int getTypeCode(String type) {
        if (TextUtils.isEmpty(type)) {
            return -1;
        }
        switch (type.trim().toLowerCase(java.util.Locale.ENGLISH)) {
            case "image": case "jpg": case "jpeg": case "png": case "gif": case "webp":
                return 0;
            case "video": case "mp4": case "3gp": case "mkv": case "mov": case "webm":
                return 1;
            case "audio": case "mp3": case "wav": case "m4a": case "aac": case "amr": case "ogg":
                return 2;
            case "doc": case "docx":
                return 3;
            case "pdf":
                return 4;
            case "ppt": case "pptx":
                return 5;
            case "xls": case "xlsx":
                return 6;
            case "text":
                return 8;
            case "feedback":
                return 10;
            case "quiz":
                return 11;
            case "event":
                return 13;
            case "recruitment":
                return 17;
            case "link": case "url": case "web": case "html":
                return 27;
            case "scorm": case "interactive":
                return 28;
            case "course": case "training":
                return 32;
            case "assessment":
                return 33;
            case "conference":
                return 36;
            default:
                return -1;
        }
    }

    /**
     * Where a downloaded file of the type code is kept: a folder per kind under the app's files
     * (thumbnails in a hidden subfolder); code 29 is the folder of copies made for sharing.
     */
    public static String buildDownloadPath(int typeCode, boolean isThumbnail, String fileName) {
        Context context = ApplicationLoader.getAppContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        String folder;
        switch (typeCode) {
            case 0:
                folder = "Images";
                break;
            case 1:
                folder = "Videos";
                break;
            case 2:
                folder = "Audio";
                break;
            case 3:
            case 5:
            case 6:
                folder = "Documents";
                break;
            case 4:
                folder = "Pdf";
                break;
            case 29:
                folder = "Shared";
                break;
            default:
                folder = "Others";
                break;
        }
        File dir = new File(base, isThumbnail ? folder + "/.thumbnails" : folder);
        dir.mkdirs();
        return new File(dir, fileName == null ? "" : fileName).getAbsolutePath();
    }

    /** The last part of a path or URL, without its query: ".../files/a%20b.pdf?x=1" gives "a b.pdf". */
    public static String getFileNameFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = path;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        return android.net.Uri.decode(name);
    }

    /**
     * A local file path for a picked file: the path of a file URI, else a copy of the content
     * in the app's cache; null when it can't be read.
     */
    public static String getFilePathFromUri(android.net.Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            Context context = ApplicationLoader.getAppContext();
            String name = null;
            android.database.Cursor cursor = context.getContentResolver().query(uri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
            if (TextUtils.isEmpty(name)) {
                name = getFileNameFromPath(uri.getPath());
            }
            File copy = new File(context.getCacheDir(), new File(name).getName());
            try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    return null;
                }
                try (java.io.OutputStream out = new java.io.FileOutputStream(copy)) {
                    copyStream(in, out);
                }
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            return null;
        }
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Copies what is left of in to out; neither is closed. */
    public static void copyStream(java.io.InputStream in, java.io.OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    /** Copies src over dest; true when it worked. */
    public static boolean copyFile(File src, File dest) {
        try {
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            java.nio.file.Files.copy(src.toPath(), dest.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            return false;
        }
    }

    /** Offers the file to the apps that can receive its kind (type code as getTypeCode gives). */
    public static void shareFile(Context context, String path, int typeCode) {
        try {
            String mime;
            switch (typeCode) {
                case 0: mime = "image/*"; break;
                case 1: mime = "video/*"; break;
                case 2: mime = "audio/*"; break;
                case 4: mime = "application/pdf"; break;
                default: mime = "*/*"; break;
            }
            android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(context, "com.example.app", new File(path));
            android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND);
            send.setType(mime);
            send.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            send.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
            android.content.Intent chooser = android.content.Intent.createChooser(send, "Share");
            if (!(context instanceof Activity)) {
                chooser.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /** Closes what a screen may leave open: the shared loader. */
    public static void releaseResources() {
        dismissLoader();
    }

    /** Logs each extra of the intent as "key : value". */
    public static void logIntentExtras(String tag, android.content.Intent intent) {
        try {
            android.os.Bundle bundle = intent == null ? null : intent.getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    AppLogger.log(tag, key + " : " + bundle.get(key));
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
    // ---- members for quizzes ----
    /** Queues a request made while offline; startOfflineSync sends it once the network is back. */
    public static void saveOfflineSyncRequest(String url, String json, int requestType) {
        if (TextUtils.isEmpty(url)) {
            // Nothing to send it to.
            return;
        }
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("_offline_sync_url", url);
        values.put("_offline_sync_json", json);
        values.put("_offline_sync_request_type", requestType);
        values.put("_offline_sync_flag", 0);
        ApplicationLoader.getAppContext().getContentResolver().insert(OfflineSyncContract.CONTENT_URI, values);
    }

    /**
     * Sends the queued requests in order, when the network is there: each one the server answers
     * leaves the queue; one that could not be sent stays for the next time. callerCode names the
     * screen that asked, for the log. Runs off the main thread.
     */
    public static void startOfflineSync(Context context, final int callerCode) {
        if (!isNetworkAvailable()) {
            return;
        }
        Runnable sync = new Runnable() {
            @Override
            public void run() {
                // One drain at a time, so a row is never sent twice.
                synchronized (OfflineSyncContract.class) {
                    drain();
                }
            }

            private void drain() {
                android.content.ContentResolver resolver = ApplicationLoader.getAppContext().getContentResolver();
                android.database.Cursor cursor = null;
                try {
                    cursor = resolver.query(OfflineSyncContract.CONTENT_URI, null, null, null, "_id ASC");
                    while (cursor != null && cursor.moveToNext()) {
                        String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                        String url = cursor.getString(cursor.getColumnIndexOrThrow("_offline_sync_url"));
                        String json = cursor.getString(cursor.getColumnIndexOrThrow("_offline_sync_json"));
                        int type = cursor.getInt(cursor.getColumnIndexOrThrow("_offline_sync_request_type"));
                        if (TextUtils.isEmpty(url) || json == null) {
                            continue;
                        }
                        String response = sendOfflineRequest(url, json, type);
                        AppLogger.log(TAG, "offline sync " + callerCode + " " + url + " -> " + getResponseMessage(response));
                        if (isInvalidTokenResponse(response)) {
                            // The server no longer takes the token: the user is signed out.
                            ApplicationLoader.getInstance().getPreferences().setInvalidToken(true);
                            return;
                        }
                        if (response != null) {
                            resolver.delete(OfflineSyncContract.CONTENT_URI, "_id=?", new String[]{id});
                        }
                    }
                    cursor.close();
                    cursor = resolver.query(OfflineSyncContract.CONTENT_URI, null, null, null, null);
                    ApplicationLoader.getInstance().getPreferences().setOfflineSyncCompleted(cursor != null && cursor.getCount() == 0);
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        };
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            new Thread(sync).start();
        } else {
            sync.run();
        }
    }

    /** A message bar at the bottom of the screen's root layout. */
    public static void showMessageView(Activity activity, android.view.ViewGroup rootLayout, String message, SnackbarType type) {
        try {
            com.google.android.material.snackbar.Snackbar snackbar = com.google.android.material.snackbar.Snackbar
                    .make(rootLayout, message, com.google.android.material.snackbar.Snackbar.LENGTH_LONG);
            if (type == SnackbarType.WARNING || type == SnackbarType.ERROR || type == SnackbarType.DANGER || type == SnackbarType.ALERT) {
                snackbar.getView().setBackgroundColor(android.graphics.Color.rgb(183, 28, 28));
            }
            snackbar.show();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * The name the user sees for a module, given its id ("5") or its module name ("Conference"),
     * from the module table: its client name, else its module name. A name not in the table is
     * returned as it is; an unknown id gives "".
     */
    public static String lookupModuleName(String moduleId) {
        if (TextUtils.isEmpty(moduleId)) {
            return "";
        }
        boolean isId = TextUtils.isDigitsOnly(moduleId);
        String[] row = queryModule(isId ? "_module_id=?" : "_module_name=? COLLATE NOCASE", moduleId,
                "_module_name", "_module_client_name");
        if (row != null) {
            return !TextUtils.isEmpty(row[1]) ? row[1] : row[0];
        }
        return isId ? "" : moduleId;
    }

    /**
     * The screen to go back to when a screen opened from a notification closes: the home screen,
     * told the module and category that were open.
     */
    public static android.content.Intent buildNotificationIntent(Context context, String category, String moduleId, String groupType,
                                                                 String groupId, String tagId, boolean fromNotificationCenter,
                                                                 boolean fromNotification) {
        android.content.Intent intent = new android.content.Intent(context, com.application.ui.activity.MotherActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("groupType", groupType);
        intent.putExtra("groupId", groupId);
        intent.putExtra("tagId", tagId);
        intent.putExtra("from_notification_center", fromNotificationCenter);
        intent.putExtra("isFromNotification", fromNotification);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Seconds as h:mm:ss, e.g. 5400 gives "1:30:00". */
    public static String formatHoursMinutesSeconds(int seconds) {
        seconds = Math.max(0, seconds);
        return String.format(java.util.Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /** Seconds as mm:ss, e.g. 75 gives "01:15". */
    public static String formatSecondsClock(int seconds) {
        seconds = Math.max(0, seconds);
        return String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The app's accent colour. */
    public static int getAccentColor() {
        return androidx.core.content.ContextCompat.getColor(ApplicationLoader.getAppContext(), com.application.R.color.colorAccent);
    }

    // ---- members for events, conferences, awards, points, dashboard ----
    /** Density-independent pixels as pixels of this screen. */
    public static int dpToPx(int dp, android.content.res.Resources resources) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    /** Sets the text in bold, keeping its typeface. */
    public static void makeBold(android.widget.TextView textView) {
        textView.setTypeface(textView.getTypeface(), android.graphics.Typeface.BOLD);
    }

    /** The app's main colour, for list dividers and the like. */
    public static int getDefaultColor() {
        return androidx.core.content.ContextCompat.getColor(ApplicationLoader.getAppContext(), com.application.R.color.colorPrimary);
    }

    /** Whether the value, read with the pattern, is now or past; false when it can't be read. */
    public static boolean isBeforeNow(String pattern, String value) {
        try {
            return new java.text.SimpleDateFormat(pattern, java.util.Locale.US).parse(value).getTime() <= System.currentTimeMillis();
        } catch (Exception e) {
            AppLogger.log(TAG, "not " + pattern + ": " + value);
            return false;
        }
    }

    /** Days from today to the date ("yyyy-MM-dd"), as "05 days" (two digits first); "" once it has passed. */
    public static String getDaysLeftText(String date, String time) {
        try {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
            long start = format.parse(date).getTime();
            long today = format.parse(format.format(new java.util.Date())).getTime();
            long days = java.util.concurrent.TimeUnit.MILLISECONDS.toDays(start - today);
            if (days < 0 || isBeforeNow("yyyy-MM-dd HH:mm:ss", date + " " + time)) {
                return "";
            }
            return String.format(java.util.Locale.US, "%02d %s", days, days == 1 ? "day" : "days");
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            return "";
        }
    }

    /** Whether an insert gave back a row URI, one that ends in a numeric id. */
    public static boolean isNumericUri(String tag, android.net.Uri uri) {
        try {
            return uri != null && uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
        } catch (Exception e) {
            AppLogger.logException(tag, e);
            return false;
        }
    }
    // ---- members for grievances, captures, to-dos ----

    /** The name the user sees for a module: by its id, else by its module name (e.g. "Post"). */
    public static String getModuleDisplayName(String moduleName, String moduleId) {
        String name = lookupModuleName(moduleId);
        return TextUtils.isEmpty(name) ? lookupModuleName(moduleName) : name;
    }

    /**
     * A local path for a picked image, video or audio (kind "image", "video" or "audio") on
     * scoped storage: the media store's path when the app can read it, else a copy in the cache.
     */
    public static String getPathForAndroid(android.net.Uri uri, String kind) {
        android.database.Cursor cursor = null;
        try {
            Context context = ApplicationLoader.getAppContext();
            android.net.Uri media = uri;
            String selection = null;
            String[] args = null;
            if (android.provider.DocumentsContract.isDocumentUri(context, uri)) {
                String id = android.provider.DocumentsContract.getDocumentId(uri);
                media = "video".equals(kind) ? android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(kind) ? android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                selection = "_id=?";
                args = new String[]{id.substring(id.indexOf(':') + 1)};
            }
            cursor = context.getContentResolver().query(media, new String[]{android.provider.MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return getFilePathFromUri(uri);
    }

    /** A Unix time (seconds, or milliseconds) as people say it: "5 minutes ago", "Yesterday". */
    public static String formatRelativeTimestamp(long timestamp) {
        long millis = timestamp < 100000000000L ? timestamp * 1000 : timestamp;
        return android.text.format.DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** "yyyy-MM-dd HH:mm:ss" as "dd MMM yyyy, hh:mm AM"; anything else as it is. */
    public static String formatDateTimeShort(String dateTime) {
        try {
            return new java.text.SimpleDateFormat("dd MMM yyyy, hh:mm aa", java.util.Locale.getDefault())
                    .format(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).parse(dateTime));
        } catch (Exception e) {
            return dateTime;
        }
    }
    // ---- members for sales assist and QR attendance ----

    /** The screen height in pixels. */
    public static int getScreenHeight() {
        return ApplicationLoader.getAppContext().getResources().getDisplayMetrics().heightPixels;
    }
}
