/*
 * Sends a forced warning from the debug screen and opens the log viewer through the debug screen's
 * intent. It then checks that the warning text appears in the viewer's text view, with a
 * ForegroundColorSpan on its W/ level tag. Finally it checks that the email menu item builds a
 * send-to intent whose text contains the log.
 */
package com.obvono.learningtools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.obvono.learningtools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import unnamed.Session;
import unnamed.User;

@RunWith(RobolectricTestRunner.class)
public class DebugLogViewerActivityTest {
    @Test
    public void debugWarningShowsInTheLogColouredByLevelAndIsMailed() throws Exception {
        Session.setCurrentUser(new User());
        DebugActivity debug = DebugActivityTest.openDebug();
        DebugActivityTest.click(debug, R.id.send_warning);
        DebugActivityTest.click(debug, R.id.view_log);
        DebugLogViewerActivity activity = Robolectric.buildActivity(DebugLogViewerActivity.class,
                shadowOf(debug).getNextStartedActivity()).setup().get();
        // The log loads asynchronously. After a first 300 ms idle, the loop polls up to 200 times,
        // 10 ms apart (about two seconds in all), idling the looper each time until the warning
        // shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (int i = 0; i < 200 && !activity.logView.getText().toString().contains("Debug force warning send"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Spanned text = (Spanned) activity.logView.getText();
        int warning = text.toString().indexOf("W/");
        assertTrue(text.toString().contains("Debug force warning send"));
        // Reads the span covering the first character of the first W/ tag and compares its colour
        // as a packed ARGB int.
        assertEquals(0xffff8c00, text.getSpans(warning, warning + 1, ForegroundColorSpan.class)[0].getForegroundColor());

        shadowOf(activity).clickMenuItem(R.id.action_email);
        // The started intent carries the actual email intent in its EXTRA_INTENT extra.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Debug force warning send"));
    }
}
