/*
 * Shows one forum category's topics as a paged list: tapping the footer or scrolling to the end
 * loads the next page, and pulling down reloads the first page. Paging runs on a plain thread in
 * getTopicList, which posts a coded Message; handler applies it to topicList and the footer views
 * on the UI thread. Pull refresh goes through GetDataTask, which puts a fresh first page in front
 * and drops repeated topic ids. topicList and btla are shared by both paths. When a page fetch
 * returns nothing, handler replaces the footer and scroll listeners with empty ones until the post
 * screen returns RESULT_OK.
 */
package com.renlavex.game.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlavex.game.adapter.BBSTopicListAdapter;
import com.renlavex.game.entity.Base;
import com.renlavex.game.entity.JsonObj;
import com.renlavex.game.entity.MapEntity;
import com.renlavex.game.util.CommonUtil;
import com.renlavex.game.util.Logger;
import com.renlavex.game.web.BBPWebServiceWrapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BBSTopicListActivity extends ListActivity {
	
	ListView lvTopicList;
	Button ivNewTopic;
	ImageView ivRefresh;
	TextView txLoading;
	TextView txLoaded;
	TextView txTopTitle;
	ProgressBar pbLoading;
	
	View footerView;
	/**
	 * Adapter over topicList. It is built by the first-page branch of getTopicList, or by
	 * onPostExecute if still null, and is attached to the list only in handler case 0.
	 */
	protected BBSTopicListAdapter btla;
	private Context context;
	private int width;
	String topicsCategoryId;
	String topTitle;
	/**
	 * Overwritten by getTopicList with the next page number, taken from the page field of the last
	 * loaded topic.
	 */
	private String page;
	/**
	 * The adapter's backing list. Entries are added on the UI thread by handler and onPostExecute,
	 * and getTopicList reads its last entry to choose the next page.
	 */
	protected ArrayList<MapEntity> topicList = new ArrayList<MapEntity>();
	/**
	 * Result of the latest paging fetch. It is reset to null at each start so that a failed fetch
	 * is reported as code 2.
	 */
	protected ArrayList<MapEntity> getList;
	private PullToRefreshListView mPullRefreshListView;
	
	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_SET_MODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_topic_list);
		context = this;
		width = CommonUtil.screenWidth(context);
		
		// setView must run first so the listeners attach to views that exist. initData comes last
		// because it starts the first load.
		setView();
		setListener();
		initData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the activity becomes visible again; the list and its adapter stay.
		page = "1";
	}
	
	private void setView() {
		ivNewTopic = (Button) findViewById(R.id.bbs_topiclist_newTopic);
		txTopTitle = (TextView) findViewById(R.id.bbs_topiclist_toptitle);
		footerView = View.inflate(this, R.layout.bbs_loading, null);
		pbLoading = (ProgressBar) footerView.findViewById(R.id.bbs_loading_probar);
		txLoading = (TextView) footerView.findViewById(R.id.bbs_loading_text);
		txLoaded = (TextView) footerView.findViewById(R.id.bbs_loaded_text);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.bbs_pull_down_view);
		lvTopicList = mPullRefreshListView.getRefreshableView();
		// Added here, before handler sets an adapter, because older Android versions accept
		// footers only before setAdapter.
		lvTopicList.addFooterView(footerView);
	}
	
	private void setListener() {
		ivNewTopic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// "35" is the same key initData reads the category id from. Starting for a result
				// lets onActivityResult reload after a post.
				intent.putExtra("35", topicsCategoryId);
				intent.setClass(BBSTopicListActivity.this, BBSPostTopicActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPullRefreshListView.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(), 
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));

				new GetDataTask().execute();
			}
		});
		
		// Scroll-driven paging. Handler case 2 replaces this listener with an empty one.
		lvTopicList.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItem;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// This is an equality test, not a range check: loading starts only if the computed
				// index equals the list size when the scroll goes idle.
				if(lastItem == topicList.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					refresh();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, first visible 10 and 8 visible give lastItem 15, so with 15 topics
				// loaded the next page is requested once scrolling stops.
				lastItem = firstVisibleItem + visibleItemCount - 3;
			}
		});
		
		footerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		// Assumes the launching intent carries extras; otherwise getExtras() returns null and this
		// line throws.
		topTitle = intent.getExtras().getString(JsonObj.EUM_TOPTITLE + "");
		topicsCategoryId = intent.getExtras().getString("35");
		
		// On screens 480 px wide or less, titles longer than 9 characters show their first 8 plus
		// "...". A 12-character title shows 8 characters and the ellipsis, while a 9-character
		// title is kept whole.
		if(width <= 480){
			if(topTitle.length() > 9){
				txTopTitle.setText(topTitle.subSequence(0, 8) + "...");
			}else{
				txTopTitle.setText(topTitle);
			}
		}else {
			txTopTitle.setText(topTitle);
		}
		
		// topicList is empty here, so getTopicList takes its first-page branch.
		refresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the post screen triggers a reload, from page 1 with an empty list and
		// the paging listeners back in place.
		switch (resultCode) {
		case RESULT_OK:
			topicList.clear();
			if(btla != null) btla.notifyDataSetChanged();
			// Each setter replaces the listener it held, so calling setListener again does not
			// stack listeners. It undoes the empty listeners set by handler case 2.
			setListener();
			// Restores the footer text that case 2 changed.
			txLoaded.setText("点击加载更多");
			refresh();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Call on the UI thread, since it changes view visibility. The fetch runs on a new thread and
	 * reports back through handler.
	 */
	public void refresh() {
		pbLoading.setVisibility(View.VISIBLE);
		txLoading.setVisibility(View.VISIBLE);
		txLoaded.setVisibility(View.INVISIBLE);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getTopicList();
			}
		}).start();
	}
	
	/**
	 * Drops later duplicates in place and keeps first-occurrence order. Two entries are the same
	 * topic when their topic ids are equal.
	 */
	public static void removeDuplicateWithOrder(ArrayList<MapEntity> arlList) { 
		final Set<Object> set=new HashSet<Object>(); 
	    final List<MapEntity> newList=new ArrayList<MapEntity>(); 
	    for (Iterator<MapEntity> iter = arlList.iterator(); iter.hasNext();) { 
	           final MapEntity element = iter.next(); 
	           // set.add returns false for an id already seen, so ids 5, 7, 5 leave 5, 7.
	           if(set.add(element.get(JsonObj.EUM_ARTICAL_ID))) 
	              newList.add(element); 
	    } arlList.clear(); 
	    arlList.addAll(newList); 
	}
	
	/**
	 * Runs on a worker thread. The next page is the last entry's page plus one, so a last item of
	 * page "3" requests "4". An empty list loads page 1 and builds a new adapter. Message codes: 0
	 * is the first page, 1 is a later page, 2 means nothing came back. The page goes with the
	 * message, and the handler adds it to topicList on the UI thread.
	 */
	public void getTopicList() {
		int what = 0;
		getList = null;
		try {
			if(topicList != null && !topicList.isEmpty() && topicList.size() > 0){
				// A non-numeric page field makes parseInt throw. The catch leaves getList null, so
				// code 2 is sent.
				page = topicList.get(topicList.size() - 1).getString(JsonObj.EUM_PAGE);
				page = (Integer.parseInt(page) + 1) + "";
				Logger.d("page:" + page);
				getList = Base.getTopics(topicsCategoryId, page);
				what = 1;
			}else{
				getList = Base.getTopics(topicsCategoryId, "1");
				// Built on this worker thread, but attached to the list only by handler case 0.
				btla = new BBSTopicListAdapter(this, topicList);
				what = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null result from either branch, or an exception before the fetch returned, sends code
		// 2.
		if(getList == null){
			what = 2;
		}
		
		handler.sendMessage(handler.obtainMessage(what, getList));
	}

	/**
	 * Created on the main thread during construction, so handleMessage runs on the UI thread,
	 * where views and topicList are changed.
	 */
	Handler handler = new Handler(){
		    @Override
		    public void handleMessage(android.os.Message msg) {
		    	switch (msg.what) {
		    		case 0:
		    			pbLoading.setVisibility(View.INVISIBLE);
						txLoading.setVisibility(View.INVISIBLE);
						txLoaded.setVisibility(View.VISIBLE);
		    			// msg.obj is non-null here, because a null result is sent as code 2.
		    			topicList.addAll((ArrayList<MapEntity>) msg.obj);
		    			// After onActivityResult clears the list, this swaps in the newly built
		    			// adapter.
		    			lvTopicList.setAdapter(btla);
		    			break;
		    		case 1:
		    			pbLoading.setVisibility(View.INVISIBLE);
						txLoading.setVisibility(View.INVISIBLE);
						txLoaded.setVisibility(View.VISIBLE);
						// GetDataTask posts this code with no page; it adds its own in onPostExecute.
						if(msg.obj != null) topicList.addAll((ArrayList<MapEntity>) msg.obj);
		    			if(btla != null) {
		    				btla.notifyDataSetChanged();
		    			}
		    			
		    			// Also ends any pull-refresh animation started by GetDataTask.
		    			mPullRefreshListView.onRefreshComplete();
		    			
		    			break;
		    		case 2:
		    			pbLoading.setVisibility(View.INVISIBLE);
						txLoading.setVisibility(View.INVISIBLE);
						txLoaded.setText("帖子已经获取到最后");
						txLoaded.setVisibility(View.VISIBLE);
						// All topics loaded: stop further loading from the footer and from scrolling
						footerView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
							}
						});
						
						lvTopicList.setOnScrollListener(new AbsListView.OnScrollListener() {
							
							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {
							}
							
							@Override
							public void onScroll(AbsListView view, int firstVisibleItem,
									int visibleItemCount, int totalItemCount) {
							}
						});
						
		    			break;
		    		default:
		    			break;
				}
		    }
	};
	
	/**
	 * doInBackground runs on a background thread and onPostExecute on the UI thread, so the merge
	 * into topicList happens on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<MapEntity>> {

		@Override
		protected ArrayList<MapEntity> doInBackground(Void... params) {
			// A local, so the paging thread's getList is left alone.
			ArrayList<MapEntity> list = BBPWebServiceWrapper.getTopics(topicsCategoryId, "1");
			
			// Sent before returning. It makes handler case 1 hide the footer's loading views and
			// call notifyDataSetChanged and onRefreshComplete.
			handler.sendMessage(handler.obtainMessage(1));
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<MapEntity> result) {
			if(btla == null) {
				btla = new BBSTopicListAdapter(BBSTopicListActivity.this, topicList);
			}
			if(result != null) {
				// Fresh first-page topics go in front, then repeats are dropped keeping the first
				// occurrence, so fresh copies win. For example, ids 3, 2, 1 plus fresh 4, 3 become
				// 4, 3, 2, 1.
				topicList.addAll(0, result);
				removeDuplicateWithOrder(topicList);
			}
			// btla is non-null here, since it is created above when missing.
			btla.notifyDataSetChanged();

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			
			super.onPostExecute(result);
		}
	}
}
