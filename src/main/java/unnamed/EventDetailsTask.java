package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.application.utils.ApplicationLoader;

import org.json.JSONObject;

/**
 * Sends the queued actions, then fetches an event's current counts from the server. The callback
 * gets "views,invited" and "likes,going", or two nulls when the counts could not be had.
 */
public class EventDetailsTask extends AsyncTask<Void, Void, String> {

    public interface Callback {
        void onResult(String result1, String result2);
    }

    private final Activity activity;
    private final String broadcastId;
    private final String tag;
    private Callback callback;

    public EventDetailsTask(Activity activity, String broadcastId, String category, String tag) {
        this.activity = activity;
        this.broadcastId = broadcastId;
        this.tag = tag;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The actions queued on the screen reach the server before their counts are read back.
        AppUtils2.startOfflineSync(activity, 0);
        String url = "https://api.example/api/event/details/" + broadcastId + "/" + ApplicationLoader.getInstance().getPreferences().getUserId();
        return ServerApi.sendRequest(0, url, null, tag, null, null);
    }

    @Override
    protected void onPostExecute(String response) {
        String counts1 = null;
        String counts2 = null;
        try {
            if (AppUtils2.isSuccessResponse(response)) {
                JSONObject data = new JSONObject(response).getJSONObject("data");
                counts1 = data.getString("ViewCount") + "," + data.getString("TotalInvited");
                counts2 = data.getString("LikeCount") + "," + data.getString("TotalGoing");
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
        if (callback != null && !activity.isFinishing()) {
            callback.onResult(counts1, counts2);
        }
    }
}
