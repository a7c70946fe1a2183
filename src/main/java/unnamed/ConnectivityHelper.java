package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.obvono.learningtools.R;

/**
 * Tells whether the device is online, and tells the user when it is not.
 */
public final class ConnectivityHelper {
    private ConnectivityHelper() { }

    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A dialog that cannot be cancelled: Settings opens the device settings, and Exit closes the
     * activity when exitCloses is set. The activity checks again on its next resume.
     */
    public static AlertDialog showNoConnectionDialog(final Activity activity, final boolean exitCloses) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.title_connectivity)
                .setMessage(R.string.no_network)
                .setCancelable(false)
                .setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.button_exit_app, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (exitCloses) activity.finish();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
