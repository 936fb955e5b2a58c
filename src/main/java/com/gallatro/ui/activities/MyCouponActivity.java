/*
 * Lists the user's coupons in a Gallery and lets the user redeem the selected one. initView reads
 * the token and imei and caches a placeholder bitmap. getcoupondatas then fetches coupon maps on a
 * worker thread, copies each imgurl into urls, and posts to couponHandler, which builds the
 * CouponImgAdapter. When a gallery item is selected, GalleryWhetherStop waits a second and, if the
 * selection has not moved, queues that image and its neighbours; mHandler starts a LoadImageTask
 * for each, and every task fills the static imagesCaches and asks mHandler to refresh the adapter.
 * Redeeming runs use_coupon on a worker thread, handler_coupon drops the coupon from both urls and
 * lstcoupon, and onDestroy recycles every cached bitmap.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.ui.adapters.CouponImgAdapter;
import com.gallatro.utils.Filess;
import com.gallatro.utils.ImageUtils;
import com.gallatro.utils.Nets;
import com.gallatro.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 使用优惠券 界面层
 * 
 */
public class MyCouponActivity extends Activity {
	private Button btn_coupon_back = null;
	/**
	 * Keyed by image URL plus the "background_non_load" placeholder key; static, so entries stay
	 * until onDestroy recycles and clears them.
	 */
	public static HashMap<String, Bitmap> imagesCaches = new HashMap<String, Bitmap>();
	private Gallery images_coupon;
	private Button btn_back_gallery;
	public static CouponImgAdapter couponImgAdapter;
	/**
	 * Latest selected gallery position, written on the main thread and read by the
	 * GalleryWhetherStop thread to tell whether the selection has settled.
	 */
	private int num = 0;
	/**
	 * Image URLs in the same order as lstcoupon; index i of both lists must describe the same
	 * coupon, because redeeming takes couponid from lstcoupon at the selected index.
	 */
	List<String> urls = new ArrayList<String>();
	/**
	 * Synchronized because the delay thread adds to it while mHandler iterates and clears it on
	 * the main thread under its lock.
	 */
	List<String> url = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Selected gallery position, used as the shared index into urls and lstcoupon when redeeming.
	 */
	private int counts = 0;
	private List<Map<String, Object>> lstcoupon = new ArrayList<Map<String, Object>>();
	private RelativeLayout relay_coupon = null;
	private ProgressBar progBar_coupon = null;
	private TextView txt_coupon_counts = null;
	private RelativeLayout reGallers = null;
	private Button btn_use_coupon = null;
	private String tokenString = "";
	private String imei = "";
	private ArrayList<String> coupon_get_lst;
	private int m = 0;
	private boolean iscountbool = false;
	/**
	 * Read by handler code 1908: a value above zero is shown as the count label, otherwise the
	 * label is hidden.
	 */
	private int iscouNum = 0;
	private boolean iscouid_bool = false;
	private boolean idasa = false;
	private String currentImgUrl = "";

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_coupon_back:
				finish();
				break;
			case R.id.btn_use_coupon:
				new AlertDialog.Builder(MyCouponActivity.this)
						.setMessage(
								"\u4f60\u786e\u5b9a\u4f7f\u7528\u8be5\u4f18\u60e0\u5238\u5417?")
						.setIcon(R.drawable.close)
						.setPositiveButton(
								"\u786e\u5b9a",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										if (Tools
												.getInstance()
												.isNetworkConnected(
														MyCouponActivity.this)) {
											// Redeeming needs at least one loaded image URL;
											// otherwise a toast is shown and no request is made.
											if (urls.size() > 0) {
												reGallers
														.setVisibility(View.GONE);
												relay_coupon
														.setVisibility(View.VISIBLE);
												progBar_coupon
														.setVisibility(View.VISIBLE);
												// Picks the coupon at the selected position, which
												// relies on lstcoupon and urls having the same order
												// and length.
												use_coupon(
														tokenString,
														imei,
														lstcoupon
																.get(counts)
																.get("couponid")
																.toString());
											} else {
												showToast(
														"\u60a8\u6682\u672a\u9886\u53d6\u4f18\u60e0\u5238\u6216\u8005\u5df2\u7ecf\u4f7f\u7528\u5b8c!",
														R.drawable.face_fale_nobg);
											}
										} else {
											showToast(
													MyCouponActivity.this
															.getResources()
															.getString(
																	R.string.net_error),
													R.drawable.face_fale_nobg);
										}
									}
								})
						.setNegativeButton(
								"\u53d6\u6d88",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
									}
								}).create().show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_);
		Filess.mkdir(MyCouponActivity.this);
		initView();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1908:
				if (iscouNum > 0) {
					txt_coupon_counts.setVisibility(View.VISIBLE);
					txt_coupon_counts.setText(iscouNum + "张");
				} else {
					txt_coupon_counts.setVisibility(View.GONE);
				}

				break;
			}
			super.handleMessage(msg);
		}
	};

	private void initView() {
		SharedPreferences sPreferences_around = getSharedPreferences("State",
				Context.MODE_PRIVATE);
		tokenString = sPreferences_around.getString("token", "");
		imei = sPreferences_around.getString("imei", "");

		btn_coupon_back = (Button) findViewById(R.id.btn_coupon_back);
		btn_coupon_back.setOnClickListener(clickListener);
		images_coupon = (Gallery) findViewById(R.id.gallery_coupon);
		relay_coupon = (RelativeLayout) findViewById(R.id.relay_coupon);
		progBar_coupon = (ProgressBar) findViewById(R.id.progBar_coupon);
		txt_coupon_counts = (TextView) findViewById(R.id.txt_coupon_counts);

		reGallers = (RelativeLayout) findViewById(R.id.reGallers);

		// The placeholder is decoded at screen size and stored in the same cache as downloaded
		// images, so onDestroy recycles it with them.
		Bitmap image = ImageUtils.decodeSampledBitmapFromResource(
				this.getResources(), R.drawable.taskloadimg, Tools.screenWidth,
				Tools.screenHeight);
		imagesCaches.put("background_non_load", image);

		if (Tools.getInstance().isNetworkConnected(this)) {
			relay_coupon.setVisibility(View.VISIBLE);
			progBar_coupon.setVisibility(View.VISIBLE);
			getcoupondatas(tokenString, imei);
		} else {
			relay_coupon.setVisibility(View.GONE);
			progBar_coupon.setVisibility(View.GONE);
		}

		images_coupon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// num is set before GalleryWhetherStop so the new thread captures this position as
				// the one it waits on.
				num = arg2;
				GalleryWhetherStop();
				counts = arg2;
				currentImgUrl = urls.get(counts);
				Tools.LOG("currentImg:" + currentImgUrl);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		btn_use_coupon = (Button) findViewById(R.id.btn_use_coupon);
		btn_use_coupon.setOnClickListener(clickListener);
	}

	private void use_coupon(final String token, final String imei,
			final String coupon_id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stored in a field so handler_coupon can read the response on the main thread
				// after message 136.
				coupon_get_lst = HttpService.coupon_use(token, imei, coupon_id);
				try {
					// Any non-empty response goes to 136, which then checks element 0; a null or
					// empty response, or an exception, goes to 153.
					if (coupon_get_lst != null && coupon_get_lst.size() != 0) {
						handler_coupon.sendEmptyMessage(136);
					} else {
						handler_coupon
								.sendEmptyMessage(153);
					}
				} catch (Exception e) {
					handler_coupon.sendEmptyMessage(153);
				}
			}
		}).start();
	}

	private Handler handler_coupon = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 136:
				// Element 0 equal to "1" marks success and element 2 holds the text shown in the
				// toast, so a successful response needs at least three entries.
				if (coupon_get_lst.get(0).equals("1")) {
					showToast(coupon_get_lst.get(2).toString(),
							R.drawable.face1);
					reGallers.setVisibility(View.VISIBLE);
					relay_coupon.setVisibility(View.GONE);
					progBar_coupon.setVisibility(View.GONE);
					urls.remove(currentImgUrl);
					lstcoupon.remove(counts); // 与urls同步,否则下一张用错couponid
					// The adapter is rebuilt from the shortened urls and the label shows the new
					// count, so three coupons become "2张" after one is redeemed.
					couponImgAdapter = new CouponImgAdapter(urls,
							MyCouponActivity.this);
					images_coupon.setAdapter(couponImgAdapter);
					txt_coupon_counts.setVisibility(View.VISIBLE);
					txt_coupon_counts.setText(urls.size() + "张");
				} else {
					showToast(
							"\u7f51\u7edc\u72b6\u6001\u4e0d\u4f73,\u8bf7\u7a0d\u540e\u518d\u8bd5",
							R.drawable.face_fale_nobg);
				}
				break;
			case 153:
				showToast("\u7f51\u7edc\u72b6\u6001\u4e0d\u4f73,\u8bf7\u7a0d\u540e\u518d\u8bd5",
						R.drawable.face_fale_nobg);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void getcoupondatas(final String token_, final String imei_) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Replaces lstcoupon entirely; the redeem path reads it only after urls has been
				// filled from it.
				lstcoupon = HttpService.getCouponDatas(token_, imei_);
				// A null result posts 1012, which only hides the progress views; a list printing
				// as "[]" posts 1011; otherwise every entry's imgurl is appended to urls and 1014
				// is posted.
				if (lstcoupon == null) {
					couponHandler.sendEmptyMessage(1012);
					return;
				}
				if (!lstcoupon.toString().equals("[]")) {
					for (int i = 0; i < lstcoupon.size(); i++) {
						urls.add(lstcoupon.get(i).get("imgurl").toString());
					}
					if (urls.size() > 0) {
						couponHandler.sendEmptyMessage(1014);
					}
				} else {
					couponHandler.sendEmptyMessage(1011);
				}
			}
		}).start();
	}

	private Handler couponHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1014:
				progBar_coupon.setVisibility(View.GONE);
				relay_coupon.setVisibility(View.GONE);
				// The use button becomes visible only once at least one coupon image URL is
				// available.
				btn_use_coupon.setVisibility(View.VISIBLE);
				couponImgAdapter = new CouponImgAdapter(urls,
						MyCouponActivity.this);
				images_coupon.setAdapter(couponImgAdapter);
				reGallers.setVisibility(View.VISIBLE);
				if (urls.size() > 0) {
					txt_coupon_counts.setVisibility(View.VISIBLE);
					txt_coupon_counts.setText(urls.size() + "张");
					Log.v("qunias", urls.size() + "");
				} else {
					txt_coupon_counts.setVisibility(View.GONE);
				}
				break;
			case 1011:
				progBar_coupon.setVisibility(View.GONE);
				relay_coupon.setVisibility(View.GONE);
				images_coupon.setVisibility(View.GONE);
				showToast(
						"\u60a8\u6682\u672a\u6536\u85cf\u4f18\u60e0\u5238!", R.drawable.face_fale_nobg);
				break;
			case 1012:// 获取失败
				progBar_coupon.setVisibility(View.GONE);
				relay_coupon.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void showToast(String show_msg, int res_id) {
		LayoutInflater lif = getLayoutInflater();
		View layout = lif.inflate(R.layout.errer_toast, null);
		ImageView image = (ImageView) layout.findViewById(R.id.error_img);
		image.setImageResource(res_id);
		TextView tv = (TextView) layout.findViewById(R.id.error_contents);
		tv.setText(show_msg);

		final Toast toast = new Toast(this);
		// Same screen-derived offsets with a short duration: a 720x1280 screen gives x = 720 >> 9
		// = 1 and y = 1280 >> 1 = 640.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, Tools.screenWidth >> 9, Tools.screenHeight
				>> 1);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Runs on the main thread: code 0 refreshes the adapter after a task caches a bitmap, and code
	 * 1 drains the url queue into one LoadImageTask per URL.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 0:// 通知更新界面
					couponImgAdapter.notifyDataSetChanged();
					break;
				case 1:
					// Holding the list's lock across the loop and clear keeps the delay thread
					// from adding a URL in between that would then be cleared without loading.
					synchronized (url) {
						for (int i = 0; i < url.size(); i++) {
							LoadImageTask task = new LoadImageTask();
							task.execute(new String[] { url.get(i) });
						}
						url.clear();
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Debounces gallery scrolling, so only a selection that stays put for one second triggers
	 * image loading.
	 */
	private void GalleryWhetherStop() {
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					int index = num;
					Thread.sleep(1000);
					// If another selection changed num during the sleep, this thread does nothing
					// and the newer thread handles the load.
					if (index == num) {
						url.add(urls.get(num));
						// Neighbours are queued only when they exist; with 5 URLs and num 2,
						// positions 2, 1 and 3 are queued, while at position 0 only positions 0
						// and 1 are queued.
						if ((num != 0) && (urls.get(num - 1) != null)) {
							url.add(urls.get(num - 1));
						}
						if ((num != urls.size() - 1)
								&& urls.get(num + 1) != null) {
							url.add(urls.get(num + 1));
						}

						Message m = new Message();
						m.what = 1;
						mHandler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			};

		};
		new Thread(runnable).start();
	}

	/**
	 * A non-static inner class, so doInBackground can pass the activity to the download and post
	 * to mHandler.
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
				// A file already on disk is read instead of downloaded; a download is saved to
				// disk as well, so the next load of that URL takes the disk branch.
				boolean isExists = Filess.compare(url);
				if (!isExists) {
					Nets net = new Nets();
					byte[] data = net.downloadResource(MyCouponActivity.this,
							url);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					imagesCaches.put(url, bitmap);
					Filess.saveImage(url, data);
				} else {
					byte[] data = Filess.readImage(url);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					imagesCaches.put(url, bitmap);
				}
				// The refresh is posted only after the bitmap is stored, so notifyDataSetChanged
				// finds the new image in imagesCaches.
				Message m = new Message();
				m.what = 0;
				mHandler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every non-null, unrecycled bitmap is recycled, the placeholder included, then the map is
		// emptied so no recycled bitmap stays reachable from the static cache.
		if (imagesCaches.size() != 0) {
			Iterator<String> iterator = imagesCaches.keySet().iterator();
			while (iterator.hasNext()) {
				String keys = iterator.next();
				Bitmap bitmap = imagesCaches.get(keys);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					Runtime.getRuntime().gc();
				}
			}
			imagesCaches.clear();
		}
	}
}
