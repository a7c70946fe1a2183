/*
 * Builds a sample screen of the library's controls. inflate applies the app theme, inflates the
 * layout and gives each data-bound control fixed values. render measures, lays out and draws any
 * view into a bitmap. The one test adds a Calendar parsed through Gson and writes the image to
 * disk. ControlsTest uses inflate and render as its fixture, so changing the sample data or the
 * layout moves the counts and pixels it expects.
 */
package com.obvono.common.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obvono.common.network.CalendarDeserializer;
import com.obvono.learningtools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.TimeRange;

/**
 * The controls example: inflates res/layout/controls_example.xml, fills the views that take data,
 * parses a date through CalendarDeserializer, and renders it all to target/controls-example.png.
 * Run with: mvn -B test -Dtest=ControlsExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsExample {

    /** Inflates the example with the app's theme and fills it; also used by the controls' tests. */
    static View inflate() {
        // Wrapping the application in AppTheme gives the inflated views the app's theme
        // attributes.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View root = LayoutInflater.from(context).inflate(R.layout.controls_example, null);
        // All six items fill the grid; the list gets only the first three.
        List<String> items = Arrays.asList("Algebra", "Biology", "Chemistry", "Drawing", "English", "French");
        ((GridViewAutoExpanded) root.findViewById(R.id.example_grid)).setAdapter(
                new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        ((ListViewAutoExpand) root.findViewById(R.id.example_list)).setAdapter(
                new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items.subList(0, 3)));
        // 9:00 to 10:29 and 11:00 to 11:29
        ((TimeRangePicker) root.findViewById(R.id.example_time_range)).setTimeRanges(
                Arrays.asList(new TimeRange(32400, 37740), new TimeRange(39600, 41340)));
        // Keys are day numbers. 32400 to 39540 seconds is 9:00 to 10:59, and 36000 to 43140 is
        // 10:00 to 11:59.
        Map<Integer, List<TimeRange>> week = new HashMap<>();
        week.put(1, Collections.singletonList(new TimeRange(32400, 39540)));
        week.put(3, Collections.singletonList(new TimeRange(36000, 43140)));
        ((WeekChartView) root.findViewById(R.id.example_week)).setWeekData(week);
        ((PageIndicator) root.findViewById(R.id.example_pages)).setPageCount(4);
        return root;
    }

    /** Lays the view out at the given width and its full height, and draws it. */
    static Bitmap render(View view, int width) {
        // An exact width with an unspecified height lets the view report its full content height
        // instead of being cut to a screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Layout must run before getWidth and getHeight return the measured size the bitmap is
        // built from.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void render() throws Exception {
        View root = inflate();
        // The deserializer is registered for Calendar only, so the quoted JSON string below is
        // handed to it.
        Gson gson = new GsonBuilder().registerTypeAdapter(Calendar.class, new CalendarDeserializer()).create();
        Calendar date = gson.fromJson("\"2024-03-15T10:30:00Z\"", Calendar.class);
        ((TextView) root.findViewById(R.id.example_date)).setText(
                "CalendarDeserializer: \"2024-03-15T10:30:00Z\" -> " + date.getTime());

        // Drawn at the width of the test display, in pixels.
        Bitmap bitmap = render(root, root.getResources().getDisplayMetrics().widthPixels);
        File png = new File("target/controls-example.png");
        // try-with-resources closes the stream even if compression throws. The target directory
        // must already exist, as it does in a Maven build.
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Controls example: " + png.getAbsolutePath());
    }
}
