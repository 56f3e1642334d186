/*
 * Shows the articles saved in the local database as a list, opens one in the detail screen on tap,
 * and lets the user pick some and delete them with their files. getMsg reads every row on a worker
 * thread and posts GET_DB_DATA; the handler copies the rows into arrayList and builds a new
 * LoadAdapter with the current selectMode, blSelectAll and blCancel flags. The delete button shows
 * a bottom popup (cancel, select all) and swaps in the confirm button. Confirm reads the picked
 * positions from the adapter, turns them into titles and drops matching rows from the list. A
 * worker thread then fetches every ID, and DELETE_DB_DATA removes the image folder, the mp3 and
 * the row for each ID whose title was picked. The database is opened in onCreate and closed in
 * onDestroy, and grwdb is written on worker threads and read on the main thread.
 */
package com.renlavex.game.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlavex.game.adapter.LoadAdapter;
import com.renlavex.game.data.GRWDb;
import com.renlavex.game.data.GRWDbAdapter;
import com.renlavex.game.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoadedActivity extends UmengActivity implements View.OnClickListener {
	private static final String TAG = "LoadedActivity";
	private TextView txtTitle;
	private ListView listView;
	private LoadAdapter adapter;
	private GRWDbAdapter grwAdapter;
	/**
	 * Latest snapshot from showAllData; each reader on the main thread copies it into arrayList,
	 * so the list only changes after a GET_DB_DATA or DELETE_DB_DATA message.
	 */
	private GRWDb[] grwdb;
	private View view;
	private Context context;
	/**
	 * Backs the adapter; list positions from item clicks and from adapter.getPosition() index into
	 * it.
	 */
	private List<GRWDb> arrayList = new ArrayList<GRWDb>();
	private boolean selectMode = false;
	private boolean blSelectAll = false;
	private boolean blCancel = false;
	/**
	 * listPos holds the picked positions, listTitle their titles, allId every database ID and
	 * selectId the IDs whose title is in listTitle.
	 */
	private List<Integer> listPos = new ArrayList<Integer>();
	private List<String> listTitle = new ArrayList<String>();
	private List<String> selectId = new ArrayList<String>();
	private List<String> allId = new ArrayList<String>();
	private Button btnDelete, btnConfirm, btnCancel, btnSelectAll;
	private static final int DELETE_DB_DATA = 2;
	private static final int GET_DB_DATA = 1;
	/**
	 * Screen width in pixels; the popup height is a quarter of it.
	 */
	private int width;
	private PopupWindow check_pop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.silent_detail);
		width = CommonUtil.screenWidth(this);
		// Must run before btnCancel and btnSelectAll are looked up, because it inflates the popup
		// view they live in, and after width is set, since the height is derived from it.
		initPopupWindow();
		Log.d(TAG, "----onCreate()-----");
		context = this;
		grwAdapter = new GRWDbAdapter(context);
		// The adapter must be open before getMsg; onResume calls getMsg again, so a first start
		// loads the list twice.
		grwAdapter.open1();
		getMsg();

		txtTitle = (TextView) findViewById(R.id.babysilentdetail_txt_title);
		listView = (ListView) findViewById(R.id.babysilentdetail_list);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel_11);
		btnSelectAll = (Button) view.findViewById(R.id.btn_select_all_11);
		txtTitle.setText("收藏");
		btnDelete.setVisibility(View.VISIBLE);
		btnDelete.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnSelectAll.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// While picking items for deletion a tap opens nothing.
				if (!selectMode) {
					String ageGroup = arrayList.get(position).agegroup;
					String content = arrayList.get(position).content;
					String tips = arrayList.get(position).tipscontent;
					String url = arrayList.get(position).path;
					String headTitle = arrayList.get(position).title;
					String articalId = arrayList.get(position).articalid;
					Intent intent = new Intent(LoadedActivity.this,
							SilentDetailAndBbsActivity.class);
					intent.putExtra("ageGroup", ageGroup);
					intent.putExtra("content", content);
					intent.putExtra("tips", tips);
					intent.putExtra("pic_url", url);
					intent.putExtra("head_title", headTitle);
					// Integer.valueOf throws NumberFormatException when articalid is not a decimal
					// number.
					intent.putExtra("artical_id", Integer.valueOf(articalId));
					intent.putExtra("exist", true);
					MobclickAgent.onEvent(context, "offlineOpenAnArtical",
							headTitle);
					startActivity(intent);
				}
			}
		});

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "----onRestart()-----");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "----onStart()-----");
	}

	@Override
	protected void onResume() {
		super.onResume();
		getMsg();
		Log.d(TAG, "----onResume()-----");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		grwAdapter.close();
		Log.d(TAG, "----onDestroy()-----");
	}

	/**
	 * Uses a new thread per call; the list is not touched here but in the handler once the message
	 * arrives on the main thread.
	 */
	private void getMsg() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				grwdb = grwAdapter.showAllData();
				Log.d(TAG, "grwdb: " + grwdb);
				Message msg = new Message();
				msg.what = GET_DB_DATA;
				handler.sendMessage(msg);
			}
		}).start();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Leaves pick mode with blCancel set and reloads, so the adapter is rebuilt without picks.
		case R.id.btn_cancel_11:
			selectMode = false;
			blSelectAll = false;
			blCancel = true;
			check_pop.dismiss();
			btnDelete.setVisibility(View.VISIBLE);
			btnConfirm.setVisibility(View.GONE);

			getMsg();

			break;
		// Stays in pick mode and reloads with blSelectAll set; the popup stays open.
		case R.id.btn_select_all_11:
			selectMode = true;
			blSelectAll = true;
			blCancel = false;

			getMsg();

			break;
		// The popup is anchored to the bottom of the window holding the clicked button.
		case R.id.btn_delete:
			btnDelete.setVisibility(View.GONE);
			btnConfirm.setVisibility(View.VISIBLE);
			check_pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			selectMode = true;
			blSelectAll = false;
			blCancel = false;

			getMsg();

			break;

		case R.id.btn_confirm:
			Log.d(TAG, "grwdb btn_confirm : " + grwdb);
			arrayList.clear();
			if (grwdb != null && !grwdb.equals("")) {
				for (int i = 0; i < grwdb.length; i++) {
					arrayList.add(grwdb[i]);
				}
			}
			Log.d(TAG, "arrayList.size()_1 : " + arrayList.size());
			if (arrayList.size() > 0) {

				// Positions refer to the adapter's list, which matches arrayList as long as grwdb
				// has not changed since the adapter was built.
				listPos = adapter.getPosition();

				if (listPos != null && !listPos.equals("")) {
					listTitle.clear();
					// Titles are collected before any removal because removing shifts indexes:
					// picking positions 0 and 2 of [A, B, C] gives [A, C], whereas removing index
					// 0 first would leave only two rows and make index 2 invalid.
					for (int i = 0; i < listPos.size(); i++) {
						Log.d(TAG, "listPos.get(i): " + listPos.get(i));
						listTitle.add(arrayList.get(listPos.get(i)).title);
					}

					// Each picked title removes every row with that title, so duplicates of a
					// picked title vanish too.
					for (int i = 0; i < listPos.size(); i++) {
						Iterator<GRWDb> iter = arrayList.iterator();
						while (iter.hasNext()) {
							String name = iter.next().title;
							if (name.equals(listTitle.get(i))) {
								iter.remove();
							}
						}

					}
				}

				/**
				 * 获取所有数据库中的 ID；如果此ID在listTitle的所有title中有，
				 * 拿到这个ID作为查询条件删除所选数据的图片、MP3及数据库中的相关数据
				 */

				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Only the ID list is read here; matching and deleting happen in
						// DELETE_DB_DATA on the main thread.
						allId.clear();
						allId = grwAdapter.queryLocalId();
						Message msg = new Message();
						msg.what = DELETE_DB_DATA;
						handler.sendMessage(msg);
					}
				}).start();

			}
			// The picked rows are already gone from arrayList, so the adapter built below shows
			// the result before the database rows are deleted.
			Log.d(TAG, "arrayList.size()_2 : " + arrayList.size());
			btnDelete.setVisibility(View.VISIBLE);
			btnConfirm.setVisibility(View.GONE);
			check_pop.dismiss();

			selectMode = false;
			blSelectAll = false;
			blCancel = false;

			adapter = new LoadAdapter(context, arrayList, selectMode,
					blSelectAll, blCancel, this);
			listView.setAdapter(adapter);
			break;

		default:
			break;
		}
	}

	private void initPopupWindow() {
		Log.d(TAG, "initPopupWindow()");
		view = getLayoutInflater().inflate(R.layout.load_pop, null);
		Log.d(TAG, "width: " + width);
		// Full width, height width / 4; the constructor makes it focusable and setFocusable(false)
		// then turns that off again.
		check_pop = new PopupWindow(view, LayoutParams.FILL_PARENT, width / 4,
				true);
		check_pop.setAnimationStyle(R.style.wheel_anim);
		check_pop.setOutsideTouchable(true);
		check_pop.setFocusable(false);
		ColorDrawable dw = new ColorDrawable(
				android.graphics.Color.DKGRAY);
		check_pop.update();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the popup shows acts like the cancel button; otherwise CommonUtil.getDialog
		// is shown. True is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (check_pop.isShowing()) {
				selectMode = false;
				blSelectAll = false;
				blCancel = true;
				check_pop.dismiss();
				btnDelete.setVisibility(View.VISIBLE);
				btnConfirm.setVisibility(View.GONE);

				getMsg();

			} else {
				CommonUtil.getDialog(this);
			}
		}
		return true;
	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_DB_DATA:
				arrayList.clear();
				if (grwdb != null && !grwdb.equals("")) {
					for (int i = 0; i < grwdb.length; i++) {
						arrayList.add(grwdb[i]);
					}
					Log.d(TAG, "arrayList: " + arrayList);
				}

				adapter = new LoadAdapter(context, arrayList, selectMode,
						blSelectAll, blCancel, LoadedActivity.this);
				listView.setAdapter(adapter);

				break;

			case DELETE_DB_DATA:
				//拿到标题等于listTitle等于title时的ID,放到selectId中
				selectId.clear();
				// A row counts as picked when element 1 of existsJava's result is true for its
				// title; matching is by title, not by position.
				for (int i = 0; i < allId.size(); i++) {
					String title = grwAdapter.queryTitle(allId.get(i));
					boolean flag = (Boolean) CommonUtil.existsJava(listTitle,
							title)[1];

					if (flag) {
						selectId.add(allId.get(i));
					}
				}
				
				//删除
				if (selectId != null) {
					for (int i = 0; i < selectId.size(); i++) {
						//根据ID拿到此列表中的路径
						String path = grwAdapter.queryPath(selectId.get(i));
						String title = grwAdapter.queryTitle(selectId.get(i));
						
						//根据路径删除图片
						if (path != null) {
							CommonUtil.deleteFolderFile(path);
						}
						//根据标题拼到MP3路径下，删除MP3
						if (title != null) {
							// The audio file path is the external storage root plus
							// "/myStoryImg/", the title and ".mp3".
							CommonUtil
									.deleteFolderFile(Environment.getExternalStorageDirectory()
											+ "/myStoryImg/"
											+ title
											+ ".mp3");
						}
						//根据ID删除查询出来的数据库数据
						grwAdapter.deleteOneDate(Integer.valueOf(selectId
								.get(i)));
					}

					// Re-reads the table after the deletions and refills arrayList from it.
					grwdb = grwAdapter.showAllData();
					arrayList.clear();
					if (grwdb != null) {
						for (int i = 0; i < grwdb.length; i++) {
							arrayList.add(grwdb[i]);
						}
					}
				}
				break;

			default:
				break;
			}
		};
	};

}
