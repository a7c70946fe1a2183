/*
 * Binds RequestTutorActivity's four form fields, terms text and checkbox into the activity, and
 * connects the location target, submit button and call-tutoring view to the matching activity
 * methods through debounced click listeners. unbind clears those fields, detaches the listeners
 * and drops the references; it works only once, and a second call throws.
 */
package com.obvono.learningtools.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvono.common.control.EditTextValidate;
import com.obvono.learningtools.R;


/**
 * View binding for {@link RequestTutorActivity}.
 */
public class RequestTutorActivity_ViewBinding implements Unbinder {
  /**
   * Runs during ButterKnife.bind in onCreate. Every lookup is required, so all nine ids must exist
   * with the expected types, including location_target, which onCreate's own lookup treats as
   * optional.
   */
  public RequestTutorActivity_ViewBinding(final RequestTutorActivity target, View source) {
    this.target = target;

    target.nameEdit = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameEdit'", EditTextValidate.class);
    target.emailEdit = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailEdit'", EditTextValidate.class);
    target.phoneEdit = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phoneEdit'", EditTextValidate.class);
    target.zipCodeEdit = Utils.findRequiredViewAsType(source, R.id.zip_code, "field 'zipCodeEdit'", EditTextValidate.class);
    target.termsLinksTextView = Utils.findRequiredViewAsType(source, R.id.term_links, "field 'termsLinksTextView'", TextView.class);
    target.termsAgreeCheckbox = Utils.findRequiredViewAsType(source, R.id.terms_agree, "field 'termsAgreeCheckbox'", CheckBox.class);
    // Reused for each clickable view; each result is copied into its own field before the next
    // lookup.
    View view;
    view = Utils.findRequiredView(source, R.id.location_target, "method 'locationClicked'");
    locationTargetButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // None of these three handlers receives the clicked view.
        target.locationClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_submit, "method 'onSubmitRequestClicked'");
    submitButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSubmitRequestClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.call_tutoring, "method 'callTutoringClicked'");
    callTutoringButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.callTutoringClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RequestTutorActivity target = this.target;
    // A second unbind finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameEdit = null;
    target.emailEdit = null;
    target.phoneEdit = null;
    target.zipCodeEdit = null;
    target.termsLinksTextView = null;
    target.termsAgreeCheckbox = null;

    // Detaching drops the anonymous listeners, which capture target, so these views no longer keep
    // the activity reachable.
    locationTargetButton.setOnClickListener(null);
    locationTargetButton = null;
    submitButton.setOnClickListener(null);
    submitButton = null;
    callTutoringButton.setOnClickListener(null);
    callTutoringButton = null;
  }

  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  public RequestTutorActivity target;

  /**
   * Held only so that unbind can detach its listener.
   */
  public View locationTargetButton;

  public View submitButton;

  public View callTutoringButton;
}
