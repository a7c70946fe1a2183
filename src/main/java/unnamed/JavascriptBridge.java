package unnamed;

import android.webkit.JavascriptInterface;

/**
 * The results page's way back into the app (as "Android"): the end of loading, a tapped resource
 * link, and the challenge-a-friend button. Calls arrive off the main thread.
 */
public class JavascriptBridge {
    public interface Listener {
        void onPageLoaded();

        void onResultsSection(String name);

        void shareWithChallenge();
    }

    private volatile Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void pageLoaded() {
        if (listener != null) listener.onPageLoaded();
    }

    @JavascriptInterface
    public void resultsSection(String name) {
        if (listener != null) listener.onResultsSection(name);
    }

    @JavascriptInterface
    public void challenge() {
        if (listener != null) listener.shareWithChallenge();
    }
}
