/*
 * Loads the forum categories on a background thread and shows them as a list, one row per
 * category. The worker thread stores the result in the shared field al and then posts an empty
 * message; the handler runs on the main thread and reads al. If al is null, the handler counts a
 * failure and shows a toast. Otherwise it binds a new BBSCategory adapter. onResume fetches again
 * only after a failed load. Tapping a row opens BBSTopicListActivity for that category, and the
 * load_babyplan image opens GameDbActivity.
 */
package com.renlavex.game.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallenix.views.webimage.WebImageView;
import com.renlavex.game.entity.Base;
import com.renlavex.game.entity.JsonObj;
import com.renlavex.game.entity.MapEntity;
import com.renlavex.game.util.CommonUtil;

import java.util.ArrayList;

public class BBSCategoryListActivity extends UmengActivity implements
		View.OnClickListener {
	private static final String TAG = "BBSCategoryListActivity";
	private ImageView load_babyplan;

	private Context context;
	ListView listview;
	View.OnClickListener ocl;

	protected String title, head, description, all_topics_number,
			topics_category_id;
	/**
	 * The worker thread writes this and the handler reads it. It stays null until a fetch
	 * succeeds.
	 */
	protected ArrayList<MapEntity> al;
	/**
	 * Counts failed loads since the last success, and a success resets it to 0. After two failures
	 * it is 2, and onResume treats any value above 0 as a reason to fetch again.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_category_list);
		context = this;
		listview = (ListView) findViewById(R.id.bbs_category_list);
		load_babyplan = (ImageView) findViewById(R.id.load_babyplan);
		// 获取论坛种类
		getThread();

		load_babyplan.setOnClickListener(this);

	}

	/**
	 * When onResume follows onCreate, count is still 0, so the first display starts only the fetch
	 * begun in onCreate.
	 */
	protected void onResume() {
		super.onResume();

		// 加载不出数据的时候重新加载
		if (count > 0) {
			getThread();
		}

	}

	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "BBSCategoryListActivity onDestroy()");

	}

	/**
	 * 线程 获取论坛种类
	 */
	private void getThread() {
		new Thread(new Runnable() {

			public void run() {

				// With no connection al stays null, so the handler counts a failure and onResume
				// tries again.
				if (isConnectInternet()) {

					al = Base.getTopicsCategory();
				}

				// The message is sent after both success and failure and carries no data, so the
				// handler works only from al.
				handler.sendMessage(handler.obtainMessage());
			}
		}).start();
	}

	

	/**
	 * 获取论坛种类 返回后更新列表
	 */
	Handler handler = new Handler() {

		

		// Runs on the main thread, so it can touch the views safely. For example, two failed loads
		// leave count at 2, and the next successful load sets it back to 0 and binds the rows.
		public void handleMessage(Message msg) {
			if (al == null || al.equals("")) {
				count++;
				// Connectivity is checked again only to choose the toast. With a connection, the
				// failure is reported as a server problem; without one, the user is asked to check
				// the network.
				if (isConnectInternet()) {
					Toast.makeText(context, "服务器异常，请耐心等待，给您带来不便，尽请谅解",
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(context, "读取数据异常，请检查网络",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				count = 0;
				// A new adapter is built each time a load succeeds, and it holds the list that was
				// current at that moment.
				listview.setAdapter(new BBSCategory(BBSCategoryListActivity.this, al));
			}

		}

		

	};

	/**
	 * Only load_babyplan is registered with this listener in onCreate.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.load_babyplan:
			Intent intent = new Intent(BBSCategoryListActivity.this,
					GameDbActivity.class);
			startActivity(intent);
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back shows the CommonUtil dialog instead of closing and is consumed. Other keys go on to
		// the system.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonUtil.getDialog(BBSCategoryListActivity.this);

			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 论坛种类适配器
	 */
	class BBSCategory extends BaseAdapter {
		private LayoutInflater inflater;
		protected ArrayList<MapEntity> al;

		BBSCategory(Context context, ArrayList<MapEntity> al) {
			this.inflater = LayoutInflater.from(context);
			this.al = al;
		}

		/**
		 * Catching the NullPointerException makes a null list count as zero rows.
		 */
		public int getCount() {
			int i = 0;
			try {
				i = this.al.size();
			} catch (NullPointerException e) {
				i = 0;
			}
			return i;
		}

		public Object getItem(int position) {
			return this.al.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holdview = null;

			// Each new row view is inflated once, and its child lookups are cached in a ViewHolder
			// stored as the view's tag. Recycled views get the holder back from the tag.
			if (convertView == null) {
				convertView = (RelativeLayout) this.inflater.inflate(
						R.layout.bbs_category_list_item, null, false);

				holdview = new ViewHolder();

				holdview.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holdview.tv_todaynum = (TextView) convertView
						.findViewById(R.id.tv_todaynum);
				holdview.iv_list_bg = (ImageView) convertView
						.findViewById(R.id.iv_list_bg);
				holdview.iv_list_hand = (WebImageView) convertView
						.findViewById(R.id.iv_list_hand);
				convertView.setTag(holdview);
			} else {
				holdview = (ViewHolder) convertView.getTag();
			}

			final MapEntity mapEntity = this.al.get(position);

			// These are activity fields, not locals, so each row that is bound overwrites them.
			// After scrolling, they hold the values of the last row bound.
			title = (String) mapEntity.get(JsonObj.EUM_TITLE);
			head = (String) mapEntity.get(JsonObj.EUM_TOPICS_CATEGORY_URL);
			description = (String) mapEntity.get(JsonObj.EUM_DESCRIPTION);
			all_topics_number = (String) mapEntity
					.get(JsonObj.EUM_ALL_TOPICS_NUMBER);
			topics_category_id = (String) mapEntity
					.get(JsonObj.EUM_TOPICS_CATEGORY_ID);

			holdview.tv_title.setText(title);
			holdview.tv_title.getPaint().setFakeBoldText(true);
			holdview.tv_todaynum.setText(all_topics_number);
			// head holds the category image URL, which WebImageView loads into the row.
			holdview.iv_list_hand.setImageURL(head);

			// The listener captures this row's final mapEntity, so each click opens its own
			// category even though the shared ocl field is replaced for every row.
			ocl = new View.OnClickListener() {

				public void onClick(View v) {

					Intent intent = new Intent();
					// BBSPostTopicActivity reads its category id from this same key, "35".
					intent.putExtra(
							"35",
							(String) mapEntity
									.get(JsonObj.EUM_TOPICS_CATEGORY_ID));
					// The "" + turns the JsonObj constant into the string used as the extra's key.
					intent.putExtra("" + JsonObj.EUM_TOPTITLE,
							(String) mapEntity.get(JsonObj.EUM_TITLE));
					intent.setClass(BBSCategoryListActivity.this,
							BBSTopicListActivity.class);
					startActivity(intent);

				}
			};
			holdview.iv_list_bg.setOnClickListener(ocl);

			return convertView;

		}

	}

	class ViewHolder {
		TextView tv_title;
		TextView tv_description;
		TextView tv_todaynum;
		ImageView iv_list_bg;
		WebImageView iv_list_hand;

	}

}
