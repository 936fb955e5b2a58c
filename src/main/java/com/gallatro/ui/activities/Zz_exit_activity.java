/*
 * Exit confirmation shown as a dialog-styled screen. Yes finishes this screen and then calls
 * MyApplication.exit to finish every registered screen. No only finishes this one. This screen
 * does not register itself through addActivity.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.gallatro.application.MyApplication;
import com.gallatro.ui.R;

/**
 * 退出确认：确定则关闭全部界面，取消则返回
 */
public class Zz_exit_activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView to take effect.
		setTheme(R.style.mydialogstyle); // 对话框样式
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zz_exit_dialog);
		findViewById(R.id.exitBtnYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				MyApplication.getInstance().exit();
			}
		});
		findViewById(R.id.exitBtnNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
