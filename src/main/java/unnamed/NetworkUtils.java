package unnamed;

/**
 * The OTP screen's network and response checks: the same as AppUtils2's.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        return AppUtils2.isNetworkAvailable();
    }

    public static boolean isSuccessResponse(String response) {
        return AppUtils2.isSuccessResponse(response);
    }

    public static String getResponseMessage(String response) {
        return AppUtils2.getResponseMessage(response);
    }
}
