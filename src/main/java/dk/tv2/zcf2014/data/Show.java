/*
 * Carries one item of the shows feed as Gson fills it and turns it into ContentValues for the
 * shows table. Gson leaves missing JSON keys at their Java defaults, so boxed fields come through
 * as null, and validateShowFeed uses that to reject a feed before anything is stored.
 * toContentValues maps each field to its ShowsTable column, with id written to the id column, and
 * toContentValuesArray applies it to a whole feed.
 */
package dk.tv2.zcf2014.data;

import android.content.ContentValues;

import dk.tv2.zcf2014.data.db.ShowsTable;

/**
 * One item of the shows feed; its keys are the columns of {@link ShowsTable}, "id" for "_id".
 */
public class Show {

    /**
     * A missing key leaves 0, which validation refuses.
     */
    public int id;
    public String title;
    public String time;
    public String date_zulu;
    public String description;
    /**
     * Long and Integer rather than primitives, so a missing value stays null and the validator can
     * detect it.
     */
    public Long created;
    public Long changed;
    public String img_small;
    public String img_medium;
    /**
     * Checked by validation: a show without a venue is refused.
     */
    public Integer venue_id;
    public String ticket;
    public String price;
    public String comedian_ids;
    public String comedian_names;
    public String podcast_link_title;
    public String podcast_link;
    public Integer published;
    public String status;

    /**
     * A null feed is refused, and so is an item without an id or a value for a not-null column.
     */
    public static boolean validateShowFeed(Show[] feed) {
        if (feed == null) {
            return false;
        }
        for (Show item : feed) {
            // One bad item rejects the whole feed; an empty array has nothing to check and passes.
            // For example, [{"id": 7, "created": 1, "changed": 1, "published": 1}] fails only
            // because venue_id is null.
            if (item == null || item.id <= 0 || item.created == null || item.changed == null
                    || item.venue_id == null || item.published == null) {
                return false;
            }
        }
        return true;
    }

    public static ContentValues toContentValues(Show show) {
        ContentValues values = new ContentValues();
        // A null boxed field such as status becomes a null entry in the ContentValues.
        values.put(ShowsTable.COL_ID, show.id);
        values.put(ShowsTable.COL_TITLE, show.title);
        values.put(ShowsTable.COL_TIME, show.time);
        values.put(ShowsTable.COL_DATE_ZULU, show.date_zulu);
        values.put(ShowsTable.COL_DESC, show.description);
        values.put(ShowsTable.COL_CREATED, show.created);
        values.put(ShowsTable.COL_CHANGED, show.changed);
        values.put(ShowsTable.COL_IMG_SMALL, show.img_small);
        values.put(ShowsTable.COL_IMG_MEDIUM, show.img_medium);
        values.put(ShowsTable.COL_VENUE_ID, show.venue_id);
        values.put(ShowsTable.COL_TICKET, show.ticket);
        values.put(ShowsTable.COL_PRICE, show.price);
        values.put(ShowsTable.COL_COMEDIAN_IDS, show.comedian_ids);
        values.put(ShowsTable.COL_COMEDIAN_NAMES, show.comedian_names);
        values.put(ShowsTable.COL_PODCAST_LINK_TITLE, show.podcast_link_title);
        values.put(ShowsTable.COL_PODCAST_LINK, show.podcast_link);
        values.put(ShowsTable.COL_PUBLISHED, show.published);
        values.put(ShowsTable.COL_STATUS, show.status);
        return values;
    }

    /**
     * Expects a non-null feed, normally one that validateShowFeed has passed; entry i comes from
     * feed[i], so feed order is kept.
     */
    public static ContentValues[] toContentValuesArray(Show[] feed) {
        ContentValues[] values = new ContentValues[feed.length];
        for (int i = 0; i < feed.length; i++) {
            values[i] = toContentValues(feed[i]);
        }
        return values;
    }
}
