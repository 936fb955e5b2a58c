/*
 * Merchant search screen. When a network connection exists, tapping search shows a progress
 * indicator and calls loadData. That method fetches results through HttpService.getSearchData on a
 * worker thread, then posts back to the main thread to refill the adapter. The handler then
 * receives 1001 to show the list or 1002 to show the no-data text, and in both cases clears the
 * input. Results are kept in the static searchResultList, which the item click handler indexes to
 * open Task_details_activity. The input field shows a clear icon while it holds text, and touching
 * its right edge empties it.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.gallatro.application.MyApplication;
import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.ui.adapters.ZhuanListviewAdapter;
import com.gallatro.utils.Tools;
import com.gallatro.utils.ZhuanMainPagerListview;

import java.util.List;
import java.util.Map;

public class SearchActivity extends Activity implements View.OnClickListener {
	private Button btnSerch;                                     //启动搜索按钮
	private Button btnSerchBack;                                 //返回按钮
	private EditText edtSercher_shangjia;                        //搜索商家输入框
	/**
	 * Replaced by each search result and read by item clicks. Because it is static, it is shared
	 * across instances.
	 */
	public static List<Map<String, Object>> searchResultList=null;
	private RelativeLayout relay_search = null;
	private ProgressBar progress_bar_search = null;
	private ZhuanMainPagerListview searchListView = null;
	private ZhuanListviewAdapter adapter = null;
	private TextView tv_noData = null;
	/**
	 * Created during construction on the main thread, so Runnables posted to it run on the UI
	 * thread.
	 */
	private Handler myHandler = new Handler(); 

	
	/*
	 * 创建画面的时候调用的方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.serch_lstview);

		// Loaded once here and reused by the text watcher to switch the clear icon on and off.
		final Drawable drawableLeft = getResources().getDrawable(R.drawable.search_category);
		final Drawable drawableRight = getResources().getDrawable(R.drawable.clean_all);

		edtSercher_shangjia = (EditText) findViewById(R.id.edtSercher_shangjia);	

		btnSerch = (Button) findViewById(R.id.btnSerch);
		btnSerch.setOnClickListener(this);
		btnSerchBack = (Button) findViewById(R.id.btnSerchBack);
		btnSerchBack.setOnClickListener(this);

		relay_search = (RelativeLayout) findViewById(R.id.relay_search);
		// All result views start hidden until a search has run.
		relay_search.setVisibility(View.GONE);
		progress_bar_search = (ProgressBar) findViewById(R.id.progBar_search);
		progress_bar_search.setVisibility(View.GONE);

		searchListView = (ZhuanMainPagerListview) findViewById(R.mainactivity.zhuan_listview_serch);
		searchListView.setVisibility(View.GONE);
		adapter = new ZhuanListviewAdapter(this, searchListView);
		tv_noData = (TextView) findViewById(R.id.id_tx_nulldata);
		tv_noData.setVisibility(View.GONE);

		//ListView点击事件监听
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				Intent mIntent = new Intent(SearchActivity.this, Task_details_activity.class);
				Bundle bundle = new Bundle();
				// The click position is shifted down by one to index the results, so the row at
				// position 1 reads element 0.
				bundle.putString("taskID", searchResultList.get(position - 1).get("id").toString());
				bundle.putString("imgurlhead", searchResultList.get(position -1).get("logoUrl").toString());
				mIntent.putExtras(bundle);
				startActivity(mIntent);
			}
		});

		edtSercher_shangjia.setOnTouchListener(serchToucListener);
		//注册addTextChangedListener监听
		edtSercher_shangjia.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon on the right is shown only while the field holds text.
				if (TextUtils.isEmpty(s)) {
					edtSercher_shangjia.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
				} else {
					edtSercher_shangjia.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, drawableRight, null);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSerchBack:                   //返回按钮
			finish();
			break;
		case R.id.btnSerch:                       //搜索按钮
			// If there is no connection, this branch is skipped and the toast below shows for 2000
			// ms.
			if(Tools.getInstance().isNetworkConnected(SearchActivity.this)){
				String result = edtSercher_shangjia.getText().toString();	
				if (result != null) {
					Log.v("resu", "---->"+result);
					relay_search.setVisibility(View.VISIBLE);
					progress_bar_search.setVisibility(View.VISIBLE);
			        loadData(result);
			        Log.v("resu", "--111-->"+result);

				}
				// Breaking here means the network-error toast is reached only when the
				// connectivity check fails.
				break;
			}
			Tools.ToastMessage(SearchActivity.this, "网络连接错误，不能使用搜索功能", 2000);
			break;
		default:
			break;
		}
	}
	private void loadData(final String word) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sPreferences_around = getSharedPreferences("State", MODE_PRIVATE);
				// If no token is saved, the literal "token" is sent instead. The imei value may be
				// null.
				String tokenString = sPreferences_around.getString("token", null);
				if(tokenString==null){
					tokenString = "token";
				}
				String imei = sPreferences_around.getString("imei", null);
				//获取经度纬度
				Location location_around = Tools.getInstance().getLocation(SearchActivity.this);
				if(location_around!=null)
				{
					location_around.getLongitude();
					location_around.getLatitude();
				}
	 			// A blocking request that runs on this worker thread.
	 			final List<Map<String, Object>> result = HttpService.getSearchData(tokenString, imei, word);
				// Posted to the main thread because the adapter and the views must be touched
				// there.
				myHandler.post(new Runnable() {
				@Override
				public void run() {
				searchResultList = result;
				// The null check in the loop condition skips logging entirely when there is no
				// result.
				for(int i = 0;searchResultList != null && i<searchResultList.size();i++){
			     	Tools.LOG("SearchActivity.searchResultList:"
					+searchResultList.get(i));
				}
     			// The previous search's rows are cleared first so that they don't mix with the new
     			// ones.
     			adapter.clean();
     			if (searchResultList != null) {
     			int size = searchResultList.size();
    			for (int i = 0; i < size; i++) {
				// Each result map must hold the keys name, addr, credits, scan, end and logoUrl,
				// since toString is called on each value. The last column is always empty.
				adapter.addBook(searchResultList.get(i).get("name").toString(), 
						searchResultList.get(i).get("addr").toString(),
						searchResultList.get(i).get("credits").toString(), 
						searchResultList.get(i).get("scan").toString(),
						searchResultList.get(i).get("end").toString(), 
						searchResultList.get(i).get("logoUrl").toString(), "");
			 }
		  }
 			relay_search.setVisibility(View.GONE);
			progress_bar_search.setVisibility(View.GONE);
			// A null result, or a list whose text is "[]", shows the no-data view through message
			// 1002. Any other result shows the list through 1001.
			if(searchResultList == null || searchResultList.toString().equals("[]")){
				handler.sendEmptyMessage(1002);
			}else{
   				handler.sendEmptyMessage(1001);
			}

		}});
		}}).start();
	}
	//点击输入框右侧的清除图标时清空输入内容
	private View.OnTouchListener serchToucListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			switch (v.getId()) {

			case R.id.edtSercher_shangjia:
				// A touch within 38 pixels of the right edge, while text is present, clears the
				// field and consumes the event. For example, with a 400-pixel-wide field, x must
				// exceed 362. Any other touch returns false and edits normally.
				if (event.getX() > v.getWidth()
						- 38)
					if (!TextUtils.isEmpty(edtSercher_shangjia.getText())) {
						edtSercher_shangjia.setText("");
						result = true;
				}
				break;
			default:
				break;
			}
			return result;
		}
	};

	
	/**
	 * Created on the main thread, so it updates views directly. Both messages clear the search
	 * input.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				searchListView.setAdapter(adapter);
				tv_noData.setVisibility(View.GONE);
				searchListView.setVisibility(View.VISIBLE);
				edtSercher_shangjia.setText("");
				break;

			case 1002:
				searchListView.setVisibility(View.GONE);
				tv_noData.setVisibility(View.VISIBLE);
				edtSercher_shangjia.setText("");
				break;
			}
		}
	};

	/**
	 * Reports the pause to the analytics agent. onResume reports the matching resume.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}	
}
