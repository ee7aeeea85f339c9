package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * The OTP screen's login call: the same call as SubmitLoginTask, its [body, token] result handed
 * to a ResultListener.
 */
public class LoginRequestTask extends SubmitLoginTask {

    public interface ResultListener {
        void onResult(String[] result);
    }

    public LoginRequestTask(Context context, boolean showLoader, String loaderMessage, JSONObject body, String url, int method, String tag) {
        super(context, showLoader, loaderMessage, body, url, method, tag);
    }

    public void setResultListener(final ResultListener resultListener) {
        setListener(new SubmitLoginListener() {
            @Override
            public void onSubmitResult(String[] result) {
                resultListener.onResult(result);
            }
        });
    }
}
