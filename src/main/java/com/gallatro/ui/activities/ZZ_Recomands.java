/*
 * Shows a fixed promotional text on a screen whose exit button closes it. The text is passed
 * through StringUtils.StringFilter before display, and pause and resume are reported to the
 * analytics library.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.gallatro.ui.R;
import com.gallatro.utils.StringUtils;

/**
 * 赚赚推荐
 */
public class ZZ_Recomands extends Activity {

	Button exitBtn1_recomand = null;
	private TextView txt_sayszz = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuanzhuan_recomand);
		exitBtn1_recomand = (Button)findViewById(R.id.exitBtn1_recomand);
		exitBtn1_recomand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ZZ_Recomands.this.finish();
			}
		});
		
		txt_sayszz = (TextView) findViewById(R.id.txt_sayszz);
		String str = "亲，你曾想过看广告可以赚钱吗？以前你恐怕只能被动的忍受那些无聊垃圾广告的狂轰滥炸而一无所获，现在你可以通过看精美的广告赚钱了。" +
				"赚赚——由示例文化传媒公司推出的全新赚钱理念，用户每天只需 “马桶时间 ”看精心设计的广告，回答巧妙的趣味选择题，即可赚取积分和商家优惠券，积分能够兑换话费以及各类丰富的商品，还能献爱心哦。每天赚一赚，即轻松又实惠，亲们还在等什么呢？";
		txt_sayszz.setText(StringUtils.StringFilter(str));
	}
	
	/**
	 * Maps each char 12288 to char 32, a space, and shifts every char from 65281 to 65374 down by
	 * 65248, e.g. 65281 becomes 33; all other chars are kept. It works on the array from
	 * toCharArray, so the input string is unchanged.
	 */
	public static String ToDBC(String input) { 
		char[] c = input.toCharArray(); 
		for (int i = 0; i < c.length; i++) { 
			if (c[i] == 12288) { 
				c[i] = (char) 32; 
				Log.v("sss",""+c[i]);
				continue; 
			} 
			
			if (c[i] > 65280 && c[i] < 65375) 
				c[i] = (char) (c[i] - 65248); 
		} 
		return new String(c); 
	} 
	
	/**
	 * Ends the analytics session that onResume starts.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
