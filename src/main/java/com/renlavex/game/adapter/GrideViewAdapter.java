/*
 * Shows the category icons of one story, the entry at index mPos in the story list, as grid cells
 * that each open BabySilentDetailActivity. getCount and getView both read that story's
 * listStoryData, so the list and mPos must stay valid while the grid is shown.
 */
package com.renlavex.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tallenix.views.webimage.WebImageView;
import com.renlavex.game.activity.BabySilentDetailActivity;
import com.renlavex.game.entity.Story;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import kankan.wheel.R;

public class GrideViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private int mPos;
	private ArrayList<Story> mgvStory;
	private Activity mActivity;

	
	
	public GrideViewAdapter(Activity mActivity,Context mContext, int mPos, ArrayList<Story> al_story) {
		this.mgvStory = al_story;
		this.mPos = mPos;
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.mActivity = mActivity;
	}

	@Override
	public int getCount() {
		return mgvStory.get(mPos).listStoryData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.silent_gv_item, null);
			holder.story_img_gv = (WebImageView) convertView
					.findViewById(R.id.story_img_gv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String url = mgvStory.get(mPos).listStoryData.get(position).categoryIconUrl;
		holder.story_img_gv.setImageURL(url);
		// A new listener is set on every bind and captures the final position, so a recycled cell
		// opens the category it now shows.
		holder.story_img_gv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Values are read from the list at click time, so any change made after binding is
				// what gets sent.
				String name = mgvStory.get(mPos).listStoryData.get(position).categoryName;
				String desctext = mgvStory.get(mPos).listStoryData.get(position).desctext;
				int categoryId = mgvStory.get(mPos).listStoryData.get(position).categoryId;
				Intent intent = new Intent(mContext, BabySilentDetailActivity.class);
				intent.putExtra("title", name);
				intent.putExtra("categoryId", categoryId);
				intent.putExtra("pos", mPos);
				// Records an analytics event with the category name before starting the screen.
				MobclickAgent.onEvent(mContext, "onlineOpenABook", name);
				mActivity.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private WebImageView story_img_gv;
	}

}
