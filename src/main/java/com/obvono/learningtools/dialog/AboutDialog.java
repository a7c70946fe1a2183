package com.obvono.learningtools.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvono.learningtools.R;
import com.obvono.learningtools.activity.ShareToFriendsActivity;

import de.psdev.licensesdialog.LicensesDialog;

import java.util.Map;

import unnamed.AlertHelper;
import unnamed.AnalyticsEvent;
import unnamed.BaseDialog;
import unnamed.BitmapUtils;
import unnamed.Log2;
import unnamed.Session;

/**
 * About dialog with app links, device info and feedback entry points. The tap counter and armed
 * flag are static, so they are shared by every instance in the process and survive closing and
 * reopening the dialog.
 */
public class AboutDialog extends BaseDialog {
    /**
     * Taps on the device brand label. Only a long-press clear or the close-button throw resets it
     * to zero; arming leaves it as it is.
     */
    public static int clickCount;
    /**
     * While true, the next close-button click throws instead of dismissing. The red brand label is
     * the only visible sign of this state.
     */
    public static boolean brandTriggerArmed;

    // Device info text shown in the device brand label
    public String deviceInfo;

    // Releases the views bound via ButterKnife
    public Unbinder butterKnifeUnbinder;

    public TextView webSite;
    public TextView adminBlog;
    public TextView classroom;
    public TextView privacy;
    public TextView terms;
    public TextView licenses;
    public TextView contactUs;
    public TextView reportCopyright;
    public TextView deviceBrand;

    /**
     * Shows {@link SendFeedbackDialog} with appropriate arguments.
     *
     * @param text           the dialog's title
     * @param staticSubject  the subject of the email
     * @param analyticValue  for analytics tracker
     */
    public final void showFeedbackDialog(String text, String staticSubject, String analyticValue) {
        FragmentManager manager = getFragmentManager();
        SendFeedbackDialog dialog = new SendFeedbackDialog();
        Bundle args = new Bundle();
        // Guests and a missing session both get an empty sender address instead of the session
        // email.
        String fromEmail = (Session.getCurrentUser() == null || Session.getCurrentUser().isGuest()) ? "" : Session.getCurrentUser().getEmail();
        args.putString("from", fromEmail);
        args.putString("staticSubject", staticSubject);
        args.putString("analyticValue", analyticValue);
        args.putString("title", text);
        dialog.setArguments(args);
        dialog.show(manager, "feedback");
    }

    /**
     * Styles the link labels and underlines the licenses label.
     */
    public final void setupLinkStyles() {
        AlertHelper.linkify(getContext(), webSite, R.string.link_varsity_tutors, R.string.url_varsity_tutors);
        AlertHelper.linkify(getContext(), adminBlog, R.string.link_admissions_blog, R.string.url_admissions_blog);
        AlertHelper.linkify(getContext(), classroom, R.string.link_assessment_tools, R.string.url_assessment_tools);
        AlertHelper.linkify(getContext(), privacy, R.string.link_privacy_policy, R.string.url_privacy_policy);
        AlertHelper.linkify(getContext(), terms, R.string.link_terms_of_use, R.string.url_terms_of_use);
        // OR keeps the label's existing paint flags and only adds the underline. Licenses is not
        // linkified like the labels above; its click opens the notices dialog instead.
        licenses.setPaintFlags(licenses.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * <link_classroom_assesment> Handle click event of the link.
     */
    public void onClassroomClicked() {
        AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
        event.setCategory(AnalyticsEvent.EventCategory.About);
        event.setAction(AnalyticsEvent.EventAction.Selected);
        event.setTarget(AnalyticsEvent.EventTarget.Link);
        event.addParam(AnalyticsEvent.EventParam.Value, "Classroom Assessment");
        analyticsTracker.track(event.build());
    }

    /**
     * <link_admissions_blog> Handle click event of the link.
     */
    public void onAdminBlogClicked() {
        AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
        event.setCategory(AnalyticsEvent.EventCategory.About);
        event.setAction(AnalyticsEvent.EventAction.Selected);
        event.setTarget(AnalyticsEvent.EventTarget.Link);
        event.addParam(AnalyticsEvent.EventParam.Value, "Admin Blog");
        analyticsTracker.track(event.build());
    }

    /**
     * <link_privacy_policy> Handle click event of the link.
     */
    public void onPrivacyPolicyClicked() {
        AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
        event.setCategory(AnalyticsEvent.EventCategory.About);
        event.setAction(AnalyticsEvent.EventAction.Selected);
        event.setTarget(AnalyticsEvent.EventTarget.Link);
        event.addParam(AnalyticsEvent.EventParam.Value, "Privacy Policy");
        analyticsTracker.track(event.build());
    }

    /**
     * <link_terms_of_use> Handle click event of the link.
     */
    public void onTermsOfUseClicked() {
        AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
        event.setCategory(AnalyticsEvent.EventCategory.About);
        event.setAction(AnalyticsEvent.EventAction.Selected);
        event.setTarget(AnalyticsEvent.EventTarget.Link);
        event.addParam(AnalyticsEvent.EventParam.Value, "Terms of Use");
        analyticsTracker.track(event.build());
    }

    /**
     * <link_licenses> Handle click event of the link.
     */
    public void onLicensesClicked() {
        AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
        event.setCategory(AnalyticsEvent.EventCategory.About);
        event.setAction(AnalyticsEvent.EventAction.Selected);
        event.addParam(AnalyticsEvent.EventParam.Value, "View Licenses");
        analyticsTracker.track(event.build());

        LicensesDialog.Builder notice = new LicensesDialog.Builder(getContext());
        notice.setNotices(R.raw.notices);
        Dialog notices = notice.build().create();
        // Back press and outside taps do not close the notices dialog.
        notices.setCancelable(false);
        notices.show();
    }

    /**
     * <contact_us> Handle click event of the link.
     */
    public void onContactUsClicked() {
        AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
        event.setCategory(AnalyticsEvent.EventCategory.About);
        event.setAction(AnalyticsEvent.EventAction.Selected);
        event.setTarget(AnalyticsEvent.EventTarget.Link);
        event.addParam(AnalyticsEvent.EventParam.Value, "Contact Us");
        analyticsTracker.track(event.build());

        // A null subject is stored as is, so Contact Us sends no fixed subject. The dialog title
        // is whatever the label currently shows.
        showFeedbackDialog(contactUs.getText().toString(), null, "Contact Us");
    }

    /**
     * <report_copyright> Handle click event of the link.
     */
    public void onReportCopyrightClicked() {
        AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
        event.setCategory(AnalyticsEvent.EventCategory.About);
        event.setAction(AnalyticsEvent.EventAction.Selected);
        event.setTarget(AnalyticsEvent.EventTarget.Link);
        event.addParam(AnalyticsEvent.EventParam.Value, "Copyright Issue");
        analyticsTracker.track(event.build());

        showFeedbackDialog(reportCopyright.getText().toString(), getString(R.string.subject_copyright_issue), "Copyright Issue");
    }

    /**
     * <close_button> Dismisses the dialog on close button click, or throws the
     * test exception when the hidden trigger is armed.
     */
    public void onCloseButtonClicked() {
        // The state is reset before throwing, so the trigger fires once and the count starts again
        // at zero. The dialog is not dismissed on this path.
        if (brandTriggerArmed) {
            brandTriggerArmed = false;
            clickCount = 0;
            throw new RuntimeException(getString(R.string.debug_thrown_exception));
        }
        dismiss();
    }

    /**
     * Handle click event of the website link.
     */
    public void onVTLinkClicked() {
        AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
        event.setCategory(AnalyticsEvent.EventCategory.About);
        event.setAction(AnalyticsEvent.EventAction.Selected);
        event.setTarget(AnalyticsEvent.EventTarget.Link);
        event.addParam(AnalyticsEvent.EventParam.Value, "Acme Learning");
        analyticsTracker.track(event.build());
    }

    /**
     * <share_to_friends> Redirects to the {@link ShareToFriendsActivity}
     */
    public void onShareToFriendsClicked() {
        Activity activity = getActivity();
        // With no attached activity the click does nothing; the dialog is neither dismissed nor
        // replaced.
        if (activity != null) {
            dismiss();
            startActivity(new Intent(activity, ShareToFriendsActivity.class));
        }
    }

    /**
     * <device_brand> Handle click event of the device brand.
     * Counts the taps used to arm the hidden test exception.
     */
    public void onDeviceBrandClicked() {
        // The count is unbounded and is checked only on long press, never here.
        clickCount++;
        Log2.debug("clicked brand: %d", clickCount);
    }

    /**
     * <device_brand> Handle long click event of the device brand.
     * Clears the hidden trigger when it is armed; otherwise arms it once the device brand
     * has been tapped at least 10 times, so that the close button throws a test exception.
     *
     * @return always true, the long click is consumed
     */
    public boolean onDeviceBrandLongClicked() {
        Log2.debug("long pressed brand %d", clickCount);
        // Clearing is checked before arming, so a long press while armed always disarms, whatever
        // the count.
        if (brandTriggerArmed) {
            Log2.debug("clear trigger");
            brandTriggerArmed = false;
            clickCount = 0;
            deviceBrand.setTextColor(Color.BLACK);
            // Rewriting the saved text restores the label after the colour change.
            deviceBrand.setText(deviceInfo);
        } else if (clickCount >= 10) {
            Log2.debug("setup trigger");
            deviceBrand.setTextColor(Color.RED);
            brandTriggerArmed = true;
            deviceBrand.setText(deviceInfo);
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Track about dialog view
        AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
        event.setCategory(AnalyticsEvent.EventCategory.About);
        event.setAction(AnalyticsEvent.EventAction.View);
        analyticsTracker.track(event.build());

        // A retained instance is not recreated on configuration
        // change, so the view event above is tracked only once and deviceInfo survives.
        setStyle(STYLE_NORMAL, R.style.vt_dialog);
        setRetainInstance(true);
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The window feature must be requested before the content is inflated; the icon drawable
        // itself is set in onStart.
        getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);
        View view = inflater.inflate(R.layout.dialog_about, container);
        // Binding must happen before deviceBrand and the link labels are used below.
        butterKnifeUnbinder = ButterKnife.bind(this, view);

        Map deviceInfoMap = AlertHelper.getDeviceInfo(getContext());
        String version = AlertHelper.getVersionName(getContext());
        // Kept in a field so the long-press handler can restore the label text. It is formatted
        // from manufacturer, model, release, resolution and screen density, with " <release>"
        // appended.
        deviceInfo = getString(R.string.label_device_info, deviceInfoMap.get("Manufacturer"), deviceInfoMap.get("Model"), deviceInfoMap.get("Release"),
                deviceInfoMap.get("Resolution"), getResources().getDisplayMetrics().density) + String.format(" <%s>", "release");
        deviceBrand.setText(deviceInfo);

        // The title combines the app name with the installed version name.
        getDialog().setTitle(getString(R.string.title_about, getString(R.string.app_name), version));
        setupLinkStyles();

        return view;
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        setMaxWidth(R.dimen.max_dialog_fragment_width_large);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        int color = ContextCompat.getColor(getContext(), R.color.DialogTitleText);
        Drawable logo = BitmapUtils.getColoredSvgDrawable(getContext(), color, "vt_icon_white.svg", 96);
        // The icon is tinted with the title text colour at size 96. It is set before
        // super.onStart(), which shows the dialog.
        getDialog().setFeatureDrawable(Window.FEATURE_LEFT_ICON, logo);
        super.onStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        // Unbind clears the bound view fields and their listeners. A second call throws
        // IllegalStateException, so it must run exactly once per onCreateView.
        butterKnifeUnbinder.unbind();

        // A retained dialog drops its dismiss message before its view is destroyed.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
