/*
 * Application subclass that works as a process-wide holder. onCreate publishes the instance
 * through getInstance, and callers use it to reach one SharedPreferences file, one Volley request
 * queue and one image loader. The queue and the loader are created the first time they are asked
 * for. The loader is built on top of the queue, so both use the same network pipeline. Each
 * request is tagged when it is queued, so cancelPendingRequests can drop a whole group by that
 * tag.
 */
package com.evralix.qianghongbao;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.evralix.qianghongbao.util.L;

public class QianghongbaoApp extends Application {
    private static final String TAG = "[LM-APP]";
    /**
     * Set only in onCreate, so getInstance returns null until the Application has been created.
     */
    private static QianghongbaoApp INSTANCE;

    private RequestQueue volleyRequestQueue;
    private ImageLoader volleyImageLoader;

    public String tmpOutTradeNo;
    public String tmpOutTradeNoAli;

    public static synchronized QianghongbaoApp getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences("lucky_money_settings", MODE_PRIVATE);
    }

    public SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferences("lucky_money_settings", MODE_PRIVATE).edit();
    }

    public RequestQueue getRequestQueue() {
        // The queue is created on the first call, and later calls return that same queue.
        if (volleyRequestQueue == null) {
            L.i(TAG, "Volley.newRequestQueue called ...");
            volleyRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return volleyRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        L.i(TAG, "addToRequestQueue with tag:" + tag);
        // A null or empty tag falls back to TAG, so these requests are cancelled together with
        // those queued through the one-argument overload.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        L.i(TAG, "cancelPendingRequests with tag:" + tag);
        // If no request has ever been queued, the queue is still null and the call does nothing
        // rather than creating a queue just to cancel.
        if (volleyRequestQueue != null) {
            volleyRequestQueue.cancelAll(tag);
        }
    }

    public ImageLoader getVolleyImageLoader() {
        if (volleyImageLoader == null) {
            L.i(TAG, "new Volley.ImageLoader called ...");
            volleyImageLoader = new ImageLoader(getRequestQueue(), new VollyBitmapCache());
        }
        return volleyImageLoader;
    }

    /**
     * Image loader memory cache keyed by URL and bounded by bytes rather than by entry count.
     */
    private class VollyBitmapCache implements ImageLoader.ImageCache {
        private LruCache<String, Bitmap> mCache;
        public VollyBitmapCache() {
            // 1024 * 1024 * 20 = 20,971,520 bytes, which is 20 MiB.
            int maxSize = 1024 * 1024 * 20;
            mCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Each entry is weighed by its pixel buffer. For example, a 100x100 ARGB_8888
                    // bitmap has 400 row bytes times 100 rows = 40,000, so about 524 of them fit
                    // before the least recently used ones are evicted.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }
    }
}
