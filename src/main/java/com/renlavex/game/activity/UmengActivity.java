/*
 * Every screen that extends this class gets paired analytics calls in onResume and onPause, as
 * long as its own overrides call super. Subclasses also get a network availability check.
 */
package com.renlavex.game.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's screens: reports each screen's resume and pause to the analytics agent.
 */
public class UmengActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// No active network gives null and so false; otherwise the answer is that network's own
		// availability.
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}
}
