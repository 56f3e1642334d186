/*
 * Binds a topic's detail list in which row 0 shows the topic text and each later row shows one
 * comment from the supplied MapEntity list. getView inflates or recycles a row, switches between
 * its content and comment sections, copies the entity's fields into shared instance fields, writes
 * them to the ViewHolder's views and then calls setListener, which reads the nickname field.
 * Because those fields and the static comment_id are overwritten on every bind, they only ever
 * describe the row bound most recently.
 */
package com.renlavex.game.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavex.game.activity.BBSPostCommentActivity;
import com.renlavex.game.entity.JsonObj;
import com.renlavex.game.entity.MapEntity;
import com.renlavex.game.util.CommonUtil;
import com.renlavex.game.util.Logger;

import java.util.List;

import kankan.wheel.R;

public class BBSTopicAdapter extends BaseAdapter {
	/**
	 * Static, so every instance shares it. Each getView call overwrites it with the id of the
	 * entity just bound, and a failed cast leaves the previous value in place.
	 */
	public static String comment_id = "0";
	private LayoutInflater inflater;
	private List<MapEntity> data;
	private Context context;
	private String artical_id, content;
	private String like_number, comment_number;
	/**
	 * Scratch values reused across getView calls. When reading an entity throws, the row shows
	 * whatever the previous bind left here.
	 */
	private String avatar_url, nicename, created_at, comment;

	static class ViewHolder {
		ImageView ivHead, ivIcon;
		TextView tvNicename, tvContent, tvCreateat, tvcomment, tvLikeNum,
				tvCommentNum;
	}

	public BBSTopicAdapter(Context context, List<MapEntity> list,
			String artical_id, String content, String like_number,
			String comment_number) {
		inflater = LayoutInflater.from(context);
		this.data = list;
		this.context = context;
		this.artical_id = artical_id;
		this.content = content;
		this.like_number = like_number;
		this.comment_number = comment_number;
	}

	/**
	 * Adds one row for the topic itself, so an empty list gives 1. A null list makes size() throw,
	 * and the count stays 0.
	 */
	@Override
	public int getCount() {
		int count = 0;
		try {
			count = data.size() + 1;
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
		Logger.d("getView position:" + position);
		RelativeLayout layout = (RelativeLayout) convertView;
		ViewHolder holder = null;
		if (layout == null) {
			layout = (RelativeLayout) inflater.inflate(
					R.layout.bbs_topic_commentlist_item, null, false);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) layout
					.findViewById(R.id.bbs_topic_comment_head);
			holder.tvNicename = (TextView) layout
					.findViewById(R.id.bbs_topic_comment_nicename);
			holder.tvCreateat = (TextView) layout
					.findViewById(R.id.bbs_topic_comment_createat);
			holder.tvcomment = (TextView) layout
					.findViewById(R.id.bbs_topic_comment_comment);
			holder.ivIcon = (ImageView) layout
					.findViewById(R.id.bbs_topic_comment_icon);
			holder.tvLikeNum = (TextView) layout
					.findViewById(R.id.bbs_topic_likeNum);
			holder.tvCommentNum = (TextView) layout
					.findViewById(R.id.bbs_topic_commentNum);
			layout.setTag(holder);

		} else {
			holder = (ViewHolder) layout.getTag();
		}
		// Looked up on every bind rather than cached in the holder.
		RelativeLayout content_layout = (RelativeLayout) layout
				.findViewById(R.id.bbs_topic_comment_content_layout);
		RelativeLayout comment_layout = (RelativeLayout) layout
				.findViewById(R.id.bbs_topic_comment_comment_layout);
		if (position == 0) {
			TextView tvcontent = (TextView) layout
					.findViewById(R.id.bbs_topic_content);
			tvcontent.setText(content);
			content_layout.setVisibility(View.VISIBLE);
			comment_layout.setVisibility(View.GONE);
		} else {
			content_layout.setVisibility(View.GONE);
			comment_layout.setVisibility(View.VISIBLE);
		}

		try {
			// Row 0 and row 1 both read index 0, and row 3 reads index 2. On an empty list the get
			// throws and is caught, and the fields keep their earlier values.
			MapEntity me = data.get(position == 0 ? position : position - 1);
			avatar_url = me.getString(JsonObj.EUM_AVATAR_URL);
			nicename = me.getString(JsonObj.EUM_NICENAME);
			created_at = me.getString(JsonObj.EUM_CREATED_AT);
			comment = me.getString(JsonObj.EUM_COMMENT);
			comment_id = (String) me.get(JsonObj.EUM_COMMENT_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.ivHead.setImageDrawable(CommonUtil
				.loadImage("http://api.forum.example/" + avatar_url));
		holder.tvNicename.setText(nicename);
		holder.tvCreateat.setText(created_at);
		holder.tvcomment.setText(comment);
		// Topic-level counts from the constructor, the same on every row.
		holder.tvLikeNum.setText(like_number);
		holder.tvCommentNum.setText(comment_number);
		setListener(layout);
		return layout;
	}

	/**
	 * Opens BBSPostCommentActivity with the topic id under key "34" and, under key "11", the
	 * nickname of the row being bound.
	 */
	private void setListener(View layout) {
		// Copied now because the field changes on the next bind, so the listener carries this
		// row's nickname rather than that of the last row bound.
		final String nicename = this.nicename;
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				try {
					in.putExtra("34", artical_id);
					in.putExtra("11", nicename);
				} catch (Exception e) {
					e.printStackTrace();
				}
				in.setClass(context, BBSPostCommentActivity.class);
				context.startActivity(in);

			}
		});

	}
}
