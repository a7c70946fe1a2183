/*
 * Shows an editable profile form with first name, last name, email and password, and reports the
 * user's choice back through numbered result codes. onCreate reads starting values from the
 * arguments, onCreateView copies them into the fields, and each onResume fills any field still
 * empty from the signed-in Session user. Each button ends the dialog with a code: cancel gives
 * Activity.RESULT_CANCELED, refresh gives 1 and sign-in gives 2. A save that passes validation
 * gives 3, with the trimmed values in a Bundle. deliverResult hands each code to the attached
 * activity when it implements ResultListener, and otherwise to the target fragment's
 * onActivityResult.
 */
package com.obvono.learningtools.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvono.common.control.EditTextValidate;
import com.obvono.learningtools.R;

import unnamed.AnalyticsEvent;
import unnamed.BaseDialog;
import unnamed.BitmapUtils;
import unnamed.Session;
import unnamed.SpanFormatter;
import unnamed.User;

public class ProfileDialog extends BaseDialog {

    /**
     * Callback for the dialog's outcome; data is null for every code except the save result 3.
     */
    public interface ResultListener {
        void onResult(int resultCode, Bundle data);
    }

    //region Fields
    public String initialFirstName;
    public String initialLastName;
    public String initialEmail;
    /**
     * Set in onAttach only when the activity implements ResultListener; while it is null, results
     * go to the target fragment instead.
     */
    public ResultListener resultListener;
    public Unbinder unbinder;

    public EditTextValidate firstName;
    public EditTextValidate lastName;
    public EditTextValidate email;
    public EditTextValidate password;
    //endregion

    public final void deliverResult(int resultCode, Bundle data) {
        // The Intent is used only on the target-fragment path; a listener receives the raw Bundle,
        // which may be null. With no listener and no target fragment the result is dropped.
        Intent intent = new Intent();
        if (data != null) intent.putExtras(data);
        if (resultListener != null) {
            resultListener.onResult(resultCode, data);
        } else if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
        }
    }

    public final void sendResult(int resultCode) {
        deliverResult(resultCode, null);
    }

    /** {@inheritDoc} */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement ResultListener leaves the field unchanged, so the
        // target-fragment path is taken.
        if (activity instanceof ResultListener) {
            resultListener = (ResultListener) activity;
        }
    }

    public void onCancelClicked() {
        sendResult(Activity.RESULT_CANCELED);
        dismiss();
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
        event.setCategory(AnalyticsEvent.EventCategory.Profile);
        event.setAction(AnalyticsEvent.EventAction.View);
        analyticsTracker.track(event.build());
        setStyle(STYLE_NORMAL, R.style.vt_dialog);
        // Retaining the instance keeps the initial values and the listener across configuration
        // changes, and the view event above is tracked only once.
        setRetainInstance(true);

        Bundle args = getArguments();
        // Without arguments the initial fields stay null, onCreateView leaves the inputs
        // untouched, and populateFromSession fills them.
        if (args != null) {
            initialFirstName = args.getString("firstName");
            initialLastName = args.getString("lastName");
            initialEmail = args.getString("email");
        }
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);
        View view = inflater.inflate(R.layout.dialog_my_profile, container);
        unbinder = ButterKnife.bind(this, view);

        getDialog().setTitle(R.string.profile_title);

        if (initialFirstName != null) {
            firstName.setText(initialFirstName);
        }
        if (initialLastName != null) {
            lastName.setText(initialLastName);
        }
        if (initialEmail != null) {
            email.setText(initialEmail);
        }

        return view;
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroyView() {
        unbinder.unbind();

        // A retained dialog drops its dismiss message before its view is destroyed.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public void onRefreshClicked() {
        sendResult(1);
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, after onCreateView has set the argument values. Session data
        // therefore only fills gaps and never overwrites what the arguments supplied or what the
        // user typed.
        populateFromSession();
    }

    /** Fills the fields that are still empty from the signed-in user. */
    public void populateFromSession() {
        User user = Session.getCurrentUser();
        // With no signed-in user, the fields are left as they are.
        if (user == null) return;
        if (firstName.length() == 0) firstName.setText(user.getFirstName());
        if (lastName.length() == 0) lastName.setText(user.getLastName());
        if (email.length() == 0) email.setText(user.getEmail());
    }

    public void onSaveClicked() {
        StringBuilder builder = new StringBuilder();
        String firstNameValue = firstName.getText().toString().trim();
        String lastNameValue = lastName.getText().toString().trim();
        String emailValue = email.getText().toString().trim();
        String passwordValue = password.getText().toString().trim();

        // Each failing check overwrites focus, so the last invalid field wins: with both first
        // name and email invalid, focus goes to email. A password error adds a line but sets no
        // focus.
        EditText focus = null;

        if (!firstName.isValid()) {
            builder.append(getString(R.string.profile_error_first_name_required)).append('\n');
            focus = firstName;
        }

        if (!lastName.isValid()) {
            builder.append(getString(R.string.profile_error_last_name_required)).append('\n');
            focus = lastName;
        }

        if (!email.isValid()) {
            builder.append(getString(R.string.profile_error_email_not_valid)).append('\n');
            focus = email;
        }

        // An empty password is allowed; a non-empty one must pass validation
        if (!SpanFormatter.isNullOrEmpty(passwordValue) && !password.isValid()) {
            // Passes 8 as the format argument of the password message.
            builder.append(getString(R.string.password_length_invalid, 8)).append('\n');
        }

        final EditText focusTarget = focus;
        // Any appended line means at least one check failed; the form then stays open and no
        // result is delivered.
        if (builder.length() != 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle(getString(R.string.profile_title));
            alert.setCancelable(false)
                    .setIcon(R.mipmap.ic_launcher)
                    .setPositiveButton(getString(R.string.button_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (focusTarget != null) {
                                // Making the field focusable in touch mode lets requestFocus take
                                // effect while the user is touching the screen.
                                focusTarget.setFocusableInTouchMode(true);
                                focusTarget.requestFocus();
                            }
                        }
                    });

            AlertDialog dialog = alert.create();
            View alertContent = dialog.getLayoutInflater().inflate(R.layout.dialog_wrap_text, null);
            TextView text = alertContent.findViewById(R.id.wrap_text);
            text.setText(builder.toString());
            dialog.setView(alertContent);
            dialog.show();
        } else {
            Bundle result = new Bundle();
            result.putString("firstName", firstNameValue);
            result.putString("lastName", lastNameValue);
            result.putString("email", emailValue);
            result.putString("password", passwordValue);
            // Code 3 carries the trimmed values, including an empty password when none was typed.
            deliverResult(3, result);

            dismiss();
        }
    }

    public void onSignInClicked() {
        sendResult(2);
        dismiss();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        int color = ContextCompat.getColor(getContext(), R.color.DialogTitleText);
        Drawable logo = BitmapUtils.getColoredSvgDrawable(getContext(), color, "profile.svg", 96);
        getDialog().setFeatureDrawable(Window.FEATURE_LEFT_ICON, logo);
        super.onStart();
    }
}
