/*
 * Shows a horizontal Gallery of images whose addresses arrive as one comma-separated "imgurls"
 * extra, with a "current/total" counter above it. Each selection change records the position and
 * starts a thread that waits one second. If the position has not moved by then, the thread queues
 * that image and its neighbours in the synchronized url list and posts to mHandler, which starts
 * one LoadImageTask per queued address and empties the list. Each task reads the image from local
 * files or downloads and saves it, puts the bitmap in the static imagesCache, and posts message 0
 * so the adapter redraws. Tapping an image opens ProimageActivity with that image's address.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.gallatro.application.MyApplication;
import com.gallatro.ui.R;
import com.gallatro.utils.Filess;
import com.gallatro.utils.Nets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GalleryActivity extends Activity implements AdapterView.OnItemClickListener {
	
	/**
	 * Public and static, so it is shared by all instances; init replaces it with a fresh adapter
	 * on every creation.
	 */
	public static com.gallatro.ui.adapters.ImageAdapter imageAdapter;//Gallery适配器	
	private Button btn_back_gallery;//返回按钮
	/**
	 * Keyed by image address, plus the "background_non_load" placeholder put in init; this class
	 * only adds entries and never removes them.
	 */
	public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	private Gallery images_ga;//Gallery组件
	private TextView gallerycounts;
	
	/**
	 * Latest selected position, written on the UI thread and read by the one-second delay threads.
	 */
	private int num = 0;
	/**
	 * Every address in Gallery order; the adapter, the click handler and the neighbour lookups all
	 * index this same list.
	 */
	List<String> urls = new ArrayList<String>();
	/**
	 * Addresses waiting to be loaded, appended by delay threads and drained by mHandler while it
	 * holds the list's lock.
	 */
	List<String> url = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Zero-based selected index; the counter shows it as counts + 1.
	 */
	private int counts = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.gallery_1);
		Filess.mkdir(this);
		init();
	}
	private void init(){
		btn_back_gallery = (Button) findViewById(R.id.btn_back_gallery);
		btn_back_gallery.setOnClickListener(btngalleryOnClick);
		
		Bitmap image = BitmapFactory.decodeResource(this.getResources(), R.drawable.taskloadimg);
		imagesCache.put("background_non_load", image);
		
		images_ga = (Gallery) findViewById(R.id.gallery);
		// Assumes the extras bundle and the "imgurls" string are present.
		Bundle bl = this.getIntent().getExtras();
		String str = bl.getString("imgurls");
		gallerycounts = (TextView) findViewById(R.id.gallerycounts);
		// For example, "a,b,c" gives three urls and the counter "1/3"; an empty string leaves urls
		// empty and the counter text unchanged.
		if(!str.equals("")){
			String[] strurls = str.split(",");		
			Log.v("sizes", String.valueOf(strurls.length));		
			gallerycounts.setText(String.valueOf(counts + 1)+ "/" + String.valueOf(strurls.length));
			for(String  s : strurls){
				urls.add(s);
			}
		}
		
		imageAdapter = new com.gallatro.ui.adapters.ImageAdapter(urls,this);		
		images_ga.setAdapter(imageAdapter);		
		images_ga.setOnItemClickListener(this);
		
		images_ga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {				
				// Set before the delay thread starts, so that thread's snapshot is compared
				// against any later selection.
				num = position;				
				GalleryWhetherStop();
				
				Message message = new Message();
				message.what = 1;
				counts = position;
				handler.sendMessage(message);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
	}
	/**
	 * 监听Gallery图片单击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {		
		Log.i("GOLF", "第"+position+"个被点击了");	
					
		Intent gallery_to_proimage = new Intent(GalleryActivity.this,ProimageActivity.class);
		Bundle bundle = new Bundle();
		// The position maps straight into urls because the adapter was built from the same list.
		bundle.putString("isimgurl", urls.get(position));	
		gallery_to_proimage.putExtras(bundle);
		startActivity(gallery_to_proimage);
	}
	
	/**
	 * 判断gallery的位置在1秒内是否发生变化
	 */
	private void GalleryWhetherStop(){
		// For example, selecting 2 and then 3 within a second: the thread for 2 sees num is 3 and
		// does nothing, while the thread for 3 queues 3, 2 and 4. The index checks drop the
		// missing neighbour at index 0 or at the last index.
		final Runnable runa = new Runnable(){
			@Override
			public void run() {
				try{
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
	
	private View.OnClickListener btngalleryOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch(arg0.getId()){
			case R.id.btn_back_gallery:
				finish();
				break;
			}
		}
	};
	
	/**
	 * Refreshes the counter on the UI thread for message 1; urls.size() is the total.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:		
				gallerycounts.setText(String.valueOf(counts+1)+ "/" + String.valueOf(urls.size()));
				break;
			case 2:
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{				
				switch(msg.what){ 
				case 0:	
					imageAdapter.notifyDataSetChanged();
					break;
				case 1:
					// Locking the list keeps delay threads from adding addresses between the loop
					// and clear(), so none are lost.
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
	
	/**
	 * 返回键关闭当前页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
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
					byte[] data = net.downloadResource(GalleryActivity.this,params[0]);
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

	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent pause and resume are paired with the activity lifecycle.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
