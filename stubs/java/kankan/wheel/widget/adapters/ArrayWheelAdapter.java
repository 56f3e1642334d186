package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Stand-in for the kankan wheel library: the items of a wheel taken from an array.
 */
public class ArrayWheelAdapter<T> {

	protected Context context;
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
	}
}
