package com.tallenix.views.webimage;

import android.graphics.Bitmap;

/**
 * Stand-in for the web image view library: told when a WebImageView has fetched its picture.
 */
public interface WebImageEventHandler {

	void handleFetchedImage(Bitmap bitmap);

	void handleFetchImageFailure();
}
