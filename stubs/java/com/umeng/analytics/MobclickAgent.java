package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK: records and logs the events it is given, sends nothing.
 */
public class MobclickAgent {

	public static final java.util.List<String> events = new java.util.ArrayList<String>();

	public static void onEvent(Context context, String event, String label) {
		record("event " + event + " " + label);
	}

	public static void onResume(Context context) {
		record("resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("pause " + context.getClass().getSimpleName());
	}

	private static void record(String what) {
		events.add(what);
		Log.d("MobclickAgent", what);
	}
}
