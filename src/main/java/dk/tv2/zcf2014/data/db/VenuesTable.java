/*
 * Defines the venues table, which holds names, address, website and coordinates, with create and
 * upgrade steps that DbHelper calls; an upgrade destroys the rows and recreates the table.
 */
package dk.tv2.zcf2014.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Contains table definition(s) for venues.
 */
public class VenuesTable {

    public static final String TABLE_VENUES = "venues";

    public static final String COL_ID = "_id";
    public static final String COL_VENUE = "venue";
    public static final String COL_PLACE = "place";
    public static final String COL_STREET = "street";
    public static final String COL_CITY = "city";
    public static final String COL_WEBSITE_URL = "website_url";
    public static final String COL_GEO_LAT = "geo_lat";
    public static final String COL_GEO_LNG = "geo_lng";
    public static final String COL_CREATED = "created";
    public static final String COL_CHANGED = "changed";
    public static final String COL_PUBLISHED = "published";

    /**
     * sorting_group is not among the columns DATABASE_CREATE defines; the group constants beside
     * it run from 0 to 3.
     */
    public static final String COLUMN_SORTING_GROUP = "sorting_group";
    public static final int COLUMN_SORTING_GROUP_0 = 0;
    public static final int COLUMN_SORTING_GROUP_1 = 1;
    public static final int COLUMN_SORTING_GROUP_2 = 2;
    public static final int COLUMN_SORTING_GROUP_3 = 3;

    /**
     * geo_lat and geo_lng use float, which SQLite stores with REAL affinity; created and published
     * are required, while changed may be null here, unlike in the comedians, shows and info
     * tables.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_VENUES + "("
            + COL_ID + " integer primary key, "
            + COL_VENUE + " text, "
            + COL_PLACE + " text, "
            + COL_STREET + " text, "
            + COL_CITY + " text, "
            + COL_WEBSITE_URL + " text, "
            + COL_GEO_LAT + " float, "
            + COL_GEO_LNG + " float, "
            + COL_CREATED + " text not null, "
            + COL_CHANGED + " text, "
            + COL_PUBLISHED + " integer not null "
            + ");";

    /**
     * execSQL throws an SQLException if the statement fails, for instance when the table already
     * exists.
     */
    public static void onCreate(SQLiteDatabase database) {
        Log.d(DbHelper.TAG, "VENUES CREATE: " + DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(VenuesTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        // Drops before calling onCreate so the create statement does not meet an existing table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VENUES);

        onCreate(db);
    }
}
