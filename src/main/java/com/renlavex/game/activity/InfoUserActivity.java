/*
 * Edits the user profile in the "USER" preferences. Fields are filled on create, an image picker
 * sets the avatar, and saving commits locally, uploads on a worker thread when logged in, and
 * reports through handler. The city comes from a two-wheel dialog over the provinces and cities
 * string arrays. Only the wheel positions are kept, as the provinceId and cityId strings, and
 * cityName turns those positions back into display text.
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
import android.widget.RadioGroup;
import android.widget.Toast;

import com.renlavex.game.entity.DPIUtil;
import com.renlavex.game.util.CommonDialog;
import com.renlavex.game.util.CommonUtil;
import com.renlavex.game.web.BBPWebServiceWrapper;

import java.io.File;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 类描述：个人信息界面。昵称、身份、手机、城市和头像存入"USER"，登录时同步至服务器，发送不了的在下次登录时同步
 */
public class InfoUserActivity extends UmengActivity {

	private static final int PICK_AVATAR = 1;

	private ImageView info_user_avatar;// 用户头像
	private EditText et_name, et_phone, et_city;
	private RadioGroup rg_group;// 爸爸、妈妈、其他
	private Button info_user_save;
	private SharedPreferences preferences;// 用户信息存储对象
	private String avatarPath;// 本次选的头像文件
	// 省份和城市：数组里的位置就是发送给服务器的 province_id、city_id
	private String[] provinces, cities;
	/**
	 * Both hold wheel indices as decimal strings, or "" when nothing was ever chosen; save writes
	 * them unchanged.
	 */
	private String cityId, provinceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_user);
		preferences = getSharedPreferences("USER", MODE_PRIVATE);
		// R.java 没有 array 类型，按名字取
		provinces = getResources().getStringArray(getResources().getIdentifier("provinces", "array", getPackageName()));
		// Each cities entry is the space-separated city list of the province at the same index, so
		// both arrays must have the same length and order.
		cities = getResources().getStringArray(getResources().getIdentifier("cities", "array", getPackageName()));

		info_user_avatar = (ImageView) findViewById(R.id.info_user_avatar);
		et_name = (EditText) findViewById(R.id.info_user_et_name);
		et_phone = (EditText) findViewById(R.id.info_user_et_phone);
		et_city = (EditText) findViewById(R.id.info_user_et_city);
		rg_group = (RadioGroup) findViewById(R.id.info_user_rg_group);
		info_user_save = (Button) findViewById(R.id.info_user_save);

		et_name.setText(preferences.getString("STRING_USERNAME", ""));
		et_phone.setText(preferences.getString("MOBILE", ""));
		cityId = preferences.getString("CITY_ID", "");
		provinceId = preferences.getString("PROVINCE_ID", "");
		// Both ids are needed to rebuild the text; when either is missing the city field stays
		// empty.
		if (cityId.length() > 0 && provinceId.length() > 0) {
			et_city.setText(cityName(Integer.parseInt(provinceId), Integer.parseInt(cityId)));
		}
		// Stored values are "1", "2" or "3"; "1" and any unknown value keep the group's initial
		// check.
		String sex = preferences.getString("SEX", "1");
		if ("2".equals(sex)) {
			rg_group.check(R.id.info_baby_mother);
		} else if ("3".equals(sex)) {
			rg_group.check(R.id.info_baby_other);
		}
		String avatar = preferences.getString("AVATAR_URL", "");
		if (avatar != null && new File(avatar).isFile()) {
			info_user_avatar.setImageBitmap(BitmapFactory.decodeFile(avatar));
		}
		setListener();
	}

	// 设置监听
	private void setListener() {
		// 从图片中选头像
		info_user_avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_AVATAR);
			}
		});
		// 选城市
		et_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCityDialog();
			}
		});
		// 保存
		info_user_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String name = et_name.getText().toString().trim();
				final String mobile = et_phone.getText().toString().trim();
				int checked = rg_group.getCheckedRadioButtonId();
				// Maps the checked button back to its stored code: mother is "2", other is "3",
				// and anything else, including no check (-1), is "1".
				final String sex = checked == R.id.info_baby_mother ? "2" : checked == R.id.info_baby_other ? "3" : "1";
				if (name.length() == 0) {
					Toast.makeText(InfoUserActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				SharedPreferences.Editor se = preferences.edit();
				se.putString("STRING_USERNAME", name);
				se.putString("SEX", sex);
				se.putString("MOBILE", mobile);
				// Ids that were never chosen are saved as "", which onCreate treats as no city.
				se.putString("CITY_ID", cityId);
				se.putString("PROVINCE_ID", provinceId);
				if (avatarPath != null) {
					se.putString("AVATAR_URL", avatarPath);
				}
				se.commit();
				if (!CommonDialog.isLogin(InfoUserActivity.this)) {
					handler.sendEmptyMessage(1);
					return;
				}
				// 发送到服务器
				new Thread(new Runnable() {

					@Override
					public void run() {
						boolean sent = BBPWebServiceWrapper.userInfo(preferences.getString("EMAIL", ""),
								preferences.getString("S_KEY1", ""), preferences.getString("S_KEY2", ""), name, sex,
								mobile, cityId, provinceId, avatarPath == null ? null : new File(avatarPath));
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
				Toast.makeText(InfoUserActivity.this, "个人信息已保存", Toast.LENGTH_SHORT).show();
			} else {
				// Raised both when logged out and when the upload failed, so the next login can
				// send the data.
				preferences.edit().putString("STR_NEEDUPDATE", "1").commit();
				Toast.makeText(InfoUserActivity.this, "个人信息已保存，下次登录时同步至服务器", Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	};

	// 城市选择框：省份滚轮和它的城市滚轮
	private void showCityDialog() {
		View view = getLayoutInflater().inflate(R.layout.wheel_city, null);
		final WheelView province = (WheelView) view.findViewById(R.id.my_wheel_province);
		final WheelView city = (WheelView) view.findViewById(R.id.my_wheel_city);
		province.setViewAdapter(new ArrayWheelAdapter<String>(this, provinces));
		// Starts on the first province's cities, which matches the province wheel's first item.
		city.setViewAdapter(new ArrayWheelAdapter<String>(this, cities[0].split(" ")));
		province.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				city.setViewAdapter(new ArrayWheelAdapter<String>(InfoUserActivity.this, cities[newValue].split(" ")));
				// newValue is the new province index. Each province has its own list length, so
				// the city position goes back to 0 to stay inside the new list.
				city.setCurrentItem(0);
			}
		});

		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();
		view.findViewById(R.id.city_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.city_finish).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Positions are kept rather than names, because these indices are what the server
				// receives.
				provinceId = String.valueOf(province.getCurrentItem());
				cityId = String.valueOf(city.getCurrentItem());
				et_city.setText(cityName(province.getCurrentItem(), city.getCurrentItem()));
				dialog.dismiss();
			}
		});
	}

	private String cityName(int province, int city) {
		// Example: if cities[p] were "A B C", cityName(p, 2) returns provinces[p] + " C".
		return provinces[province] + " " + cities[province].split(" ")[city];
	}

	// 选好的图片裁成正方形存成文件
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick that came back with data is handled.
		if (requestCode != PICK_AVATAR || resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			Bitmap square = DPIUtil.ImageCrop(bitmap);
			String path = CommonUtil.createDiaryPhotoFileName();
			// The path is taken only after the file was written, so a failed save keeps the
			// earlier avatar.
			if (DPIUtil.saveBitmap2file(square, path)) {
				avatarPath = path;
				info_user_avatar.setImageBitmap(square);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
		}
	}
}
