/*
 * Wheel adapter holding its own copy of the first count items; the constructor throws if count
 * exceeds the array length.
 */
package com.renlavex.game.adapter;

import android.content.Context;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class DateTimeAdapter extends ArrayWheelAdapter<String> {
	private int count;
	private String[] items;

	public DateTimeAdapter(Context context, String[] items, int count) {
		super(context, items);
		this.count = count;
		this.items = new String[count];
		for (int i = 0; i < count; i++) {
			this.items[i] = items[i];
		}
	}

	public int getItemsCount() {
		return count;
	}

	public CharSequence getItemText(int index) {
		return items[index];
	}

	/**
	 * Changes only the reported size; the copy keeps its length, so indexes must stay below the
	 * constructor's count.
	 */
	public void setItemsCount(int count) {
		this.count = count;
	}
}
