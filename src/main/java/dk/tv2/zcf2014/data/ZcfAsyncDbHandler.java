package dk.tv2.zcf2014.data;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Asynchronous query handler that forwards results to a weakly held listener.
 */
public class ZcfAsyncDbHandler extends AsyncQueryHandler {

    /**
     * WeakReference to the Listener
     */
    private WeakReference<AsyncDbListener> mListener;

    /**
     * AsyncQueryHandler has no bulk insert; startBulkInsert runs it on this worker instead.
     */
    private static final Executor sBulkInsertWorker = Executors.newSingleThreadExecutor();

    private final ContentResolver mContentResolver;

    /**
     * Constructor for the {@link dk.tv2.zcf2014.data.ZcfAsyncDbHandler} class.
     *
     * @param cr       The ContentResolver to use
     * @param listener The query listener hooked to this asynchronous query handler.
     */
    public ZcfAsyncDbHandler(ContentResolver cr, AsyncDbListener listener) {
        super(cr);
        mContentResolver = cr;

        // Held weakly so this handler does not keep the listener alive. The caller must keep its
        // own strong reference, or results will be dropped.
        mListener = new WeakReference<>(listener);
    }

    /**
     * Set the {@link dk.tv2.zcf2014.data.ZcfAsyncDbHandler.AsyncDbListener} to use with this {@link dk.tv2.zcf2014.data.ZcfAsyncDbHandler}.
     *
     * @param listener A {@link dk.tv2.zcf2014.data.ZcfAsyncDbHandler.AsyncDbListener} to hook to this {@link dk.tv2.zcf2014.data.ZcfAsyncDbHandler}.
     */
    public void setQueryListener(AsyncDbListener listener) {
        // Passing null, or a listener that is later collected, makes later results go nowhere.
        mListener = new WeakReference<>(listener);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // Read the reference once so it cannot be cleared between the null check and the call.
        AsyncDbListener listener = mListener.get();

        if (listener != null) {
            listener.onQueryComplete(token, cookie, cursor);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        AsyncDbListener listener = mListener.get();

        if (listener != null) {
            listener.onInsertComplete(token, cookie, uri);
        }
    }

    /**
     * Inserts the values on a worker thread; the count arrives in onBulkInsertComplete on the
     * thread that created this handler.
     */
    public void startBulkInsert(final int token, final Object cookie, final Uri uri, final ContentValues[] values) {
        sBulkInsertWorker.execute(new Runnable() {
            @Override
            public void run() {
                final int inserted = mContentResolver.bulkInsert(uri, values);
                post(new Runnable() {
                    @Override
                    public void run() {
                        onBulkInsertComplete(token, cookie, inserted);
                    }
                });
            }
        });
    }

    protected void onBulkInsertComplete(int token, Object cookie, int numInserted) {
        AsyncDbListener listener = mListener.get();

        if (listener != null) {
            listener.onBulkInsertComplete(token, cookie, numInserted);
        }
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        AsyncDbListener listener = mListener.get();

        if (listener != null) {
            listener.onUpdateComplete(token, cookie, result);
        }
    }

    /**
     * An interface to listen for query events.
     */
    public interface AsyncDbListener {
        /**
         * AsyncQueryHandler delivers these callbacks on the thread that created the handler.
         */
        public void onQueryComplete(int token, Object cookie, Cursor cursor);

        public void onInsertComplete(int token, Object cookie, Uri uri);

        public void onUpdateComplete(int token, Object cookie, int result);

        public void onBulkInsertComplete(int token, Object cookie, int numInserted);
    }
}
