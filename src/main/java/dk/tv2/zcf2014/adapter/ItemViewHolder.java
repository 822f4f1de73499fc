/*
 * Caches a row's title TextView for ItemArrayAdapter, so recycled rows skip the lookup.
 */
package dk.tv2.zcf2014.adapter;

import android.widget.TextView;

class ItemViewHolder {
    TextView titleView;
    final ItemArrayAdapter adapter;

    ItemViewHolder(final ItemArrayAdapter arrayAdapter) {
        adapter = arrayAdapter;
    }
}
