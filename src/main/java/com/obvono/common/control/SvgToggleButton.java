/*
 * Draws a single glyph loaded from an SVG name and toggles a checked state on tap, tinting the
 * glyph and filling a rounded background to show that state. onTouchEvent tracks whether the
 * finger is inside the drawn bounds and flips checked through setSelected when the finger lifts
 * inside them. onDraw reads checked and inside to choose the background. The bitmap is loaded
 * lazily on the first draw and kept until setSvgName clears it. isSelected and setSelected are
 * overridden to read and write checked without calling the superclass, so View's own selected flag
 * is left untouched.
 */
package com.obvono.common.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.obvono.learningtools.R;

import unnamed.BitmapUtils;

public class SvgToggleButton extends Button
{
    public Paint selectedBackgroundPaint;
    public Paint backgroundPaint;

    public int backgroundSelectedColor = Color.WHITE;

    public RectF bounds;
    public Paint foregroundPaint;
    public int svgForegroundColor = Color.WHITE;
    /**
     * The toggle state, read by isSelected and onDraw; it is only assigned inside setSelected.
     */
    public boolean checked;
    /**
     * True while a press is in progress and the finger is within bounds; it selects the grey
     * pressed background.
     */
    public boolean inside;
    public int svgForegroundSelectedColor = Color.parseColor("#415978");
    public int svgBackgroundColor = Color.parseColor("#AAAAAA");
    public Paint selectedForegroundPaint;
    public String svgName;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, and ACTION_MOVE changes inside only
     * while it is set.
     */
    public boolean pressed;

    /**
     * Glyph at the size used by the draw that created it; null means it is loaded on the next
     * draw.
     */
    public Bitmap cachedBitmap;

    public SvgToggleButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaints();
        applyAttributes(context, attrs, 0);
    }

    public SvgToggleButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initPaints();
        applyAttributes(context, attrs, defStyle);
    }

    public final void applyAttributes(Context context, AttributeSet attrs, int defStyle)
    {
        if (attrs != null)
        {
            TypedArray a =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.SvgToggleButton, defStyle, 0);

            // Null when the attribute is absent, in which case no glyph is drawn.
            svgName = a.getString(R.styleable.SvgToggleButton_svgName);
            a.recycle();
        }
    }

    public int getBackgroundSelectedColor()
    {
        return backgroundSelectedColor;
    }

    public int getSvgForegroundColor()
    {
        return svgForegroundColor;
    }

    public int getSvgForegroundSelectedColor()
    {
        return svgForegroundSelectedColor;
    }

    @Override
    public boolean isSelected()
    {
        return checked;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // E.g. a 48 by 40 view gives glyphSize 38 and offsetX (48 - 38) / 2 = 5, and the glyph is
        // drawn 1 pixel down, leaving 1 pixel below.
        int glyphSize = Math.min(getWidth(), getHeight()) - 2;

        bounds.set(0, 0, getWidth() - 1, getHeight() - 1);

        // Edit mode is the layout preview, where the selected background is always shown; checked
        // takes priority over the pressed background.
        if (checked || isInEditMode())
        {
            canvas.drawRoundRect(bounds, 8, 8, selectedBackgroundPaint);
        }
        else if (inside)
        {
            canvas.drawRoundRect(bounds, 8, 8, backgroundPaint);
        }

        // draw glyph
        if (svgName != null)
        {
            int offsetX = (getWidth() - glyphSize) / 2;

            if (cachedBitmap == null)
            {
                cachedBitmap = BitmapUtils.bitmapFromSvgFile(getContext(), svgName, glyphSize, glyphSize);
            }

            if (cachedBitmap != null)
            {
                // SRC_IN recolours each opaque glyph pixel to the selected or plain foreground
                // colour.
                canvas.drawBitmap(cachedBitmap, offsetX, 1, checked ? selectedForegroundPaint : foregroundPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            inside = true;
            pressed = true;
            invalidate();
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            inside = false;
            pressed = false;

            // bounds is only set in onDraw, so before the first draw it is empty, contains returns
            // false and no tap toggles.
            if (bounds.contains(event.getX(), event.getY()))
            {
                setSelected(!checked);
                // The toggle has already happened at this point; performClick runs only when a
                // click listener is attached.
                if (this.hasOnClickListeners())
                {
                    this.performClick();
                }
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // Redraws only when the finger crosses the edge of bounds, so the pressed background
            // follows the finger in and out.
            if (inside != bounds.contains(event.getX(), event.getY()) && pressed)
            {
                inside = !inside;
                invalidate();
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            // A parent that takes the gesture over ends the press without a click.
            inside = false;
            pressed = false;
            invalidate();
        }
        // Returning true claims the whole gesture so that MOVE, UP and CANCEL events reach this
        // view.
        return true;
    }

    public void setBackgroundSelectedColor(int backgroundSelectedColor)
    {
        this.backgroundSelectedColor = backgroundSelectedColor;
        selectedBackgroundPaint.setColor(backgroundSelectedColor);
        invalidate();
    }

    @Override
    public void setSelected(boolean selected)
    {
        // Setting the value it already has neither changes state nor redraws.
        if (checked != selected)
        {
            checked = selected;

            invalidate();
        }
    }

    public void setSvgForegroundColor(int svgForegroundColor)
    {
        this.svgForegroundColor = svgForegroundColor;
        PorterDuffColorFilter cf = new PorterDuffColorFilter(svgForegroundColor, PorterDuff.Mode.SRC_IN);
        foregroundPaint.setColorFilter(cf);
        invalidate();
    }

    public void setSvgForegroundSelectedColor(int svgForegroundSelectedColor)
    {
        this.svgForegroundSelectedColor = svgForegroundSelectedColor;
        PorterDuffColorFilter cf = new PorterDuffColorFilter(svgForegroundSelectedColor, PorterDuff.Mode.SRC_IN);
        selectedForegroundPaint.setColorFilter(cf);
        invalidate();
    }

    public void setSvgName(String svgName)
    {
        this.svgName = svgName;
        // Dropping the cached bitmap makes the next draw load the glyph for the new name.
        cachedBitmap = null;
        invalidate();
    }

    public final void initPaints()
    {
        selectedBackgroundPaint = new Paint();
        selectedBackgroundPaint.setColor(backgroundSelectedColor);
        selectedBackgroundPaint.setAntiAlias(true);
        selectedBackgroundPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        // The grey pressed background; no setter changes it, so it keeps the field default.
        backgroundPaint.setColor(svgBackgroundColor);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        bounds = new RectF();

        foregroundPaint = new Paint();
        foregroundPaint.setAntiAlias(true);
        PorterDuffColorFilter cf = new PorterDuffColorFilter(svgForegroundColor, PorterDuff.Mode.SRC_IN);
        foregroundPaint.setColorFilter(cf);

        selectedForegroundPaint = new Paint();
        selectedForegroundPaint.setAntiAlias(true);
        cf = new PorterDuffColorFilter(svgForegroundSelectedColor, PorterDuff.Mode.SRC_IN);
        selectedForegroundPaint.setColorFilter(cf);

        // Replaces Button's default background so only the rounded shapes from onDraw appear
        // behind the glyph.
        setBackgroundColor(Color.TRANSPARENT);
    }
}
