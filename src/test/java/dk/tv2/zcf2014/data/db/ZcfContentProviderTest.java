/*
 * Robolectric tests of ZcfContentProvider through the application's content resolver, with the
 * feed data loaded in setUp. They cover the show query's join with venues and favourites and the
 * venue sorting groups. They also cover item URIs, favourites that insert or replace, bulk inserts
 * that store all rows or none, and the URIs and columns that the provider refuses.
 */
package dk.tv2.zcf2014.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.tv2.zcf2014.TestData;

@RunWith(RobolectricTestRunner.class)
public class ZcfContentProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        TestData.load(resolver);
    }

    /**
     * For the favourites URI, _id is the show's id and favorized is 1 for a favourite or 0 for
     * none.
     */
    private static ContentValues favorite(int id, int favorized) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("favorized", favorized);
        return values;
    }

    @Test
    public void showsAreJoinedWithTheirVenueAndFavourite() {
        resolver.update(ZcfContentProvider.CONTENT_URI_FAVORITES, favorite(14, 1), null, null);
        // The order is given as shows._id because the last test shows that a bare _id column is
        // refused on the shows URI.
        try (Cursor cursor = resolver.query(ZcfContentProvider.CONTENT_URI_SHOWS,
                ZcfContentProvider.CONTENT_SHOW_PROJECTION_LIST, null, null, "shows._id")) {
            // Four shows come back, in _id order from 11 to 14; show 11 has no favourite row, so
            // favorized is NULL rather than 0, and show 14 reads 1.
            assertEquals(4, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Zulu Scenen", cursor.getString(cursor.getColumnIndex("venue")));
            assertEquals("TV 2 Zulu", cursor.getString(cursor.getColumnIndex("place")));
            assertEquals(11, cursor.getInt(cursor.getColumnIndex("_id")));
            assertEquals(true, cursor.isNull(cursor.getColumnIndex("favorized")));
            cursor.moveToLast();
            assertEquals(1, cursor.getInt(cursor.getColumnIndex("favorized")));
        }
    }

    @Test
    public void aShowWhoseVenueIsMissingIsLeftOut() {
        ContentValues show = new ContentValues();
        show.put("_id", 99);
        show.put("created", 1);
        show.put("changed", 1);
        show.put("published", 1);
        // The show points to venue 42, which has no row, and the item query returns nothing, so a
        // show without a venue is dropped from the join.
        show.put("venue_id", 42);
        resolver.insert(ZcfContentProvider.CONTENT_URI_SHOWS, show);
        try (Cursor cursor = resolver.query(Uri.withAppendedPath(ZcfContentProvider.CONTENT_URI_SHOWS, "99"),
                null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void venuesGetTheirSortingGroup() {
        try (Cursor cursor = resolver.query(ZcfContentProvider.CONTENT_URI_VENUES,
                ZcfContentProvider.CONTENT_VENUE_PROJECTION_ALL, null, null, "_id")) {
            StringBuilder groups = new StringBuilder();
            while (cursor.moveToNext()) {
                groups.append(cursor.getInt(cursor.getColumnIndex("sorting_group")));
            }
            // One digit per venue in _id order: the first two venues are in group 0 and the last
            // two in group 3, which is why the venue list shows the TV 2 Zulu venues first.
            assertEquals("0033", groups.toString());
        }
    }

    @Test
    public void anItemUriUpdatesOnlyItsRow() {
        ContentValues values = new ContentValues();
        values.put("status", "aflyst");
        // An item URI updates only its own row and returns 1 for show 11 and 0 for show 77, which
        // has no row.
        assertEquals(1, resolver.update(Uri.withAppendedPath(ZcfContentProvider.CONTENT_URI_SHOWS, "11"), values, null, null));
        assertEquals(0, resolver.update(Uri.withAppendedPath(ZcfContentProvider.CONTENT_URI_SHOWS, "77"), values, null, null));
        try (Cursor cursor = resolver.query(ZcfContentProvider.CONTENT_URI_SHOWS, new String[]{"shows._id", "status"},
                "status = ?", new String[]{"aflyst"}, "shows._id")) {
            // The selection runs over the joined query: show 11 and one other show already marked
            // as cancelled both match, and 11 sorts first.
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(11, cursor.getInt(0));
        }
        try (Cursor cursor = resolver.query(Uri.withAppendedPath(ZcfContentProvider.CONTENT_URI_COMEDIANS, "3"),
                new String[]{"name"}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("Carl Berg", cursor.getString(0));
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void favoritesAreInsertedOrReplaced() {
        // Both calls count one row: the first adds the favourite and the second replaces it, and
        // the item query then finds one row reading 0, not two rows.
        assertEquals(1, resolver.update(ZcfContentProvider.CONTENT_URI_FAVORITES, favorite(12, 1), null, null));
        assertEquals(1, resolver.update(ZcfContentProvider.CONTENT_URI_FAVORITES, favorite(12, 0), null, null));
        try (Cursor cursor = resolver.query(Uri.withAppendedPath(ZcfContentProvider.CONTENT_URI_SHOWS, "12"),
                new String[]{"favorized"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(0, cursor.getInt(0));
        }
    }

    @Test
    public void aBulkInsertWithABadRowStoresNothing() {
        ContentValues good = new ContentValues();
        good.put("_id", 50);
        good.put("created", "1");
        good.put("published", 1);
        // The copy keeps published but drops created, so only the second row breaks a required
        // column.
        ContentValues bad = new ContentValues(good);
        bad.put("_id", 51);
        bad.remove("created");
        // The failure of row 51 also undoes row 50, so the bulk insert stores all of its rows or
        // none.
        assertThrows(SQLException.class,
                () -> resolver.bulkInsert(ZcfContentProvider.CONTENT_URI_VENUES, new ContentValues[]{good, bad}));
        try (Cursor cursor = resolver.query(ZcfContentProvider.CONTENT_URI_VENUES, null, "_id >= 50", null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void unknownUrisAndColumnsAreRefused() {
        // Refused with IllegalArgumentException: a non-numeric item id, a bare _id in a show
        // projection, any query on favourites, a bulk insert into favourites, and an insert on an
        // item URI.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(
                Uri.parse("content://dk.tv2.zcf2014.data.db/shows/abc"), null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(
                ZcfContentProvider.CONTENT_URI_SHOWS, new String[]{"_id"}, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(
                ZcfContentProvider.CONTENT_URI_FAVORITES, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.bulkInsert(
                ZcfContentProvider.CONTENT_URI_FAVORITES, new ContentValues[]{favorite(1, 1)}));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(
                Uri.withAppendedPath(ZcfContentProvider.CONTENT_URI_SHOWS, "11"), new ContentValues()));
    }
}
