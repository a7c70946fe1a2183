/*
 * A button that caps its measured width at a pixel size read from the maxWidth styled attribute,
 * leaving the height as measured and applying no cap when the attribute is missing or not
 * positive.
 */
package com.obvono.common.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.obvono.learningtools.R;

public class ButtonMaxWidth extends Button {

    public int maxWidth;

    public ButtonMaxWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxWidth = 0;

        readAttributes(context, attrs, 0);
    }

    public ButtonMaxWidth(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxWidth = 0;

        readAttributes(context, attrs, defStyle);
    }

    public final void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		/*
	     * Retrieve the values from the TypedArray and store into corresponding fields.
	     */
        if (attrs != null) {
            TypedArray array = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.ButtonMaxWidth, defStyle, 0);

            if (array != null) {
                // An absent attribute yields -1, which onMeasure treats like 0 as no limit.
                maxWidth = array.getDimensionPixelSize(R.styleable.ButtonMaxWidth_maxWidth, -1);
                array.recycle();
            }
        }
    }

    @Override
    public void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width is clamped after the normal measure; a measured width of 400 with maxWidth 300
        // becomes 300, while maxWidth -1 leaves 400.
        if(getMeasuredWidth() > maxWidth && maxWidth > 0)
        {
            setMeasuredDimension(maxWidth, getMeasuredHeight());
            invalidate();
        }
    }
}
