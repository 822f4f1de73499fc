package dk.tv2.zcf2014.data;

import android.content.ContentValues;

import dk.tv2.zcf2014.data.db.ComediansTable;

/**
 * One item of the comedians feed; its keys are the columns of {@link ComediansTable}, "id" for "_id".
 */
public class Comedian {

    public int id;
    public String name;
    public String img_small;
    public String img_medium;
    public String description;
    public String created;
    public String changed;
    public String social;
    public Integer published;

    /**
     * A null feed is refused, and so is an item without an id or a value for a not-null column.
     */
    public static boolean validateComedianFeed(Comedian[] feed) {
        if (feed == null) {
            return false;
        }
        for (Comedian item : feed) {
            if (item == null || item.id <= 0 || item.created == null || item.changed == null || item.published == null) {
                return false;
            }
        }
        return true;
    }

    public static ContentValues toContentValues(Comedian comedian) {
        ContentValues values = new ContentValues();
        values.put(ComediansTable.COL_ID, comedian.id);
        values.put(ComediansTable.COL_NAME, comedian.name);
        values.put(ComediansTable.COL_IMG_SMALL, comedian.img_small);
        values.put(ComediansTable.COL_IMG_MEDIUM, comedian.img_medium);
        values.put(ComediansTable.COL_DESC, comedian.description);
        values.put(ComediansTable.COL_CREATED, comedian.created);
        values.put(ComediansTable.COL_CHANGED, comedian.changed);
        values.put(ComediansTable.COL_SOCIAL, comedian.social);
        values.put(ComediansTable.COL_PUBLISHED, comedian.published);
        return values;
    }

    public static ContentValues[] toContentValuesArray(Comedian[] feed) {
        ContentValues[] values = new ContentValues[feed.length];
        for (int i = 0; i < feed.length; i++) {
            values[i] = toContentValues(feed[i]);
        }
        return values;
    }
}
