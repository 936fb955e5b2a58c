/*
 * A Dialog subclass that shows the loading layout centred, using the ProgressDialogUtils style.
 * Only createDialog sets that content view, so setMessage finds its text view only on dialogs
 * built that way; on any other instance the message is silently skipped.
 */
package com.gallatro.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.gallatro.ui.R;

/**
 * 加载中对话框：转圈加一行提示
 */
public class ProgressDialogUtils extends Dialog {

	public ProgressDialogUtils(Context context, int theme) {
		super(context, theme);
	}

	public static ProgressDialogUtils createDialog(Context context) {
		ProgressDialogUtils dialog = new ProgressDialogUtils(context, R.style.ProgressDialogUtils);
		dialog.setContentView(R.layout.loading);
		// Gravity is changed in place on the window's current attributes before the dialog is
		// shown.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	public ProgressDialogUtils setMessage(String message) {
		TextView tv = (TextView) findViewById(R.id.id_progressdialog_textview);
		if (tv != null)
			tv.setText(message);
		return this;
	}
}
