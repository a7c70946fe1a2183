/*
 * Finds the views of the flashcard practice screen, stores them in its fields, and connects four
 * of them to its click methods. The four click views are kept in one array: index 0 goes to the
 * previous card, 1 to the next card, 2 to the flip icon and 3 to a tap on the card itself. unbind
 * removes those listeners and clears the fields.
 */
package com.obvono.learningtools.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvono.common.control.SvgImageView;
import com.obvono.learningtools.R;

/**
 * Binds the card's two sides, the arrows and the flip icon of the practice screen, and their taps.
 */
public class FlashcardPracticeActivity_ViewBinding implements Unbinder {
  public FlashcardPracticeActivity target;

  public View[] clickViews;

  public FlashcardPracticeActivity_ViewBinding(final FlashcardPracticeActivity target, View source) {
    this.target = target;

    target.prevImage = Utils.findRequiredViewAsType(source, R.id.prev_question, "field 'prevImage'", SvgImageView.class);
    target.nextImage = Utils.findRequiredViewAsType(source, R.id.next_question, "field 'nextImage'", SvgImageView.class);
    target.questionText = Utils.findRequiredViewAsType(source, R.id.question_text, "field 'questionText'", TextView.class);
    target.questionImage = Utils.findRequiredViewAsType(source, R.id.question_image, "field 'questionImage'", ImageView.class);
    target.answerText = Utils.findRequiredViewAsType(source, R.id.answer_text, "field 'answerText'", TextView.class);
    target.answerImage = Utils.findRequiredViewAsType(source, R.id.answer_image, "field 'answerImage'", ImageView.class);
    target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.view_flipper, "field 'viewFlipper'", ViewFlipper.class);
    // The flip icon is looked up only for its click and is not stored on the target.
    clickViews = new View[] {target.prevImage, target.nextImage,
        Utils.findRequiredView(source, R.id.flashcard_flip, "method 'cardFlipClicked'"), target.viewFlipper};
    for (int i = 0; i < clickViews.length; i++) {
      // A final copy of the index is taken, because the anonymous listener cannot capture the
      // changing loop variable.
      final int which = i;
      // The debouncing listener drops taps that follow too closely on another, so a quick double
      // tap does not flip or move twice.
      clickViews[i].setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          if (which == 0) target.onPrevClicked();
          else if (which == 1) target.onNextClicked();
          else if (which == 2) target.cardFlipClicked();
          else target.onCardClicked();
        }
      });
    }
  }

  @Override
  public void unbind() {
    FlashcardPracticeActivity target = this.target;
    // Unbinding a second time throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    for (View view : clickViews) view.setOnClickListener(null);
    clickViews = null;

    target.prevImage = null;
    target.nextImage = null;
    target.questionText = null;
    target.questionImage = null;
    target.answerText = null;
    target.answerImage = null;
    target.viewFlipper = null;
  }
}
