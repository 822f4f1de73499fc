/*
 * Defines the favorites table, whose rows survive upgrades: onCreate builds it, while onUpgrade
 * only logs and leaves the table as it is.
 */
package dk.tv2.zcf2014.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Contains table definition(s) for favorites.
 */
public class FavoritesTable {

    public static final String TABLE_FAVORITES = "favorites";
    public static final String COL_ID = "_id";
    public static final String COL_FAVORIZED = "favorized";

    /**
     * favorized has no not-null constraint, so a row may hold null there; _id is the integer
     * primary key, so at most one row exists per id.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_FAVORITES + "("
            + COL_ID + " integer primary key, "
            + COL_FAVORIZED + " integer );";

    public static void onCreate(SQLiteDatabase database) {
        Log.d(DbHelper.TAG, "FAVORITES CREATE: " + DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(FavoritesTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will NOT destroy all old data");
    }
}
