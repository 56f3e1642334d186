/*
 * Binds the forum topic list, one row per MapEntity showing the title, a shortened nickname with
 * the creation time, the entity's value 39 with a unit suffix, and the poster's avatar. getView
 * reuses or inflates a row, initView caches its views once, and setupViews calls setView to fill
 * them and setListener to open BBSTopicActivity with four of the entity's values. Avatars go
 * through loadImage, which tags the view with its url so async results arriving for a recycled row
 * are dropped.
 */
package com.renlavex.game.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavex.game.activity.BBSTopicActivity;
import com.renlavex.game.entity.JsonObj;
import com.renlavex.game.entity.MapEntity;
import com.renlavex.game.util.AsyncImageLoader;

import java.util.List;

import kankan.wheel.R;

public class BBSTopicListAdapter extends BaseAdapter {
	private AsyncImageLoader asyncImageLoader;
	private LayoutInflater inflater;
	private List<MapEntity> data;
	private Context context;

	static class ViewHolder {
		ImageView ivHead;
		TextView tvNicenameTime, tvTitle, tvNum;
	}

	public BBSTopicListAdapter(Context context, List<MapEntity> list) {
		asyncImageLoader = new AsyncImageLoader();
		inflater = LayoutInflater.from(context);
		this.data = list;
		this.context = context;
	}

	/**
	 * A null list makes size() throw, so the count falls back to 0.
	 */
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
		RelativeLayout layout = null;
		ViewHolder holder = null;
		if (convertView != null) {
			layout = (RelativeLayout) convertView;
			holder = (ViewHolder) layout.getTag();
		} else {

			layout = (RelativeLayout) inflater.inflate(
					R.layout.bbs_topic_list_item, null, false);

			holder = new ViewHolder();
			// initView fills and returns the same holder it was given.
			holder = initView(holder, layout);
			layout.setTag(holder);
		}

		setupViews(holder, layout, position);
		return layout;
	}

	/**
	 * Scratch fields shared across binds and overwritten by setView each time.
	 */
	String title, nicename;

	private void setupViews(ViewHolder holder, View layout, int position) {

		MapEntity me = data.get(position);
		setView(holder, me);
		setListener(layout, me);

	}

	public ViewHolder initView(ViewHolder holder, View layout) {

		holder.ivHead = (ImageView) layout
				.findViewById(R.id.bbs_topiclist_head);
		holder.tvTitle = (TextView) layout
				.findViewById(R.id.bbs_topiclist_title);
		holder.tvNicenameTime = (TextView) layout
				.findViewById(R.id.bbs_topiclist_nicename_time);
		holder.tvNum = (TextView) layout.findViewById(R.id.bbs_topiclist_num);
		return holder;
	}

	public void setView(ViewHolder holder, MapEntity me) {

		// Everything sits in one try, so a failing read skips the remaining views and the avatar,
		// and a recycled row keeps its old content.
		try {
			title = me.getString(JsonObj.EUM_TITLE);
			nicename = me.getString(JsonObj.EUM_NICENAME);

			int nicenameLength = nicename.length();
			// Names of 8 or more characters keep their first 8 plus "...". An 8-character name
			// becomes itself plus "...", and a 12-character name becomes its first 8 plus "...".
			if (nicenameLength > 7) {
				nicenameLength = 8;
				nicename = nicename.substring(0, nicenameLength) + "...";
			}
			holder.tvTitle.setText(title);
			TextPaint tp = holder.tvTitle.getPaint();
			// Set on the view's paint at every bind, so the title is drawn bold.
			tp.setFakeBoldText(true);
			holder.tvNum.setText(me.getString(Integer.valueOf(39)) + "人");
			holder.tvNum.setGravity(Gravity.CENTER);
			holder.tvNicenameTime.setText(nicename + "|"
					+ me.getString(JsonObj.EUM_CREATED_AT));
			loadImage("http://api.forum.example/" + me.getString(JsonObj.EUM_AVATAR_URL),
					R.id.bbs_topiclist_head, holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setListener(View layout, final MapEntity me) {
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				try {
					// Extras are put in order, so if one getString throws, the later ones are
					// missing from the intent.
					in.putExtra("34", me.getString(Integer.valueOf(34)));
					in.putExtra("40", me.getString(Integer.valueOf(40)));
					in.putExtra("39", me.getString(Integer.valueOf(39)));
					in.putExtra("11", me.getString(Integer.valueOf(11)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				in.setClass(context, BBSTopicActivity.class);
				context.startActivity(in);

			}
		});
	}

	/**
	 * Shows the cached avatar if there is one, else the default avatar until the async callback
	 * replaces it, if the view still shows this url.
	 */
	private void loadImage(String url, final int id, final ViewHolder holder) {
		holder.ivHead.setTag(url);
		Drawable cachedImage = asyncImageLoader.loadDrawable(url, holder.ivHead,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							ImageView imageView, String imageUrl) {
						// Skipped when the view was recycled for another row meanwhile.
						if (imageUrl.equals(imageView.getTag())) imageView.setImageDrawable(imageDrawable);
					}
				});
		if (cachedImage == null) {
			holder.ivHead.setImageResource(R.drawable.default_avatar);
		} else {
			holder.ivHead.setImageDrawable(cachedImage);
		}

	}
}
