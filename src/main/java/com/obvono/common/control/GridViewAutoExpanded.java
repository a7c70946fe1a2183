package com.obvono.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * GridView that, while expanded, measures to the full height of all its rows, for use inside a
 * scrolling parent.
 */
public class GridViewAutoExpanded extends GridView {
	public boolean expanded = true;

	public GridViewAutoExpanded(Context context) {
		super(context);
	}
	public GridViewAutoExpanded(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GridViewAutoExpanded(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isExpanded()) {
			// Calculate entire height by providing a very large height hint.
			// MEASURED_SIZE_MASK represents the largest height possible.
			int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
					MeasureSpec.AT_MOST);

			super.onMeasure(widthMeasureSpec, expandSpec);

			ViewGroup.LayoutParams params = getLayoutParams();
			// The full height is also written into the layout params, so the parent lays the grid
			// out at that height.
			params.height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		// Collapsing gives up the full height written into the layout params.
		if (!expanded && getLayoutParams() != null)
			getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		requestLayout();
	}
}
