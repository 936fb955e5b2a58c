/*
 * Hosts the main screen: a TabHost with four tabs (home, member, shop, more), switched through a
 * bottom RadioGroup, plus a scan button that opens the capture screen without changing tabs.
 * onCreate stores the display size and a gallery flag in Tools statics and applies the saved push
 * on/off setting. It then reads an optional "whatsTab" extra to start on the member tab and
 * attaches the group listener last. The listener keeps mCurTabId and mcount in step with the
 * visible tab, and the scan click handler reads mcount to move the check back to that tab's
 * button.
 */
package com.gallatro.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;

import com.gallatro.application.MyApplication;
import com.gallatro.ui.activities.AboutMoreActivity;
import com.gallatro.ui.activities.CaptureActivity;
import com.gallatro.ui.activities.Is_newtask_shit;
import com.gallatro.ui.activities.NewMemberActivity;
import com.gallatro.ui.activities.New_shop_exhange;
import com.gallatro.utils.Tools;

/**
 * Silences warnings for TabActivity and Display.getWidth/getHeight, which are deprecated platform
 * APIs.
 */
@SuppressWarnings("deprecation")
public class ZhuanApplication extends TabActivity {
	private RadioGroup radioGroup;
	private RadioButton isratask,radioButton_isShopCheck,radioButton_member,id_mainbottom_radio_more,radioButton_saoma;
	private Animation left_in,left_out,right_in,right_out;
	/**
	 * Tab index requested through the "whatsTab" extra; only the value 1 changes the start tab.
	 */
	int tadid =0;
	int mCurrentTab=0;
	/**
	 * Resource id of the button whose tab is showing. Each new checkedId is compared with it to
	 * ignore repeats and to pick the slide direction. It starts at the task button because tab 0
	 * (home) shows first.
	 */
	int mCurTabId = R.id.id_mainbottom_radio_task;
	/**
	 * Last shown tab, read by the scan handler: 0 or 1 = home, 2 = member, 3 = shop, 4 = more. It
	 * is 0 only until the first listener-driven switch or the member start.
	 */
	private int mcount =0;
	/**
	 * Static so that other screens can reach the host; it holds the TabHost from the most recent
	 * onCreate.
	 */
	public static TabHost tabHost;
	public static boolean isLogins=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.zhuan_main);

		prepareAnim();
		
		// Screen size in pixels is saved to Tools statics for other screens to read.
		Display mDisplay = this.getWindowManager().getDefaultDisplay();
		int width = mDisplay.getWidth();
		int height = mDisplay.getHeight();
		Tools.screenWidth=width;
		Tools.screenHeight=height;
		// Home shows first, so auto-run is switched on here; switching to home, shop or more, and
		// the scan button, switch it off.
		Tools.isGalleryAutoRun=true;
		// Push defaults to on when no choice was saved under file "isbool", key "ison_off".
		// Resuming or stopping JPush on each launch makes the service match the saved choice.
		SharedPreferences sp = getSharedPreferences("isbool", MODE_PRIVATE);
		Tools.IS_AUTOPUSH=sp.getBoolean("ison_off", true);
		if(Tools.IS_AUTOPUSH){
    		JPushInterface.resumePush(this);
    	}else{
    		JPushInterface.stopPush(this);
    	}
		// This listener is set before the other buttons are looked up; it still works because
		// clicks are dispatched only after onCreate returns.
		radioButton_saoma = (RadioButton)findViewById(R.id.id_mainbottom_radio_saoma);
		radioButton_saoma.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A click first checks the scan button in the group, where onCheckedChanged
				// returns early, and then runs this handler. Re-checking the current tab's button
				// restores the highlight, and since that id equals mCurTabId the listener returns
				// without switching or animating. For example, on shop mcount is 3, so the shop
				// button is checked again.
				if(Tools.getInstance().isNetworkConnected(ZhuanApplication.this)){
					startActivity(new Intent(ZhuanApplication.this, CaptureActivity.class));
					Tools.isGalleryAutoRun=false;
					Is_newtask_shit.isUnkownStatus = true;
					if (mcount == 1) {
						isratask.setChecked(true);
						isratask.setTextColor(getResources().getColor(R.color.charactor_text));
						radioButton_isShopCheck.setTextColor(getResources().getColor(R.color.white));
						radioButton_member.setTextColor(getResources().getColor(R.color.white));
						id_mainbottom_radio_more.setTextColor(getResources().getColor(R.color.white));
						radioButton_saoma.setTextColor(getResources().getColor(R.color.white));
					}else if(mcount == 2){
						radioButton_member.setChecked(true);
						isratask.setTextColor(getResources().getColor(R.color.white));
						radioButton_isShopCheck.setTextColor(getResources().getColor(R.color.white));
						radioButton_member.setTextColor(getResources().getColor(R.color.charactor_text));
						id_mainbottom_radio_more.setTextColor(getResources().getColor(R.color.white));
						radioButton_saoma.setTextColor(getResources().getColor(R.color.white));
					}else if(mcount ==3){
						radioButton_isShopCheck.setChecked(true);
						isratask.setTextColor(getResources().getColor(R.color.white));
						radioButton_isShopCheck.setTextColor(getResources().getColor(R.color.charactor_text));
						radioButton_member.setTextColor(getResources().getColor(R.color.white));
						id_mainbottom_radio_more.setTextColor(getResources().getColor(R.color.white));
						radioButton_saoma.setTextColor(getResources().getColor(R.color.white));
					}else if(mcount==4){
						id_mainbottom_radio_more.setChecked(true);
						isratask.setTextColor(getResources().getColor(R.color.white));
						radioButton_isShopCheck.setTextColor(getResources().getColor(R.color.white));
						radioButton_member.setTextColor(getResources().getColor(R.color.white));
						id_mainbottom_radio_more.setTextColor(getResources().getColor(R.color.charactor_text));
						radioButton_saoma.setTextColor(getResources().getColor(R.color.white));
					}else if(mcount==0){
						isratask.setChecked(true);
						isratask.setTextColor(getResources().getColor(R.color.charactor_text));
						radioButton_isShopCheck.setTextColor(getResources().getColor(R.color.white));
						radioButton_member.setTextColor(getResources().getColor(R.color.white));
						id_mainbottom_radio_more.setTextColor(getResources().getColor(R.color.white));
						radioButton_saoma.setTextColor(getResources().getColor(R.color.white));
					}
				}else{
					// With no network the capture screen is not opened and only a toast is shown.
					Tools.ToastMessage(ZhuanApplication.this, "网络连接错误无法使用扫码功能", 2000);
				}
			}
			
		});
		Bundle mBundle = this.getIntent().getExtras();
		
		
		if(mBundle != null){   
			String defaul = mBundle.getString("whatsTab");   
			Log.v("defaul", defaul+"---->");
			// A missing "whatsTab" value becomes 2, and any present value must parse as an
			// integer. For example, "1" opens the member tab below, while "2" or "3" leave home
			// showing.
			tadid =(defaul==null)?2:Integer.valueOf(defaul);   
		} 

		// Tabs are added in this order, so index 1 is member, which the tadid == 1 branch relies
		// on.
		tabHost = this.getTabHost(); 
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("Home").setContent(new Intent(this, Is_newtask_shit.class)));//HOME
		tabHost.addTab(tabHost.newTabSpec("member").setIndicator("Member").setContent(new Intent(this, NewMemberActivity.class)));//Members
		tabHost.addTab(tabHost.newTabSpec("shop").setIndicator("Shop").setContent(new Intent(this, New_shop_exhange.class)));//Shop
		tabHost.addTab(tabHost.newTabSpec("more").setIndicator("More").setContent(new Intent(this, AboutMoreActivity.class)));

    	isratask = (RadioButton)findViewById(R.id.id_mainbottom_radio_task);
    	radioButton_isShopCheck = (RadioButton)findViewById(R.id.id_mainbottom_radio_shop);
		radioButton_member = (RadioButton)findViewById(R.id.id_mainbottom_radio_member);
		id_mainbottom_radio_more = (RadioButton)findViewById(R.id.id_mainbottom_radio_more);
		radioButton_saoma = (RadioButton)findViewById(R.id.id_mainbottom_radio_saoma);
		//设置默认的
		if(tadid ==1){
			tabHost.setCurrentTab(tadid);
	    	// This check fires no callback because the group listener is attached only at the end
	    	// of onCreate, so mCurTabId and mcount are set by hand to match.
	    	radioButton_member.setChecked(true);
	    	mCurTabId = R.id.id_mainbottom_radio_member; // 会员页已显示
	    	mcount = 2;
			isratask.setTextColor(getResources().getColor(R.color.white));
			radioButton_isShopCheck.setTextColor(getResources().getColor(R.color.white));
			radioButton_member.setTextColor(getResources().getColor(R.color.charactor_text));
			id_mainbottom_radio_more.setTextColor(getResources().getColor(R.color.white));
			radioButton_saoma.setTextColor(getResources().getColor(R.color.white));
		}
		
		radioGroup = (RadioGroup)findViewById(R.id.id_mainbottom_radiogroup);
		// Attached after the initial check so that the startup selection neither animates nor
		// switches tabs a second time.
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	private void prepareAnim(){
		left_in= AnimationUtils.loadAnimation(this, R.anim.left_in);
		left_out = AnimationUtils.loadAnimation(this, R.anim.left_out);
		right_in = AnimationUtils.loadAnimation(this, R.anim.right_in);
		right_out = AnimationUtils.loadAnimation(this, R.anim.right_out);
	}
	
	/**
	 * Switches tabs for a newly checked button with a slide. The old view animates out, the tab
	 * changes, then the new view animates in, with the direction set by comparing resource ids.
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(mCurTabId == checkedId)
			return;
			// Direction comes from the numeric order of the generated R.id values, not from the
			// on-screen order of the buttons; a larger new id slides left.
			boolean isStartLeftAnim = (mCurTabId < checkedId);
			
			// The scan button has no tab. Returning before mCurTabId changes keeps the last real
			// tab current, so the scan click handler can restore it.
			if (checkedId == R.id.id_mainbottom_radio_saoma) {//对于扫码图标不进行切换
				return;
			}
			
			// The out animation must start on the old view before the tab change makes
			// getCurrentView return the new one.
			if(isStartLeftAnim)tabHost.getCurrentView().startAnimation(left_out);
			else tabHost.getCurrentView().startAnimation(right_out);
			
			switch (checkedId) {
			case R.id.id_mainbottom_radio_task:
				tabHost.setCurrentTabByTag("home");
				Tools.isGalleryAutoRun=false;
				// These mcount values are the ones the scan handler reads back.
				mcount=1;
				isratask.setTextColor(getResources().getColor(R.color.charactor_text));
				radioButton_isShopCheck.setTextColor(getResources().getColor(R.color.white));
				radioButton_member.setTextColor(getResources().getColor(R.color.white));
				id_mainbottom_radio_more.setTextColor(getResources().getColor(R.color.white));
				radioButton_saoma.setTextColor(getResources().getColor(R.color.white));
				break;
			case R.id.id_mainbottom_radio_shop:
					tabHost.setCurrentTabByTag("shop");
					Tools.isGalleryAutoRun=false;
					mcount=3;
					isratask.setTextColor(getResources().getColor(R.color.white));
					radioButton_isShopCheck.setTextColor(getResources().getColor(R.color.charactor_text));
					radioButton_member.setTextColor(getResources().getColor(R.color.white));
					id_mainbottom_radio_more.setTextColor(getResources().getColor(R.color.white));
					radioButton_saoma.setTextColor(getResources().getColor(R.color.white));
				break;
			case R.id.id_mainbottom_radio_member:
					// Unlike the home, shop and more cases, switching to member leaves
					// Tools.isGalleryAutoRun unchanged.
					tabHost.setCurrentTabByTag("member");
					mcount=2;
					isratask.setTextColor(getResources().getColor(R.color.white));
					radioButton_isShopCheck.setTextColor(getResources().getColor(R.color.white));
					radioButton_member.setTextColor(getResources().getColor(R.color.charactor_text));
					id_mainbottom_radio_more.setTextColor(getResources().getColor(R.color.white));
					radioButton_saoma.setTextColor(getResources().getColor(R.color.white));
				
				break;
			case R.id.id_mainbottom_radio_more:
				tabHost.setCurrentTabByTag("more");
				mcount=4;
				Tools.isGalleryAutoRun=false;
				isratask.setTextColor(getResources().getColor(R.color.white));
				radioButton_isShopCheck.setTextColor(getResources().getColor(R.color.white));
				radioButton_member.setTextColor(getResources().getColor(R.color.white));
				id_mainbottom_radio_more.setTextColor(getResources().getColor(R.color.charactor_text));
				radioButton_saoma.setTextColor(getResources().getColor(R.color.white));
				break;
			default:
				break;
			}
			
			// getCurrentView now returns the view of the newly shown tab.
			if(isStartLeftAnim)tabHost.getCurrentView().startAnimation(left_in);
			else tabHost.getCurrentView().startAnimation(right_in);
			// Scan clicks return earlier and never reach this line, so it records only tab
			// switches.
			mCurTabId =checkedId;

		}
	};
}
