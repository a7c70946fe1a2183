package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.obvono.learningtools.LearningToolsApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The Volley request queue and the token its calls carry: setToken takes the signed-in account's
 * token from AccountManager, and every call sends it as "Authorization: Bearer <token>".
 */
public class VolleyTokenManager {
    private static VolleyTokenManager instance;

    private final Context context;
    private final RequestQueue requestQueue;

    private VolleyTokenManager(Context context) {
        this.context = context;
        // replies are not cached: each call asks the server
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    /** One per application instance. */
    public static synchronized VolleyTokenManager getInstance() {
        LearningToolsApplication app = LearningToolsApplication.getInstance();
        if (instance == null || instance.context != app) {
            if (instance != null) instance.requestQueue.stop();
            instance = new VolleyTokenManager(app);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /** Calls from now on carry the token of the named account (registered or guest). */
    public void setToken(String accountName, boolean registered) {
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType(AuthSession.ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                AuthSession.setToken(accountManager.peekAuthToken(account,
                        accountManager.getUserData(account, AuthSession.KEY_TOKEN_TYPE)));
            }
        }
        Log2.debug("token set for %s account %s", registered ? "registered" : "guest", accountName);
    }

    /** With NetworkSettings.unauthorized the token is replaced by one the server rejects. */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        String token = NetworkSettings.unauthorized ? "unauthorized" : AuthSession.getToken();
        if (token != null) headers.put("Authorization", "Bearer " + token);
        return headers;
    }
}
