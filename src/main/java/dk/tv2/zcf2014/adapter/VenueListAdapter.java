/*
 * Binds venue rows showing the venue name, street and place. The image, location and time views
 * are hidden and the row height is fixed once per new row. There is no SectionIndexer: headers are
 * keyed per row from the sorting_group column, and rows in COLUMN_SORTING_GROUP_3 are split
 * further by the hash of their place, so each such place gets its own header. The header text is
 * the row's place, written into the shared headerText field.
 */
package dk.tv2.zcf2014.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.BaseColumns;
import android.view.View;

import dk.tv2.zcf2014.data.db.VenuesTable;
import dk.tv2.zcf2014.util.AppUtils;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class VenueListAdapter extends AbstractCursorAdapter {

    private static final String logTag = VenueListAdapter.class.getSimpleName();

    public VenueListAdapter(Activity activity, StickyListHeadersListView listview, Cursor cursor, int flags, int indexColumn) {
        super(activity, listview, cursor, flags, indexColumn);
    }

    @Override
    public RowHolder bindItemHolder(View view, Context context, Cursor cursor) {
        RowHolder holder = (RowHolder) view.getTag();

        int columnIndex = cursor.getColumnIndex("venue");
        String title = cursor.getString(columnIndex);
        holder.title.setText(title);

        columnIndex = cursor.getColumnIndex("street");
        String street = cursor.getString(columnIndex);
        holder.subTitleOne.setText(street);

        columnIndex = cursor.getColumnIndex("place");
        String place = cursor.getString(columnIndex);
        holder.subTitleTwo.setText(place);

        holder.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(BaseColumns._ID)));

        // An _ID of 0 is stored as -1, so a bound holder's id is never 0.
        if (holder.id == 0) {
            holder.id = -1;
        }

        return holder;
    }

    @Override
    public void configureHolder(RowHolder holder) {

        holder.title.setMaxLines(1);
        holder.title.setLines(1);

        holder.subTitleTwo.setVisibility(View.VISIBLE);

        holder.location.setVisibility(View.GONE);
        holder.dateTime.setVisibility(View.GONE);

        holder.mainIcon.setVisibility(View.GONE);

        // Resize the row so contents fit:
        holder.rowRootView.getLayoutParams().height = (int) AppUtils.dpToPx(92.0f);

        headerText = "Venue";
    }

    @Override
    public void bindSectionHeader(SectionHolder holder, int position) {
        // getItem returns the adapter's cursor moved to that position. If the item is not a
        // Cursor, headerText keeps its previous value, which is "Venue" from configureHolder or
        // the last place shown.
        Object cursor = getItem(position);
        if (cursor instanceof Cursor) {
            int index = ( (Cursor) cursor ).getColumnIndex("place");
            headerText = ( (Cursor) cursor ).getString(index);
        }


        holder.titleView.setText(headerText);
        holder.titleView.setTextColor(Color.parseColor("#FF0000"));
    }

    /**
     * Utility method that (re)initializes the Indexer with the Cursor that the CursorAdapter also uses.
     * As this class is currently not using indexing, this method does nothing.
     *
     * @param cursor The Cursor supplied to/used by the CursorAdapter.
     */
    @Override
    protected void initIndexer(Cursor cursor) {
    }

    /**
     * Rows with equal ids share one header, and an item that is not a Cursor gets id 0.
     */
    @Override
    public long getHeaderId(int position) {
        int id = 0;

        Object cursor = getItem(position);
        if (cursor instanceof Cursor) {
            id = ( (Cursor) cursor ).getInt(( (Cursor) cursor ).getColumnIndex("sorting_group"));

            // For this group the hash of the place replaces the group number, e.g. two rows in
            // this group with different places get different ids and therefore separate headers.
            if (id == VenuesTable.COLUMN_SORTING_GROUP_3) {
                id = ( (Cursor) cursor ).getString(( (Cursor) cursor ).getColumnIndex("place")).hashCode();
            }
        }
        return id;
    }
}
