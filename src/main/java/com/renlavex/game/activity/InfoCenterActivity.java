/*
 * Shows the user center: a title holding the stored email or 用户中心, a login or logout button
 * depending on login state, and icons that open the user, baby, topic, comment, message and
 * recommendation screens. onCreate reads the USER preferences, wires the listeners and starts a
 * background thread that reads EMAIL every 3 seconds and posts 0 (absent) or 1 (present) to
 * handler. handler then redraws the buttons and the title on the main thread. onDestroy interrupts
 * that thread, which ends its loop. The back key goes to CommonUtil.getDialog rather than to the
 * default back handling.
 */
package com.renlavex.game.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.game.util.CommonDialog;
import com.renlavex.game.util.CommonUtil;

/**
 * 类描述：用户中心界面
 */
public class InfoCenterActivity extends UmengActivity {

	private ImageView user_login_and_register;// 登录注册--未登录显示；登录显示--用户Email地址
	private ImageView user_logout;// 退出登录
	private ImageView user_info;// 用户信息
	private ImageView baby_info;// 宝宝信息
	private ImageView my_theme;// 我的话题
	private ImageView reviews;// 回复评论
	private ImageView my_letter;// 我的私信
	private ImageView recommendation;// 游戏推荐
	private TextView info_center_toptitle;
	private Button btn_center;
	private Context context;
	/**
	 * Dialog id served by onCreateDialog, which builds the law notice for it.
	 */
	public static final int DIALOG_LAW = 0;
	/**
	 * Screen width from CommonUtil.screenWidth; at 480 or less, emails longer than 9 characters
	 * are shortened in the title.
	 */
	private int width;
	/**
	 * The USER preferences file; its EMAIL entry is what onCreate, the login listener and the poll
	 * thread read as the login state.
	 */
	private SharedPreferences preferences;// 用户信息存储对象
	private String user_Email;//用户名
	ProgressDialog mydialog;
	Thread poll;// 检查登录状态的线程，onDestroy时结束
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_center);
		context = InfoCenterActivity.this;
		width=CommonUtil.screenWidth(context);
		preferences= getSharedPreferences("USER",
				Context.MODE_PRIVATE);
		
		info_center_toptitle = (TextView) findViewById(R.id.info_center_toptitle);
		user_login_and_register = (ImageView) findViewById(R.id.user_login_and_register);
		user_logout = (ImageView) findViewById(R.id.user_logout);
		btn_center = (Button) findViewById(R.id.btn_center);
		user_info = (ImageView) findViewById(R.id.user_info_game);
		baby_info = (ImageView) findViewById(R.id.user_baby_game);
		my_theme = (ImageView) findViewById(R.id.user_theme_game);
		reviews = (ImageView) findViewById(R.id.user_comment_game);
		my_letter = (ImageView) findViewById(R.id.user_letter_game);
		recommendation = (ImageView) findViewById(R.id.user_recommend_game);
		// A null EMAIL means no stored user, so the title falls back to 用户中心.
		user_Email=preferences.getString("EMAIL", null);
		if (user_Email!=null) {
			// Example: a 15-character email on a 480-wide screen shows its first 9 characters plus
			// "...", 12 characters in all; on a wider screen, or at 9 characters or fewer, the
			// whole email shows.
			if (user_Email.length()>9) {
				if (width<=480) {
					info_center_toptitle.setText(user_Email.subSequence(0, 9)+"...");	
				}else {
					info_center_toptitle.setText(user_Email);
					
				}
			}else {
				info_center_toptitle.setText(user_Email);
			}
		
		}else {
			info_center_toptitle.setText("用户中心");
		}
		 
		setListener();

		// Sets the first button state from CommonDialog.isLogin; from the first 3-second tick on,
		// the poll sets it from EMAIL instead.
		if (CommonDialog.isLogin(InfoCenterActivity.this)) {
			user_login_and_register.setVisibility(View.GONE);
			user_logout.setVisibility(View.VISIBLE);
		} else {
			user_login_and_register.setVisibility(View.VISIBLE);
			user_logout.setVisibility(View.GONE);
		}
		
		// 每3秒检查登录状态并通知主线程刷新界面
		poll = new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					while (true) {
						// Runs off the main thread and only reads preferences. Views are changed
						// solely in handler, which runs on the main thread. The loop ends only
						// when the thread is interrupted, which onDestroy does.
						Thread.sleep(3000);
						// what 0 means no EMAIL and 1 means an EMAIL is stored; handler maps these
						// to the logged-out and logged-in layouts.
						Message m=new Message();
						String user_Email=preferences.getString("EMAIL", null);
						if (user_Email==null) {
							m.what=0;
						}else {
							m.what=1;
						}
						handler.obtainMessage();
						handler.sendMessage(m);
						
					}
				} catch (InterruptedException e) {
					// The interrupt from onDestroy lands here, so run returns and the thread ends.
					e.printStackTrace();
				}
				
			}
		});
		poll.start();
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting wakes the poll from its sleep, or makes its next sleep throw, so its loop
		// stops instead of running on after the activity is gone.
		poll.interrupt();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LAW:
			// A null listener on the confirm button means a tap only closes the dialog.
			dialog = new AlertDialog.Builder(InfoCenterActivity.this)
					.setTitle(R.string.label_law)
					.setMessage(R.string.text_law)
					.setPositiveButton(R.string.label_confirm, null).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	// 设置监听
	private void setListener() {
		// 登录
		user_login_and_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				    // EMAIL is read right after login() returns; if it is null or empty at that
				    // moment, the title is left as it was, and the poll updates it within 3
				    // seconds once EMAIL is stored.
				    new CommonDialog().login(InfoCenterActivity.this);
				    String email=preferences.getString("EMAIL", null);
					if (email!=null&&!email.equals("")) {
						if (email.length()>9) {
							if (width<=480) {
								info_center_toptitle.setText(email.subSequence(0, 9)+"...");	
							}else {
								info_center_toptitle.setText(email);
								
							}
						}else {
							info_center_toptitle.setText(email);
						}
					}
			}
		});
		// 退出登录
		user_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The title is reset at once, but the buttons swap only on the next poll tick, and
				// only if EMAIL is missing by then.
				CommonDialog.logout(InfoCenterActivity.this);
				info_center_toptitle.setText("用户中心");
				
			}
		});
		// 用户信息
		user_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent_user_info = new Intent(InfoCenterActivity.this,
						InfoUserActivity.class);
				startActivity(intent_user_info);

			}
		});
		// 宝宝信息
		baby_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent_baby_info = new Intent(InfoCenterActivity.this,
						InfoBabyActivity.class);
				startActivity(intent_baby_info);

			}
		});
		// 我的话题
		my_theme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent_my_theme_info = new Intent(
						InfoCenterActivity.this, InfoTopicListActivity.class);
				startActivity(intent_my_theme_info);

			}
		});
		// 我的评论
		reviews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent_reviews_info = new Intent(InfoCenterActivity.this,
						InfoCommentListActivity.class);
				startActivity(intent_reviews_info);

			}
		});
		// 我的私信
		my_letter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent_center_my_letter = new Intent(
						InfoCenterActivity.this, InfoMessageListActivity.class);
				startActivity(intent_center_my_letter);

			}
		});
		// 给我们评分
		btn_center.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent().setAction(
						Intent.ACTION_VIEW).setData(
								Uri.parse("https://play.google.com/store/apps/details?id=com.renlavex.game.activity")));

			}
		});
		// 游戏推荐
		recommendation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the recommendation screen only when isConnectInternet() reports a
				// connection; otherwise a short toast asks the user to check the network.
				if (isConnectInternet()) {
					startActivity(new Intent(InfoCenterActivity.this,
							InfoRecommendActivity.class));
				} else {
					Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * touch views; it receives the poll's 0/1 state every 3 seconds.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				user_login_and_register.setVisibility(View.VISIBLE);
				user_logout.setVisibility(View.GONE);
				info_center_toptitle.setText("用户中心");
				break;
			case 1:
				user_login_and_register.setVisibility(View.GONE);
				user_logout.setVisibility(View.VISIBLE);
				// Unlike case 0, this case reads the title again from preferences and shortens it
				// by the same 9-character, 480-width rule as onCreate.
				SharedPreferences p= getSharedPreferences("USER",
						Context.MODE_PRIVATE);			
				// A logout since the poll has removed EMAIL; the title then reads 用户中心.
				String user_Email=p.getString("EMAIL", "用户中心");
				if (user_Email.length()>9) {
					if (width<=480) {
						info_center_toptitle.setText(user_Email.subSequence(0, 9)+"...");	
					}else {
						info_center_toptitle.setText(user_Email);
						
					}
				}else {
					info_center_toptitle.setText(user_Email);
				}
					
				
				break;
			}
		}
	};

	/********************************系统按键点击*****************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK://点击返回键
			
			CommonUtil.getDialog(this);
        
			break;

		default:
			break;
		}
		// Returning true for every key code marks all key presses as consumed, so no default key
		// handling runs; back only calls CommonUtil.getDialog.
		return true;
	}

}
