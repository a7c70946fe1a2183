/*
 * Shows a list of Subject entries as rows with a name and a picture, reusing recycled rows through
 * a tagged ViewHolder. For each row, getView sets the text. It then asks the shared ImageLoader
 * either to fetch the subject's image from its URL, rewritten to https by secureUrl, or to show a
 * bundled default icon when the subject has no URL.
 */
package com.obvono.learningtools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvono.learningtools.R;

import java.util.List;

import unnamed.ImageLoader;
import unnamed.SpanFormatter;
import unnamed.Subject;

public class CategoryButtonAdapter extends ArrayAdapter<Subject>
{
    public final ImageLoader imageLoader;
    public final int layoutId;

    public CategoryButtonAdapter(Context context, ImageLoader imageLoader, int layoutId, List<Subject> values)
    {
        super(context, layoutId, values);
        this.layoutId = layoutId;
        this.imageLoader = imageLoader;
    }

    public static String secureUrl(String url)
    {
        if (url != null && url.toLowerCase().startsWith("http:"))
        {
            url = "https:" + url.substring(5);
        }

        return url;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;

        // reuse/overwrite if possible
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);
            viewHolder = new ViewHolder(convertView);
            // The holder is kept as the view's tag so that a recycled row can skip the view
            // lookups.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // assign values if desired
        Subject thisCategory = getItem(position);
        viewHolder.categoryText.setText(thisCategory.getName());

        String imageUrl = secureUrl(thisCategory.getImageUrl());
        // The check runs on the raw URL, so a non-empty URL is loaded in its https form and
        // anything else gets the default icon.
        boolean validPhotoUrl = !SpanFormatter.isNullOrEmpty(thisCategory.getImageUrl());
        if (validPhotoUrl)
        {
            imageLoader.loadImage(viewHolder.categoryImage, imageUrl);
        }
        else
        {
            imageLoader.loadImageResource(viewHolder.categoryImage, R.drawable.category_button_default_subject_icon);
        }

        return convertView;
    }

    public static class ViewHolder
    {
        public ImageView categoryImage;
        public TextView categoryText;

        public ViewHolder(View itemView)
        {
            ButterKnife.bind(this, itemView);
        }
    }
}
