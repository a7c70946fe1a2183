/*
 * Draws a week as seven day columns, Sunday first, with one row per hour from startHour up to
 * endHour, shades each half-hour slot that a day's TimeRange list covers, and labels columns with
 * short weekday names and rows with hour labels. updateLayout computes the geometry (row height,
 * column widths, grid rectangle, label positions) from text measurements and caches it in fields
 * that onDraw, dayAt, onMeasure and the accessibility helper all read. onDraw reruns it whenever
 * the view size changes, and onMeasure runs it if no row height exists yet. Touch input maps an x
 * position to a column through dayAt and tracks press and hover. A press released over the same
 * column reports that day to the click listener. WeekDayAccessHelper exposes the seven columns as
 * virtual accessibility views, so the same click can also come from an accessibility service.
 */
package com.obvono.common.control;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.obvono.learningtools.R;

import unnamed.TimeRange;

public class WeekChartView extends View
{
    public final Paint borderPaint = new Paint();
    public final Paint dividerPaint = new Paint();
    public final TextPaint textPaint = new TextPaint();
    public final Paint availablePaint = new Paint();
    public final Paint selectionPaint = new Paint();

    /**
     * Created first in initView so updateLayout can refresh its virtual views; dispatchHoverEvent
     * dereferences it without a check.
     */
    public WeekDayAccessHelper accessHelper;

    /**
     * Indexed by Calendar day constants, so Sunday is at 1 and Saturday at 7; every reader adds
     * one to a 0-based day index or starts its loop at 1.
     */
    public String[] dayNames;
    public int textPadding;// Right padding of hour labels
    /**
     * Vertical inset from a row's bottom edge to the hour label baseline, set at the end of
     * updateLayout.
     */
    public int textOffset;
    public int columnWidth;
    public int rowHeight;

    /**
     * Size seen by the last layout pass; -1 makes onDraw compute the layout on its first call.
     */
    public int lastWidth = -1;
    public int lastHeight = -1;
    public final Rect gridRect = new Rect();
    public final Rect textBounds = new Rect();
    public boolean use24HourFormat;
    public boolean readOnly;

    public Paint backgroundPaint;

    /**
     * The hour span is end-exclusive: the defaults 6 to 23 give 17 hour rows, and the 23:00 hour
     * gets no row.
     */
    public int startHour = 6;
    public int endHour = 23;

    /**
     * -1 means no press; the column highlight shows only while both are equal, that is while the
     * finger is still over the column it went down on.
     */
    public int pressedDay = -1;
    public int hoveredDay = -1;

    public int[] dayLabelX = new int[7];

    /**
     * Keys are 0-based days with Sunday as 0; a missing key leaves that column empty, and a null
     * map draws no shading at all.
     */
    public Map<Integer, List<TimeRange>> weekData = new HashMap<>();

    public interface OnWeekChartClickListener
    {
        void onDayClick(int day);
    }

    public OnWeekChartClickListener clickListener;

    public WeekChartView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public WeekChartView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    public final void initView(Context context, AttributeSet attrs, int defStyle)
    {
        accessHelper = new WeekDayAccessHelper(this);
        ViewCompat.setAccessibilityDelegate(this, accessHelper);

        use24HourFormat = DateFormat.is24HourFormat(context);
        dayNames = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        int borderColor = Color.BLACK;
        int dividerColor = Color.rgb(192, 192, 192);
        // Default shading color from resources, which the weekAvailableColor attribute can
        // override.
        int availableColor = ContextCompat.getColor(getContext(), R.color.time_range_selected);
        int textColor = Color.BLACK;

        if (attrs != null)
        {
            final TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.WeekChartView, defStyle, 0);
            if (a != null)
            {
                borderColor = a.getColor(R.styleable.WeekChartView_weekBorderColor, borderColor);
                dividerColor = a.getColor(R.styleable.WeekChartView_weekDividerColor, dividerColor);
                availableColor = a.getColor(R.styleable.WeekChartView_weekAvailableColor, availableColor);
                textColor = a.getColor(R.styleable.WeekChartView_weekTextColor, textColor);

                startHour = a.getInt(R.styleable.WeekChartView_weekStartHour, startHour);
                endHour = a.getInt(R.styleable.WeekChartView_weekEndHour, endHour);

                readOnly = a.getBoolean(R.styleable.WeekChartView_weekReadOnly, false);

                // Keeps startHour not above endHour so the row counts below are never negative;
                // this only runs when attributes are supplied.
                if (startHour > endHour)
                {
                    final int temp = endHour;
                    endHour = startHour;
                    startHour = temp;
                }

                // The grid gets a background fill only when this attribute is present; otherwise
                // the view draws no fill of its own.
                if (a.hasValue(R.styleable.WeekChartView_weekChartBackground))
                {
                    final int color = a.getColor(R.styleable.WeekChartView_weekChartBackground, Color.WHITE);
                    backgroundPaint = new Paint();
                    backgroundPaint.setAntiAlias(true);
                    backgroundPaint.setStyle(Paint.Style.FILL);
                    backgroundPaint.setColor(color);
                }

                a.recycle();
            }
        }

        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);

        dividerPaint.setColor(dividerColor);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(1);

        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);

        availablePaint.setAntiAlias(true);
        availablePaint.setColor(availableColor);
        availablePaint.setStyle(Paint.Style.FILL);

        selectionPaint.setAntiAlias(true);
        selectionPaint.setStyle(Paint.Style.FILL);
        // Same hue as the shading at alpha 0x40, about a quarter opacity, so shaded slots stay
        // visible under the press highlight.
        selectionPaint.setColor(Color.argb(0x40, Color.red(availableColor),
                Color.green(availableColor),
                Color.blue(availableColor)));

        final Resources res = getContext().getResources();
        // 16 pixels per density unit, so the text grows with screen density.
        final float textSizePx = res.getDisplayMetrics().density * 16;
        textPaint.setTextSize(textSizePx);

        // Layout editor preview: the span from -2 to 26 shows hour labels wrapping past midnight,
        // and sample ranges given in seconds from midnight fill three days.
        if (isInEditMode())
        {
            startHour = -2;
            endHour = 26;

            /* Sunday */
            {
                List<TimeRange> ranges = new ArrayList<>();
                ranges.add(new TimeRange(-1 * 60 * 60, 0));
                ranges.add(new TimeRange(6 * 60 * 60, (6 * 60 * 60) + (60 * 60) - 60));
                ranges.add(new TimeRange(8 * 60 * 60, (8 * 60 * 60) + (2 * 60 * 60) - 60));
                ranges.add(new TimeRange(12 * 60 * 60, (12 * 60 * 60) + (2 * 60 * 60) - 60));
                ranges.add(new TimeRange(17 * 60 * 60, (17 * 60 * 60) + (60 * 60) - 60));
                // Calendar constants start at 1, so subtracting one gives the 0-based keys onDraw
                // reads.
                weekData.put(Calendar.SUNDAY - 1, ranges);
            }

            /* Tuesday */
            {
                List<TimeRange> ranges = new ArrayList<>();
                ranges.add(new TimeRange(12 * 60 * 60, (12 * 60 * 60) + (4 * 60 * 60) - 60));
                ranges.add(new TimeRange(24 * 60 * 60, 25 * 60 * 60));
                weekData.put(Calendar.TUESDAY - 1, ranges);
            }

            /* Friday */
            {
                List<TimeRange> ranges = new ArrayList<>();
                ranges.add(new TimeRange(9 * 60 * 60, (9 * 60 * 60) + (3 * 60 * 60) - 60));
                ranges.add(new TimeRange((14 * 60 * 60), (14 * 60 * 60) + (2 * 60 * 60) - 60));
                ranges.add(new TimeRange((19 * 60 * 60) + (30 * 60), (19 * 60 * 60) + (30 * 60) + (30 * 60) - 60));
                weekData.put(Calendar.FRIDAY - 1, ranges);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // updateLayout doesn't read the view size, but rerunning it on size changes also refreshes
        // the accessibility bounds.
        if (lastHeight != getHeight() || lastWidth != getWidth())
        {
            lastWidth = getWidth();
            lastHeight = getHeight();
            updateLayout();
        }

        int x;
        int y;

        if (backgroundPaint != null)
        {
            canvas.drawRect(gridRect, backgroundPaint);
        }

        // Draw the grid borders
        canvas.drawRect(gridRect, borderPaint);

        // Draw weekData
        if (weekData != null)
        {
            for (int day = 0; day < 7; ++day)
            {
                final List<TimeRange> timeRanges = weekData.get(day);
                if (timeRanges == null)
                {
                    continue;
                }

                // Two cells per hour: with the defaults 6 to 23 that is 34 half-hour cells, the
                // first starting at 21600 seconds.
                final int totalLength = (endHour - startHour) * 2;
                int curTime = startHour * 60 * 60;
                final int timeStep = 30 * 60;

                x = gridRect.left + day * columnWidth;
                y = gridRect.top;

                for (int i = 0; i < totalLength; ++i)
                {
                    // Splits each row into halves that sum exactly to rowHeight. With rowHeight 41
                    // the first half is 20 and the second 21, so the cells stay aligned with the
                    // row lines.
                    int rowHeight = (i % 2 == 0) ? this.rowHeight / 2 : this.rowHeight - (this.rowHeight / 2);

                    // A cell is filled if any range contains the time at the slot's start; only
                    // that instant is tested, not the whole half hour.
                    for (TimeRange range : timeRanges)
                    {
                        if (range.contains(curTime))
                        {
                            canvas.drawRect(x, y, x + columnWidth, y + rowHeight, availablePaint);
                        }
                    }

                    y += rowHeight;
                    curTime += timeStep;
                }
            }
        }

        // Draw column lines, day names and half-hour dividers
        x = gridRect.left;
        // dayNames holds eight entries with Sunday at index 1, so this runs seven times, once per
        // column. Each pass draws the column's left edge, its name in the header row and a light
        // divider across the middle of each hour row.
        for (int i = 1; i < dayNames.length; ++i)
        {
            canvas.drawLine(x, gridRect.top, x, gridRect.bottom, borderPaint);
            // Baseline sits half a padding above the bottom of the header row.
            canvas.drawText(dayNames[i], dayLabelX[i - 1], rowHeight - (textPadding / 2), textPaint);

            y = gridRect.top + rowHeight;
            for (int hour = startHour; hour < endHour; ++hour)
            {
                // y is the bottom of the current hour row, so halfY is its midpoint.
                int halfY = y - (rowHeight / 2);
                canvas.drawLine(x, halfY, x + columnWidth, halfY, dividerPaint);
                y += rowHeight;
            }

            x += columnWidth;
        }

        // Draw row lines
        x = gridRect.left - textPadding;
        // rowHeight * 2 is the bottom of the first hour row, because the header takes the first
        // row; each label is drawn inside the row whose bottom line is drawn right after it.
        y = rowHeight * 2;
        for (int i = startHour; i < endHour; ++i)
        {
            int hour = i;
            // Wraps hours outside 0..23, as the preview span produces: -2 becomes 22 and 25
            // becomes 1.
            if (hour < 0)
            {
                hour += 24;
            }
            else if (hour >= 24)
            {
                hour -= 24;
            }

            String text;
            if (use24HourFormat)
            {
                // Hour 7 gives "0700" and hour 18 gives "1800".
                text = (hour < 10 ? "0" : "") + Integer.toString(hour) + "00";
            }
            else
            {
                if (hour < 12)
                {
                    // Midnight shows as 12a and 9 as 9a; in the branch below, 12 stays 12p and 13
                    // becomes 1p.
                    text = Integer.toString((hour == 0) ? 12 : hour) + 'a';
                }
                else
                {
                    text = Integer.toString((hour == 12) ? 12 : hour - 12) + 'p';
                }
            }

            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Right-aligns the label so it ends textPadding to the left of the grid.
            canvas.drawText(text, x - textBounds.width(), y - textOffset, textPaint);

            canvas.drawLine(gridRect.left, y, gridRect.right, y, borderPaint);

            y += rowHeight;
        }

        if (pressedDay != -1 && pressedDay == hoveredDay)
        {
            x = gridRect.left + (pressedDay * columnWidth);
            // Highlights the whole column from the top of the header to the bottom of the grid,
            // since rowHeight * (endHour + 1 - startHour) equals gridRect.bottom.
            canvas.drawRect(x, 0, x + columnWidth, rowHeight * (endHour + 1 - startHour), selectionPaint);
        }
    }

    /**
     * Maps an x coordinate to a 0-based column by walking the column edges. y is ignored, so the
     * header and the space below the grid also hit a column. Both edges are inclusive, so a shared
     * edge belongs to the left column. Returns -1 left of the grid or right of the seventh column.
     */
    public final int dayAt(int x)
    {
        int start = gridRect.left;
        for (int i = 0; i < 7; ++i)
        {
            if (x >= start && x <= start + columnWidth)
            {
                return i;
            }
            start += columnWidth;
        }

        return -1;
    }

    /**
     * Derives all geometry from text size: the widest hour label sets the label column width, and
     * rowHeight is that text's height plus 8 density units of padding. At density 2, with "1200"
     * measuring 60 by 22, padding is 16, rowHeight is 38 and both the label and day columns are 76
     * wide. The grid then spans x 76..608 and y 38..(span + 1) * 38.
     */
    public final void updateLayout()
    {
        final String maxString;
        if (use24HourFormat)
        {
            maxString = "1200";
        }
        else
        {
            maxString = "12a";
        }

        textPaint.getTextBounds(maxString, 0, maxString.length(), textBounds);

        final Resources res = getContext().getResources();
        final float padding = res.getDisplayMetrics().density * 8;

        textPadding = (int) padding;

        rowHeight = textBounds.height() + textPadding;

        int firstColumnWidth = textBounds.width() + textPadding;
        if (use24HourFormat)
        {
            columnWidth = firstColumnWidth;
        }
        else
        {
            // 12-hour labels are narrower, so day columns are made 20% wider than the label
            // column.
            columnWidth = (int) (firstColumnWidth * 1.2);
        }

        gridRect.set(firstColumnWidth, rowHeight, firstColumnWidth + (7 * columnWidth),
                (endHour - startHour + 1) * rowHeight);

        int x = gridRect.left;
        for (int i = 0; i < dayLabelX.length; ++i)
        {
            textPaint.getTextBounds(dayNames[i + 1], 0, dayNames[i + 1].length(), textBounds);
            dayLabelX[i] = ((columnWidth - textBounds.width()) / 2) + x;
            x += columnWidth;
        }

        // textBounds here still holds the last day name measured, so the offset comes from that
        // label's height.
        textOffset = (rowHeight - textBounds.height()) / 2;

        if (accessHelper != null)
        {
            // Column bounds just changed, so the helper must rebuild its virtual view tree.
            accessHelper.invalidateRoot();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measuring can happen before any draw, so the geometry is created here if it is still
        // missing.
        if (rowHeight <= 0)
        {
            updateLayout();
        }

        int desiredWidth = gridRect.right + 5;
        // One row more than the grid bottom, plus padding: with the defaults, 19 rows.
        int desiredHeight = (endHour + 2 - startHour) * rowHeight + textPadding;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width, height;

        if (widthMode == MeasureSpec.EXACTLY)
        {
            //Must be this size
            width = widthSize;
        }
        else if (widthMode == MeasureSpec.AT_MOST)
        {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        }
        else
        {
            //Be whatever you want
            width = desiredWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY)
        {
            //Must be this size
            height = heightSize;
        }
        else if (heightMode == MeasureSpec.AT_MOST)
        {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        }
        else
        {
            //Be whatever you want
            height = desiredHeight;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event)
    {
        // Lets the helper turn explore-by-touch hovers into virtual view focus before normal hover
        // handling.
        return accessHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Consumes every event without acting, so nothing beneath a read-only chart receives the
        // touches.
        if (readOnly)
        {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // A press outside all columns stores -1; later moves are then ignored, and the release
            // only clears the state.
            pressedDay = dayAt((int) event.getX());
            hoveredDay = pressedDay;
            invalidate();
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            int day = dayAt((int) event.getX());
            // A click needs the release in the same column as the press; a drag to another column
            // cancels it.
            if (day == pressedDay && day != -1)
            {
                if (clickListener != null)
                {
                    clickListener.onDayClick(day);
                }
            }
            pressedDay = -1;
            hoveredDay = -1;
            invalidate();
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            if (pressedDay != -1)
            {
                // Leaving the pressed column hides the highlight, and returning to it shows it
                // again.
                hoveredDay = dayAt((int) event.getX());
                invalidate();
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            // A parent that takes the gesture over ends the press without a click.
            pressedDay = -1;
            hoveredDay = -1;
            invalidate();
        }

        // Returning true for ACTION_DOWN is what keeps the later events of the gesture coming to
        // this view.
        return true;
    }

    public void setOnWeekChartClickListener(OnWeekChartClickListener listener)
    {
        clickListener = listener;
    }

    public void setWeekData(Map<Integer, List<TimeRange>> weekData)
    {
        // The map is stored as given, not copied, so later changes to it appear at the next
        // redraw; null is allowed.
        this.weekData = weekData;
        invalidate();
    }

    public class WeekDayAccessHelper extends ExploreByTouchHelper
    {
        /**
         * A virtual view id is the 0-based day plus 100, so ids 100..106 stand for Sunday through
         * Saturday.
         */
        private static final int VIRTUAL_ID_OFFSET = 100;

        public WeekDayAccessHelper(View forView)
        {
            super(forView);
        }

        @Override
        public int getVirtualViewAt(float x, float y)
        {
            // Uses the same hit test as touch, so only x decides the day.
            int day = dayAt((int) x);
            if (day == -1)
            {
                day = INVALID_ID;
            }
            else
            {
                day = day + VIRTUAL_ID_OFFSET;
            }

            return day;
        }

        @Override
        public void getVisibleVirtualViews(List<Integer> virtualViewIds)
        {
            for (int i = 0; i < 7; ++i)
            {
                virtualViewIds.add(i + VIRTUAL_ID_OFFSET);
            }
        }

        @Override
        public void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event)
        {
            final int day = virtualViewId - VIRTUAL_ID_OFFSET;
            if (day >= 0 && day <= 6)
            {
                event.setContentDescription(dayNames[day + 1]);
            }
        }

        @Override
        public void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node)
        {
            final int day = virtualViewId - VIRTUAL_ID_OFFSET;
            if (day >= 0 && day <= 6)
            {
                node.setContentDescription(dayNames[day + 1]);

                node.setText(dayNames[day + 1]);
                node.setClassName(String.class.getName());

                // Copies the grid rectangle and narrows it to this day's column, so the focus box
                // covers the hour rows but not the header.
                Rect bounds = new Rect(gridRect);
                bounds.left += day * columnWidth;
                bounds.right = bounds.left + columnWidth;
                node.setBoundsInParent(bounds);
            }
        }

        @Override
        public boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments)
        {
            // Only clicks on ids 100..106 of an editable chart are handled. Every other action
            // reports false.
            switch (action)
            {
                case AccessibilityNodeInfoCompat.ACTION_CLICK:
                    final int day = virtualViewId - VIRTUAL_ID_OFFSET;
                    if (!readOnly && day >= 0 && day <= 6)
                    {
                        if (clickListener != null)
                        {
                            clickListener.onDayClick(day);
                        }
                        return true;
                    }
            }

            return false;
        }
    }
}
