/*
 * Detail screen for one item identified by the intent extras "id_" and "title". A worker thread
 * loads a string array from HttpService, and the main-thread handler then fills the text fields,
 * the image gallery and one indicator dot per image. A Timer fires every 5 seconds and posts the
 * next gallery position to autoGalleryHandler. While timeCondition is false, that timer task
 * blocks on its own monitor. onPause clears timeCondition. onResume clears timeFlag, which a
 * polling thread sees within about 1.5 s; it then sets timeCondition and wakes the task. onDestroy
 * stops the polling loop, cancels the timer and wakes any blocked task.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.utils.ProgressDialogUtils;
import com.gallatro.utils.StringUtils;
import com.gallatro.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OnlySharesActivity extends Activity
{
   public GuideGallery images_ga;
   Intent intent;
   /**
    * Image URLs split from entry 2 of the detail data. Gallery clicks index into this list modulo
    * its size.
    */
   public List<String> urls = new ArrayList<String>(); 
   /**
    * Index of the highlighted dot. Only changePointView updates it, and it starts at 0 to match
    * the first dot.
    */
   private int positon = 0;
   private Thread timeThread = null;
   /**
    * false means a resume has asked for the auto-scroll task to be woken. The polling thread sets
    * it back to true once it has done so.
    */
   public boolean timeFlag = true;
   /**表示是否退出*/
   private boolean isExit = false;
   /**
    * The timer task, which also serves as the lock and wait object for pausing auto-scroll.
    */
   public ImageTimerTask timeTaks = null;
   //自动向前滑动间道的索引位置
   int gallerypisition = 0;
   Uri uri;
   //token
   private String tokenStr = "";
   /**
    * 返回事件响应按钮
    */
   private Button btn_back=null;
   /**
    * 进度预览条
    */
   private ProgressDialogUtils progressDialogUtils=null;
   /**
    * 接口返回
    */
   private String [] sharelst= new String[14];
   /**
    * 适配器
    */
   private ImageAdapter adapter=null;
   
   /* 和标题是一样的
   * ● 公益活动名称
   */
   private TextView txt_share_names=null;
   /**
    * 赞助金额。添加条数
    */
   private TextView txt_howmuch_money=null;
   /**
    * ● 活动开展时间
    */
   private TextView txt_time_to_open=null;
   /**
    * ● dz
    */
   private TextView txt_dz=null;
   /**
    * ● 活动截止时间
    */
   private TextView txt_really_time_out=null;
   /**
    * ● 活动地址：某市某区某街道某号楼 *
    */
   private TextView txt_share_address=null;
   /**
    * ● 发布人联系方式
    */
   private TextView txt_share_moblies=null;
   
   /**
    * 联系
    */
   private Button btn_calls=null;
   
   /**
    * ● 活动说明：土家族是一个自称本民族  *
    */
   private TextView txt_details_about_house=null;
   /**
    * ● 活动背景：土家族是一个自称本民族  *
    */
   private TextView txt_details_canshu=null;
   /**
    * ● 交通说明：土家族是一个自称本民族 *
    */
   private TextView txt_bus=null;
   /**
    * ● 公益活动简介：土家族是一个自称本 *
    */
   private TextView txt_xmjj=null;
   /**
    * 获取电话号码
    */
	private String str_to_call=null;
	/**
	 * 按钮点击事件
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			// btn_back_to finishes the screen. btn_calls opens the dialer pre-filled with the
			// number; it does not place the call.
			switch(v.getId())
			{
				case R.id.btn_back_to:
					 OnlySharesActivity.this.finish();
					break;
				case R.id.btn_calls:
					// str_to_call is set only when the success message is handled.
					Uri uri=Uri.parse("tel:"+str_to_call);
					Intent intent=new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
					break;
				default:	
					break;
			}
		}
	};
   /**
         详情接口
     */
    private Handler shareDetailshandler=new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		// The worker thread below sends 12336 on failure and 12337 on success.
    		switch (msg.what)
    		{
			case 12336:
				// The progress dialog exists here, because both messages are sent only on the path
				// that created it.
				progressDialogUtils.dismiss();
				showToast("网络状态不佳,请稍后再试", R.drawable.face_fale_nobg);
				break;
			case 12337:
				progressDialogUtils.dismiss();
				//判断数据是否存在
				if(!sharelst[2].equals(""))
				{
					String strurls[]=sharelst[2].split(",");
					
					for(String s : strurls)
					{
					urls.add(s);
					}
				}
				//初始化
				adapter=new ImageAdapter(urls,OnlySharesActivity.this);
				images_ga.setAdapter(adapter);
				LinearLayout pointLinear = (LinearLayout)findViewById(R.id.gallery_point_linear);
				
				
				// One dot per URL. Dot 0 starts highlighted, which matches positon starting at 0.
				for (int i = 0; i < urls.size(); i++) 
				{
					// 创建点图片  
					ImageView pointView = new ImageView(OnlySharesActivity.this);  
					if(i == 0){  
						//默认第一副图片被选取, 显示cur黑色效果  
						pointView.setBackgroundResource(R.drawable.feature_point_cur);  
					}else{  
						pointView.setBackgroundResource( R.drawable.feature_point);  
					}  
					pointLinear.addView(pointView);  
				}  
				//填数据到页面
				//标题
				txt_share_names.setText(sharelst[1]);
				//卖几条信息
				txt_howmuch_money.setText(sharelst[13]);
				txt_time_to_open.setText(sharelst[3]);
				txt_dz.setText(sharelst[4]);
				txt_really_time_out.setText(sharelst[5]);
				txt_share_address.setText(sharelst[6]);
				txt_share_moblies.setText(sharelst[7]);
				
				//获取电话号码
				str_to_call=sharelst[7];
				
				txt_details_about_house.setText(StringUtils.StringFilter(sharelst[9]));
				txt_details_canshu.setText(StringUtils.StringFilter(sharelst[12]));
				txt_bus.setText(sharelst[11]);
				txt_xmjj.setText(StringUtils.StringFilter(sharelst[10]));
				break;
    		}
    		super.handleMessage(msg);
    	};
    };
   
   //自动滚动Gallery的Handler
   final Handler autoGalleryHandler = new Handler() 
   { 
    @Override 
    public void handleMessage(Message message)
    { 
     super.handleMessage(message); 
     // Only what 1 is handled. It comes from ImageTimerTask with "pos" set to the current
     // selection plus one.
     switch (message.what) 
     { 
     case 1: 
      // 实现Gallery滚动到指定位置的方法
      images_ga.setSelection(message.getData().getInt("pos")); 
      break; 
     default: 
      break; 
     } 
    } 
   }; 
   
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
    super.onCreate(savedInstanceState);
    // autoGallery is a field initializer, so it exists before scheduling. Its first tick comes
    // 5000 ms after scheduling, then one every 5000 ms.
    setContentView(R.layout.share_details);
    
    //设置图片的切换
    timeTaks = new ImageTimerTask();
    //5秒切换一张图片
	autoGallery.scheduleAtFixedRate(timeTaks, 5000, 5000);
	
	// Polls every 1500 ms until onDestroy sets isExit, so a resume can wait up to about 1.5 s
	// before auto-scroll restarts.
	timeThread = new Thread() {
		public void run() {
			while(isExit != true)
		   {
		    try 
		    {
		     Thread.sleep(1500);
		    } catch (InterruptedException e)
		    {
		     e.printStackTrace();
		    }
		    // The monitor must be held for notifyAll, otherwise it throws
		    // IllegalMonitorStateException.
		    synchronized (timeTaks) {
		     if(timeFlag == false)
		     {
		      // timeCondition is set before notifyAll, so the woken task's loop check sees true
		      // and goes on.
		      timeTaks.timeCondition = true;
		      timeTaks.notifyAll();
		      timeFlag = true;
		     }
		    }
		   }
	  };
	};
	timeThread.start();
	
	btn_back=(Button) findViewById(R.id.btn_back_to);
	btn_back.setOnClickListener(clickListener);
	
	txt_share_names=(TextView) findViewById(R.id.txt_share_names);
	txt_howmuch_money=(TextView) findViewById(R.id.txt_howmuch_money);
	txt_time_to_open=(TextView) findViewById(R.id.txt_time_to_open);
	txt_dz=(TextView) findViewById(R.id.txt_dz);
	txt_really_time_out=(TextView) findViewById(R.id.txt_really_time_out);
	txt_share_address=(TextView) findViewById(R.id.txt_share_address);
	txt_share_moblies=(TextView) findViewById(R.id.txt_share_moblies);
	
	txt_details_about_house=(TextView) findViewById(R.id.txt_details_about_house);
	txt_details_canshu=(TextView) findViewById(R.id.txt_details_canshu);
	txt_bus=(TextView) findViewById(R.id.txt_bus);
	txt_xmjj=(TextView) findViewById(R.id.txt_xmjj);
	
	btn_calls=(Button) findViewById(R.id.btn_calls);
	btn_calls.setOnClickListener(clickListener);
	
	// Runs after every view is looked up, because the loaded data is written into those views.
	init();
}
   
   protected void onStart()
	{
		super.onStart();
	};
   
   /**
    * 自动从选间道
    */
   Timer autoGallery = new Timer(); 
   
   private void init()
   {
	   // The activity must be launched with extras, since bundle is used without a check. The
	   // analytics label joins id and title, for example "12_abc".
	   Bundle bundle=this.getIntent().getExtras();
	   String id_=bundle.getString("id_");
	   String title=bundle.getString("title");
	   MobclickAgent.onEvent(OnlySharesActivity.this, "memberclick",id_+"_"+title);
	   //获取SharedPreferences对象 
		Context ctx=OnlySharesActivity.this; 
		SharedPreferences sp=ctx.getSharedPreferences("State", Context.MODE_PRIVATE); 
		//判断是否存在
		if(sp.contains("token"))
		{
			tokenStr=sp.getString("token", null);
			if(tokenStr==null)
			{
				tokenStr="token";
			}
		}
	    //初始化	
    	images_ga=(GuideGallery) this.findViewById(R.id.image_wall_gallery);
    	//设置activity
	    images_ga.setImageActivity(this);	
	
		// When offline only a toast is shown. No progress dialog or request is made, and the
		// gallery stays empty.
		if (!Tools.getInstance().isNetworkConnected(OnlySharesActivity.this))
	    {
			   //网络未加载
			   showToast(getResources().getString(R.string.net_error),R.drawable.face_fale_nobg);
		}else 
		{
				progressDialogUtils = ProgressDialogUtils.createDialog(OnlySharesActivity.this).setMessage("加载数据...");
				progressDialogUtils.show();
				//网络加载正常
				getOnlyShare_data_details(tokenStr,id_);
		}
		images_ga.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
			{
					//启动一个新的activity
					 Intent intent=new Intent(OnlySharesActivity.this,ProimageActivity.class);
					 Bundle bundle=new Bundle();
					 // The modulo wraps gallery positions onto the URL list. For example, position
					 // 7 with 3 URLs opens URL 1.
					 bundle.putString("isimgurl", urls.get(arg2%urls.size()).toString());
					 intent.putExtras(bundle);
					 startActivity(intent);
			}
		});
	}
   
	private void showToast(String str,int resId)
	{
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.errer_toast, null);
		ImageView image=(ImageView) layout.findViewById(R.id.error_img);
		image.setImageResource(resId);
		TextView tv=(TextView) layout.findViewById(R.id.error_contents);
		tv.setText(str);
		Toast toast = new Toast(OnlySharesActivity.this);
	    // The offsets are the screen width divided by 512 and half the screen height. For example,
	    // 1080x1920 gives offsets of 2 and 960.
	    toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, Tools.screenWidth>>9, Tools.screenHeight>>1);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
   
   /**
    * 网络请求
    * @param token
    */
   private void getOnlyShare_data_details(final String token,final String id)
   {
	   // The worker writes sharelst first and only then posts a message, so the handler reads a
	   // fully assigned array on the main thread.
	   new Thread(new Runnable() 
	   {
		@Override
		public void run()
		{
			try 
			{
				sharelst=HttpService.getonlySharesDetailData(token,id);
				// A null or empty result, or any exception, all lead to the failure message.
				if(sharelst==null||sharelst.length==0)
				{
		   			  shareDetailshandler.sendEmptyMessage(12336);
		   		}else 
		   		{
		   			  shareDetailshandler.sendEmptyMessage(12337);
		   		}
			} catch (Exception e)
			{
				shareDetailshandler.sendEmptyMessage(12336);
			}
		}
	   }).start();
	   
   }
   
   /**
    * Moves the highlight from dot positon to dot cur. If either index has no dot, nothing changes
    * and positon keeps its old value.
    */
   public void changePointView(int cur){  
    // 获得ViewGroup里面的ImageView视图  
    LinearLayout pointLinear = (LinearLayout)findViewById(R.id.gallery_point_linear);  
    View view = pointLinear.getChildAt(positon);  
    View curView = pointLinear.getChildAt(cur);  
    if(view == null || curView == null){  
     return;  
    }  
    ImageView pointView = (ImageView)view;  
    ImageView curPointView = (ImageView)curView;  
    //其他点图片设置为白色圆圈  
    pointView.setBackgroundResource(R.drawable.feature_point);  
    //所选点图片设置为黑色圆圈  
    curPointView.setBackgroundResource(R.drawable.feature_point_cur);  
    //重新复制  
    positon = cur;  
   }
   
   @Override  
   protected void onResume() {  
    super.onResume();  
    // Asks the polling thread to wake the paused timer task.
    timeFlag = false;  
   }  
   
   @Override  
   protected void onPause() 
   {  
    // Clearing timeCondition makes the next timer run block in wait until it is woken again.
    super.onPause();  
    //暂停自动滚动  
    timeTaks.timeCondition = false;  
   }  
   
   @Override
   protected void onDestroy()
   {
    super.onDestroy();
    //结束自动滚动的线程和定时器, 唤醒暂停中的定时任务
    isExit = true;
    // Cancelling stops future runs. Below, a run that is already blocked is woken so it can
    // finish.
    autoGallery.cancel();
    synchronized (timeTaks) {
     timeTaks.timeCondition = true;
     timeTaks.notifyAll();
    }
   }

   
   /**
    * 专门用于用于切换图片的线程
    */
   
   class ImageTimerTask extends TimerTask
   {
    //该变量控制线程阻塞
    public volatile boolean timeCondition = true;
    public void run() 
    {
     //线程阻塞  
     synchronized(this) 
     {  
      // The loop checks the condition again after each wake-up. The lock is held through the 100
      // ms sleep, and wait releases it.
      while(timeCondition != true) {  
       try 
       {  
        Thread.sleep(100);  
        wait();  
       } catch (InterruptedException e) 
       {  
        // Clears the interrupt flag and keeps waiting while timeCondition is still false.
        Thread.interrupted();  
       }  
      }  
     }  
     
     try 
     {  
      // Targets the item after the current selection. For example, selection 4 gives position 5.
      gallerypisition = images_ga.getSelectedItemPosition() + 1 ;  
      //自定义消息，发送更新视图信息  
      Message msg = new Message();  
      Bundle date = new Bundle();  
      date.putInt("pos", gallerypisition);  
      msg.setData(date);  
      msg.what = 1;  
      // The handler applies the selection on the main thread, because the timer runs on its own
      // thread.
      autoGalleryHandler.sendMessage(msg);  
     }  
     catch (Exception e)
     {  
      e.printStackTrace();  
     }  
    }  
   }  
}
