// Stand-in for the deep-link SDK, which isn't served: no link service is asked. A session reports
// the opening intent's data as the referring parameters (its query parameters, and "+url"), or an
// empty set when the app was not opened from a link.
package unnamed;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkClient {
    public interface Callback {
        void onInitFinished(JSONObject referringParams, DeepLinkError error);
    }

    private static final DeepLinkClient INSTANCE = new DeepLinkClient();

    public static DeepLinkClient getInstance() {
        return INSTANCE;
    }

    public void initSession(Callback callback, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        try {
            if (data != null && data.isHierarchical()) {
                params.put("+url", data.toString());
                for (String name : data.getQueryParameterNames()) params.put(name, data.getQueryParameter(name));
            }
        } catch (JSONException e) {
            callback.onInitFinished(null, new DeepLinkError(e.getMessage()));
            return;
        }
        callback.onInitFinished(params, null);
    }
}
