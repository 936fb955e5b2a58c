/*
 * Wraps an ExpandableListView inside the PullToRefreshBase container and passes adapter,
 * group-expansion and click-listener calls straight through to it. The base class calls
 * isReadyForPullDown and isReadyForPullUp to decide whether a pull gesture may start; each one
 * checks whether the list sits exactly at its top or bottom edge. An internal scroll listener
 * passes every event on to the listener set through setOnScrollListener. When scrolling stops with
 * the last item visible, it also calls setRefreshing, so reaching the end of the list starts a
 * refresh too.
 */
package com.gallatro.ui.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

/**
 * 可下拉/上拉刷新的 ExpandableListView; 列表滚动停在最后一项时也刷新 (加载下一页).
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase {
	private ExpandableListView listView;
	/**
	 * The caller's scroll listener is kept here because the inner list's own listener slot holds
	 * the forwarding listener, so setOnScrollListener only replaces this field.
	 */
	private AbsListView.OnScrollListener onScrollListener;

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new ExpandableListView(context);
		listView.setGroupIndicator(null); // 组布局自带箭头 tag_img
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
				// This fires only when the list has items and the last adapter position is on
				// screen once scrolling stops. For example, with a count of 20, a last visible
				// position of 19 triggers and 18 does not. An empty list never triggers here.
				if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					setRefreshing();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
		// Zero height with weight 1 lets the list take the vertical space left over after its
		// siblings.
		addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	@Override
	protected boolean isReadyForPullDown() {
		// An empty list counts as being at the top. Otherwise position 0 must be shown, and its
		// view must not be scrolled partly above the list's top edge.
		return listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullUp() {
		int n = listView.getChildCount();
		// The list is ready when it is empty, or when the last position is shown and its view's
		// bottom lies within the list height, meaning it is fully visible.
		return n == 0 || (listView.getLastVisiblePosition() == listView.getCount() - 1
				&& listView.getChildAt(n - 1).getBottom() <= listView.getHeight());
	}

	public void setAdapter(ExpandableListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public boolean expandGroup(int groupPosition) {
		return listView.expandGroup(groupPosition);
	}

	public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
		listView.setOnChildClickListener(listener);
	}

	public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener listener) {
		listView.setOnGroupClickListener(listener);
	}

	public void setOnGroupExpandListener(ExpandableListView.OnGroupExpandListener listener) {
		listView.setOnGroupExpandListener(listener);
	}

	public void setOnGroupCollapseListener(ExpandableListView.OnGroupCollapseListener listener) {
		listView.setOnGroupCollapseListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		onScrollListener = listener;
	}
}
