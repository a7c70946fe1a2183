/*
 * Shows the app's debug log in a scrolling text view, colouring each line by its level prefix, and
 * lets the user email the displayed text. On creation it calls finish when Session has no current
 * user. After a short delay it shows a progress indicator and starts a LogLoader with this
 * activity as its callback. When onLogLoaded runs, the text is rebuilt line by line with colour
 * spans and a device, version and timestamp appendix is added. A posted runnable then scrolls to
 * the end and dismisses the progress indicator.
 */
package com.obvono.learningtools.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.obvono.learningtools.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.AlertHelper;
import unnamed.AnalyticsEvent;
import unnamed.LogLoader;
import unnamed.Session;

public class DebugLogViewerActivity extends VTActivity implements LogLoader.Callback {

    public TextView logView;

    /**
     * Maps a two-character level prefix to a text colour for spanForLine; the map is static, so
     * all instances share it.
     */
    public static Map<String, Integer> levelColors = new HashMap<String, Integer>();
    public static int defaultColor = Color.BLACK;
    static {
        levelColors.put("D/", Color.BLUE);
        // Info lines use the default colour, so they look the same as lines with no known prefix.
        levelColors.put("I/", defaultColor); // black
        levelColors.put("W/", Color.argb(0xff, 0xff, 0x8c, 0x00)); // dark orange
        levelColors.put("E/", Color.RED);
    }

    /**
     * The first map entry whose prefix the line starts with decides the colour, so "W/Tag: msg"
     * becomes orange and "  at Foo" falls through to the default. A new span is built on every
     * call because setting the same span object on a builder again moves it instead of adding a
     * second range.
     */
    public final Object spanForLine(String line) {
        for (Map.Entry<String, Integer> item : levelColors.entrySet()) {
            if (line.startsWith(item.getKey()))
                return new ForegroundColorSpan(item.getValue());
        }
        return new ForegroundColorSpan(defaultColor);
    }

    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(AnalyticsEvent.EventCategory.Debug);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_log);
        if (Session.getCurrentUser() == null) {
            finish();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        logView = findViewById(R.id.selection_text);
        logView.setMovementMethod(new ScrollingMovementMethod());

        // Loading starts 200 ms after creation, and the progress indicator is shown just before
        // the loader runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgressWithTimeout(R.string.progress_loading, 500);
                new LogLoader(DebugLogViewerActivity.this).execute();
            }
        }, 200);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_log_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The text sent is everything in the view, including the appended device and version
        // block.
        if (id == R.id.action_email) {
            @SuppressWarnings("ConstantConditions") Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "logs@support.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.debug_email_subject));
            emailIntent.putExtra(Intent.EXTRA_TEXT, logView.getText());
            startActivity(Intent.createChooser(emailIntent, getString(R.string.debug_email_message)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLogLoaded(String text) {
        if (text == null) {
            logView.setText(getString(R.string.debug_no_log_data));
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Each span starts at the builder's length before the append and covers the line plus
            // its newline. For example, "D/x" appended at offset 10 is blue over 10 to 14. split
            // drops trailing empty strings, so blank lines at the end of the log are not shown.
            for (String line: text.split("\n")) {
                int start = builder.length();
                builder.append(line).append('\n');
                builder.setSpan(spanForLine(line), start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            logView.setText(builder);
        }

        // The appendix is added in both branches, after either the coloured log or the no-data
        // message.
        StringBuilder appendix = new StringBuilder("\n");
        Map<String,String> deviceInfo = AlertHelper.getDeviceInfo(this);

        appendix.append(deviceInfo.get("Manufacturer")).append(" ").append(deviceInfo.get("Model")).append(" ").append(deviceInfo.get("Release")).append("  ").append(deviceInfo.get("Resolution")).append("\n");

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appendix.append(pInfo.versionName).append('(').append(pInfo.versionCode).append(')');
        }
        catch (PackageManager.NameNotFoundException ignored) { }

        // date
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        appendix.append('\n').append(format.format(Calendar.getInstance().getTime()));

        // pad
        appendix.append("\n\n");

        logView.append(appendix.toString());


        // Posting defers the scroll until the view has laid out the new text, because getLayout
        // can be null before that. The scroll target is the top of the line after the last one
        // minus the view height, clamped at zero. For example, 1200 px of content in an 800 px
        // view scrolls to 400. The progress indicator is dismissed even when there is no layout.
        logView.post(new Runnable() {
            public void run() {
                if (logView != null && logView.getLayout() != null) {
                    int bottom = logView.getLayout().getLineTop(logView.getLineCount());
                    int scrollAmount = bottom - logView.getHeight();

                    logView.scrollTo(0, scrollAmount > 0 ? scrollAmount : 0);
                }

                dismissProgressDialog();
            }
        });

    }
    
}
