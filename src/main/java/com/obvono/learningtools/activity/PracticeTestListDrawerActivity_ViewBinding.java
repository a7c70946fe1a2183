/*
 * Binds the views of a PracticeTestListDrawerActivity layout into the activity's fields, and
 * connects three clickable views to the activity's handler methods. The superclass constructor
 * runs first and binds the inherited drawer views. unbind reverses the work in the opposite order:
 * it clears this class's fields and listeners, then calls the superclass unbind.
 */
package com.obvono.learningtools.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obvono.learningtools.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PracticeTestListDrawerActivity_ViewBinding extends DrawerActivity_ViewBinding {
  /**
   * Holds the bound activity until unbind. A null value marks the bindings as already cleared.
   */
  public PracticeTestListDrawerActivity target;

  /**
   * The clickable views are kept in fields so that unbind can detach their listeners later.
   */
  public View findTutorView;

  public View callVtView;

  public View selectSubjectButton;

  public PracticeTestListDrawerActivity_ViewBinding(final PracticeTestListDrawerActivity target,
      View source) {
    // Calls the superclass first so the inherited views are bound before this subclass's own
    // fields.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has the wrong type. The
    // quoted text names the field in that error message.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.fragment, "field 'frameLayout'", FrameLayout.class);
    target.selectSubjectText = Utils.findRequiredViewAsType(source, R.id.select_subject_text, "field 'selectSubjectText'", TextView.class);
    target.noSubjectSelectedZone = Utils.findRequiredViewAsType(source, R.id.no_subject_selected, "field 'noSubjectSelectedZone'", LinearLayout.class);
    findTutorView = Utils.findRequiredView(source, R.id.find_tutor, "method 'onFindTutorClicked'");
    // ButterKnife's DebouncingOnClickListener filters repeated taps so that one burst of taps
    // calls the handler once.
    findTutorView.setOnClickListener(new DebouncingOnClickListener(){
      @Override
      public void doClick(
          View view) {
        target.onFindTutorClicked();
      }
    });
    callVtView = Utils.findRequiredView(source, R.id.call_vt, "method 'callVtClicked'");
    callVtView.setOnClickListener(new DebouncingOnClickListener(){
      @Override
      public void doClick(
          View view) {
        target.callVtClicked();
      }
    });
    selectSubjectButton = Utils.findRequiredView(source, R.id.button_select_subject, "method 'onSelectSubjectClicked'");
    selectSubjectButton.setOnClickListener(new DebouncingOnClickListener(){
      @Override
      public void doClick(
          View view) {
        target.onSelectSubjectClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PracticeTestListDrawerActivity target = this.target;
    // A second call to unbind throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.frameLayout = null;
    target.selectSubjectText = null;
    target.noSubjectSelectedZone = null;

    // Removing each listener stops the view from keeping its anonymous listener, which refers to
    // the activity.
    findTutorView.setOnClickListener(null);
    findTutorView = null;
    callVtView.setOnClickListener(null);
    callVtView = null;
    selectSubjectButton.setOnClickListener(null);
    selectSubjectButton = null;

    // The superclass is unbound last, in the reverse order of the constructor.
    super.unbind();
  }
}
