/*
 * Connects FlashcardConceptActivity to its views. Each required view is found by id in the source
 * view, cast, and stored in the matching activity field. The answer page, both chevrons and the
 * flip image also get click listeners that call the activity's handlers. unbind clears those
 * fields and listeners, and it can run only once.
 */
package com.obvono.learningtools.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;

import com.obvono.common.control.SvgImageView;
import com.obvono.learningtools.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FlashcardConceptActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses it to detect a second call.
   */
  public FlashcardConceptActivity target;

  /**
   * The clickable views are kept here so unbind can remove their listeners.
   */
  public View answerView;
  public View prevView;
  public View nextView;
  public View flipView;

  public FlashcardConceptActivity_ViewBinding(final FlashcardConceptActivity target, View source) {
    this.target = target;

    target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.view_flipper, "field 'viewFlipper'", ViewFlipper.class);
    target.questionWebView = Utils.findRequiredViewAsType(source, R.id.question_web_view, "field 'questionWebView'", WebView.class);
    View view;
    // A missing id fails with this description, which names both the field and the click handler.
    view = Utils.findRequiredView(source, R.id.answer_web_view, "field 'answerWebView' and method 'answerViewClicked'");
    target.answerWebView = Utils.castView(view, R.id.answer_web_view, "field 'answerWebView'", WebView.class);
    answerView = view;
    // The debouncing listener keeps a quick double tap from running answerViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.answerViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.prev_question, "field 'prevImage' and method 'onPrevClicked'");
    target.prevImage = Utils.castView(view, R.id.prev_question, "field 'prevImage'", SvgImageView.class);
    prevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrevClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_question, "field 'nextImage' and method 'onNextClicked'");
    target.nextImage = Utils.castView(view, R.id.next_question, "field 'nextImage'", SvgImageView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.flashcard_flip, "field 'flipImage' and method 'cardFlipClicked'");
    target.flipImage = Utils.castView(view, R.id.flashcard_flip, "field 'flipImage'", SvgImageView.class);
    flipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cardFlipClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FlashcardConceptActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's view fields are cleared before the listeners are removed.
    target.viewFlipper = null;
    target.questionWebView = null;
    target.answerWebView = null;
    target.prevImage = null;
    target.nextImage = null;
    target.flipImage = null;

    // Removing each listener before dropping its view stops the views from calling back into the
    // activity.
    answerView.setOnClickListener(null);
    answerView = null;
    prevView.setOnClickListener(null);
    prevView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    flipView.setOnClickListener(null);
    flipView = null;
  }
}
