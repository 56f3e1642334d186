/*
 * Checks free space on external storage in whole megabytes.
 */
package com.renlavex.game.util;

import android.os.Environment;
import android.os.StatFs;

public class SDCardSizeUtil {

	/**
	 * Whether external storage has sizeMb megabytes free.
	 */
	public static boolean isAvaiableSpace(int sizeMb) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Integer division rounds down: 1.5 MB free gives 1, so a request for 2 returns false.
		return stat.getAvailableBytes() / (1024 * 1024) >= sizeMb;
	}
}
