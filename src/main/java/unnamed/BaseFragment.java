package unnamed;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import pub.devrel.easypermissions.EasyPermissions;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.activity.VTActivity;

/**
 * Base of the app's fragments: analytics, and the host activity's progress dialog, which a list
 * can keep up while it loads until its first layout.
 */
public class BaseFragment extends Fragment {
    public AnalyticsTracker analyticsTracker;
    /** While set, the next layout of the list hides the progress dialog. */
    public boolean loading;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        analyticsTracker = LearningToolsApplication.getInstance().getAppComponent().analyticsTracker();
    }

    public void showProgressDialog(int messageRes) {
        if (getActivity() instanceof VTActivity) ((VTActivity) getActivity()).showProgress(messageRes);
    }

    public void hideProgressDialog() {
        if (getActivity() instanceof VTActivity) ((VTActivity) getActivity()).dismissProgressDialog();
    }

    public View.OnLayoutChangeListener getLayoutChangeListener() {
        return new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (loading) {
                    loading = false;
                    hideProgressDialog();
                }
            }
        };
    }

    /** Runs the @AfterPermissionGranted method once the user grants its permissions. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
