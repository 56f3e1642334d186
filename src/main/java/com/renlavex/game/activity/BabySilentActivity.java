/*
 * Shows the stored baby's nickname, age and avatar above a list of text stories. getMsg checks
 * connectivity. When online, a worker thread replaces array_story and posts message 1, and handler
 * builds the adapter on the UI thread; when offline, a notice replaces the list. getNameAndAge
 * reads the "USER" preferences in onCreate and again in every onResume, so profile edits show on
 * return.
 */
package com.renlavex.game.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavex.game.adapter.SilentAdapter;
import com.renlavex.game.entity.Story;
import com.renlavex.game.util.Age;
import com.renlavex.game.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class BabySilentActivity extends UmengActivity implements
		View.OnClickListener {

	private TextView txtNotification;
	private ImageView babygame_img_head, imgLoadBabyplan;
	private TextView babygame_txt_nicename, babygame_txt_age;

	private ListView list;
	private SilentAdapter storyAdapter;
	/**
	 * Replaced wholesale by the worker thread. handler checks it for null before building the
	 * adapter.
	 */
	private ArrayList<Story> array_story = new ArrayList<Story>();
	private String nicename, baby_name, baby_avatar_url, baby_birth;
	public int width;

	private static final String TAG = "BabySilentActivity";
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.silent);
		context = this;
		width = CommonUtil.screenWidth(context);

		txtNotification = (TextView) findViewById(R.id.txt_notification);
		babygame_txt_nicename = (TextView) findViewById(R.id.babygame_txt_nicename);
		babygame_txt_age = (TextView) findViewById(R.id.babygame_txt_age);
		babygame_img_head = (ImageView) findViewById(R.id.babygame_img_head);
		imgLoadBabyplan = (ImageView) findViewById(R.id.img_load_babyplan);
		list = (ListView) findViewById(R.id.babygame_list);
		getMsg();
		babygame_img_head.setOnClickListener(this);
		imgLoadBabyplan.setOnClickListener(this);
		getNameAndAge();
	}

	private void getMsg() {
		if (isConnectInternet()) {
			txtNotification.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {

				@Override
				public void run() {
					array_story = new Story().getTextStory();

					Message msg = new Message();
					// Code 1 is the only code handler acts on.
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}).start();
		} else {
			txtNotification.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				if (array_story != null) {
					// A new adapter is built each time message 1 arrives.
					storyAdapter = new SilentAdapter(BabySilentActivity.this,
							context, array_story);
					list.setAdapter(storyAdapter);
				}
				break;

			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, TAG + "  " + "onResume()");
		// onCreate already ran getNameAndAge; repeating it here picks up values changed while
		// another screen was on top.
		getNameAndAge();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_load_babyplan:
			// 加载宝宝计划数据	
			Intent intents = new Intent(this, GameDbActivity.class);
			startActivity(intents);

			break;

		case R.id.babygame_img_head:
			// 个人信息界面
			Intent intent = new Intent(this, InfoBabyActivity.class);
			startActivity(intent);
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonUtil.getDialog(this);
		}
		// Returns true for every key, not only back, so no key reaches the default handling. Back
		// opens the dialog from CommonUtil.getDialog instead of closing the screen.
		return true;

	}

	private void getNameAndAge() {
		SharedPreferences command = getSharedPreferences("USER", MODE_PRIVATE);

		baby_name = command.getString("B_NICENAME", "");
		baby_avatar_url = command.getString("B_AVATAR_URL", "");
		Log.d(TAG, "baby_avatar_url: " + baby_avatar_url);
		baby_birth = command.getString("BIRTHDAY", "");

		// An empty birthday takes the else branch, which hides the age and shows a placeholder
		// name and image.
		if (!"".equals(baby_birth) && baby_birth != null) {
			babygame_txt_age.setVisibility(View.VISIBLE);
			// Names longer than 7 characters show their first 6 plus "...". A 10-character name
			// becomes 6 characters and the ellipsis.
			if (baby_name.length() > 7) {
				nicename = baby_name.subSequence(0, 6) + "...";
			} else {
				nicename = baby_name;
			}
			babygame_txt_nicename.setText(nicename);
			// Passes the birthday and today's date from getCurrentTime; only the first element of
			// the result is shown.
			String age = Age.getAge(baby_birth, getCurrentTime())[0].toString();
			babygame_txt_age.setText(age);
			if (baby_avatar_url != null && !baby_avatar_url.equals("")) {

				getPicDispose(baby_avatar_url);
			} else {
				babygame_img_head.setImageResource(R.drawable.plaza_tx);
			}
		} else {
			babygame_txt_age.setVisibility(View.GONE);
			
			babygame_txt_nicename.setText("宝宝还未出生");
			babygame_img_head.setImageResource(R.drawable.plaza_tx);
		}

	}

	/**
	 * Paths ending in "a.png" leave the current image untouched. A path that names an existing
	 * file is local; any other is a server path.
	 */
	private void getPicDispose(String bUrl) {
		Bitmap bmp = null;
		// Only a last segment exactly equal to "a.png" is skipped. "x/a.png" is skipped, but
		// "x/ba.png" is not.
		String[] tagName = bUrl.split("/");

		if (!tagName[tagName.length - 1].equals("a.png")) {

			// decodeFile returns null for an unreadable image, and setImageBitmap(null) then
			// clears the view.
			if (new File(bUrl).isFile()) {
				bmp = BitmapFactory.decodeFile(bUrl);
				babygame_img_head.setImageBitmap(bmp);
			} else {
				// Any path that is not an existing file is treated as relative to the server base
				// address.
				bmp = CommonUtil
						.getURLBitmap("http://api.service.example/" + bUrl);
				babygame_img_head.setImageBitmap(bmp);
			}
		}
	}

	public String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1. Month index 2 and day 5 give "03" and "05"
		// after padding.
		String time = new StringBuilder().append(format(c.get(Calendar.YEAR)))
				.append("-").append(format(c.get(Calendar.MONTH) + 1))
				.append("-").append(format(c.get(Calendar.DAY_OF_MONTH)))
				.toString();
		return time;
	}

	/**
	 * Pads one-digit values: 7 becomes "07", while 12 stays "12".
	 */
	private static String format(int x) {
		String s = "" + x;
		if (s.length() == 1)
			s = "0" + s;
		return s;
	}
}
