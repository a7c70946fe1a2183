package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.obvono.learningtools.R;

/**
 * Shares through the system's share sheet: the app's link, or a given message.
 */
public final class ShareHelper {
    private ShareHelper() { }

    /** The web address that tells others about the app. */
    public static String getShareLink(Activity activity) {
        return activity.getString(R.string.share_link);
    }

    /** Recommends the app with its link. */
    public static void share(Activity activity) {
        share(activity, activity.getString(R.string.share_app_subject),
                activity.getString(R.string.share_app_body, getShareLink(activity)), R.string.share_chooser_title);
    }

    public static void share(Activity activity, String subject, String body, int chooserTitleRes) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, activity.getString(chooserTitleRes)));
    }
}
