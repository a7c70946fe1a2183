/*
 * Wires RecommendActivity's label and twelve buttons (Not Now, Never and ten numbered ones) to the
 * layout. The constructor writes the label into the activity and keeps each button in this
 * object's own fields, each with a click listener that calls the matching activity method. unbind
 * reverses this: it clears the label, detaches every listener and drops the references. The
 * constructor needs a view tree that holds every listed id, and unbind can succeed only once.
 */
package com.obvono.learningtools.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * View binding for {@link RecommendActivity}.
 */
public class RecommendActivity_ViewBinding implements Unbinder {
  /**
   * Looks up every required view in source and attaches a debounced click listener that forwards
   * to target. Each clickable view is kept in a field so unbind can detach its listener later. The
   * third argument to Utils.findRequiredView names the field or method being bound.
   */
  public RecommendActivity_ViewBinding(final RecommendActivity target, View source) {
    // Kept so that unbind can clear the activity's label field and can detect a repeated call.
    this.target = target;

    // Only the label is written into the activity; the buttons stay in this binding's fields.
    target.recommendLabelTextView = Utils.findRequiredViewAsType(source, R.id.label_recommend, "field 'recommendLabelTextView'", TextView.class);
    // Reused for each button lookup, so each result is copied into its own field before the next
    // lookup overwrites it.
    View view;
    view = Utils.findRequiredView(source, R.id.button_not_now, "method 'onNotNowClicked'");
    notNowButton = view;
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Not Now and Never call handlers that take no argument, so the clicked view is not passed
        // on.
        target.onNotNowClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_never, "method 'onNeverClicked'");
    neverButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNeverClicked();
      }
    });
    // All ten numbered buttons share one handler and pass the clicked view, so the activity must
    // tell them apart from the view it receives.
    view = Utils.findRequiredView(source, R.id.button_1, "method 'onNumberClicked'");
    button1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNumberClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_2, "method 'onNumberClicked'");
    button2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNumberClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_3, "method 'onNumberClicked'");
    button3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNumberClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_4, "method 'onNumberClicked'");
    button4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNumberClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_5, "method 'onNumberClicked'");
    button5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNumberClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_6, "method 'onNumberClicked'");
    button6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNumberClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_7, "method 'onNumberClicked'");
    button7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNumberClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_8, "method 'onNumberClicked'");
    button8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNumberClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_9, "method 'onNumberClicked'");
    button9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNumberClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_10, "method 'onNumberClicked'");
    button10 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNumberClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // Read into a local so that the null check and the clearing below work on the same value.
    RecommendActivity target = this.target;
    // A second unbind finds target already null and fails here rather than touching views that
    // were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only this field is cleared on the activity, because only the label was written into it.
    target.recommendLabelTextView = null;

    // Removing each listener drops the anonymous listener, which captures target, so the view no
    // longer keeps the activity reachable.
    notNowButton.setOnClickListener(null);
    notNowButton = null;
    neverButton.setOnClickListener(null);
    neverButton = null;
    button1.setOnClickListener(null);
    button1 = null;
    button2.setOnClickListener(null);
    button2 = null;
    button3.setOnClickListener(null);
    button3 = null;
    button4.setOnClickListener(null);
    button4 = null;
    button5.setOnClickListener(null);
    button5 = null;
    button6.setOnClickListener(null);
    button6 = null;
    button7.setOnClickListener(null);
    button7 = null;
    button8.setOnClickListener(null);
    button8 = null;
    button9.setOnClickListener(null);
    button9 = null;
    button10.setOnClickListener(null);
    button10 = null;
  }

  /**
   * Non-null only while the bindings are live; unbind sets it to null.
   */
  public RecommendActivity target;

  /**
   * Held only so that unbind can detach its listener.
   */
  public View notNowButton;

  public View neverButton;

  public View button1;

  public View button2;

  public View button3;

  public View button4;

  public View button5;

  public View button6;

  public View button7;

  public View button8;

  public View button9;

  public View button10;
}
