/*
 * Debounces scrolling. Each onScrollChanged cancels the pending scrollSettled and posts it again
 * 100 ms later, so it runs once after scrolling pauses. It then reports top, bottom or middle.
 */
package com.gallatro.ui.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动停下后通知位置的 ScrollView: 到顶 onTop, 到底 onBottom, 其它 onScroll.
 */
public class LazyScrollView extends ScrollView {
	private OnScrollListener onScrollListener;
	/** 滚动停下 (100ms 内不再变化) 后通知 */
	private Runnable scrollSettled = new Runnable() {
		@Override
		public void run() {
			if (onScrollListener == null) {
				return;
			}
			View content = getView();
			// Top is checked first, so content shorter than the view, which has scrollY 0, reports
			// onTop rather than onBottom.
			if (getScrollY() <= 0) {
				onScrollListener.onTop();
			} else if (content == null || content.getHeight() <= getScrollY() + getHeight()) {
				onScrollListener.onBottom();
			} else {
				onScrollListener.onScroll();
			}
		}
	};

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 滚动的内容 (唯一的子 View) */
	public View getView() {
		return getChildAt(0);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Removing the pending run first keeps a burst of scroll changes to a single notification.
		removeCallbacks(scrollSettled);
		postDelayed(scrollSettled, 100);
	}

	public interface OnScrollListener {
		void onTop();

		void onScroll();

		void onBottom();
	}
}
