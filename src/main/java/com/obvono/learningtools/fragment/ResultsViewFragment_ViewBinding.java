/*
 * Connects the fragment's webViewResults field to the required WebView in the inflated layout, and
 * clears it again when unbound.
 */
package com.obvono.learningtools.fragment;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;

import com.obvono.learningtools.R;

import butterknife.internal.Utils;

public class ResultsViewFragment_ViewBinding implements Unbinder {
  public ResultsViewFragment target;

  public ResultsViewFragment_ViewBinding(ResultsViewFragment target, View source) {
    this.target = target;

    target.webViewResults = Utils.findRequiredViewAsType(source, R.id.webview_results, "field 'webViewResults'", WebView.class);
  }

  @Override
  public void unbind() {
    ResultsViewFragment target = this.target;
    // A second unbind throws, because target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webViewResults = null;
  }
}
