/*
 * Decodes a file path into a bitmap on the caller's thread; a null path gives null.
 */
package com.renlavex.game.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads pictures saved on the device.
 */
public class AsyncLoacalImageLoader {

	public Bitmap loadImageFromLocal(String path) {
		return path == null ? null : BitmapFactory.decodeFile(path);
	}
}
