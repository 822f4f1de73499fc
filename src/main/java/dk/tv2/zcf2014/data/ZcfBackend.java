/*
 * Keeps a local content-provider database of comedians, venues, shows and info entries in step
 * with four remote JSON feeds, and tells registered listeners when tables change. updateData picks
 * one of two paths: a full fetch that bulk-inserts each feed, or an incremental fetch that asks
 * each feed for items changed since that table's stored timestamp and updates rows by id,
 * inserting when no row matched. Database writes run through the async handler, whose completion
 * callbacks save a per-table timestamp in shared preferences and OR a power-of-two token into a
 * populated or updated bitmask; checkDbStatus turns those masks into listener callbacks. The
 * stored timestamps also decide whether the database counts as populated and whether an update is
 * due, and a change of stored schema version zeroes them so the next updateData refetches
 * everything.
 */
package dk.tv2.zcf2014.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import dk.tv2.zcf2014.ZcfApplication;
import dk.tv2.zcf2014.data.db.ZcfContentProvider;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * One shared instance, created on demand by getInstance; every field below belongs to that single
 * object.
 */
public class ZcfBackend {
    final static boolean DEBUG = false;
    protected static final String TAG = "ZcfBackend";

    /**
     * Preferences file that holds the four per-table timestamps and the stored schema version.
     */
    private static final String SHARED_PREFS = "dk.tv2.zulu2014.prefs";
    /**
     * Each timestamp key stores the System.currentTimeMillis value of the last completed write to
     * its table.
     */
    private static final String COMEDIANS_TIMESTAMP_KEY = "dk.tv2.zulu2014.prefs.comedians_update_timestamp";
    private static final String VENUES_TIMESTAMP_KEY = "dk.tv2.zulu2014.prefs.venues_update_timestamp";
    private static final String SHOWS_TIMESTAMP_KEY = "dk.tv2.zulu2014.prefs.shows_update_timestamp";
    private static final String INFOS_TIMESTAMP_KEY = "dk.tv2.zulu2014.prefs.infos_update_timestamp";
    private static final String DATABASE_VERSION_KEY = "dk.tv2.zulu2014.prefs.db_version";

    /**
     * A timestamp of 0 means never written or reset: isDbPopulated then returns false and
     * shouldUpdateData treats the table as stale.
     */
    private static final int TIMESTAMP_DEFAULT = 0;
    /**
     * Tokens are distinct powers of two so they can be ORed into the two status masks and tested
     * bit by bit; insert tokens take bits 0, 2, 4 and 6, update tokens bits 1, 3, 5 and 7.
     */
    private static final int COMEDIAN_DB_INSERT_TOKEN = 1;
    private static final int COMEDIAN_DB_UPDATE_TOKEN = 2;
    private static final int VENUES_DB_INSERT_TOKEN = 4;
    private static final int VENUES_DB_UPDATE_TOKEN = 8;
    private static final int SHOWS_DB_INSERT_TOKEN = 16;
    public static final int SHOWS_DB_UPDATE_TOKEN = 32;
    private static final int INFOS_DB_INSERT_TOKEN = 64;
    public static final int INFOS_DB_UPDATE_TOKEN = 128;

    private static ZcfBackend mInstance = null;

    private DataTransferErrorListener mErrorListener;
    /**
     * Volley policy with a 5000 ms initial timeout, up to 2 retries and backoff multiplier 2, so
     * the timeout grows 5000, then 15000, then 45000 ms across attempts.
     */
    private DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(5000, 2, 2);

    /**
     * Request tags group the requests of one feed and mode; the populate tags let a valid
     * full-fetch response cancel its remaining requests through cancelAll.
     */
    final Object mComediansPopulateTag = new Object();
    final Object mVenuesPopulateTag = new Object();
    final Object mShowsPopulateTag = new Object();
    final Object mInfoPopulateTag = new Object();
    private final Object mComediansUpdateTag = new Object();
    private final Object mVenuesUpdateTag = new Object();
    private final Object mShowsUpdateTag = new Object();
    private final Object mInfoUpdateTag = new Object();

    /**
     * Listeners notified by checkDbStatus.
     */
    private ArrayList<DatabaseListener> mListeners = new ArrayList<DatabaseListener>();

    /**
     * Insert tokens whose bulk insert has completed since the last onDbPopulated; cleared to 0
     * once all four are present.
     */
    private int mAggregatedDbTablePopulatedStatus = 0;
    /**
     * Update tokens waiting for listener notification; checkDbStatus clears each bit as it
     * notifies.
     */
    private int mAggregatedDbTableUpdatedStatus = 0;

    final ZcfAsyncDbHandler mAsyncDbHandler;

    /**
     * Routes async database completions back into timestamp and status bookkeeping; the token
     * tells which table and which operation finished.
     */
    private final ZcfAsyncDbHandler.AsyncDbListener mDbListener =
            new ZcfAsyncDbHandler.AsyncDbListener() {
                @Override
                public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                    // Queries change no status here; they are only logged.
                    Log.d(TAG, "onQueryComplete: token " + token);
                }

                @Override
                public void onInsertComplete(int token, Object cookie, Uri uri) {
                    Log.d(TAG, "onInsertComplete: token " + token + ", uri: " + uri);
                    // A single-row insert only comes from the zero-row fallback in
                    // onUpdateComplete, so after stamping its table it reports through the updated
                    // mask rather than the populated one.
                    switch (token) {
                        case COMEDIAN_DB_INSERT_TOKEN:
                            updateTimeStamp(COMEDIANS_TIMESTAMP_KEY);
                            break;
                        case VENUES_DB_INSERT_TOKEN:
                            updateTimeStamp(VENUES_TIMESTAMP_KEY);
                            break;
                        case SHOWS_DB_INSERT_TOKEN:
                            updateTimeStamp(SHOWS_TIMESTAMP_KEY);
                            break;
                        case INFOS_DB_INSERT_TOKEN:
                            updateTimeStamp(INFOS_TIMESTAMP_KEY);
                            break;
                        default:
                            Log.d(TAG, "onBulkInsertComplete unknown token: " + token);
                            return;
                    }
                    reportTableUpdated(token);
                }

                @Override
                public void onBulkInsertComplete(int token, Object cookie, int insertSize) {
                    Log.d(TAG, "onBulkInsertComplete: token " + token + ", inserted: " + insertSize + " rows");
                    // A bulk insert only comes from the populate methods, so each completion adds
                    // one table's bit toward the full populate mask.
                    switch (token) {
                        case COMEDIAN_DB_INSERT_TOKEN:
                            updateTimeStamp(COMEDIANS_TIMESTAMP_KEY);
                            break;
                        case VENUES_DB_INSERT_TOKEN:
                            updateTimeStamp(VENUES_TIMESTAMP_KEY);
                            break;
                        case SHOWS_DB_INSERT_TOKEN:
                            updateTimeStamp(SHOWS_TIMESTAMP_KEY);
                            break;
                        case INFOS_DB_INSERT_TOKEN:
                            updateTimeStamp(INFOS_TIMESTAMP_KEY);
                            break;
                        default:
                            Log.d(TAG, "onBulkInsertComplete unknown token: " + token);
                            return;
                    }
                    reportTablePopulated(token);
                }

                @Override
                public void onUpdateComplete(int token, Object cookie, int updateSize) {
                    Log.d(TAG, "onUpdateComplete: token " + token + ", updated: " + updateSize + " rows");
                    // When an update touched rows, the table is stamped; when it matched none, the
                    // row is treated as missing and the item passed as cookie is inserted instead.
                    // Example: a show with id 42 that is not stored yet gives updateSize 0 and
                    // starts a SHOWS_DB_INSERT_TOKEN insert.
                    switch (token) {
                        case COMEDIAN_DB_UPDATE_TOKEN:
                            if (0 != updateSize) {
                                updateTimeStamp(COMEDIANS_TIMESTAMP_KEY);
                            } else if (cookie instanceof Comedian) {
                                Comedian comedian = (Comedian) cookie;
                                mAsyncDbHandler.startInsert(COMEDIAN_DB_INSERT_TOKEN, null,
                                        ZcfContentProvider.CONTENT_URI_COMEDIANS,
                                        Comedian.toContentValues(comedian));
                            }
                            break;
                        case VENUES_DB_UPDATE_TOKEN:
                            if (0 != updateSize) {
                                updateTimeStamp(VENUES_TIMESTAMP_KEY);
                            } else if (cookie instanceof Venue) {
                                Venue venue = (Venue) cookie;
                                mAsyncDbHandler.startInsert(VENUES_DB_INSERT_TOKEN, null,
                                        ZcfContentProvider.CONTENT_URI_VENUES,
                                        Venue.toContentValues(venue));
                            }
                            break;
                        case SHOWS_DB_UPDATE_TOKEN:
                            if (0 != updateSize) {
                                updateTimeStamp(SHOWS_TIMESTAMP_KEY);
                            } else if (cookie instanceof Show) {
                                Show show = (Show) cookie;
                                mAsyncDbHandler.startInsert(SHOWS_DB_INSERT_TOKEN, null,
                                        ZcfContentProvider.CONTENT_URI_SHOWS,
                                        Show.toContentValues(show));
                            }
                            break;
                        case INFOS_DB_UPDATE_TOKEN:
                            if (0 != updateSize) {
                                updateTimeStamp(INFOS_TIMESTAMP_KEY);
                            } else if (cookie instanceof Info) {
                                Info info = (Info) cookie;
                                mAsyncDbHandler.startInsert(INFOS_DB_INSERT_TOKEN, null,
                                        ZcfContentProvider.CONTENT_URI_INFOS,
                                        Info.toContentValues(info));
                            }
                            break;
                        default:
                            Log.d(TAG, "onUpdateComplete unknown token: " + token);
                            return;
                    }
                    // Reached for every update completion, including zero-row ones, so listeners
                    // hear about each processed item once.
                    reportTableUpdated(token);
                }
    };

    /**
     * Shared by all eight feed requests; every failure goes through handleVolleyError.
     */
    private final Response.ErrorListener mVolleyErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            handleVolleyError(error);
        }
    };

    /**
     * Private so the instance comes only from getInstance; the version check runs here so
     * timestamps are reset before anything reads them.
     */
    private ZcfBackend() {
        ContentResolver cr = ZcfApplication.getInstance().getContentResolver();
        mAsyncDbHandler = new ZcfAsyncDbHandler(cr, mDbListener);
        mAggregatedDbTablePopulatedStatus = 0;
        mAggregatedDbTableUpdatedStatus = 0;

        checkDatabaseVersionAndReset();
    }

    /**
     * The first call builds the instance, including the handler and the version check; later calls
     * return the same object.
     */
    public static ZcfBackend getInstance() {
        if (mInstance == null) {
            mInstance = new ZcfBackend();
        }
        return mInstance;
    }

    /**
     * Duplicates, as judged by equals, are ignored, so a listener is notified at most once per
     * event.
     */
    public void addPopulationListener(DatabaseListener l) {
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    /**
     * Returns true only if the listener was registered.
     */
    public boolean removeFeedListener(DatabaseListener l) {
        return mListeners.remove(l);
    }

    public void setDataTransferErrorListener(DataTransferErrorListener l) {
        mErrorListener = l;
    }

    /**
     * Entry point for a refresh; it chooses between incremental updates and a full fetch by
     * looking only at the stored timestamps.
     */
    public void updateData() {
        //If we have data already in db -> update it
        if (isDbPopulated()) {
            // When any one table is stale, all four incremental requests go out, each with its own
            // table's timestamp.
            if (shouldUpdateData()) {
                updateComedians(getTimeStamp(COMEDIANS_TIMESTAMP_KEY));
                updateVenues(getTimeStamp(VENUES_TIMESTAMP_KEY));
                updateShows(getTimeStamp(SHOWS_TIMESTAMP_KEY));
                updateInfos(getTimeStamp(INFOS_TIMESTAMP_KEY));
            } else {
                Log.d(TAG, "last update happened within previous 5 minutes. NOT updating data feed.");
            }
        } else {
            // Not populated: fetch all four feeds in full; onDbPopulated fires only after all four
            // bulk inserts complete.
            requestComedians();
            requestVenues();
            requestShows();
            requestInfoFeed();
        }
    }

    /**
     * True when any table timestamp is older than five minutes. Example: at now = 1,000,000,000 ms
     * the threshold is 999,700,000; a timestamp of 999,800,000 is fresh, while 0 or 999,600,000 is
     * stale.
     */
    private boolean shouldUpdateData() {
        long updateTimeThresholdMillis = System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);
        return getTimeStamp(COMEDIANS_TIMESTAMP_KEY) < updateTimeThresholdMillis
                || getTimeStamp(VENUES_TIMESTAMP_KEY) < updateTimeThresholdMillis
                || getTimeStamp(SHOWS_TIMESTAMP_KEY) < updateTimeThresholdMillis
                || getTimeStamp(INFOS_TIMESTAMP_KEY) < updateTimeThresholdMillis;
    }

    /**
     * Called on bulk-insert completion; ORs the insert token into the populated mask and then
     * checks for listeners to notify.
     */
    final void reportTablePopulated(int token) {
        mAggregatedDbTablePopulatedStatus |= token;
        checkDbStatus();
    }

    /**
     * Called on single-insert and update completion; ORs the token into the updated mask and then
     * checks for listeners to notify.
     */
    final void reportTableUpdated(int token) {
        mAggregatedDbTableUpdatedStatus |= token;
        checkDbStatus();
    }

    private void checkDbStatus() {
        // Iterates over a copy so listeners may add or remove themselves during a callback without
        // disturbing the loop.
        ArrayList<DatabaseListener> listeners = new ArrayList<DatabaseListener>(mListeners);

        // The full mask is 1 | 4 | 16 | 64 = 85. Example: after comedians, venues and shows the
        // mask is 21, and only the info insert brings it to 85.
        int dbPopulatedState = COMEDIAN_DB_INSERT_TOKEN
                | VENUES_DB_INSERT_TOKEN
                | SHOWS_DB_INSERT_TOKEN
                | INFOS_DB_INSERT_TOKEN;
        if (dbPopulatedState == mAggregatedDbTablePopulatedStatus) {
            // Reset before notifying, so a later full fetch has to collect all four tables again
            // before firing.
            mAggregatedDbTablePopulatedStatus = 0;
            //signal to listeners that the database is populated
            for (DatabaseListener listener : listeners) {
                listener.onDbPopulated();
            }
        }
        // Each bit is cleared before its listeners run, so a nested report from inside a callback
        // cannot fire the same event twice; shows are notified first, then comedians, venues and
        // infos.
        if ((mAggregatedDbTableUpdatedStatus & SHOWS_DB_UPDATE_TOKEN) == SHOWS_DB_UPDATE_TOKEN) {
            mAggregatedDbTableUpdatedStatus = mAggregatedDbTableUpdatedStatus & (~SHOWS_DB_UPDATE_TOKEN);
            for (DatabaseListener listener : listeners) {
                listener.onShowsUpdated();
            }
        }
        if ((mAggregatedDbTableUpdatedStatus & COMEDIAN_DB_UPDATE_TOKEN) == COMEDIAN_DB_UPDATE_TOKEN) {
            mAggregatedDbTableUpdatedStatus = mAggregatedDbTableUpdatedStatus & (~COMEDIAN_DB_UPDATE_TOKEN);
            for (DatabaseListener listener : listeners) {
                listener.onComediansUpdated();
            }
        }
        if ((mAggregatedDbTableUpdatedStatus & VENUES_DB_UPDATE_TOKEN) == VENUES_DB_UPDATE_TOKEN) {
            mAggregatedDbTableUpdatedStatus = mAggregatedDbTableUpdatedStatus & (~VENUES_DB_UPDATE_TOKEN);
            for (DatabaseListener listener : listeners) {
                listener.onVenuesUpdated();
            }
        }
        if ((mAggregatedDbTableUpdatedStatus & INFOS_DB_UPDATE_TOKEN) == INFOS_DB_UPDATE_TOKEN) {
            mAggregatedDbTableUpdatedStatus = mAggregatedDbTableUpdatedStatus & (~INFOS_DB_UPDATE_TOKEN);
            for (DatabaseListener listener : listeners) {
                listener.onInfosUpdated();
            }
        }

    }

    /**
     * Populated means every table has a non-zero timestamp; one missing or reset table makes
     * updateData fall back to a full fetch.
     */
    public final boolean isDbPopulated() {
        return getTimeStamp(COMEDIANS_TIMESTAMP_KEY) > 0
                && getTimeStamp(VENUES_TIMESTAMP_KEY) > 0
                && getTimeStamp(SHOWS_TIMESTAMP_KEY) > 0
                && getTimeStamp(INFOS_TIMESTAMP_KEY) > 0;
    }

    /**
     * Bumping this value clears all timestamps on next start, which forces a full refetch.
     */
    private static final int CURRENT_DB_VERSION = 3;

    private final void checkDatabaseVersionAndReset() {
        SharedPreferences prefs = ZcfApplication.getInstance().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        // A missing key reads as 2, which differs from 3, so a fresh install also goes through the
        // reset and stores the current version.
        if (prefs.getInt(DATABASE_VERSION_KEY, 2) != CURRENT_DB_VERSION) {
            Log.d(TAG, "Database updated, clearing timestamps..");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(DATABASE_VERSION_KEY, CURRENT_DB_VERSION);
            editor.putLong(COMEDIANS_TIMESTAMP_KEY, TIMESTAMP_DEFAULT);
            editor.putLong(VENUES_TIMESTAMP_KEY, TIMESTAMP_DEFAULT);
            editor.putLong(SHOWS_TIMESTAMP_KEY, TIMESTAMP_DEFAULT);
            editor.putLong(INFOS_TIMESTAMP_KEY, TIMESTAMP_DEFAULT);
            // commit writes synchronously, so the zeroed stamps are in place before isDbPopulated
            // or shouldUpdateData reads them.
            editor.commit();
        }
    }

    /**
     * Stamps a table with the current time, synchronously through commit.
     */
    final void updateTimeStamp(String key) {
        SharedPreferences prefs = ZcfApplication.getInstance().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Returns the stored millis, or 0 when the key was never written.
     */
    private final long getTimeStamp(String key) {
        SharedPreferences prefs = ZcfApplication.getInstance().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        return prefs.getLong(key, TIMESTAMP_DEFAULT);
    }

    /**
     * Base feed addresses; the update methods append a changed query parameter to them.
     */
    private final static String COMEDIANS_FEED = "http://feeds.example/rest/views/comedianfeed.json";
    private final static String VENUES_FEED = "http://feeds.example/rest/views/venuefeed.json";
    private final static String SHOWS_FEED = "http://feeds.example/rest/views/showfeed.json";
    private final static String INFO_FEED = "http://feeds.example/rest/views/infofeed.json";


    /**
     * Full fetch of the comedians feed; a valid response cancels the remaining requests for this
     * tag and bulk-inserts the array.
     */
    private void requestComedians() {
        GsonRequest comediansRequest = new GsonRequest<Comedian[]>(
                COMEDIANS_FEED,
                Comedian[].class,
                null,
                new TokenizedListener<Comedian[]>() {
                    @Override
                    public void onResponse(Comedian[] response, Object token) {
                        Log.d(TAG, "Got comedians feed! items:" + ((response != null) ? response.length : 0));
                        // An invalid response is dropped: nothing is inserted and no timestamp is
                        // written, so the table still counts as unpopulated on the next
                        // updateData.
                        if (Comedian.validateComedianFeed(response)) {
                            //we got a valid response -> stop retrying
                            VolleyManager.getInstance().getRequestQueue().cancelAll(mComediansPopulateTag);
                            populateComediansDbTable(response);
                        }
                    }
                },
                mVolleyErrorListener,
                mComediansPopulateTag
        );
        Log.d(TAG, "Sending request: " + comediansRequest.getUrl());
        // The tag must be set for the cancelAll on the same tag to reach this request.
        comediansRequest.setTag(mComediansPopulateTag);
        comediansRequest.setRetryPolicy(mRetryPolicy);
        VolleyManager.getInstance().getRequestQueue().add(comediansRequest);
    }

    /**
     * Same flow as requestComedians for the venues feed and table.
     */
    private void requestVenues() {
        GsonRequest venuesRequest = new GsonRequest<Venue[]>(
                VENUES_FEED,
                Venue[].class,
                null,
                new TokenizedListener<Venue[]>() {
                    @Override
                    public void onResponse(Venue[] response, Object token) {
                        Log.d(TAG, "Got venues feed! items:" + ((response != null) ? response.length : 0));
                        if (Venue.validateVenueFeed(response)) {
                            //we got a valid response -> stop retrying
                            VolleyManager.getInstance().getRequestQueue().cancelAll(mVenuesPopulateTag);
                            populateVenuesDbTable(response);
                        }
                    }
                },
                mVolleyErrorListener,
                mVenuesPopulateTag
        );
        Log.d(TAG, "Sending request: " + venuesRequest.getUrl());
        venuesRequest.setTag(mVenuesPopulateTag);
        venuesRequest.setRetryPolicy(mRetryPolicy);
        VolleyManager.getInstance().getRequestQueue().add(venuesRequest);
    }

    /**
     * Same flow as requestComedians for the shows feed and table.
     */
    private void requestShows() {
        GsonRequest showsRequest = new GsonRequest<Show[]>(
                SHOWS_FEED,
                Show[].class,
                null,
                new TokenizedListener<Show[]>() {
                    @Override
                    public void onResponse(Show[] response, Object token) {
                        Log.d(TAG, "Got shows feed! items:" + ((response != null) ? response.length : 0));
                        if (Show.validateShowFeed(response)) {
                            //we got a valid response -> stop retrying
                            VolleyManager.getInstance().getRequestQueue().cancelAll(mShowsPopulateTag);
                            populateShowsDbTable(response);
                        }
                    }
                },
                mVolleyErrorListener,
                mShowsPopulateTag
        );
        Log.d(TAG, "Sending request: " + showsRequest.getUrl());
        showsRequest.setTag(mShowsPopulateTag);
        showsRequest.setRetryPolicy(mRetryPolicy);
        VolleyManager.getInstance().getRequestQueue().add(showsRequest);
    }
    /**
     * Same flow as requestComedians for the info feed and table.
     */
    private void requestInfoFeed() {
        GsonRequest infoRequest = new GsonRequest<Info[]>(
                INFO_FEED,
                Info[].class,
                null,
                new TokenizedListener<Info[]>() {
                    @Override
                    public void onResponse(Info[] response, Object token) {
                        Log.d(TAG, "Got Info feed! items:" + ((response != null) ? response.length : 0));
                        if (Info.validateInfoFeed(response)) {
                            //we got a valid response -> stop retrying
                            VolleyManager.getInstance().getRequestQueue().cancelAll(mInfoPopulateTag);
                            populateInfoDbTable(response);
                        }
                    }
                },
                mVolleyErrorListener,
                mShowsPopulateTag
        );
        Log.d(TAG, "Sending request: " + infoRequest.getUrl());
        // This is the tag cancelAll(mInfoPopulateTag) looks for.
        infoRequest.setTag(mInfoPopulateTag);
        infoRequest.setRetryPolicy(mRetryPolicy);
        VolleyManager.getInstance().getRequestQueue().add(infoRequest);
    }

    /**
     * Incremental fetch: the previous timestamp, formatted by Utility, is sent as the changed
     * parameter so the feed returns only items changed since then.
     */
    private void updateComedians(long previousUpdateTime) {
        final String url = COMEDIANS_FEED + "?changed=" + Utility.systemTimeMillisToYYYYMMDDHHMM(previousUpdateTime);

        final GsonRequest comediansRequest = new GsonRequest<Comedian[]>(
                url,
                Comedian[].class,
                null,
                new TokenizedListener<Comedian[]>() {
                    @Override
                    public void onResponse(Comedian[] response, Object token) {
                        Log.d(TAG, "Got comedians update feed! items:" + ((response != null) ? response.length : 0));
                        // Unlike the populate path, a valid update response cancels nothing and
                        // goes straight to per-row updates.
                        if (Comedian.validateComedianFeed(response)) {
                            updateComediansDbTable(response);
                        }
                    }
                },
                mVolleyErrorListener,
                mComediansUpdateTag
        );
        Log.d(TAG, "Sending request: " + comediansRequest.getUrl());
        comediansRequest.setTag(mComediansUpdateTag);
        comediansRequest.setRetryPolicy(mRetryPolicy);
        VolleyManager.getInstance().getRequestQueue().add(comediansRequest);
    }

    /**
     * Same incremental flow as updateComedians for venues.
     */
    private void updateVenues(long previousUpdateTime) {
        String url = VENUES_FEED + "?changed=" + Utility.systemTimeMillisToYYYYMMDDHHMM(previousUpdateTime);

        final GsonRequest venuesRequest = new GsonRequest<Venue[]>(
                url,
                Venue[].class,
                null,
                new TokenizedListener<Venue[]>() {
                    @Override
                    public void onResponse(Venue[] response, Object token) {
                        Log.d(TAG, "Got venues update feed! items:" + ((response != null) ? response.length : 0));
                        if (Venue.validateVenueFeed(response)) {
                            updateVenuesDbTable(response);
                        }
                    }
                },
                mVolleyErrorListener,
                mVenuesUpdateTag
        );
        Log.d(TAG, "Sending request: " + venuesRequest.getUrl());
        venuesRequest.setTag(mVenuesUpdateTag);
        venuesRequest.setRetryPolicy(mRetryPolicy);
        VolleyManager.getInstance().getRequestQueue().add(venuesRequest);
    }

    /**
     * Same incremental flow as updateComedians for shows.
     */
    private void updateShows(long previousUpdateTime) {
        String url = SHOWS_FEED + "?changed=" + Utility.systemTimeMillisToYYYYMMDDHHMM(previousUpdateTime);

        final GsonRequest showsRequest = new GsonRequest<Show[]>(
                url,
                Show[].class,
                null,
                new TokenizedListener<Show[]>() {
                    @Override
                    public void onResponse(Show[] response, Object token) {
                        Log.d(TAG, "Got shows update feed! items:" + ((response != null) ? response.length : 0));
                        if (Show.validateShowFeed(response)) {
                            updateShowsDbTable(response);
                        }
                    }
                },
                mVolleyErrorListener,
                mShowsUpdateTag
        );
        Log.d(TAG, "Sending request: " + showsRequest.getUrl());
        showsRequest.setTag(mShowsUpdateTag);
        showsRequest.setRetryPolicy(mRetryPolicy);
        VolleyManager.getInstance().getRequestQueue().add(showsRequest);
    }

    /**
     * Same incremental flow as updateComedians for infos.
     */
    private void updateInfos(long previousUpdateTime) {
        String url = INFO_FEED + "?changed=" + Utility.systemTimeMillisToYYYYMMDDHHMM(previousUpdateTime);

        final GsonRequest infoRequest = new GsonRequest<Info[]>(
                url,
                Info[].class,
                null,
                new TokenizedListener<Info[]>() {
                    @Override
                    public void onResponse(Info[] response, Object token) {
                        Log.d(TAG, "Got Info update feed! items:" + ((response != null) ? response.length : 0));
                        if (Info.validateInfoFeed(response)) {
                            updateInfosDbTable(response);
                        }
                    }
                },
                mVolleyErrorListener,
                mInfoUpdateTag
        );
        Log.d(TAG, "Sending request: " + infoRequest.getUrl());
        infoRequest.setTag(mInfoUpdateTag);
        infoRequest.setRetryPolicy(mRetryPolicy);
        VolleyManager.getInstance().getRequestQueue().add(infoRequest);
    }

    /**
     * Reports a failed request; nothing is retried here beyond the request's own retry policy.
     */
    final void handleVolleyError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // The status code is logged only when a response with a body came back; timeouts and
        // connection errors carry none.
        if (response != null && response.data != null) {
            Log.e(TAG, "Error: http statuscode " + error.networkResponse.statusCode);
        }

        // With no listener set, failures are only logged.
        if (mErrorListener != null) {
            mErrorListener.onError(VolleyErrorHelper.getMessage(error, ZcfApplication.getInstance()));
        }
    }

    //populate comedians db table
    final void populateComediansDbTable(Comedian[] comedianFeed) {
        // Converts the whole feed at once and writes it as one bulk insert; its completion stamps
        // the table and counts toward onDbPopulated.
        final ContentValues[] insertData = Comedian.toContentValuesArray(comedianFeed);
        mAsyncDbHandler.startBulkInsert(
                COMEDIAN_DB_INSERT_TOKEN,
                null,
                ZcfContentProvider.CONTENT_URI_COMEDIANS,
                insertData);
    }

    //populate venues db table
    final void populateVenuesDbTable(Venue[] venueFeed) {
        // Same bulk insert as the comedians table, for venues.
        final ContentValues[] insertData = Venue.toContentValuesArray(venueFeed);
        mAsyncDbHandler.startBulkInsert(
                VENUES_DB_INSERT_TOKEN,
                null,
                ZcfContentProvider.CONTENT_URI_VENUES,
                insertData);
    }

    //populate shows db table
    final void populateShowsDbTable(Show[] showFeed) {
        // Same bulk insert as the comedians table, for shows.
        final ContentValues[] insertData = Show.toContentValuesArray(showFeed);
        mAsyncDbHandler.startBulkInsert(
                SHOWS_DB_INSERT_TOKEN,
                null,
                ZcfContentProvider.CONTENT_URI_SHOWS,
                insertData);
    }

    //populate info db table
    final void populateInfoDbTable(Info[] infoFeed) {
        // Same bulk insert as the comedians table, for infos.
        final ContentValues[] insertData = Info.toContentValuesArray(infoFeed);
        mAsyncDbHandler.startBulkInsert(
                INFOS_DB_INSERT_TOKEN,
                null,
                ZcfContentProvider.CONTENT_URI_INFOS,
                insertData);
    }

    //update comedian db table
    final void updateComediansDbTable(Comedian[] comedianFeed) {
        // An empty change list means nothing changed, so only the timestamp moves forward and no
        // listener is told.
        if (comedianFeed.length == 0) {
            updateTimeStamp(COMEDIANS_TIMESTAMP_KEY);
            return;
        }
        for (Comedian comedian : comedianFeed) {
            // Each item updates the row addressed by its id appended to the table URI; each
            // completion reaches onUpdateComplete separately.
            Uri comedianUri = Uri.withAppendedPath(ZcfContentProvider.CONTENT_URI_COMEDIANS, Integer.toString(comedian.id));
            mAsyncDbHandler.startUpdate(
                    COMEDIAN_DB_UPDATE_TOKEN,
                    comedian, //set as cookie -> we need this if updating fails
                    comedianUri,
                    Comedian.toContentValues(comedian),
                    null,
                    null);
        }
    }

    //update venues db table
    final void updateVenuesDbTable(Venue[] venueFeed) {
        // Empty change list: advance the venues timestamp only.
        if (venueFeed.length == 0) {
            updateTimeStamp(VENUES_TIMESTAMP_KEY);
            return;
        }
        for (Venue venue : venueFeed) {
            // One update per venue, addressed by id; a zero-row result falls back to an insert in
            // onUpdateComplete.
            Uri venueUri = Uri.withAppendedPath(ZcfContentProvider.CONTENT_URI_VENUES, Integer.toString(venue.id));
            mAsyncDbHandler.startUpdate(
                    VENUES_DB_UPDATE_TOKEN,
                    venue, //set as cookie -> we need this if updating fails
                    venueUri,
                    Venue.toContentValues(venue),
                    null,
                    null);
        }
    }

    //update shows db table
    final void updateShowsDbTable(Show[] showFeed) {
        // Empty change list: advance the shows timestamp only.
        if (showFeed.length == 0) {
            updateTimeStamp(SHOWS_TIMESTAMP_KEY);
            return;
        }
        for (Show show : showFeed) {
            // One update per show, addressed by id; a zero-row result falls back to an insert in
            // onUpdateComplete.
            Uri showsUri = Uri.withAppendedPath(ZcfContentProvider.CONTENT_URI_SHOWS, Integer.toString(show.id));
            mAsyncDbHandler.startUpdate(
                    SHOWS_DB_UPDATE_TOKEN,
                    show, //set as cookie -> we need this if updating fails
                    showsUri,
                    Show.toContentValues(show),
                    null,
                    null);
        }
    }

    //update info db table
    final void updateInfosDbTable(Info[] infoFeed) {
        // Empty change list: advance the infos timestamp only.
        if (infoFeed.length == 0) {
            updateTimeStamp(INFOS_TIMESTAMP_KEY);
            return;
        }
        for (Info info : infoFeed) {
            // One update per info entry, addressed by id; a zero-row result falls back to an
            // insert in onUpdateComplete.
            Uri infosUri = Uri.withAppendedPath(ZcfContentProvider.CONTENT_URI_INFOS, Integer.toString(info.id));
            mAsyncDbHandler.startUpdate(
                    INFOS_DB_UPDATE_TOKEN,
                    info, //set as cookie -> we need this if updating fails
                    infosUri,
                    Info.toContentValues(info),
                    null,
                    null);
        }
    }

}
