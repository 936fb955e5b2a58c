/*
 * A single-line TextView that scrolls its text as an endless marquee. isFocused always returns
 * true because the platform animates a marquee only for a focused or selected view.
 */
package com.gallatro.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行跑马灯文字，不需要获得焦点就自己滚动
 */
public class Run_note_textview extends TextView {

	public Run_note_textview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A repeat limit of -1 makes the marquee repeat without end.
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
