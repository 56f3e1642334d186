/*
 * Lists the logged-in user's private messages one page at a time. onStart clears messageList and
 * starts a background thread running getUserMessage. That method asks Base.getUserMessage for the
 * page after the last loaded message's id, or from "0" when the list is empty, and posts the
 * result to handler. handler appends each page to messageList, which the InfoMessageListAdapter
 * holds. After the end is reached it stops paging by installing empty footer and scroll listeners.
 * Further pages are requested by tapping the footer or by scrolling it into view and letting the
 * list come to rest.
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
import com.renlavex.game.adapter.InfoMessageListAdapter;
import com.renlavex.game.entity.Base;
import com.renlavex.game.entity.JsonObj;
import com.renlavex.game.entity.MapEntity;
import com.renlavex.game.util.CommonDialog;

import java.util.ArrayList;

/**
 * 类描述：我的私信列表界面
 */
public class InfoMessageListActivity extends UmengActivity {

	private ArrayList<MapEntity> messageList;// 当前用户私信列表
	private ArrayList<MapEntity> getList;// 获取当前用户私信列表
	/**
	 * Paging cursor for this instance; onStart sets it to "0" and getUserMessage replaces it with
	 * the last loaded message's id.
	 */
	private String message_id;
	private String userEmail, userKey1, userKey2;

	String topTitle;
	InfoMessageListAdapter itla;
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
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so paging restarts with id "0" whenever the screen returns; the
		// load starts only here, once the list exists.
		message_id = "0";
		messageList = new ArrayList<MapEntity>();
		// The end of the last visit switched paging off; the reload pages on again.
		txLoaded.setText("点击加载更多");
		setListener();
		initData();
	}
	
	// 初始化组件
		private void setView() {
			listView = (ListView) findViewById(R.id.info_userinfo_list);
			txTopTitle = (TextView) findViewById(R.id.info_userinfo_toptitle);
			// The footer row carries the spinner and the load texts and also acts as the
			// tap-to-load control; it is added before setAdapter, which older platform versions
			// require for footers.
			footerView = View.inflate(this, R.layout.bbs_loading, null);
			pbLoading = (ProgressBar) footerView
					.findViewById(R.id.bbs_loading_probar);
			txLoading = (TextView) footerView.findViewById(R.id.bbs_loading_text);
			txLoaded = (TextView) footerView.findViewById(R.id.bbs_loaded_text);
			listView.addFooterView(footerView);
			listView.setAdapter(new CommonBaseAdapter());
		}
		
		private void initData() {
			txTopTitle.setText("我的私信");
			SharedPreferences preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
			userEmail = preferences.getString("EMAIL", null);
			// With no stored EMAIL no fetch starts and the list stays empty; the user is asked to
			// log in.
			if (userEmail == null) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
				new CommonDialog().login(this);
			} else {
				// The two keys travel with the email in every Base.getUserMessage call.
				userKey1 = preferences.getString("S_KEY1", null);
				userKey2 = preferences.getString("S_KEY2", null);
				new Thread(new Runnable() {
					
					@Override
					public void run() {						
						getUserMessage();						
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
						// The spinner and loading text stay up until handler hides them on the
						// result.
						pbLoading.setVisibility(View.VISIBLE);
						txLoading.setVisibility(View.VISIBLE);
						txLoaded.setVisibility(View.INVISIBLE);
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								getUserMessage();								
							}
						}).start();
							}
				});
				// 滑动加载更多
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					// Index of the last visible row, kept current by onScroll.
					private int lastItem = 0;

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (itla == null) {
							return;
						}
							int count = itla.getCount();
					// Example: with 15 messages the footer sits at index 15; if 8 rows are visible
					// starting at row 8, lastItem is 15, equal to itla.getCount(), so stopping
					// there fetches more.
					if (lastItem == count && scrollState == SCROLL_STATE_IDLE) {						
							// 加载更多
							getUserMessage();
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					lastItem = firstVisibleItem + visibleItemCount - 1;
					}
				});
			}
		
		/**
		 * Receives the result of getUserMessage, the page in obj. 0 means the first page: add it
		 * and install the adapter. 1 means a later page: add it and refresh. 2 means a null
		 * response: the end was reached.
		 */
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// 适配器未加载：
				// 需要获得数据、进行适配器创建
				case 0:
					pbLoading.setVisibility(View.INVISIBLE);
					txLoading.setVisibility(View.INVISIBLE);
					txLoaded.setVisibility(View.VISIBLE);
					messageList.addAll((ArrayList<MapEntity>) msg.obj);
					listView.setAdapter(itla);
					
					break;
				// 适配器已加载：
				// 需要获得数据、进行适配器刷新
				case 1:
					pbLoading.setVisibility(View.INVISIBLE);
					txLoading.setVisibility(View.INVISIBLE);
					txLoaded.setVisibility(View.VISIBLE);
					messageList.addAll((ArrayList<MapEntity>) msg.obj);
					if (itla != null) {
						itla.notifyDataSetChanged();
					}
					break;
				
				// 获取到最后一条
				case 2:
					// Reached both for a null response and for a request that threw, since either
					// way getList is null.
					pbLoading.setVisibility(View.INVISIBLE);
					txLoading.setVisibility(View.INVISIBLE);
					txLoaded.setText("私信已经获取到最后");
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
		
		
		
		// 我的私信
		private void getUserMessage() {
			int what = 0;
			getList = null;

			try {
				// 适配器已加载
				if (!(messageList.isEmpty()) && messageList.size() > 0) {
					message_id=messageList.get(messageList.size() - 1).getString(JsonObj.EUM_MESSAGE_ID);
					// Example: with 10 messages loaded, the 10th message's id is sent as the
					// cursor, so the server is asked for what follows it.
					getList = Base.getUserMessage(userEmail, userKey1,
							userKey2, message_id);					
					what = 1;
				}
				// 适配器未加载
				else {				
					getList = Base.getUserMessage(userEmail, userKey1,
							userKey2, "0");					
					// The adapter holds messageList itself, so the page the handler adds shows in
					// it.
					itla = new InfoMessageListAdapter(this, messageList);
					what = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 已经获取到最后
			if (getList == null) {
				// Any null page ends paging, whether Base.getUserMessage returned null or an
				// exception left getList unset.
				what = 2;
			}

			// 通知主线程更新适配器
			handler.sendMessage(handler.obtainMessage(what, getList));
		}
		
		
}
