package unnamed;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.application.utils.ApplicationLoader;

/**
 * An action the user took on a post (a like...), told to the rest of the app as a local broadcast
 * (ACTION) so that open lists can show it.
 */
public class ActionEvent {

    public static final String ACTION = "com.application.ACTION_EVENT";
    private static final String TAG = ActionEvent.class.getSimpleName();

    public String moduleId;
    public String category;
    public String actionId;
    public String contentId;
    public String title;

    public static ActionEvent create(String moduleId, String category, String actionId, String contentId, String title) {
        ActionEvent event = new ActionEvent();
        event.moduleId = moduleId;
        event.category = category;
        event.actionId = actionId;
        event.contentId = contentId;
        event.title = title;
        return event;
    }

    public static void post(ActionEvent event) {
        try {
            Intent intent = new Intent(ACTION);
            intent.putExtra("moduleId", event.moduleId);
            intent.putExtra("category", event.category);
            intent.putExtra("actionId", event.actionId);
            intent.putExtra("id", event.contentId);
            intent.putExtra("title", event.title);
            LocalBroadcastManager.getInstance(ApplicationLoader.getAppContext()).sendBroadcast(intent);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
