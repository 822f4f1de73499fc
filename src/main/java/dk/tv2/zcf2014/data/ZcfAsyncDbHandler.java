package dk.tv2.zcf2014.data;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.lang.ref.WeakReference;

/**
 * Asynchronous query handler that forwards results to a weakly held listener.
 */
public class ZcfAsyncDbHandler extends AsyncQueryHandler {

    /**
     * WeakReference to the Listener
     */
    private WeakReference<AsyncDbListener> mListener;

    /**
     * Constructor for the {@link dk.tv2.zcf2014.data.ZcfAsyncDbHandler} class.
     *
     * @param cr       The ContentResolver to use
     * @param listener The query listener hooked to this asynchronous query handler.
     */
    public ZcfAsyncDbHandler(ContentResolver cr, AsyncDbListener listener) {
        super(cr);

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

    @Override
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
