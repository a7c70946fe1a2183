/*
 * Drives TimeRangePicker by touch and through accessibility over an 8:00 to 12:00 view, then reads
 * the selection back as TimeRange lists. setUp lays the picker out and draws it once before any
 * touch. touch() turns a slot number into a point in its cell, and assertRange checks each range's
 * edges one minute either side.
 */
package com.obvono.common.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.customview.widget.ExploreByTouchHelper;

import com.obvono.learningtools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import unnamed.TimeRange;

/**
 * TimeRangePicker selection: 8:00 to 12:00 in a 160 x 160 view, so two 60px half-hour columns,
 * 40px rows and a 40px gutter; slot i starts at 8:00 + 30 min * i.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeRangePickerTest {
    /**
     * Times are seconds of the day, so 8:00 is 28800.
     */
    private static final int EIGHT = 8 * 3600;
    private TimeRangePicker picker;

    @Before
    public void setUp() {
        picker = new TimeRangePicker(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.minHour, "8").addAttribute(R.attr.maxHour, "12").build());
        picker.layout(0, 0, 160, 160);
        draw();
    }

    private void draw() {
        picker.draw(new Canvas(Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)));
    }

    private void touch(int action, int slot) {
        // Slot to point: x is 30 or 90 by slot % 2, and y is 20 plus 40 per row of two; slot 5,
        // for example, gives x 90, y 100.
        picker.onTouchEvent(MotionEvent.obtain(0, 0, action, 30 + 60 * (slot % 2), 20 + 40 * (slot / 2), 0));
    }

    private static int slotStart(int slot) {
        // Each slot starts 1800 s (30 min) after the previous one, so slot 4 starts at 10:00,
        // which is 36000 s.
        return EIGHT + 1800 * slot;
    }

    private void assertRange(TimeRange range, int firstSlot, int lastSlot) {
        // Checks both edges at one-minute resolution: the first slot's start is in and the minute
        // before it is out; the last minute of the last slot is in and the next slot's start is
        // out.
        assertTrue(range.contains(slotStart(firstSlot)));
        assertFalse(range.contains(slotStart(firstSlot) - 60));
        assertTrue(range.contains(slotStart(lastSlot + 1) - 60));
        assertFalse(range.contains(slotStart(lastSlot + 1)));
    }

    @Test
    public void dragSelectsTheSlotsBetweenAnchorAndFinger() {
        touch(MotionEvent.ACTION_DOWN, 1);
        // Going on to slot 6 and back to 4 shows the selection follows the finger, not the
        // furthest point reached: only slots 1 to 4 remain.
        touch(MotionEvent.ACTION_MOVE, 6);
        touch(MotionEvent.ACTION_MOVE, 4);
        touch(MotionEvent.ACTION_UP, 4);
        List<TimeRange> ranges = picker.getTimeRanges();
        assertEquals(1, ranges.size());
        assertRange(ranges.get(0), 1, 4);
    }

    @Test
    public void dragFromASelectedSlotDeselects() {
        // Preselects from 8:00 up to the last minute before slot 4, that is, slots 0 to 3.
        picker.setTimeRanges(Collections.singletonList(new TimeRange(EIGHT, slotStart(4) - 60)));
        // Starting on the already selected slot 1 turns the drag into a deselect. Reaching slot 2
        // clears slots 1 and 2, and the cancel keeps the change, leaving slots 0 and 3 as separate
        // ranges.
        touch(MotionEvent.ACTION_DOWN, 1);
        touch(MotionEvent.ACTION_MOVE, 2);
        touch(MotionEvent.ACTION_CANCEL, 2);
        List<TimeRange> ranges = picker.getTimeRanges();
        assertEquals(2, ranges.size());
        assertRange(ranges.get(0), 0, 0);
        assertRange(ranges.get(1), 3, 3);
    }

    @Test
    public void aRunToTheLastSlotEndsTheDay() {
        touch(MotionEvent.ACTION_DOWN, 7);
        touch(MotionEvent.ACTION_UP, 7);
        // Slot 7 is the last one, 11:30 to 12:00, yet its range contains 86340 s (23:59), so a run
        // reaching the last slot lasts to the end of the day.
        assertTrue(picker.getTimeRanges().get(0).contains(86340));
    }

    @Test
    public void accessibilityClickTogglesASlot() {
        // Clicking virtual view 102 through the node provider selects slot 2, as the next line
        // checks, and marks the picker dirty.
        assertTrue(picker.getAccessibilityNodeProvider().performAction(102, AccessibilityNodeInfo.ACTION_CLICK, null));
        assertRange(picker.getTimeRanges().get(0), 2, 2);
        assertTrue(picker.isDirty());
    }
}
