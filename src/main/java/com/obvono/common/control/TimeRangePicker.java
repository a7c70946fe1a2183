/*
 * A touch-driven picker that lays out half-hour slots from minHour up to maxHour, two per hour
 * row, and lets the user tap or drag to toggle contiguous runs, which getTimeRanges turns into
 * TimeRange values. The constructors run applyAttributes, which calls init first; slots are built
 * lazily by updateLayout from onDraw whenever the size changes, and ranges set before then wait in
 * pendingTimeRanges until the next draw. A drag starts on ACTION_DOWN with a snapshot of every
 * slot, then extendSelection rewrites the range between the anchor and the finger on each move.
 * Near the edges of an enclosing ScrollView a CountDownTimer scrolls and keeps extending, and
 * AccessibilityHelper exposes each slot as a virtual view.
 */
package com.obvono.common.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import com.obvono.learningtools.R;

import unnamed.TimeRange;

public class TimeRangePicker extends View
{
	/**
	 * One half-hour cell: startSeconds counts seconds from midnight, label is that time formatted
	 * by timeFormat, and bounds is the cell's pixel rectangle inside this view.
	 */
	private class TimeSlot 
	{
		String label;
		int startSeconds;
		Rect bounds;
		boolean selected;
		// Used to capture original state of time slot when selecting
		boolean previouslySelected;

		TimeSlot(String label, int startSeconds, int left, int top, int right, int bottom)
		{
			bounds = new Rect();
			selected = false;
			previouslySelected = false;
            this.label = label;
            this.startSeconds = startSeconds;
            bounds.set(left, top, right, bottom);
		}
	};

	/**
	 * Exposes each slot as a virtual view whose id is its index in slots plus 100, so slot 3 is id
	 * 103; every override subtracts 100 and range-checks before indexing slots.
	 */
	private class AccessibilityHelper extends ExploreByTouchHelper
	{
		public AccessibilityHelper(View host)
		{
			super(host);
		}

		@Override
		protected int getVirtualViewAt(float x, float y)
		{
			int halfHourIndex = findSlot((int) x, (int) y);
			// findSlot gives -1 when no cell contains the point, which maps to no virtual view.
			return halfHourIndex == -1 ? INVALID_ID : halfHourIndex + 100;
		}

		@Override
		protected void getVisibleVirtualViews(List<Integer> virtualViewIds)
		{
			// Ids follow slot order, so they shift whenever updateLayout rebuilds slots; that is
			// why updateLayout calls invalidateRoot.
			for (int i = 0; i < slots.size(); i++)
			{
				virtualViewIds.add(i + 100);
			}
		}

		@Override
		protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event)
		{
			TimeSlot slot = null;
			int halfHourIndex = virtualViewId - 100;

			if (halfHourIndex >= 0 && halfHourIndex < slots.size())
			{
				slot = slots.get(halfHourIndex);
			}

			if (slot == null)
			{
				// Should never happen
				return;
			}

			event.setContentDescription(slot.label);
		}

		@Override
		protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node)
		{
			TimeSlot slot = null;
			int halfHourIndex = virtualViewId - 100;

			if (halfHourIndex >= 0 && halfHourIndex < slots.size())
			{
				slot = slots.get(halfHourIndex);
			}

			if (slot == null)
			{
				// Should never happen
				return;
			}

			node.setText(slot.label);
			node.setContentDescription(slot.label);
			node.setClassName(TimeSlot.class.getName());
			node.setBoundsInParent(slot.bounds);
		}

		@Override
		protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments)
		{
			if (action == AccessibilityNodeInfo.ACTION_CLICK)
			{
				TimeSlot slot = null;
				int halfHourIndex = virtualViewId - 100;

				if (halfHourIndex >= 0 && halfHourIndex < slots.size())
				{
					slot = slots.get(halfHourIndex);
				}

				if (slot == null)
				{
					// Should never happen
					return false;
				}

				// An accessibility click flips just this one slot, bypassing the anchor and
				// snapshot logic that touch dragging uses.
				slot.selected = !slot.selected;
				invalidate();
				sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_CLICKED);

				return true;
			}

			return false;
		}
	};

	/**
	 * textPaint and selectedTextPaint draw labels of unselected and selected slots,
	 * selectionTextPaint draws labels inside the live drag range; selectedPaint fills selected
	 * runs and selectionPaint fills the live drag range.
	 */
	private final TextPaint textPaint = new TextPaint();
	private final Paint borderPaint = new Paint();
	private final TextPaint selectedTextPaint = new TextPaint();
	private final Paint selectedPaint = new Paint();
	private final Paint selectionPaint = new Paint();
	private final TextPaint selectionTextPaint = new TextPaint();
	private final Paint gutterPaint = new Paint();
	private final Paint backgroundPaint = new Paint();
	
	/**
	 * Slots cover the hours from minHour up to but not including maxHour, so the defaults give 17
	 * rows and 34 slots.
	 */
	private int minHour = 6, maxHour = 23;

	private float sideIndent, topIndent, cornerRadius;
	private int gutterWidth;
	private List<TimeSlot> slots;
	private SimpleDateFormat timeFormat;
	
	/**
	 * Inclusive slot indexes of the live drag; anchorSlot is the slot touched at ACTION_DOWN and
	 * is always one end of the range. selectValue is what the drag writes into every slot it
	 * covers.
	 */
	private int selectionStart = -1, selectionEnd = -1, anchorSlot = -1;
	private boolean selecting = false, selectValue;

	private int cellHeight;
	private final Rect textBounds = new Rect();
	private int textOffsetX;
	private int textOffsetY;

	/**
	 * Size the slots were last built for; -1 forces the first onDraw to build them.
	 */
	private int lastWidth = -1, lastHeight = -1;

	/**
	 * Ranges waiting for slots to exist; onDraw applies and clears them after layout.
	 */
	private List<TimeRange> pendingTimeRanges;
	private RectF tempRect;

	private ScrollView scrollView;
	/**
	 * edgeScrollZone is both the height of the band at each edge of the visible scroll window that
	 * triggers auto-scroll and the distance scrolled per tick; touchX and touchY hold the last
	 * touch point in this view's coordinates.
	 */
	private int edgeScrollZone, scrollViewHeight;
	private int touchX, touchY;
	private CountDownTimer scrollTimer;
	private int scrollStep;

	private AccessibilityHelper accessibilityHelper;

    public TimeRangePicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		tempRect = new RectF();
		slots = new ArrayList<TimeSlot>();
		// applyAttributes runs init before reading attributes, so paints and the time format exist
		// before colours are set.
		applyAttributes(context, attrs, 0);
	}
	
    public TimeRangePicker(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		tempRect = new RectF();
		slots = new ArrayList<TimeSlot>();
		applyAttributes(context, attrs, defStyle);
	}

    @Override
	public boolean dispatchHoverEvent(MotionEvent event) 
	{
    	// Handle hover events with the accessibility helper first;
    	// delegate to the View class if child hover event handling is necessary.
    	return (accessibilityHelper != null && accessibilityHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event));
	}
	
	/**
	 * With slots already built the ranges apply at once; the list also stays pending, so the next
	 * onDraw applies it again and clears it.
	 */
	public void setTimeRanges(List<TimeRange> timeRanges)
	{
		pendingTimeRanges = timeRanges;
		
		if (!slots.isEmpty())
		{
			applyTimeRanges();
			invalidate();
		}
	}

	/**
	 * Walks slots in time order, opening a range at the first selected slot of a run and closing
	 * it at the next unselected slot, whose start minus 60 is the end. Example: 09:00 and 09:30
	 * selected, 10:00 not, gives TimeRange(32400, 35940). Before the first layout slots is empty,
	 * so the result is empty even if ranges are pending.
	 */
	public List<TimeRange> getTimeRanges()
	{
		List<TimeRange> result = new ArrayList<TimeRange>();
		int startRangeSeconds = -1;
		
		for (TimeSlot slot: slots)
		{
			if (slot.selected && startRangeSeconds == -1)
			{
				startRangeSeconds = slot.startSeconds;
			}
			else
			if (!slot.selected && startRangeSeconds != -1)
			{
				result.add(new TimeRange(startRangeSeconds, slot.startSeconds - 60));
				startRangeSeconds = -1;
			}
		}
		
		if (startRangeSeconds != -1)
		{
			// Open range runs to the last minute of the day
			result.add(new TimeRange(startRangeSeconds, 86340));
		}
		
		return result;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Slots depend on the view size, so they are rebuilt only when it changes.
		if (lastWidth != getWidth() || lastHeight != getHeight())
		{
			updateLayout();
			
			lastWidth = getWidth();
			lastHeight = getHeight();
		}

		// Applying must follow updateLayout because it matches ranges against the slots'
		// startSeconds.
		if (pendingTimeRanges != null)
		{
			applyTimeRanges();
			pendingTimeRanges = null;
		}

		// The background stops short of the gutter strip on the right.
		canvas.drawRect(0, 0, getWidth() - gutterWidth, getHeight(), backgroundPaint);

		// Draw selection rectangles before text
		int startSelection = -1, endSelection = -1;
		// Finds each run of consecutive selected slots and fills it as one shape; for flags F T T
		// F T the runs are 1..2 and 4..4.
		for (int selectIndex = 0; selectIndex < slots.size(); selectIndex++)
		{
			if (slots.get(selectIndex).selected && startSelection == -1)
			{
				startSelection = selectIndex;
			}
			else
			if (! slots.get(selectIndex).selected && startSelection != -1)
			{
				endSelection = selectIndex - 1;
				drawSelection(canvas, startSelection, endSelection, selectedPaint);
				startSelection = -1;
			}
		}
		
		if (startSelection != -1)
		{
			endSelection = slots.size() - 1;
			drawSelection(canvas, startSelection, endSelection, selectedPaint);
		}

		// The live drag range is painted over the committed runs with the drag colour.
		if (selecting)
		{
			drawSelection(canvas, selectionStart, selectionEnd, selectionPaint);
		}

		// Borders and labels are drawn after the fills so the fills never cover them.
		int slotIndex = 0;
		for (TimeSlot slot: slots)
		{
			canvas.drawRect(slot.bounds, borderPaint);

			if (selecting && slotIndex >= selectionStart && slotIndex <= selectionEnd)
			{
				canvas.drawText(slot.label, slot.bounds.left + textOffsetX, slot.bounds.bottom - textOffsetY, selectionTextPaint);
			}
			else
			{
				canvas.drawText(slot.label, slot.bounds.left + textOffsetX, slot.bounds.bottom - textOffsetY, slot.selected ? selectedTextPaint : textPaint);
			}

			slotIndex++;
		}
		
		// The gutter strip is drawn last, over anything reaching into it.
		canvas.drawRect(getWidth() - gutterWidth, 0, getWidth(), getHeight(), gutterPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// At density 2 the preferred width is 80 * 2 + 5 = 165 px and, for the default 17 hours,
		// the preferred height is 17 * 80 = 1360 px.
		float density = getContext().getResources().getDisplayMetrics().density;
		
		// Calculate interface size based on a series of constants;
		// we want at least 40dp (density-independent pixels) for the user to select easily.
		
		int curWidth = ((int) (density * 40)) * 2 + 5;

		// Each hour row is 40dp high
		int curHeight = (maxHour - minHour) * ((int) (density * 40));
		
		// Resolve measurements based on the measure specs
		
		int width, height;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// EXACTLY takes the given size, AT_MOST caps the preferred size at it, and UNSPECIFIED
		// takes the preferred size.
		if (widthMode == MeasureSpec.EXACTLY)
		{
			width = widthSize;
		}
		else
		if  (widthMode == MeasureSpec.AT_MOST)
		{
			width = Math.min(curWidth, widthSize);
		}
		else
		{
			width = curWidth;
		}
		
		if (heightMode == MeasureSpec.EXACTLY)
		{
			height = heightSize;
		}
		else
		if  (heightMode == MeasureSpec.AT_MOST)
		{
			height = Math.min(curHeight, heightSize);
		}
		else
		{
			height = curHeight;
		}
		
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every event is consumed (the method always returns true), so moves keep arriving even
		// when the first touch misses all slots; such a drag never sets selecting and does
		// nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			int selected = findSlot((int) event.getX(), (int) event.getY());
			
			if (selected != -1)
			{
				selecting = true;

				selectionStart = selected;
				selectionEnd = selected;
				anchorSlot = selected;
				// The snapshot lets extendSelection restore slots that leave the drag range to
				// their state from before the gesture.
				for (TimeSlot slot : slots)
				{
					slot.previouslySelected = slot.selected;
				}

				// The anchor flips and the drag writes its new state: touching a selected slot
				// clears what the drag covers, touching an unselected one selects it.
				selectValue = slots.get(selected).selected;

				slots.get(selected).selected = !selectValue;
				selectValue = !selectValue;

				invalidate();
			}
		}
		else
		if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			if (selecting)
			{
				// A move over no slot leaves both the selection and any running auto-scroll as
				// they were.
				if (extendSelection((int) event.getX(), (int) event.getY()) == -1)
				{
					return true;
				}

				touchX = (int) event.getX();
				touchY = (int) event.getY();
				if (scrollView != null)
				{
					// The touch Y is compared with the visible window of the scroll view, from
					// getScrollY() to getScrollY() + scrollViewHeight; a timer is restarted only
					// when none exists or its step points the other way, and the sign of
					// scrollStep records the direction.
					if (event.getY() < scrollView.getScrollY() + edgeScrollZone)
					{
						if (scrollTimer == null || scrollStep >= 0)
						{
							if (scrollTimer != null)
							{
								scrollTimer.cancel();
							}
							scrollStep = -edgeScrollZone;
							startAutoScroll();
						}
					}
					else
					if (event.getY() > scrollView.getScrollY() + scrollViewHeight - edgeScrollZone)
					{
						if (scrollTimer == null || scrollStep <= 0)
						{
							if (scrollTimer != null)
							{
								scrollTimer.cancel();
							}
							scrollStep = edgeScrollZone;
							startAutoScroll();
						}
					}
					else
					{
						// Moving out of both edge bands stops scrolling, and nulling the timer
						// lets a later edge entry start a new one.
						if(scrollTimer != null)
						{
							scrollTimer.cancel();
							scrollTimer = null;
						}
					}
				}
			}
		}
		else
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			// Slot flags written during the drag stay; ending the gesture only drops the live
			// highlight and stops scrolling.
			selecting = false;
			if(scrollTimer != null)
			{
				scrollTimer.cancel();
				scrollTimer = null;
			}

			invalidate();
		}

		return true;
    }
	
	/***********************************************************************************************************
	 * Implementation methods
	 ***********************************************************************************************************/
	
	private void startAutoScroll()
	{
		// Ticks every 100 ms for up to 8 s. Because onFinish leaves scrollTimer set, another
		// scroll in the same direction starts only after the touch leaves the band, which nulls
		// it.
		scrollTimer = new CountDownTimer(8000, 100)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				if (scrollView != null && selecting)
				{
					boolean smoothScroll = false;
					int targetScrollY = 0;
					int currentScrollY = scrollView.getScrollY();

					if (scrollStep < 0)
					{
						if (currentScrollY > 0)
						{
							targetScrollY = Math.max(0, currentScrollY + scrollStep);
							smoothScroll = true;
						}
					}
					else
					{
						// Scrolling down is capped at getHeight() - scrollViewHeight, the most the
						// window can move over this view.
						if (currentScrollY < getHeight() - scrollViewHeight)
						{
							targetScrollY = Math.min(getHeight() - scrollViewHeight, currentScrollY + scrollStep);
							smoothScroll = true;
						}
					}
					if (smoothScroll)
					{
						// touchY moves by the same amount as the scroll so it tracks the same
						// content point under the finger. Example: scrollStep -40 at scrollY 30
						// gives target 0, offset -30, and touchY drops by 30 before the selection
						// is extended.
						int offset = targetScrollY - currentScrollY;
						scrollView.smoothScrollBy(0, offset);
						touchY += offset;
						extendSelection(touchX, touchY);
					}
				}
			}

			@Override
			public void onFinish()
			{
			}
		}.start();
	}
	
	private void updateLayout()
	{
		// The nearest ScrollView ancestor enables edge auto-scroll; its height is read only here,
		// on a size change of this view.
		ViewParent parent = getParent();
		while (parent != null)
		{
			if (parent instanceof ScrollView)
			{
				scrollView = (ScrollView) parent;
				scrollViewHeight = scrollView.getHeight();
				break;
			}
			else
			{
				parent = parent.getParent();
			}
		}

		// Today's date at minHour:00; only hours and minutes matter, as they are all the labels
		// show.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, minHour);
		calendar.set(Calendar.MINUTE, 0);

		int hourCount = (maxHour - minHour);

		// Reserve a 40dp gutter on the right, leaving the rest for the two half-hour columns
		gutterWidth = (int) (getContext().getResources().getDisplayMetrics().density * 40);
		int columnWidth = (getWidth() - gutterWidth) / 2;
		// Math.max avoids dividing by zero when minHour equals maxHour; hourCount is then 0 and no
		// slots are built.
		cellHeight = getHeight() / Math.max(1, hourCount);

		// The first slot's label is the sample used to size text for all labels.
		String sample = timeFormat.format(calendar.getTime());

		int margin = (int) (getContext().getResources().getDisplayMetrics().density * 24);

		// Tries sizes 12 to 49 and keeps the largest whose sample bounds fit the cell less the
		// 24dp margin in both directions; if 12 already overflows, 12 is still used.
		float textSize = 12.0f;

		// Find text size that is as large as possible given the constraint of our slot size
		for (int i = 12; i < 50; i++)
		{
			textPaint.setTextSize(i);
			textPaint.getTextBounds(sample, 0, sample.length(), textBounds);

			if (textBounds.height() > (cellHeight - margin) || textBounds.width() > (columnWidth - margin))
			{
				break;
			}

			textSize = i;
		}

		textPaint.setTextSize(textSize);
		selectedTextPaint.setTextSize(textSize);
		selectionTextPaint.setTextSize(textSize);

		slots.clear();
		
		textPaint.getTextBounds(sample, 0, sample.length(), textBounds);
		// Centres the sample in a cell; onDraw uses bottom - textOffsetY as the text baseline.
		textOffsetX = (columnWidth - textBounds.width()) / 2;
		textOffsetY = (cellHeight - textBounds.height()) / 2;

		int startSeconds = (minHour * 3600);
		
		int y = 0;
		// Slots are appended in time order, left column on the hour and right column at half past,
		// so with minHour 6 index 0 is 06:00 at x = 0, index 1 is 06:30 at x = columnWidth, and
		// index 2 is 07:00 on the next row; drawSelection relies on this layout.
		for (int hour = 0; hour < hourCount; hour++)
		{
			int x = 0;
			for (int minutes = 0; minutes < 2; minutes++)
			{
				if (calendar.get(Calendar.HOUR_OF_DAY) <= maxHour - 1)
				{
					TimeSlot slot = new TimeSlot(timeFormat.format(calendar.getTime()), startSeconds, x, y, x + columnWidth, y + cellHeight);
					
					slots.add(slot);
				}
				
				calendar.add(Calendar.MINUTE, 30);
				startSeconds += (30 * 60);
				x += columnWidth;
			}
			
			y += cellHeight;
		}

		if (accessibilityHelper != null)
		{
			accessibilityHelper.invalidateRoot();
		}
	}

	private void init(Context context, AttributeSet attrs, int defStyle)
	{
		// Convert threshold from dp (device independent pixels) to actual pixels
		edgeScrollZone = (int) (getContext().getResources().getDisplayMetrics().density * 20);

		accessibilityHelper = new AccessibilityHelper(this);

		ViewCompat.setAccessibilityDelegate(this, accessibilityHelper);

		// Labels follow the device's 24-hour setting and the default locale.
		timeFormat = new SimpleDateFormat(DateFormat.is24HourFormat(getContext()) ? "HHmm" : "hh:mm a", Locale.getDefault());
		
		// sideIndent and topIndent inset selection shapes from the cell edges, and cornerRadius
		// rounds them.
		sideIndent = getContext().getResources().getDimension(R.dimen.time_range_side_indent);
		topIndent = getContext().getResources().getDimension(R.dimen.time_range_top_indent);
		cornerRadius = getContext().getResources().getDimension(R.dimen.time_range_corner_radius);

		textPaint.setAntiAlias(true);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.FILL);
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeWidth(3);
		borderPaint.setStyle(Paint.Style.STROKE);
		selectedTextPaint.setAntiAlias(true);
		selectedPaint.setAntiAlias(true);
		selectedPaint.setStyle(Paint.Style.FILL);
		selectionTextPaint.setAntiAlias(true);
		selectionPaint.setAntiAlias(true);
		selectionPaint.setStyle(Paint.Style.FILL);
		gutterPaint.setAntiAlias(true);
		gutterPaint.setStyle(Paint.Style.FILL);
		gutterPaint.setColor(Color.rgb(225, 225, 225));
	}
	
	private void applyAttributes(Context context, AttributeSet attrs, int defStyle)
	{
		init(context, attrs, defStyle);
		
		int borderColor, unselectedColor, selectedColor, selectionColor;
		int textColor, selectedTextColor, selectionTextColor;
		
		// Set defaults first

		borderColor = Color.rgb(192, 192, 192);			// light grey
		unselectedColor = Color.WHITE;
		selectedColor = ContextCompat.getColor(getContext(), R.color.time_range_selected);
		selectionColor = Color.rgb(0, 0, 192);		// blue
		textColor = Color.BLACK;
		selectedTextColor = Color.BLACK;
		selectionTextColor = Color.WHITE;
	
		// Styled attributes are read only when attrs is present, so the defaults above stand
		// otherwise.
		TypedArray array = null;
		if (attrs != null)
		{
			array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TimeRangePicker, defStyle, 0);
		}
		
		if (array != null)
		{
			borderColor = array.getColor(R.styleable.TimeRangePicker_borderColor, borderColor);
			unselectedColor = array.getColor(R.styleable.TimeRangePicker_unselectedBackground, Color.WHITE);
			selectedColor = array.getColor(R.styleable.TimeRangePicker_selectedBackground, selectedColor);
			selectionColor = array.getColor(R.styleable.TimeRangePicker_selectionBackground, selectionColor);
			textColor = array.getColor(R.styleable.TimeRangePicker_textColor, Color.BLACK);
			selectedTextColor = array.getColor(R.styleable.TimeRangePicker_selectedTextColor, Color.BLACK);
			selectionTextColor = array.getColor(R.styleable.TimeRangePicker_selectionTextColor, Color.WHITE);

			minHour = array.getInt(R.styleable.TimeRangePicker_minHour, /* default */ minHour);
			maxHour = array.getInt(R.styleable.TimeRangePicker_maxHour, /* default */ maxHour);
			
			// An out-of-range minHour becomes 0 and an out-of-range maxHour becomes 24; a reversed
			// pair is then swapped, so minHour 20 and maxHour 8 give 8 to 20.
			if (minHour < 0 || minHour > 24)
			{
				minHour = 0;
			}
			
			if (maxHour > 24 || maxHour < 0)
			{
				maxHour = 24;
			}
			
			if (minHour > maxHour)
			{
				int temp = maxHour;
				maxHour = minHour;
				minHour = temp;
			}
			
			array.recycle();
		}

		// Now set our attributes to the resulting (user-specified or default values) color

		borderPaint.setColor(borderColor);
		backgroundPaint.setColor(unselectedColor);
		selectedPaint.setColor(selectedColor);
		selectionPaint.setColor(selectionColor);
		
		textPaint.setColor(textColor);
		selectedTextPaint.setColor(selectedTextColor);
		selectionTextPaint.setColor(selectionTextColor);
	}
	
	/**
	 * Linear scan returning the index of the first slot whose bounds hold the point, or -1;
	 * Rect.contains includes left and top but excludes right and bottom, so a point on a shared
	 * edge matches only one cell.
	 */
	private int findSlot(int x, int y)
	{
		int result = 0;
		
		for (TimeSlot slot: slots)
		{
			if (slot.bounds.contains(x, y))
			{
				return result;
			}
			
			result++;
		}
		
		return -1;
	}
	
	/**
	 * Fills the inclusive run startIndex..endIndex with overlapping rounded rectangles;
	 * bounds.left == 0 identifies left-column (on the hour) slots and any other left identifies
	 * right-column (half past) slots.
	 */
	private void drawSelection(Canvas canvas, int startIndex, int endIndex, Paint paint)
	{
		TimeSlot startSlot = slots.get(startIndex);
		TimeSlot endSlot = slots.get(endIndex);
		
		// A single slot, or a range from a left-column slot to a right-column slot, is one rectangle
		if (startIndex == endIndex || (startSlot.bounds.left == 0 && endSlot.bounds.left != 0))
		{
			tempRect.set(startSlot.bounds.left + sideIndent, startSlot.bounds.top + topIndent, endSlot.bounds.right - sideIndent, endSlot.bounds.bottom - topIndent);
			canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, paint);
		}
		else
		if (startSlot.bounds.left > 0)
		{
			// If range starts immediately after the column boundary, the selection is easy
			if (endIndex == startIndex + 1)
			{
				tempRect.set(startSlot.bounds.left, startSlot.bounds.top + topIndent, startSlot.bounds.right - sideIndent, startSlot.bounds.bottom - topIndent);
				canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, paint);
				tempRect.set(endSlot.bounds.left + sideIndent, endSlot.bounds.top + topIndent, endSlot.bounds.right, endSlot.bounds.bottom - topIndent);
				canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, paint);
				// Fill in the space between the two slots
				tempRect.set(endSlot.bounds.right - sideIndent, startSlot.bounds.top + topIndent, startSlot.bounds.left + sideIndent, endSlot.bounds.bottom - topIndent);
				canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, paint);
				
			}
			else
			{
				// Otherwise, the start slot is in the right column
				// ... and either the end slot is in the right column, too
				TimeSlot firstLeftSlot = slots.get(startIndex + 1);
				if (endSlot.bounds.left > 0)
				{
					tempRect.set(firstLeftSlot.bounds.left + sideIndent, firstLeftSlot.bounds.top, endSlot.bounds.right - sideIndent, endSlot.bounds.bottom - topIndent);
					canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, paint);
					tempRect.set(startSlot.bounds.left + sideIndent, startSlot.bounds.top + topIndent, startSlot.bounds.right - sideIndent, slots.get(endIndex).bounds.bottom - topIndent);
					canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, paint);
				}
				else
				{
					// ... or the end slot is in the left column
					TimeSlot lastRightSlot = slots.get(endIndex - 1);
					tempRect.set(startSlot.bounds.left + sideIndent, startSlot.bounds.top + topIndent, lastRightSlot.bounds.right - sideIndent, lastRightSlot.bounds.bottom - topIndent);
					canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, paint);
					tempRect.set(endSlot.bounds.left + sideIndent, firstLeftSlot.bounds.top, endSlot.bounds.right - sideIndent, endSlot.bounds.bottom - topIndent);
					canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, paint);
					tempRect.set(firstLeftSlot.bounds.left + sideIndent, firstLeftSlot.bounds.top, lastRightSlot.bounds.right - sideIndent, lastRightSlot.bounds.bottom);
					canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, paint);
				}
			}
		}
		else
		{
			// Otherwise, both the start and end slots are in the left column,
			// so fill in the two parts and line up the seam between them
			TimeSlot lastRightSlot = slots.get(endIndex - 1);
			tempRect.set(startSlot.bounds.left + sideIndent, startSlot.bounds.top + topIndent, endSlot.bounds.right - sideIndent, endSlot.bounds.bottom - topIndent);
			canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, paint);
			tempRect.set(startSlot.bounds.left + sideIndent, startSlot.bounds.top + topIndent, lastRightSlot.bounds.right - sideIndent, lastRightSlot.bounds.bottom);
			canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, paint);
		}
	}
	
	/**
	 * Clears every slot, then selects each slot whose start second TimeRange.contains accepts for
	 * any range, so only a slot's start is tested.
	 */
	private void applyTimeRanges()
	{
		for (TimeSlot slot: slots)
		{
			slot.selected = false;
		}
		
		if (pendingTimeRanges != null)
		{
			for (TimeRange range: pendingTimeRanges)
			{
				for (TimeSlot slot: slots)
				{
					if (range.contains(slot.startSeconds))
					{
						slot.selected = true;
					}
				}
			}
		}
	}

	/**
	 * Returns the slot under the point or -1, and always keeps anchorSlot inside the range. With
	 * anchor 5 and range 5..9, a move to 7 shrinks the end to 7, while a move to 3 flips the range
	 * to 3..5.
	 */
	private int extendSelection(int x, int y)
	{
		int slot = findSlot(x, y);

		if (slot == -1)
		{
			return slot;
		}

		int previousStart = selectionStart;
		int previousEnd = selectionEnd;

		if (slot > selectionStart && slot < anchorSlot)
		{
			selectionStart = slot;
		}
		else
		if (slot < selectionEnd && slot > anchorSlot)
		{
			selectionEnd = slot;
		}

		// Back on the anchor, the range collapses to that single slot, and neither check below
		// then changes it.
		if (slot == anchorSlot)
		{
			selectionStart = anchorSlot;
			selectionEnd = anchorSlot;
		}

		if (slot < selectionStart)
		{
			selectionStart = slot;
			selectionEnd = anchorSlot;
		}
		else
		if (slot > selectionEnd)
		{
			selectionStart = anchorSlot;
			selectionEnd = slot;
		}

		// Slots in the range take selectValue and all others return to their snapshot, so a slot
		// dragged over and then left regains its state from before the gesture; nothing is redrawn
		// when the range is unchanged.
		if (previousStart != selectionStart || previousEnd != selectionEnd)
		{
			for (int i = 0; i < slots.size(); i++)
			{
				TimeSlot itemAt = slots.get(i);

				if (i >= selectionStart && i <= selectionEnd)
				{
					itemAt.selected = selectValue;
				}
				else
				{
					itemAt.selected = itemAt.previouslySelected;
				}
			}

			invalidate();
		}

		return slot;
	}
}
