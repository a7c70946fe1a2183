/*
 * Draws a row of equal-width segments inside one rounded outline, fills the selected segment's
 * slice, draws a tinted SVG glyph centred in each segment, and turns a tap into a new selection.
 * The segment names come from the svgNames layout attribute. Each glyph bitmap is loaded lazily
 * during drawing and kept on its Segment. onDraw computes segmentWidth, and onTouchEvent then uses
 * it to map a touch x to an index, so taps before the first draw are ignored. The colour setters
 * update the shared Paint objects and invalidate. A selection changed by touch is reported to the
 * listener, while setSelectedItem does not report it.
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
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.obvono.learningtools.R;

import unnamed.BitmapUtils;

public class SvgSegmentedButtons extends View
{
    public Paint strokePaint;
    public Paint fillPaint;

    public int backgroundSelectedColor = Color.WHITE;
    /**
     * Index of the filled segment; touch only ever sets it to a value in 0..segmentCount-1.
     */
    public int selectedItem = 0;
    /**
     * Pixel width of one segment, recalculated on every draw; it stays -1 until the first draw.
     */
    public int segmentWidth = -1;
    public RectF bounds;
    /**
     * Segment under the last ACTION_DOWN, reset to -1 after a handled ACTION_UP, so a selection
     * needs both down and up in the same segment.
     */
    public int pressedSegment = -1;
    /**
     * Used as the segment count when segments is null, and as the upper bound for touch indexes;
     * it is replaced by the number of names read from svgNames.
     */
    public int segmentCount = 2;

    public Paint unselectedPaint;
    public Paint selectedPaint;
    public int svgForegroundColor = Color.WHITE;
    public int svgForegroundSelectedColor = Color.parseColor("#415978");

    /**
     * Stays null unless the svgNames attribute was set, and while it is null no glyphs are drawn.
     */
    public List<Segment> segments;
    public OnSegmentSelectedListener listener;

    public SvgSegmentedButtons(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initPaints();
        applyAttributes(context, attrs, defStyle);
    }

    public SvgSegmentedButtons(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaints();
        applyAttributes(context, attrs, 0);
    }

    public final void applyAttributes(Context context, AttributeSet attrs, int defStyle)
    {
        if (attrs != null)
        {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SvgSegmentedButtons,
                    defStyle, 0);

            String svgNames = a.getString(R.styleable.SvgSegmentedButtons_svgNames);

            if (svgNames != null)
            {
                // split takes a regex, so the bar is escaped; String.split drops trailing empty
                // strings, so "a|b|" gives two segments while "a||b" gives three, one with an
                // empty name.
                String[] segNames = svgNames.split("\\|");
                segments = new ArrayList<Segment>();

                for (String svgName : segNames)
                {
                    segments.add(new Segment(svgName));
                }

                segmentCount = segNames.length;
            }

            // TypedArray instances are pooled and must be recycled once they have been read.
            a.recycle();
        }
    }

    public int getBackgroundSelectedColor()
    {
        return backgroundSelectedColor;
    }

    public int getSelectedItem()
    {
        return selectedItem;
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
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int countSegments = segments == null ? segmentCount : segments.size();
        // Integer division leaves the remainder pixels to the right of the last segment; e.g. a
        // width of 301 with 3 segments gives segmentWidth 100 and a 1-pixel leftover.
        segmentWidth = getWidth() / countSegments;

        bounds.set(0, 0, getWidth() - 1, getHeight() - 1);
        canvas.drawRoundRect(bounds, 8, 8, strokePaint);

        // With exactly two segments no divider lines are drawn, and only the edge of the fill
        // separates them.
        if (countSegments > 2)
        {
            for (int x = 1; x < countSegments; x++)
            {
                canvas.drawLine(x * segmentWidth, 0, segmentWidth * x, getHeight(), strokePaint);
            }
        }

        // fill
        canvas.save();

        int left = selectedItem == 0 ? 0 : selectedItem * segmentWidth;

        // The last segment's clip runs to the full width so it takes in the leftover pixels; e.g.
        // width 301 with 3 segments clips x 200..301 for item 2 and x 100..200 for item 1.
        canvas.clipRect(left, 0, selectedItem == countSegments - 1 ? getWidth() : left + segmentWidth, getHeight());
        // Drawing the whole rounded rectangle through the clip keeps rounded corners at the outer
        // ends of the first and last segments and square edges between segments.
        canvas.drawRoundRect(bounds, 8, 8, fillPaint);

        canvas.restore();

        // draw glyphs
        if (segments != null)
        {
            // Glyphs are square and sized to fit the segment with a 1-pixel margin; e.g. width
            // 300, height 40 and 3 segments give segmentWidth 100, glyphSize min(98, 38) = 38 and
            // offsetX 31.
            int glyphSize = Math.min(segmentWidth - 2, getHeight() - 2);
            int offsetX = (segmentWidth - glyphSize) / 2;
            int localLeft = 0;

            for (int x = 0; x < segments.size(); x++)
            {
                Segment segment = segments.get(x);

                // Each bitmap is made at the size used by the draw that first loads it and is then
                // kept; a null result is retried on the next draw.
                if (segment.bitmap == null)
                {
                    segment.bitmap = BitmapUtils.bitmapFromSvgFile(getContext(), segment.svgName, glyphSize, glyphSize);
                }

                if (segment.bitmap != null)
                {
                    // The SRC_IN colour filter on the chosen paint recolours every opaque glyph
                    // pixel to the foreground or selected-foreground colour.
                    canvas.drawBitmap(segment.bitmap, localLeft + offsetX, 1,
                            x == selectedItem ? selectedPaint : unselectedPaint);
                }

                localLeft += segmentWidth;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (segmentWidth > 0)
            {
                // segmentWidth is -1 until the first onDraw, so touches before then select
                // nothing. The leftover pixels at the right edge belong to the last segment, as
                // drawn.
                pressedSegment = Math.min((int)event.getX() / segmentWidth, segmentCount - 1);
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            if (segmentWidth > 0 && event.getX() < getWidth() && event.getY() < getHeight())
            {
                int segment = Math.min((int) event.getX() / segmentWidth, segmentCount - 1);

                // Tapping the segment that is already selected neither redraws nor notifies the
                // listener.
                if (segment == pressedSegment && segment != selectedItem)
                {
                    selectedItem = segment;
                    invalidate();
                    if (listener != null)
                    {
                        listener.onSegmentSelected(this, selectedItem);
                    }
                }

                pressedSegment = -1;
            }
        }
        // Returning true for every action keeps the rest of the gesture, including ACTION_UP,
        // coming to this view.
        return true;
    }

    public void setBackgroundSelectedColor(int backgroundSelectedColor)
    {
        this.backgroundSelectedColor = backgroundSelectedColor;
        // A single colour drives both the outline and the selected fill.
        strokePaint.setColor(backgroundSelectedColor);
        fillPaint.setColor(backgroundSelectedColor);
        invalidate();
    }

    public void setOnSegmentItemChanged(OnSegmentSelectedListener l)
    {
        listener = l;
    }

    /**
     * Stores the index and redraws without calling the listener.
     */
    public void setSelectedItem(int selectedItem)
    {
        this.selectedItem = selectedItem;
        invalidate();
    }

    public void setSvgForegroundColor(int svgForegroundColor)
    {
        this.svgForegroundColor = svgForegroundColor;
        PorterDuffColorFilter cf = new PorterDuffColorFilter(svgForegroundColor, PorterDuff.Mode.SRC_IN);
        unselectedPaint.setColorFilter(cf);
        invalidate();
    }

    public void setSvgForegroundSelectedColor(int svgForegroundSelectedColor)
    {
        this.svgForegroundSelectedColor = svgForegroundSelectedColor;
        PorterDuffColorFilter cf = new PorterDuffColorFilter(svgForegroundSelectedColor, PorterDuff.Mode.SRC_IN);
        selectedPaint.setColorFilter(cf);
        invalidate();
    }

    public final void initPaints()
    {
        bounds = new RectF();

        strokePaint = new Paint();
        strokePaint.setColor(backgroundSelectedColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(2f);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setColor(backgroundSelectedColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        unselectedPaint = new Paint();
        unselectedPaint.setAntiAlias(true);
        // Built from the field defaults, which are already assigned because field initialisers run
        // before the constructor body calls this method.
        PorterDuffColorFilter cf = new PorterDuffColorFilter(svgForegroundColor, PorterDuff.Mode.SRC_IN);
        unselectedPaint.setColorFilter(cf);

        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        cf = new PorterDuffColorFilter(svgForegroundSelectedColor, PorterDuff.Mode.SRC_IN);
        selectedPaint.setColorFilter(cf);

        setClickable(true);
    }

    public interface OnSegmentSelectedListener
    {
        /**
         * Called from onTouchEvent after selectedItem has been updated and a redraw requested,
         * with the new index.
         */
        void onSegmentSelected(SvgSegmentedButtons caller, int segmentIndex);
    }

    /**
     * Pairs an SVG name with its lazily created bitmap; as an inner class, each instance also
     * holds a reference to its view.
     */
    public class Segment
    {
        public String svgName;
        public Bitmap bitmap;

        public Segment(String svgName)
        {
            this.svgName = svgName;
        }
    }
}
