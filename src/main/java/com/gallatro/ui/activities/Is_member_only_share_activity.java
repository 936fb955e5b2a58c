/*
 * Shows one shared item: its name and a Gallery of its images. onCreate reads the "id_" extra and
 * a token from the "State" preferences. If the network is up, it shows a progress dialog and
 * fetches the details on a worker thread, which stores the result in sharelst and posts 0x3030 on
 * failure or 0x3031 on success to shareDetailshandler. On success that handler sets the name and
 * builds the adapter from the comma-separated third element. Images then load lazily: once a
 * selection has held for one second, that image and its neighbours are queued and loaded by
 * LoadImageTask into the static imagesCache, and each completed load tells the adapter to redraw.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.gallatro.application.MyApplication;
import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.ui.adapters.ShareGalleryAdapter;
import com.gallatro.utils.Filess;
import com.gallatro.utils.Nets;
import com.gallatro.utils.ProgressDialogUtils;
import com.gallatro.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Is_member_only_share_activity extends Activity {
	private Button btnback = null;
	/**
	 * Static, so it is shared across instances; keyed by image address, plus the
	 * "background_non_load" placeholder.
	 */
	public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	/**
	 * Replaced by the HttpService result: element 0 being null marks failure, element 1 is the
	 * name and element 2 is the comma-separated image addresses.
	 */
	private String[] sharelst = new String[3];
	/**
	 * Stays "" when preferences have no "token" key, and becomes "token" if the stored value is
	 * null.
	 */
	private String tokenStr = "";
	private ProgressDialogUtils progressDialogUtils = null;
	
	private TextView txt_share_names = null;//分享详细名称
	private Gallery gallershare = null;//分享照片
	private ShareGalleryAdapter imageAdapter = null;
	private int num = 0;
	
	private List<String> urls = new ArrayList<String>();
	private List<String> url = Collections.synchronizedList(new ArrayList<String>());
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.share_details);
		btnback = (Button) findViewById(R.id.btn_back_to);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Bitmap image = BitmapFactory.decodeResource(this.getResources(), R.drawable.taskloadimg);
		imagesCache.put("background_non_load", image);
		
		txt_share_names = (TextView) findViewById(R.id.txt_share_names);
		gallershare = (Gallery) findViewById(R.id.gallershare);
		
		Bundle bundle = this.getIntent().getExtras();
		String id = bundle.getString("id_");
		SharedPreferences sPreferences = getSharedPreferences("State",MODE_PRIVATE);
		if(sPreferences.contains("token")){
			tokenStr = sPreferences.getString("token",null);
			if(tokenStr == null){
				tokenStr = "token";
			}
		}
		
		// Without a network only a toast appears and no request is made, so the Gallery never gets
		// an adapter.
		if (!Tools.getInstance().isNetworkConnected(Is_member_only_share_activity.this)) {		
			showToast(getResources().getString(R.string.net_error),R.drawable.face_fale_nobg);
		} else {
			progressDialogUtils = ProgressDialogUtils.createDialog(Is_member_only_share_activity.this)
					.setMessage("加载数据...");
			progressDialogUtils.show();
			getOnlyShare_data_details(tokenStr,id);
		}
		// Records the position and starts the one-second settle check on each selection change.
		gallershare.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {				
				num = position;				
				GalleryWhetherStop();			
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * 判断gallery的位置在1秒内是否发生变化
	 */
	private void GalleryWhetherStop(){
		final Runnable runa = new Runnable(){
			@Override
			public void run() {
				try{
					// Snapshot taken before sleeping; for example, if the selection moves from 4
					// to 5 during the second, this thread sees 5 and queues nothing. If it holds
					// at 4, it queues 4, then 3 and 5 when they exist.
					int nums = num;
					Thread.sleep(1000);
					if(nums == num){
						url.add(urls.get(num));		
						if(num!=0 && urls.get(num-1) != null){
							url.add(urls.get(num-1));
						}
						if(num!=urls.size()-1 && urls.get(num+1) != null){
							url.add(urls.get(num+1));
						}
						Message m = new Message();
						m.what = 1;
						mHandler.sendMessage(m);
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
		};
		new Thread(runa).start();	
		}
	
	/**
	 * Message 0 redraws the adapter after a load; message 1 starts one LoadImageTask per queued
	 * address and then empties the queue.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{				
				switch(msg.what){ 
				case 0:	
					imageAdapter.notifyDataSetChanged();
					break;
				case 1:
					// Holding the list's lock stops delay threads from adding addresses between
					// iterating and clear().
					synchronized (url) {
						for(int i=0;i<url.size();i++){						
							LoadImageTask task = new LoadImageTask();
							task.execute(url.get(i));	
							Log.i("mahua",url.get(i));
						}	
						url.clear();
					}
					break;
				case 2: break;
				}
				super.handleMessage(msg);
			}catch(Exception e){
				e.printStackTrace();
			}										
		}	
	};
	
	// 接受消息
	private Handler shareDetailshandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// 0x3030 closes the dialog and shows the error toast; 0x3031 fills the views from
			// sharelst, which the worker thread has finished writing before it posts.
			switch (msg.what) {
			case 0x3030: {
				progressDialogUtils.dismiss();
				showToast("网络状态不佳,请稍后再试",R.drawable.face_fale_nobg);
				break;
			}
			case 0x3031: {
				txt_share_names.setText(sharelst[1]);
				// For example, "a,b" yields two images; an empty string leaves urls empty, but an
				// adapter is still set.
				if(!sharelst[2].equals("")){
					String[] strurls = sharelst[2].split(",");	
					for(String  s : strurls){
						urls.add(s);
					}
				}
				imageAdapter = new ShareGalleryAdapter(urls, Is_member_only_share_activity.this);
				gallershare.setAdapter(imageAdapter);
				
				progressDialogUtils.dismiss();		
				break;
			}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 获取信息
	 */
	private void getOnlyShare_data_details(final String token,final String idss) {
		// The request runs off the UI thread; any exception, including one from a null result, is
		// reported the same way as a failed result.
		new Thread(new Runnable() {
			public void run() {

				try {
				sharelst = HttpService.getonlySharesDetailData(token, idss);
					if (sharelst[0] == null) {
						shareDetailshandler.sendEmptyMessage(0x3030);
					} else {
						shareDetailshandler.sendEmptyMessage(0x3031);
					}
				} catch (Exception ex) {
					shareDetailshandler.sendEmptyMessage(0x3030);
				}
			}
		}).start();
	}
	
	class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap=null;
			try{
				String[] url = params;
				boolean isExists = Filess.compare(params[0]);
				if(!isExists){
					Nets net = new Nets();
					byte[] data = net.downloadResource(Is_member_only_share_activity.this,params[0]);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);	
					imagesCache.put(url[0], bitmap);
					Filess.saveImage(url[0],data);					
				}else{
					byte[] data = Filess.readImage(url[0]);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					imagesCache.put(url[0], bitmap);
				}				
				Message m = new Message();
				m.what = 0;
				mHandler.sendMessage(m);
		}catch(Exception e){
			e.printStackTrace();
		}								
		return bitmap;
		}	
	}
	
	/**
	 * Builds a long toast from the errer_toast layout, with the given image and text at 18 size.
	 */
	private void showToast(String  toastText, int res) {

		View view = getLayoutInflater().inflate(R.layout.errer_toast, null);
		ImageView image = (ImageView) view.findViewById(R.id.error_img);
		image.setImageResource(res);

		TextView tv = (TextView) view.findViewById(R.id.error_contents);
		tv.setText(toastText);
		tv.setTextSize(18);

		Toast toast = new Toast(this);
		// Offsets are screenWidth/512 across and half the screen height down; for example, 1080 by
		// 1920 gives 2 and 960.
		toast.setGravity(Gravity.TOP | Gravity.CENTER, Tools.screenWidth >> 9, Tools.screenHeight >> 1);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}
	
	@Override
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
