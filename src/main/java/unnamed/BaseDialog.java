package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.activity.VTActivity;

/**
 * Base of the app's dialogs: analytics, the host activity's progress dialog and injection
 * component, a width cap and string arguments.
 */
public class BaseDialog extends DialogFragment {
    public AnalyticsTracker analyticsTracker;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        analyticsTracker = LearningToolsApplication.getInstance().getAppComponent().analyticsTracker();
    }

    public AppComponent getAppComponent() {
        return ((AppComponentProvider) requireActivity()).getAppComponent();
    }

    /** The dialog is as wide as the screen, but no wider than the dimension. */
    public void setMaxWidth(int dimenRes) {
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) return;
        int width = Math.min(getResources().getDimensionPixelSize(dimenRes), getResources().getDisplayMetrics().widthPixels);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showProgressDialog(int messageRes) {
        if (getActivity() instanceof VTActivity) ((VTActivity) getActivity()).showProgress(messageRes);
    }

    public void hideProgressDialog() {
        if (getActivity() instanceof VTActivity) ((VTActivity) getActivity()).dismissProgressDialog();
    }

    public String getStringArgument(String key) {
        return getArguments() == null ? null : getArguments().getString(key);
    }
}
