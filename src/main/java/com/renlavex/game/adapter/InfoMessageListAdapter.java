/*
 * Binds message records to rows that show a nickname, the creation time, the content and an
 * avatar, and opens InfoPostMessageActivity on tap. getView reuses or inflates a row, then
 * setupViews runs four steps in order. initView points the shared view fields at this row's
 * widgets. getData copies the record's strings into shared fields, and setView writes them into
 * those widgets and requests the avatar. Every piece of row state lives in adapter fields, so each
 * step depends on the one before it for the same row.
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

import com.renlavex.game.activity.InfoPostMessageActivity;
import com.renlavex.game.entity.JsonObj;
import com.renlavex.game.entity.MapEntity;
import com.renlavex.game.util.AsyncImageLoader;

import java.util.List;

import kankan.wheel.R;

public class InfoMessageListAdapter extends BaseAdapter {
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private LayoutInflater inflater;
	private List<MapEntity> data;
	private Context context;
	private String avatar_url, looked, created_at, nicename, content, email;
	ImageView ivHead, ivLooked;
	TextView tvNicename, tvContent, tvCreateat;

	public InfoMessageListAdapter(Context context, List<MapEntity> data) {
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
		// There is no holder tag, so a recycled row is used as it is, and its child views are
		// looked up again in initView.
		RelativeLayout linearLayout = (RelativeLayout) convertView;
		if (convertView == null) {
			linearLayout = (RelativeLayout) inflater.inflate(R.layout.info_messagelist_item, null, false);
		}
		setupViews(linearLayout, position);
		return linearLayout;
	}

	/**
	 * initView must run first: setView and loadImage write to ivHead and the text views, which
	 * would otherwise still point at the previously bound row.
	 */
	private void setupViews(RelativeLayout view, int position) {
		final MapEntity bean = data.get(position);
		initView(view);
		getData(bean);
		setView();
		setListener(view, bean);
	}

	/**
	 * These lookups run on every bind, not once per inflated row, because no holder is kept.
	 */
	private void initView(RelativeLayout view) {
		ivHead = (ImageView) view.findViewById(R.id.info_message_head);
		tvNicename = (TextView) view.findViewById(R.id.info_message_nicename);
		tvCreateat = (TextView) view.findViewById(R.id.info_message_createat);
		tvContent = (TextView) view.findViewById(R.id.info_message_content);
	}

	private void getData(MapEntity bean) {
		// A value that getString cannot read stays empty rather than the previous row's.
		avatar_url = looked = created_at = nicename = content = email = "";
		try {
			avatar_url = bean.getString(JsonObj.EUM_AVATAR_URL);
			looked = bean.getString(JsonObj.EUM_LOOKED);
			created_at = bean.getString(JsonObj.EUM_CREATED_AT);
			nicename = bean.getString(JsonObj.EUM_NICENAME);
			content = bean.getString(JsonObj.EUM_CONTENT);
			email = bean.getString(JsonObj.EUM_EMAIL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setView() {
		tvNicename.setText(nicename);
		tvCreateat.setText(created_at);
		tvContent.setText(content);
		// The avatar value is appended to a fixed base address, so an empty avatar gives the bare
		// base address.
		loadImage("http://api.sample-site.example/" + avatar_url, R.id.info_message_head);
	}

	/**
	 * The captured bean, not the shared fields, supplies the extras, so each row's tap uses its
	 * own record.
	 */
	private void setListener(RelativeLayout view, final MapEntity bean) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				try {
					// If reading key 11 throws, no extras are put, yet the activity still opens.
					intent.putExtra("11", bean.getString(Integer.valueOf(11)));
					intent.putExtra("4", bean.getString(Integer.valueOf(4)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.setClass(context, InfoPostMessageActivity.class);
				context.startActivity(intent);
			}
		});
	}

	private void loadImage(String url, int id) {
		// ivHead is read when the call is made and handed to the loader, so the callback targets
		// this row's view even after later binds reassign the field.
		Drawable cacheImage = asyncImageLoader.loadDrawable(url, ivHead, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
				imageView.setImageDrawable(imageDrawable);
			}
		});

		if (cacheImage == null) {
			ivHead.setImageResource(R.drawable.ba);
		} else {
			ivHead.setImageDrawable(cacheImage);
		}
	}
}
