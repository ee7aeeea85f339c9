package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * One call to the server off the main thread (ApiRequestTask, SubmitLoginTask), with an optional
 * loading dialog while it runs; the subclass makes the call and hands on its result.
 */
public abstract class LoaderTask<Result> extends AsyncTask<String, Void, Result> {

    protected final Context context;
    protected final boolean showLoader;
    protected final String loaderMessage;
    protected final JSONObject body;
    protected final String url;
    protected final int method;
    protected final String tag;
    private LoadingDialog loadingDialog;

    protected LoaderTask(Context context, boolean showLoader, String loaderMessage, JSONObject body, String url, int method, String tag) {
        this.context = context;
        this.showLoader = showLoader;
        this.loaderMessage = loaderMessage;
        this.body = body;
        this.url = url;
        this.method = method;
        this.tag = tag;
    }

    /** Hands the result on, on the main thread, once the loader is gone. */
    protected abstract void deliver(Result result);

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
    protected void onPostExecute(Result result) {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
        deliver(result);
    }
}
