/*
 * Builds one row per Tutor. The photo is loaded through ImageLoader, or the missing-tutor drawable
 * is used when the URL is null or empty. Two click handlers pass work to TutorRowListener: the
 * name shows the tutor's details and the request button asks for the tutor. The adapter keeps no
 * selection state; each action goes through the listener.
 */
package com.obvono.learningtools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvono.learningtools.R;

import java.util.List;

import unnamed.ImageLoader;
import unnamed.SpanFormatter;
import unnamed.Tutor;
import unnamed.TutorRowListener;

/**
 * The tutors a search found, one row each: photo, name and a request button. The name opens the
 * tutor's details and the button asks for the tutor, through the listener.
 */
public class TutorAdapter extends ArrayAdapter<Tutor> {
    private final ImageLoader imageLoader;
    private final int layoutId;
    private final TutorRowListener listener;

    public TutorAdapter(Context context, ImageLoader imageLoader, boolean loggedIn, int layoutId, List<Tutor> tutors,
                        Long subjectId, TutorRowListener listener) {
        super(context, layoutId, tutors);
        this.imageLoader = imageLoader;
        this.layoutId = layoutId;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // row and tutor are final because the click handlers below capture them. A reused row gets
        // both handlers replaced, so it stops acting on the tutor it showed before.
        final View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        final Tutor tutor = getItem(position);
        ImageView image = row.findViewById(R.id.tutor_image);
        if (SpanFormatter.isNullOrEmpty(tutor.getImageUrl())) {
            imageLoader.loadImageResource(image, R.drawable.missing_tutor);
        } else {
            imageLoader.loadImage(image, tutor.getImageUrl());
        }
        TextView name = row.findViewById(R.id.tutor_name);
        name.setText(tutor.getName());
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the whole row, not just the name view, together with the
                // tutor.
                listener.showTutorDetails(row, tutor);
            }
        });
        row.findViewById(R.id.tutor_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request handler receives only the clicked button view, with no tutor.
                listener.onRequestTutor(v);
            }
        });
        return row;
    }
}
