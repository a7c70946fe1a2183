package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Reads the app's kept log (Log2) off the main thread and hands it to the callback on the main
 * thread; the text is null when nothing was logged.
 */
public class LogLoader {
    public interface Callback {
        void onLogLoaded(String text);
    }

    private final Callback callback;

    public LogLoader(Callback callback) {
        this.callback = callback;
    }

    public void execute() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = Log2.getLog();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLogLoaded(text);
                    }
                });
            }
        }, "LogLoader").start();
    }
}
