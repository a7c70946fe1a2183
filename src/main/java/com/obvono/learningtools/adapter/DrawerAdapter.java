/*
 * Shows DrawerItem entries as either titled rows or separators. getItemViewType sorts each item
 * into type 0 (titled) or type 1 (separator), and getView inflates the matching layout. Only
 * titled rows get a tagged ViewHolder and have their title and text color set. Separators are also
 * reported as disabled, so they can't be selected.
 */
package com.obvono.learningtools.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.obvono.learningtools.R;

import java.util.List;

import unnamed.DrawerItem;

public class DrawerAdapter extends ArrayAdapter<DrawerItem>
{
    public DrawerAdapter(Context context, int resource, List<DrawerItem> objects)
    {
        super(context, resource, objects);
    }

    @Override
    public int getViewTypeCount()
    {
        // With two types, the list hands getView a recycled view only of the same type, so a
        // separator layout never arrives for a titled item.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Separator rows are type 1 and all others are type 0; both values must stay below
        // getViewTypeCount.
        return getItem(position).isSeparator() ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return !getItem(position).isSeparator();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        
        int viewType = getItemViewType(position);

        // reuse/overwrite if possible
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (viewType == 0)
            {
                convertView = inflater.inflate(R.layout.row_drawer, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            else
            {
                convertView = inflater.inflate(R.layout.row_drawer_separator, parent, false);
            }
        }
        else
        {
            // A recycled separator carries no tag, so viewHolder stays null here and the binding
            // below is skipped.
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // assign values if desired
        if (viewType == 0 && viewHolder != null)
        {
            DrawerItem item = getItem(position);
            viewHolder.drawerTitle.setText(item.getTitle());
            // An item without a color gets the row's own color back, as the row may be recycled.
            if (item.getTextColor() != null)
            {
                viewHolder.drawerTitle.setTextColor(item.getTextColor());
            }
            else
            {
                viewHolder.drawerTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.drawer_text));
            }
        }

        return convertView;
    }

    public static class ViewHolder
    {
        public TextView drawerTitle;

        public ViewHolder(View itemView)
        {
            ButterKnife.bind(this, itemView);
        }
    }
}
