/*
 * Looks up the views of a rated test row and stores them on the RatedAdapter holder: the subject
 * and level text, the rating zone with its five rating bars, the time text and the medal image.
 * unbind clears every one of those fields and the stored holder, and throws on a second call.
 */
package com.obvono.learningtools.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.R;

import butterknife.internal.Utils;

public class RatedAdapter$ViewHolder_ViewBinding implements Unbinder {
  public RatedAdapter.ViewHolder target;

  public RatedAdapter$ViewHolder_ViewBinding(RatedAdapter.ViewHolder target, View source) {
    this.target = target;

    target.subject = Utils.findRequiredViewAsType(source, R.id.subject_name, "field 'subject'", TextView.class);
    target.level = Utils.findRequiredViewAsType(source, R.id.level_text, "field 'level'", TextView.class);
    // The rating zone and bars are fetched as plain View with no type check, matching the holder's
    // View fields, which only get visibility and background color.
    target.ratingZone = Utils.findRequiredView(source, R.id.rating_zone, "field 'ratingZone'");
    target.ratingOne = Utils.findRequiredView(source, R.id.rating_one, "field 'ratingOne'");
    target.ratingTwo = Utils.findRequiredView(source, R.id.rating_two, "field 'ratingTwo'");
    target.ratingThree = Utils.findRequiredView(source, R.id.rating_three, "field 'ratingThree'");
    target.ratingFour = Utils.findRequiredView(source, R.id.rating_four, "field 'ratingFour'");
    target.ratingFive = Utils.findRequiredView(source, R.id.rating_five, "field 'ratingFive'");
    // The typed lookups throw if the id is missing or the view is of another class.
    target.testTime = Utils.findRequiredViewAsType(source, R.id.test_time, "field 'testTime'", TextView.class);
    target.testPerfMedal = Utils.findRequiredViewAsType(source, R.id.test_perf_medal, "field 'testPerfMedal'", ImageView.class);
  }

  @Override
  public void unbind() {
    RatedAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.subject = null;
    target.level = null;
    target.ratingZone = null;
    target.ratingOne = null;
    target.ratingTwo = null;
    target.ratingThree = null;
    target.ratingFour = null;
    target.ratingFive = null;
    target.testTime = null;
    target.testPerfMedal = null;
  }
}
