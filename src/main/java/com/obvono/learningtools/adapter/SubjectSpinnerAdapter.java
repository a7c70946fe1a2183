/*
 * Feeds ProblemSubject entries to a spinner, with getRowView doing the shared inflation, holder
 * tagging and base text for both the closed view and the drop-down rows. The drop-down adds a
 * check mark and a brighter color for the subject whose id equals selectedId, italics for the id
 * -1 entry, and padding. The closed view keeps the plain name and color. Subjects with an empty or
 * null name are hidden in both.
 */
package com.obvono.learningtools.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvono.learningtools.R;

import java.util.List;

import unnamed.AlertHelper;
import androidx.core.content.ContextCompat;
import unnamed.ProblemSubject;

public class SubjectSpinnerAdapter extends ArrayAdapter<ProblemSubject>
{
    public int layoutId;
    public int padding;

    /**
     * -1 means nothing is marked. setSelectedId stores a new id, which shows once the drop-down
     * rows are next bound.
     */
    public long selectedId = -1;

    public SubjectSpinnerAdapter(Context context, int layoutId, List<ProblemSubject> values)
    {
        super(context, layoutId, values);
        this.layoutId = layoutId;
        // Converted once from 8 dp, then cast to whole pixels, which drops any fraction.
        padding = (int)AlertHelper.dpToPx(context, 8.0f);
    }

    public void setSelectedId(long newId)
    {
        selectedId = newId;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        convertView = getRowView(position, convertView, parent);
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        ProblemSubject subject = getItem(position);

        // Color and text are reset before the selection test, so a recycled row that once held the
        // check mark loses it.
        viewHolder.subjectText.setTextColor(ContextCompat.getColor(getContext(), R.color.NavSubText));
        viewHolder.subjectText.setText(subject.getName());

        if (selectedId != -1 && subject.getId() == selectedId)
        {
            viewHolder.subjectText.setTextColor(ContextCompat.getColor(getContext(), R.color.NavText));
            viewHolder.subjectText.setText(getContext().getString(R.string.lead_check_mark, subject.getName()));
        }
        // The typeface is set on every row, so an italic left on a recycled row is undone.
        viewHolder.subjectText.setTypeface(null, subject.getId() == -1 ? Typeface.ITALIC : Typeface.NORMAL);

        convertView.setPadding(padding, padding, padding, padding);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        convertView = getRowView(position, convertView, parent);
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        ProblemSubject subject = getItem(position);

        viewHolder.subjectText.setText(subject.getName());
        viewHolder.subjectText.setTextColor(ContextCompat.getColor(getContext(), R.color.NavSubText));
        return convertView;
    }

    public final View getRowView(int position, View convertView, ViewGroup parent)
    {
        // reuse/overwrite if possible
        ViewHolder viewHolder;
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // assign values if desired
        ProblemSubject subject = getItem(position);

        viewHolder.subjectText.setText(subject.getName());
        viewHolder.subjectText.setTextColor(ContextCompat.getColor(getContext(), R.color.NavSubText));
        // TextUtils.isEmpty treats null and "" alike, so both collapse the row with GONE. A later
        // subject with a name makes a recycled row visible again.
        convertView.setVisibility(TextUtils.isEmpty(subject.getName()) ? View.GONE : View.VISIBLE);

        return convertView;
    }

    public static class ViewHolder
    {
        public TextView subjectText;

        public ViewHolder(View itemView)
        {
            ButterKnife.bind(this, itemView);
        }
    }
}
