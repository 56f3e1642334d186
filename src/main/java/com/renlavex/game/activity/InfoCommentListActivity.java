/*
 * Lists the logged-in user's comments one page at a time. onStart empties commentList and starts a
 * background thread running getUserCommment. That method asks Base.getUserComment for the page
 * after the last loaded comment's id, or from "0" when the list is empty, and posts the result to
 * handler. handler adds each page to commentList, which the InfoCommentListAdapter wraps. After
 * the end is reached it swaps in empty footer and scroll listeners to stop paging. Further pages
 * are requested by tapping the footer or by scrolling it into view and letting the list come to
 * rest.
 */
package com.renlavex.game.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.game.adapter.CommonBaseAdapter;
import com.renlavex.game.adapter.InfoCommentListAdapter;
import com.renlavex.game.entity.Base;
import com.renlavex.game.entity.JsonObj;
import com.renlavex.game.entity.MapEntity;
import com.renlavex.game.util.CommonDialog;
import com.renlavex.game.util.Logger;

import java.util.ArrayList;

/**
 * 类描述：我的评论列表界面
 */
public class InfoCommentListActivity extends UmengActivity {

	private ArrayList<MapEntity> commentList;// 当前用户评论列表
	private ArrayList<MapEntity> getList;// 获取当前用户评论列表
	/**
	 * Static, so one cursor is shared by every instance of this activity; onStart resets it to "0"
	 * and getUserCommment overwrites it with the last loaded comment's id.
	 */
	private static String comment_id;
	private String userEmail, userKey1, userKey2;

	String topTitle;
	InfoCommentListAdapter itla;
	TextView txTopTitle;
	ListView listView;
	ProgressBar pbLoading;
	View footerView;
	TextView txLoaded, txLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_infolist);
		setView();
		setListener();
	}
	
	/**
	 * Runs on every start, including on return to the screen. The list restarts empty and the
	 * first page (id "0") loads again; the load starts only here, once the list exists.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		comment_id = "0";
		commentList = new ArrayList<MapEntity>();
		// The end of the last visit switched paging off; the reload pages on again.
		txLoaded.setText("点击加载更多");
		setListener();
		initData();
	}
	
	// 初始化组件
		private void setView() {
			listView = (ListView) findViewById(R.id.info_userinfo_list);
			txTopTitle = (TextView) findViewById(R.id.info_userinfo_toptitle);
			// The footer row holds the spinner and the load texts and doubles as the tap-to-load
			// control; it is added before setAdapter, which older platform versions require for
			// footers.
			footerView = View.inflate(this, R.layout.bbs_loading, null);
			pbLoading = (ProgressBar) footerView
					.findViewById(R.id.bbs_loading_probar);
			txLoading = (TextView) footerView.findViewById(R.id.bbs_loading_text);
			txLoaded = (TextView) footerView.findViewById(R.id.bbs_loaded_text);
			listView.addFooterView(footerView);
			// Placeholder adapter until the first page arrives; handler case 0 swaps in itla.
			listView.setAdapter(new CommonBaseAdapter());
		}
		
		private void initData() {
			txTopTitle.setText("我的评论");
			SharedPreferences preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
			userEmail = preferences.getString("EMAIL", null);
			// Without a stored EMAIL nothing is fetched and the list stays on the placeholder; the
			// user is sent to login instead.
			if (userEmail == null) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
				new CommonDialog().login(this);
			} else {
				// Both keys go with the email into every Base.getUserComment call.
				userKey1 = preferences.getString("S_KEY1", null);
				userKey2 = preferences.getString("S_KEY2", null);
				new Thread(new Runnable() {
					
					@Override
					public void run() {						
						getUserCommment();						
					}
				}).start();
			}
		}
		
		// 设置监听
			private void setListener() {
			// 点击加载更多
				footerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Shows the spinner while the background fetch runs; every handler case
						// hides it again.
						pbLoading.setVisibility(View.VISIBLE);
						txLoading.setVisibility(View.VISIBLE);
						txLoaded.setVisibility(View.INVISIBLE);
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								getUserCommment();								
							}
						}).start();
							}
				});
				// 滑动加载更多
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					// Index of the last visible row, updated by onScroll.
					private int lastItem = 0;

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (itla == null) {
							return;
						}
							int count = itla.getCount();
					// Example: with 20 comments, itla.getCount() is 20 and the footer sits at
					// index 20; if row 12 is the first of 9 visible rows, lastItem is 20, so
					// coming to rest there loads the next page.
					if (lastItem == count && scrollState == SCROLL_STATE_IDLE) {						
							// 加载更多
							getUserCommment();
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					lastItem = firstVisibleItem + visibleItemCount - 1;
					}
				});
			}
		
		/**
		 * Receives the result of getUserCommment, the page in obj. 0 means the first page: add it
		 * and swap in the real adapter. 1 means a later page: add it and refresh. 2 means the
		 * response was null: the end was reached.
		 */
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// 适配器未加载：
				// 需要获得数据、进行适配器创建
				case 0:
					Logger.d("what:"+msg.what);
					pbLoading.setVisibility(View.INVISIBLE);
					txLoading.setVisibility(View.INVISIBLE);
					txLoaded.setVisibility(View.VISIBLE);
					commentList.addAll((ArrayList<MapEntity>) msg.obj);
					// Replaces the placeholder CommonBaseAdapter set in setView, so the list shows
					// real rows only from the first page on.
					listView.setAdapter(itla);
					
					break;
				// 适配器已加载：
				// 需要获得数据、进行适配器刷新
				case 1:
					pbLoading.setVisibility(View.INVISIBLE);
					txLoading.setVisibility(View.INVISIBLE);
					txLoaded.setVisibility(View.VISIBLE);
					commentList.addAll((ArrayList<MapEntity>) msg.obj);
					if (itla != null) {
						itla.notifyDataSetChanged();
					}
					break;
				
				// 获取到最后一条
				case 2:
					// Also reached when the request threw, since an exception leaves getList null.
					pbLoading.setVisibility(View.INVISIBLE);
					txLoading.setVisibility(View.INVISIBLE);
					txLoaded.setText("回复已经获取到最后");
					txLoaded.setVisibility(View.VISIBLE);
					// 禁用点击加载和滑动加载
					footerView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					});
					listView.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							
						}
					});
					break;
				}
			}
		};
		
		
		
		// 我的评论
		private void getUserCommment() {
			int what = 0;
			getList = null;

			try {
				// 适配器已加载
				if (!(commentList.isEmpty()) && commentList.size() > 0) {
					// 以最后一条评论的ID为起点继续获取
					comment_id=commentList.get(commentList.size() - 1).getString(JsonObj.EUM_COMMENT_ID);
					// Example: after a first page of 20 comments, the 20th comment's id becomes
					// the cursor and the next request starts from it.
					getList = Base.getUserComment(userEmail, userKey1,
							userKey2,comment_id);					
					Logger.d("comment_id:"+comment_id);
					what = 1;
				}
				// 适配器未加载
				else {				
					getList = Base.getUserComment(userEmail, userKey1,
							userKey2,"0");					
					// The adapter wraps commentList itself, so the page the handler adds shows in
					// it.
					itla = new InfoCommentListAdapter(this, commentList);
					what = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 已经获取到最后
			if (getList == null) {
				// A null page always ends paging, whether Base.getUserComment returned null or an
				// exception left getList unset.
				what = 2;
			}

			// 通知主线程更新适配器
			handler.sendMessage(handler.obtainMessage(what, getList));
		}
		
		
}
