/*
 * Shows a fixed array of ListItem objects, each row inflated from the given layout and showing the
 * item's title in android.R.id.text1 with its icon drawn to the left. Rows are recycled through
 * ItemViewHolder tags, so the TextView is looked up only once per inflated row.
 */
package dk.tv2.zcf2014.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dk.tv2.zcf2014.model.ListItem;

public class ItemArrayAdapter extends ArrayAdapter<ListItem> {

    LayoutInflater inflater;
    ListItem[] items;
    int layoutResId;

    public ItemArrayAdapter(Context context, int resId, ListItem[] objects) {
        super(context, resId, objects);
        layoutResId = resId;
        inflater = LayoutInflater.from(context);
        items = objects;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ItemViewHolder holder;
        if (convertView == null) {
            // The layout has to contain a TextView with id android.R.id.text1.
            view = inflater.inflate(layoutResId, parent, false);
            holder = new ItemViewHolder(this);
            holder.titleView = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemViewHolder) view.getTag();
        }
        ListItem item = items[position];
        holder.titleView.setText(item.title);
        // An iconResId of 0 shows no left drawable.
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(item.iconResId, 0, 0, 0);
        return view;
    }

}
