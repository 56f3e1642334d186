package com.renlavex.game.activity;

import android.os.Bundle;

public class InfoBabyActivity extends UmengActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_baby);
	}
}
