/*
 * Shows the bar of four section buttons and starts the matching screen with an explicit intent
 * when one is clicked. It extends Activity directly, so its own resume and pause are not reported
 * to the analytics agent.
 */
package com.renlavex.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The start: the bar of the four sections, opening the first one.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findViewById(R.id.mainframe_silent).setOnClickListener(this);
		findViewById(R.id.mainframe_bbs).setOnClickListener(this);
		findViewById(R.id.mainframe_load).setOnClickListener(this);
		findViewById(R.id.mainframe_infocenter).setOnClickListener(this);
		// The first section opens by a simulated click only on a fresh start; a screen rebuilt
		// from saved state does not start it again.
		if (savedInstanceState == null) {
			findViewById(R.id.mainframe_silent).performClick();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mainframe_silent:
			startActivity(new Intent(this, BabySilentActivity.class));
			break;
		case R.id.mainframe_bbs:
			startActivity(new Intent(this, BBSCategoryListActivity.class));
			break;
		case R.id.mainframe_load:
			startActivity(new Intent(this, LoadedActivity.class));
			break;
		case R.id.mainframe_infocenter:
			startActivity(new Intent(this, InfoCenterActivity.class));
			break;
		}
	}
}
