/*
 * Binds the activity's views and click handlers from a source view. Five required views are
 * assigned to its fields, and three clicks are wired to its methods through debouncing listeners.
 * unbind reverses this, nulling the fields and removing the listeners, and throws if it is called
 * a second time.
 */
package com.obvono.learningtools.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.obvono.learningtools.R;

public class FlashcardConceptListDrawerActivity_ViewBinding extends DrawerActivity_ViewBinding {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private FlashcardConceptListDrawerActivity target;

  /**
   * Views holding click listeners are kept so unbind can remove those listeners.
   */
  private View findTutorView;

  private View callVtView;

  private View selectSubjectView;

  public FlashcardConceptListDrawerActivity_ViewBinding(final FlashcardConceptListDrawerActivity target,
      View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing from the source view or has another type, so the
    // layout must contain all five views.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.fragment, "field 'frameLayout'", FrameLayout.class);
    target.selectSubjectText = Utils.findRequiredViewAsType(source, R.id.select_subject_text, "field 'selectSubjectText'", TextView.class);
    target.noSubjectSelectedZone = Utils.findRequiredViewAsType(source, R.id.no_subject_selected, "field 'noSubjectSelectedZone'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.find_tutor, "method 'onFindTutorClicked'");
    findTutorView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before forwarding them to the activity
    // method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFindTutorClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.call_vt, "method 'callVtClicked'");
    callVtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.callVtClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_select_subject, "method 'onSelectSubjectClicked'");
    selectSubjectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSelectSubjectClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field is cleared before any work, so a repeated call
    // hits the exception.
    FlashcardConceptListDrawerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.frameLayout = null;
    target.selectSubjectText = null;
    target.noSubjectSelectedZone = null;

    findTutorView.setOnClickListener(null);
    findTutorView = null;
    callVtView.setOnClickListener(null);
    callVtView = null;
    selectSubjectView.setOnClickListener(null);
    selectSubjectView = null;

    // The parent's bindings are cleared last, after this class's own fields and listeners.
    super.unbind();
  }
}
