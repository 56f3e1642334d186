package com.renlavex.game.activity;

import android.os.Bundle;

public class InfoRecommendActivity extends UmengActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normal_problem);
	}
}
