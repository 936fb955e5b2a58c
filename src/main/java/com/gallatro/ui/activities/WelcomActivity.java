/*
 * Inflates four guide pages in array order and hands them to a ViewPager through ViewPagesAdapter.
 * The start button on the fourth page opens ZhuanApplication and finishes this screen, so Back
 * from the main screen does not return to the guide.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.gallatro.application.MyApplication;
import com.gallatro.ui.R;
import com.gallatro.ui.adapters.ViewPagesAdapter;
import com.gallatro.ui.ZhuanApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次进入程序的引导页：四页，最后一页的按钮进入主页面
 */
public class WelcomActivity extends Activity {
	private final List<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainwelcom);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The array order is the page order. pages.get(3) below requires at least four layouts
		// here.
		int[] layouts = { R.layout.welcom01, R.layout.welcom02, R.layout.welcom03, R.layout.welcom04 };
		for (int layout : layouts) {
			// Pages are inflated without a parent, and the pager attaches them when it shows them.
			pages.add(inflater.inflate(layout, null));
		}
		// 最后一页：开始使用
		pages.get(3).findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomActivity.this, ZhuanApplication.class));
				finish();
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		viewPager.setAdapter(new ViewPagesAdapter(pages));
	}
}
