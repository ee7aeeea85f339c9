package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * One call to the server off the main thread, with an optional loading dialog; the response body
 * goes to the callback on the main thread.
 */
public class ApiRequestTask extends LoaderTask<String> {

    public interface LoginRequestCallback {
        void onResponse(String response);
    }

    private LoginRequestCallback callback;

    public ApiRequestTask(Context context, boolean showLoader, String loaderMessage, JSONObject body, String url, int method, String tag) {
        super(context, showLoader, loaderMessage, body, url, method, tag);
    }

    public void setCallback(LoginRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        return ServerApi.sendRequest(method, url, body, tag, null, null);
    }

    @Override
    protected void deliver(String response) {
        if (callback != null) {
            callback.onResponse(response);
        }
    }
}
