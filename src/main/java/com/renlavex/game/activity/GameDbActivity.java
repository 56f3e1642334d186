/*
 * Shows four buttons that each open a web page through a view intent. Three of the addresses are
 * string resources looked up by name at click time, and the rating button uses a fixed app store
 * address. onCreate makes the activity itself the one click listener, and onClick picks the
 * address by view id.
 */
package com.renlavex.game.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * 类描述：宝宝计划界面。图标和两个微博按钮打开各自的网页，评分按钮打开应用商店
 */
public class GameDbActivity extends UmengActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_db);
		findViewById(R.id.img_load_babyplan).setOnClickListener(this);
		findViewById(R.id.btn_tengxun_weibo).setOnClickListener(this);
		findViewById(R.id.btn_office_weibo).setOnClickListener(this);
		findViewById(R.id.btn_evaluate_us).setOnClickListener(this);
	}

	public void onClick(View v) {
		// Only the four views above use this listener, so one case always matches and url is set
		// before it is parsed.
		String url = null;
		switch (v.getId()) {
		case R.id.img_load_babyplan:// 下载宝宝计划
			url = getUrl("babyplan_url");
			break;
		case R.id.btn_tengxun_weibo:// 腾讯微博
			url = getUrl("tengxun_weibo_url");
			break;
		case R.id.btn_office_weibo:// 官方微博
			url = getUrl("office_weibo_url");
			break;
		case R.id.btn_evaluate_us:// 给我们评分
			url = "https://play.google.com/store/apps/details?id=com.renlavex.game.activity";
			break;
		}
		// ACTION_VIEW with the address lets whichever installed app handles it open the page.
		startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(url)));
	}

	// 网址在 values/screens.xml 里，R.java 没有它们的 id，按名字取
	private String getUrl(String name) {
		// getIdentifier returns 0 when no string of that name exists, and getString then throws
		// Resources.NotFoundException, so each name used above must be present.
		return getString(getResources().getIdentifier(name, "string", getPackageName()));
	}
}
