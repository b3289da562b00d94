/*
 * Shows URL images in ImageViews, using an in-memory map first and otherwise a three-thread pool.
 * A pool thread downloads and caches the bitmap, then posts to the main thread. There the view's
 * tag decides whether the image is still wanted.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs off the UI thread and keeps them in memory. A loaded image is set only
 * if the view's tag still holds its URL, because list rows are recycled.
 */
public class ImageLoader {
	/**
	 * Synchronized because the pool threads write to it while the UI thread reads from it.
	 */
	private final Map<String, Bitmap> mCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mHandler;

	public ImageLoader(Context context) {
		// Posting through the main looper lets pool threads hand bitmaps back to the UI thread.
		mHandler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// The tag is set before anything else, so the latest request for a view wins over any
		// earlier request still loading.
		imageView.setTag(url);
		Bitmap bitmap = mCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}

		// Clears any image left in a recycled view while the download runs.
		imageView.setImageDrawable(null);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(url);
				// Nothing is cached for a failed load, so a later call for the same URL tries the
				// download again.
				if (loaded == null)
					return;
				mCache.put(url, loaded);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag()))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode, and that null is returned
				// as well.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// The failure is only logged, so the view stays empty.
			DebugLog.e("ImageLoader", e.getMessage());
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
