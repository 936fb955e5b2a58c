/*
 * Shows a loading screen for two seconds. It then opens ZhuanApplication with "whatsTab" set to
 * "1", finishes itself and shows a success toast. The isFinishing check skips all of this if the
 * user left during the delay.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.gallatro.application.MyApplication;
import com.gallatro.ui.R;
import com.gallatro.ui.ZhuanApplication;

public class LoadingActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.isloading);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (LoadingActivity.this.isFinishing()) {
					return; // 用户已离开
				}
				Intent intentLoading = new Intent(LoadingActivity.this,ZhuanApplication.class);
				Bundle bundle = new Bundle();
				bundle.putString("whatsTab", "1");
				intentLoading.putExtras(bundle);
				LoadingActivity.this.startActivity(intentLoading);
				LoadingActivity.this.finish();
				Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
			}
		}, 2000);
	}
}
