/*
 * Binds a list of ArticalInfo records to rows inflated from silent_detail_item, each showing a
 * shortened title, an age-range label, a shortened content excerpt and a picture. getView reuses
 * recycled rows through a ViewHolder stored as the view tag, so view lookups and the image
 * callback are set up only when a row is first inflated. Pictures load by URL into a WebImageView,
 * whose fetch callback scales the bitmap to a fixed display width. Rows without a URL show a
 * bundled placeholder scaled the same way.
 */
package com.renlavex.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallenix.views.webimage.WebImageEventHandler;
import com.tallenix.views.webimage.WebImageView;
import com.renlavex.game.entity.ArticalInfo;
import com.renlavex.game.util.CommonUtil;

import java.util.List;

import kankan.wheel.R;

public class SilentDetailAdapter extends BaseAdapter {

	private static final String TAG = "SilentDetailAdapter";
	private List<ArticalInfo> mArrayList = null;
	private Context mContext;
	private LayoutInflater mInflater;
	private int mPos = 0;
	private Activity mActivity;

	public SilentDetailAdapter(Context contxt, int pos,
			List<ArticalInfo> arrayList,Activity activity) {
		mContext = contxt;
		mArrayList = arrayList;
		mInflater = LayoutInflater.from(mContext);
		mPos = pos;
		mActivity = activity;
	}

	@Override
	public int getCount() {
		// The list must be non-null; the adapter keeps the caller's list reference rather than a
		// copy of it.
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the ArticalInfo at that position, so getItem
		// cannot be used to reach the record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		String url = mArrayList.get(position).pic_url;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.silent_detail_item, null);
			holder.webImageView = (WebImageView) convertView
					.findViewById(R.id.game_img_gv);
			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.txt_title);
			holder.txtAgeGroup = (TextView) convertView
					.findViewById(R.id.txt_age_group);
			holder.txtContent = (TextView) convertView
					.findViewById(R.id.txt_content);
			// Created once per inflated row and bound to this holder, so on reuse it scales
			// whichever image the view fetches next.
			WebImageEventHandler handler = new WebImageEventHandler() {
				@Override
				public void handleFetchedImage(Bitmap bitmap) {
					if (bitmap != null) {
						holder.webImageView
								.setScaleType(ImageView.ScaleType.MATRIX);
						int x = bitmap.getWidth();
						int y = bitmap.getHeight();
						Matrix mx = new Matrix();

						Log.d(TAG, String.format("(%d,%d)", x, y));
						// Scales uniformly so the bitmap's width maps to 120 dp: a 240 px wide
						// image at density 2 gives sx = 120/240*2 = 1.0.
						float sx = 120 / (float) x;
						sx = sx * mContext.getResources().getDisplayMetrics().density;
						mx.setScale(sx, sx);
						holder.webImageView.invalidate();

						holder.webImageView.setImageMatrix(mx);
					}
				}

				@Override
				public void handleFetchImageFailure() {
				}
			};
			holder.webImageView.addWebImageEventHandler(handler);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Clears the scale left by the previous row so a new image is not drawn with a stale
			// matrix before its own fetch completes.
			holder.webImageView.setImageMatrix(null);
		}
		String title = mArrayList.get(position).title;
		// Titles of seven or more characters are cut to five plus an ellipsis, e.g. "ABCDEFG"
		// becomes "ABCDE..."; six-character titles show in full.
		if (title.length() >= 7) {
			holder.txtTitle.setText(title.subSequence(0, 5) + "...");
		} else {
			holder.txtTitle.setText(title);
		}
		String bage = "" + mArrayList.get(position).bage;
		String eage= "" + mArrayList.get(position).eage;
		// bage and eage are ints, so e.g. 3 and 12 fill the label as 3-12 between the fixed prefix
		// and suffix.
		holder.txtAgeGroup.setText("适龄"+bage+"-"+eage+"月");
		
		String content = CommonUtil.ToDBC(mArrayList.get(position).content);
		// Content longer than 25 characters is cut to 22 plus "...", so the shown text never
		// exceeds 25 characters.
		if (content.length() > 25) {
			holder.txtContent.setText(content.subSequence(0, 22) + "...");
		} else {
			holder.txtContent.setText(content);
		}
		Log.d(TAG,
				"SilentDetailAdapterurl: " + url);
		// Blank or whitespace-only URLs fall back to the bundled no_picture image, scaled with the
		// same 120 dp width rule as fetched images.
		if (url == null || url.trim().equals("")) {

			Bitmap bmp = BitmapFactory.decodeResource(mActivity
					.getResources(), R.drawable.no_picture);
			int x = bmp.getWidth();
			Matrix mx = new Matrix();
			float sx = 120 / (float) x;
			sx = sx * mContext.getResources().getDisplayMetrics().density;
			mx.setScale(sx, sx);

			holder.webImageView.invalidate();

			holder.webImageView.setImageMatrix(mx);
			holder.webImageView.setImageBitmap(bmp);
		} else {

			holder.webImageView.setImageURL(url);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		private WebImageView webImageView;
		private TextView txtTitle;
		private TextView txtAgeGroup;
		private TextView txtContent;
	}
}
