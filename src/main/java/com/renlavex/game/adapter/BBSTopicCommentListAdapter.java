/*
 * Binds a topic's detail list in which row 0 holds the topic text, its like and comment counts and
 * an optional picture, and each later row holds one comment taken from the list at position minus
 * one. getView fills a ViewHolder that caches both section layouts, then setListener attaches
 * click handlers that open the comment screen or the poster's info screen, or send a like using
 * values stored in the "USER" preferences. Avatars go through loadImage, which tags the ImageView
 * with its url so late async results are dropped from recycled rows. Comment field values live in
 * shared instance fields that each bind overwrites.
 */
package com.renlavex.game.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallenix.views.webimage.WebImageView;
import com.renlavex.game.activity.BBSPostCommentActivity;
import com.renlavex.game.activity.InfoPostMessageActivity;
import com.renlavex.game.entity.Base;
import com.renlavex.game.entity.JsonObj;
import com.renlavex.game.entity.MapEntity;
import com.renlavex.game.util.AsyncImageLoader;
import com.renlavex.game.util.CommonDialog;
import com.renlavex.game.util.CommonUtil;

import java.util.List;

import kankan.wheel.R;

public class BBSTopicCommentListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MapEntity> data;
	private AsyncImageLoader asyncImageLoader;
	private Activity activity;
	private String artical_id, content;
	private String like_number, comment_number;
	private String avatar_url, nicename, created_at, comment;
	private String mPicUrl;

	/**
	 * Caches every view the bind touches, including both section layouts, so a recycled row skips
	 * findViewById; tvcontent is looked up again each time the row is 0.
	 */
	static class ViewHolder {
		RelativeLayout content_layout, comment_layout;
		WebImageView imgTopicPic;
		ImageView ivHead, ivIcon;
		TextView tvNicename, tvContent, tvCreateat, tvcomment, tvcontent,
				tvLikeNum, tvCommentNum;
	}

	public BBSTopicCommentListAdapter(Activity activity, List<MapEntity> list,
			String artical_id, String content, String like_number,
			String comment_number, String picUrl) {
		asyncImageLoader = new AsyncImageLoader();
		inflater = LayoutInflater.from(activity);
		this.data = list;
		this.activity = activity;
		this.artical_id = artical_id;
		this.content = content;
		this.like_number = like_number;
		this.comment_number = comment_number;
		this.mPicUrl = picUrl;
	}

	/**
	 * Adds one row for the topic above the comments. A null list makes size() throw, and the count
	 * stays 0.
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
		RelativeLayout layout = (RelativeLayout) convertView;
		ViewHolder holder = null;
		if (layout == null) {
			layout = (RelativeLayout) inflater.inflate(
					R.layout.bbs_topic_commentlist_item, null, false);
			holder = new ViewHolder();
			holder.imgTopicPic = (WebImageView) layout
					.findViewById(R.id.bbs_topic_pic);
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
			holder.content_layout = (RelativeLayout) layout
					.findViewById(R.id.bbs_topic_comment_content_layout);
			holder.comment_layout = (RelativeLayout) layout
					.findViewById(R.id.bbs_topic_comment_comment_layout);
			layout.setTag(holder);

		} else {
			holder = (ViewHolder) layout.getTag();
		}

		if (position == 0) {
			holder.tvcontent = (TextView) layout
					.findViewById(R.id.bbs_topic_content);
			holder.content_layout.setVisibility(View.VISIBLE);
			holder.comment_layout.setVisibility(View.GONE);
			holder.tvcontent.setText(content);
			holder.tvLikeNum.setText(like_number + "个喜欢");
			holder.tvCommentNum.setText(comment_number + "条评论");
			// A null or empty url hides the picture view. Otherwise the bitmap from
			// CommonUtil.getURLBitmap is scaled by zoomBitmap to 160 by 105 and shown.
			if (mPicUrl != null && !mPicUrl.equals("")) {
				holder.imgTopicPic.setVisibility(View.VISIBLE);

				Bitmap bitmap = CommonUtil.getURLBitmap(mPicUrl);
				int width = 160;
				int height = 105;
				bitmap = CommonUtil.zoomBitmap(bitmap, width, height);
				holder.imgTopicPic.setImageBitmap(bitmap);

			} else {
				holder.imgTopicPic.setVisibility(View.GONE);
			}
			// The topic row has no comment entity, but its like and comment counts need listeners too.
			setListener(holder, null);
		} else {
			// Comment rows hide the topic section, and a recycled row-0 layout gets its comment
			// section back here.
			holder.content_layout.setVisibility(View.GONE);
			holder.comment_layout.setVisibility(View.VISIBLE);

			// row 0 is the topic itself, comments start at row 1
			final MapEntity base = data.get(position == 0 ? position
					: position - 1);
			try {
				// These are instance fields, so when a read fails, the remaining fields keep the
				// previous row's values.
				avatar_url = base.getString(JsonObj.EUM_AVATAR_URL);
				nicename = base.getString(JsonObj.EUM_NICENAME);
				created_at = base.getString(JsonObj.EUM_CREATED_AT);
				comment = base.getString(JsonObj.EUM_COMMENT);
			} catch (Exception e) {
				e.printStackTrace();
			}

			loadImage("http://api.forum.example/" + avatar_url,
					R.id.bbs_topic_comment_head, holder);
			holder.tvcomment.setText(comment);
			// Names longer than 8 characters are cut to 6 plus "...". A 10-character name shows as
			// its first 6 characters and the ellipsis, while an 8-character name stays whole.
			if (nicename.length() > 8) {
				nicename = nicename.substring(0, 6) + "...";
			}
			holder.tvNicename.setText(nicename);
			holder.tvCreateat.setText(created_at);

			// base is final, so each listener keeps this row's entity.
			setListener(holder, base);

		}

		return layout;
	}

	/**
	 * The comment area, the icon and the comment count all open BBSPostCommentActivity for a result,
	 * so that the topic reloads after a reply, with the topic id and this comment's nickname. The
	 * avatar opens InfoPostMessageActivity with the entity's values 11 and 4.
	 */
	private void setListener(final ViewHolder holder, final MapEntity base) {
		// With the null base passed for row 0, getString throws inside the try, and the intent
		// goes out with only the "34" extra.
		holder.comment_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.putExtra("34", artical_id);
				try {
					in.putExtra("11", base.getString(Integer.valueOf(11)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				in.setClass(activity, BBSPostCommentActivity.class);
				activity.startActivityForResult(in, 0);

			}
		});
		// Same target as the comment area. "34" is put before getString runs, so a null base still
		// sends it.
		holder.ivIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				try {
					in.putExtra("34", artical_id);
					in.putExtra("11", base.getString(Integer.valueOf(11)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				in.setClass(activity, BBSPostCommentActivity.class);
				activity.startActivityForResult(in, 0);

			}
		});

		// When base is null, neither extra is set, because the first getString throws before the
		// second runs.
		holder.ivHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				try {
					in.putExtra("11", base.getString(Integer.valueOf(11)));
					in.putExtra("4", base.getString(Integer.valueOf(4)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				in.setClass(activity, InfoPostMessageActivity.class);
				activity.startActivity(in);

			}
		});

		holder.tvLikeNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no stored email, a toast is shown and the login dialog opened, and nothing
				// is sent.
				SharedPreferences sp = activity.getSharedPreferences(
						"USER", Activity.MODE_PRIVATE);
				String email = sp.getString("EMAIL", null);
				if (email == null) {
					Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
					CommonDialog dialog = new CommonDialog();
					dialog.login(activity);
				} else {
					String s_key1 = sp.getString("S_KEY1", null);
					String s_key2 = sp.getString("S_KEY2", null);
					// Passes the stored email, both stored keys and the topic id. A null or empty
					// reply is replaced by a fixed success message before the toast.
					String do_comment = Base.doCommentByArticalID(email,
							s_key1, s_key2, artical_id);
					if (do_comment == null || do_comment.length() <= 0) {
						do_comment = "+1成功";
					}
					Toast.makeText(activity, do_comment, Toast.LENGTH_LONG)
							.show();

				}

			}
		});

		holder.tvCommentNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.putExtra("34", artical_id);
				try {
					in.putExtra("11", base.getString(Integer.valueOf(11)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				in.setClass(activity, BBSPostCommentActivity.class);
				activity.startActivityForResult(in, 0);

			}
		});

	}

	/**
	 * Shows the cached avatar at once if there is one. Otherwise it shows the default avatar until
	 * the callback sets the downloaded image on the same ImageView, if it still shows this url.
	 */
	private void loadImage(String url, final int id, final ViewHolder holder) {
		// Set before loadDrawable because the callback compares this tag with its url. A later
		// bind retags the view, so a stale result is ignored.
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
