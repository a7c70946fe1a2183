/*
 * Connects the views of the about layout to AboutDialog. The constructor looks up each view by id,
 * stores nine of them in the dialog's TextView fields and attaches listeners that forward clicks
 * to the dialog's handler methods; unbind() undoes all of it. ButterKnife.bind(this, view) in
 * AboutDialog.onCreateView creates this binding and keeps it as butterKnifeUnbinder, and
 * AboutDialog.onDestroyView calls unbind(). The fields and listeners therefore last only as long
 * as one inflated view.
 */
package com.obvono.learningtools.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AboutDialog_ViewBinding implements Unbinder {
  /**
   * Dialog that receives the views and the click calls; it is set to null by unbind(), which is
   * how a second unbind() is detected.
   */
  public AboutDialog target;

  /**
   * One reference per view that has a listener, kept here because unbind() nulls the dialog's
   * fields before it detaches the listeners; shareToFriendsView and closeButtonView have no
   * matching dialog field at all.
   */
  public View webSiteView;

  public View adminBlogView;

  public View classroomView;

  public View privacyView;

  public View termsView;

  public View licensesView;

  public View contactUsView;

  public View reportCopyrightView;

  public View deviceBrandView;

  public View shareToFriendsView;

  public View closeButtonView;

  public AboutDialog_ViewBinding(final AboutDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException quoting this description if the layout
    // lacks the id, so a missing view fails at bind time rather than later; castView likewise
    // fails if the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.link_varsity_tutors, "field 'webSite' and method 'onVTLinkClicked'");
    target.webSite = Utils.castView(view, R.id.link_varsity_tutors, "field 'webSite'", TextView.class);
    webSiteView = view;
    // DebouncingOnClickListener drops a further click that arrives before its reset runs on the
    // main thread, so a quick double tap calls onVTLinkClicked once; the same holds for every
    // click listener here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVTLinkClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_admissions_blog, "field 'adminBlog' and method 'onAdminBlogClicked'");
    target.adminBlog = Utils.castView(view, R.id.link_admissions_blog, "field 'adminBlog'", TextView.class);
    adminBlogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdminBlogClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_classroom_assesment, "field 'classroom' and method 'onClassroomClicked'");
    target.classroom = Utils.castView(view, R.id.link_classroom_assesment, "field 'classroom'", TextView.class);
    classroomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClassroomClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_privacy_policy, "field 'privacy' and method 'onPrivacyPolicyClicked'");
    target.privacy = Utils.castView(view, R.id.link_privacy_policy, "field 'privacy'", TextView.class);
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyPolicyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_terms_of_use, "field 'terms' and method 'onTermsOfUseClicked'");
    target.terms = Utils.castView(view, R.id.link_terms_of_use, "field 'terms'", TextView.class);
    termsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTermsOfUseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_licenses, "field 'licenses' and method 'onLicensesClicked'");
    target.licenses = Utils.castView(view, R.id.link_licenses, "field 'licenses'", TextView.class);
    licensesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLicensesClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_us, "field 'contactUs' and method 'onContactUsClicked'");
    target.contactUs = Utils.castView(view, R.id.contact_us, "field 'contactUs'", TextView.class);
    contactUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContactUsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.report_copyright, "field 'reportCopyright' and method 'onReportCopyrightClicked'");
    target.reportCopyright = Utils.castView(view, R.id.report_copyright, "field 'reportCopyright'", TextView.class);
    reportCopyrightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportCopyrightClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_brand, "field 'deviceBrand', method 'onDeviceBrandClicked', and method 'onDeviceBrandLongClicked'");
    target.deviceBrand = Utils.castView(view, R.id.device_brand, "field 'deviceBrand'", TextView.class);
    deviceBrandView = view;
    // The device brand label takes two listeners: taps raise AboutDialog.clickCount, and a long
    // press arms or clears the close-button trigger.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeviceBrandClicked();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // onDeviceBrandLongClicked always returns true, consuming the long press so that Android
        // does not also deliver a click that would raise clickCount.
        return target.onDeviceBrandLongClicked();
      }
    });
    // Share and close have handlers but no field in the dialog, so only the view is looked up and
    // kept here.
    view = Utils.findRequiredView(source, R.id.share_to_friends, "method 'onShareToFriendsClicked'");
    shareToFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareToFriendsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onCloseButtonClicked'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AboutDialog target = this.target;
    // Reading target and nulling it first makes a second unbind() throw instead of touching views
    // that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the dialog's view fields are null, so its handlers that read them, such as
    // onContactUsClicked and onDeviceBrandLongClicked, are only meaningful while bound.
    target.webSite = null;
    target.adminBlog = null;
    target.classroom = null;
    target.privacy = null;
    target.terms = null;
    target.licenses = null;
    target.contactUs = null;
    target.reportCopyright = null;
    target.deviceBrand = null;

    webSiteView.setOnClickListener(null);
    webSiteView = null;
    adminBlogView.setOnClickListener(null);
    adminBlogView = null;
    classroomView.setOnClickListener(null);
    classroomView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    termsView.setOnClickListener(null);
    termsView = null;
    licensesView.setOnClickListener(null);
    licensesView = null;
    contactUsView.setOnClickListener(null);
    contactUsView = null;
    reportCopyrightView.setOnClickListener(null);
    reportCopyrightView = null;
    // The device brand view carries both a click and a long-click listener, so both are removed.
    deviceBrandView.setOnClickListener(null);
    deviceBrandView.setOnLongClickListener(null);
    deviceBrandView = null;
    shareToFriendsView.setOnClickListener(null);
    shareToFriendsView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
