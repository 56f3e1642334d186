/*
 * Compose screen for a reply or private letter about an article, started with extras that decide
 * its title and which send call is used. onCreate reads artical_id and flag; when flag is set it
 * also reads email and bool into commentType. The finish button checks for text and a stored
 * login, shows the sending view and runs the send on a worker thread. That thread waits a fixed
 * three seconds and posts a code to the handler, which either returns result 2 with succ=true and
 * closes the screen, or shows the failure reason. Back asks for confirmation before closing.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.game.entity.Base;
import com.renlavex.game.util.CommonDialog;
import com.renlavex.game.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class SilentCommentActivity extends UmengActivity implements
		View.OnClickListener {
	private ImageView btn_finish;
	private TextView txt_title;
	private Context context;
	private EditText edt_foren_content;// 输入回复编辑框
	/**
	 * When false only foren_comment_title is read, commentType stays 0 and the comment path is
	 * used.
	 */
	private boolean flag = false;
	private String artical_id;
	/**
	 * Stays null unless flag is set; the comment path then sends an empty string in its place.
	 */
	private String atemail = null;
	/**
	 * Written on the worker thread and read by the handler; null means the send went through, any
	 * other value is shown as the failure reason.
	 */
	private String str_publish;
	private int commentType;
	RelativeLayout relativelayout;
	View loadView;
	ProgressBar pbSending;
	TextView txSending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foren);

		/*
		 * 弹出输入法
		 */
		Timer myTimer = new Timer();
		// Runs once after 100 ms on the timer's own thread and toggles the soft keyboard so it
		// opens over the new layout.
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);

		context = this;
		relativelayout = (RelativeLayout) findViewById(R.id.foren_rela);
		txt_title = (TextView) findViewById(R.id.txt_title);
		edt_foren_content = (EditText) findViewById(R.id.edt_foren_content);
		btn_finish = (ImageView) findViewById(R.id.btn_finish);

		Intent intent = getIntent();
		// getExtras() must not be null here, or the getString call throws.
		artical_id = intent.getExtras().getString("artical_id");
		flag = intent.getExtras().getBoolean("flag");
		if (flag) {
			String foren_title = intent.getExtras().getString("foren_title");
			String foren_name = intent.getExtras().getString("user_name");
			atemail = intent.getExtras().getString("email");
			commentType = intent.getExtras().getInt("bool");
			// A commentType of 0 or above 4 leaves the layout's own title text.
			if (commentType == 1 || commentType == 3) {
				txt_title.setText("" + context.getString(R.string.news_private_letter));
			} else if (commentType == 2 || commentType == 4) {
				// Names longer than 7 characters are cut to 5 plus "...": a 9-character name shows
				// its first 5 characters, while 6 or 7 characters show in full.
				if (foren_name.length() > 7) {
					txt_title.setText("" + foren_title + ":"
							+ foren_name.substring(0, 5) + "...");
				} else {
					txt_title.setText("" + foren_title + ":" + foren_name);
				}
			}
		} else {
			String foren_title = intent.getExtras().getString(
					"foren_comment_title");
			txt_title.setText(foren_title);
		}

		loadView = View.inflate(this, R.layout.bbs_sending, null);

		pbSending = (ProgressBar) loadView
				.findViewById(R.id.bbs_sending_probar);
		txSending = (TextView) loadView.findViewById(R.id.bbs_sending_text);

		RelativeLayout.LayoutParams footerViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, so the sending view is centred in the layout.
		footerViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		relativelayout.addView(loadView, footerViewLayoutParams);

		btn_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the text check, so it closes even when nothing is
			// sent.
			imm.hideSoftInputFromWindow(edt_foren_content.getWindowToken(), 0);
			Logger.d("atemail----ForenActivity-->>>>" + atemail);
			// Only an empty field is refused; text made only of spaces is sent.
			if (edt_foren_content.getText().length() == 0) {
				Toast toast = Toast.makeText(this, "发送失败，内容不能为空", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				SharedPreferences preferences = getSharedPreferences("USER",
						Context.MODE_PRIVATE);
				// A missing EMAIL entry means no login; S_KEY1 and S_KEY2 are read without a check
				// and may reach Base as null.
				final String userEmail = preferences.getString("EMAIL", null);
				if (userEmail == null) {
					Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
					new CommonDialog().login(this);
				} else {
					final String userKey1 = preferences.getString("S_KEY1",
							null);
					final String userKey2 = preferences.getString("S_KEY2",
							null);
					// Shown here and hidden again only by handler cases 1, 2 and 4.
					loadView.setVisibility(View.VISIBLE);
					pbSending.setVisibility(View.VISIBLE);
					txSending.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Types 1 and 3 send the text as a private letter to atemail, wait and
							// then report sent, or failed when the reply holds a reason. Message 0
							// has no handler case. A commentType outside 0 to 4 sends nothing and
							// leaves the spinner showing.
							if (commentType == 1 || commentType == 3) {
								str_publish = Base.postMessage(userEmail, userKey1, userKey2,
										edt_foren_content.getText().toString(), atemail);
								new Thread(new Runnable() {

									@Override
									public void run() {
										Message mesg = new Message();
										mesg.what = 0;
										handler.sendMessage(mesg);
									}
								}).start();
								longTimeMethod();

								Message msg = new Message();
								msg.what = str_publish == null ? 1 : 4;
								handler.sendMessage(msg);
							} else if (commentType == 2 || commentType == 4 || commentType == 0) {

								// Types 2, 4 and 0 post the comment. After the fixed 3 s wait the
								// reply decides: 2 when sent, 4 when it holds a reason.
								str_publish = Base
										.doCommentByArticalID(
												userEmail, userKey1,
												userKey2, artical_id,
												edt_foren_content
														.getText()
														.toString(),
												atemail == null ? ""
														: atemail);

								Logger.d("ForenActivity---111-->>" + str_publish);
								longTimeMethod();
								Message msg = new Message();
								msg.what = str_publish == null ? 2 : 4;
								handler.sendMessage(msg);
							}
						}
					}).start();
				}
			}
		}
	}

	/**
	 * Blocks the calling worker thread for 3000 ms; an interrupt just ends the wait early.
	 */
	private void longTimeMethod() {
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the main thread during construction, so these cases may change views and finish
	 * the activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Cases 1 and 2 both return result code 2 with succ=true and close the screen. Case 4
			// shows the reason the send failed and keeps the text for another try.
			case 1:
				loadView.setVisibility(View.INVISIBLE);
				Intent intent2 = new Intent();
				Bundle bundle2 = new Bundle();
				bundle2.putBoolean("succ", true);
				intent2.putExtras(bundle2);
				SilentCommentActivity.this.setResult(2, intent2);
				Toast.makeText(context, "已发送！！！", Toast.LENGTH_LONG)
						.show();
				SilentCommentActivity.this.finish();
				break;

			case 2:
				loadView.setVisibility(View.INVISIBLE);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("succ", true);
				intent.putExtras(bundle);

				SilentCommentActivity.this.setResult(2, intent);
				Toast.makeText(context, "已发送！！！", Toast.LENGTH_LONG)
						.show();
				SilentCommentActivity.this.finish();
				break;

			case 4:
				loadView.setVisibility(View.INVISIBLE);
				Toast.makeText(context, "发送失败：" + str_publish, Toast.LENGTH_LONG)
						.show();
				break;
			}
		};
	};

	/**
	 * Confirming closes the screen without setResult, so the caller gets no succ flag; cancel
	 * keeps the text.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认返回吗？未发送的回复的内容将不会保留。");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SilentCommentActivity.this.finish();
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

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back shows the dialog and goes no further; for home the dialog is shown and
		// super.onKeyDown still runs.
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
