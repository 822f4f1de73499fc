package dk.tv2.zcf2014.data;

import android.content.ContentValues;

import dk.tv2.zcf2014.data.db.InfoTable;

/**
 * One item of the info feed; its keys are the columns of {@link InfoTable}, "id" for "_id".
 */
public class Info {

    public int id;
    public String title;
    public String img_medium;
    public String video;
    public String description;
    public Long created;
    public Long changed;
    public Integer published;
    public String link_title;
    public String link;

    /**
     * A null feed is refused, and so is an item without an id or a value for a not-null column.
     */
    public static boolean validateInfoFeed(Info[] feed) {
        if (feed == null) {
            return false;
        }
        for (Info item : feed) {
            if (item == null || item.id <= 0 || item.created == null || item.changed == null || item.published == null) {
                return false;
            }
        }
        return true;
    }

    public static ContentValues toContentValues(Info info) {
        ContentValues values = new ContentValues();
        values.put(InfoTable.COL_ID, info.id);
        values.put(InfoTable.COL_TITLE, info.title);
        values.put(InfoTable.COL_IMG_MEDIUM, info.img_medium);
        values.put(InfoTable.COL_VIDEO, info.video);
        values.put(InfoTable.COL_DESC, info.description);
        values.put(InfoTable.COL_CREATED, info.created);
        values.put(InfoTable.COL_CHANGED, info.changed);
        values.put(InfoTable.COL_PUBLISHED, info.published);
        values.put(InfoTable.COL_LINK_TITLE, info.link_title);
        values.put(InfoTable.COL_LINK, info.link);
        return values;
    }

    public static ContentValues[] toContentValuesArray(Info[] feed) {
        ContentValues[] values = new ContentValues[feed.length];
        for (int i = 0; i < feed.length; i++) {
            values[i] = toContentValues(feed[i]);
        }
        return values;
    }
}
