/*
 * Lets the user create a new topic in the category whose id arrives in the extra "35", which
 * BBSCategoryListActivity's rows set. On send, it requires a title and a body, reads the login
 * data from the "USER" preferences, and posts on a worker thread through Base.createTopicsByUser.
 * The worker reports to the handler with code 2 (sending), code 1 (failure, with the text in obj)
 * or code 0 (success). Success returns RESULT_OK and closes the screen. onCreate reads the extras,
 * then finds the views, then attaches the listener, because the listener uses the views and the
 * category id.
 */
package com.renlavex.game.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.game.entity.Base;
import com.renlavex.game.util.CommonDialog;

public class BBSPostTopicActivity extends UmengActivity {

	protected static final String TAG = "BBSPostTopic";
	RelativeLayout relativelayout;
	// 发帖的用户ID、要回复主题的id、论坛种类ID
	String topics_category_id, email, from;
	ImageView ivpost;
	EditText etTitle, etComment;
	ProgressBar pbSending;
	TextView txSending;
	View loadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_posttopic);

		// 获取数据
		getData();
		// 实例化控件
		initView();
		// 设置监听
		setListener();

	}

	/**
	 * 实例话控件
	 */
	private void initView() {
		relativelayout = (RelativeLayout) findViewById(R.id.bbs_posttopic);
		ivpost = (ImageView) findViewById(R.id.bbs_posttopic_post);
		etTitle = (EditText) findViewById(R.id.bbs_posttopic_title);
		etComment = (EditText) findViewById(R.id.bbs_posttopic_comment);
		loadView = View.inflate(BBSPostTopicActivity.this,
				R.layout.bbs_sending, null);
		// The progress bar and its text live inside the inflated loadView, so they are looked up
		// there and not in the activity's layout.
		pbSending = (ProgressBar) loadView.findViewById(R.id.bbs_sending_probar);
		txSending = (TextView) loadView.findViewById(R.id.bbs_sending_text);
		RelativeLayout.LayoutParams footerViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		footerViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		// The sending view is added on top of the form, centred in the layout.
		relativelayout.addView(loadView, footerViewLayoutParams);
	}

	/**
	 * 获取其他界面传过来的数据
	 */
	private void getData() {
		Intent i = getIntent();
		// The + "" turns whatever is stored under "35" into a string, and a missing key gives
		// "null". With no extras at all, getExtras() is null and this call throws.
		topics_category_id = i.getExtras().get("35") + "";
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		// 提交按钮，判断条件
		ivpost.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 主题为空
				if (etTitle.getText().length() == 0) {
					Toast toast = Toast.makeText(BBSPostTopicActivity.this,
							"发送失败，标题不能为空", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}// 回复内容为空
				else if (etComment.getText().length() == 0) {
					Toast toast = Toast.makeText(BBSPostTopicActivity.this,
							"发送失败，内容不能为空", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {

					// 先判断登陆没有
					SharedPreferences preferences = getSharedPreferences(
							"USER", MODE_PRIVATE);
					final String userEmail = preferences.getString("EMAIL",
							null);
					// Without a stored EMAIL, only the login dialog opens, and the user must tap
					// send again after logging in.
					if (userEmail == null) {
						Toast.makeText(
								BBSPostTopicActivity.this, "请先登录",
								Toast.LENGTH_LONG).show();
						new CommonDialog().login(BBSPostTopicActivity.this);
					} else {
						// 获取key
						final String userKey1 = preferences.getString(
								"S_KEY1", null);
						final String userKey2 = preferences.getString(
								"S_KEY2", null);
						// 发送到服务器
						loadView.setVisibility(View.INVISIBLE);
						pbSending.setVisibility(View.INVISIBLE);
						txSending.setVisibility(View.INVISIBLE);

						new Thread(new Runnable() {

							public void run() {
								// Code 2 is posted before the network call, so the "sending" toast
								// comes first.
								Message msg = handler.obtainMessage();
								msg.what = 2;
								handler.sendMessage(msg);

								// Runs off the main thread and reads both EditTexts from there.
								// The last argument is passed as null.
								String result = Base
										.createTopicsByUser(userEmail, userKey1,
												userKey2,
												etTitle.getText().toString(),
												etComment.getText().toString(),
												topics_category_id, null);

								// Only null counts as success. Unlike the reply screen, an empty
								// string goes to the failure branch and shows "发送失败：" with nothing
								// after it.
								if (result == null) {// 发表成功

									Message msgg = handler.obtainMessage();
									msgg.what = 0;
									handler.sendMessage(msgg);

								} else {
									Message msggg = handler.obtainMessage();
									msggg.what = 1;
									msggg.obj = result;
									handler.sendMessage(msggg);

								}
							}

						}).start();

					}

				}
			}
		});
	}

	/**
	 * 返回是否发送成功
	 */
	Handler handler = new Handler() {

		

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(BBSPostTopicActivity.this, "发送成功",
						Toast.LENGTH_LONG).show();
				// RESULT_OK tells the screen that started this one that a topic was created.
				setResult(RESULT_OK);
				finish();
				break;

			case 1:
				Toast.makeText(BBSPostTopicActivity.this, "发送失败：" + msg.obj,
						Toast.LENGTH_LONG).show();
				loadView.setVisibility(View.INVISIBLE);
				break;

			case 2:
				Toast.makeText(BBSPostTopicActivity.this, "正在发送……",
						Toast.LENGTH_LONG).show();
				loadView.setVisibility(View.INVISIBLE);
				break;
			}
			

		};
	};

	/**
	 * "确定" dismisses the dialog and finishes the screen, dropping the unsent text. "取消" only
	 * dismisses it and keeps the form.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认返回吗？未发送的回复的内容将不会保留。");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and home both open the confirmation dialog and are consumed, so only the dialog's
		// confirm closes the screen. Other keys go on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			dialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
