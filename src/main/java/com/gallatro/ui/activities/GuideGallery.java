/*
 * A Gallery tied to one OnlySharesActivity through setImageActivity. It reads that activity's urls
 * to move the dots, and it writes timeTaks.timeCondition and timeFlag while touched. Until
 * setImageActivity is called, it behaves as a plain Gallery with single-step flings.
 */
package com.gallatro.ui.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * 会员专享详情的图片 Gallery: 一次滑动只翻一张; 手指按住时暂停 OnlySharesActivity 的自动翻页,
 * 松开后由它的计时线程恢复; 选中的图片同步到下面的圆点.
 */
public class GuideGallery extends Gallery {
	private OnlySharesActivity imageActivity;

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageActivity(OnlySharesActivity activity) {
		imageActivity = activity;
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The empty check avoids a modulo by zero. The unbounded position maps to a dot
				// index, for example position 7 with 3 urls gives dot 1.
				if (!imageActivity.urls.isEmpty()) {
					imageActivity.changePointView(position % imageActivity.urls.size());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 向右滑看上一张, 向左滑看下一张
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// The fling becomes a single arrow-key press, so the gallery moves exactly one item.
		// Returning true consumes the fling.
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (imageActivity != null) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				imageActivity.timeTaks.timeCondition = false; // 暂停自动翻页
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				imageActivity.timeFlag = false; // 计时线程下一轮恢复自动翻页
				break;
			default:
				break;
			}
		}
		// Every touch still reaches Gallery, so dragging works while auto-paging is paused.
		return super.onTouchEvent(event);
	}
}
