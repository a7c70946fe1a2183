package com.obvono.learningtools.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvono.learningtools.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the activity's views and click handlers from source; unbind() undoes all of it.
 */
public class LearnConceptListDrawerActivity_ViewBinding extends DrawerActivity_ViewBinding
{
    public LearnConceptListDrawerActivity target;

    public View selectSubjectView;

    public View findTutorView;

    public View callVtView;

    public LearnConceptListDrawerActivity_ViewBinding(final LearnConceptListDrawerActivity activity, View source)
    {
        super(activity, source);

        target = activity;

        // These views stay assigned on the activity until unbind() sets them back to null.
        activity.selectSubjectText = Utils.findRequiredViewAsType(source, R.id.select_subject_text, "field 'selectSubjectText'", TextView.class);
        activity.noSubjectSelectedZone = Utils.findRequiredViewAsType(source, R.id.no_subject_selected, "field 'noSubjectSelectedZone'", LinearLayout.class);
        // Each click view is kept in a field so unbind() can remove its listener later.
        View view = Utils.findRequiredView(source, R.id.find_tutor, "method 'onFindTutorClicked'");
        findTutorView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                activity.onFindTutorClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.call_vt, "method 'callVtClicked'");
        callVtView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                activity.callVtClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_select_subject, "method 'onSelectSubjectClicked'");
        selectSubjectView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                activity.onSelectSubjectClicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        LearnConceptListDrawerActivity activity = target;
        if (activity == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is nulled first, so a second unbind() call throws instead of clearing twice. The click
        // listeners are removed so the views no longer reach the activity.
        target = null;

        activity.selectSubjectText = null;
        activity.noSubjectSelectedZone = null;

        findTutorView.setOnClickListener(null);
        findTutorView = null;
        callVtView.setOnClickListener(null);
        callVtView = null;
        selectSubjectView.setOnClickListener(null);
        selectSubjectView = null;

        super.unbind();
    }
}
