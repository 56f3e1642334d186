package com.renlavex.game.activity;

import android.os.Bundle;

public class GameDbActivity extends UmengActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_db);
	}
}
