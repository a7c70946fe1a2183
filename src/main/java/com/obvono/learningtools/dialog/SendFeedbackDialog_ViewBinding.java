/*
 * Looks up SendFeedbackDialog's views by id in an inflated layout and assigns them to its fields;
 * the required-view lookups fail when a view is missing or has the wrong type. It also routes send
 * button clicks to onSendFeedbackClicked. unbind reverses this by nulling the dialog's view fields
 * and detaching the click listener.
 */
package com.obvono.learningtools.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.common.control.EditTextValidate;
import com.obvono.learningtools.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SendFeedbackDialog_ViewBinding implements Unbinder {
  public SendFeedbackDialog target;

  public View sendButtonView;

  public SendFeedbackDialog_ViewBinding(final SendFeedbackDialog target, View source) {
    this.target = target;

    View view;
    target.fromText = Utils.findRequiredViewAsType(source, R.id.from_text, "field 'fromText'", EditTextValidate.class);
    target.subjectText = Utils.findRequiredViewAsType(source, R.id.subject_text, "field 'subjectText'", TextView.class);
    target.messageText = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'messageText'", EditText.class);
    target.subjectSpinner = Utils.findRequiredViewAsType(source, R.id.subject_spinner, "field 'subjectSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.send_button, "field 'sendButton' and method 'onSendFeedbackClicked'");
    target.sendButton = Utils.castView(view, R.id.send_button, "field 'sendButton'", Button.class);
    sendButtonView = view;
    // The debouncing listener filters repeated taps, so a quick double tap does not run validation
    // and sending twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendFeedbackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SendFeedbackDialog target = this.target;
    // A second unbind throws, because the first one cleared target. SendFeedbackDialog calls it
    // once per view in onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fromText = null;
    target.subjectText = null;
    target.messageText = null;
    target.subjectSpinner = null;
    target.sendButton = null;

    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
  }
}
