package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Stand-in for the kankan wheel library: shows the current item of its adapter; a tap turns the
 * wheel on to the next item (after the last, back to the first).
 */
public class WheelView extends TextView {

	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (adapter != null && adapter.getItemsCount() > 0) {
					setCurrentItem((currentItem + 1) % adapter.getItemsCount());
				}
			}
		});
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		setText(currentItem < adapter.getItemsCount() ? adapter.getItemText(currentItem) : "");
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Like the library's wheel (not cyclic): an index outside the items is ignored. */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		setText(adapter.getItemText(index));
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}
}
