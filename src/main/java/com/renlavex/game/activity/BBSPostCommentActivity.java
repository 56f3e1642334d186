/*
 * Lets the user reply to an article. It takes the article id, an email and a nickname from the
 * intent extras and shows the header "To <nickname>:". On send, it rejects empty text, treats a
 * missing stored EMAIL as logged out, and otherwise posts the reply on a worker thread through
 * Base.doCommentByArticalID. The worker reports to the handler with code 2 (sending), code 1
 * (failure, with the text in obj) or code 0 (success). Success sets RESULT_OK and closes the
 * screen. Back and home go through the confirmation dialog.
 */
package com.renlavex.game.activity;

import android.app.AlertDialog;
import android.content.Context;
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

public class BBSPostCommentActivity extends UmengActivity {

	protected static final String TAG = "BBSPostComment";
	private Context context;
	RelativeLayout relativelayout;
	// 用户的ID和要回复主题的id
	String artical_id, email, from, topics_category_id;
	private String nicename;
	ImageView ivpost;
	TextView tvToptitle;
	EditText editText;
	ProgressBar pbSending;
	TextView txSending;
	View loadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_postcomment);

		context = this;
		// getData must run before setView, because the header uses nicename. initView must run
		// before setListener, because the listener uses the views.
		getData();
		initView();
		setView();
		setListener();

	}

	/**
	 * 获取其他界面传递过来的数据
	 */
	private void getData() {
		Intent i = getIntent();
		// getExtras() is null when the intent has no extras, and then this call throws. The + ""
		// turns the stored value into a string, so a missing key gives the text "null".
		artical_id = i.getExtras().get("34") + "";
		// getString gives null when the key is absent, and the post then sends "" in its place.
		email = i.getExtras().getString("4");

		nicename = i.getExtras().getString("11");

	}

	/**
	 * 实例化控件
	 */
	private void initView() {
		relativelayout = (RelativeLayout) findViewById(R.id.bbs_postcomment_relativelayout);
		ivpost = (ImageView) findViewById(R.id.bbs_post);
		tvToptitle = (TextView) findViewById(R.id.bbs_post_toptitle);
		editText = (EditText) findViewById(R.id.bbs_postEdit);
		loadView = View.inflate(BBSPostCommentActivity.this,
				R.layout.bbs_sending, null);
		RelativeLayout.LayoutParams footerViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// -1 is RelativeLayout.TRUE, which centres the sending view in the layout.
		footerViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		relativelayout.addView(loadView, footerViewLayoutParams);

	}

	// 对控件设置初值
	private void setView() {
		tvToptitle.setText("To " + nicename + ":");
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		// 发帖按钮，判断各项
		ivpost.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only a length of 0 is rejected, so text that is only spaces is still sent.
				if (editText.getText().length() == 0) {

					Toast toast = Toast.makeText(BBSPostCommentActivity.this,
							"发送失败，内容不能为空", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				} else {
					// 先判断是否登陆，如果没有登陆，弹出登陆框
					SharedPreferences preferences = getSharedPreferences(
							"USER", MODE_PRIVATE);
					final String userEmail = preferences.getString("EMAIL",
							null);
					// Without a stored EMAIL, the login dialog opens and nothing is sent. The user
					// has to tap send again after logging in.
					if (userEmail == null) {
						Toast.makeText(
								BBSPostCommentActivity.this, "请先登录",
								Toast.LENGTH_LONG).show();
						new CommonDialog().login(BBSPostCommentActivity.this);
					} else {
						// 获取key
						final String userKey1 = preferences.getString(
								"S_KEY1", null);
						final String userKey2 = preferences.getString(
								"S_KEY2", null);
						loadView.setVisibility(View.VISIBLE);

						new Thread(new Runnable() {

							public void run() {
								// Code 2 is posted before the network call, so the "sending" toast
								// comes first.
								Message msg = handler.obtainMessage();
								msg.what = 2;
								handler.sendMessage(msg);

								// Runs off the main thread and reads editText from there. A
								// non-empty return is error text; null or "" means the reply was
								// posted.
								String result = Base.doCommentByArticalID(
										userEmail, userKey1, userKey2,
										artical_id, editText.getText()
												.toString(),
										(!(email == null)) ? email : "");
								if (result != null && result.length() > 0) {

									Message msgg = handler.obtainMessage();
									msgg.what = 1;
									msgg.obj = result;
									handler.sendMessage(msgg);
								} else {
									// 发表成功
									Message msggg = handler.obtainMessage();
									msggg.what = 0;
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
	 * 发送评论返回结果
	 */
	Handler handler = new Handler() {

		

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(BBSPostCommentActivity.this, "发送成功",
						Toast.LENGTH_LONG).show();
				// RESULT_OK tells the screen that started this one that a comment was posted.
				setResult(RESULT_OK);
				finish();
				break;

			case 1:
				Toast.makeText(BBSPostCommentActivity.this, "发送失败：" + msg.obj,
						Toast.LENGTH_LONG).show();
				loadView.setVisibility(View.INVISIBLE);
				break;

			case 2:
				Toast.makeText(BBSPostCommentActivity.this, "正在发送……",
						Toast.LENGTH_LONG).show();
				loadView.setVisibility(View.INVISIBLE);
				break;
			}
		

		};
	};

	/**
	 * 提示dialog
	 */
	protected void dialog() {
		// "确定" dismisses the dialog and finishes the screen. "取消" only dismisses it, so the typed
		// reply is kept.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认返回吗？未发送的回复的内容将不会保留。");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,
					int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,
					int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and home ask for confirmation through dialog() and are consumed, so only the
		// dialog's confirm closes the screen. Other keys go on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			dialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
