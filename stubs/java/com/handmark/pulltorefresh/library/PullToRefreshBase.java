/*
 * Unlike the library, whose header follows the finger through pull, release and refreshing states,
 * this stub shows its header only once a release over three text heights below the touch-down
 * starts a refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the pull-to-refresh library: a layout holding a refreshable view under a header;
 * pulling down while the view is at its top calls the listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView header;
	private final T refreshableView;
	private OnRefreshListener listener;
	private float downY = -1;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setVisibility(GONE);
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		header.setText(label);
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = isReadyForPull() ? event.getY() : -1;
		}
		return downY >= 0 && event.getAction() == MotionEvent.ACTION_MOVE && event.getY() > downY;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && downY >= 0) {
			if (event.getY() - downY > header.getTextSize() * 3 && !refreshing && listener != null) {
				refreshing = true;
				header.setVisibility(VISIBLE);
				listener.onRefresh();
			}
			downY = -1;
		}
		return true;
	}
}
