/*
 * Edits the baby profile kept in the "USER" preferences. onCreate fills the fields from it, the
 * birthday field opens a three-wheel date dialog, and the avatar opens an image picker whose
 * result is cropped and written to a new file. Saving checks the nickname, commits the preferences
 * and then, when logged in, uploads on a worker thread. Every outcome goes through handler on the
 * main thread, which shows a toast, raises STR_B_NEEDUPDATE when nothing reached the server, and
 * closes the screen.
 */
package com.renlavex.game.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.renlavex.game.adapter.DateTimeAdapter;
import com.renlavex.game.entity.DPIUtil;
import com.renlavex.game.util.CommonDialog;
import com.renlavex.game.util.CommonUtil;
import com.renlavex.game.web.BBPWebServiceWrapper;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 类描述：宝宝信息界面。昵称、生日、性别和头像存入"USER"，登录时同步至服务器，发送不了的在下次登录时同步
 */
public class InfoBabyActivity extends UmengActivity {

	private static final int PICK_AVATAR = 1;
	private static final String[] MONTHS = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
	private static final String[] DAYS = new String[31];
	static {
		for (int i = 0; i < 31; i++) {
			// Pads days one to nine with a zero: i = 8 gives "09" and i = 9 gives "10", so picked
			// text always has two digits.
			DAYS[i] = (i < 9 ? "0" : "") + (i + 1);
		}
	}

	private ImageView info_baby_avatar;// 宝宝头像
	private EditText et_baby_name;// 宝宝昵称
	private EditText et_baby_birth;// 宝宝生日
	private RadioButton rb_baby_women;
	private Button info_baby_save;
	private SharedPreferences preferences;// 用户信息存储对象
	private String avatarPath;// 本次选的头像文件
	/**
	 * showDateDialog sets this before updateDays reads it, so year wheel index i means the year
	 * firstYear + i.
	 */
	private int firstYear;// 年份滚轮的第一年

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_baby);
		preferences = getSharedPreferences("USER", MODE_PRIVATE);

		info_baby_avatar = (ImageView) findViewById(R.id.info_baby_avatar);
		et_baby_name = (EditText) findViewById(R.id.et_baby_name);
		et_baby_birth = (EditText) findViewById(R.id.info_baby_et_baby_birth);
		rb_baby_women = (RadioButton) findViewById(R.id.rb_baby_women);
		info_baby_save = (Button) findViewById(R.id.info_baby_save);

		et_baby_name.setText(preferences.getString("B_NICENAME", ""));
		et_baby_birth.setText(preferences.getString("BIRTHDAY", ""));
		// Only "2" checks the female button; any other value, including the default "1", keeps the
		// layout's initial choice.
		if ("2".equals(preferences.getString("B_SEX", "1"))) {
			rb_baby_women.setChecked(true);
		}
		String avatar = preferences.getString("B_AVATAR_URL", "");
		// The default "" never names a file, so with no stored avatar the layout's image stays.
		if (avatar != null && new File(avatar).isFile()) {
			info_baby_avatar.setImageBitmap(BitmapFactory.decodeFile(avatar));
		}
		setListener();
	}

	// 设置监听
	private void setListener() {
		// 从图片中选头像
		info_baby_avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_AVATAR);
			}
		});
		// 选生日
		et_baby_birth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateDialog();
			}
		});
		// 保存
		info_baby_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String name = et_baby_name.getText().toString().trim();
				final String birthday = et_baby_birth.getText().toString();
				final String sex = rb_baby_women.isChecked() ? "2" : "1";
				// An empty or blank nickname stops here, before anything is written.
				if (name.length() == 0) {
					Toast.makeText(InfoBabyActivity.this, "宝宝昵称不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				SharedPreferences.Editor se = preferences.edit();
				se.putString("B_NICENAME", name);
				se.putString("BIRTHDAY", birthday);
				se.putString("B_SEX", sex);
				// Only a picture chosen on this visit replaces the stored path; otherwise the
				// earlier one is kept.
				if (avatarPath != null) {
					se.putString("B_AVATAR_URL", avatarPath);
				}
				// commit writes synchronously, so the local copy exists whatever the upload does
				// next.
				se.commit();
				// A logged-out user goes straight to message 1, so the sync flag is raised for the
				// next login.
				if (!CommonDialog.isLogin(InfoBabyActivity.this)) {
					handler.sendEmptyMessage(1);
					return;
				}
				// 发送到服务器
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Runs off the main thread because it talks to the server; the keys are
						// read from the same preferences at send time.
						boolean sent = BBPWebServiceWrapper.babyInfo(preferences.getString("BABY_ID", ""),
								preferences.getString("EMAIL", ""), preferences.getString("S_KEY1", ""),
								preferences.getString("S_KEY2", ""), name, sex, birthday,
								avatarPath == null ? null : new File(avatarPath));
						// The result goes back to the main thread through handler, since the toast
						// and finish must run there.
						handler.sendEmptyMessage(sent ? 0 : 1);
					}
				}).start();
			}
		});
	}

	/**
	 * 0 已同步至服务器；1 未登录或发送失败，下次登录时同步
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(InfoBabyActivity.this, "宝宝信息已保存", Toast.LENGTH_SHORT).show();
			} else {
				// The flag stays in the preferences, so a later login can send the saved data.
				preferences.edit().putString("STR_B_NEEDUPDATE", "1").commit();
				Toast.makeText(InfoBabyActivity.this, "宝宝信息已保存，下次登录时同步至服务器", Toast.LENGTH_SHORT).show();
			}
			// The screen closes in both cases because the data is already stored locally.
			finish();
		}
	};

	// 生日选择框：年、月、日三个滚轮，日的个数随年月变
	private void showDateDialog() {
		View view = getLayoutInflater().inflate(R.layout.diary_date_change, null);
		final WheelView year = (WheelView) view.findViewById(R.id.my_wheel_year);
		final WheelView month = (WheelView) view.findViewById(R.id.my_wheel_month);
		final WheelView day = (WheelView) view.findViewById(R.id.my_wheel_day);

		// 从今年往前十年到明年
		Calendar calendar = Calendar.getInstance();
		// With the current year Y the wheel lists Y - 10 through Y + 1, which is twelve entries.
		firstYear = calendar.get(Calendar.YEAR) - 10;
		final String[] years = new String[12];
		for (int i = 0; i < years.length; i++) {
			years[i] = String.valueOf(firstYear + i);
		}
		// 从已填的生日开始，没有就从今天开始
		String[] birth = et_baby_birth.getText().toString().split("-");
		// Text that is not three dash-separated parts keeps today's date; the empty string splits
		// into one part.
		if (birth.length == 3) {
			// Calendar months count from 0, so "03" becomes 2, which is also the index of "03" in
			// MONTHS.
			calendar.set(Integer.parseInt(birth[0]), Integer.parseInt(birth[1]) - 1, Integer.parseInt(birth[2]));
		}
		year.setViewAdapter(new ArrayWheelAdapter<String>(this, years));
		year.setCurrentItem(calendar.get(Calendar.YEAR) - firstYear);
		month.setViewAdapter(new ArrayWheelAdapter<String>(this, MONTHS));
		month.setCurrentItem(calendar.get(Calendar.MONTH));
		// The day adapter must match the chosen year and month before the day item is set, so a
		// day past the month's end is never selected.
		updateDays(year, month, day);
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		OnWheelChangedListener listener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
			}
		};
		// Only year and month change the number of days, so the day wheel needs no listener.
		year.addChangingListener(listener);
		month.addChangingListener(listener);

		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();
		view.findViewById(R.id.clock_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.clock_finish).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rebuilds the yyyy-MM-dd text that this dialog parses on the next open: month
				// index 1 and day index 28 give "-02-29" after the year.
				et_baby_birth.setText(years[year.getCurrentItem()] + "-" + MONTHS[month.getCurrentItem()] + "-"
						+ DAYS[day.getCurrentItem()]);
				dialog.dismiss();
			}
		});
	}

	// 日滚轮显示所选年月的天数
	private void updateDays(WheelView year, WheelView month, WheelView day) {
		// Counts the days of the chosen month from its first day: a leap-year February gives 29
		// and April gives 30.
		int maxDays = new GregorianCalendar(firstYear + year.getCurrentItem(), month.getCurrentItem(), 1)
				.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateTimeAdapter(this, DAYS, maxDays));
		// Keeps the chosen day inside the new month. Index 30 (the 31st) moved to April gives
		// min(30, 31) - 1 = 29, the 30th, and shorter choices are unchanged.
		day.setCurrentItem(Math.min(maxDays, day.getCurrentItem() + 1) - 1);
	}

	// 选好的图片裁成正方形存成文件
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other requests, a cancelled picker and a result without data are ignored.
		if (requestCode != PICK_AVATAR || resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			// Reads the chosen content through the content resolver; a stream that cannot be
			// opened or decoded ends in the catch below.
			Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			Bitmap square = DPIUtil.ImageCrop(bitmap);
			String path = CommonUtil.createDiaryPhotoFileName();
			// avatarPath and the preview change only when the file was written, so a failed save
			// keeps the previous choice.
			if (DPIUtil.saveBitmap2file(square, path)) {
				avatarPath = path;
				info_baby_avatar.setImageBitmap(square);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
		}
	}
}
