/*
 * Returns a cached drawable at once, or returns null while a worker thread downloads the image
 * through CommonUtil.loadImage. The worker posts the result to the main looper, where it is cached
 * and passed to the callback.
 */
package com.renlavex.game.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * Loads pictures by URL off the UI thread and keeps them for the next call.
 */
public class AsyncImageLoader {

	private final HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}

	public Drawable loadDrawable(final String imageUrl, final ImageView imageView,
			final ImageCallback callback) {
		// A hit returns synchronously, and the callback is not invoked.
		if (imageCache.containsKey(imageUrl)) {
			return imageCache.get(imageUrl);
		}
		new Thread(new Runnable() {
			public void run() {
				final Drawable drawable = CommonUtil.loadImage(imageUrl);
				handler.post(new Runnable() {
					public void run() {
						if (drawable != null) {
							// Failed downloads are not cached, so the next call tries again, but
							// the callback still receives the null.
							imageCache.put(imageUrl, drawable);
						}
						callback.imageLoaded(drawable, imageView, imageUrl);
					}
				});
			}
		}).start();
		// Null means the image arrives through the callback; two calls for one URL before it
		// arrives both download.
		return null;
	}
}
