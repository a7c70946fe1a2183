package unnamed;

import android.content.Context;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The question page's way back into the app (as "Android"): the answer the user taps and the end
 * of the page's loading. Calls arrive off the main thread.
 */
public class JsBridge {
    public interface Listener {
        void onAnswerSelectedJs(int value);

        void onPageLoaded();
    }

    private final List<Listener> listeners = new ArrayList<>();

    public JsBridge(Context context) { }

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private synchronized List<Listener> copy() {
        return new ArrayList<>(listeners);
    }

    /** value is the 1-based position of the tapped answer. */
    @JavascriptInterface
    public void answerSelected(int value) {
        for (Listener l : copy()) l.onAnswerSelectedJs(value);
    }

    @JavascriptInterface
    public void pageLoaded() {
        for (Listener l : copy()) l.onPageLoaded();
    }
}
