/*
 * Draws a "current/max" label followed by a rounded progress bar. The bar's fill and its percent
 * text are based on currentValue - 1 out of maxValue, so a value of 1 shows an empty bar at 0%.
 * initPaints sets up the paints from the colour and size fields, then calls updateSizes, which
 * derives the padding, the percent and the label column width. onMeasure sets textHeight, which
 * onDraw uses to place both texts. The setters ignore unchanged or non-positive values and
 * otherwise rerun updateSizes.
 */
package com.obvono.common.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AlertHelper;

public class PercentCompleteView extends View {

    public int percent;
    public int textColor = Color.WHITE;
    public int shadowColor = Color.DKGRAY;
    public int progressColor = Color.rgb(254, 203, 47);

    public int padding;
    public int labelWidth;
    public int textHeight;
    /**
     * Text size in dp, converted to pixels for both text paints in initPaints.
     */
    public int textSize = 12;

    public int maxValue = 10;
    public int currentValue = 1;

    public TextPaint textPaint = new TextPaint();
    public TextPaint shadowPaint = new TextPaint();
    public Paint progressPaint = new Paint();
    public Paint borderPaint = new Paint();
    public RectF progressRect = new RectF();
    public Rect textBounds = new Rect();

    public PercentCompleteView(Context context) {
        super(context);
        initPaints();
    }

    public PercentCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PercentCompleteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public final void updateSizes() {
        padding = (int) AlertHelper.dpToPx(getContext(), 4);

        // With maxValue 10 and currentValue 4 this gives round(3 / 10 * 100) = 30.
        percent = currentValue == 1 ? 0 : Math.round(((currentValue - 1) / (float)maxValue) * 100);
        // The label column is measured for "max/max", e.g. "10/10", so the bar does not shift as
        // the current value changes.
        String labelText = maxValue + "/" + maxValue;

        textPaint.getTextBounds(labelText, 0, labelText.length(), textBounds);
        labelWidth = textBounds.width() + padding;
        textPaint.getTextBounds("50%", 0, "50%".length(), textBounds);

        invalidate();
    }

    public final void initPaints() {
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(AlertHelper.dpToPx(getContext(), textSize));
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(shadowColor);
        shadowPaint.setTextSize(AlertHelper.dpToPx(getContext(), textSize));

        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(progressColor);
        borderPaint.setStyle(Paint.Style.STROKE);

        updateSizes();
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String labelText = currentValue + "/" + maxValue;
        // The baseline sits at padding plus textHeight plus the descent; textHeight is only set in
        // onMeasure, so it is 0 before the first measure.
        canvas.drawText(labelText, padding, padding + textHeight + textPaint.descent(), textPaint);

        // draw the rounded rect border
        progressRect.set(labelWidth + padding, padding, canvas.getWidth() - padding, canvas.getHeight() - padding);
        canvas.drawRoundRect(progressRect, 4, 4, borderPaint);

        String percentText = Integer.toString(percent) + "%";
        textPaint.getTextBounds(percentText, 0, percentText.length(), textBounds);
        int textOffset = textBounds.width();

        // Right-aligns the percent text one padding inside the bar's right edge.
        float x = progressRect.right - textOffset - padding;
        float y = padding + textHeight + textPaint.descent();

        // The fill uses the unrounded fraction of the border's width: a 200 px bar at value 4 of
        // 10 fills (int)(200 * 0.3) = 60 px.
        int width = currentValue == 1 ? 0 :
                (int)(progressRect.width() * ((currentValue - 1) / (float)maxValue));
        // progressRect is reused here and now spans only the filled part, starting at the bar's
        // left edge.
        progressRect.set(labelWidth + padding, padding, labelWidth + padding + width, canvas.getHeight() - padding);
        canvas.drawRoundRect(progressRect, 4, 4, progressPaint);

        // The shadow copy is drawn first, one pixel right and down, so the main text lands on top
        // of it.
        canvas.drawText(percentText, x + 1, y + 1, shadowPaint);
        canvas.drawText(percentText, x, y, textPaint);
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        textPaint.getTextBounds("Ay", 0, "Ay".length(), textBounds);
        // "Ay" has both an ascender and a descender, so its bounds give a full line height.
        textHeight = textBounds.height();

        // With textHeight 20 and padding 8 the view is 20 + 32 = 52 px tall, while the width is
        // taken from the spec in every mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), textHeight + 4 * padding); // hm... this should depend on the measure spec
    }

    public void setCurrentValue(int value) {
        if (currentValue == value || value <= 0)
            return;

        currentValue = value;
        updateSizes();
    }

    public void setMaxValue(int value) {
        if (maxValue == value || value <= 0)
            return;

        maxValue = value;
        updateSizes();
    }
}
