package com.obvono.learningtools.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import unnamed.Subject;

/**
 * The subjects of one level of the subject picker, one button-like row each, showing the name.
 */
public class SubjectButtonAdapter extends ArrayAdapter<Subject> {
    public SubjectButtonAdapter(Context context, int layoutId, List<Subject> subjects) {
        super(context, layoutId, subjects);
    }
}
