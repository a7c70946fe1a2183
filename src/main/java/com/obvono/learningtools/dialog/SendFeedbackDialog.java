/*
 * Collects a sender address, subject and message and posts them through the injected API client,
 * recording view, success and error analytics events. Arguments read in onCreate set the title, a
 * prefilled sender and an analytics value. A non-empty "staticSubject" argument shows a fixed
 * subject text. Otherwise the spinner is filled from the subject loader, whose loaded or failed
 * event arrives over the event bus and re-enables the send button. The send click validates the
 * form and checks for an auth token before calling sendFeedback. The event bus registration and
 * view bindings made in onCreateView are released in onDestroyView, and the instance is retained
 * across configuration changes so its fields survive.
 */
package com.obvono.learningtools.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvono.common.control.EditTextValidate;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AnalyticsEvent;
import unnamed.AuthSession;
import unnamed.AlertHelper;
import unnamed.FeedbackSubject;
import unnamed.FeedbackSubjectLoader;
import unnamed.BitmapUtils;
import unnamed.ActivityModule;
import unnamed.ListUtils;
import unnamed.BaseDialog;
import unnamed.SpanFormatter;
import unnamed.Log2;
import unnamed.EventBusHelper;
import unnamed.ApiClient;
import unnamed.AppComponentProvider;

/**
 * A dialog for sending feedback.
 */
public class SendFeedbackDialog extends BaseDialog implements AppComponentProvider {
  public Unbinder unbinder;

  public EditTextValidate fromText;

  public TextView subjectText;

  public EditText messageText;

  public Spinner subjectSpinner;

  public Button sendButton;

  @Inject
  public ApiClient feedbackService;
  @Inject
  public EventBusHelper eventBus;
  @Inject
  public FeedbackSubjectLoader subjectLoader;

  /**
   * The form values below are copied from the views by onSendFeedbackClicked just before
   * validation, and sendFeedback reads them, so the two must run in that order.
   */
  public String fromAddress;
  public String message;
  public String subject;
  public String title;
  /**
   * Spinner entries. Because the instance is retained, this list can outlive a view and is reused
   * by the failed-load handler.
   */
  public List<String> subjects;
  /**
   * Reassigned from the arguments in onCreateView; when non-empty it takes priority over the
   * spinner in getSubject, and the spinner is hidden.
   */
  public String staticSubject = null;
  public String analyticValue;

  /**
   * Returns the trimmed fixed subject when one was given, otherwise the trimmed text of the
   * spinner's selected entry. The spinner path needs an adapter, which the event handlers install
   * before they enable the send button.
   */
  public final String getSubject() {
    if (!SpanFormatter.isNullOrEmpty(staticSubject)) {
      return staticSubject.trim();
    } else {
      return subjectSpinner.getSelectedItem().toString().trim();
    }
  }

  /**
   * Falls back to the subject_empty string when the captured subject is null or empty. The toast
   * and dismiss below run right after the request is issued, without waiting for either callback,
   * so the confirmation does not depend on the outcome.
   */
  public final void sendFeedback() {
    String feedbackSubject = SpanFormatter.isNullOrEmpty(subject) ?
        getString(R.string.subject_empty) :
        subject;

    // Call the API asynchronously and log the result.
    feedbackService.sendFeedback(
        feedbackSubject, message, fromAddress,
        new ApiClient.SuccessCallback<Void>() {
          @Override
          public void onSuccess(Void result) {
            Log2.debug("Feedback call successful");
            AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
            builder.setCategory(AnalyticsEvent.EventCategory.SendFeedback);
            builder.setAction(AnalyticsEvent.EventAction.Submit);
            builder.addParam(AnalyticsEvent.EventParam.Value, analyticValue);
            builder.setResult(AnalyticsEvent.EventResult.Success);
            analyticsTracker.track(builder.build());
          }},
        new ApiClient.ErrorCallback() {
          @Override
          public void onUnauthorized() {
            Log2.warn("Unauthorized.  Feedback not sent.");
          }

          @Override
          public void onError(String error) {
            // Same event as the success path, but it carries the error text instead of a success
            // result.
            AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
            builder.setCategory(AnalyticsEvent.EventCategory.SendFeedback);
            builder.setAction(AnalyticsEvent.EventAction.Submit);
            builder.addParam(AnalyticsEvent.EventParam.Value, analyticValue);
            builder.setErrorMessage(error);
            analyticsTracker.track(builder.build());
          }
        });


    AlertHelper.showToast(null, getContext(), getString(R.string.toast_feedback_submitted), Toast.LENGTH_LONG);
    dismiss();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining the instance keeps title, subjects and the other fields across configuration
    // changes, while the views are rebuilt.
    setStyle(STYLE_NORMAL, R.style.vt_dialog);
    setRetainInstance(true);

    // Missing arguments leave title, fromAddress and analyticValue null, which onCreateView
    // handles by using the default title and leaving the sender field empty.
    if (getArguments() != null) {
      title = getArguments().getString("title");
      fromAddress = getArguments().getString("from");
      analyticValue = getArguments().getString("analyticValue");
    }
    AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
    builder.setCategory(AnalyticsEvent.EventCategory.SendFeedback);
    builder.setAction(AnalyticsEvent.EventAction.View);
    builder.addParam(AnalyticsEvent.EventParam.Value, analyticValue);
    analyticsTracker.track(builder.build());

    // Injection supplies the API client, event bus and subject loader that onCreateView relies on.
    LearningToolsApplication.getInstance().getAppComponent()
        .plus(new ActivityModule(getActivity())).inject(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Requesting the left-icon feature here, before the content is built, is what lets onStart
    // install the icon drawable.
    getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);

    View view = inflater.inflate(R.layout.dialog_send_feedback, container);

    unbinder = ButterKnife.bind(this, view);
    // Registered before subjectLoader.load is called below, so the loader's result events reach
    // this dialog; onDestroyView unregisters it.
    eventBus.register(this);

    if (title == null) {
      getDialog().setTitle(R.string.title_activity_send_feedback);
    } else {
      getDialog().setTitle(title);
    }

    if (fromAddress != null) {
      fromText.setText(fromAddress);
    }

    messageText.setFocusableInTouchMode(true);
    messageText.requestFocus();

    // We need to load the subjects only if staticSubject is not set.
    // Otherwise, we pre-populate the subject with the staticSubject.
    staticSubject = getStringArgument("staticSubject");

    // Example: a staticSubject of "  Billing " shows "Billing" in the text view, leaves the send
    // button enabled and skips the loader entirely.
    if(!SpanFormatter.isNullOrEmpty(staticSubject)) {
      subjectText.setText(staticSubject.trim());
      subjectText.setVisibility(View.VISIBLE);
      subjectSpinner.setVisibility(View.GONE);
    } else {
      // Disable the send button until after the subjects list has loaded.
      sendButton.setEnabled(false);
      subjectText.setVisibility(View.GONE);
      subjectSpinner.setVisibility(View.VISIBLE);
      // The progress dialog shown here is hidden by whichever of the two onEvent handlers receives
      // the result.
      showProgressDialog(R.string.progress_loading);
      subjectLoader.load(this);
    }

    return view;
  }

  @Override
  public void onStart() {
    // Icon
    Drawable icon = BitmapUtils.getColoredSvgDrawable(getContext(),
        ContextCompat.getColor(getContext(), R.color.DialogTitleText),
        "vt_icon_white.svg",
        96);
    // Set before super.onStart, which shows the dialog, so the icon is in place when it appears.
    getDialog().setFeatureDrawable(Window.FEATURE_LEFT_ICON, icon);

    super.onStart();
  }

  @Override
  public void onDestroyView() {
    // Pairs with the register call in onCreateView, so each view recreated on the retained
    // instance registers exactly once.
    eventBus.unregister(this);
    unbinder.unbind();

    // Clear the dismiss message of a retained dialog.
    if (getDialog() != null && getRetainInstance()) {
      // Without this, tearing down the view would let the Dialog send its dismiss message and
      // close the retained fragment after a configuration change.
      getDialog().setDismissMessage(null);
    }

    super.onDestroyView();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FeedbackSubjectLoader.LoadedEvent event) {
    // The loader was handed this dialog in load(this), and isFor lets the dialog ignore results
    // meant for another requester.
    if (event.isFor(this)) {
      hideProgressDialog();

      // Each FeedbackSubject is reduced to its name, so the spinner shows names only.
      subjects = ListUtils.map(event.subjects, new ListUtils.Mapper<FeedbackSubject, String>() {
        @Override
        public String apply(FeedbackSubject object) {
          return object.getName();
        }
      });

      // An empty result still yields one entry, the general feedback subject, so the spinner has
      // an item to select once the button is enabled.
      if (subjects.size() < 1) {
        subjects.add(getString(R.string.subject_general_feedback));
      }

      ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getContext(),
          R.layout.spinner_simple, subjects);
      mAdapter.setDropDownViewResource(R.layout.spinner_simple_dropdown);
      subjectSpinner.setAdapter(mAdapter);

      // We enable the send button now that loading has finished.
      sendButton.setEnabled(true);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FeedbackSubjectLoader.FailedEvent event) {
    if (event.isFor(this)) {
      // Any subjects already in the list are kept, and the general feedback entry is added after
      // them unless the retained list has it already.
      if (subjects == null) {
        subjects = new ArrayList<>();
      }
      // Example: with null subjects the list becomes [general feedback]; a retained [Math, Art]
      // becomes [Math, Art, general feedback], and a second failure adds nothing.
      if (!subjects.contains(getString(R.string.subject_general_feedback))) {
        subjects.add(getString(R.string.subject_general_feedback));
      }
      ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getContext(),
          R.layout.spinner_simple, subjects);
      mAdapter.setDropDownViewResource(R.layout.spinner_simple_dropdown);
      subjectSpinner.setAdapter(mAdapter);

      // We enable the send button now that loading has finished with an error.
      sendButton.setEnabled(true);
      hideProgressDialog();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Applied on every resume, so the width cap holds after the dialog is recreated.
    setMaxWidth(R.dimen.max_dialog_fragment_width_large);
  }

  public void onSendFeedbackClicked() {
    // All three values are trimmed, so whitespace-only input counts as empty in the checks below.
    fromAddress = fromText.getText().toString().trim();
    subject = getSubject();
    message = messageText.getText().toString().trim();

    // Validate from and message.
    View focusTarget = null;
    // Each error is prefixed with a newline. Example: with both fields missing the text is
    // "\n<email error>\n<message error>", and dropping the first character leaves the two lines.
    StringBuilder sb = new StringBuilder();
    // The sender fails when it is empty or when the validating field reports it invalid.
    if (fromAddress.length() < 1 || (!fromText.isValid())) {
      sb.append('\n');
      sb.append(getString(R.string.feedback_missing_email));
      focusTarget = fromText;
    }

    if (message.length() < 1) {
      sb.append('\n');
      sb.append(getString(R.string.feedback_missing_message));
      // The sender field keeps focus priority: the message field is the target only when the
      // sender passed.
      focusTarget = (focusTarget ==  null)?messageText:focusTarget;
    }

    // Show an error dialog if the message or email are missing.
    if (sb.length() != 0) {
      // Remove the very first character, because
      // it's an unnecessary newline.
      sb.deleteCharAt(0);

      AlertDialog.Builder alertDialogBuilder =
          new AlertDialog.Builder(getContext());

      alertDialogBuilder.setTitle(getString(R.string.title_activity_send_feedback));
      // A final copy, so the anonymous listener can move focus to the first failing field after
      // the alert closes.
      final View focusView = focusTarget;
      alertDialogBuilder
          .setCancelable(false)
          .setIcon(R.mipmap.ic_launcher)
          .setPositiveButton(
              getString(R.string.button_close),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  // Close the dialog.
                  dialog.cancel();

                  if (focusView != null) {
                    focusView.setFocusableInTouchMode(true);
                    focusView.requestFocus();
                  }
                }
              });

      AlertDialog alertDialog = alertDialogBuilder.create();

      // Specify the alert content.
      LayoutInflater inflater = alertDialog.getLayoutInflater();
      // The message goes into a wrapping text layout rather than setMessage. The alert is not
      // cancelable, so only the close button dismisses it.
      View alertContent = inflater.inflate(R.layout.dialog_wrap_text, null);
      ((TextView)alertContent.findViewById(R.id.wrap_text)).setText(sb.toString());
      alertDialog.setView(alertContent);

      // Show the alert.
      alertDialog.show();
    } else if (AuthSession.getToken() == null) {

      // Alert the user that the feedback wasn't sent.
      AlertHelper.showAlert(getActivity(),
          getString(R.string.title_activity_send_feedback),
          getString(R.string.feedback_not_sent));
    } else {
      // We hit here if the user filled out the form correctly.
      sendFeedback();
    }
  }
}
