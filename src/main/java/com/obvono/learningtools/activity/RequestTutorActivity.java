/*
 * Collects a name, email, phone number and zip code for a tutor request, checks them, and sends
 * them through the injected TutorRequestManager, whose result returns as a SuccessEvent or
 * FailureEvent on the event bus. onCreate binds the views, injects dependencies and registers on
 * the bus, and onDestroy unregisters. onStart fills the form once from the saved profile or the
 * session user and focuses the first empty field. submitRequest checks connectivity, the tutor id
 * and each field before it builds the body and shows progress. On success the typed values are
 * saved as the profile and a thank-you screen opens, and a location button can fill the zip code
 * from the last known location once the location permission is granted.
 */
package com.obvono.learningtools.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.obvono.common.control.EditTextValidate;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import unnamed.ActivityModule;
import unnamed.AnalyticsEvent;
import unnamed.AlertHelper;
import unnamed.AppComponentProvider;
import unnamed.ConnectivityHelper;
import unnamed.EventBusHelper;
import unnamed.FormValidator;
import unnamed.ProfileManager;
import unnamed.Session;
import unnamed.SpanFormatter;
import unnamed.TutorRequestBody;
import unnamed.TutorRequestManager;
import unnamed.User;
import unnamed.Log2;

/**
 * Send information on finding a tutor.
 */
public class RequestTutorActivity extends VTActivity implements AppComponentProvider {

    // Set by the activity component on injection.
    @Inject public TutorRequestManager tutorRequestManager;
    /**
     * Used both to prefill the form and to store the typed values after a successful request.
     */
    @Inject public ProfileManager profileManager;
    /**
     * Registers this activity for the Subscribe handlers below; its register and unregister calls
     * pair in onCreate and onDestroy.
     */
    @Inject public EventBusHelper busRegistrar;

    /**
     * Intent extra keys read in onCreate; callers must put long values under these names.
     */
    public static String tutorIdExtra = "tutorId";
    public static String subjectIdExtra = "subjectId";

    /**
     * 0 when the extra is absent, and submitRequest refuses to send while it is 0.
     */
    public long tutorId;
    /**
     * Sent as is, including 0 when the extra is absent; unlike tutorId it is never checked.
     */
    public long subjectId;
    /**
     * Assigned by RequestTutorActivity_ViewBinding during ButterKnife.bind in onCreate, and null
     * again after unbind.
     */
    public EditTextValidate nameEdit;
    public EditTextValidate emailEdit;
    public EditTextValidate phoneEdit;
    public EditTextValidate zipCodeEdit;
    public TextView termsLinksTextView;
    public CheckBox termsAgreeCheckbox;
    /** Set by the first start's fill, so a later start keeps what the user typed. */
    public boolean formFilled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(AnalyticsEvent.EventCategory.TutorRequest);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_tutor);
        // Must come after setContentView, so the ids exist in the tree, and before phoneEdit and
        // termsLinksTextView are used below, since the binding fills them.
        ButterKnife.bind(RequestTutorActivity.this);

        // Fills the @Inject fields; it must run before the next line, which uses busRegistrar.
        LearningToolsApplication.getInstance().getAppComponent().plus(new ActivityModule(this)).inject(this);
        // From here on, success and failure events reach the onEvent methods on the main thread.
        busRegistrar.register(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // A missing extra gives 0, which submitRequest treats as having no tutor to request.
        tutorId = getIntent().getLongExtra(tutorIdExtra, 0);
        subjectId = getIntent().getLongExtra(subjectIdExtra, 0);

        resetActionBar();
        setTitleImage("find_a_tutor.svg");
        setPageTitle(R.string.title_request_tutoring_info);

        final ImageView logo = findViewById(R.id.media_logo);
        // The null check lets a layout without the logo skip the tint.
        if (logo != null) {
            logo.setColorFilter(ContextCompat.getColor(RequestTutorActivity.this, R.color.TutorAlternateTitleText),
                    PorterDuff.Mode.MULTIPLY);
        }

        // Applied to the location target so its text renders with this asset font; the asset is
        // loaded again on every onCreate.
        final Typeface font = Typeface.createFromAsset(getAssets(),
                "fonts/" + "fontawesome-webfont.ttf");
        final TextView location = findViewById(R.id.location_target);
        if (location != null) {
            location.setTypeface(font);
        }

        // Reformats the phone number as the user types.
        phoneEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        nameEdit.setToolTip(getString(R.string.required_name));
        phoneEdit.setToolTip(getString(R.string.profile_error_phone_number));
        zipCodeEdit.setToolTip(getString(R.string.profile_error_zip_code_not_valid));

        // FROM_HTML_MODE_LEGACY exists only from API 24; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            termsLinksTextView.setText(Html.fromHtml(
                    "<a href=\"https://www.study-app.example/terms-of-use\">Terms of Use</a>.",
                    Html.FROM_HTML_MODE_LEGACY));
        } else {
            termsLinksTextView.setText(Html.fromHtml(
                    "<a href=\"https://www.study-app.example/terms-of-use\">Terms of Use</a>."));
        }
        // Without a link movement method the link would be drawn but would not respond to taps.
        termsLinksTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        // Stops bus events from reaching this activity once it is being destroyed.
        busRegistrar.unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TutorRequestManager.SuccessEvent event) {
        // Closes the progress that submitRequest showed before it shows the toast and navigates
        // away.
        dismissProgressDialog();

        final AnalyticsEvent.Builder analytics = new AnalyticsEvent.Builder();
        analytics.setCategory(AnalyticsEvent.EventCategory.TutorRequest);
        analytics.setAction(AnalyticsEvent.EventAction.Submit);
        analytics.setResult(AnalyticsEvent.EventResult.Success);
        eventTracker.track(analytics.build());

        AlertHelper.showToast(null, this, getString(R.string.toast_lead_gen_success), Toast.LENGTH_SHORT);
        // Reads the fields at the moment of success, so the stored profile matches what the form
        // holds then.
        saveProfile();
        openThankYou();
        // The thank-you activity is started first, and this form is then finished so that it is
        // removed from the back stack.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TutorRequestManager.FailureEvent event) {
        // The same message is tracked as the analytics error, logged, and shown as the alert body.
        final String message = event.message;
        final AnalyticsEvent.Builder analytics = new AnalyticsEvent.Builder();
        analytics.setCategory(AnalyticsEvent.EventCategory.TutorRequest);
        analytics.setAction(AnalyticsEvent.EventAction.Submit);
        analytics.setErrorMessage(message);
        eventTracker.track(analytics.build());
        Log2.error(message);
        dismissProgressDialog();
        // Unlike on success, the activity stays open so that the user can correct the form and
        // send again.
        AlertHelper.showAlert(this, getString(R.string.title_request_tutoring_info), message, false);
    }

    /**
     * Runs on every start. The first start fills the fields with the stored profile values, or
     * session values when no profile exists; a later start, such as a return from the dialer or
     * the home screen, keeps what the user typed.
     */
    @Override
    public void onStart() {
        super.onStart();
        // formFilled resets only with a new instance of the activity, so returning to the same
        // instance never overwrites what the user typed.
        if (!formFilled) {
            formFilled = true;
            fillFormFromProfile();
        }
        // Runs on every start, including returns, so focus lands on the first field that is still
        // empty.
        focusFirstInvalidField();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final void fillFormFromProfile() {
        // With a profile all four fields are overwritten, whatever the stored values are;
        // otherwise only name and email can be set, and phone and zip code stay as they are.
        if (profileManager.hasProfile()) {
            nameEdit.setText(profileManager.getName());
            emailEdit.setText(profileManager.getEmail());
            phoneEdit.setText(profileManager.getPhone());
            zipCodeEdit.setText(profileManager.getZipCode());
        } else {
            User user = Session.getCurrentUser();
            // A missing or guest user leaves the form unchanged.
            if (user != null && !user.isGuest()) {
                nameEdit.setText(SpanFormatter.fullName(user.getFirstName(), user.getLastName()));
                emailEdit.setText(user.getEmail());
            }
        }
    }

    public final void saveProfile() {
        // The two empty strings fill profile slots that this form does not collect.
        profileManager.save(nameEdit.getText().toString(), "",
                emailEdit.getText().toString(), phoneEdit.getText().toString(),
                zipCodeEdit.getText().toString(), "");
    }

    public final void focusFirstInvalidField() {

        // The values are trimmed, so a field holding only spaces counts as empty.
        final String nameText = nameEdit.getText().toString().trim();
        final String phoneText = phoneEdit.getText().toString().trim();
        final String emailText = emailEdit.getText().toString().trim();
        final String zipCodeText = zipCodeEdit.getText().toString().trim();

        // The first empty field in the order name, email, phone, zip code wins. For example, with
        // the name filled and both email and zip code blank, focus goes to email; -1 means every
        // field has text, and focus is left alone. Only emptiness is checked here, not validity.
        final int focusId;
        if (nameText.isEmpty()) {
            focusId = R.id.name;
        } else if (emailText.isEmpty()) {
            focusId = R.id.email;
        } else if (phoneText.isEmpty()) {
            focusId = R.id.phone;
        } else if (zipCodeText.isEmpty()) {
            focusId = R.id.zip_code;
        } else {
            focusId = -1;
        }

        if (focusId != -1) {
            TextView found = findViewById(focusId);
            if (found != null) {
                // Making the view focusable in touch mode lets requestFocus take effect while the
                // device is in touch mode.
                found.setFocusableInTouchMode(true);
                found.requestFocus();
            }
        }
    }

    public final void openThankYou() {
        startActivity(new Intent(this, ThankYouActivity.class));
    }

    /**
     * Request code 1 ties this method to the request below: once the permission result reaches
     * EasyPermissions and the permission is granted, this method runs again, and hasPermissions is
     * then true.
     */
    @AfterPermissionGranted(1)
    private void requestLocation() {
        final String[] perms = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION
        };
        if (EasyPermissions.hasPermissions(this, perms)) {
            fillZipFromLocation();
        } else {
            // Asks for fine location with the rationale message; a denial leaves the zip code
            // untouched.
            EasyPermissions.requestPermissions(this, getString(R.string.message_allow_location),
                    1, perms);
        }
    }

    /**
     * Uses the last known location rather than requesting a fresh fix. The analytics event is
     * tracked whether or not a zip code is found. The geocoder's lookup may wait on the network,
     * so it runs on its own thread, and the zip code and any message are shown on the main thread.
     */
    public final void fillZipFromLocation() {
        // Null when no location has been recorded; that case is handled on the worker thread
        // below.
        final Location here = LearningToolsApplication.getInstance().getLastLocation();

        final AnalyticsEvent.Builder analytics = new AnalyticsEvent.Builder();
        analytics.setCategory(AnalyticsEvent.EventCategory.TutorRequest);
        analytics.setAction(AnalyticsEvent.EventAction.Selected);
        analytics.setTarget(AnalyticsEvent.EventTarget.Location);
        eventTracker.track(analytics.build());

        // A plain thread not tied to the activity's lifecycle; all UI work goes back through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String errorMessage = null;
                if (here == null) {
                    // A device whose manufacturer string contains the checked word gets a separate
                    // no-location message.
                    errorMessage = Build.MANUFACTURER.toLowerCase().contains("genymotion") ?
                            getString(R.string.error_no_location_emulator) :
                            getString(R.string.error_no_location);
                } else {
                    final Geocoder geoCoder = new Geocoder(RequestTutorActivity.this, Locale.getDefault());
                    try {
                        // Asks for at most one address, but the loop below handles a list of any
                        // length.
                        final List<Address> addresses = geoCoder.getFromLocation(here.getLatitude(), here.getLongitude(), 1);
                        if (addresses != null) {
                            boolean foundZipCode = false;
                            for (Address address : addresses) {
                                if (address.getPostalCode() != null &&
                                        address.getPostalCode().matches("-?\\d+(\\.\\d+)?")) {
                                    foundZipCode = true;
                                    final String zipCode = address.getPostalCode();
                                    // zipCode is a final local so the UI runnable can capture it,
                                    // and the break stops at the first matching address.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            zipCodeEdit.setText(zipCode);
                                        }
                                    });
                                    break;
                                }
                            }
                            // An empty address list also ends here and gives the no-zip-code
                            // message.
                            if (!foundZipCode) {
                                errorMessage = getString(R.string.error_no_zip_code);
                            }
                        } else {
                            errorMessage = getString(R.string.error_no_addresses);
                        }
                    } catch (IOException ioException) {
                        // A geocoder failure, for example with no network; its message is placed
                        // into the shown text.
                        errorMessage = getString(R.string.error_location_failure, ioException.getLocalizedMessage());
                    }
                }

                // Copied to a final local so the runnable can capture it; null means success, and
                // then nothing is shown.
                final String message = errorMessage;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) {
                            Log2.error(message);
                            final View sourceView = findViewById(R.id.entry_zone);
                            if (sourceView != null) {
                                int left = sourceView.getLeft();
                                // The toast is anchored at the left edge and bottom of entry_zone,
                                // using the view's position within its parent. For example, left
                                // 16, top 200 and height 120 place the toast at x 16, y 320.
                                int bottom = sourceView.getTop() + sourceView.getHeight();

                                final Toast toast = Toast.makeText(RequestTutorActivity.this, message,
                                        Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP | Gravity.LEFT, left, bottom);
                                toast.show();
                            } else {
                                // Without entry_zone in the layout, the toast uses its default
                                // position.
                                Toast.makeText(RequestTutorActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Copies the field text without trimming or checking; submitRequest calls this only after
     * every check passes.
     */
    public final TutorRequestBody buildRequest() {
        final TutorRequestBody body = new TutorRequestBody();
        body.setName(nameEdit.getText().toString());
        body.setSubjectId(subjectId);
        body.setEmail(emailEdit.getText().toString());
        body.setPhone(phoneEdit.getText().toString());
        body.setZipCode(zipCodeEdit.getText().toString());
        body.setTutorId(tutorId);
        return body;
    }

    public void locationClicked() {
        requestLocation();
    }

    public void onSubmitRequestClicked() {
        submitRequest();
    }

    public void callTutoringClicked() {
        callTutoring(AnalyticsEvent.EventCategory.TutorRequest);
    }

    /**
     * Connectivity and tutor id are checked first and each ends the call with its own dialog;
     * field errors instead pile up into one message, so the user sees them all at once.
     */
    public final void submitRequest() {
        // -1 means there is no field to focus. The value is passed through each validateField call
        // and replaced by its return, and the error dialog focuses whatever id it holds at the
        // end.
        int errorFocusId = -1;

        if (!ConnectivityHelper.isConnected(this)) {
            ConnectivityHelper.showNoConnectionDialog(this, false);
            return;
        }

        if (tutorId == 0) {
            AlertHelper.showAlert(this, getString(R.string.title_request_tutoring_info),
                    getString(R.string.error_no_tutor_to_request), false);
            return;
        }

        StringBuilder errors = new StringBuilder();

        // The order here is name, phone, email, zip code, which differs from
        // focusFirstInvalidField, where email is checked before phone.
        errorFocusId = FormValidator.validateField(errors, nameEdit,
                R.string.required_name, errorFocusId);

        errorFocusId = FormValidator.validateField(errors, phoneEdit,
                R.string.profile_error_phone_number, errorFocusId);

        errorFocusId = FormValidator.validateField(errors, emailEdit,
                R.string.profile_error_email_optional_not_valid, errorFocusId);

        errorFocusId = FormValidator.validateField(errors, zipCodeEdit,
                R.string.profile_error_zip_code_not_valid, errorFocusId);

        // The checkbox has no field to focus, so it adds only text and leaves errorFocusId as it
        // is.
        if (!termsAgreeCheckbox.isChecked()) {
            errors.append('\n');
            errors.append(getString(R.string.message_tou_not_checked));
        }

        if (errors.length() != 0) {
            errors.deleteCharAt(0); // remove first newline
            // Copied to a final local so the dialog's click listener can capture it.
            final int targetId = errorFocusId;

            final AlertDialog.Builder builder = new AlertDialog.Builder(RequestTutorActivity.this);
            builder.setTitle(getString(R.string.title_request_tutoring_info));
            // Not cancelable, so the dialog closes only through the Close button, which then moves
            // focus to the field held in targetId.
            builder.setCancelable(false)
                    .setPositiveButton(getString(R.string.button_close),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    if (targetId != -1) {
                                        final TextView view = findViewById(targetId);
                                        if (view != null) {
                                            view.setFocusableInTouchMode(true);
                                            view.requestFocus();
                                        }
                                    }
                                }
                            });

            final AlertDialog alert = builder.create();
            // The error text is set on a view inflated from dialog_wrap_text instead of through
            // setMessage.
            final View dialogView = alert.getLayoutInflater().inflate(R.layout.dialog_wrap_text, null);
            final TextView errorsText = dialogView.findViewById(R.id.wrap_text);
            errorsText.setText(errors.toString());
            alert.setView(dialogView);
            alert.show();

            // Tracked after the dialog is shown, with the same text the dialog shows.
            final AnalyticsEvent.Builder analytics = new AnalyticsEvent.Builder();
            analytics.setCategory(AnalyticsEvent.EventCategory.TutorRequest);
            analytics.setAction(AnalyticsEvent.EventAction.Submit);
            analytics.setErrorMessage(errors.toString());
            eventTracker.track(analytics.build());
        } else {
            final TutorRequestBody toSubmit = buildRequest();
            // The progress stays up until the success or failure handler dismisses it.
            showProgress(R.string.progress_submit_request);
            // Nothing is returned here; the outcome arrives only as a bus event to the onEvent
            // methods.
            tutorRequestManager.requestTutor(tutorId, toSubmit);

        }
    }
}
