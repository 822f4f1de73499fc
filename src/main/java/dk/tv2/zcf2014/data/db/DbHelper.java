/*
 * Opens the app database and builds or migrates its five tables by calling each table class's
 * static onCreate or onUpgrade in turn.
 */
package dk.tv2.zcf2014.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper wrapper this app needs for creating db tables.
 *
 */
public class DbHelper extends SQLiteOpenHelper {

    public static final String TAG = "DB";

    private static final String DATABASE_NAME = "zcf2014.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on a database stored at an older version,
     * which empties shows, comedians, venues and info.
     */
    public static final int DATABASE_VERSION = 3;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("PRAGMA foreign_keys = ON;");

        ShowsTable.onCreate(db);
        ComediansTable.onCreate(db);
        VenuesTable.onCreate(db);
        FavoritesTable.onCreate(db);
        InfoTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ShowsTable.onUpgrade(db, oldVersion, newVersion);
        ComediansTable.onUpgrade(db, oldVersion, newVersion);
        VenuesTable.onUpgrade(db, oldVersion, newVersion);
        InfoTable.onUpgrade(db, oldVersion, newVersion);

        // Only a version 1 database lacks the favorites table, so it is created in that case;
        // going from 1 to 3 creates it, while going from 2 to 3 keeps its rows untouched.
        if(oldVersion == 1 && newVersion >= 2) {
            // Version 2 is when the Favorites table was added
            FavoritesTable.onCreate(db);
        } else {
            // Keep the favorites table.
            FavoritesTable.onUpgrade(db, oldVersion, newVersion);
        }



    }
}
