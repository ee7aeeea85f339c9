/*
 * Turns a module id and an optional broadcast id into a started screen. openModule first asks
 * UniversalContentFetcher for the stored post. When that yields nothing, it falls back to the
 * server: requestPosts for a whole module, or ContentRequester for one broadcast. Every path ends
 * in openUniversal with the first post received. openUniversal fills in a missing module name,
 * type or title from the post, asks getIntent for the target screen and adds the extras. getIntent
 * keeps no state and only maps a module name and type code to a screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.application.beans.CompletionListener;
import com.application.beans.LanguagesKeySet;
import com.application.beans.Universal;
import com.application.ui.activity.AssessmentCourseActivity;
import com.application.ui.activity.AssessmentQuizActivity;
import com.application.ui.activity.AudioDetailActivity;
import com.application.ui.activity.AwardWishesActivity;
import com.application.ui.activity.ConferenceDetailActivity;
import com.application.ui.activity.ConferenceRecyclerActivity;
import com.application.ui.activity.CourseActivity;
import com.application.ui.activity.CustomTodoDetailActivity;
import com.application.ui.activity.DocDetailActivity;
import com.application.ui.activity.EventDetailActivity;
import com.application.ui.activity.FeedbackActivity;
import com.application.ui.activity.ImageDetailActivity;
import com.application.ui.activity.PdfDetailActivity;
import com.application.ui.activity.PptDetailActivity;
import com.application.ui.activity.QRCodeScannerActivity;
import com.application.ui.activity.QuizActivity;
import com.application.ui.activity.RecruitmentDetailActivity;
import com.application.ui.activity.TextDetailActivity;
import com.application.ui.activity.VideoDetailActivity;
import com.application.ui.activity.WebViewActivity;
import com.application.ui.activity.XlsDetailActivity;
import com.application.utils.ApplicationLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Opens a module's content: one post (a broadcast) in the screen of its module or type, with the
 * extras that screen reads. The post is taken from the local tables, else asked of the server;
 * without a broadcast id, the module's newest post is opened.
 */
public class ModuleNavigator {

    /**
     * Tag for the AppLogger entries written by every method here.
     */
    private static final String TAG = ModuleNavigator.class.getSimpleName();

    /**
     * @param type       the post's type code (AppUtils2.getTypeCode), or -1 to take it from the post
     * @param comingFrom where the post is opened from (5 = a home banner), passed as "comingfrom"
     */
    public static void openModule(final Activity activity, final String moduleId, final String broadcastId, final int type,
                                  final String title, final String moduleName, final boolean isFromNotification, final int comingFrom) {
        try {
            // The local lookup runs first, and its listener decides between opening the post,
            // asking the server and reporting no connection, so none of that happens until the
            // lookup answers.
            UniversalContentFetcher.getInstance().fetch(activity, false, moduleId, broadcastId, "", new String[0], "", "", false, "",
                    new CompletionListener() {
                        @Override
                        public void onCompleteAction(ArrayList<Universal> universalArrayList, int totalCount, int syncedCount, boolean fromServer) {
                            // Only the first post is opened even when the lookup returns several,
                            // so the order of the result decides which post is shown.
                            if (universalArrayList.size() > 0) {
                                openUniversal(activity, universalArrayList.get(0), type, title, moduleName, isFromNotification, comingFrom);
                            } else if (AppUtils2.isNetworkAvailable()) {
                                // One listener serves both server paths so their outcome is
                                // handled alike: the loader is dismissed first, then the first
                                // post opens or a toast says nothing came back.
                                CompletionListener onReceived = new CompletionListener() {
                                    @Override
                                    public void onCompleteAction(ArrayList<Universal> list, int totalCount, int syncedCount, boolean fromServer) {
                                        AppUtils2.dismissLoader();
                                        if (list.size() > 0) {
                                            openUniversal(activity, list.get(0), type, title, moduleName, isFromNotification, comingFrom);
                                        } else {
                                            Toast.makeText(activity, "No content received", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                };
                                // An empty or null broadcast id means no single post was asked
                                // for, so the module's whole list is requested and its first
                                // entry, the newest, is opened.
                                if (TextUtils.isEmpty(broadcastId)) {
                                    requestPosts(activity, moduleId, onReceived);
                                } else {
                                    // A known broadcast id is fetched by itself, with the same
                                    // Requesting... loader text that requestPosts passes to its
                                    // task.
                                    ContentRequester.getInstance().fetchContent(activity, moduleId, broadcastId, "", "", "", true, "", "", true,
                                            LanguagesKeySet.getInstance().getApp_loader_requesting("Requesting..."), onReceived, true);
                                }
                            } else {
                                Toast.makeText(activity, LanguagesKeySet.getInstance().getApp_check_your_internet_connection(
                                        "Please check your internet connection"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * The module's posts as the server lists them (broadcast/posts/{module}/{user}), newest first,
     * stored; the decline reasons an event module's answer carries are kept for the event screen.
     */
    public static void requestPosts(Activity activity, String moduleId, final CompletionListener listener) {
        // The task gets the Requesting... loader text and a path built from the module id and the
        // user id kept in the stored preferences.
        ApiRequestTask task = new ApiRequestTask(activity, true, LanguagesKeySet.getInstance().getApp_loader_requesting("Requesting..."), null,
                "https://sync.example/api/broadcast/posts/" + moduleId + "/" + ApplicationLoader.getInstance().getPreferences().getUserId(), 0, TAG);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        task.setCallback(new ApiRequestTask.LoginRequestCallback() {
            @Override
            public void onResponse(String response) {
                // The list starts empty and the listener below is called once whatever happens, so
                // a failed response or a parse error reaches it as an empty or partial list; if
                // reading the second of three entries throws, the listener gets one post.
                ArrayList<Universal> posts = new ArrayList<>();
                try {
                    if (AppUtils2.isSuccessResponse(response)) {
                        JSONObject answer = new JSONObject(response);
                        JSONArray data = answer.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            // Stored as the sync stores posts, so the screens' progress and attempts update it.
                            Universal universal = BroadcastStore.saveBroadcast(data.getJSONObject(i), false, false);
                            // Entries that saveBroadcast returns null for are skipped, so the
                            // count passed on can be lower than the length of the data array.
                            if (universal != null) {
                                posts.add(universal);
                            }
                        }
                        // optJSONObject guards the check: an answer with no meta object skips the
                        // decline reasons instead of throwing.
                        if (answer.optJSONObject("meta") != null && answer.getJSONObject("meta").has("Decline")) {
                            ConferenceRecyclerActivity.saveDeclineReasons(answer);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
                // The list size goes out as the total count, zero as the synced count and true as
                // fromServer, whatever the response was.
                listener.onCompleteAction(posts, posts.size(), 0, true);
            }
        });
    }

    /** Starts the screen of one post. */
    public static void openUniversal(Activity activity, Universal universal, int type, String title, String moduleName,
                                     boolean isFromNotification, int comingFrom) {
        try {
            // A missing module name is looked up from the post's numeric module id; it has to be
            // filled in before getIntent and the category below, which both key on it.
            if (TextUtils.isEmpty(moduleName)) {
                moduleName = AppUtils2.getModuleNameById(Integer.parseInt(universal.getModuleID()));
            }
            // -1 means the caller did not know the type, so it is read from the post; the resolved
            // code also decides the link extras further down.
            if (type == -1) {
                type = AppUtils2.getTypeCode(universal.getType());
            }
            Intent intent = getIntent(activity, type, moduleName);
            // When no screen fits, the user sees the same toast as for an empty server answer and
            // nothing starts.
            if (intent == null) {
                Toast.makeText(activity, "No content received", Toast.LENGTH_SHORT).show();
                return;
            }
            intent.putExtra("id", universal.getBroadcastID());
            intent.putExtra("moduleId", universal.getModuleID());
            // An empty title falls back to the module's name, looked up by its id.
            intent.putExtra("title", TextUtils.isEmpty(title) ? AppUtils2.lookupModuleName(universal.getModuleID()) : title);
            intent.putExtra("category", AppUtils2.getCategoryFromModule(moduleName));
            intent.putExtra("universal_object", universal);
            intent.putExtra("comingfrom", comingFrom);
            intent.putExtra("isFromNotification", isFromNotification);
            // Only the questionbank and assessment module names lead getIntent to this screen, and
            // no type code does, so this extra depends on the module name alone.
            if (AssessmentQuizActivity.class.getName().equals(intent.getComponent().getClassName())) {
                // As the course screen opens an assessment, so that its score screen can retake it.
                intent.putExtra("position", 0);
            }
            // These extras follow the type code, not the chosen screen: a post of type 27 in a
            // module named event still opens EventDetailActivity, yet it carries link and
            // activityTitle.
            if (type == 27 || type == 28) {
                intent.putExtra("link", universal.getLink());
                intent.putExtra("activityTitle", "open");
            }
            activity.startActivity(intent);
            // The transition is applied after startActivity, as NextCourseLauncher also does.
            AppUtils.applyEnterTransition(activity);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * The screen for a post: by its module where the module has its own screen, else by the
     * post's type code (the codes of MotherActivity.openNotificationTarget); null when none fits.
     */
    public static Intent getIntent(Activity activity, int type, String moduleName) {
        Class<?> target = null;
        // The name is lowercased with an English locale, so matching ignores case and does not
        // change with the device language; a null name becomes empty and matches no case.
        switch (moduleName == null ? "" : moduleName.toLowerCase(Locale.ENGLISH)) {
            case "course":
                target = CourseActivity.class;
                break;
            case "questionbank":
            case "assessment":
                target = AssessmentQuizActivity.class;
                break;
            case "event":
                target = EventDetailActivity.class;
                break;
            case "conference":
                target = ConferenceDetailActivity.class;
                break;
            case "award":
                target = AwardWishesActivity.class;
                break;
            case "customtodo":
                target = CustomTodoDetailActivity.class;
                break;
            case "recruitment":
                target = RecruitmentDetailActivity.class;
                break;
            case "survey":
            case "feedback":
                target = FeedbackActivity.class;
                break;
            case "eventattendance":
                target = QRCodeScannerActivity.class;
                break;
        }
        // The module name wins over the type. A post of type 1 in a module named Survey opens
        // FeedbackActivity, and the type code is consulted only when no name matches.
        if (target == null) {
            // Codes not listed here, such as 7, 9 or 12, leave target null.
            switch (type) {
                case 8:
                    target = TextDetailActivity.class;
                    break;
                case 0:
                    target = ImageDetailActivity.class;
                    break;
                case 1:
                    target = VideoDetailActivity.class;
                    break;
                case 2:
                    target = AudioDetailActivity.class;
                    break;
                case 3:
                    target = DocDetailActivity.class;
                    break;
                case 4:
                    target = PdfDetailActivity.class;
                    break;
                case 5:
                    target = PptDetailActivity.class;
                    break;
                case 6:
                    target = XlsDetailActivity.class;
                    break;
                case 10:
                    target = FeedbackActivity.class;
                    break;
                case 11:
                    target = QuizActivity.class;
                    break;
                case 13:
                    target = EventDetailActivity.class;
                    break;
                case 17:
                    target = RecruitmentDetailActivity.class;
                    break;
                case 27:
                case 28:
                    target = WebViewActivity.class;
                    break;
                case 32:
                    target = CourseActivity.class;
                    break;
                case 33:
                    target = AssessmentCourseActivity.class;
                    break;
                case 36:
                    target = ConferenceDetailActivity.class;
                    break;
            }
        }
        // openUniversal turns a null return into its toast; otherwise the intent carries only the
        // component, and callers add every extra.
        return target == null ? null : new Intent(activity, target);
    }
}
