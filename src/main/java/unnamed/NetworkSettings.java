package unnamed;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;

/**
 * Settings of the network layer: the server's base address (R.string.api_base_url unless set at
 * run time), the request timeout, and a debug switch that makes every call come back unauthorized.
 */
public final class NetworkSettings {
    /** When set, calls carry no valid token, so the server answers 401. */
    public static boolean unauthorized;
    private static int timeout = 20000;
    private static String baseUrl;

    private NetworkSettings() { }

    public static int getTimeout() {
        return timeout;
    }

    public static void setTimeout(int millis) {
        timeout = millis;
    }

    /** The server's address, ending in "/". */
    public static String getBaseUrl() {
        if (baseUrl != null) return baseUrl;
        return LearningToolsApplication.getInstance().getString(R.string.api_base_url);
    }

    /** Points the app at another server; null goes back to the resource's address. */
    public static void setBaseUrl(String url) {
        baseUrl = url == null || url.endsWith("/") ? url : url + "/";
    }
}
