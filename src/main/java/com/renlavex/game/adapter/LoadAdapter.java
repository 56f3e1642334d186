/*
 * Binds saved local records to rows that show a cropped and scaled picture, a shortened title, an
 * age label and shortened content. In edit mode (mBool) each row shows a delete or selected icon
 * and can be toggled. The chosen list indexes collect in the public set, which getPosition copies
 * out. The select-all and cancel flags from the constructor act once, at the first edit-mode bind,
 * and then reset themselves.
 */
package com.renlavex.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallenix.views.webimage.WebImageView;
import com.renlavex.game.data.GRWDb;
import com.renlavex.game.util.AsyncLoacalImageLoader;
import com.renlavex.game.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kankan.wheel.R;

public class LoadAdapter extends BaseAdapter {

	/**
	 * Holds list indexes, not the records themselves, so the stored values refer to whatever sits
	 * at those positions in mArrayList when they are read.
	 */
	public Set<Integer> set = new HashSet<Integer>(); // selected positions

	/**
	 * Edit mode: only when true are the toggle icons shown and the click listeners attached.
	 */
	private boolean mBool;
	/**
	 * The cancel flag and the select-all flag are each consumed by the first edit-mode getView,
	 * which then sets the flag back to false.
	 */
	private boolean mBlCancel;
	private boolean mBlSelectAll;
	private LayoutInflater mInflater;
	private List<GRWDb> mArrayList;
	private Context mContext;
	private Bitmap bmp;
	private AsyncLoacalImageLoader asynImageLoader = new AsyncLoacalImageLoader();
	private Activity mActivity;

	public LoadAdapter(Context context, List<GRWDb> arrayList, boolean bool, boolean blSelectAll, boolean blCancel, Activity activity) {
		mContext = context;
		mArrayList = arrayList;
		this.mInflater = LayoutInflater.from(mContext);
		this.mBool = bool;
		this.mBlCancel = blCancel;
		this.mBlSelectAll = blSelectAll;
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row gets its child views looked up once and stored as its tag; a recycled row
		// reuses them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.load_detail, null);
			holder.loadDetailRel = (RelativeLayout) convertView.findViewById(R.id.load_detail_relativelayout);
			holder.imgGRW = (WebImageView) convertView.findViewById(R.id.game_img_gv);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
			holder.txtAgeGroup = (TextView) convertView.findViewById(R.id.txt_age_group);
			holder.txtContent = (TextView) convertView.findViewById(R.id.txt_content);
			holder.imgDelete = (ImageView) convertView.findViewById(R.id.img_delete);
			holder.imgIsSelect = (ImageView) convertView.findViewById(R.id.img_isselect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 没有自定义图片
		if (mArrayList.get(position).path == null || mArrayList.get(position).path.equals("")) {
			Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.no_picture);
			if (bmp != null) {
				// Only widths of 320 and 640 are cropped. A 320-wide bitmap keeps rows 0–209, and
				// a 640-wide one keeps rows 66–485. Other widths are only scaled.
				if (bmp.getWidth() == 320) {
					bmp = Bitmap.createBitmap(bmp, 0, 0, 320, 210);// 对图片进行裁剪
				} else if (bmp.getWidth() == 640) {
					bmp = Bitmap.createBitmap(bmp, 0, 66, 640, 420);// 对图片进行裁剪
				}
				// The cropped bitmap is resized to 120×80 before it is shown. If decoding gave
				// null, the row keeps whatever image it displayed before.
				bmp = CommonUtil.createBitmapBySize(bmp, 120, 80);
				holder.imgGRW.setImageBitmap(bmp);
			}
		} else {
			bmp = asynImageLoader.loadImageFromLocal(mArrayList.get(position).path);
			if (bmp != null) {
				if (bmp.getWidth() == 320) {
					bmp = Bitmap.createBitmap(bmp, 0, 0, 320, 210);// 对图片进行裁剪
				} else if (bmp.getWidth() == 640) {
					bmp = Bitmap.createBitmap(bmp, 0, 66, 640, 420);// 对图片进行裁剪
				}
				bmp = CommonUtil.createBitmapBySize(bmp, 120, 80);
				holder.imgGRW.setImageBitmap(bmp);
			}
		}

		String title = mArrayList.get(position).title.toString();
		// Titles of seven or more characters keep only five: "ABCDEFG" shows as "ABCDE...", while
		// a six-character title is shown whole.
		if (title.length() >= 7) {
			holder.txtTitle.setText(title.subSequence(0, 5) + "...");
		} else {
			holder.txtTitle.setText(title);
		}

		String ageGroup = mArrayList.get(position).agegroup.toString();
		holder.txtAgeGroup.setText("适龄" + ageGroup + "月 ");

		String content = mArrayList.get(position).content.toString();
		// Content longer than 20 characters is cut to 20 plus "..." (23 characters in all). Both
		// branches pass the text through CommonUtil.ToDBC.
		if (content.length() > 20) {
			content = content.subSequence(0, 20) + "...";
			holder.txtContent.setText(CommonUtil.ToDBC(content));
		} else {
			holder.txtContent.setText(CommonUtil.ToDBC(content));
		}

		final ViewHolder holder1 = holder;
		if (mBool) { // 判断是否进入编辑状态
			holder.imgDelete.setVisibility(View.VISIBLE);
			holder.imgIsSelect.setVisibility(View.GONE);
			// Tapping the row flips this position in or out of the set and swaps the two icons to
			// match.
			holder.loadDetailRel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (set.contains(position)) {
						holder1.imgDelete.setVisibility(View.VISIBLE);
						holder1.imgIsSelect.setVisibility(View.GONE);
						set.remove(position);
					} else {
						holder1.imgDelete.setVisibility(View.GONE);
						holder1.imgIsSelect.setVisibility(View.VISIBLE);
						set.add(position);
					}
				}
			});
			// Adds every index from 0 to size−1 and then clears the flag, so later binds do not
			// undo per-row toggles.
			if (mBlSelectAll) {// 判断是否全选
				for (int i = 0; i < mArrayList.size(); i++) {
					set.add(i);
				}
				mBlSelectAll = false;
			}
			// This runs after select-all, so when both flags are true the set ends up empty.
			if (mBlCancel) { // 判断是否取消全选
				set.clear();
				mBlCancel = false;
			}
			// Recycled rows must have their icons redrawn from the set, not from their previous
			// state.
			if (set.contains(position)) {
				holder.imgDelete.setVisibility(View.GONE);
				holder.imgIsSelect.setVisibility(View.VISIBLE);
			} else {
				holder.imgDelete.setVisibility(View.VISIBLE);
				holder.imgIsSelect.setVisibility(View.GONE);
			}
			// The delete icon only selects and the selected icon only deselects, whereas the row
			// click toggles.
			holder.imgDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder1.imgDelete.setVisibility(View.GONE);
					holder1.imgIsSelect.setVisibility(View.VISIBLE);
					set.add(position);
				}
			});
			holder.imgIsSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder1.imgDelete.setVisibility(View.VISIBLE);
					holder1.imgIsSelect.setVisibility(View.GONE);
					set.remove(position);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {

		private RelativeLayout loadDetailRel;
		private WebImageView imgGRW;
		private TextView txtTitle;
		private TextView txtAgeGroup;
		private TextView txtContent;
		private ImageView imgDelete;
		private ImageView imgIsSelect;

	}

	/**
	 * The returned list is a new copy, and its order follows HashSet iteration, not the order of
	 * positions.
	 */
	public List<Integer> getPosition() {
		List<Integer> mList = new ArrayList<Integer>();
		for (Integer id : set) {
			mList.add(id);
		}
		return mList;
	}

}
