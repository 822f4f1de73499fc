/*
 * Binds comedian rows from a cursor: each row shows a small image loaded through Volley's image
 * loader, plus the name, and the other subtitle views are hidden once when the row is created.
 * Section headers come from an AlphabetIndexer over the name column, which maps each list position
 * to a letter section, and the header shows that letter centred. The base class calls initIndexer
 * from its constructor and from swapCursor, so the indexer is built on the first non-empty cursor
 * and then handed each later non-empty cursor.
 */
package dk.tv2.zcf2014.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.BaseColumns;
import android.view.Gravity;
import android.view.View;
import android.widget.AlphabetIndexer;

import dk.tv2.zcf2014.data.VolleyManager;
import dk.tv2.zcf2014.util.AppUtils;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ComedianListAdapter extends AbstractCursorAdapter {

    private static final String logTag = ComedianListAdapter.class.getSimpleName();

    public ComedianListAdapter(Activity activity, StickyListHeadersListView listview, Cursor cursor, int flags, int indexColumn) {
        super(activity, listview, cursor, flags, indexColumn);
    }

    @Override
    public RowHolder bindItemHolder(View view, Context context, Cursor cursor) {
        // The tag was set to a RowHolder in newView, so recycled rows reuse views that were
        // already looked up.
        RowHolder holder = (RowHolder) view.getTag();

        String imgSmall = cursor.getString(cursor.getColumnIndex("img_small"));

        // An empty column passes a null URL, so a recycled row does not keep the image request of
        // its previous item.
        if (AppUtils.isEmpty(imgSmall) == false) {
            holder.mainIcon.setImageUrl(imgSmall, VolleyManager.getInstance().getImageLoader());
        } else {
            holder.mainIcon.setImageUrl(null, VolleyManager.getInstance().getImageLoader());
        }

        int columnIndex = cursor.getColumnIndex("name");
        String title = cursor.getString(columnIndex);
        holder.title.setText(title);

        // The _ID is read as a string and parsed, so a non-numeric value throws
        // NumberFormatException.
        holder.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(BaseColumns._ID)));

        return holder;
    }

    @Override
    public void configureHolder(RowHolder holder) {
        // Runs once per newly inflated row from newView, so these settings persist across later
        // rebinds of that row.
        holder.title.setTextSize(24); // TODO: remove this hard-coded value?
        holder.subTitleOne.setVisibility(View.GONE);
        holder.subTitleTwo.setVisibility(View.GONE);
        holder.location.setVisibility(View.GONE);
        holder.dateTime.setVisibility(View.GONE);
        headerText = "Comedian";
    }

    @Override
    public void bindSectionHeader(SectionHolder holder, int position) {
        // The section index points into the alphabet string, whose first entry is the space, e.g.
        // a name starting with B falls in section 2 and gets the header "B".
        holder.titleView.setText(indexer.getSections()[indexer.getSectionForPosition(position)].toString());
        holder.titleView.setTextColor(Color.parseColor("#FF0000"));
        holder.titleView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Utility method that (re)initializes the Indexer with the Cursor that the CursorAdapter
     * also uses. If the Cursor is valid (exists and is populated), an AlphabetIndexer on the
     * name column is created once and then given the new Cursor.
     *
     * @param cursor The Cursor supplied to/used by the CursorAdapter.
     */
    @Override
    protected void initIndexer(Cursor cursor) {
        // A null or empty cursor leaves the existing indexer untouched.
        if (cursor != null && cursor.getCount() > 0) {
            if (indexer == null) {
                // AlphabetIndexer finds sections by comparing names, so the cursor is expected to
                // be sorted by the name column.
                String alphabet = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                // Created only once, so the name column index is taken from the first non-empty
                // cursor.
                indexer = new AlphabetIndexer(cursor, cursor.getColumnIndex("name"), alphabet);
            }
            ( (AlphabetIndexer) indexer ).setCursor(cursor);
        }
    }


}
