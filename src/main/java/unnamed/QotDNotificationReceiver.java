package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvono.learningtools.LearningToolsApplication;

/**
 * Shows the question-of-the-day reminder when its alarm goes off.
 */
public class QotDNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LearningToolsApplication.getInstance().getQotdManager().showNotification();
    }
}
