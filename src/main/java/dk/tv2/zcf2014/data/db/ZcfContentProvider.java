/*
 * Exposes the festival's SQLite data (shows, comedians, venues, info entries and show favorites)
 * to the app through a content provider addressed by content URIs. Each call runs the URI through
 * one static UriMatcher, and the resulting code picks the table or join and the projection
 * whitelist to use. The DbHelper is created in onCreate, and every other method asks it for the
 * writable database. Writes call notifyChange on content URIs, and query cursors watch the
 * collection URIs, so an open list is told to reload when its table changes. Favorites can only be
 * written through update; queries read them through the show join.
 */
package dk.tv2.zcf2014.data.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Queries validate the caller's projection against a per-table whitelist before building SQL, and
 * inserts and updates replace rows on conflict.
 */
public class ZcfContentProvider extends ContentProvider {

    // database
    private DbHelper database;

    public static final String TAG = "ContentProvider";

    // used for the UriMatcher
    private static final int SHOWS = 10;
    private static final int SHOW_ID = 20;
    private static final int COMEDIANS = 30;
    private static final int COMEDIAN_ID = 40;
    private static final int VENUES = 50;
    private static final int VENUE_ID = 60;
    private static final int FAVORITES = 70;
    private static final int FAVORITES_ID = 80;
    private static final int INFOS = 90;
    private static final int INFO_ID = 100;


    /**
     * This must equal the authority the provider is registered under, or the URIs built below
     * never reach it.
     */
    private static final String AUTHORITY = "dk.tv2.zcf2014.data.db";

    private static final String SHOWS_PATH = "shows";
    public static final Uri CONTENT_URI_SHOWS = Uri.parse("content://" + AUTHORITY
            + "/" + SHOWS_PATH);
    /**
     * Joins the platform cursor MIME prefixes with a table suffix, for example
     * "vnd.android.cursor.dir/shows" for a collection and "vnd.android.cursor.item/show" for a
     * single row.
     */
    public static final String CONTENT_TYPE_SHOW = ContentResolver.CURSOR_DIR_BASE_TYPE + "/shows";
    public static final String CONTENT_ITEM_TYPE_SHOW = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/show";

    private static final String COMEDIANS_PATH = "comedians";
    public static final Uri CONTENT_URI_COMEDIANS = Uri.parse("content://" + AUTHORITY
            + "/" + COMEDIANS_PATH);
    public static final String CONTENT_TYPE_COMEDIAN = ContentResolver.CURSOR_DIR_BASE_TYPE + "/comedians";
    public static final String CONTENT_ITEM_TYPE_COMEDIAN = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/comedian";

    private static final String VENUES_PATH = "venues";
    public static final Uri CONTENT_URI_VENUES = Uri.parse("content://" + AUTHORITY
            + "/" + VENUES_PATH);
    public static final String CONTENT_TYPE_VENUE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/venues";
    public static final String CONTENT_ITEM_TYPE_VENUE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/venue";

    private static final String FAVORITES_PATH = "favorites";
    public static final Uri CONTENT_URI_FAVORITES = Uri.parse("content://" + AUTHORITY
            + "/" + FAVORITES_PATH);

    private static final String INFOS_PATH = "infos";
    public static final Uri CONTENT_URI_INFOS = Uri.parse("content://" + AUTHORITY
            + "/" + INFOS_PATH);

    public static final String CONTENT_TYPE_INFO = ContentResolver.CURSOR_DIR_BASE_TYPE + "/infos";
    public static final String CONTENT_ITEM_TYPE_INFO = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/info";

    /**
     * Unmatched URIs yield NO_MATCH, which no switch below handles, so those calls end in
     * IllegalArgumentException.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Each table has a bare path for the whole collection and a "/#" path whose last segment
        // must be numeric. For example, shows/12 matches SHOW_ID, but shows/abc matches nothing.
        sURIMatcher.addURI(AUTHORITY, SHOWS_PATH, SHOWS);
        sURIMatcher.addURI(AUTHORITY, SHOWS_PATH + "/#", SHOW_ID);
        sURIMatcher.addURI(AUTHORITY, COMEDIANS_PATH, COMEDIANS);
        sURIMatcher.addURI(AUTHORITY, COMEDIANS_PATH + "/#", COMEDIAN_ID);
        sURIMatcher.addURI(AUTHORITY, VENUES_PATH, VENUES);
        sURIMatcher.addURI(AUTHORITY, VENUES_PATH + "/#", VENUE_ID);
        sURIMatcher.addURI(AUTHORITY, FAVORITES_PATH, FAVORITES);
        sURIMatcher.addURI(AUTHORITY, FAVORITES_PATH + "/#", FAVORITES_ID);
        sURIMatcher.addURI(AUTHORITY, INFOS_PATH, INFOS);
        sURIMatcher.addURI(AUTHORITY, INFOS_PATH + "/#", INFO_ID);

    }

    /*
     * Projection of show columns for lists
     */
    public static final String[] CONTENT_SHOW_PROJECTION_LIST = {
        "shows._id", "title", "time", "date_zulu", "img_small", "img_medium", "description", "shows.created", "shows.changed", "status", "favorized", "venue_id", "place", "venue"
    };

    /*
     * Projection of all show columns
     */
    public static final String[] CONTENT_SHOW_PROJECTION_ALL = {
            "shows._id", "title", "time", "date_zulu", "img_small", "img_medium", "description", "shows.created", "shows.changed", "venue_id", "price", "comedian_names", "comedian_ids", "podcast_link_title", "podcast_link", "shows.published", "status", "favorized", "ticket", "venue", "place", "street", "city", "venues.geo_lat", "venues.geo_lng"
    };

    /**
     * Columns are unqualified where the table is queried alone, so a caller's projection strings
     * must match these entries character for character to pass checkColumns.
     */
    public static final String[] CONTENT_COMEDIAN_PROJECTION_ALL = {
            "_id", "name", "description", "img_small", "img_medium", "comedians.created", "comedians.changed", "comedians.published", "social"
    };

    /**
     * The last entry is a whole SQL expression, so a caller must pass that exact string to get
     * sorting_group. Rows whose place is 'TV 2 Zulu' get 0 and every other row gets 3, so sorting
     * on it puts those venues first.
     */
    public static final String[] CONTENT_VENUE_PROJECTION_ALL = {
            "_id", "venue", "city", "street", "place", "website_url", "venues.geo_lat", "venues.geo_lng", "venues.created", "venues.changed", "venues.published", "CASE place WHEN 'TV 2 Zulu' THEN 0 ELSE 3 END AS sorting_group"
    };

    /**
     * The id column is qualified as "info._id" here, but the INFO_ID query filters on a bare
     * "_id"; both work against the single info table.
     */
    public static final String[] CONTENT_INFO_PROJECTION_ALL = {
            "info._id", "title", "img_medium", "video", "description", "info.created", "info.changed", "info.published", "link_title", "link"
    };

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts every row in one transaction and returns the array length only if every insert
     * succeeds. Otherwise the SQLException leaves the transaction unmarked, so endTransaction
     * rolls back all rows and nothing is notified.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Only the four collection URIs are accepted here; item URIs and the favorites paths fall
        // to the default branch and throw.
        int uriType = sURIMatcher.match(uri);
        int rowsAffected;
        String tableName = null;
        switch (uriType) {
            case SHOWS:
                tableName = "shows";
                break;
            case COMEDIANS:
                tableName = "comedians";
                break;
            case VENUES:
                tableName = "venues";
                break;
            case INFOS:
                tableName = "info";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        if (tableName != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            // Batching the inserts in one transaction commits them together instead of once per
            // row.
            db.beginTransaction();
            rowsAffected = 0;
            try {
                for (ContentValues value : values) {
                    // CONFLICT_REPLACE deletes any row that clashes on a unique key and inserts
                    // the new values, so re-sending a row with an existing _id overwrites it.
                    long rowID = db.insertWithOnConflict(tableName, null, value, SQLiteDatabase.CONFLICT_REPLACE);
                    // insertWithOnConflict returns -1 on failure; any non-positive row id aborts
                    // the whole batch here.
                    if (rowID <= 0) {
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                }
                // Marking success must come after the loop, so a throw partway through still
                // reaches finally without it and the batch is discarded.
                db.setTransactionSuccessful();
                // Observers are notified only once all rows are in, so they see one change for the
                // batch rather than one per row.
                getContext().getContentResolver().notifyChange(uri, null);
                // An empty array skips the loop, commits an empty transaction, notifies, and
                // returns 0.
                rowsAffected = values.length;
            } finally {
                db.endTransaction();
            }
        } else {
            rowsAffected = 0;
        }
        return rowsAffected;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase db = database.getWritableDatabase();
        long id;
        switch (uriType) {
            case SHOWS:
                id = db.insertWithOnConflict("shows", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case COMEDIANS:
                id = db.insertWithOnConflict("comedians", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case VENUES:
                id = db.insertWithOnConflict("venues", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case INFOS:
                id = db.insertWithOnConflict("info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // This notification runs whether or not the insert succeeded.
        getContext().getContentResolver().notifyChange(uri, null);
        // A failed insert reports -1, so the caller gets null instead of a row URI.
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public boolean onCreate() {
        // The helper is only built here, and every other method dereferences it, so the platform's
        // call to onCreate must come before any query or write.
        database = new DbHelper(getContext());
        return false;
    }

    /**
     * Each case checks the projection, picks a table or join, runs the query, and registers the
     * cursor on its collection URI. Caller selection and sortOrder pass through unchanged, and
     * there is no grouping or having.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Using SQLiteQueryBuilder instead of query() method
        int uriType = sURIMatcher.match(uri);
        // The writable database is used for reads as well.
        SQLiteDatabase db = database.getWritableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        Cursor cursor;
        switch (uriType) {
            case SHOW_ID:
                // The single-show case checks against the full show whitelist, and
                // CONTENT_SHOW_PROJECTION_LIST passes it too because every one of its columns is
                // also in the full list.
                checkColumns(projection, CONTENT_SHOW_PROJECTION_ALL);
                // The inner join to venues drops any show whose venue_id has no venue row. The
                // left join keeps shows that have no favorites row, with the favorites columns
                // null for them.
                queryBuilder.setTables("shows join venues on (shows.venue_id=venues._id) left join favorites on (shows._id=favorites._id)");
                // The id in the path is numeric because of the "/#" pattern. SQLiteQueryBuilder
                // ANDs this clause with any caller selection, so shows/5 plus "status=?" returns
                // show 5 only if its status matches.
                queryBuilder.appendWhere("shows._id=" + uri.getLastPathSegment());
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                // Watching the collection URI instead of shows/5 lets the update paths, which
                // notify CONTENT_URI_SHOWS, refresh single-show cursors as well.
                cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_SHOWS);
                break;
            case COMEDIANS:
                checkColumns(projection, CONTENT_COMEDIAN_PROJECTION_ALL);
                queryBuilder.setTables("comedians");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_COMEDIANS);
                break;
            case COMEDIAN_ID:
                checkColumns(projection, CONTENT_COMEDIAN_PROJECTION_ALL);
                queryBuilder.setTables("comedians");
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_COMEDIANS);
                break;
            case VENUES:
                checkColumns(projection, CONTENT_VENUE_PROJECTION_ALL);
                queryBuilder.setTables("venues");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_VENUES);
                break;
            case VENUE_ID:
                checkColumns(projection, CONTENT_VENUE_PROJECTION_ALL);
                queryBuilder.setTables("venues");
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_VENUES);
                break;
            case SHOWS:
                checkColumns(projection, CONTENT_SHOW_PROJECTION_ALL);
                // The show list uses the same join as the single-show case, so the venue and
                // favorites columns are available to list projections.
                queryBuilder.setTables("shows join venues on (shows.venue_id=venues._id) left join favorites on (shows._id=favorites._id)");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_SHOWS);
                break;

            case INFOS:
                checkColumns(projection, CONTENT_INFO_PROJECTION_ALL);
                queryBuilder.setTables("info");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_INFOS);
                break;

            case INFO_ID:
                checkColumns(projection, CONTENT_INFO_PROJECTION_ALL);
                queryBuilder.setTables("info");
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_INFOS);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return cursor;
    }

    /**
     * Collection URIs update rows matching the caller's selection. Item URIs target one row by its
     * id, and the favorites URIs insert or replace a favorites row instead of updating. A positive
     * count notifies the request URI at the end.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase db = database.getWritableDatabase();
        int rowsUpdated;
        switch (uriType) {
            case SHOWS:
                rowsUpdated = db.updateWithOnConflict("shows", values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case SHOW_ID:
                String id = uri.getLastPathSegment();
                String[] itemSelectionArgs;
                String itemSelection;
                // The caller's selection takes over whenever it is non-empty, ignoring the id in
                // the path; only a null or empty selection falls back to "_id=?". For example,
                // shows/7 with a null selection becomes "_id=?" bound to {"7"}.
                if (id.isEmpty() || (selection != null && !selection.isEmpty())) {
                    itemSelection = selection;
                    itemSelectionArgs = selectionArgs;
                } else {
                    itemSelectionArgs = new String[]{ id };
                    itemSelection = "_id=?";
                }
                rowsUpdated = db.updateWithOnConflict("shows", values, itemSelection, itemSelectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                // Item updates also notify the collection URI that query registers cursors on, so
                // open lists refresh. The general notification after the switch then fires for the
                // item URI too.
                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(CONTENT_URI_SHOWS, null);
                }
                break;
            case COMEDIANS:
                rowsUpdated = db.updateWithOnConflict("comedians", values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case COMEDIAN_ID:
                id = uri.getLastPathSegment();
                if (id.isEmpty() || (selection != null && !selection.isEmpty())) {
                    itemSelection = selection;
                    itemSelectionArgs = selectionArgs;
                } else {
                    itemSelectionArgs = new String[]{ id };
                    itemSelection = "_id=?";
                }
                rowsUpdated = db.updateWithOnConflict("comedians", values, itemSelection, itemSelectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(CONTENT_URI_COMEDIANS, null);
                }
                break;
            case VENUES:
                rowsUpdated = db.updateWithOnConflict("venues", values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case VENUE_ID:
                id = uri.getLastPathSegment();
                if (id.isEmpty() || (selection != null && !selection.isEmpty())) {
                    itemSelection = selection;
                    itemSelectionArgs = selectionArgs;
                } else {
                    itemSelectionArgs = new String[]{ id };
                    itemSelection = "_id=?";
                }
                rowsUpdated = db.updateWithOnConflict("venues", values, itemSelection, itemSelectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(CONTENT_URI_VENUES, null);
                }
                break;
            case FAVORITES:
                // Favorites are written with an insert-or-replace, not an update, so the row is
                // created when it does not yet exist. The selection arguments are ignored.
                db.insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // Show cursors read favorites through their left join, so changing a favorite must
                // notify the shows URI for them to reload.
                getContext().getContentResolver().notifyChange(CONTENT_URI_SHOWS, null);
                // The count is fixed at 1 regardless of what the insert returned, so the final
                // notification below always fires for favorites.
                rowsUpdated = 1;
                break;
            case FAVORITES_ID:
                db.insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(CONTENT_URI_SHOWS, null);
                rowsUpdated = 1;
                break;
            case INFOS:
                rowsUpdated = db.updateWithOnConflict("info", values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case INFO_ID:
                id = uri.getLastPathSegment();
                if (id.isEmpty() || (selection != null && !selection.isEmpty())) {
                    itemSelection = selection;
                    itemSelectionArgs = selectionArgs;
                } else {
                    itemSelectionArgs = new String[]{ id };
                    itemSelection = "_id=?";
                }
                rowsUpdated = db.updateWithOnConflict("info", values, itemSelection, itemSelectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(CONTENT_URI_INFOS, null);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // For collection URIs this is the only notification; for item URIs it comes after the
        // collection notification above.
        if (rowsUpdated > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    /**
     * Rejects any requested column missing from the whitelist, so callers cannot name arbitrary
     * columns or expressions. A null projection skips the check and lets the query return every
     * column of the table or join.
     */
    private void checkColumns(String[] projection, String[] available) {
        if (projection != null) {
            // Sets make the check order-free and ignore duplicates, so a projection that lists
            // "title" twice is accepted if "title" is allowed.
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                // One unknown column fails the whole request before any SQL runs, and the message
                // does not name which column was rejected.
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }
}
