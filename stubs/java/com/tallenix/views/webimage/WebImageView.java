package com.tallenix.views.webimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the web image view library: an ImageView that fetches the picture at its URL (or
 * reads the file at its path) off the UI thread, shows it and tells its handlers.
 */
public class WebImageView extends ImageView {

	private final List<WebImageEventHandler> handlers = new ArrayList<WebImageEventHandler>();
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private String url;

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addWebImageEventHandler(WebImageEventHandler handler) {
		handlers.add(handler);
	}

	public void setImageURL(final String imageUrl) {
		url = imageUrl;
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					if (imageUrl.startsWith("/")) {
						bitmap = BitmapFactory.decodeFile(imageUrl);
					} else {
						InputStream in = new URL(imageUrl).openStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap fetched = bitmap;
				uiHandler.post(new Runnable() {
					public void run() {
						if (!imageUrl.equals(url)) {
							return;
						}
						if (fetched != null) {
							setImageBitmap(fetched);
						}
						for (WebImageEventHandler handler : new ArrayList<WebImageEventHandler>(handlers)) {
							if (fetched != null) {
								handler.handleFetchedImage(fetched);
							} else {
								handler.handleFetchImageFailure();
							}
						}
					}
				});
			}
		}).start();
	}
}
