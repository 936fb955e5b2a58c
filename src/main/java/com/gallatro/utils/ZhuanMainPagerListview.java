/*
 * A ListView with a pull-down header. The constructor inflates the head layout, measures it and
 * hides it above the list with a negative top padding, then adds it as an unselectable header at
 * row 0. onTouchEvent turns vertical finger travel, divided by RATIO, into header padding and one
 * of three states. setState swaps the arrow, its animation and the tip text only when the state
 * really changes. Releasing past the full header height calls onRefreshComplete, which collapses
 * the header and stamps the time; a page can forward scroll-state changes to onScrollStateChanged
 * to collapse an idle header.
 */
package com.gallatro.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallatro.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表：头部(head)是第0行，数据从第1行开始
 */
public class ZhuanMainPagerListview extends ListView {
	/**
	 * Header states; state starts at DONE and is changed only inside setState.
	 */
	private static final int DONE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2;
	private static final int RATIO = 3; // 手指移动距离与头部下拉距离之比

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private RotateAnimation animation, reverseAnimation;
	/**
	 * Natural height of the header: it is both the hidden offset (padding -headContentHeight) and
	 * the pull distance that arms release-to-refresh.
	 */
	private int headContentHeight;
	/**
	 * Y where the current pull began, in this view's coordinates; meaningful only while isRecored
	 * is true.
	 */
	private int startY;
	private boolean isRecored; // 是否已记下下拉起点
	private int state = DONE;

	public ZhuanMainPagerListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measuring with UNSPECIFIED specs before any layout gives the header's natural height;
		// without this getMeasuredHeight would be 0 and the header would not hide.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Passing false makes row 0 unselectable, so data rows start at position 1.
		addHeaderView(headView, null, false);

		// Flips the arrow 180° about its centre when the pull passes the threshold; fillAfter
		// keeps it flipped afterwards.
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(250);
		animation.setFillAfter(true);
		// Turns the arrow back when the pull drops under the threshold again.
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can begin only when row 0, the header, is the first visible row.
			if (getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture that began with the list scrolled down starts its pull from the point
			// where row 0 comes into view, so the header does not jump open.
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = y;
			}
			if (isRecored) {
				// Example: header 90 px, finger moved 300 px gives pull 100 ≥ 90, so
				// RELEASE_TO_REFRESH and padding 10. Moving up gives a negative pull, which is
				// clamped to 0 so the padding stays at -90.
				int pull = (y - startY) / RATIO;
				setState(pull >= headContentHeight ? RELEASE_TO_REFRESH : pull > 0 ? PULL_TO_REFRESH : DONE);
				headView.setPadding(0, Math.max(pull, 0) - headContentHeight, 0, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecored = false;
			// 没有页面设置刷新回调：松开即完成，更新时间
			if (state == RELEASE_TO_REFRESH)
				onRefreshComplete();
			else
				setState(DONE);
			break;
		}
		// The event still reaches ListView, so normal scrolling and item clicks keep working
		// alongside the pull.
		return super.onTouchEvent(event);
	}

	private void setState(int newState) {
		// Repeated calls with the same state return here, so move events do not restart the arrow
		// animation.
		if (newState == state)
			return;
		arrowImageView.clearAnimation();
		progressBar.setVisibility(View.GONE);
		arrowImageView.setVisibility(newState == DONE ? View.GONE : View.VISIBLE);
		if (newState == RELEASE_TO_REFRESH) {
			arrowImageView.startAnimation(animation);
			tipsTextView.setText("松开刷新");
		} else if (newState == PULL_TO_REFRESH) {
			// The arrow turns back only when coming from RELEASE_TO_REFRESH; coming from DONE it
			// just appears.
			if (state == RELEASE_TO_REFRESH)
				arrowImageView.startAnimation(reverseAnimation);
			tipsTextView.setText("下拉刷新");
		} else {
			// Entering DONE hides the header again.
			headView.setPadding(0, -headContentHeight, 0, 0);
			tipsTextView.setText("下拉刷新");
		}
		state = newState;
	}

	/** 刷新完成：收起头部，记下更新时间 */
	public void onRefreshComplete() {
		setState(DONE);
		// The padding is reset here as well because setState returns early when the state is
		// already DONE.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Shows month, day, hour and minute in the device's default time zone.
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
	}

	/** 由页面自己的OnScrollListener转来：滚动停下且没在下拉时收起头部 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// While a pull is being recorded the header stays open, so a scroll that settles mid-drag
		// does not snap it shut.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isRecored)
			setState(DONE);
	}
}
