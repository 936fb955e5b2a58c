/*
 * Shows the user agreement layout, registers with MyApplication for the app-wide exit, and
 * finishes from its back button.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.gallatro.application.MyApplication;
import com.gallatro.ui.R;

/**
 * 用户协议
 */
public class Zz_xieY_activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.useragreement);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
