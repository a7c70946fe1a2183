/*
 * Binds the profile layout to ProfileDialog. The constructor stores the four input fields in the
 * dialog and wires the sign-in, refresh, save and cancel buttons to their handlers; unbind(),
 * called from ProfileDialog.onDestroyView, clears both. Each lookup throws if the layout lacks the
 * id, and the input lookups also throw if the view is not an EditTextValidate.
 */
package com.obvono.learningtools.dialog;

import android.view.View;

import butterknife.Unbinder;

import com.obvono.common.control.EditTextValidate;
import com.obvono.learningtools.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProfileDialog_ViewBinding implements Unbinder {
  public ProfileDialog target;

  /**
   * The button views are kept only so unbind() can remove their listeners; the dialog has no
   * fields for them.
   */
  public View signInView;

  public View refreshView;

  public View saveView;

  public View cancelView;

  public ProfileDialog_ViewBinding(final ProfileDialog target, View source) {
    this.target = target;

    View view;
    target.firstName = Utils.findRequiredViewAsType(source, R.id.first_name_text, "field 'firstName'", EditTextValidate.class);
    target.lastName = Utils.findRequiredViewAsType(source, R.id.last_name_text, "field 'lastName'", EditTextValidate.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email_text, "field 'email'", EditTextValidate.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password_text, "field 'password'", EditTextValidate.class);
    view = Utils.findRequiredView(source, R.id.button_sign_in_other, "method 'onSignInClicked'");
    signInView = view;
    // Debouncing listeners ignore a repeat tap that comes before their reset, so a burst of taps
    // calls a handler such as onSaveClicked, which dismisses the dialog, only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignInClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_refresh_data, "method 'onRefreshClicked'");
    refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefreshClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_save, "method 'onSaveClicked'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'onCancelClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileDialog target = this.target;
    // A second unbind() throws here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the dialog's input fields are null, so populateFromSession and onSaveClicked are
    // only meaningful while bound.
    target.firstName = null;
    target.lastName = null;
    target.email = null;
    target.password = null;

    signInView.setOnClickListener(null);
    signInView = null;
    refreshView.setOnClickListener(null);
    refreshView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
