/*
 * Puts a picture from a URL into an ImageView, from a static in-memory map when present, otherwise
 * by an HTTP GET on the shared thread pool. The bitmap is decoded on the pool thread, stored in
 * the map and then handed to the main looper's handler, where the view is set and the optional
 * listener is told. Cache hits skip the pool and show at once on the calling thread.
 */
package com.sc.taxishark.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.sc.taxishark.thread.CacheThreadExecutor;
import com.sc.taxishark.utils.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Shows a picture from a URL in an ImageView: from the process-wide cache when it is there,
 * otherwise downloaded on the app's thread pool and set on the main thread. The listener hears of
 * each picture shown, with the very url string it was asked for.
 */
public class AsynImageLoader {

	private static final String TAG = "AsynImageLoader";

	/**
	 * Pictures already loaded, keyed by URL.
	 */
	public static Map<String, Bitmap> caches = new ConcurrentHashMap<String, Bitmap>();

	public interface OnImageFinishedLoadListener {
		void onImageFinishedLoad(String url);
	}

	private OnImageFinishedLoadListener onImageFinishedLoadListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public void setOnImageFinishedLoadListener(OnImageFinishedLoadListener listener) {
		this.onImageFinishedLoadListener = listener;
	}

	/**
	 * @param defaultResId shown while the picture loads; 0 leaves the view as it is
	 */
	public void showImageAsyn(final ImageView imageView, final String url, int defaultResId) {
		// On a hit the view and listener are updated before this method returns, so a listener set
		// afterwards misses that event.
		Bitmap cached = caches.get(url);
		if (cached != null) {
			showImage(imageView, url, cached);
			return;
		}
		// The placeholder is set only on a miss, so a cached picture is never briefly replaced.
		if (defaultResId != 0) {
			imageView.setImageResource(defaultResId);
		}
		CacheThreadExecutor.getInstance().execute(new Runnable() {
			public void run() {
				// A null result caches nothing, calls no listener and leaves the placeholder or
				// old picture in place.
				final Bitmap bitmap = loadImage(url);
				if (bitmap != null) {
					caches.put(url, bitmap);
					// Posted to the main looper because the view may only be touched on the UI
					// thread, while this code runs on a pool thread.
					mHandler.post(new Runnable() {
						public void run() {
							showImage(imageView, url, bitmap);
						}
					});
				}
			}
		});
	}

	private void showImage(ImageView imageView, String url, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		if (onImageFinishedLoadListener != null) {
			onImageFinishedLoadListener.onImageFinishedLoad(url);
		}
	}

	/**
	 * Returns null for any non-200 status, any exception while fetching, or bytes that
	 * BitmapFactory cannot decode.
	 */
	private static Bitmap loadImage(String url) {
		HttpGet request = null;
		try {
			request = new HttpGet(url);
			HttpResponse response = HttpConnectionManager.getHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				LogUtil.e(TAG, "HTTP " + response.getStatusLine().getStatusCode() + " " + url);
				return null;
			}
			// The whole body is read into memory before decoding, so the abort in finally cannot
			// cut the read short.
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
			return null;
		} finally {
			if (request != null) {
				// Aborting on every path, success included, releases the connection back to the
				// shared client.
				request.abort();
			}
		}
	}
}
