/*
 * Shows a three-entry section menu beside one sticky-header list, and fills that list from the
 * content provider through loader id 1. Picking a menu entry stores the choice in section, puts a
 * fresh, empty adapter of the matching kind on the list and restarts the loader. onCreateLoader
 * reads section to choose the URI, projection and sort order, and onLoadFinished swaps the
 * resulting cursor into whichever adapter is current. The activity registers with the ZcfBackend
 * singleton before asking it to update, so every table callback restarts the same loader and every
 * failed feed is shown as a long toast.
 */
package dk.tv2.zcf2014;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import dk.tv2.zcf2014.adapter.AbstractCursorAdapter;
import dk.tv2.zcf2014.adapter.ComedianListAdapter;
import dk.tv2.zcf2014.adapter.ItemArrayAdapter;
import dk.tv2.zcf2014.adapter.ShowListAdapter;
import dk.tv2.zcf2014.adapter.VenueListAdapter;
import dk.tv2.zcf2014.data.DataTransferErrorListener;
import dk.tv2.zcf2014.data.DatabaseListener;
import dk.tv2.zcf2014.data.ZcfBackend;
import dk.tv2.zcf2014.data.db.ZcfContentProvider;
import dk.tv2.zcf2014.model.ListItem;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The launcher: the section menu above one sticky list, fed by loader 1 from the content provider
 * and refreshed whenever the backend reports new data.
 */
public class MainActivity extends Activity
        implements LoaderManager.LoaderCallbacks<Cursor>, DatabaseListener, DataTransferErrorListener,
        AdapterView.OnItemClickListener {

    /**
     * Equal to the menu positions: 0 is shows, 1 is comedians, and any other position, in practice
     * 2, falls through to venues.
     */
    private static final int SHOWS = 0;
    private static final int COMEDIANS = 1;

    private StickyListHeadersListView list;
    private AbstractCursorAdapter adapter;
    /**
     * Written by showSection and read by onCreateLoader, so it must be set before the loader
     * restarts.
     */
    private int section;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        ListView menu = (ListView) findViewById(R.id.menu);
        menu.setAdapter(new ItemArrayAdapter(this, android.R.layout.simple_list_item_1, new ListItem[]{
                new ListItem(getString(R.string.section_shows), android.R.drawable.ic_menu_agenda),
                new ListItem(getString(R.string.section_comedians), android.R.drawable.ic_menu_myplaces),
                new ListItem(getString(R.string.section_venues), android.R.drawable.ic_menu_mapmode)}));
        menu.setOnItemClickListener(this);
        list = (StickyListHeadersListView) findViewById(R.id.list);
        // Runs before the backend is asked for data, so the list already has an adapter and a
        // loader when the first update callback arrives.
        showSection(SHOWS);

        // Listeners are added before updateData(), so an update that finishes quickly still
        // reaches this activity.
        ZcfBackend backend = ZcfBackend.getInstance();
        backend.addPopulationListener(this);
        backend.setDataTransferErrorListener(this);
        backend.updateData();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy(); passing null replaces this activity as the backend's
        // error listener.
        ZcfBackend.getInstance().removeFeedListener(this);
        ZcfBackend.getInstance().setDataTransferErrorListener(null);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showSection(position);
    }

    private void showSection(int position) {
        section = position;
        if (position == SHOWS) {
            // Every adapter starts with a null cursor; rows appear only after onLoadFinished swaps
            // one in.
            adapter = new ShowListAdapter(this, list, null, 0, -1, this);
        } else if (position == COMEDIANS) {
            adapter = new ComedianListAdapter(this, list, null, 0, -1);
        } else {
            adapter = new VenueListAdapter(this, list, null, 0, -1);
        }
        list.setAdapter(adapter);
        // All three sections share id 1, and restartLoader discards the previous loader, so
        // onCreateLoader runs again with the new section; initLoader would keep the old query.
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Shows are sorted by date_zulu and then time, comedians by name, and venues by
        // sorting_group, then place, then venue.
        if (section == SHOWS) {
            return new CursorLoader(this, ZcfContentProvider.CONTENT_URI_SHOWS,
                    ZcfContentProvider.CONTENT_SHOW_PROJECTION_LIST, null, null, "date_zulu, time");
        } else if (section == COMEDIANS) {
            return new CursorLoader(this, ZcfContentProvider.CONTENT_URI_COMEDIANS,
                    ZcfContentProvider.CONTENT_COMEDIAN_PROJECTION_ALL, null, null, "name");
        }
        return new CursorLoader(this, ZcfContentProvider.CONTENT_URI_VENUES,
                ZcfContentProvider.CONTENT_VENUE_PROJECTION_ALL, null, null, "sorting_group, place, venue");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The cursor goes to the adapter current at delivery time, which showSection may have
        // replaced since the loader started.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onDbPopulated() {
        // Every update callback reloads the visible section, whichever table changed.
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public void onShowsUpdated() {
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public void onComediansUpdated() {
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public void onVenuesUpdated() {
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public void onInfosUpdated() {
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public void onError(int messageResId) {
        // messageResId is a string resource id, which makeText resolves itself.
        Toast.makeText(this, messageResId, Toast.LENGTH_LONG).show();
    }
}
