package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * A login call off the main thread: posts the body and hands back [response body, the
 * "Authorization" response header (the session token)] on the main thread.
 */
public class SubmitLoginTask extends LoaderTask<String[]> {

    public interface SubmitLoginListener {
        void onSubmitResult(String[] result);
    }

    private SubmitLoginListener listener;

    public SubmitLoginTask(Context context, boolean showLoader, String loaderMessage, JSONObject body, String url, int method, String tag) {
        super(context, showLoader, loaderMessage, body, url, method, tag);
    }

    public void setListener(SubmitLoginListener listener) {
        this.listener = listener;
    }

    @Override
    protected String[] doInBackground(String... params) {
        return ServerApi.exchange(method, url, body, tag, null, null);
    }

    @Override
    protected void deliver(String[] result) {
        if (listener != null) {
            listener.onSubmitResult(result);
        }
    }
}
