/*
 * get, post and delete all pass into send, which builds one Volley JsonRequest per call. The body
 * goes out as Gson JSON, and the headers come from VolleyTokenManager. The reply is parsed on
 * Volley's worker thread before Volley hands it to the listeners. Every failure, a parse failure
 * included, goes through onFailure, which chooses between onUnauthorized and onError.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.inject.Inject;

/**
 * Calls the server's JSON API over Volley. A path is relative to NetworkSettings' base address;
 * the reply is read into the given type with Gson and handed over on the main thread. A 401 goes
 * to onUnauthorized, any other failure to onError with the server's "error" text or the app's.
 */
public class ApiClient {
    public interface SuccessCallback<T> {
        void onSuccess(T result);
    }

    public interface ErrorCallback {
        void onUnauthorized();

        void onError(String message);
    }

    /** An ErrorCallback that hands a 401 to onError as the "sign in again" message. */
    public abstract static class MessageCallback implements ErrorCallback {
        @Override
        public void onUnauthorized() {
            // Read from the application singleton, so this needs no Context of its own.
            onError(LearningToolsApplication.getInstance().getString(R.string.error_sign_in_again));
        }
    }

    /**
     * One instance is shared by all requests; a Gson instance can be used from several threads.
     */
    public static final Gson GSON = new Gson();

    @Inject
    public ApiClient() { }

    public <T> void get(String path, Type type, SuccessCallback<T> success, ErrorCallback error) {
        send(Request.Method.GET, path, null, type, success, error);
    }

    public <T> void post(String path, Object body, Type type, SuccessCallback<T> success, ErrorCallback error) {
        send(Request.Method.POST, path, body, type, success, error);
    }

    public <T> void delete(String path, Type type, SuccessCallback<T> success, ErrorCallback error) {
        send(Request.Method.DELETE, path, null, type, success, error);
    }

    public void sendFeedback(String subject, String message, String from, SuccessCallback<Void> success,
                             ErrorCallback error) {
        JsonObject body = new JsonObject();
        body.addProperty("subject", subject);
        body.addProperty("message", message);
        body.addProperty("from", from);
        // A null type makes parseNetworkResponse skip the body, so on success this callback
        // receives null.
        post("feedback", body, null, success, error);
    }

    private <T> void send(int method, String path, Object body, final Type type, final SuccessCallback<T> success,
                          final ErrorCallback error) {
        // The base address and the path are joined as they are, with no separator added.
        JsonRequest<T> request = new JsonRequest<T>(method, NetworkSettings.getBaseUrl() + path,
                body == null ? null : GSON.toJson(body),
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T result) {
                        success.onSuccess(result);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        onFailure(e, error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley calls this when the request goes out, not when it is built here.
                return VolleyTokenManager.getInstance().getHeaders();
            }

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    T result = type == null ? null
                            : GSON.<T>fromJson(new String(response.data, StandardCharsets.UTF_8), type);
                    return Response.success(result, null);
                } catch (JsonParseException e) {
                    // A ParseError built from an exception carries no network response, so
                    // onFailure reports it with the no-server message.
                    return Response.error(new ParseError(e));
                }
            }
        };
        // Zero retries with a backoff multiplier of 1 means a single attempt, so a POST is never
        // sent twice; the timeout is in milliseconds.
        request.setRetryPolicy(new DefaultRetryPolicy(NetworkSettings.getTimeout(), 0, 1f));
        request.setShouldCache(false);
        VolleyTokenManager.getInstance().getRequestQueue().add(request);
    }

    private static void onFailure(VolleyError e, ErrorCallback error) {
        NetworkResponse response = e.networkResponse;
        // A 401 is passed on before the body is read, whatever the server put in it.
        if (response != null && response.statusCode == 401) {
            error.onUnauthorized();
            return;
        }
        String message = null;
        if (response != null) {
            try {
                // An empty body makes fromJson return null, hence the null check below.
                JsonObject json = GSON.fromJson(new String(response.data, StandardCharsets.UTF_8), JsonObject.class);
                // Example: a 404 whose body is {"error":"Stack not found"} reaches onError as
                // "Stack not found", while an HTML error page falls through to
                // R.string.error_server.
                if (json != null && json.has("error")) message = json.get("error").getAsString();
            } catch (RuntimeException ignored) {
                // not the server's JSON: the app's message below
            }
        }
        Log2.warn("call failed: %s %s", response != null ? response.statusCode : "no response", e);
        // A failure with no response at all, such as a timeout, gets the no-server text; one that
        // has a response but no readable error gets the server text.
        error.onError(message != null ? message : LearningToolsApplication.getInstance().getString(
                response == null ? R.string.error_no_server : R.string.error_server));
    }
}
