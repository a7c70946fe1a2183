/*
 * Static helpers with no shared state: alert dialogs that can run a callback and close their
 * activity when dismissed, a toast that replaces the previous one, dp conversion, keyboard hiding,
 * device and version details, a whole-text link, and tab styling. Callers keep the previous Toast
 * themselves and pass it back to showToast.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Alerts, toasts and small screen helpers shared by the activities, dialogs and controls.
 */
public final class AlertHelper {
    private AlertHelper() { }

    public static AlertDialog.Builder createDialogBuilder(Activity activity) {
        return new AlertDialog.Builder(activity);
    }

    public static void showAlert(Activity activity, String title, String message) {
        showAlert(activity, title, message, false, null);
    }

    /**
     * With finishActivity the activity closes once the alert is dismissed.
     */
    public static void showAlert(Activity activity, String title, String message, boolean finishActivity) {
        showAlert(activity, title, message, finishActivity, null);
    }

    public static void showAlert(final Activity activity, String title, String message, final boolean finishActivity,
                                 final Runnable onDismiss) {
        // A null or finishing activity skips the dialog without any notice, because showing a
        // dialog on a finishing activity can fail with a window error.
        if (activity == null || activity.isFinishing()) return;
        AlertDialog dialog = createDialogBuilder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // The dismiss listener covers the OK button, the back key and outside taps alike.
        // onDismiss runs before finish, so it still sees the activity alive.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onDismiss != null) onDismiss.run();
                if (finishActivity) activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * Cancels the previous toast, if any, so toasts never queue up.
     */
    public static Toast showToast(Toast previous, Context context, String text, int duration) {
        // Callers store the returned toast and pass it back as previous next time. A null previous
        // just shows the new toast.
        if (previous != null) previous.cancel();
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
        return toast;
    }

    public static float dpToPx(Context context, float dp) {
        // Scales dp by the display density; for example, 16 dp at a density of 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's window token is used instead. The keyboard
        // belongs to the window, so any view in it will do.
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 hide the keyboard however it was opened.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static Map<String, String> getDeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // LinkedHashMap keeps insertion order, so the entries come out as manufacturer, model,
        // release, then resolution, such as "1080x2400".
        Map<String, String> info = new LinkedHashMap<>();
        info.put("Manufacturer", Build.MANUFACTURER);
        info.put("Model", Build.MODEL);
        info.put("Release", Build.VERSION.RELEASE);
        info.put("Resolution", metrics.widthPixels + "x" + metrics.heightPixels);
        return info;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name gives an empty string instead of an exception.
            return "";
        }
    }

    /**
     * Makes the whole text of the view a link that opens the url in the browser.
     */
    public static void linkify(final Context context, TextView view, int textStrRes, int urlStrRes) {
        final String url = context.getString(urlStrRes);
        SpannableString text = new SpannableString(context.getString(textStrRes));
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is required because context may not be an activity; starting an
                // activity from a non-activity context without this flag throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text);
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpan.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Tabs fill the width and show their titles in full.
     */
    public static void styleTabs(TabLayout tabLayout) {
        // Fixed mode with fill gravity splits the width evenly among the tabs instead of
        // scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }
}
