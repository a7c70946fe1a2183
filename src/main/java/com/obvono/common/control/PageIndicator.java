/*
 * Draws a centred row of pageCount white dots, one per page, with the dot at currentPage opaque
 * and the others faint. The setters check and store the page values, then request a redraw.
 * setPageCount also requests a new layout, since the natural width is two dot sizes per page.
 * onMeasure and onDraw both derive their sizes from dotSize and pageCount.
 */
package com.obvono.common.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AlertHelper;

public class PageIndicator extends View {

    public int currentPage = 0;
    public int pageCount = 2;

    public Paint dotPaint = new Paint();
    /**
     * Dot diameter in pixels, 8 dp, set in init before any measure or draw.
     */
    public float dotSize;

    public PageIndicator(Context context) {
        super(context);
        init();
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public final void init() {
        dotSize = AlertHelper.dpToPx(getContext(), 8);
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.WHITE);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each dot takes a slot of twice its diameter; with 3 pages and dotSize 16 the row is 96
        // px wide.
        float totalItemWidth = pageCount * 2 * dotSize;
        float centerX = getWidth() / 2;
        // This is the centre of the first slot: with a 96 px row and centerX 100, the dots are
        // centred at 68, 100 and 132.
        float xPos = centerX - (totalItemWidth / 2) + dotSize;

        for (int i = 0; i < pageCount; i++) {
            // Alpha 255 marks the current page; the other dots use 64 of 255.
            if (i == currentPage)
                dotPaint.setAlpha(255);
            else
                dotPaint.setAlpha(64);
            // The centre y is half the diameter, so the dots touch the top of the view.
            canvas.drawCircle(xPos, dotSize / 2, dotSize / 2, dotPaint);
            xPos += dotSize * 2;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The natural size is the full row by one diameter, and UNSPECIFIED mode keeps it
        // unchanged.
        int desiredWidth = (int)(dotSize * 2 * pageCount);
        int desiredHeight = (int)dotSize;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            desiredWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            desiredWidth = Math.min(desiredWidth, widthSize);
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            desiredHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            desiredHeight = Math.min(desiredHeight, heightSize);
        }

        //MUST CALL THIS
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    public void setCurrentPage(int currentPage) {
        // Unchanged and out-of-range values are ignored, which keeps currentPage within
        // 0..pageCount-1.
        if (currentPage == this.currentPage || currentPage < 0 || currentPage >= pageCount)
            return;

        this.currentPage = currentPage;
        invalidate();
    }

    public void setPageCount(int pageCount) {
        // A count of zero or less is ignored, so at least one dot is always drawn.
        if (this.pageCount == pageCount || pageCount <= 0)
            return;

        this.pageCount = pageCount;
        // The current page stays within the new count.
        if (currentPage >= pageCount)
            currentPage = pageCount - 1;
        // The natural width follows the count.
        requestLayout();
        invalidate();
    }
}
