/*
 * Lists HierarchyNode entries as an indented tree, with each row's indent growing with the node's
 * depth. Leaves are drawn in plain, detail-colored text and inner nodes in bold, title-colored
 * text. Both colors are resolved once in the constructor and reused by every getView call.
 */
package com.obvono.learningtools.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvono.learningtools.R;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;
import unnamed.HierarchyNode;

public class HierarchyNodeAdapter extends ArrayAdapter<HierarchyNode>
{
    public int layoutId;
    public int detailTextColor;
    public int titleTextColor;

    public HierarchyNodeAdapter(Context context, int resource, List<? extends HierarchyNode> values)
    {
        // Copying into a new ArrayList turns the wildcard list into a List<HierarchyNode> and
        // keeps the adapter's own add, remove and sort away from the caller's list.
        super(context, resource, new ArrayList<HierarchyNode>(values));
        layoutId = resource;

        detailTextColor = ContextCompat.getColor(getContext(), R.color.ListItemDetailText);
        titleTextColor = ContextCompat.getColor(getContext(), R.color.ListItemTitleText);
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
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // assign values
        HierarchyNode node = getItem(position);
        viewHolder.nodeName.setText(node.getName());
        viewHolder.nodeName.setTextColor(node.isLeaf() ? detailTextColor : titleTextColor);
        viewHolder.nodeName.setTypeface(null, node.isLeaf() ? Typeface.NORMAL : Typeface.BOLD);
        // The indent is in raw pixels, 24 per level: depth 0 gives none and depth 2 gives 48. The
        // other sides are set to 0 each time, so a recycled row loses any earlier padding.
        convertView.setPadding(node.getDepth() * 24, 0, 0, 0);

        return convertView;
    }

    public static class ViewHolder
    {
        public TextView nodeName;

        public ViewHolder(View itemView)
        {
            ButterKnife.bind(this, itemView);
        }
    }
}
