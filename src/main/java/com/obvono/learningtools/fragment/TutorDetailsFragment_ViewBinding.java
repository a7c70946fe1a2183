/*
 * Binds a TutorDetailsFragment's view fields to the views found in an inflated layout, and sends
 * clicks on four of those views to the fragment's handler methods. The constructor looks up each
 * required view by id and casts it to the field's type. For the four clickable views it also
 * attaches a Butter Knife DebouncingOnClickListener that calls the fragment, and keeps the view
 * here. unbind nulls the fragment's fields, then removes the listeners through the views kept
 * here. unbind may run only once.
 */
package com.obvono.learningtools.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvono.common.control.SvgImageView;
import com.obvono.learningtools.R;


public class TutorDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a null value means the bindings were already released.
   */
  public TutorDetailsFragment fragment;

  /**
   * This view and the three below are held separately from the fragment's fields so that unbind
   * can still detach their listeners after those fields are nulled.
   */
  public View viewTutorImage;

  public View viewTutorAbout;

  public View viewExpandArrow;

  public View viewRequestButton;

  public TutorDetailsFragment_ViewBinding(final TutorDetailsFragment target, View source) {
    this.fragment = target;

    View view;
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    // findRequiredView throws if source has no view with this id, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.tutor_image, "field 'tutorImage' and method 'onTutorImageClicked'");
    target.tutorImage = Utils.castView(view, R.id.tutor_image, "field 'tutorImage'", ImageView.class);
    viewTutorImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTutorImageClicked();
      }
    });
    target.nameText = Utils.findRequiredViewAsType(source, R.id.tutor_name, "field 'nameText'", TextView.class);
    // The about text and the expand arrow both call onExpandClicked, so tapping either one runs
    // the same handler.
    view = Utils.findRequiredView(source, R.id.tutor_about, "field 'aboutText' and method 'onExpandClicked'");
    target.aboutText = Utils.castView(view, R.id.tutor_about, "field 'aboutText'", TextView.class);
    viewTutorAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onExpandClicked();
      }
    });
    target.educationText = Utils.findRequiredViewAsType(source, R.id.tutor_education, "field 'educationText'", TextView.class);
    target.scoresText = Utils.findRequiredViewAsType(source, R.id.tutor_scores, "field 'scoresText'", TextView.class);
    target.subjectText = Utils.findRequiredViewAsType(source, R.id.tutor_subjects, "field 'subjectText'", TextView.class);
    target.hobbiesText = Utils.findRequiredViewAsType(source, R.id.tutor_hobbies, "field 'hobbiesText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.expand_arrow, "field 'expandArrow' and method 'onExpandClicked'");
    target.expandArrow = Utils.castView(view, R.id.expand_arrow, "field 'expandArrow'", SvgImageView.class);
    viewExpandArrow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onExpandClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.request_button, "field 'requestButton' and method 'onRequestClicked'");
    target.requestButton = Utils.castView(view, R.id.request_button, "field 'requestButton'", Button.class);
    viewRequestButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRequestClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TutorDetailsFragment target = this.fragment;
    // fragment is nulled before anything else, so any later call to unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    target.scrollView = null;
    target.tutorImage = null;
    target.nameText = null;
    target.aboutText = null;
    target.educationText = null;
    target.scoresText = null;
    target.subjectText = null;
    target.hobbiesText = null;
    target.expandArrow = null;
    target.requestButton = null;

    // Listeners are removed through the views held by this binding, because the fragment's own
    // fields were just nulled.
    viewTutorImage.setOnClickListener(null);
    viewTutorImage = null;
    viewTutorAbout.setOnClickListener(null);
    viewTutorAbout = null;
    viewExpandArrow.setOnClickListener(null);
    viewExpandArrow = null;
    viewRequestButton.setOnClickListener(null);
    viewRequestButton = null;
  }
}
