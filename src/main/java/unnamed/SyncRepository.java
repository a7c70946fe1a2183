package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings one target (the user, a subject's problems, a problem's questions, ...) up to date with
 * the server and remembers when each target was last synced, so a screen syncs only when its data
 * is older than it allows. The Syncer does the fetching and storing for the target's kind.
 * Listeners hear the outcome on the main thread.
 */
public class SyncRepository<T> {
    public interface Listener<T> {
        void onSyncProgress(int percent);

        void onSyncComplete(T target);

        void onSyncError(T target, String message);

        void onUnauthorized();
    }

    /** Fetches one target's data and stores it locally, then reports through the callback. */
    public interface Syncer<T> {
        /** Names the target in the stored sync times, e.g. "user.42". */
        String key(T target);

        void sync(T target, Callback<T> callback);
    }

    public interface Callback<T> {
        void onProgress(int percent);

        void onSuccess(T target);

        void onError(String message);

        void onUnauthorized();
    }

    private static final String PREFIX = "lastSync.";

    private final Syncer<T> syncer;
    private final SharedPreferences preferences;
    private final List<Listener<T>> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SyncRequest request;
    private T target;

    public SyncRepository(Syncer<T> syncer, SharedPreferences preferences) {
        this.syncer = syncer;
        this.preferences = preferences;
    }

    public void addListener(Listener<T> listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener<T> listener) {
        listeners.remove(listener);
    }

    /** Chooses what the next sync() brings up to date, on behalf of the request's screen. */
    public void prepare(SyncRequest request, T target) {
        this.request = request;
        this.target = target;
    }

    /** True when the prepared target was never synced or not within maxAgeSeconds. */
    public boolean isSyncRequired(long maxAgeSeconds) {
        if (target == null) return false;
        long last = preferences.getLong(PREFIX + syncer.key(target), 0);
        return System.currentTimeMillis() - last > maxAgeSeconds * 1000;
    }

    public void sync() {
        final T synced = target;
        if (synced == null) return;
        Log2.debug("sync %s for %s", syncer.key(synced), request);
        syncer.sync(synced, new Callback<T>() {
            @Override
            public void onProgress(final int percent) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (Listener<T> l : new ArrayList<>(listeners)) l.onSyncProgress(percent);
                    }
                });
            }

            @Override
            public void onSuccess(final T result) {
                preferences.edit().putLong(PREFIX + syncer.key(synced), System.currentTimeMillis()).apply();
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (Listener<T> l : new ArrayList<>(listeners)) l.onSyncComplete(result);
                    }
                });
            }

            @Override
            public void onError(final String message) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (Listener<T> l : new ArrayList<>(listeners)) l.onSyncError(synced, message);
                    }
                });
            }

            @Override
            public void onUnauthorized() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (Listener<T> l : new ArrayList<>(listeners)) l.onUnauthorized();
                    }
                });
            }
        });
    }

    /** Hands a failed call on to the sync's callback. */
    public static ApiClient.ErrorCallback errorCallback(final SyncRepository.Callback<?> callback) {
        return new ApiClient.ErrorCallback() {
            @Override
            public void onUnauthorized() {
                callback.onUnauthorized();
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        };
    }

    private void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else handler.post(runnable);
    }
}
