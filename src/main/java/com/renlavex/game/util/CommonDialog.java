/*
 * Builds the account dialogs (login, register, password reset and error) on the caller's Activity,
 * and keeps the signed-in user's and baby's profile in instance fields that mirror the "USER"
 * SharedPreferences file. A server reply (MapEntity) is copied into the fields by getLoginInfo,
 * and setLoginInfo then writes the fields to preferences. Before that write, userNeedUpdate and
 * babyNeedUpdate send locally flagged edits to the server. Login does its server work on a
 * background Thread and reports each outcome to a Handler as a message code. Registration and
 * reset call the wrapper directly inside the button callbacks.
 */
package com.renlavex.game.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.game.entity.MapEntity;
import com.renlavex.game.web.BBPWebService;
import com.renlavex.game.web.BBPWebServiceWrapper;

import java.io.File;

import kankan.wheel.R;

public class CommonDialog {
	/**
	 * Dialogs are kept in fields so their own click listeners and later methods can dismiss them.
	 * getReset dismisses dialog_fail, which only LoginError assigns, so getReset must not run
	 * before an error dialog exists.
	 */
	AlertDialog dialog_login,dialog_reset_success,dialog_fail,dialog_reset_false,dialog_loginReset;
	AlertDialog dialog_error,dialog_reset,dialog_error_reset,dialog_error_regist;
	EditText edt_reset;
	View reset;
	Dialog dialog;
	/**
	 * getLoginInfo fills these profile fields and setLoginInfo persists them. password is set
	 * separately by each caller, because getLoginInfo never reads it from the reply.
	 */
	String nicename, password, email, avatar_url, sex, mobile, city_id,
			province_id, s_key1, s_key2, baby_id, b_nicename, birthday,
			b_sex, b_avatar_url;
	ProgressDialog loginProgressDialog;
	String username;
	/**
	 * Counts error dialogs shown by the login Handler. This class never resets it, so a
	 * CommonDialog instance shows at most one login error dialog.
	 */
	private int adjustFlag = 0;

	/**
	 * 获取注册界面
	 * 
	 * @param activity
	 */
	public void getRegist(final Activity activity) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View loginRegister = inflater.inflate(R.layout.common_register, null);
		final EditText edt_regist_user = (EditText) loginRegister
				.findViewById(R.id.edt_regist_user);
		final EditText edt_regist_pwd = (EditText) loginRegister
				.findViewById(R.id.edt_regist_pwd);
		final EditText edt_regist_pwd2 = (EditText) loginRegister
				.findViewById(R.id.edt_regist_password);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_info).setTitle("注册社区")
				.setView(loginRegister)
				.setPositiveButton("注册", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Created inside onClick, so messages are handled on the UI thread. Only
						// codes 4 and 5 are sent here, by userNeedUpdate and babyNeedUpdate.
						final Handler handler = new Handler() {

							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case 0:
									Toast.makeText(activity, "登录成功！",
											Toast.LENGTH_LONG).show();
									break;
								case 1:
									Toast.makeText(activity, "用户名或者密码长度不能为空！",
											Toast.LENGTH_LONG).show();

									break;
								case 2:
									Toast.makeText(activity,
											"登录失败，用户名或者密码有误。", Toast.LENGTH_LONG)
											.show();

									break;
								case 3:
									Toast.makeText(activity,
											"邮箱格式不正确，请输入正确的邮箱。",
											Toast.LENGTH_LONG).show();

									break;
								case 4:
									Toast.makeText(activity,
											"早前修改的用户信息已经同步至服务器",
											Toast.LENGTH_LONG).show();
									break;
								case 5:
									Toast.makeText(activity, "早前修改的宝宝信息已经同步至服务器",Toast.LENGTH_LONG).show();
									break;
								default:
									break;
								}
							}

						};
						String email = edt_regist_user.getText().toString();
						String pwd = edt_regist_pwd.getText().toString();
						String pwd2 = edt_regist_pwd2.getText().toString();
						String emailPattern = "^[^@]+@[^.^@]+\\..+";
						// Passwords are checked first, so an empty password gives the mismatch
						// message, not the empty-field one.
						if (pwd.length() == 0 || pwd2.length() == 0
								|| !pwd.equals(pwd2)) {
							Toast.makeText(activity,
									"您输入的密码不一致，请确保密码一致", Toast.LENGTH_LONG).show();
						} else {
							if (email.length() == 0 || pwd.length() == 0
									|| pwd2.length() == 0) {
								Toast.makeText(activity, "邮箱和密码不能为空",
										Toast.LENGTH_LONG).show();
							} else {
								if (!email.matches(emailPattern)) {
									Toast.makeText(activity,
											"邮箱格式不正确，请输入正确的邮箱",
											Toast.LENGTH_LONG).show();
								} else {
									BBPWebServiceWrapper boo = new BBPWebServiceWrapper();
									MapEntity registerMap = boo.doRegist(
											email, pwd, pwd2);
									// A null or empty reply is reported as the name already
									// existing. No other failure cause is told apart.
									if (registerMap == null
											|| registerMap.isEmpty()) {
										dialog_reset_false = new AlertDialog.Builder(activity)
												.setIcon(android.R.drawable.ic_dialog_info)
												.setTitle("抱歉")
												.setMessage( "用户名已存在！")
						
												.setPositiveButton("确定", new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog_reset_false.dismiss();
															}


														}).show();
									} else {
										// The login reply supplies email and s_key1/s_key2.
										// getLoginInfo must run before the two sync calls, which
										// send those fields. password is assigned before
										// setLoginInfo, since the reply does not carry it.
										registerMap = boo.doLogin(email, pwd);
										getLoginInfo(registerMap);
										userNeedUpdate(activity, handler);
										babyNeedUpdate(activity, handler);
										password = pwd;
										setLoginInfo(activity);
										
										Toast.makeText(activity, "注册成功",
												Toast.LENGTH_SHORT).show();
									}
								}
							}

						}
					}
				}).setNegativeButton("不，谢谢",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

		builder.show();
	}

	/**
	 * 获取找回密码界面
	 * 
	 * @param activity
	 */
	public void getReset(final Activity activity) {
		// Throws if dialog_fail is null, so this method is only reached through the "忘记了密码" button
		// of LoginError.
		dialog_fail.dismiss();
		LayoutInflater inflater = activity.getLayoutInflater();
		View loginReset = inflater.inflate(R.layout.common_reset, null);
		final EditText reset_email = (EditText) loginReset.findViewById(R.id.common_edt_reset);

		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
		.setIcon(android.R.drawable.ic_dialog_info).setTitle("是否重置密码？")
		.setView(loginReset)
		.setPositiveButton("好，马上重置", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String emailPattern = "^[^@]+@[^.^@]+\\..+";
				String email = reset_email.getText().toString();
				String str;
				if (email.length() == 0) {
					Toast.makeText(activity, "邮箱不能为空，请重新输入", Toast.LENGTH_LONG).show();
				} else if (!email.matches(emailPattern)) {
					Toast.makeText(activity, "邮箱格式不对，请重新输入", Toast.LENGTH_LONG).show();
				} else {
					if (!isConnectInternet(activity)) {
						Toast.makeText(activity, "网络异常，重置密码失败",Toast.LENGTH_SHORT).show();
					} else {
						str = BBPWebServiceWrapper.doLastPwd(email);
						System.out.println("重置密码  str"+ str);
						// doLastPwd returning a non-null string is treated as failure, and null as
						// success.
						if (str != null) {
							dialog_reset_false =new AlertDialog.Builder(activity)
									.setIcon(android.R.drawable.ic_dialog_info)
									.setTitle("抱歉")
									.setMessage("重置密码失败，请重试")
									.setPositiveButton("确定",new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog,int which) {
													dialog_reset_false.dismiss();
												}
												
											}).show();

						} else {
							dialog_reset_success =new AlertDialog.Builder(activity)
									.setIcon(android.R.drawable.ic_dialog_info)
									.setTitle("恭喜")
									.setMessage("重置密码成功，请注意查收")
									.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				
												@Override
												public void onClick(DialogInterface dialog,int which) {
													dialog_reset_success.dismiss();
												}
				
											}).show();
							
						}
						// Reached only when the request was actually sent. Validation and network
						// errors show a toast and skip this line.
						dialog_loginReset.dismiss();
					}

				}
			
			}
		}).setNegativeButton("不，以后再说", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog_loginReset.dismiss();
			}
		});
		
		dialog_loginReset = builder.show();
	}

	/**
	 * Returns false when there is no active network, and otherwise reports whether the active one
	 * is available.
	 */
	public boolean isConnectInternet(Activity activity) {
		ConnectivityManager conManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 获取登陆界面
	 * 
	 * @param activity
	 */
	public void login(final Activity activity) {
		// 登陆界面
		final View DialogView = LayoutInflater.from(activity).inflate(
				R.layout.common_login, null);
		dialog_login = new AlertDialog.Builder(activity).setTitle("登录框")
				.setView(DialogView)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						final TextView tvUsername = (TextView) DialogView
								.findViewById(R.id.info_center_et_username);
						final TextView tvPassword = (TextView) DialogView
								.findViewById(R.id.info_center_et_password);
						// Shown before the worker thread starts. The finally block at 343 closes
						// it on every exit path, including validation failure and exceptions.
						loginProgressDialog = ProgressDialog.show(activity,
								"请稍等...", "正在登录...", true);
						final Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								//0,登录成功
								//1,用户名或者密码长度不能为空
								//2.登录失败，用户名或者密码有误。
								//3.邮箱格式不正确，请输入正确的邮箱。
								//4.早前修改的用户信息已经同步至服务器
								//5.早前修改的宝宝信息已经同步至服务器
								switch (msg.what) {
								case 0:
									Toast.makeText(activity, "登录成功！",
											Toast.LENGTH_LONG).show();
									break;
								case 1:
									// Guards against duplicate dialogs, because one failed login
									// can post two error codes (see 330).
									if (adjustFlag == 0) {
										LoginError(activity, "用户名或者密码长度不能为空！");
										adjustFlag ++;
									}
									break;
								case 2:
									if (adjustFlag == 0) {
										LoginError(activity, "登录失败，用户名或者密码有误。");
										adjustFlag ++;
									}

									break;
								case 3:
									if (adjustFlag == 0) {
										LoginError(activity, "邮箱格式不正确，请输入正确的邮箱。");
										adjustFlag ++;
									}
										
									break;
								case 4:
									Toast.makeText(activity, "早前修改的用户信息已经同步至服务器",Toast.LENGTH_LONG).show();
									break;
								case 5:
									Toast.makeText(activity, "早前修改的宝宝信息已经同步至服务器",Toast.LENGTH_LONG).show();
									break;
								default:
									break;
								}
							}
						};
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// validate already posts 1 or 3 before returning false, and
									// this line posts 1 again. For "abc" with a password, 3 then 1
									// are posted: 3 shows its dialog and raises adjustFlag, so the
									// following 1 is ignored.
									if (!validate()) {
										handler.sendMessage(handler.obtainMessage(1));
										return;
									}
									if (!getdata()) {
										handler.sendMessage(handler.obtainMessage(2));
										return;									
									}
									// 保存登录信息
									setSharePre();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {// 关闭登录进度框
									loginProgressDialog.dismiss();
								}
							}

							// Posts code 1 for an empty field or code 3 for an email that fails
							// the pattern. Only one of these is sent, because the format check
							// runs only when both fields are non-empty.
							private boolean validate(){
								boolean flag = true;
								int usernameLenth = tvUsername.length();
								int passwordLength = tvPassword.length();
								if(usernameLenth == 0 || passwordLength == 0){
									handler.sendMessage(handler.obtainMessage(1));
									flag = false;
								}else{//@前后及.后都至少有一个字符
									String emailPattern = "^[^@]+@[^.^@]+\\..+";
									if(usernameLenth == 0 || !tvUsername.getText().toString().matches(emailPattern)){
										handler.sendMessage(handler.obtainMessage(3));
										flag = false;
									}
								}
								return flag;
							}
							
							// Succeeds whenever doLogin returns non-null. The password is copied
							// from the input because getLoginInfo does not set it.
							private boolean getdata(){
								boolean flag= false;
								MapEntity resultEntity = BBPWebServiceWrapper.doLogin(tvUsername.getText().toString(), tvPassword.getText().toString());
								if (resultEntity != null) {
									password = tvPassword.getText().toString();
									try {
										getLoginInfo(resultEntity);
										flag = true;
									}catch (Exception e) {
										e.printStackTrace();
									}
								}
								return flag;
							}
							
							// Order matters: pending edits are synced while the fields hold the
							// fresh session keys, and then everything is persisted before success
							// (code 0) is posted.
							private void setSharePre() {
								userNeedUpdate(activity, handler);
								babyNeedUpdate(activity, handler);
								setLoginInfo(activity);
								handler.sendMessage(handler.obtainMessage(0));
							}
						}).start();
					}
				})
				.setNegativeButton("没有账号",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Opens registration on the same Activity and closes the login
								// dialog.
								getRegist(activity);
								dialog_login.dismiss();
							}
						}).create();
		dialog_login.show();

	}
	
	/**
	 * 错误提示（是否重置密码）
	 * 
	 * @param activity
	 * @param msg
	 */
	private void LoginError(final Activity activity, String msg) {
		// The negative button leads to getReset, which relies on this dialog_fail assignment.
		dialog_fail = new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle("错误")
				.setMessage(msg)
				.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog_fail.dismiss();
					}
				}).setNegativeButton("忘记了密码", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						getReset(activity);
					}
				}).show();
	}


	// 清空SharedPreference用户信息
	public static void logout(Activity activity) {
		// Clears data only when an EMAIL is stored. Putting null removes each key, which makes
		// isLogin false afterwards. The STR_NEEDUPDATE and STR_B_NEEDUPDATE flags are left
		// untouched.
		SharedPreferences settings = activity.getSharedPreferences(
				"USER", 0);
		String email = settings.getString("EMAIL", null);
		if (email != null) {
			SharedPreferences.Editor se = settings.edit();
			se.putString("STRING_USERNAME", null);
			se.putString("EMAIL", null);
			se.putString("PASSWORD", null);
			se.putString("AVATAR_URL", null);
			se.putString("SEX", null);
			se.putString("MOBILE", null);
			se.putString("S_KEY1", null);
			se.putString("S_KEY2", null);
			se.putString("CITY_ID", null);
			se.putString("PROVINCE_ID", null);
			se.putString("BABY_ID", null);
			se.putString("B_NICENAME", null);
			se.putString("B_AVATAR_URL", null);
			se.putString("B_SEX", null);
			se.putString("BIRTHDAY", null);
			se.commit();
			Toast.makeText(activity, "用户登出成功", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Logged in means a stored, non-empty EMAIL. Both a missing key and "" give false.
	 */
	public static boolean isLogin(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(
				"USER", 0);
		String email = settings.getString("EMAIL", null);
		if (email != null && email.length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 重新登录，刷新数据的地方
	 */

	public void loginForRefresh(Activity activity) {
		SharedPreferences setting = activity.getSharedPreferences(
				"USER", 0);
		// Missing keys default to "", so with nothing stored doLogin is called with empty
		// credentials.
		email = setting.getString("EMAIL", "");
		password = setting.getString("PASSWORD", "");
		Logger.d("password loaded");
		MapEntity userEntity = BBPWebServiceWrapper.doLogin(email, password);
		// If doLogin returns null, getLoginInfo catches the resulting exception and leaves the
		// fields unchanged. setLoginInfo then rewrites the previous values.
		getLoginInfo(userEntity);
		setLoginInfo(activity);
	}

	//判断是否更新用户信息
	private void userNeedUpdate(Activity activity, Handler handler) {
		SharedPreferences preferences = activity.getSharedPreferences(
				"USER", 0);
		// Any value other than "0" means local user edits are waiting to be uploaded.
		String needUpdate = preferences.getString("STR_NEEDUPDATE", "0");
		if (!needUpdate.equals("0")) {
			nicename = preferences.getString("STRING_USERNAME", "");
			sex = preferences.getString("SEX", "1");
			mobile = preferences.getString("MOBILE", "");
			avatar_url = (preferences.getString("AVATAR_URL",""));
			// Falls back to the current field value, such as the one from the latest getLoginInfo,
			// rather than to a constant.
			city_id = preferences.getString("CITY_ID", city_id);
			province_id = preferences.getString("PROVINCE_ID", province_id);
			File file = null;
			// An empty path sends no avatar file (null).
			if (avatar_url != null && avatar_url.length() > 0) {
				file = new File(avatar_url);
			}
			boolean isUpdateInfo = BBPWebServiceWrapper.userInfo(email, s_key1,s_key2, nicename, sex, mobile, city_id,province_id, file);
			// The flag is cleared only when the server confirms the update, so a failed upload is
			// retried at the next login or registration.
			if (isUpdateInfo) {
				SharedPreferences.Editor se = preferences.edit();
				se.putString("STR_NEEDUPDATE", "0");
				se.commit();
				handler.sendMessage(handler.obtainMessage(4));
			}
		}
	}

	//判断是否更新宝宝信息
	private void babyNeedUpdate(Activity activity, Handler handler) {
		SharedPreferences preferences = activity.getSharedPreferences(
				"USER", 0);
		String b_needUpdate = preferences.getString("STR_B_NEEDUPDATE", "0");
		Logger.d("b_needUpdate:" + b_needUpdate);
		// Same scheme as userNeedUpdate, using the baby keys and STR_B_NEEDUPDATE. Success posts
		// code 5.
		if (!b_needUpdate.equals("0")) {
			baby_id = preferences.getString("BABY_ID", baby_id);
			b_nicename = preferences.getString("B_NICENAME", "");
			b_sex = preferences.getString("B_SEX", "1");
			birthday = preferences.getString("BIRTHDAY", "");
			b_avatar_url = preferences.getString("B_AVATAR_URL", "");
			File file1 = null;
			if (b_avatar_url != null && b_avatar_url.length() > 0) {
				file1 = new File(b_avatar_url);
			}
			boolean isUpdateInfo = BBPWebServiceWrapper.babyInfo(baby_id, email,s_key1, s_key2, b_nicename, b_sex, birthday, file1);
			Logger.d("isUpdateInfo:" + isUpdateInfo);
			if (isUpdateInfo) {
				SharedPreferences.Editor se = preferences.edit();
				se.putString("STR_B_NEEDUPDATE", "0");
				se.commit();
				handler.sendMessage(handler.obtainMessage(5));
			}
		}
	}

	public void getLoginInfo(MapEntity resultEntity) {
		try {
			MapEntity UserEntity = resultEntity
					.getMapEntity(BBPWebService.EUM_USER);
			if (UserEntity != null) {
				nicename = UserEntity.getString(BBPWebService.EUM_NICENAME);
				email = UserEntity.getString(BBPWebService.EUM_EMAIL);
				avatar_url = UserEntity
						.getString(BBPWebService.EUM_AVATAR_URL);
				sex = UserEntity.getString(BBPWebService.EUM_SEX);
				mobile = UserEntity.getString(BBPWebService.EUM_MOBILE);
				s_key1 = UserEntity.getString(BBPWebService.EUM_S_KEY1);
				s_key2 = UserEntity.getString(BBPWebService.EUM_S_KEY2);
				city_id = UserEntity.getString(BBPWebService.EUM_CITY_ID);
				province_id = UserEntity
						.getString(BBPWebService.EUM_PROVINCE_ID);
				// 取宝宝的数据
				MapEntity BabyEntity = resultEntity
						.getMapEntity(BBPWebService.EUM_USERBABY);
				baby_id = BabyEntity.getString(BBPWebService.EUM_BABY_ID);
				b_nicename = BabyEntity
						.getString(BBPWebService.EUM_B_NICENAME);
				b_avatar_url = BabyEntity
						.getString(BBPWebService.EUM_B_AVATAR_URL);
				b_sex = BabyEntity.getString(BBPWebService.EUM_B_SEX);
				birthday = BabyEntity.getString(BBPWebService.EUM_BIRTHDAY);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every field is written, and a null field removes its key. commit writes synchronously before
	 * returning.
	 */
	public void setLoginInfo(Activity activity) {
		SharedPreferences setting = activity.getSharedPreferences(
				"USER", 0);
		SharedPreferences.Editor se = setting.edit();
		se.putString("STRING_USERNAME", nicename);
		se.putString("EMAIL", email);
		se.putString("PASSWORD", password);
		se.putString("AVATAR_URL", avatar_url);
		se.putString("SEX", sex);
		se.putString("MOBILE", mobile);
		se.putString("S_KEY1", s_key1);
		se.putString("S_KEY2", s_key2);
		se.putString("CITY_ID", city_id);
		se.putString("PROVINCE_ID", province_id);
		se.putString("BABY_ID", baby_id);
		se.putString("B_NICENAME", b_nicename);
		se.putString("B_AVATAR_URL", b_avatar_url);
		se.putString("B_SEX", b_sex);
		se.putString("BIRTHDAY", birthday);
		se.commit();
	}
}
