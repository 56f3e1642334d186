/*
 * Measures elapsed time with one static start mark shared by all callers.
 */
package com.renlavex.game.entity;

import com.renlavex.game.util.Logger;

/**
 * Times a request: setStart before it, calcEnd after it.
 */
public class DateUtils {

	/**
	 * A second setStart before calcEnd overwrites this, so overlapping timings report from the
	 * later start.
	 */
	private static long start;

	public static void setStart() {
		start = System.currentTimeMillis();
	}

	public static void calcEnd(String tag) {
		Logger.d(tag + ": " + (System.currentTimeMillis() - start) + "ms");
	}
}
