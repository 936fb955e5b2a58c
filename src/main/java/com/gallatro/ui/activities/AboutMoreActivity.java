/*
 * Hosts a menu of six rows, each found and bound in initViewOfAboutMore to one shared click
 * listener that opens a separate activity for each row it handles. Rows open their screens on top
 * of this one without finishing it. Back does not close this screen but opens an exit activity
 * instead. Pause and resume are reported to the analytics agent.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.gallatro.application.MyApplication;
import com.gallatro.ui.R;

public class AboutMoreActivity extends Activity {
	private RelativeLayout relay_xtsz; // 系统设置
	private RelativeLayout relay_zfbz; // 支付帮助
	private RelativeLayout relay_about_zZ; // 关于赚赚
	private RelativeLayout relay_yjfk; // 意见反馈
	private RelativeLayout relay_shouc;// 我的收藏
	private RelativeLayout relay_youhuiquan; // 优惠券
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this); // 把Activity放到freeableStack中
		setContentView(R.layout.aboutmore_xml);
		// Must run after setContentView, because findViewById looks the rows up in the layout that
		// call installs.
		initViewOfAboutMore();
	}
	/**
	 * 初始化控件
	 */
	private void initViewOfAboutMore(){
		relay_xtsz = (RelativeLayout) findViewById(R.id.relay_xtsz);
		relay_xtsz.setOnClickListener(aboutMoreClick);
		relay_zfbz = (RelativeLayout) findViewById(R.id.relay_zfbz);
		relay_zfbz.setOnClickListener(aboutMoreClick);
		relay_about_zZ = (RelativeLayout) findViewById(R.id.relay_about_zZ);
		relay_about_zZ.setOnClickListener(aboutMoreClick);
		relay_yjfk = (RelativeLayout) findViewById(R.id.relay_yjfk);
		relay_yjfk.setOnClickListener(aboutMoreClick);
		relay_shouc = (RelativeLayout) findViewById(R.id.relay_shouc);
		relay_shouc.setOnClickListener(aboutMoreClick);
		relay_youhuiquan = (RelativeLayout) findViewById(R.id.relay_youhuiquan);
		relay_youhuiquan.setOnClickListener(aboutMoreClick);
	}
	/**
	 * 设置所有的按钮监听事件
	 */
	private View.OnClickListener aboutMoreClick=new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Dispatches on the tapped row's id; each handled case starts its target without
			// finishing this activity, so pressing back on that screen returns here.
			switch(v.getId()){
			case R.id.relay_shouc:
				Intent intentTosc = new Intent(AboutMoreActivity.this,MyCollectionActivity.class);
				startActivity(intentTosc);
				break;
			case R.id.relay_youhuiquan:
				Intent intentToyhq = new Intent(AboutMoreActivity.this,MyCouponActivity.class);
				startActivity(intentToyhq);
				break;
			case R.id.relay_xtsz: //系统设置
				Intent intentTosz = new Intent(AboutMoreActivity.this,XiTong_setting.class);
				startActivity(intentTosz);
				break;
			case R.id.relay_about_zZ: //关于我们
				Intent intentTozz = new Intent(AboutMoreActivity.this,AboutActivity.class);
				startActivity(intentTozz);
				break;
			case R.id.relay_yjfk:
				Intent intentToyjfk = new Intent(AboutMoreActivity.this,FeedbackActivity.class);
				startActivity(intentToyjfk);
				break;
			default :
				break;
			
			}
		}
	};
	 /**
     * 返回按钮打开退出页面
     */
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so this activity stays on the stack and what happens
		// next is left to the exit activity.
		Intent intent = new Intent(this, Zz_exit_activity.class);
		startActivity(intent);
	}
	/**
	 * 友盟统计录
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the resume call below so the analytics agent can time each visit to this
		// menu.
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
