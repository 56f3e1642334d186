/*
 * Reports zero items, so a list given this adapter shows no rows and never asks for a view.
 */
package com.renlavex.game.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An empty list, set while the real data loads.
 */
public class CommonBaseAdapter extends BaseAdapter {

	public int getCount() {
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		// Ids are the positions themselves.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
