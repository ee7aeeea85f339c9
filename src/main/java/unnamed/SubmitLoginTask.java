package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * A login call off the main thread: posts the body and hands back [response body, the
 * "Authorization" response header (the session token)] on the main thread.
 */
public class SubmitLoginTask extends AsyncTask<String, Void, String[]> {

    public interface SubmitLoginListener {
        void onSubmitResult(String[] result);
    }

    public final Context context;
    public final boolean showLoader;
    public final String loaderMessage;
    public final JSONObject body;
    public final String url;
    public final int method;
    public final String tag;
    public SubmitLoginListener listener;
    public LoadingDialog loadingDialog;

    public SubmitLoginTask(Context context, boolean showLoader, String loaderMessage, JSONObject body, String url, int method, String tag) {
        this.context = context;
        this.showLoader = showLoader;
        this.loaderMessage = loaderMessage;
        this.body = body;
        this.url = url;
        this.method = method;
        this.tag = tag;
    }

    public void setListener(SubmitLoginListener listener) {
        this.listener = listener;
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
    protected String[] doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = ServerApi.openConnection(method, url, null, null);
            if (method != 0 && body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            String response = ServerApi.readBody(connection);
            AppLogger.log(tag, url + " -> " + connection.getResponseCode());
            return new String[]{response, connection.getHeaderField("Authorization")};
        } catch (Exception e) {
            AppLogger.logException(tag, e);
            return new String[]{null, null};
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String[] result) {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
        if (listener != null) {
            listener.onSubmitResult(result);
        }
    }
}
