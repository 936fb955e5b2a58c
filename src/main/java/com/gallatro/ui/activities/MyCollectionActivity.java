/*
 * Shows the user's collection list. onCreate wires the views and, if the network is connected,
 * starts loadCollectionData on a background thread. That thread reads the token and imei from the
 * "State" preferences and fetches the list through HttpService. It stores the list in the static
 * collectionResultList, fills the adapter, and posts one of three codes to handler, which switches
 * between the progress overlay, the list and a toast. Item clicks read the same static list to
 * open Task_details_activity, so it must be loaded before a row is tapped.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.gallatro.application.MyApplication;
import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.ui.adapters.ZhuanListviewAdapter;
import com.gallatro.utils.Tools;
import com.gallatro.utils.ZhuanMainPagerListview;

import java.util.List;
import java.util.Map;

/**
 * 我的收藏
 * 
 */
public class MyCollectionActivity extends Activity {
	/**
	 * Static, so it outlives this activity instance; written by the loader thread and read by the
	 * item click listener.
	 */
	public static List<Map<String, Object>> collectionResultList = null;
	private Button btn_collection_back = null;
	private RelativeLayout relay_collection = null;
	private ProgressBar progBar_collection = null;
	private ZhuanMainPagerListview zhuan_listview_collection = null;
	private Handler myHandler = new Handler();
	/**
	 * Created in onCreate before loading starts, filled from the background thread, and attached
	 * to the list only when handler receives 1001.
	 */
	private ZhuanListviewAdapter adapter = null;

	private View.OnClickListener collectiononClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_collection_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.is_collection);

		btn_collection_back = (Button) findViewById(R.id.btn_collection_back);
		btn_collection_back.setOnClickListener(collectiononClick);

		relay_collection = (RelativeLayout) findViewById(R.id.relay_collection);
		progBar_collection = (ProgressBar) findViewById(R.id.progBar_collection);
		zhuan_listview_collection = (ZhuanMainPagerListview) findViewById(R.mainactivity.zhuan_listview_collection);
		// The list stays hidden until a load succeeds with at least one entry, so an empty or
		// failed load never shows it.
		zhuan_listview_collection.setVisibility(View.GONE);
		adapter = new ZhuanListviewAdapter(this, zhuan_listview_collection);
		// Without a connection no request is made and both the overlay and progress bar are
		// hidden, leaving the screen blank with no message.
		if (Tools.getInstance().isNetworkConnected(this)) {
			relay_collection.setVisibility(View.VISIBLE);
			progBar_collection.setVisibility(View.VISIBLE);
			loadCollectionData();
		} else {
			relay_collection.setVisibility(View.GONE);
			progBar_collection.setVisibility(View.GONE);
		}

		zhuan_listview_collection
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The clicked position is shifted down by one to index the list: tapping
						// position 3 reads entry 2, and position 0 has no matching entry.
						Intent mIntent = new Intent(MyCollectionActivity.this,
								Task_details_activity.class);
						Bundle bundle = new Bundle();
						// 传id给详情页
						bundle.putString("taskID",
								collectionResultList.get(position - 1).get("id")
										.toString());
						bundle.putString("imgurlhead", collectionResultList
								.get(position - 1).get("logoUrl").toString());
						bundle.putBoolean("isMyCollection", true);
						mIntent.putExtras(bundle);
						startActivity(mIntent);
					}
				});
	}

	private void loadCollectionData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread, so it must not touch views; every result reaches the
				// UI only through handler messages.
				SharedPreferences sPreferences_around = getSharedPreferences(
						"State", Context.MODE_PRIVATE);
				String tokenString = sPreferences_around.getString("token",
						null);
				// A missing token is replaced with the literal "token" so the request is still
				// sent; imei may stay null.
				if (tokenString == null) {
					tokenString = "token";
				}
				String imei = sPreferences_around.getString("imei", null);
				Location location_around = Tools.getInstance()
						.getLocation(MyCollectionActivity.this);
				if (location_around != null) {
					location_around.getLongitude();
					location_around.getLatitude();
				}
				collectionResultList = HttpService.getCollectionData(
						tokenString, imei);
				// A null result means the request failed: code 1003 only hides the progress views,
				// and the adapter keeps whatever rows it held.
				if (collectionResultList == null) {
					handler.sendEmptyMessage(1003);
					return;
				}
				for (int i = 0; i < collectionResultList.size(); i++) {
					Log.v("isisis", collectionResultList.get(i) + " ");
				}
				// Clearing first makes a reload replace rows rather than append duplicates; each
				// entry needs name, addr, credits, scan, end and logoUrl values, since toString is
				// called on each one.
				adapter.clean();
				int size = collectionResultList.size();
				if (collectionResultList != null) {
					for (int i = 0; i < size; i++) {
						adapter.addBook(
								collectionResultList.get(i).get("name")
										.toString(),
								collectionResultList.get(i).get("addr")
										.toString(),
								collectionResultList.get(i).get("credits")
										.toString(),
								collectionResultList.get(i).get("scan")
										.toString(),
								collectionResultList.get(i).get("end")
										.toString(),
								collectionResultList.get(i).get("logoUrl")
										.toString(),
								"");
						Tools.LOG("logoUrl:"
								+ collectionResultList.get(i).get("logoUrl")
										.toString());
					}
				}
				// An empty list prints as "[]", so zero entries post 1002 (toast, list stays
				// hidden) and anything else posts 1001 (attach adapter, show list).
				if (collectionResultList.toString().equals("[]")) {
					handler.sendEmptyMessage(1002);
				} else {
					handler.sendEmptyMessage(1001);
				}
			}
		}).start();
	}

	/**
	 * Built on the main thread when the activity is constructed, so handleMessage runs where views
	 * may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				zhuan_listview_collection.setAdapter(adapter);
				zhuan_listview_collection.setVisibility(View.VISIBLE);
				progBar_collection.setVisibility(View.GONE);
				relay_collection.setVisibility(View.GONE);
				break;
			case 1002:
				progBar_collection.setVisibility(View.GONE);
				relay_collection.setVisibility(View.GONE);
				showToast(
						"\u60a8\u6682\u672a\u6536\u85cf\u4efb\u4f55\u5546\u5bb6!",
						R.drawable.face_fale_nobg);
				break;
			case 1003:// 获取失败
				progBar_collection.setVisibility(View.GONE);
				relay_collection.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 显示toast
	 * 
	 * @param show_msg
	 */
	private void showToast(String show_msg, int res_id) {
		LayoutInflater lif = getLayoutInflater();
		View layout = lif.inflate(R.layout.errer_toast, null);
		ImageView image = (ImageView) layout.findViewById(R.id.error_img);
		image.setImageResource(res_id);
		TextView tv = (TextView) layout.findViewById(R.id.error_contents);
		tv.setText(show_msg);

		final Toast toast = new Toast(this);
		// Offsets come from the screen size: on a 1080x1920 screen x = 1080 >> 9 = 2 and y = 1920
		// >> 1 = 960 pixels down from the top.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, Tools.screenWidth >> 9, Tools.screenHeight
				>> 1);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume so Umeng analytics sees each visible
		// session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
