/*
 * Connects the views inflated from the tests-taken layout to TestTakenFragment's fields and routes
 * list item taps and four button clicks to its handler methods. The constructor does all binding
 * at once, and unbind reverses it by clearing the fragment's fields and detaching every listener.
 * Each clickable view is kept in a field only so unbind can remove its listener.
 */
package com.obvono.learningtools.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TestTakenFragment_ViewBinding implements Unbinder {
  public TestTakenFragment target;

  public View listViewItem;

  public View findTutorView;

  public View practiceButton;

  public View diagnosticButton;

  public View callVtView;

  public TestTakenFragment_ViewBinding(final TestTakenFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout; the description text names the field and method
    // in that error.
    view = Utils.findRequiredView(source, R.id.tests_taken_list, "field 'listView' and method 'onTestTakenListClicked'");
    target.listView = Utils.castView(view, R.id.tests_taken_list, "field 'listView'", ListView.class);
    listViewItem = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onTestTakenListClicked(position);
      }
    });
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.empty_message, "field 'emptyText'", TextView.class);
    target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    view = Utils.findRequiredView(source, R.id.find_tutor, "method 'findTutorClicked'");
    findTutorView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so one tap triggers
    // one navigation.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.findTutorClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_practice, "method 'onPracticeClicked'");
    practiceButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPracticeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_diagnostic, "method 'onDiagnosticClicked'");
    diagnosticButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDiagnosticClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.call_vt, "method 'callVtClicked'");
    callVtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.callVtClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TestTakenFragment target = this.target;
    // Clearing target first makes a second unbind throw rather than run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment sees null views, which startSearch checks for before updating the
    // list.
    target.listView = null;
    target.emptyText = null;
    target.emptyView = null;

    ((AdapterView<?>) listViewItem).setOnItemClickListener(null);
    listViewItem = null;
    findTutorView.setOnClickListener(null);
    findTutorView = null;
    practiceButton.setOnClickListener(null);
    practiceButton = null;
    diagnosticButton.setOnClickListener(null);
    diagnosticButton = null;
    callVtView.setOnClickListener(null);
    callVtView = null;
  }
}
