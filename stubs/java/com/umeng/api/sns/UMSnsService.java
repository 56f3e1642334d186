package com.umeng.api.sns;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng share SDK (Sina, Tencent and Renren weibo): records and logs what it is
 * asked to share or unbind, and reaches no service.
 */
public class UMSnsService {

	public enum SHARE_TO {
		SINA, TENC, RENR
	}

	/** Each entry: the target, the text, and the picture bytes or null. */
	public static final java.util.List<Object[]> shared = new java.util.ArrayList<Object[]>();
	public static final java.util.List<SHARE_TO> writtenOff = new java.util.ArrayList<SHARE_TO>();

	/**
	 * Context and listener go unused, so no result is ever reported back, unlike the Umeng SDK,
	 * which calls its listener back with the outcome.
	 */
	public static void shareToSina(Context context, String text, Object listener) {
		share(SHARE_TO.SINA, null, text);
	}

	public static void shareToSina(Context context, byte[] picture, String text, Object listener) {
		share(SHARE_TO.SINA, picture, text);
	}

	public static void shareToTenc(Context context, String text, Object listener) {
		share(SHARE_TO.TENC, null, text);
	}

	public static void shareToTenc(Context context, byte[] picture, String text, Object listener) {
		share(SHARE_TO.TENC, picture, text);
	}

	public static void shareToRenr(Context context, String text, Object listener) {
		share(SHARE_TO.RENR, null, text);
	}

	public static void shareToRenr(Context context, byte[] picture, String text, Object listener) {
		share(SHARE_TO.RENR, picture, text);
	}

	public static void writeOffAccount(Context context, SHARE_TO to) {
		writtenOff.add(to);
		Log.d("UMSnsService", "write off " + to);
	}

	private static void share(SHARE_TO to, byte[] picture, String text) {
		shared.add(new Object[] { to, text, picture });
		Log.d("UMSnsService", "share to " + to + ": " + text);
	}
}
