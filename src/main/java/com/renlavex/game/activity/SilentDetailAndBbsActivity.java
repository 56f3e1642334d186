/*
 * Shows one article with its paged replies, and lets the user save the article locally, share it,
 * add a like or open comment screens. onCreate reads the article from the Intent, starts a
 * background fetch of the first reply page and shows a progress dialog. The fetch posts message 1
 * to handler, which builds the adapter, adds the footer and registers scrolling. Scrolling the
 * footer into view calls loadData, which fetches the next page by the last comment id and posts
 * message 0 to append it. list_all (raw entities) and list_map (row maps) grow together and are
 * both read by reply index. The collected state lives in shoucang and a local database row.
 */
package com.renlavex.game.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallenix.views.webimage.WebImageEventHandler;
import com.tallenix.views.webimage.WebImageView;
import com.renlavex.game.data.GRWDb;
import com.renlavex.game.data.GRWDbAdapter;
import com.renlavex.game.entity.Base;
import com.renlavex.game.entity.CustomProgressDialog;
import com.renlavex.game.entity.DPIUtil;
import com.renlavex.game.entity.JsonObj;
import com.renlavex.game.entity.MapEntity;
import com.renlavex.game.util.AsyncImageLoader;
import com.renlavex.game.util.AsyncLoacalImageLoader;
import com.renlavex.game.util.CommonDialog;
import com.renlavex.game.util.CommonUtil;
import com.renlavex.game.util.Logger;
import com.renlavex.game.util.SDCardSizeUtil;
import com.renlavex.game.util.ToastUtil;
import com.renlavex.game.web.BBPWebService;
import com.renlavex.game.web.BBPWebServiceWrapper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.api.sns.UMSnsService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SilentDetailAndBbsActivity extends UmengActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {

	private final static String TAG = "SilentDetailAndBbsActivity";
	private Context context;
	private int pos;
	/**
	 * Total reply count of the article as text; it is parsed on every scroll to decide when the
	 * footer is removed and when the end-of-replies toast shows.
	 */
	private String str_comment = "0"; // 上一页共有多少个回复
	private Button btn_detail_load, btn_detail_comment, btn_detail_jiayi,
			btn_detail_share;
	private PopupWindow share_pop;
	private ListView listView;
	/**
	 * Set once in onCreate in the order age group, content, tips, picture url; getView reads it by
	 * these indexes.
	 */
	private String[] posIValue;
	/**
	 * Index of the last visible list row, including the footer, as computed in onScroll.
	 */
	private int lastVisibleIndex;
	/**
	 * First reply page from getNewsDetailList; row 0 reads its like and comment totals from entry
	 * 0, and a null value means the fetch returned nothing.
	 */
	private ArrayList<MapEntity> arr_artical = new ArrayList<MapEntity>();
	private MyAdapter adapter;
	private View moreView;
	private ProgressBar pg;
	private TextView txt;
	private Handler handler1;
	private String headTitle, articalId;
	/**
	 * Raw reply entities of every page loaded so far, in display order; entry i backs list row i +
	 * 1.
	 */
	private ArrayList<MapEntity> list_all = new ArrayList<MapEntity>();
	private TextView txtHeadTitle;
	private View view;
	/**
	 * Row maps built by initValue, kept index-aligned with list_all.
	 */
	private List<Map<String, Object>> list_map = new ArrayList<Map<String, Object>>();
	private ImageButton img_btn_sina, img_btn_tengxun, img_btn_renren,
			img_btn_login_out;
	private final int pageType = 0;
	/**
	 * Paging cursor: the comment id of the last loaded reply, sent as the start point for the next
	 * page.
	 */
	private String str_id = "";
	private String url, tipsContent, content, ageGroup;
	/**
	 * Counts onResume calls and the first-page reuse; loadData reuses arr_artical only while it is
	 * 0.
	 */
	private int num = 0;
	private int com_2 = 0;
	/**
	 * Allows one delayed page load at a time; cleared when a load is queued and set again when a
	 * page arrives or the footer is removed.
	 */
	private boolean flag = true;
	private int pageSize;
	/**
	 * Makes the end-of-replies toast show at most once.
	 */
	private int bl_i = 0;
	private GRWDbAdapter grwadapter;
	private String path = Environment.getExternalStorageDirectory()
			+ "/myGameImg/";
	/**
	 * Encoded picture bytes passed to the share calls; stays null when no bitmap could be decoded.
	 */
	private byte[] picture;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	public boolean shoucang = false;// 用于记录是否以收藏
	/**
	 * Non-zero once this article has had a saved row, from getId or a save; onDestroy needs that
	 * to delete the picture after an un-collect.
	 */
	private int adjustDelete = 0;// 用于记录是否启动过数据库操作
	private boolean exist;
	/**
	 * Picture path of a removed row, set only by the removal branch of getDbValue and used by
	 * onDestroy.
	 */
	private String picName = null;// 下载图片的名称
	private List<String> allId = new ArrayList<String>();// 存储所有id号
	private List<String> listTitle = new ArrayList<String>();
	private AsyncLoacalImageLoader asynImageLoader = new AsyncLoacalImageLoader();
	private CustomProgressDialog progressDialog = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.silent_detail_and_bbs);
		// 创建popwindow实例
		initPopupWindow();
		context = this;
		grwadapter = new GRWDbAdapter(context);
		grwadapter.open1();
		listView = (ListView) findViewById(R.id.list);
		moreView = getLayoutInflater().inflate(R.layout.pull, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		txt = (TextView) moreView.findViewById(R.id.txt_pull);

		handler1 = new Handler();
		txtHeadTitle = (TextView) findViewById(R.id.txt_head_title);
		btn_detail_load = (Button) findViewById(R.id.btn_detail_load);
		btn_detail_comment = (Button) findViewById(R.id.btn_detail_comment);
		btn_detail_jiayi = (Button) findViewById(R.id.btn_detail_jiayi);
		btn_detail_share = (Button) findViewById(R.id.btn_detail_share);
		img_btn_sina = (ImageButton) view.findViewById(R.id.img_btn_sina);
		img_btn_tengxun = (ImageButton) view.findViewById(R.id.img_btn_tengxun);
		img_btn_renren = (ImageButton) view.findViewById(R.id.img_btn_renren);
		img_btn_login_out = (ImageButton) view
				.findViewById(R.id.img_btn_login_out);
		Intent intent = getIntent();
		ageGroup = intent.getExtras().getString("ageGroup");
		content = intent.getExtras().getString("content").trim();
		tipsContent = intent.getExtras().getString("tips").trim();
		url = intent.getExtras().getString("pic_url");
		headTitle = intent.getExtras().getString("head_title");
		exist = intent.getExtras().getBoolean("exist");
		System.out.println("url: " + url);
		System.out.println("url.length(): " + (url == null ? 0 : url.length()));
		// exist marks a url that points to a saved local file rather than a web address.
		if (exist) {
			System.out.println("SilentDetailAndBbsActivity  url:" + url);
			Bitmap bmp = asynImageLoader.loadImageFromLocal(url);
			if (bmp != null && !bmp.equals("")) {
				picture = CommonUtil.getBitmapByte(bmp);
			}
			// A path that splits on slashes into four or fewer pieces is treated as having no
			// picture, so row 0 then draws the placeholder image.
			if (url.split("/").length <= 4) {
				url = null;
			}
		} else {
			if (url != null && !url.trim().equals("")) {
				picture = CommonUtil.getBitmapByte(CommonUtil
						.getURLBitmap(url));
			} else {
				url = null;
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.no_picture);
				if (bmp != null && !bmp.equals("")) {
					picture = CommonUtil.getBitmapByte(bmp);
				}
			}
		}

		// articalId stays null when offline; the first-page fetch still starts with it.
		if (isConnectInternet()) {
			articalId = intent.getExtras().getInt("artical_id") + "";
		}

		txtHeadTitle.setText(headTitle);

		// 查询标题是否在数据库中存在并返回表中位置
		getId();

		posIValue = new String[] { ageGroup, content, tipsContent, url };
		// 请求第一页数据
		new Thread(new Runnable() {

			public void run() {
				getNewsDetailList(articalId);
			}
		}).start();

		// 设置按钮监听
		btn_detail_load.setOnClickListener(this);
		btn_detail_comment.setOnClickListener(this);
		btn_detail_jiayi.setOnClickListener(this);
		btn_detail_share.setOnClickListener(this);
		img_btn_sina.setOnClickListener(this);
		img_btn_tengxun.setOnClickListener(this);
		img_btn_renren.setOnClickListener(this);
		img_btn_login_out.setOnClickListener(this);
		// Dismissed by handler case 1 once the first page has been applied.
		startProgressDialog();
		// 如果没有网络，则显示基本上的数据
		if (!isConnectInternet()) {
			adapter = new MyAdapter(context);
			listView.setAdapter(adapter);
		}

	}

	/**
	 * 通过id获取指定帖子第一页的数据
	 * 
	 * @param articalId
	 *            id
	 */
	private void getNewsDetailList(String articalId) {
		// Cursor "0" asks for the first page; the result is kept in the field so handler case 1
		// can read it on the UI thread.
		arr_artical = BBPWebServiceWrapper
				.getArticalComment(articalId, "0");
		Message mes = handler.obtainMessage(1);
		handler.sendMessage(mes);
	}

	/**
	 * 查询是否已经收藏过并返回其id
	 * 
	 * @return 收藏记录的id，未收藏时为0
	 */
	private int getId() {
		int id_ = 0;
		allId.clear();
		listTitle.clear();
		// getId rebuilds the id and title lists each time, so a save or delete made since the last
		// call is seen.
		allId = grwadapter.queryLocalId();
		if (allId != null && !allId.equals("")) {
			for (int i = 0; i < allId.size(); i++) {
				String name = grwadapter.queryTitle(allId.get(i));
				listTitle.add(name);
			}
			// 判断标题是否在数据库中存在，若存在则返回其位置和true
			boolean bol = (Boolean) CommonUtil.existsJava(listTitle, headTitle)[1];
			if (bol) {
				int count = (Integer) CommonUtil.existsJava(listTitle, headTitle)[0];
				id_ = Integer.valueOf(allId.get(count));
				shoucang = true;
				btn_detail_load.setBackgroundResource(R.drawable.already_store_up);
				// Records that a saved row existed so a later un-collect lets onDestroy delete its
				// picture.
				adjustDelete++;
			} else {
				btn_detail_load.setBackgroundResource(R.drawable.store_up);
			}
		}
		return id_;
	}

	private void loadData() {
		new Thread(new Runnable() {

			public void run() {
				// The first branch reuses the page already fetched in onCreate. onResume
				// increments num, so after any resume the next-page branch runs instead. Either
				// branch hands its page to handler case 0, which adds it to the lists on the UI
				// thread.
				if (num == 0) {
					Message mes = handler.obtainMessage(0, arr_artical);
					handler.sendMessage(mes);
					num++;
					// 加载动态下一页数据开始
				} else {
					try {
						ArrayList<MapEntity> arr_artical = new ArrayList<MapEntity>();
						// Asks for the page after the last loaded reply using the str_id cursor,
						// then moves the cursor to this page's last comment id. An empty page
						// throws at the get and is caught, so nothing is posted.
						arr_artical = Base.getArticalComment(articalId, str_id);
						// pageSize feeds the adapter count step in handler case 0.
						pageSize = arr_artical.size();
						str_id = arr_artical.get(arr_artical.size() - 1)
								.getString(BBPWebService.EUM_COMMENT_ID);
						Message mes = handler.obtainMessage(0, arr_artical);
						handler.sendMessage(mes);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 加载动态下一页数据结束
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 1 and 2 close this screen and open a fresh copy with the same extras, so
		// the new instance fetches the replies again from the first page.
		switch (resultCode) {
		case 1:
		case 2:
			finish();
			com_2++;
			getIntentValue();

			break;

		default:
			break;
		}

	}

	// 传值方法
	private void getIntentValue() {
		Intent intent = new Intent(this, SilentDetailAndBbsActivity.class);
		intent.putExtra("ageGroup", ageGroup);
		intent.putExtra("content", content);
		intent.putExtra("tips", tipsContent);
		intent.putExtra("pic_url", url);
		intent.putExtra("head_title", headTitle);
		// Sent as an int because onCreate reads artical_id with getInt. exist is not put, so the
		// new copy reads it as false and treats url as a web address.
		intent.putExtra("artical_id", Integer.valueOf(articalId));
		startActivity(intent);

	}

	protected void onResume() {
		super.onResume();
		Log.d("SilentDetailAndBbsActivity", "SilentDetailAndBbsActivity  onResume()");
		num++;
	}

	protected void onDestroy() {
		super.onDestroy();
		// 当在收藏界面点击的话会进入此代码
		if (adjustDelete > 0 && !shoucang) {
			Log.d("SilentDetailAndBbsActivity", "onDestroy() picName: " + picName);
			if (picName != null) {
				CommonUtil.deleteFolderFile(picName);
			}
		}
		// Closes the database opened by open1 in onCreate.
		grwadapter.close();
		Logger.d("SilentDetailAndBbsActivity---**onDestroy**++++---");
	}

	// 收藏获取数据库保存数据
	public void getDbValue() {
		Log.d("SilentDetailAndBbsActivity", "getDbValue() shoucang: " + shoucang);
		if (shoucang) {
			// Nothing is saved and the button is left unchanged when there is not enough free
			// space; a toast is shown instead.
			if (SDCardSizeUtil.isAvaiableSpace(1)) {
				adjustDelete++;// 开启数据库操作
				// 查询内存卡中是否有
				final File f = new File(path);
				if (!f.exists()) {
					f.mkdir();
				}
				Log.d("SilentDetailAndBbsActivity", "url: " + url);
				// This local shadows the field, so a save never changes the picName that onDestroy
				// reads.
				String picName = "";
				if (url != null && !url.trim().equals("")) {
					// The file name is the last url segment: for a url ending in "/img/a1.jpg" the
					// picture is saved as path + "a1.jpg".
					String[] spiltUrl = url.split("/");
					final String PhotoName = path
							+ spiltUrl[spiltUrl.length - 1];
					picName = PhotoName;
					// The download runs on its own thread while the row below is inserted at once,
					// so the row can exist before its file is written.
					new Thread(new Runnable() {

						public void run() {
							if (url != null && !url.equals("")) {
								Log.d("SilentDetailAndBbsActivity", "PhotoName: " + PhotoName);
								// 下载图片
								getConnction(url, path, PhotoName);
							}
						}
					}).start();
				}
				btn_detail_load.setBackgroundResource(R.drawable.already_store_up);
				GRWDb grw = new GRWDb();
				grw.title = headTitle;
				grw.path = picName;
				grw.agegroup = ageGroup;
				grw.content = content;
				grw.tipscontent = tipsContent;
				grw.articalid = articalId;
				MobclickAgent.onEvent(context, "CollectAnArtical", headTitle);
				grwadapter.insert(grw);
			} else {
				Toast.makeText(context, "存储空间不足", Toast.LENGTH_SHORT).show();
			}
		} else {
			// getId sets shoucang back to true and bumps adjustDelete when the row is found, so
			// the reset to false below must come after it.
			int id_I = getId();
			Log.d("SilentDetailAndBbsActivity", "id_:" + id_I);
			if (id_I > 0) {
				// The stored picture path is read before the row is deleted so onDestroy can
				// remove the file.
				picName = grwadapter.queryPath(id_I + "");
				grwadapter.deleteOneDate(id_I);
				btn_detail_load.setBackgroundResource(R.drawable.store_up);
				shoucang = false;
			}
		}
	}

	/**
	 * bl tells the comment screen which item was tapped: 1 reply avatar, 2 reply row, 3 expert
	 * avatar, 4 expert block. Request code 1 brings the result back through onActivityResult.
	 */
	private void getIntentInfo(int bl, String userName, String email) {
		try {
			Intent intent = new Intent(this, SilentCommentActivity.class);
			intent.putExtra("user_name", userName);
			intent.putExtra("foren_title", ""
					+ getString(R.string.foren_title_reply));
			intent.putExtra("flag", true);
			intent.putExtra("bool", bl);
			intent.putExtra("artical_id", articalId);
			intent.putExtra("email", email);
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 根据屏幕长度来获取剪切的图片 参数为图片和图片的宽高
	private static Bitmap getScreenshots(Bitmap bp, int x, int y) {
		int m = y / 3 - x * 3 / 8;
		int n = x * 3 / 4;
		Log.d("111", "m---->>" + m);
		Log.d("111", "n---->>" + n);
		int hight = m + n;
		// 截取图片从图片高度的1/3到 根据公式算出的n
		Bitmap bmp = Bitmap.createBitmap(bp, 0, m, x, hight);
		return bmp;
	}

	// 根据数值改变listview的内容
	private void chageListView(ArrayList<MapEntity> array) {
		// Appends the new page's maps to list_map; the caller adds the same entities to list_all
		// first so both lists stay aligned.
		List<Map<String, Object>> data = initValue(array);
		for (Map<String, Object> map : data) {
			list_map.add(map);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_btn_sina:
			String sWordsina = wordLimit();
			// Sends the picture when bytes exist, otherwise text only; each share case then closes
			// the popup.
			if (picture != null && !picture.equals("")) {
				UMSnsService.shareToSina(this, picture, sWordsina, null);
			} else {
				UMSnsService.shareToSina(this, sWordsina, null);
			}
			share_pop.dismiss();
			break;
		case R.id.img_btn_tengxun:
			String sWordtengxun = wordLimit();
			if (picture != null && !picture.equals("")) {
				UMSnsService.shareToTenc(this, picture, sWordtengxun, null);
			} else {
				UMSnsService.shareToTenc(this, sWordtengxun, null);
			}
			share_pop.dismiss();
			break;
		case R.id.img_btn_renren:
			String sWordrenren = wordLimit();
			if (picture != null && !picture.equals("")) {
				UMSnsService.shareToRenr(this, picture, sWordrenren, null);
			} else {
				UMSnsService.shareToRenr(this, sWordrenren, null);
			}
			share_pop.dismiss();
			break;
		case R.id.img_btn_login_out:
			// 解除三方账号的绑定
			UMSnsService.writeOffAccount(this, UMSnsService.SHARE_TO.SINA);
			UMSnsService.writeOffAccount(this, UMSnsService.SHARE_TO.TENC);
			UMSnsService.writeOffAccount(this, UMSnsService.SHARE_TO.RENR);
			share_pop.dismiss();
			break;
		case R.id.btn_detail_load:
			// Flips the collected state before getDbValue reads it.
			shoucang = shoucang == true ? false : true;// 切换收藏状态
			getDbValue();
			Log.d("SilentDetailAndBbsActivity", "shoucang: " + shoucang);
			break;
		case R.id.btn_detail_comment:
			// 传递标题和帖子id到评论页面
			Intent intent_comment = new Intent(this, SilentCommentActivity.class);
			intent_comment.putExtra("foren_comment_title", ""
					+ getString(R.string.foren_title_comment));
			intent_comment.putExtra("artical_id", articalId);
			// Request code 2; a result code of 1 or 2 from this screen reloads the article.
			startActivityForResult(intent_comment, 2);
			break;
		case R.id.btn_detail_jiayi:
			SharedPreferences preferences = getSharedPreferences("USER",
					Context.MODE_PRIVATE);
			String userEmail = preferences.getString("EMAIL", null);
			// With no stored email the user is sent to log in and no like is posted.
			if (userEmail == null) {
				Toast.makeText(SilentDetailAndBbsActivity.this, "请先登录", Toast.LENGTH_LONG).show();
				CommonDialog cd = new CommonDialog();
				cd.login(SilentDetailAndBbsActivity.this);
				return;
			}
			String userKey1 = preferences.getString("S_KEY1", null);
			String userKey2 = preferences.getString("S_KEY2", null);
			// A null reply is treated as success; any other value shows no message.
			String str = Base.doCommentByArticalID(userEmail, userKey1, userKey2, articalId);
			if (str == null) {
				Toast.makeText(context, "加一成功", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_detail_share:
			if(isConnectInternet()){
				if (share_pop.isShowing()) {// 在已经显示的情况下点击则隐藏
					share_pop.dismiss();
				} else {
					share_pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
			}else{
				Toast.makeText(this, "没有网络，请连接网络后再试", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Keeps share text short: content longer than 130 characters is cut to its first 100 plus
	 * "...", so a 150 character text gives 103 characters before the newline. Content of 130 or
	 * fewer is sent whole. A fixed short link is appended in both cases.
	 */
	private String wordLimit() {
		String ss;
		if (content.length() > 130) {
			ss = content.substring(0, 100) + "..." + "\n"
					+ "http://t.cn/zOgSJP3";
		} else {
			ss = content + "\n" + "http://t.cn/zOgSJP3";
		}
		return ss;
	}

	// 初始化窗口
	private void initPopupWindow() {
		// 用来装载我们的菜单View
		view = getLayoutInflater().inflate(R.layout.pop_share, null);
		// 定义的PopupWindow实例
		share_pop = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		share_pop.setAnimationStyle(R.style.wheel_anim);
		// PopupWindow only reacts to outside touches when it has a background drawable, which is
		// set below.
		share_pop.setOutsideTouchable(true);
		share_pop.setFocusable(false);
		ColorDrawable dw = new ColorDrawable(
				android.graphics.Color.DKGRAY);
		share_pop.setBackgroundDrawable(dw);
		share_pop.update();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKey;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 调用SharedPreferences接口对象,记录数据
			SharedPreferences setting = getSharedPreferences("news_" + pos, MODE_PRIVATE);

			// 调用接口获取Editor对象实例
			SharedPreferences.Editor se = setting.edit();
			se.commit();
			isKey = true;
			// Returning true consumes the back key after finishing, so the default handling does
			// not also run.
			finish();
		} else {
			isKey = super.onKeyDown(keyCode, event);
		}
		return isKey;
	}

	/**
	 * Registered only in handler case 1, after adapter exists. Row indexes run 0 to getCount() - 1
	 * and the footer sits at getCount(), so the test means the footer is visible.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部时显示加载提示并延迟加载下一页
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount()) {
			pg.setVisibility(View.VISIBLE);
			txt.setVisibility(View.VISIBLE);
			// The load starts two seconds later; the flag check stops repeated scroll stops from
			// queuing a second load before a page arrives.
			handler1.postDelayed(new Runnable() {

				public void run() {
					if (flag) {
						loadData();
						flag = false;
					}
				}
			}, 2000);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		// 最后一项是moreView
		if (totalItemCount == (Integer.valueOf(str_comment).intValue() + 2)) {
			listView.removeFooterView(moreView);
			pg.setVisibility(View.GONE);
			txt.setVisibility(View.GONE);
			flag = true;
		}
		// Row 0 is the article, so index equal to the comment total is the last reply, for example
		// row 25 of 25 comments.
		if (lastVisibleIndex == Integer.valueOf(str_comment).intValue()
				&& bl_i == 0) {// 当listview滚到最后则显示此提示
			if (isConnectInternet() && arr_artical != null) {
				ToastUtil.showMessage(this, "回帖已经获取到最后");
				bl_i++;
			}

		}
	}

	// 设置listView显示数据
	class MyAdapter extends BaseAdapter {
		// 定义Context
		private Context mContext;
		// LayoutInflater可以将我们的布局文件转化成对应的View对象
		private LayoutInflater mInflater;
		private int count = list_map.size() + 1;

		public MyAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		// 获取项数
		public int getCount() {
			// Offline only the article row is counted; online it is one article row plus one row
			// per loaded reply.
			return isConnectInternet() ? (list_map.size() + 1) : 1;
		}

		@Override
		// 获取当前对象
		public Object getItem(int position) {
			return list_map.get(position);

		}

		@Override
		// 获取当前项的id
		public long getItemId(int position) {
			return position;
		}

		@Override
		// 获取当前position 的view 对象
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// 代表每一项的Item
			final ViewHoler holder;
			// New rows are inflated once and their child views cached in the tag; recycled rows
			// reuse them.
			if (convertView == null) {
				holder = new ViewHoler();

				// 通过父布局的嵌套获得子布局的布局文件，及其中的子控件
				convertView = mInflater.inflate(
						R.layout.silent_detail_and_bbs_item, null);
				holder.txtLikeNum = (TextView) convertView
						.findViewById(R.id.txt_jiayi);
				holder.txtCommentNum = (TextView) convertView
						.findViewById(R.id.txt_comment);
				holder.relative = (RelativeLayout) convertView
						.findViewById(R.id.detail_and_bbs_relative);
				holder.imgDetail = (WebImageView) convertView
						.findViewById(R.id.img_detail);
				holder.txtAgeGroup = (TextView) convertView
						.findViewById(R.id.txt_age_group);
				holder.txtContent = (TextView) convertView
						.findViewById(R.id.txt_content);
				holder.txtTips = (TextView) convertView
						.findViewById(R.id.txt_tips);

				// 图片下载完成后按屏幕宽度缩放
				WebImageEventHandler mWebImageEventHandler = new WebImageEventHandler() {
					// Scales the fetched picture to the screen width with a 320 to 210 ratio: a
					// 480 pixel wide screen gives height 315.
					public void handleFetchedImage(Bitmap bitmap) {
						if (bitmap != null) {
							int x = bitmap.getWidth();
							int y = bitmap.getHeight();

							// 获取屏幕的宽度
							int width = CommonUtil.screenWidth(context);
							if (x == 640 && y >= 720) {
								getScreenshots(bitmap, x, y);
							}
							// hight 为一个值，width 为一个值 比例为320*210
							int hight = (int) ((width / 320f) * 210);
							// width 为动态获取的屏幕的宽度 hight 为根据动态获取的宽度算出的则比例
							Bitmap bmp = CommonUtil.createBitmapBySize(bitmap,
									width, hight);
							holder.imgDetail.setImageBitmap(bmp);
						}
					}

					public void handleFetchImageFailure() {
					}
				};
				// The scaling handler is attached only when there is a picture url, and only when
				// the row is first inflated.
				if (posIValue[3] != null && !posIValue[3].trim().equals("")) {
					holder.imgDetail.addWebImageEventHandler(mWebImageEventHandler);
				}
				
				
				holder.txt_name = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.txt_time = (TextView) convertView
						.findViewById(R.id.txt_time);
				holder.txt_content_comment = (TextView) convertView
						.findViewById(R.id.txt_content_comment);
				holder.img_pic = (ImageView) convertView
						.findViewById(R.id.img_pic);
				holder.txt_zhuanjia_name = (TextView) convertView
						.findViewById(R.id.txt_zhuanjia_name);
				holder.txt_zhuanjia_time = (TextView) convertView
						.findViewById(R.id.txt_zhuanjia_time);
				holder.txt_zhuanjia_content = (TextView) convertView
						.findViewById(R.id.txt_zhuanjia_content);
				holder.img_zhuanjia_pic = (ImageView) convertView
						.findViewById(R.id.img_zhuanjia_pic);
				holder.lin_layout = (LinearLayout) convertView
						.findViewById(R.id.lin_layout);
				holder.linear_layout_zhuanjia = (LinearLayout) convertView
						.findViewById(R.id.linear_layout_zhuanjia);
				// 将holder与convertView绑定在一起
				convertView.setTag(holder);

			} else {
				// 若convertView不为空，则由其tag获得其中存储的ViewHolder对象
				holder = (ViewHoler) convertView.getTag();
				holder.imgDetail.setImageMatrix(null);

			}

			// Row 0 is the article itself. Row n >= 1 shows reply n - 1 from list_map and list_all.
			if (position == 0) {
				try {
					// A null first page shows zero likes and comments.
					if (arr_artical == null) {
						holder.txtLikeNum.setText("0");
						holder.txtCommentNum.setText("0");
					} else {
						String likeNum = arr_artical.get(0)
								.getString(BBPWebService.EUM_LIKE_NUMBER);
						String commentNum = arr_artical.get(0).getString(
								BBPWebService.EUM_COMMENT_NUMBER);
						holder.txtLikeNum.setText(likeNum);
						holder.txtCommentNum.setText(commentNum);
					}

					holder.relative.setVisibility(View.VISIBLE);
					holder.lin_layout.setVisibility(View.GONE);
					holder.txtAgeGroup.setText(posIValue[0] + "个月");
					holder.txtContent.setText(posIValue[1]);
					holder.txtTips.setText(posIValue[2]);
					System.out.println("url: " + url);
					System.out.println("posIValue[3] : " + posIValue[3]);
					// A web url loads into the image view; otherwise the placeholder drawable is
					// cropped and scaled the same way as a fetched picture.
					if (url != null && !url.trim().equals("")) {
						holder.imgDetail.setImageURL(posIValue[3]);
					} else {
						Resources res = getResources();
						Bitmap bmp = BitmapFactory.decodeResource(res,
								R.drawable.no_picture);
						int x = bmp.getWidth();
						int y = bmp.getHeight();

						// 获取屏幕的宽度
						int width = CommonUtil.screenWidth(context);
						if (x == 640) {
							bmp = getScreenshots(bmp, x, y);
						}
						// hight 为一个值，width 为一个值 比例为320*210
						int hight = (int) ((width / 320f) * 210);
						// width 为动态获取的屏幕的宽度 hight 为根据动态获取的宽度算出的则比例
						bmp = CommonUtil.createBitmapBySize(bmp, width,
								hight);
						holder.imgDetail.setImageBitmap(bmp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Row n >= 1 reads entry n - 1 of list_map and list_all, so both must hold the
				// same replies in the same order.
				holder.relative.setVisibility(View.GONE);
				holder.lin_layout.setVisibility(View.VISIBLE);
				try {
					holder.lin_layout.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							try {
								String userName = list_map
										.get(position - 1)
										.get("txt_name").toString();
								String email = list_all.get(
										position - 1).getString(BBPWebService.EUM_EMAIL);
								getIntentInfo(2, userName, email);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					// The loader returns a cached drawable at once or null, and with null the
					// callback sets the image when it is ready.
					Drawable cachedImage = asyncImageLoader
							.loadDrawable(
									"http://api.forum-host.example/"
											+ list_map.get(position - 1)
													.get("img_pic").toString(),
									holder.img_pic,
									new AsyncImageLoader.ImageCallback() {
										public void imageLoaded(
												Drawable imageDrawable,
												ImageView imageView,
												String imageUrl) {
											imageView
													.setImageDrawable(imageDrawable);
										}
									});
					if (cachedImage != null)
						holder.img_pic.setImageDrawable(cachedImage);
					// 头像事件
					holder.img_pic.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							try {
								String userName = list_map
										.get(position - 1)
										.get("txt_name").toString();
								String email = list_all.get(
										position - 1).getString(BBPWebService.EUM_EMAIL);
								getIntentInfo(1, userName, email);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					holder.txt_time.setText(list_map.get(position - 1)
							.get("txt_time").toString());
					String txt_name = list_map.get(position - 1)
							.get("txt_name").toString();
					// Names longer than 8 characters keep their first 7 plus "...": a 10 character
					// name shows 7 characters and the dots.
					if (txt_name.length() > 8) {
						holder.txt_name.setText(txt_name.subSequence(0, 7)
								+ "...");
					} else {
						holder.txt_name.setText(txt_name);
					}

					String content = CommonUtil.ToDBC(list_all.get(
							position - 1).getString(BBPWebService.EUM_COMMENT));
					Log.d(TAG, "content->" + content);
					holder.txt_content_comment.setText(content);
					int count_data = Integer.valueOf(list_all.get(
							position - 1).getString(BBPWebService.EUM_REPLY_FLAG));
					// Reply flag 1 means the reply carries an expert answer, which is shown in its
					// own tinted block; the else branch resets both so a recycled row keeps
					// neither.
					if (count_data == 1) {
						holder.lin_layout.setBackgroundColor(Color
								.parseColor("#FFFDF3"));
						holder.linear_layout_zhuanjia
								.setVisibility(View.VISIBLE);
						holder.linear_layout_zhuanjia
								.setOnClickListener(new View.OnClickListener() {

									public void onClick(View v) {
										try {
											String userName = list_map
													.get(
															position - 1)
													.get("zj_name").toString();
											String email = list_all
													.get(
															position - 1)
													.getString(JsonObj.EUM_PROEMAIL);
											getIntentInfo(4, userName, email);
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								});
						holder.txt_zhuanjia_name.setText(list_map.get(
								position - 1).get("zj_name").toString());
						String comment = CommonUtil
								.ToDBC(list_map.get(position - 1)
										.get("zj_comment").toString());
						holder.txt_zhuanjia_content.setText(comment);
						holder.txt_zhuanjia_time.setText(list_map.get(
								position - 1).get("zj_time").toString());
						Bitmap zh_bm = CommonUtil
								.getURLBitmap("http://api.forum-host.example/"
										+ list_map.get(position - 1)
												.get("zj_pic").toString());
						holder.img_zhuanjia_pic.setImageBitmap(zh_bm);
						holder.img_zhuanjia_pic
								.setOnClickListener(new View.OnClickListener() {

									public void onClick(View v) {
										try {
											String userName = list_map
													.get(
															position - 1)
													.get("zj_name").toString();
											String email = list_all
													.get(
															position - 1)
													.getString(JsonObj.EUM_PROEMAIL);
											getIntentInfo(3, userName, email);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					} else {
						holder.lin_layout.setBackgroundColor(Color
								.parseColor("#00000000"));
						holder.linear_layout_zhuanjia.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}

	/**
	 * 存放控件
	 * 
	 */
	public final class ViewHoler {

		private WebImageView imgDetail;
		private TextView txtAgeGroup;
		private TextView txtContent;
		private TextView txtTips;
		private TextView txtLikeNum;
		private TextView txtCommentNum;
		private RelativeLayout relative;
		private TextView txt_name;
		private TextView txt_time;
		private TextView txt_content_comment;
		private ImageView img_pic;
		private TextView txt_zhuanjia_name;
		private TextView txt_zhuanjia_time;
		private TextView txt_zhuanjia_content;
		private ImageView img_zhuanjia_pic;
		private LinearLayout linear_layout_zhuanjia;
		private LinearLayout lin_layout;
		public int po;

	}

	// 初始化ListView中的数据
	public List<Map<String, Object>> initValue(ArrayList<MapEntity> array) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < array.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();

			// 接口数据赋值到map里
			try {
				map.put("txt_name", array.get(i).getString(BBPWebService.EUM_NICENAME));
				map.put("txt_time", array.get(i).getString(BBPWebService.EUM_CREATED_AT));
				map.put("txt_content", array.get(i).getString(BBPWebService.EUM_COMMENT));
				map.put("img_pic", array.get(i).getString(BBPWebService.EUM_AVATAR_URL));
				int count = Integer.valueOf(array.get(i).getString(BBPWebService.EUM_REPLY_FLAG));
				map.put("count", count);
				if (count == 1) {
					map.put("zj_pic", array.get(i).getString(BBPWebService.EUM_PROAVATAR_URL));
					map.put("zj_name", array.get(i).getString(BBPWebService.EUM_PRONICENAME));
					map.put("zj_time", array.get(i).getString(BBPWebService.EUM_PROCREATED_AT));
					map.put("zj_comment", array.get(i).getString(BBPWebService.EUM_PROCOMMENT));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			list.add(map);
		}

		return list;

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 carries one reply page from loadData; it goes to list_all and list_map
				// in the same order.
				list_all.addAll((ArrayList<MapEntity>) msg.obj);
				chageListView((ArrayList<MapEntity>) msg.obj);
				int count = adapter.getCount();
				// Grows count by a full page while at least ten more comments remain beyond the
				// current rows, otherwise by the rest: with count 20 and a total of 25 it adds 25
				// - 20 + 1 = 6.
				if (count + 9 < Integer.valueOf(str_comment).intValue()) {
					adapter.count = adapter.count + pageSize;
				} else {
					adapter.count = adapter.count
							+ (Integer.valueOf(str_comment).intValue() - count + 1);
				}
				pg.setVisibility(View.GONE);
				txt.setVisibility(View.GONE);
				flag = true;
				adapter.notifyDataSetChanged();
				break;
			// Message 1 marks the first page from getNewsDetailList and sets up the list for the
			// first time.
			case 1:
				if (arr_artical != null) {

					list_all.addAll(arr_artical);

					try {
						if (!arr_artical.isEmpty()) {

							str_id = arr_artical.get(arr_artical.size() - 1)
									.getString(BBPWebService.EUM_COMMENT_ID);
							// str_comment becomes the article's comment total, which every comment
							// carries, when the first page is non-empty. An empty page leaves it 0
							// and a null result sets it to 0.
							str_comment = arr_artical.get(0).getString(BBPWebService.EUM_COMMENT_NUMBER);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					try {
						com_2 = 0;
						str_comment = 0 + "";
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// list_map is replaced, not appended, so the first page appears once even though
				// list_all got it above.
				if (arr_artical != null && arr_artical.size() != 0) {
					list_map = initValue(arr_artical);
				}
				adapter = new MyAdapter(context);
				// On older platform versions a footer must be added before setAdapter, so the
				// order here matters.
				listView.addFooterView(moreView);
				listView.setAdapter(adapter);
				// Scrolling is wired only now, because onScrollStateChanged reads adapter, which
				// is created just above.
				listView.setOnScrollListener(SilentDetailAndBbsActivity.this);
				stopProgressDialog();
				break;
			}

			super.handleMessage(msg);
		}

	};

	private void startProgressDialog(){
		// A new dialog is built whenever the previous one was dismissed and cleared.
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();

	}

	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			// Cleared so the next start creates a fresh dialog instead of showing a dismissed one.
			progressDialog = null;
		}
	}

	// 下载图片，存到 path 下的 photoName
	private void getConnction(String url, String path, String photoName) {
		Bitmap bmp = CommonUtil.getURLBitmap(url);
		// The file is written only when the download returned a bitmap; otherwise nothing is saved
		// and the row keeps its path.
		if (bmp != null) {
			DPIUtil.saveBitmap2file(bmp, photoName);
		}
	}
	 
	
}
