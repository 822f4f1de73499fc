package dk.tv2.zcf2014.adapter;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.View;

import dk.tv2.zcf2014.R;
import dk.tv2.zcf2014.data.Utility;
import dk.tv2.zcf2014.data.VolleyManager;
import dk.tv2.zcf2014.data.ZcfAsyncDbHandler;
import dk.tv2.zcf2014.util.AppUtils;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ShowListAdapter
        extends AbstractCursorAdapter
        implements ZcfAsyncDbHandler.AsyncDbListener
{

    static final String logTag = ShowListAdapter.class.getSimpleName();

    /**
     * danishSymbols already strips dots from short names, so each dot in this pattern appears only
     * once.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEE. dd. MMM. HH:mm", DateSectionIndexer.danishSymbols);

    /**
     * Shared static SimpleDateFormat instances are not thread-safe, so use them from the UI thread
     * only.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", DateSectionIndexer.danishSymbols);

    /**
     * Reused on every bind instead of allocated per row.
     */
    private Calendar calendar = Calendar.getInstance();
    private Date parsedDate;

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;

    final ZcfAsyncDbHandler dbHandler;

    public ShowListAdapter(Activity activity, StickyListHeadersListView listview, Cursor cursor, int flags, int indexColumn, LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks) {
        super(activity, listview, cursor, flags, indexColumn);
        initIndexer(cursor);
        this.loaderCallbacks = loaderCallbacks;

        // Completions from this handler come back to this adapter. Inserts and updates then reload
        // loader 1.
        dbHandler = new ZcfAsyncDbHandler(activity.getContentResolver(), this);

    }

    @Override
    public RowHolder bindItemHolder(View view, Context context, Cursor cursor) {
        RowHolder holder = (RowHolder) view.getTag();

        String imgSmall = cursor.getString(cursor.getColumnIndex("img_small"));

        if (AppUtils.isEmpty(imgSmall) == false) {
            holder.mainIcon.setImageUrl(imgSmall, VolleyManager.getInstance().getImageLoader());
        } else {
            holder.mainIcon.setImageUrl(null, VolleyManager.getInstance().getImageLoader());
        }

        int columnIndex = cursor.getColumnIndex("title");
        String title = cursor.getString(columnIndex);
        holder.title.setText(title);

        columnIndex = cursor.getColumnIndex("venue");
        String venue = cursor.getString(columnIndex);
        holder.subTitleOne.setText(venue);

        columnIndex = cursor.getColumnIndex("place");
        String place = cursor.getString(columnIndex);
        holder.location.setText(place);

        columnIndex = cursor.getColumnIndex("time");

        // The raw value is kept as the tag because FavorizeListener passes it on unformatted.
        String rawTime = cursor.getString(columnIndex);
        // Falls back to the raw time if it can't be parsed
        String dateTime = rawTime;

        // Store the raw time 1:1 in the holder (used as Tag!)
        holder.dateTime.setTag(rawTime);

        try {
            // On a parse failure the raw time text is shown instead.
            parsedDate = Utility.JSON_DATE_TIME_FORMATTER.parse(rawTime);
            calendar.setTimeInMillis(parsedDate.getTime());

            dateTime = context.getString(R.string.shows_list_cell_time_pretext) + " " + timeFormat.format(calendar.getTimeInMillis());
        } catch (ParseException e) {
            Log.e(logTag, "Unable to show dateTime with the proper format...", e);
        }
        holder.dateTime.setText(dateTime);

        columnIndex = cursor.getColumnIndex("status");
        String status = cursor.getString(columnIndex);

        // The match ignores case. A null or unknown status falls through to the scheduled branch.
        if ("aflyst".equalsIgnoreCase(status)) {
            // Cancelled... hide CheckBox and display "aflyst"-icon
            holder.favorize.setVisibility( View.GONE );
            holder.cancelledStatusIcon.setVisibility( View.VISIBLE );
            holder.soldOutStatusIcon.setVisibility( View.GONE );
        }
        else if ("udsolgt".equalsIgnoreCase(status)) {
            // Sold out... hide CheckBox and display "udsolgt"-icon
            holder.favorize.setVisibility( View.GONE );
            holder.cancelledStatusIcon.setVisibility( View.GONE );
            holder.soldOutStatusIcon.setVisibility( View.VISIBLE );
        }
        else {
            // Scheduled = show and allow favourising!

            holder.cancelledStatusIcon.setVisibility( View.GONE );
            holder.soldOutStatusIcon.setVisibility( View.GONE );

            columnIndex = cursor.getColumnIndex("favorized");

            // A null value counts as not favourited, and only the value 1 counts as checked. A
            // non-numeric string throws.
            int favorizedIndex = cursor.isNull(columnIndex) ? 0 : Integer.parseInt(cursor.getString(columnIndex));

            // Are we set as favorised?
            boolean isChecked = (favorizedIndex == 1);

            // Make it visible and let it react to user interaction
            holder.favorize.setVisibility(View.VISIBLE);
            // Remove listener to allow changing the state without flooding the user with messages!
            holder.favorize.setOnCheckedChangeListener(null);
            holder.favorize.setChecked(isChecked);
            // Now put the listener back in so it reacts to USER INTERACTION (not: setChecked above).
            holder.favorize.setOnCheckedChangeListener(new FavorizeListener(this));
        }

        holder.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(BaseColumns._ID)));

        return holder;
    }

    @Override
    public void configureHolder(RowHolder holder) {

        // Hide the middle subtitle!
        holder.subTitleTwo.setVisibility(View.GONE);

        // Let the touchable area on the CheckBox expand
        holder.rowRootView.post(new TouchAreaExpander(this, holder));

        // Show the CheckBox
        holder.favorize.setVisibility(View.VISIBLE);

        headerText = "Show";
    }

    @Override
    public void bindSectionHeader(SectionHolder holder, int position) {
        holder.titleView.setText(indexer.getSections()[indexer.getSectionForPosition(position)].toString());
    }

    /**
     * Utility method that (re)initializes the Indexer with the Cursor that the CursorAdapter
     * also uses. If the Cursor is valid (exists and is populated), a DateSectionIndexer on the
     * date column is created once and then given the new Cursor.
     *
     * @param cursor The Cursor supplied to/used by the CursorAdapter.
     */
    @Override
    protected void initIndexer(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            // Column holding the show date that sections are built from.
            int dateColumn = cursor.getColumnIndex("date_zulu");

            try {
                // If the constructor throws, nothing is assigned, so indexer can stay null after
                // the error is logged.
                if (indexer == null) {
                    indexer = new DateSectionIndexer(activity, cursor, dateColumn);
                }
                ( (DateSectionIndexer) indexer ).setCursor(cursor);
            } catch (ParseException e) {
                Log.e(logTag, "", e);
            }
        }
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) { }

    @Override
    public void onInsertComplete(int token, Object cookie, Uri uri) {
        // Loader id 1 must match the id the loaderCallbacks were registered with, or the list is
        // not reloaded.
        activity.getLoaderManager().restartLoader(1, null, loaderCallbacks);
    }

    @Override
    public void onBulkInsertComplete(int token, Object cookie, int result) {
        activity.getLoaderManager().restartLoader(1, null, loaderCallbacks);
    }

    @Override
    public void onUpdateComplete(int token, Object cookie, int result) {
        activity.getLoaderManager().restartLoader(1, null, loaderCallbacks);
    }

}
