package dk.tv2.zcf2014.data;

import android.content.ContentValues;

import dk.tv2.zcf2014.data.db.VenuesTable;

/**
 * One item of the venues feed; its keys are the columns of {@link VenuesTable}, "id" for "_id".
 */
public class Venue {

    public int id;
    public String venue;
    public String place;
    public String street;
    public String city;
    public String website_url;
    public Double geo_lat;
    public Double geo_lng;
    public String created;
    public String changed;
    public Integer published;

    /**
     * A null feed is refused, and so is an item without an id or a value for a not-null column.
     */
    public static boolean validateVenueFeed(Venue[] feed) {
        if (feed == null) {
            return false;
        }
        for (Venue item : feed) {
            if (item == null || item.id <= 0 || item.created == null || item.published == null) {
                return false;
            }
        }
        return true;
    }

    public static ContentValues toContentValues(Venue venue) {
        ContentValues values = new ContentValues();
        values.put(VenuesTable.COL_ID, venue.id);
        values.put(VenuesTable.COL_VENUE, venue.venue);
        values.put(VenuesTable.COL_PLACE, venue.place);
        values.put(VenuesTable.COL_STREET, venue.street);
        values.put(VenuesTable.COL_CITY, venue.city);
        values.put(VenuesTable.COL_WEBSITE_URL, venue.website_url);
        values.put(VenuesTable.COL_GEO_LAT, venue.geo_lat);
        values.put(VenuesTable.COL_GEO_LNG, venue.geo_lng);
        values.put(VenuesTable.COL_CREATED, venue.created);
        values.put(VenuesTable.COL_CHANGED, venue.changed);
        values.put(VenuesTable.COL_PUBLISHED, venue.published);
        return values;
    }

    public static ContentValues[] toContentValuesArray(Venue[] feed) {
        ContentValues[] values = new ContentValues[feed.length];
        for (int i = 0; i < feed.length; i++) {
            values[i] = toContentValues(feed[i]);
        }
        return values;
    }
}
