/*
 * Connects the activity's layout to its fields and click handlers: the constructor looks up the
 * web view and both arrow views, stores them in the activity and wires their clicks to
 * onPrevClicked and onNextClicked. unbind reverses this and works only once.
 */
package com.obvono.learningtools.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;

import com.obvono.common.control.SvgImageView;
import com.obvono.learningtools.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LearnConceptActivity_ViewBinding implements Unbinder {
  public LearnConceptActivity target;

  public View prevQuestionView;

  public View nextQuestionView;

  /**
   * Each lookup throws, naming the field, if the view is missing from source or has the wrong
   * type.
   */
  public LearnConceptActivity_ViewBinding(final LearnConceptActivity target, View source) {
    this.target = target;

    View view;
    target.questionWebView = Utils.findRequiredViewAsType(source, R.id.question_web_view, "field 'questionWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.prev_question, "field 'prevImage' and method 'onPrevClicked'");
    target.prevImage = Utils.castView(view, R.id.prev_question, "field 'prevImage'", SvgImageView.class);
    // The raw views are kept so unbind can remove their click listeners.
    prevQuestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPrevClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_question, "field 'nextImage' and method 'onNextClicked'");
    target.nextImage = Utils.castView(view, R.id.next_question, "field 'nextImage'", SvgImageView.class);
    nextQuestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNextClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LearnConceptActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionWebView = null;
    target.prevImage = null;
    target.nextImage = null;

    prevQuestionView.setOnClickListener(null);
    prevQuestionView = null;
    nextQuestionView.setOnClickListener(null);
    nextQuestionView = null;
  }
}
