/*
 * Shows one row per Story: a year icon loaded from the story's URL, and a nested MyGridView. For
 * each row, getView builds a fresh GrideViewAdapter and gives it the activity, the context, the
 * row index and the whole story list.
 */
package com.renlavex.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tallenix.views.webimage.WebImageView;
import com.renlavex.game.entity.Story;
import com.renlavex.game.util.MyGridView;

import java.util.ArrayList;

import kankan.wheel.R;

public class SilentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Story> mStory;
	private Context mContext;
	private Activity mAtivity;

	public SilentAdapter(Activity activity, Context context, ArrayList<Story> array_story) {
		this.mInflater = LayoutInflater.from(context);
		mStory = array_story;
		mContext = context;
		mAtivity = activity;
	}

	@Override
	public int getCount() {
		return mStory.size();
	}

	/**
	 * getItem returns the index itself, not the Story.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The grid and icon views are looked up once per inflated row and kept in the holder tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.silent_item, null);
			holder.myGridView = (MyGridView) convertView.findViewById(R.id.story_gride);
			holder.story_img_year = (WebImageView) convertView.findViewById(R.id.story_img_year);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String url_year = mStory.get(position).categoryIconUrl_new.toString(); // 获得分类的年份图标
		holder.story_img_year.setImageURL(url_year);
		// A new grid adapter is created on every bind, including binds of recycled rows, so the
		// grid always reflects the current position.
		GrideViewAdapter gvAdapter = new GrideViewAdapter(mAtivity, mContext, position, mStory);
		holder.myGridView.setAdapter(gvAdapter);
		holder.myGridView.getAdapter().getCount();
		return convertView;
	}

	class ViewHolder {
		private MyGridView myGridView;
		private WebImageView story_img_year;

	}

}
