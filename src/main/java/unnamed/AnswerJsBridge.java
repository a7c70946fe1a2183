package unnamed;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * The answer page's way back into the app (as "Android"): a tap anywhere on the page, which turns
 * the card back. Calls arrive off the main thread.
 */
public class AnswerJsBridge {
    public interface Callback {
        void onAnswerReady();
    }

    private volatile Callback callback;

    public AnswerJsBridge(Context context) { }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void bodyClicked() {
        if (callback != null) callback.onAnswerReady();
    }
}
