/*
 * A ScrollView that reacts to touches only in a strip along its right edge, so content to the left
 * keeps its own touches. Both the intercept and touch handlers compare the event's x with the view
 * width minus edgeMargin.
 */
package com.obvono.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MarginScrollView extends ScrollView {

    public int edgeMargin;

    public MarginScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MarginScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public final void init(Context context, AttributeSet attrs, int defStyle) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // 40 dp converted to pixels; at density 2.0 the strip is 80 px wide.
        edgeMargin = (int) (dm.density * 40);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception needs the x inside the strip and the parent's own drag check.
        return ev.getX() >= getWidth() - edgeMargin && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            // a press outside the right-hand margin is not handled
            if (ev.getX() <= getWidth() - edgeMargin)
                return false;
        }

        return super.onTouchEvent(ev);
    }
}
