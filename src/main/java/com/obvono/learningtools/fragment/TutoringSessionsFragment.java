/*
 * A BaseFragment subclass that exposes the callTutoringClicked handler its view binding invokes.
 */
package com.obvono.learningtools.fragment;

import unnamed.BaseFragment;

public class TutoringSessionsFragment extends BaseFragment {
    public void callTutoringClicked() {
      throw null;
    }
}
