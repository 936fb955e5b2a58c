/*
 * A three-state pull-to-refresh: PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING.
 * dispatchTouchEvent observes every touch before the children without consuming it. A down records
 * the start point and asks the subclass whether its list is at the top or bottom. A move past 60
 * dp toward an allowed edge switches to the release state, and lifting the finger then calls
 * setRefreshing. While REFRESHING, gestures are ignored until onRefreshComplete.
 */
package com.gallatro.ui.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallatro.ui.R;

/**
 * 下拉/上拉刷新的容器: 上面是头部 pull_to_refresh_header, 下面是子类放入的列表.
 * 列表在顶端时下拉、或在底端时上拉, 超过一定距离后松手即调用 OnRefreshListener.onRefresh(),
 * 直到 onRefreshComplete() 才可再次刷新.
 */
public abstract class PullToRefreshBase extends LinearLayout {

	public static interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	private View header;
	private TextView headerText;
	private ProgressBar headerProgress;
	private ImageView headerImage;
	private OnRefreshListener onRefreshListener;
	/**
	 * Changed only by showPull, setRefreshing and onRefreshComplete.
	 */
	private int state = PULL_TO_REFRESH;
	/** 按下时的位置, 以及那时列表是否已在顶端/底端 */
	private float downY;
	private boolean canPullDown, canPullUp;
	private int pullDistance;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Inflated against this layout for its layout params but not attached there. It is added
		// explicitly as the first child, so subclass content sits below it.
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		header.setVisibility(View.GONE);
		addView(header);
		// 60 dp in pixels, for example 120 px at density 2.0.
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
	}

	/** 列表是否已滚到顶端 */
	protected abstract boolean isReadyForPullDown();

	/** 列表是否已滚到底端 */
	protected abstract boolean isReadyForPullUp();

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** 刷新完成: 收起头部 */
	public void onRefreshComplete() {
		// Also cancels a pull in progress, which dispatchTouchEvent relies on.
		state = PULL_TO_REFRESH;
		header.setVisibility(View.GONE);
	}

	/** 开始刷新 (正在刷新时不重复) */
	protected void setRefreshing() {
		// The guard keeps onRefresh from running twice for one refresh.
		if (state == REFRESHING) {
			return;
		}
		state = REFRESHING;
		header.setVisibility(View.VISIBLE);
		headerImage.setVisibility(View.GONE);
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
		if (onRefreshListener != null) {
			// Called synchronously on the touch thread. Until onRefreshComplete is called, every
			// later pull is ignored.
			onRefreshListener.onRefresh();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// During a refresh, touches pass straight through to the list.
		if (state != REFRESHING) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				// Edges are sampled only on the down event, so a list that reaches an edge
				// mid-gesture does not start pulling.
				canPullDown = isReadyForPullDown();
				canPullUp = isReadyForPullUp();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - downY;
				// The sign of dy picks the flag. Example: down at y 100, move to 250, density 2
				// gives dy 150 ≥ 120, so the release state with a down arrow. Moving back to y 90
				// gives dy -10, which checks canPullUp. A dy of 0 counts as upward.
				if (dy > 0 ? canPullDown : canPullUp) {
					showPull(dy > 0, Math.abs(dy) >= pullDistance);
				} else {
					onRefreshComplete(); // 拉回了起点: 不刷新
				}
				break;
			case MotionEvent.ACTION_UP:
				if (state == RELEASE_TO_REFRESH) {
					setRefreshing();
				} else {
					// Below the threshold the header just hides, and the state is still
					// PULL_TO_REFRESH.
					header.setVisibility(View.GONE);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				onRefreshComplete();
				break;
			default:
				break;
			}
		}
		// Touches always reach the children, so the list keeps scrolling while the header is
		// shown.
		return super.dispatchTouchEvent(ev);
	}

	private void showPull(boolean down, boolean far) {
		// The arrow shows the pull direction, and the label switches to "release" once the
		// threshold is reached.
		state = far ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
		header.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);
		headerImage.setVisibility(View.VISIBLE);
		headerImage.setImageResource(down ? R.drawable.pulltorefresh_down_arrow : R.drawable.pulltorefresh_up_arrow);
		headerText.setText(far ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
	}
}
