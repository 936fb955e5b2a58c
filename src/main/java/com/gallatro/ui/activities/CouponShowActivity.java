/*
 * Shows one coupon image fetched from the server and lets the user collect that coupon. onCreate
 * reads token and imei from the "State" preferences and the coupon id from the intent extra "id_",
 * then, if the network is up, starts a worker thread that fetches the coupon data. chandler runs
 * on the main thread, stores the returned id and image URL, and swaps the loading layout for the
 * scroll view. The collect button sends isid on another thread, and couponHandler shows a toast
 * chosen by the first element of the reply. Worker threads pass results through the fields
 * lstcouponData and couponDataList, then post a message.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.utils.BitmapManager;
import com.gallatro.utils.ProgressDialogUtils;
import com.gallatro.utils.Tools;

import java.util.ArrayList;

public class CouponShowActivity extends Activity{
	private String istoken, isimei;
	private String isid;             //优惠券id
	private ImageView imgs_coupon = null;
	/**
	 * Index 0 holds the coupon id and index 1 the image URL, as read in chandler; the worker
	 * thread replaces the whole array with the server result.
	 */
	private String lstcouponData[] = new String[2];
	private String imgurls_ = "", couponid_ = "";
	private Button btn_co_back = null, // 优惠券—返回按钮
			btn_to = null;
	private ArrayList<String> couponDataList = null;
	private ProgressDialogUtils 	progressDialog2 ;

	private RelativeLayout relay_cous = null;
	private ProgressBar progBar_cous = null;
	private ScrollView scro_ = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.couponimg_xml);

		imgs_coupon = (ImageView) findViewById(R.id.imgs_coupon);
    	
		btn_co_back = (Button) findViewById(R.id.btn_co_back); btn_co_back.setOnClickListener(clickListener);
		btn_to = (Button) findViewById(R.id.btn_to); btn_to.setOnClickListener(clickListener);
		
		relay_cous = (RelativeLayout) findViewById(R.id.relay_cous);
		progBar_cous = (ProgressBar) findViewById(R.id.progBar_cous);
		scro_ = (ScrollView) findViewById(R.id.scro_);
		
		//获取本程序的数据存储
		SharedPreferences sPreferences_around = this.getSharedPreferences("State",MODE_PRIVATE);
		String token = sPreferences_around.getString("token", null);
		// When no token is stored, the literal string "token" is sent instead, while a missing
		// imei is passed on as null.
		if(token == null) token = "token";
		istoken  = token;
		// The intent must carry extras, because getExtras() is dereferenced directly.
		String coups = this.getIntent().getExtras().getString("id_");
		 
		Log.v("dsa", "--->" + coups);
		
		String imei = sPreferences_around.getString("imei", null);
		isimei = imei;
		
		//先检查网络设置
		boolean ih = Tools.getInstance().isNetworkConnected(this);
		if(ih == true){
				Log.v("ddddd", "----->" + coups);
				// The loading layout is shown before the fetch and hidden again by chandler on
				// both success and failure.
				relay_cous.setVisibility(View.VISIBLE);
				getcoupon_img(token, imei, coups);
		}else{
				showToast(this.getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
		}
		
	}
    
    
    private OnClickListener  clickListener = new OnClickListener()
    {
    	public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_co_back:
				{
					CouponShowActivity.this.finish();
					break;
				}
				case R.id.btn_to : {
						//先检查网络设置
								boolean ih = Tools.getInstance().isNetworkConnected(CouponShowActivity.this);
								if (ih == true) {
									// The dialog stays open until couponHandler dismisses it after
									// the reply arrives.
									progressDialog2 = ProgressDialogUtils.createDialog(CouponShowActivity.this).setMessage("收藏...");
									progressDialog2.show();

									//调用接口
									sendCoupon_to_getData(istoken, isimei, isid);
							
								} else {
											showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
								}
					
					break;
				}
				default : break;
					 
			
			}
	}
     
    };
    
//调用接口
    private void sendCoupon_to_getData(final String isToken,final String isImei,final String couponid){
    	new Thread(new Runnable() {
			@Override
			public void run() {
		    	// The result is written to the field before the message is posted, so the handler
		    	// reads it on the main thread only after it is set.
		    	couponDataList = HttpService.sendCouponid_collections(isToken, isImei, couponid);
		    	couponHandler.sendEmptyMessage(0);		
			}
		}).start(); 
    }
    
    
	private Handler couponHandler = new Handler() {
		public void handleMessage(Message msg) {
			 
				// A null or empty reply counts as failure, and the dialog is dismissed only if it
				// was created.
				if (couponDataList == null || couponDataList.size() == 0) {
					if (progressDialog2 != null) {
						progressDialog2.dismiss();
					}
					showToast("网络状态不佳,请稍后再试 !",  R.drawable.face_fale_nobg);
				} else {
					progressDialog2.dismiss();

			      // "1" means the coupon was collected and "-77" means it was already collected;
			      // any other code shows the network message.
			      if(couponDataList.get(0).equals("1")){
			    	  showToast("收藏优惠券成功 !",  R.drawable.face);
			    	  
			      }else if(couponDataList.get(0).equals("-77")){
			    	  showToast("您已经收藏过该商家优惠券 !",  R.drawable.face_fale_nobg);
			      }else{
			    	  showToast("网络状态不佳,请稍后再试 !",  R.drawable.face_fale_nobg);
			      }
				}
			 
			super.handleMessage(msg);
		}
	};
    
    
    
    
    //更新UI 界面
    private Handler chandler = new Handler(){

    	@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what){
    		
    			case 0: { 
    			 
    				   // Case 0 is posted only when the array and its element 0 are non-null, so
    				   // isid stays null until this runs, and a collect press before then sends
    				   // null.
    				   imgurls_ = lstcouponData[1];
    				   isid = couponid_ = lstcouponData[0];
    				   
    				   relay_cous.setVisibility(View.GONE);
    				   scro_.setVisibility(View.VISIBLE);
    				   BitmapManager.getBitmapManager().loadBitmap(imgurls_, imgs_coupon, BitmapFactory.decodeResource(getResources(), R.drawable.taskloadimg));
    				break;
    			}	
    			// On failure the scroll view stays hidden, so only the toast is shown.
    			case 1: {
    				relay_cous.setVisibility(View.GONE);
    				showToast("网络状态不佳,请稍后再试 ！",  R.drawable.face_fale_nobg);
    				break;
    			}
    		}

    		super.handleMessage(msg);
    	}

    };
    
    
    
    
    /**展示自定义Toast
     * 
     *  **/
    private void showToast(String text,int resid)
    {
    	LayoutInflater inflater = getLayoutInflater();
    	View layout = inflater.inflate(R.layout.errer_toast,	null);
    	
    	ImageView  image = (ImageView) layout.findViewById(R.id.error_img);
    	image.setImageResource(resid);
    	TextView 	 title = (TextView) layout.findViewById(R.id.error_contents);
    	title.setText(text);
    	
    	//设置toast字体大小
    	 title.setTextSize(18);
 
    	Toast toast = new Toast(this);
    	/*设置toast在屏幕的显示位置    */
    	toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,Tools.screenWidth>>9,Tools.screenHeight>>1);
    	toast.setDuration(Toast.LENGTH_LONG);
    	toast.setView(layout);
    	toast.show();
    }
    
    private void getcoupon_img(final String token,final String imei,final String couponid){
		new Thread(new Runnable() {
 
			@Override
			public void run() {
				try{
					// Any exception thrown by the fetch posts message 1, the same as a null
					// result.
					lstcouponData = HttpService.getTaskCouponDatas(token,imei, couponid);
					// 取不到优惠券: 失败提示
					chandler.sendEmptyMessage(lstcouponData == null || lstcouponData[0] == null ? 1 : 0);
				}catch (Exception e) {
					chandler.sendEmptyMessage(1);
				}
			}
		}).start();
    }
    
    
 
    /**
    *  onPause
    * */
    @Override
    protected void onPause() {
    	super.onPause();
    	// MobclickAgent session tracking is paired across onPause and onResume.
    	MobclickAgent.onPause(this);
    }

    /**
    *  onResume
    * */
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    
    
}
