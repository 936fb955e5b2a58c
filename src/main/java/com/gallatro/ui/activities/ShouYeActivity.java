/*
 * Builds the home screen: a banner Gallery of logo images above a list of entries. When the
 * network is up, a worker thread fetches the home data with the stored token and IMEI. It fills
 * the list adapter and the shared urls list, then posts to handler, which attaches the adapters
 * and hides the progress box. A second thread posts a fling to the Gallery every five seconds
 * while Tools.isGalleryAutoRun is true. When a Gallery selection holds for one second, that URL
 * and its neighbours are queued in url, and mHandler starts a LoadImageTask for each one; the task
 * fills syImagesCache and triggers a Gallery redraw.
 */
package com.gallatro.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.gallatro.application.MyApplication;
import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.ui.adapters.ShouyeImgAdapter;
import com.gallatro.ui.adapters.ZhuanListviewAdapter;
import com.gallatro.utils.Filess;
import com.gallatro.utils.Nets;
import com.gallatro.utils.Tools;
import com.gallatro.utils.ZhuanMainPagerListview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: ShouYeActivity
 * @Description: 应用首页activity
 * 
 */
public class ShouYeActivity extends AbstructCommonActivity {
	private ImageButton imgMember = null;
	private EditText et_search = null; // 搜索框
	private Gallery isGallery = null; // 首页滑动广发用Gallery
	public static ZhuanListviewAdapter adapter = null;
	public static ShouyeImgAdapter shouyeImgAdapter = null;
	/**
	 * Static cache shared by all instances, keyed by image URL plus one fixed key for the default
	 * background; LoadImageTask writes to it from worker threads.
	 */
	public static HashMap<String, Bitmap> syImagesCache = new HashMap<String, Bitmap>();
	private ZhuanMainPagerListview listView = null;
	/**
	 * Written by loadData on a worker thread and left null if the request returns null; click
	 * handlers index it by Gallery position modulo urls.size() or by list position minus one.
	 */
	public static List<Map<String, Object>> sy_data = null;// 首页数据list
	public static List<Map<String, Object>> home_recommend_list = null;
	/**
	 * Logo URLs in the same order as sy_data rows; passed to ShouyeImgAdapter, and
	 * GalleryWhetherStop reads neighbours from it by index.
	 */
	List<String> urls = new ArrayList<String>();
	/**
	 * Queue of URLs waiting to load; GalleryWhetherStop threads add to it, and mHandler drains it
	 * while holding its lock.
	 */
	List<String> url = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Message codes for handler; addMoreType has the same value as loadDataType, so a message sent
	 * with it takes the loadDataType branch.
	 */
	private static final int pageType = 1; // 由于下拉刷新执行type
	private static final int loadDataType = 2; // 首次执行loaddata
	private static final int addMoreType = 2;
	private static final int GALLERY_UPDATE_TYPE = 3;
	/**
	 * Index into urls of the latest Gallery selection; each GalleryWhetherStop thread compares
	 * against it to tell whether the selection has settled.
	 */
	private int num = 0;
	private RelativeLayout relayNoNet = null;
	private RelativeLayout relay_progressBar = null;
	private FrameLayout framelayout_gallery = null;
	private boolean isNetOrNot = false;
	private Thread autoPlayThread = null; // 自动滚动Gallery的线程

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(ShouYeActivity.this); // 添加Activity
		setContentView(R.layout.shouyexmls);
		preprareView();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Refreshes the rows first, then ends the list's refresh state.
			case pageType:
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				break;

			case loadDataType:// 发送到UI界面显示数据，更新数据
				listView.setAdapter(adapter);
				isGallery.setAdapter(shouyeImgAdapter);
				relay_progressBar.setVisibility(View.GONE);
				// urls is assigned only at its declaration, so this test depends only on whether
				// sy_data arrived.
				if (urls != null && sy_data != null) {
					framelayout_gallery.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
				} else {
					framelayout_gallery.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;

			case GALLERY_UPDATE_TYPE:

				// Synthesised down/up pair for a swipe; with screenHeight 800, velocityX is -800 -
				// (800 >>> 2) = -1000, and a negative X velocity flings the Gallery toward later
				// items.
				MotionEvent e1 = MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, 89.333336f, 265.33334f, 0);
				MotionEvent e2 = MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(),
						MotionEvent.ACTION_UP, 300.0f, 238.00003f, 0);
				float velocityX = -Tools.screenHeight - (Tools.screenHeight >>> 2);
				float velocityY = 0;
				isGallery.onFling(e1, e2, velocityX, velocityY);
				break;
			}
			super.handleMessage(msg);
		}

	};
	// 用来处理选中图片后交出url然后执行加载
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				// Sent by LoadImageTask after each image is cached, so the Gallery redraws with
				// it.
				case 0:
					shouyeImgAdapter.notifyDataSetChanged();
					break;
				// Starts one task per queued URL and then clears the queue, all under url's lock,
				// so a URL added during the loop is not lost by the clear.
				case 1:
					synchronized (url) {
						for (int i = 0; i < url.size(); i++) {
							LoadImageTask mTask = new LoadImageTask();
							mTask.execute(url.get(i));
							Log.i("mahua", url.get(i));
						}
						url.clear();
					}
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/*
	 * 实现自动滚动Gallery
	 */
	@Override
	protected void onStart() {
		// The flag is set here because the auto-play loop exits once it is false; onStart runs
		// before onResume, so the thread started there sees it true.
		Tools.isGalleryAutoRun = true;
		super.onStart();
	}

	/*
	 * 再次回到该activity时候autoScrollGallery
	 */
	@Override
	protected void onResume() {
		// Restarts auto-play after a details screen cleared the flag and the earlier thread ended.
		autoPlayGallery();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The auto-play thread sees this at its next check and ends.
		Tools.isGalleryAutoRun = false;
		super.onDestroy();
	}

	/**
	 * 
	 * loadData:(载入数据)
	 * 
	 * 
	 */
	private void loadData() {
		boolean isNetWorkConnected = Tools.getInstance().isNetworkConnected(
				this);
		if (isNetWorkConnected) {
			new Thread(new Runnable() {
				public void run() {
					// The token falls back to the literal "token" when none is stored; imei may
					// stay null.
					SharedPreferences sPreferences = getSharedPreferences(
							"State", MODE_PRIVATE);
					String tokenString = sPreferences
							.getString("token", null);
					if (tokenString == null) {
						tokenString = "token";
					}
					String imei = sPreferences.getString("imei", null);
					// Blocking network call, which is why it runs on this worker thread.
					sy_data = HttpService.getHomeData(tokenString, imei);
					if (sy_data != null) {
						int dataSize = sy_data.size();
						for (int i = 0; i < dataSize; i++) {
							adapter.addBook(sy_data.get(i).get("name")
									.toString(), sy_data.get(i).get("addr")
									.toString(), sy_data.get(i).get("credits")
									.toString(), sy_data.get(i).get("scan")
									.toString(), sy_data.get(i).get("end")
									.toString(), sy_data.get(i).get("logoUrl")
									.toString(), "");
							// urls grows in step with the list rows, so Gallery index position %
							// urls.size() points to the same sy_data row.
							urls.add(sy_data.get(i).get("logoUrl").toString());
						}
					}
					// 取不到数据时也通知UI: 收起进度框
					Message pdMessage = handler
							.obtainMessage(loadDataType);
					handler.sendMessage(pdMessage);
				}
			}).start();
		} else {
			Tools.ToastMessage(this, "网络异常，请检查网络设置");
		}
	}

	/**
	 * 
	 * autoPlayGallery:(自动滚动Gallery). type为3,默认之间为5秒
	 * 
	 * 
	 */
	private void autoPlayGallery() {
		// 自动滚动的线程还在运行时不再另起一个
		if (autoPlayThread != null && autoPlayThread.isAlive()) {
			// The return keeps onResume from starting a second thread while one is still flinging.
			return;
		}
		autoPlayThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The flag is checked before the five-second sleep, so one more fling can be
				// posted after it is cleared. An interrupt is only logged, and the loop goes on.
				while (true) {
					if (!Tools.isGalleryAutoRun) {
						break;
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(GALLERY_UPDATE_TYPE);
				}
			}
		});
		autoPlayThread.start();
	}

	/**
	 * 
	 * @Description 事件处理
	 */
	private View.OnClickListener syClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edtserchs:
				// TYPE_NULL keeps the soft keyboard from opening; the field acts only as a button
				// to SearchActivity.
				et_search.setInputType(InputType.TYPE_NULL);
				Intent toSearchIntent = new Intent(ShouYeActivity.this,
						SearchActivity.class);
				startActivity(toSearchIntent);
				break;

			case R.id.btnMenbersHead:
				Log.v("clicks", "---->");
				Intent toMemberIntent = new Intent(ShouYeActivity.this,
						NewMemberActivity.class);
				startActivity(toMemberIntent);

				break;
			}
		}
	};
View addMoreview_sy;
	/**
	 * 
	 * preprareView:(视图初始化      控件监听事件．并完成布局定义).
	 * 
	 * 
	 */
	private void preprareView() {
		// 首页TaskBar头像按钮初始化
		imgMember = (ImageButton) findViewById(R.id.btnMenbersHead);
		imgMember.setOnClickListener(syClick);
		// 查询按钮初始化并给其setOnClickListener事件
		et_search = (EditText) findViewById(R.id.edtserchs);
		et_search.setOnClickListener(syClick);
		// 初始化Galllery
		isGallery = (Gallery) findViewById(R.id.shouyeGallery);
		listView = (ZhuanMainPagerListview) findViewById(R.mainactivity.zhuan_listview_shouye);
		relayNoNet = (RelativeLayout) findViewById(R.id.reylay_no_network_sy);
		framelayout_gallery = (FrameLayout) findViewById(R.id.framelayout_gallery);
		relay_progressBar = (RelativeLayout) findViewById(R.id.downloadStatusBox_sy);
		// 首页背景图片
		Bitmap image = BitmapFactory.decodeResource(getResources(),
				R.drawable.taskbgimg);
		// The default banner image is stored under a fixed key next to the URL-keyed entries.
		syImagesCache.put("background_non_load", image);
		// 对首页布局初始化
		boolean isNetWorkConnected = Tools.getInstance().isNetworkConnected(
				this);
		if (isNetWorkConnected) {
			relayNoNet.setVisibility(View.GONE);
			// While connected, the gallery and list stay hidden behind the progress box until the
			// loadDataType branch decides their visibility.
			framelayout_gallery.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			relay_progressBar.setVisibility(View.VISIBLE);
			// The adapters are created before loadData so that its worker thread can call addBook
			// and append to urls.
			adapter = new ZhuanListviewAdapter(this, listView);
			shouyeImgAdapter = new ShouyeImgAdapter(urls, this);
			// 显示数据
			loadData();

			isGallery
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Folds the Gallery position into urls; with 5 URLs, position 12 gives
							// num 2.
							num = position % urls.size();
							Log.i("gallery", "ItemSelected==" + position);
							GalleryWhetherStop();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

			isGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent mIntent = new Intent(ShouYeActivity.this,
							Task_details_activity.class);
					Bundle bundle = new Bundle();
					bundle.putString("taskID",
							sy_data.get(position % urls.size()).get("id")
									.toString());
					Log.v("sys",
							"---->"
									+ String.valueOf(sy_data.get(position
											% urls.size())));
					bundle.putString(
							"imgurlhead",
							sy_data.get(position % urls.size())
									.get("logoUrl").toString());
					mIntent.putExtras(bundle);
					startActivity(mIntent);
					// Clearing the flag ends the auto-play thread while the details screen is
					// open; onStart and onResume start it again on return.
					Tools.isGalleryAutoRun = false;
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.v("cao", "---->");
					Intent mIntent = new Intent(ShouYeActivity.this,
							Task_details_activity.class);
					Bundle bundle = new Bundle();
					// The position is shifted by one, so list position 1 maps to sy_data index 0.
					bundle.putString("taskID", sy_data.get(position - 1)
							.get("id").toString());
					bundle.putString("imgurlhead", sy_data.get(position - 1)
							.get("logoUrl").toString());
					mIntent.putExtras(bundle);
					startActivity(mIntent);
					Tools.isGalleryAutoRun = false;
				}
			});

		} else {
			// Without a network, only the no-network panel shows; no adapters or listeners are
			// set, and loadData never runs.
			isNetOrNot = false;
			relayNoNet.setVisibility(View.VISIBLE);
			framelayout_gallery.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * Debounces selection: each call snapshots num, waits one second, and goes on only if num is
	 * unchanged. It then queues the current URL, the previous one unless at index 0, and the next
	 * one unless at the last index. For example, num 0 with 3 URLs queues urls[0] and urls[1].
	 */
	private void GalleryWhetherStop() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					int index = num;
					Thread.sleep(1000);
					if (index == num) {
						url.add(urls.get(num));
						if (num != 0 && urls.get(num - 1) != null) {
							url.add(urls.get(num - 1));
						}
						if (num != urls.size() - 1
								&& urls.get(num + 1) != null) {
							url.add(urls.get(num + 1));
						}
						// The loads start from mHandler on the main thread, where
						// AsyncTask.execute is expected to be called.
						Message m = new Message();
						m.what = 1;
						mHandler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		new Thread(runnable).start();
	}

	@Override
	public void onBackPressed() {
		Tools.exit(ShouYeActivity.this);
	}

	/**
	 * onPostExecute ignores the bitmap; the image reaches the Gallery only through syImagesCache
	 * and message 0.
	 */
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
			Bitmap bitmap = null;
			try {
				String url = params[0];
				// A local copy is read from disk; otherwise the image is downloaded, decoded,
				// cached in memory and saved for next time. Any exception is logged, and no redraw
				// message is sent.
				boolean isExists = Filess.compare(url);
				if (!isExists) {
					Nets net = new Nets();
					byte[] data = net.downloadResource(ShouYeActivity.this, url);
					bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					syImagesCache.put(url, bitmap);
					Filess.saveImage(url, data);
				} else {
					byte[] data = Filess.readImage(url);
					bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					syImagesCache.put(url, bitmap);
				}
				Message m = new Message();
				m.what = 0;
				mHandler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return bitmap;
		}
	}

}
