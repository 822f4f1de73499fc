/*
 * Defines the info table schema with create and upgrade steps for DbHelper; upgrading drops the
 * table and recreates it empty.
 */
package dk.tv2.zcf2014.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Contains table definition(s) for info.
 */
public class InfoTable {

    public static final String TABLE_INFO = "info";

    public static final String COL_ID = "_id";
    public static final String COL_TITLE = "title";
    public static final String COL_IMG_MEDIUM = "img_medium";
    public static final String COL_VIDEO = "video";
    public static final String COL_DESC = "description";
    public static final String COL_CREATED = "created";
    public static final String COL_CHANGED = "changed";
    public static final String COL_PUBLISHED = "published";
    public static final String COL_LINK_TITLE = "link_title";
    public static final String COL_LINK = "link";

    /**
     * created, changed and published are integer not null, so an insert lacking any of them fails;
     * title, image, video, description and both link columns may be null. Omitting _id lets SQLite
     * assign the next rowid, since an integer primary key aliases it.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_INFO + "("
            + COL_ID + " integer primary key, "
            + COL_TITLE + " text, "
            + COL_IMG_MEDIUM + " text, "
            + COL_VIDEO + " text, "
            + COL_DESC + " text, "
            + COL_CREATED + " integer not null, "
            + COL_CHANGED + " integer not null, "
            + COL_PUBLISHED + " integer not null, "
            + COL_LINK_TITLE + " text, "
            + COL_LINK + " text "
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        Log.d(DbHelper.TAG, "INFO CREATE: " + DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(InfoTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        // The drop runs before onCreate because creating a table whose name already exists would
        // fail.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INFO);

        onCreate(db);
    }
}
