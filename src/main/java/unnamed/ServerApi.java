package unnamed;

import android.text.TextUtils;

import com.application.utils.ApplicationLoader;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The app's HTTP calls to its server. Method 0 is a GET; 1 and 2 POST the JSON body. Every call
 * carries the stored authorization token; an answer that the session is invalid signs the user
 * out. The system property "app.server.url" (for example http://127.0.0.1:8080), when set,
 * replaces the scheme and host of every URL the app opens.
 */
public class ServerApi {

    public static final String SERVER_URL_PROPERTY = "app.server.url";

    public static String resolveUrl(String url) {
        String server = System.getProperty(SERVER_URL_PROPERTY);
        if (TextUtils.isEmpty(server) || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    public static HttpURLConnection openConnection(int method, String url, String authToken, String contentType) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod(method == 0 ? "GET" : "POST");
        String token = authToken != null ? authToken : ApplicationLoader.getInstance().getPreferences().getAuthorizationToken();
        if (!TextUtils.isEmpty(token)) {
            connection.setRequestProperty("Authorization", token);
        }
        connection.setRequestProperty("Content-Type", contentType != null ? contentType : "application/json; charset=utf-8");
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }

    public static String readBody(HttpURLConnection connection) throws Exception {
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AppUtils2.copyStream(in, out);
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Sends the request and returns the response body (also for an error status, so the caller
     * can read the server's message), or null when the call could not be made.
     */
    public static String sendRequest(int method, String url, JSONObject body, String tag, String authToken, String contentType) {
        return exchange(method, url, body, tag, authToken, contentType)[0];
    }

    /**
     * Sends the request as sendRequest does and returns [response body, the "Authorization"
     * response header]; both null when the call could not be made.
     */
    public static String[] exchange(int method, String url, JSONObject body, String tag, String authToken, String contentType) {
        if (TextUtils.isEmpty(url)) {
            return new String[]{null, null};
        }
        HttpURLConnection connection = null;
        try {
            connection = openConnection(method, url, authToken, contentType);
            if (method != 0 && body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            String response = readBody(connection);
            AppLogger.log(tag, url + " -> " + connection.getResponseCode());
            if (AppUtils2.isInvalidTokenResponse(response)) {
                // The server no longer knows the session: the user is signed out.
                ApplicationLoader.getInstance().getPreferences().setInvalidToken(true);
            }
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
}
