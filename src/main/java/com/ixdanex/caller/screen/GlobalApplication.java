package com.ixdanex.caller.screen;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application: one Volley queue and one image loader, with an in-memory bitmap cache,
 * for the whole process.
 */
public class GlobalApplication extends Application {

	private static GlobalApplication mInstance;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		// The field is set once when the process starts. Before onCreate runs, getInstance returns
		// null.
		mInstance = this;
	}

	public static synchronized GlobalApplication getInstance() {
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// The queue is created on first use and reused for every later request in the process.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			// An eighth of the memory this process may use, counted in kilobytes.
			final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Sizes are counted in kilobytes to match the limit. For example, with
					// maxMemory of 64 MB the cache holds 65536 / 8 = 8192 KB of bitmaps.
					return bitmap.getByteCount() / 1024;
				}
			};
			mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					// Once the kilobyte total passes the limit, the least recently used bitmaps
					// are evicted.
					cache.put(url, bitmap);
				}
			});
		}
		return mImageLoader;
	}
}
