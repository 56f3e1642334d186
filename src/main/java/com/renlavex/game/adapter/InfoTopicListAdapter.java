/*
 * Binds topic records to rows that show a bold title, a count label and the creation time, and
 * opens BBSTopicActivity on tap. getView reuses or inflates a row, then setupViews looks up its
 * text views into shared fields, reads the record into shared string fields, writes them out, and
 * attaches a click listener bound to that record.
 */
package com.renlavex.game.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavex.game.activity.BBSTopicActivity;
import com.renlavex.game.entity.JsonObj;
import com.renlavex.game.entity.MapEntity;

import java.util.List;

import kankan.wheel.R;

public class InfoTopicListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MapEntity> data;
	private Context context;
	private String comment_number, created_at;
	String title;
	private TextView tvTitle, tvNum, tvNicenameTime;

	public InfoTopicListAdapter(Context context, List<MapEntity> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		int count = 0;
		try {
			count = data.size();
		} catch (NullPointerException e) {
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout linearLayout = null;
		if (convertView != null) {
			linearLayout = (RelativeLayout) convertView;
		} else {
			linearLayout = (RelativeLayout) inflater.inflate(R.layout.info_topiclist_item, null, false);
		}
		setupViews(linearLayout, position);
		return linearLayout;
	}

	/**
	 * Same ordering rule as the other adapters: the widget fields and string fields are shared, so
	 * each step must follow the previous one for the same row.
	 */
	private void setupViews(RelativeLayout view, int position) {
		final MapEntity bean = data.get(position);
		initView(view);
		getData(bean);
		setView();
		setListener(view, bean);
	}

	private void initView(RelativeLayout view) {
		tvTitle = (TextView) view.findViewById(R.id.info_topiclist_title);
		// Bolding is applied on every bind, which also covers rows that were inflated elsewhere or
		// recycled.
		tvTitle.getPaint().setFakeBoldText(true);
		tvNicenameTime = (TextView) view.findViewById(R.id.info_topiclist_nicename_time);
		tvNum = (TextView) view.findViewById(R.id.info_topiclist_num);
	}

	/**
	 * The fields are not cleared first. If getString throws on the title, both title and
	 * created_at keep the previous row's values, and the row shows them.
	 */
	private void getData(MapEntity bean) {
		try {
			title = bean.getString(JsonObj.EUM_TITLE);
			comment_number = "0";
			created_at = bean.getString(JsonObj.EUM_CREATED_AT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setView() {
		tvTitle.setText(title);
		// comment_number is always set to "0", so the label always reads "0人".
		tvNum.setText(comment_number + "人");
		tvNicenameTime.setText(created_at);
	}

	private void setListener(RelativeLayout view, final MapEntity bean) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				try {
					intent.putExtra("34", bean.getString(Integer.valueOf(34)));
					intent.putExtra("40", "0");
					intent.putExtra("39", "0");
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.setClass(context, BBSTopicActivity.class);
				context.startActivity(intent);
			}
		});
	}
}
