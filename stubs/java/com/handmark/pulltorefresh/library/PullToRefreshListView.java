package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the pull-to-refresh library: a ListView, with the id android.R.id.list that a
 * ListActivity looks for, that refreshes when pulled down at its top. Like the library's, the list
 * holds the library's (here empty) loading rows as its first row and, once it has an adapter, its
 * last row.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context) {
			private boolean footerAdded;

			@Override
			public void setAdapter(ListAdapter adapter) {
				if (!footerAdded) {
					addFooterView(new FrameLayout(getContext()), null, false);
					footerAdded = true;
				}
				super.setAdapter(adapter);
			}
		};
		listView.setId(android.R.id.list);
		listView.addHeaderView(new FrameLayout(context), null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView list = getRefreshableView();
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}
}
