/*
 * A list view that, while forceSize is true, measures its height against a very large AT_MOST
 * limit so it takes the full height of its rows instead of scrolling within a smaller bound.
 */
package com.obvono.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewAutoExpand extends ListView {
    public boolean forceSize = true;

    public ListViewAutoExpand(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewAutoExpand(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(forceSize) {
            // Integer.MAX_VALUE >> 4 is 134217727, which fits the size bits of a MeasureSpec and
            // acts as an effectively unbounded limit.
            int customHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 4,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, customHeightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setForceSize(boolean forceSize) {
        this.forceSize = forceSize;
    }
}
