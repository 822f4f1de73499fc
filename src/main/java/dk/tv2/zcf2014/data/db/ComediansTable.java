/*
 * Defines the comedians table schema and the static create and upgrade steps that DbHelper calls;
 * an upgrade drops the table with all its rows and builds it again, leaving it empty.
 */
package dk.tv2.zcf2014.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Contains table definition(s) for comedians.
 */
public class ComediansTable {

    public static final String TABLE_COMEDIANS = "comedians";

    public static final String COL_ID = "_id";
    public static final String COL_NAME = "name";
    public static final String COL_IMG_SMALL = "img_small";
    public static final String COL_IMG_MEDIUM = "img_medium";
    public static final String COL_DESC = "description";
    public static final String COL_CREATED = "created";
    public static final String COL_CHANGED = "changed";
    public static final String COL_SOCIAL = "social";
    public static final String COL_PUBLISHED = "published";

    /**
     * Every insert must supply created, changed and published, or SQLite rejects the row under the
     * not-null constraint; here created and changed are text, unlike the integer columns of the
     * shows and info tables.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_COMEDIANS + "("
            + COL_ID + " integer primary key, "
            + COL_NAME + " text, "
            + COL_IMG_SMALL + " text, "
            + COL_IMG_MEDIUM + " text, "
            + COL_DESC + " text, "
            + COL_CREATED + " text not null, "
            + COL_CHANGED + " text not null, "
            + COL_SOCIAL + " text, "
            + COL_PUBLISHED + " integer not null"
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        Log.d(DbHelper.TAG, "COMEDIANS CREATE: " + DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(ComediansTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        // IF EXISTS keeps the drop from failing when the table is absent, and onCreate then
        // rebuilds it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMEDIANS);

        onCreate(db);
    }
}
