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
import com.renlavex.game.adapter.InfoTopicListAdapter;
import com.renlavex.game.entity.Base;
import com.renlavex.game.entity.JsonObj;
import com.renlavex.game.entity.MapEntity;
import com.renlavex.game.util.CommonDialog;

import java.util.ArrayList;

/**
 * Lists the logged-in user's own topics. The next page loads when the footer is tapped or when the
 * list comes to rest at the bottom.
 */
public class InfoTopicListActivity extends UmengActivity {
	ListView listView;
	protected InfoTopicListAdapter itla;
	private ArrayList<MapEntity> getList;

	private String topics_information_id;

	View footerView;

	ProgressBar pbLoading;

	TextView txLoading;

	TextView txLoaded;

	TextView txTopTitle;

	String topTitle;

	private ArrayList<MapEntity> topicListList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_infolist);
		setView();
		setListener();
	}
	
	/**
	 * Runs after onCreate and on every return to the foreground. It drops the fetched topics and
	 * loads the first page ("0") again; the load starts only here, once the list exists.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		topics_information_id = "0";
		topicListList = new ArrayList<MapEntity>();
		// The end of the last visit switched paging off; the reload pages on again.
		txLoaded.setText("点击加载更多");
		setListener();
		initData();
	}

	private void setView() {
		listView = (ListView) findViewById(R.id.info_userinfo_list);
		txTopTitle = (TextView) findViewById(R.id.info_userinfo_toptitle);

		footerView = View.inflate(this, R.layout.bbs_loading, null);
		pbLoading = (ProgressBar) footerView
				.findViewById(R.id.bbs_loading_probar);
		txLoading = (TextView) footerView.findViewById(R.id.bbs_loading_text);

		txLoaded = (TextView) footerView.findViewById(R.id.bbs_loaded_text);

		// The footer is added before any adapter is set, which older ListView versions require.
		listView.addFooterView(footerView);
		listView.setAdapter(new CommonBaseAdapter());
	}

	private void setListener() {
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示提示框
				pbLoading.setVisibility(View.VISIBLE);
				txLoading.setVisibility(View.VISIBLE);
				txLoaded.setVisibility(View.INVISIBLE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						getUserTopic();
					}
				}).start();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (itla == null) {
					return;
				}
				int count = itla.getCount();
				// The adapter count excludes the footer, so lastItem equals it only when the footer
				// is the last visible row: with 15 topics, the footer sits at position 15.
				if (this.lastItem == count && scrollState == SCROLL_STATE_IDLE) {
					getUserTopic();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This is the position of the last visible row; for example, a first row of 5 with
				// 10 rows visible gives 14.
				this.lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	private String userEmail;
	private String userKey1;
	private String userKey2;

	private void initData() {
		txTopTitle.setText("我的主题");
		SharedPreferences preferences = getSharedPreferences("USER",
				Context.MODE_PRIVATE);
		userEmail = preferences.getString("EMAIL", null);
		if (userEmail == null) {
			// 没有登录
			Toast.makeText(InfoTopicListActivity.this, "请先登录", Toast.LENGTH_LONG)
					.show();
			// 登陆对话框
			new CommonDialog().login(InfoTopicListActivity.this);
		} else {
			userKey1 = preferences.getString("S_KEY1", null);
			userKey2 = preferences.getString("S_KEY2", null);
			new Thread(new Runnable() {
				@Override
				public void run() {
					getUserTopic();
				}
			}).start();
		}

	}

	private void getUserTopic() {
		int what = 0;
		getList = null;
		try {
			// An empty list means a first load: the request asks for page "0", and the adapter is
			// built over topicListList itself so the pages the handler adds feed it directly.
			if (topicListList.isEmpty() || topicListList.size() <= 0) {
				getList = Base.getUserTopics(userEmail, userKey1, userKey2,
						"0");
				itla = new InfoTopicListAdapter(this, topicListList);
				what = 0;
			} else {
				// Later pages use the id of the last loaded topic as the cursor.
				topics_information_id = topicListList.get(
						topicListList.size() - 1).getString(
						JsonObj.EUM_TOPICS_INFORMATION_ID);
				getList = Base.getUserTopics(userEmail, userKey1, userKey2,
						topics_information_id);
				what = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (getList == null) {
			// A null result leaves the list unchanged and sends 2: the end was reached.
			what = 2;
		}
		// The handler adds the page in obj to the list, on the UI thread.
		handler.sendMessage(handler.obtainMessage(what, getList));
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 首次加载
				pbLoading.setVisibility(View.INVISIBLE);
				txLoading.setVisibility(View.INVISIBLE);
				txLoaded.setVisibility(View.VISIBLE);
				topicListList.addAll((ArrayList<MapEntity>) msg.obj);
				listView.setAdapter(itla);
				break;
			case 1:// 刷新数据
				pbLoading.setVisibility(View.INVISIBLE);
				txLoading.setVisibility(View.INVISIBLE);
				txLoaded.setVisibility(View.VISIBLE);
				topicListList.addAll((ArrayList<MapEntity>) msg.obj);
				if (itla != null) {
					itla.notifyDataSetChanged();
				}
				break;
			case 2:
				pbLoading.setVisibility(View.INVISIBLE);
				txLoading.setVisibility(View.INVISIBLE);
				txLoaded.setText("帖子已经获取到最后");
				txLoaded.setVisibility(View.VISIBLE);
				// At the end, both triggers are replaced by no-op listeners, so no further pages
				// are requested.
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
		};
	};

}
