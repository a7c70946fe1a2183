/*
 * Shows an alert whose title, message and three button labels come from the fragment arguments.
 * Each tap first logs the tapped button's label to analytics under the given category, then tells
 * the listener. The positive button opens the link, the neutral one asks again later, and the
 * negative one declines for good.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obvono.learningtools.LearningToolsApplication;

/**
 * Offers a user who scored well to become a tutor: recruit me now (opens the link), remind me
 * later, or no thanks (not asked again).
 */
public class RecruitmentDialog extends DialogFragment {
    public interface Listener {
        /** The user answered for good and is not to be asked again. */
        void onRecruitAccepted();

        /** Asked again later. */
        void onRecruitDismissed();

        void openRecruitmentLink();
    }

    /**
     * Only newInstance sets this, and it is not kept in the arguments. A fragment that the system
     * recreates therefore has no listener, and taps then are only logged.
     */
    private Listener listener;

    public static RecruitmentDialog newInstance(AnalyticsEvent.EventCategory category, String title, String message,
                                                String recruitNow, String remindLater, String noThanks, Listener listener) {
        RecruitmentDialog dialog = new RecruitmentDialog();
        Bundle args = new Bundle();
        args.putSerializable("category", category);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("recruitNow", recruitNow);
        args.putString("remindLater", remindLater);
        args.putString("noThanks", noThanks);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments are held in a final local so the click handler can read the labels and the
        // category when a button is tapped.
        final Bundle args = requireArguments();
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The value logged is the visible label of the tapped button, not a fixed key.
                // Changing the wording therefore changes what analytics records.
                String choice = which == DialogInterface.BUTTON_POSITIVE ? args.getString("recruitNow")
                        : which == DialogInterface.BUTTON_NEUTRAL ? args.getString("remindLater") : args.getString("noThanks");
                LearningToolsApplication.getInstance().getAppComponent().analyticsTracker().track(new AnalyticsEvent.Builder()
                        .setCategory((AnalyticsEvent.EventCategory) args.getSerializable("category"))
                        .setAction(AnalyticsEvent.EventAction.Selected)
                        .setTarget(AnalyticsEvent.EventTarget.Button)
                        .addParam(AnalyticsEvent.EventParam.Value, choice)
                        .build());
                // The tap is already logged by this point, so it counts in analytics even when no
                // listener is there to act on it.
                if (listener == null) return;
                // Any button that is neither positive nor neutral, which here means the negative
                // "no thanks", goes to onRecruitAccepted, the not-asked-again path.
                if (which == DialogInterface.BUTTON_POSITIVE) listener.openRecruitmentLink();
                else if (which == DialogInterface.BUTTON_NEUTRAL) listener.onRecruitDismissed();
                else listener.onRecruitAccepted();
            }
        };
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("recruitNow"), click)
                .setNeutralButton(args.getString("remindLater"), click)
                .setNegativeButton(args.getString("noThanks"), click)
                .create();
    }
}
