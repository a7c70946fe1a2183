/*
 * Connects the activity's two view fields and three click handlers to views in its layout, and
 * undoes all of it in unbind. Each lookup is required, so a missing view id fails at bind time.
 * Each click goes through a debouncing listener to one activity method.
 */
package com.obvono.learningtools.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvono.learningtools.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DiagnosticTestListDrawerActivity_ViewBinding extends DrawerActivity_ViewBinding {
    public DiagnosticTestListDrawerActivity target;

    public View findTutorView;
    public View callVtView;
    public View selectSubjectView;

    public DiagnosticTestListDrawerActivity_ViewBinding(DiagnosticTestListDrawerActivity target, View source) {
        // The base binding runs first, so the drawer views are bound before this class's views.
        super(target, source);

        this.target = target;

        target.selectSubjectText = Utils.findRequiredViewAsType(source, R.id.select_subject_text, "field 'selectSubjectText'", TextView.class);
        target.noSubjectSelectedZone = Utils.findRequiredViewAsType(source, R.id.no_subject_selected, "field 'noSubjectSelectedZone'", LinearLayout.class);

        View view = Utils.findRequiredView(source, R.id.find_tutor, "method 'onFindTutorClicked'");
        this.findTutorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onFindTutorClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.call_vt, "method 'callVtClicked'");
        this.callVtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.callVtClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_select_subject, "method 'onSelectSubjectClicked'");
        this.selectSubjectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSelectSubjectClicked();
            }
        });
    }

    @Override
    public void unbind() {
        DiagnosticTestListDrawerActivity target = this.target;
        // A second unbind throws, because target is cleared on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The activity's fields are nulled and each click listener is detached, so the views stop
        // calling into the activity.
        target.selectSubjectText = null;
        target.noSubjectSelectedZone = null;

        this.findTutorView.setOnClickListener(null);
        this.findTutorView = null;
        this.callVtView.setOnClickListener(null);
        this.callVtView = null;
        this.selectSubjectView.setOnClickListener(null);
        this.selectSubjectView = null;

        super.unbind();
    }
}
