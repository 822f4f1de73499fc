/*
 * Lazily creates one shared Volley request queue and an ImageLoader that uses it with an in-memory
 * bitmap cache. The queue is built from ZcfApplication.getInstance(), so the application's
 * onCreate must have run before the first getInstance() call. Callers reach both objects through
 * getInstance().
 */
package dk.tv2.zcf2014.data;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import dk.tv2.zcf2014.ZcfApplication;

/**
 * Singleton holding the app's Volley request queue and an image loader with a small memory cache.
 */
public class VolleyManager {

    private static VolleyManager mInstance;

    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private VolleyManager() {
        mRequestQueue = Volley.newRequestQueue(ZcfApplication.getInstance());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so 20 is a count of bitmaps, keyed by URL, not a size in
            // bytes; the least recently used bitmap is evicted first.
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    public static VolleyManager getInstance() {
        // Created on the first call; later calls return the same instance.
        if (mInstance == null) {
            mInstance = new VolleyManager();
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
