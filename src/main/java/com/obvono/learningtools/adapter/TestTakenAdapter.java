/*
 * Binds each TestResult to a recycled or newly inflated row. getView fills the title from the
 * result's problem and the subtitle from getSubtitleText, which formats the time taken and puts
 * the subject name first when the result has both a problem and a subject.
 */
package com.obvono.learningtools.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvono.learningtools.R;

import java.util.List;

import unnamed.TestResult;

/**
 * The rows of the tests-taken list: the test's name, and when it was taken with its subject.
 */
public class TestTakenAdapter extends ArrayAdapter<TestResult> {
    private final int layoutId;

    public TestTakenAdapter(Context context, int layoutId, List<TestResult> values) {
        super(context, layoutId, values);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false lets the list add the row itself. A recycled row is
        // reused as it is, and both of its text fields are overwritten below.
        if (convertView == null) convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        TestResult result = getItem(position);
        ((TextView) convertView.findViewById(R.id.test_taken_name)).setText(
                result.getProblem() != null ? result.getProblem().getName() : null);
        ((TextView) convertView.findViewById(R.id.test_taken_date)).setText(getSubtitleText(position));
        return convertView;
    }

    /** When the test was taken, and its subject where known. */
    public String getSubtitleText(int position) {
        TestResult result = getItem(position);
        // getTakenAt is read as epoch milliseconds; the flags show the date with its year and no
        // time of day.
        String date = DateUtils.formatDateTime(getContext(), result.getTakenAt(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        // For example, a subject named Algebra gives "Algebra · " followed by the date. With no
        // problem or no subject, only the date is returned.
        return result.getProblem() != null && result.getProblem().getSubject() != null
                ? result.getProblem().getSubject().getName() + " \u00b7 " + date : date;
    }
}
