/*
 * Checks each custom control on the shared sample screen from ControlsExample. It reads pixels to
 * see what a control draws, records what it reports to listeners and tests how it answers touch
 * and accessibility actions. setUp lays the screen out 320px wide before each test, so the sizes
 * and tap points below depend on that width. Tests that need another size build or lay out their
 * own view.
 */
package com.obvono.common.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import androidx.customview.widget.ExploreByTouchHelper;

import com.obvono.learningtools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's views, each through its job: drawn state, an event, an attribute.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {
    private View root;
    /**
     * Listeners append what they receive, so asserting the whole list also proves that no extra
     * callback fired. JUnit gives each test a fresh instance and so an empty list.
     */
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() {
        root = ControlsExample.inflate();
        // This layout gives every view the size that the pixel and tap coordinates rely on.
        ControlsExample.render(root, 320);
    }

    static Bitmap snapshot(View view) {
        // Draws at the view's current size with no new measure or layout, so the view must already
        // be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void tap(View view, float x, float y) {
        // A down and an up at the same point, both at time zero, which the views take as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void buttonMaxWidthCapsItsWidth() {
        // With the root 320px wide, the button measures exactly 160px.
        assertEquals(160, root.findViewById(R.id.example_button).getWidth());
    }

    @Test
    public void editTextClearIconClearsTheText() {
        EditTextClear edit = new EditTextClear(RuntimeEnvironment.getApplication());
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the icon sits.
        assertSame(edit.emptyIcon, edit.getCompoundDrawables()[2]);
        edit.setText("stack");
        assertSame(edit.clearIcon, edit.getCompoundDrawables()[2]);
        // The tap needs bounds. x 199 is the last pixel column of the 200px width, over the right
        // icon.
        edit.layout(0, 0, 200, 48);
        tap(edit, 199, 24);
        assertEquals("", edit.getText().toString());
        assertSame(edit.emptyIcon, edit.getCompoundDrawables()[2]);
    }

    @Test
    public void autoExpandingListsShowEveryRowInAScrollView() {
        GridViewAutoExpanded grid = root.findViewById(R.id.example_grid);
        // All six adapter items are children at once, and the grid has written its full height
        // into its own layout params.
        assertEquals(6, grid.getChildCount());
        assertEquals(grid.getHeight(), grid.getLayoutParams().height);
        ListViewAutoExpand list = root.findViewById(R.id.example_list);
        assertEquals(3, list.getChildCount());
        assertTrue(list.getHeight() >= 3 * list.getChildAt(0).getHeight());

        int full = grid.getHeight();
        grid.setExpanded(false);
        ControlsExample.render(root, 320);
        assertTrue(grid.getHeight() < full);
    }

    @Test
    public void marginScrollViewTakesOnlyGesturesInItsRightStrip() {
        MarginScrollView scroll = (MarginScrollView) root;
        // At x 10, outside the strip, the view neither intercepts nor consumes the down. At 315,
        // 5px from the 320px right edge, it consumes it.
        assertFalse(scroll.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertFalse(scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertTrue(scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 315, 10, 0)));
    }

    @Test
    public void pageIndicatorDrawsTheCurrentDotOpaque() {
        PageIndicator pages = root.findViewById(R.id.example_pages);
        pages.setCurrentPage(2);
        // Four pages are numbered 0 to 3, so 4 is rejected and page 2 stays current.
        pages.setCurrentPage(4);
        assertEquals(2, pages.getCurrentPage());
        Bitmap bitmap = snapshot(pages);
        // four 8px dots, 16px apart, centred in 64px
        assertEquals(255, Color.alpha(bitmap.getPixel(40, 4)));
        // Dot k is centred at 16k + 8 and y 4 is the middle of an 8px dot. x 40 is dot 2, which is
        // opaque; x 8 is dot 0, drawn at alpha 64.
        assertEquals(64, Color.alpha(bitmap.getPixel(8, 4)));
    }

    @Test
    public void pageIndicatorWidensForMorePages() {
        PageIndicator pages = new PageIndicator(RuntimeEnvironment.getApplication());
        FrameLayout frame = new FrameLayout(RuntimeEnvironment.getApplication());
        frame.addView(pages, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        ControlsExample.render(frame, 320);
        // The second render measures with an unchanged spec. The width can therefore change only
        // if setPageCount asked for a new layout; 6 × 16 gives 96.
        pages.setPageCount(6);
        ControlsExample.render(frame, 320);
        // six 16px slots
        assertEquals(96, pages.getWidth());
    }

    @Test
    public void percentCompleteViewFillsItsBarFromTheCurrentValue() {
        PercentCompleteView view = new PercentCompleteView(RuntimeEnvironment.getApplication());
        view.setMaxValue(10);
        view.setCurrentValue(6);
        // A spec of 0 is UNSPECIFIED with size 0, so the view picks its own height.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
        view.layout(0, 0, 300, view.getMeasuredHeight());
        Bitmap bitmap = snapshot(view);
        int left = view.labelWidth + view.padding;
        int barWidth = 300 - view.padding - left;
        int y = view.getHeight() / 2;
        // A value of 6 of 10 fills 60% of the bar. A quarter of the way in shows the fill colour.
        // The pixel at exactly three fifths, where the fill ends, is transparent, so nothing is
        // painted past the fill.
        assertEquals(Color.rgb(254, 203, 47), bitmap.getPixel(left + barWidth / 4, y));
        assertEquals(0, Color.alpha(bitmap.getPixel(left + barWidth * 3 / 5, y)));
    }

    @Test
    public void ratingViewTapSetsTheRatingAndRedraws() {
        RatingView rating = root.findViewById(R.id.example_rating);
        rating.setChangedListener(new RatingView.ChangedListener() {
            @Override
            public void onRatingChanged(RatingView object, int value) {
                events.add(value);
            }
        });
        // Star slots are 36px wide, so x 160 is 16px into the fifth slot and gives rating 5.
        tap(rating, 4 * 36 + 16, 16);
        assertEquals(5, rating.getCurrentRating());
        assertEquals(List.of(5), events);
        // Setting the rating in code fires no event: the list still holds only the 5 at the end.
        rating.setCurrentRating(2);
        Bitmap bitmap = snapshot(rating);
        // x 52 is the second star, lit for rating 2; x 88 is the third, which is grey.
        assertEquals(Color.parseColor("#FFC107"), bitmap.getPixel(36 + 16, 16));
        assertEquals(Color.parseColor("#BDBDBD"), bitmap.getPixel(2 * 36 + 16, 16));

        // no tap sets a rating below minRating
        rating.minRating = 2;
        // x 16 is the first star, a rating of 1, below minRating 2; both the rating and the events
        // stay as they were.
        tap(rating, 16, 16);
        assertEquals(2, rating.getCurrentRating());
        assertEquals(List.of(5), events);
    }

    @Test
    public void ratingViewAccessibilityNamesOnlyItsStars() {
        RatingView rating = root.findViewById(R.id.example_rating);
        List<Integer> ids = new ArrayList<>();
        rating.accessibilityHelper.getVisibleVirtualViews(ids);
        // There is one virtual view per star. x 300 lies past the five 36px slots, so no star is
        // found there.
        assertEquals(5, ids.size());
        assertEquals(ExploreByTouchHelper.INVALID_ID, rating.accessibilityHelper.getVirtualViewAt(300, 16));
        // minRating is 1: the first star can be chosen
        assertTrue(rating.getAccessibilityNodeProvider().performAction(100, AccessibilityNodeInfo.ACTION_CLICK, null));
        // Virtual id 100 is the first star, so clicking it sets rating 1.
        assertEquals(1, rating.getCurrentRating());
        // a read-only rating takes no click either
        rating.editable = false;
        // With editable off, the provider refuses the click on id 103 and returns false.
        assertFalse(rating.getAccessibilityNodeProvider().performAction(103, AccessibilityNodeInfo.ACTION_CLICK, null));
        assertEquals(1, rating.getCurrentRating());
    }

    @Test
    public void touchExplorationOverNoItemNamesNone() {
        AccessibilityManager manager = (AccessibilityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // ExploreByTouchHelper handles hover events only when accessibility and touch exploration
        // are both on.
        shadowOf(manager).setEnabled(true);
        shadowOf(manager).setTouchExplorationEnabled(true);
        // a virtual view the helper cannot describe would make it throw
        TimeRangePicker picker = root.findViewById(R.id.example_time_range);
        picker.dispatchHoverEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_ENTER, picker.getWidth() - 5, 5, 0));
        WeekChartView week = root.findViewById(R.id.example_week);
        // Both hovers fall where the test expects no item; the test passes only if neither throws.
        week.dispatchHoverEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_ENTER, 2, week.gridRect.top + 5, 0));
        assertEquals(ExploreByTouchHelper.INVALID_ID, week.accessHelper.getVirtualViewAt(2, week.gridRect.top + 5));
    }

    @Test
    public void svgImageViewRendersItsAssetInTheGivenColour() {
        Context context = RuntimeEnvironment.getApplication();
        SvgImageView image = new SvgImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.svgFilename, "status_bad.svg").addAttribute(R.attr.svgSize, "24px").build());
        // The bitmap's centre shows the red it is drawn in before any colour is set.
        assertEquals(Color.parseColor("#C62828"), centre(image));
        image.setSvgColor(Color.BLUE);
        assertEquals(Color.BLUE, centre(image));

        // a width alone gives a square
        SvgImageView wide = new SvgImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.svgFilename, "status_bad.svg").addAttribute(R.attr.svgWidth, "24px").build());
        assertEquals(24, ((BitmapDrawable) wide.getDrawable()).getBitmap().getHeight());
    }

    private static int centre(SvgImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Reads the middle pixel of the drawable's bitmap, not of the view, so no layout is
        // needed.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void svgSegmentedButtonsTapSelectsASegment() {
        SvgSegmentedButtons segments = root.findViewById(R.id.example_segments);
        segments.setOnSegmentItemChanged(new SvgSegmentedButtons.OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(SvgSegmentedButtons caller, int segmentIndex) {
                events.add(segmentIndex);
            }
        });
        // At the 320px layout, x 100 falls in the third segment, index 2.
        tap(segments, 100, 18);
        assertEquals(2, segments.getSelectedItem());
        assertEquals(List.of(2), events);
        assertEquals(Color.WHITE, snapshot(segments).getPixel(82, 3));

        // at 121px the last pixel belongs to the last segment
        segments.setSelectedItem(0);
        // 121 split three ways is 40 each with 1px left over. The tap at x 120 lies past 3 × 40
        // and must still land in segment 2.
        segments.layout(0, 0, 121, 36);
        snapshot(segments);
        tap(segments, 120, 18);
        assertEquals(2, segments.getSelectedItem());
        // setSelectedItem(0) fired no event; only the tap's 2 was appended.
        assertEquals(List.of(2, 2), events);
    }

    @Test
    public void svgToggleButtonTapFlipsBeforeTheClick() {
        final SvgToggleButton toggle = root.findViewById(R.id.example_toggle);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.add(toggle.isSelected() ? 1 : 0);
            }
        });
        tap(toggle, 24, 18);
        // The 1 shows the tap had already turned selection on when onClick ran.
        assertEquals(List.of(1), events);
        assertEquals(Color.WHITE, snapshot(toggle).getPixel(3, 18));
        tap(toggle, 24, 18);
        assertFalse(toggle.isSelected());
    }

    @Test
    public void tintableImageViewAppliesItsTintForTheState() {
        TintableImageView tint = root.findViewById(R.id.example_tint);
        assertEquals(Color.parseColor("#FFC107"), snapshot(tint).getPixel(10, 10));
        // The empty state set matches any state. Pressed is listed first and so gives red; every
        // other state gives blue.
        tint.setColorFilter(new ColorStateList(new int[][] {{android.R.attr.state_pressed}, {}},
                new int[] {Color.RED, Color.BLUE}));
        assertEquals(Color.BLUE, snapshot(tint).getPixel(10, 10));
        tint.setPressed(true);
        assertEquals(Color.RED, snapshot(tint).getPixel(10, 10));
    }

    @Test
    public void weekChartViewShadesRangesAndReportsDayTaps() {
        WeekChartView week = root.findViewById(R.id.example_week);
        week.setOnWeekChartClickListener(new WeekChartView.OnWeekChartClickListener() {
            @Override
            public void onDayClick(int day) {
                events.add(day);
            }
        });
        // One and a half column widths from the grid's left edge is the middle of the second
        // column: day 1, which the sample data shades.
        int x = week.gridRect.left + week.columnWidth * 3 / 2;
        tap(week, x, week.gridRect.top + 5);
        assertEquals(List.of(1), events);
        // Monday 9:00 to 10:59 is shaded, 8:00 is not
        Bitmap bitmap = snapshot(week);
        int row = week.rowHeight;
        // row / 4 keeps each sample inside its row. top + row + row / 4 is in the second row, and
        // top + row / 4 is in the first.
        assertEquals(Color.parseColor("#8BC34A"), bitmap.getPixel(x, week.gridRect.top + row + row / 4));
        assertEquals(Color.parseColor("#FAFAFA"), bitmap.getPixel(x, week.gridRect.top + row / 4));

        // readOnly blocks both paths: the tap adds no day, and the accessibility click on virtual
        // id 101 returns false.
        week.readOnly = true;
        tap(week, x, week.gridRect.top + 5);
        assertFalse(week.getAccessibilityNodeProvider().performAction(101, AccessibilityNodeInfo.ACTION_CLICK, null));
        assertEquals(List.of(1), events);
    }
}
