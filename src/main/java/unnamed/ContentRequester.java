package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.application.beans.CompletionListener;
import com.application.beans.DiscussionForumCommentCompletionListener;
import com.application.beans.DiscussionForumCompletionListener;
import com.application.beans.DiscussionForumItem;
import com.application.beans.MobcastComment;
import com.application.beans.ResponseListener;
import com.application.beans.Universal;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Requests content from the server off the main thread and hands the result to the screen that
 * asked: plain calls with a listener, and the pages of the discussion forum.
 */
public class ContentRequester {

    private static final String TAG = ContentRequester.class.getSimpleName();
    private static final String FORUM_URL = "https://api.example/api/discussion-forum/";
    private static ContentRequester instance;

    public static synchronized ContentRequester getInstance() {
        if (instance == null) {
            instance = new ContentRequester();
        }
        return instance;
    }

    /** The work of one request in the background, and what is done with its response on the main thread. */
    private interface Call {
        String run();

        void done(String response);
    }

    private static void execute(Activity activity, boolean showLoader, String loaderMessage, Call call) {
        if (showLoader) {
            AppUtils2.showLoader(activity, loaderMessage);
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return call.run();
            }

            @Override
            protected void onPostExecute(String response) {
                if (showLoader) {
                    AppUtils2.dismissLoader();
                }
                try {
                    call.done(response);
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the JSON body to the url; a 2xx response goes to onSuccessResponse, anything else
     * (the server's error body, or a built error when there was none) to onFailureResponse.
     */
    public void sendRequest(Activity activity, int method, String url, String body, boolean showLoader, String loaderMessage, ResponseListener listener) {
        execute(activity, showLoader, loaderMessage, new Call() {
            @Override
            public String run() {
                try {
                    return ServerApi.sendRequest(method, url, TextUtils.isEmpty(body) ? null : new JSONObject(body), TAG, null, null);
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                    return null;
                }
            }

            @Override
            public void done(String response) {
                if (listener == null) {
                    return;
                }
                if (AppUtils2.isSuccessResponse(response)) {
                    listener.onSuccessResponse(response);
                } else {
                    listener.onFailureResponse(response);
                }
            }
        });
    }

    /** Reads one entry of a response's "data" array into an item. */
    private interface Reader<T> {
        T read(JsonObject entry);
    }

    /** Takes the items read from a response. */
    private interface Receiver<T> {
        void receive(ArrayList<T> items);
    }

    /**
     * GETs the url off the main thread; each entry of the "data" array of a successful response
     * (none otherwise) is read into an item, and the list goes to the receiver on the main thread.
     */
    private static <T> void requestList(Activity activity, String url, boolean showLoader, String loaderMessage,
                                        Reader<T> reader, Receiver<T> receiver) {
        execute(activity, showLoader, loaderMessage, new Call() {
            @Override
            public String run() {
                return ServerApi.sendRequest(0, url, null, TAG, null, null);
            }

            @Override
            public void done(String response) {
                ArrayList<T> items = new ArrayList<>();
                if (AppUtils2.isSuccessResponse(response)) {
                    for (JsonElement entry : JsonParser.parseString(response).getAsJsonObject().getAsJsonArray("data")) {
                        items.add(reader.read(entry.getAsJsonObject()));
                    }
                }
                receiver.receive(items);
            }
        });
    }

    /**
     * One page of forum topics of a tab ("latest" or "trending"): the first page on a refresh or
     * an empty list, else the page after lastId (for trending, lastId counts the topics held).
     */
    public void requestDiscussionForumContent(Activity activity, String moduleId, String tabType, String tag, boolean isRefresh,
                                              String topId, String lastId, boolean showLoader, String loaderMessage,
                                              DiscussionForumCompletionListener listener, boolean clearOldData) {
        String url = FORUM_URL + "topics/" + moduleId + "/" + ApplicationLoader.getInstance().getPreferences().getUserEmployeeId() + "/" + tabType;
        if (!isRefresh && !TextUtils.isEmpty(lastId) && !lastId.equals("0")) {
            url += "/" + lastId + "/older";
        }
        requestList(activity, url, showLoader, loaderMessage, object -> {
            DiscussionForumItem item = new DiscussionForumItem();
            item.dataSetter(object);
            return item;
        }, items -> {
            if (listener != null) {
                listener.onCompleteAction(items, 0, 0, clearOldData);
            }
        });
    }

    /** Replies of a topic: those newer than firstEntryId on a refresh, else the page older than lastEntryId. */
    public void requestDiscussionForumComments(Activity activity, String broadcastId, String lastEntryId, boolean isRefresh,
                                               String firstEntryId, String toEntryId, boolean showLoader, String loaderMessage,
                                               DiscussionForumCommentCompletionListener listener, boolean clearOldData) {
        String url = FORUM_URL + "replies/" + ApplicationLoader.getInstance().getPreferences().getUserEmployeeId() + "/" + broadcastId
                + (isRefresh ? "/" + firstEntryId + "/newer" : "/" + lastEntryId + "/older");
        requestList(activity, url, showLoader, loaderMessage, object -> {
            MobcastComment comment = new MobcastComment();
            comment.dataSetter(object);
            return comment;
        }, comments -> {
            if (listener != null) {
                listener.onCompleteAction(comments, 0, 0, clearOldData);
            }
        });
    }

    /**
     * One post as the server has it now (broadcast/{module}/{post}/{user}), handed to the listener
     * as a list (empty when it could not be had).
     */
    public void fetchContent(Activity activity, String moduleId, String broadcastId, String groupType, String groupId,
                             String tagId, boolean isSingle, String fromId, String toId, boolean showLoader,
                             String loaderMessage, CompletionListener listener, boolean fromServer) {
        String url = "https://api.example/api/broadcast/" + moduleId + "/" + broadcastId + "/"
                + ApplicationLoader.getInstance().getPreferences().getUserId();
        requestList(activity, url, showLoader, loaderMessage, object -> {
            Universal universal = new Universal();
            universal.dataSetter(object);
            return universal;
        }, items -> {
            if (listener != null) {
                listener.onCompleteAction(items, items.size(), 0, fromServer);
            }
        });
    }
}
