package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * One call to the server off the main thread, with an optional loading dialog; the response body
 * goes to the callback on the main thread.
 */
public class ApiRequestTask extends AsyncTask<String, Void, String> {

    public interface LoginRequestCallback {
        void onResponse(String response);
    }

    private final Context context;
    private final boolean showLoader;
    private final String loaderMessage;
    private final JSONObject body;
    private final String url;
    private final int method;
    private final String tag;
    private LoginRequestCallback callback;
    private LoadingDialog loadingDialog;

    public ApiRequestTask(Context context, boolean showLoader, String loaderMessage, JSONObject body, String url, int method, String tag) {
        this.context = context;
        this.showLoader = showLoader;
        this.loaderMessage = loaderMessage;
        this.body = body;
        this.url = url;
        this.method = method;
        this.tag = tag;
    }

    public void setCallback(LoginRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        try {
            if (showLoader && context instanceof Activity && !((Activity) context).isFinishing()) {
                loadingDialog = new LoadingDialog(context);
                loadingDialog.setMessage(loaderMessage);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return ServerApi.sendRequest(method, url, body, tag, null, null);
    }

    @Override
    protected void onPostExecute(String response) {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
        if (callback != null) {
            callback.onResponse(response);
        }
    }
}
