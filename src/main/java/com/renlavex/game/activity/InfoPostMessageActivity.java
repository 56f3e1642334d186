/*
 * Collects a private message for one recipient and posts it on a background thread. onCreate reads
 * the recipient's email and display name from the intent extras, then builds the view with a
 * sending footer centred in the layout, and finally wires the send button. On click the code
 * checks for text and a stored login, then a worker thread calls Base.postMessage and reports back
 * to the handler through a what code. The handler runs on the main thread and shows the toasts.
 * Back opens a confirmation dialog before leaving.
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

public class InfoPostMessageActivity extends UmengActivity {

	protected static final String TAG = "InfoPostMessage";

	RelativeLayout relativelayout;

	ImageView ivpost;

	TextView tvToptitle;// 发帖人名字

	String topics_category_id;

	String email;

	String from;

	String artical_id;

	private String nicename;

	EditText editText;

	View footerView;

	ProgressBar pbSending;

	TextView txSending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_postmessage);
		getData();
		initView();
		setView();
		setListener();
	}

	/**
	 * Both extras come from getExtras(), so the launching intent must carry a bundle. email is the
	 * recipient address given to Base.postMessage; nicename only fills the title.
	 */
	private void getData() {
		Intent i = getIntent();
		email = i.getExtras().getString("4");
		nicename = i.getExtras().getString("11");
	}

	private void initView() {
		relativelayout = (RelativeLayout) findViewById(R.id.info_postmessage_relativelayout);
		ivpost = (ImageView) findViewById(R.id.info_postmessage);
		tvToptitle = (TextView) findViewById(R.id.info_post_toptitle);
		editText = (EditText) findViewById(R.id.info_postEdit);

		// The footer is inflated without a parent and then added to relativelayout; -1 is
		// RelativeLayout's TRUE value for the CENTER_IN_PARENT rule.
		footerView = View.inflate(this, R.layout.bbs_sending, null);
		pbSending = (ProgressBar) footerView
				.findViewById(R.id.bbs_sending_probar);
		txSending = (TextView) footerView.findViewById(R.id.bbs_sending_text);

		RelativeLayout.LayoutParams footerViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		footerViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		relativelayout.addView(footerView, footerViewLayoutParams);
	}

	private void setView() {
		tvToptitle.setText("私信给" + nicename + ":");
		tvToptitle.setMaxLines(10);
	}

	private void setListener() {

		ivpost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only zero length counts as empty, so text of just spaces is still sent.
				if (editText.getText().length() == 0) {
					Toast toast = Toast.makeText(InfoPostMessageActivity.this,
							"发送失败，内容不能为空", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					SharedPreferences preferences = getSharedPreferences(
							"USER", Context.MODE_PRIVATE);
					// A missing "EMAIL" entry means no login: the login dialog opens and nothing
					// is sent.
					final String userEmail = preferences.getString("EMAIL", null);
					if (userEmail == null) {
						// 没有登录
						Toast.makeText(InfoPostMessageActivity.this, "请先登录", Toast.LENGTH_LONG)
								.show();
						// 登陆对话框
						new CommonDialog().login(InfoPostMessageActivity.this);
					} else {
						final String userKey1 = preferences
								.getString("S_KEY1", null);
						final String userKey2 = preferences
								.getString("S_KEY2", null);
						footerView.setVisibility(View.INVISIBLE);
						pbSending.setVisibility(View.INVISIBLE);
						txSending.setVisibility(View.INVISIBLE);
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Message 2 goes out before the request, so the handler shows the
								// sending toast and finishes the activity while postMessage is
								// still running. The later 0 or 1 message reaches the same
								// handler, so its toast appears after the screen has closed.
								Message msg = handler.obtainMessage();
								msg.what = 2;
								handler.sendMessage(msg);
								// The text is read from editText here, on the worker thread, not
								// when the button was clicked.
								String result = Base.postMessage(userEmail,
										userKey1, userKey2, editText.getText()
												.toString(), email);
								// A non-empty result travels in obj and is shown after the failure
								// prefix. A null or empty result sends 0, which shows the success
								// toast.
								if (result != null && result.length() > 0) {
									Message msg1 = handler.obtainMessage();
									msg1.what = 1;
									msg1.obj = result;
									handler.sendMessage(msg1);
								} else {
									Message msg2 = handler.obtainMessage();
									msg2.what = 0;
									handler.sendMessage(msg2);
								}
							}
						}).start();
					}
				}
			}
		});
	}

	/**
	 * The handler is created on the main thread when the activity is constructed, so handleMessage
	 * runs there and may touch views and call finish.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(InfoPostMessageActivity.this, "发送成功",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(InfoPostMessageActivity.this, "发送失败：" + msg.obj,
						Toast.LENGTH_LONG).show();
				footerView.setVisibility(View.INVISIBLE);
				break;
			case 2:
				Toast.makeText(InfoPostMessageActivity.this, "正在发送",
						Toast.LENGTH_LONG).show();
				footerView.setVisibility(View.INVISIBLE);
				finish();
				break;
			}
		};
	};

	/**
	 * The positive button dismisses the dialog and finishes the activity. The negative button only
	 * dismisses it, so the typed text stays in place.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认返回吗？未发送的回复的内容将不会保留。");

		builder.setTitle("提示");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				InfoPostMessageActivity.this.finish();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both keys show the confirmation. Back is then consumed, so only the dialog's positive
		// button leaves; other keys are passed on to super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			dialog();
			return true;
		case KeyEvent.KEYCODE_HOME:
			dialog();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
