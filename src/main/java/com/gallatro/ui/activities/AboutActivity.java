/*
 * Shows the about screen: on creation it registers itself with the application's activity list,
 * fills in the support phone label and the app version, and routes taps on the back button and
 * three rows through one shared click listener. Back finishes the screen, the phone row hands
 * strPhone to Tools.showCallPhone, and the other two rows each open their own activity. Pause and
 * resume are reported to the analytics agent.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.gallatro.application.MyApplication;
import com.gallatro.ui.R;
import com.gallatro.utils.PhoneInfoTools;
import com.gallatro.utils.Tools;

public class AboutActivity extends Activity {
	private Button btn_about_back = null;

	private RelativeLayout re_phoneofkefu = null;
	private TextView txt_phoneofkefu = null;// 拔打客服电话

	/**
	 * Digits-only form of the number shown in txt_phoneofkefu; the click handler dials this value,
	 * not the label text, so the two must be changed together.
	 */
	private String strPhone = "";
	private RelativeLayout re01_recomand = null;// 官方推荐

	private TextView tv_version = null;
	private RelativeLayout re02_recomand = null;// 协议

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this); // 把Activity放到freeableStack中
		setContentView(R.layout.about_zz);
		btn_about_back = (Button) findViewById(R.id.btn_back_aboutzz);
		btn_about_back.setOnClickListener(aboutBtnClickListener);

		re_phoneofkefu = (RelativeLayout) findViewById(R.id.re_phoneofkefu);
		re_phoneofkefu.setOnClickListener(aboutBtnClickListener);

		txt_phoneofkefu = (TextView) findViewById(R.id.txt_phoneofkefu);

		// 版本
		tv_version = (TextView) findViewById(R.id.txtzzbb);
		// 协议
		re02_recomand = (RelativeLayout) findViewById(R.id.re02_recomand);
		re02_recomand.setOnClickListener(aboutBtnClickListener);
		// 客服电话
		txt_phoneofkefu.setText("400-000-0000");
		strPhone = "4000000000";
		// 官方推荐
		re01_recomand = (RelativeLayout) findViewById(R.id.re01_recomand);
		re01_recomand.setOnClickListener(aboutBtnClickListener);
		// 版本信息
		PhoneInfoTools phoneInfoTools = new PhoneInfoTools(this);
		// The version text is the fixed app label, a space, then whatever version name
		// PhoneInfoTools returns.
		tv_version.setText("赚赚 " + phoneInfoTools.getVersionName(this));
	}

	private View.OnClickListener aboutBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves every clickable view and dispatches on the view id; an id not
			// listed falls through to default and does nothing.
			switch (v.getId()) {
			case R.id.btn_back_aboutzz:
				// 返回
				finish();
				break;
			case R.id.re_phoneofkefu:
				// 点击拔打客服电话按钮
				Tools.showCallPhone(AboutActivity.this, strPhone);
				break;
			case R.id.re01_recomand:
				Intent intent2 = new Intent(AboutActivity.this,
						ZZ_Recomands.class);
				startActivity(intent2);
				break;
			case R.id.re02_recomand:

				Intent intent3 = new Intent(AboutActivity.this,
						Zz_xieY_activity.class);
				startActivity(intent3);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 友盟统计录
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the resume call below so the analytics agent can measure how long this
		// screen stays in front.
		MobclickAgent.onPause(this);
	}

	/**
	 * 友盟统计录
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
