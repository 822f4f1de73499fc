/*
 * Defines the shows table, the widest of the schema, with create and upgrade steps that DbHelper
 * calls; an upgrade drops every show row and recreates the table empty.
 */
package dk.tv2.zcf2014.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Contains table definition(s) for shows.
 */
public class ShowsTable {

    public static final String TABLE_SHOWS = "shows";
    public static final String COL_ID = "_id";
    public static final String COL_TITLE = "title";
    public static final String COL_TIME = "time";
    public static final String COL_DATE_ZULU = "date_zulu";
    public static final String COL_DESC = "description";
    public static final String COL_CREATED = "created";
    public static final String COL_CHANGED = "changed";
    public static final String COL_IMG_SMALL = "img_small";
    public static final String COL_IMG_MEDIUM = "img_medium";
    public static final String COL_VENUE_ID = "venue_id";
    public static final String COL_TICKET = "ticket";
    public static final String COL_PRICE = "price";
    /**
     * Comedian ids and names are stored as text in the show row itself, with no separate table
     * linking shows to comedians.
     */
    public static final String COL_COMEDIAN_IDS = "comedian_ids";
    public static final String COL_COMEDIAN_NAMES = "comedian_names";
    public static final String COL_PODCAST_LINK_TITLE = "podcast_link_title";
    public static final String COL_PODCAST_LINK = "podcast_link";
    public static final String COL_PUBLISHED = "published";
    public static final String COL_STATUS = "status";

    /**
     * Only created, changed, venue_id and published are not null, so an insert must set these
     * four; venue_id carries no foreign-key clause, so SQLite does not check it against the venues
     * table.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_SHOWS + "("
            + COL_ID + " integer primary key, "
            + COL_TITLE + " text, "
            + COL_TIME + " text, "
            + COL_DATE_ZULU + " text,"
            + COL_DESC + " text, "
            + COL_CREATED + " integer not null, "
            + COL_CHANGED + " integer not null, "
            + COL_IMG_SMALL + " text, "
            + COL_IMG_MEDIUM + " text, "
            + COL_VENUE_ID + " integer not null, "
            + COL_TICKET + " text, "
            + COL_PRICE + " text, "
            + COL_COMEDIAN_IDS + " text, "
            + COL_COMEDIAN_NAMES + " text, "
            + COL_PODCAST_LINK_TITLE + " text, "
            + COL_PODCAST_LINK + " text, "
            + COL_PUBLISHED + " integer not null, "
            + COL_STATUS + " text "
            + ");";

    /**
     * Called from DbHelper.onCreate on a fresh database; execSQL throws if the table already
     * exists.
     */
    public static void onCreate(SQLiteDatabase database) {
        Log.d(DbHelper.TAG, "SHOWS CREATE: " + DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(ShowsTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        // Dropping first is required because a plain create table fails when the table exists; IF
        // EXISTS keeps the drop from failing if shows was never created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOWS);

        onCreate(db);
    }
}
