/*
 * Connects a FindTutorFragment to its inflated layout. The constructor finds views by id, stores
 * the zip code, subject search and clear-search views in the fragment's fields, and attaches click
 * handlers that call the fragment's methods. The View fields keep each view that got a listener,
 * so unbind can detach those listeners. unbind may run only once, and it leaves the fragment's
 * bound fields null.
 */
package com.obvono.learningtools.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvono.learningtools.R;


public class FindTutorFragment_ViewBinding implements Unbinder {
  public FindTutorFragment target;

  public View clearSearchView;

  public View locationView;

  public View callTutoringView;

  public View gridView;

  public FindTutorFragment_ViewBinding(final FindTutorFragment target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredView and findRequiredViewAsType throw when source has no view with the id;
    // the quoted text only names the field or method in that error.
    target.zipCode = Utils.findRequiredViewAsType(source, R.id.zip_code, "field 'zipCode'", EditText.class);
    target.subjectSearch = Utils.findRequiredViewAsType(source, R.id.subject_search, "field 'subjectSearch'", AutoCompleteTextView.class);
    // The clear-search view is both a field and a click source, so it is looked up once and then
    // cast to ImageView.
    view = Utils.findRequiredView(source, R.id.clear_search, "field 'clearSearch' and method 'onClearSearchClicked'");
    target.clearSearch = Utils.castView(view, R.id.clear_search, "field 'clearSearch'", ImageView.class);
    clearSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearSearchClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_target, "method 'locationClicked'");
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.locationClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.call_tutoring, "method 'callTutoringClicked'");
    callTutoringView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callTutoringClicked();
      }
    });
    // The cast requires gridview to be an AdapterView, and only the clicked position reaches
    // onGridItemClick.
    view = Utils.findRequiredView(source, R.id.gridview, "method 'onGridItemClick'");
    gridView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onGridItemClick(p2);
      }
    });
  }

  @Override
  public void unbind() {
    FindTutorFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding allows exactly one
    // unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.zipCode = null;
    target.subjectSearch = null;
    target.clearSearch = null;

    clearSearchView.setOnClickListener(null);
    clearSearchView = null;
    locationView.setOnClickListener(null);
    locationView = null;
    callTutoringView.setOnClickListener(null);
    callTutoringView = null;
    ((AdapterView<?>) gridView).setOnItemClickListener(null);
    gridView = null;
  }
}
