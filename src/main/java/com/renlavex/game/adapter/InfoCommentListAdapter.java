/*
 * Binds a list of comment records to rows that show a shortened title, the creation time, the
 * comment text and an avatar image, and opens BBSTopicActivity when a row is tapped. For each row,
 * getView reuses or inflates the row layout and its ViewHolder, then setupViews runs getData,
 * setView and setListener in that order. getData writes the row's values into shared fields, and
 * setView reads them back. The avatar is requested through AsyncImageLoader, and a placeholder
 * drawable is shown until an image is set.
 */
package com.renlavex.game.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

public class InfoCommentListAdapter extends BaseAdapter {
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private LayoutInflater inflater;
	private List<MapEntity> data;
	private Context context;
	/**
	 * These hold the current row's values, so getData must run before setView for the same row. If
	 * a getString call throws, that value and the ones read after it stay empty for the row.
	 */
	private String avatar_url, artical_id, created_at, title, comment;

	public InfoCommentListAdapter(Context context, List<MapEntity> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows: the NullPointerException from size() is swallowed
		// and count stays 0.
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
		ViewHolder vh = null;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only once, when a row is first inflated.
		if (convertView != null) {
			linearLayout = (RelativeLayout) convertView;
			vh = (ViewHolder) linearLayout.getTag();
		} else {
			linearLayout = (RelativeLayout) inflater.inflate(R.layout.info_commentlist_item, null, false);
			vh = new ViewHolder();
			vh = initView(vh, linearLayout);
			linearLayout.setTag(vh);
		}
		setupViews(vh, linearLayout, position);
		return linearLayout;
	}

	/**
	 * The order matters because setView reads the fields that getData has just filled for this
	 * same bean.
	 */
	private void setupViews(ViewHolder vh, View view, int position) {
		final MapEntity bean = data.get(position);
		getData(bean);
		setView(vh);
		setListener(view, bean);
	}

	private ViewHolder initView(ViewHolder vh, View view) {
		vh.ivHead = (ImageView) view.findViewById(R.id.info_comment_head);
		vh.tvTitle = (TextView) view.findViewById(R.id.info_comment_title);
		vh.tvCreateat = (TextView) view.findViewById(R.id.info_comment_createat);
		vh.tvcomment = (TextView) view.findViewById(R.id.info_comment_comment);
		vh.ivIcon = (ImageView) view.findViewById(R.id.bbs_topic_comment_icon);
		return vh;
	}

	private void getData(MapEntity bean) {
		avatar_url = artical_id = created_at = title = comment = "";
		try {
			avatar_url = bean.getString(JsonObj.EUM_AVATAR_URL);
			artical_id = bean.getString(JsonObj.EUM_ARTICAL_ID);
			created_at = bean.getString(JsonObj.EUM_CREATED_AT);
			title = bean.getString(JsonObj.EUM_TITLE);
			comment = bean.getString(JsonObj.EUM_COMMENT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setView(ViewHolder vh) {
		// Titles of eight or more characters are cut to eight plus "...". For example,
		// "ABCDEFGHIJ" shows as "ABCDEFGH...", and a title of exactly 8 characters also gets the
		// "..." added.
		vh.tvTitle.setText(title.length() >= 8 ? title.substring(0, 8) + "..." : title);
		vh.tvCreateat.setText(created_at);
		vh.tvcomment.setText(comment);
		// The avatar value is appended to a fixed base address, so an empty avatar value requests
		// the base address alone.
		loadImage("http://api.sample-site.example/" + avatar_url, R.id.info_comment_head, vh);
	}

	private void setListener(View clickView, final MapEntity bean) {
		// The listener captures this row's bean rather than the shared fields, so a tap opens the
		// record that the row showed when it was bound.
		clickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// If reading key 34 throws, none of the three extras are put, but the activity is
				// still started below.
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

	private void loadImage(String url, int id, ViewHolder vh) {
		// The image view is passed in, not looked up later, so the callback writes into the view
		// that the holder owned at request time.
		Drawable cacheImage = asyncImageLoader.loadDrawable(url, vh.ivHead, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
				imageView.setImageDrawable(imageDrawable);
			}
		});

		// A null result from loadDrawable shows the placeholder R.drawable.ba, so a recycled row
		// does not keep the previous row's avatar while the load is pending.
		if (cacheImage == null) {
			vh.ivHead.setImageResource(R.drawable.ba);
		} else {
			vh.ivHead.setImageDrawable(cacheImage);
		}
	}

	/**
	 * Cached per row view as its tag, so the lookups run once per inflated row.
	 */
	static class ViewHolder {
		public ImageView ivHead, ivIcon;
		public TextView tvTitle, tvCreateat, tvcomment;
	}
}
