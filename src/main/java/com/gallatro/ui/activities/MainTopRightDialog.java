/*
 * Lets the user pick an entry from a list that HttpService.getShangquanData fetches on a worker
 * thread. Back on the UI thread, it stores each entry's id as a flag in the "State" preferences
 * and binds each "name" into lstshangquan. Picking a row sets TaskActivity.TaskStatus and returns
 * RESULT_OK with the network flag, status, name and id, then closes. Any touch event that reaches
 * the activity closes it without a result.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gallatro.application.MyApplication;
import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.utils.PhoneInfoTools;
import com.gallatro.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainTopRightDialog extends Activity {
	// custom dialog

	private LinearLayout layout = null;
	private RelativeLayout moren_relay = null;
	private TextView txtMoRen = null;
	private RelativeLayout relayZuijin = null;
	private TextView txtZj = null;
	private RelativeLayout relayRenqiTop = null;
	private TextView txtRenqiTop = null;
	private RelativeLayout relayBusinessHot = null;
	private TextView txtBusinessHot = null;
	private ListView lstshangquan = null;
	private List<Map<String, Object>> listmap = null;// 用户区域
	private boolean isNet = false;// 是否有网络
	private LayoutInflater inflaterss = null;
	private RelativeLayout resss = null;
	View view;
	public static String[] areaID = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.left_shangquan);
		lstshangquan = (ListView) findViewById(R.id.lstshangquan);
		
		final SharedPreferences sPreferences = getSharedPreferences("State", MODE_PRIVATE);
		// Defaults to "none" when no token is stored; the null check only matters if a null was
		// stored.
		String token = sPreferences.getString("token", "none");
		if(token == null){
			token = "token";
		}
		final String md = "3";
		final PhoneInfoTools phoneInfoTools = new PhoneInfoTools(this);
		if (Tools.getInstance().isNetworkConnected(this)) {// 有网络
			isNet = true;
			final String istoken = token;
			// 在后台线程取商圈, 回到UI线程显示
			new Thread() {
				public void run() {
					// listmap is written here and read only inside the runOnUiThread block that
					// follows, so the UI sees the finished list.
					listmap = HttpService.getShangquanData(istoken, phoneInfoTools.getPhoneIMEI(), md);
					runOnUiThread(new Runnable() {
						public void run() {
							if (listmap == null) {
								Tools.ToastMessage(MainTopRightDialog.this, R.string.net_error);
								return;
							}
							int listmapSize = listmap.size();
							SharedPreferences.Editor editor = sPreferences.edit();
							// Each entry's id string becomes a key set to 1; for example, ids "7"
							// and "9" store "7"=1 and "9"=1, and duplicate ids overwrite each
							// other. commit writes them before the list is shown.
							for(int i=0;i<listmapSize;i++){
								editor.putInt(listmap.get(i).get("id").toString(), 1);
							}
							editor.commit();
							SimpleAdapter simadapter = new SimpleAdapter(MainTopRightDialog.this,listmap,R.layout.item_lst_shangquan,new String[]{"name"},new int[]{R.id.txt_shangquan});
							lstshangquan.setAdapter(simadapter);
							lstshangquan.setDividerHeight(0);
						}
					});
				}
			}.start();
		} else {// 没网络
			Tools.ToastMessage(this, R.string.net_error);
		}
		
		// Registered at once, but rows exist only after the fetch succeeds, so listmap is set
		// whenever this runs.
		lstshangquan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				TaskActivity.TaskStatus = TaskActivity.status_business_area;
				view.setBackgroundColor(getResources().getColor(R.color.code_red));
				Intent renqiTopIntent = new Intent();
				renqiTopIntent.putExtra("isnet", isNet);
				renqiTopIntent.putExtra("taskstatus", TaskActivity.status_business_area);
				// The position maps straight into listmap because the SimpleAdapter was built from
				// it.
				renqiTopIntent.putExtra("moren", listmap.get(position).get("name").toString());
				renqiTopIntent.putExtra("isid", listmap.get(position).get("id").toString());
				setResult(RESULT_OK, renqiTopIntent);
				finish();
				
			}
		});
	}

	/**
	 * Builds five maps, each holding the same text under the key "sq".
	 */
	private List<Map<String, Object>> getLst(){
		List<Map<String, Object>> lst = new ArrayList<Map<String,Object>>();
		for(int i=0;i<5;i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("sq", "青山商圈");
			lst.add(map);
		}
		return lst;
	}
	/**
	 * Row count and contents come from the activity's listmap, not from the constructor's list;
	 * getCount returns 0 while listmap is null.
	 */
	class lstAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public lstAdapter(Context context, ArrayList<String> dataArra) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listmap != null ? listmap.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return listmap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// Inflates and tags a holder only for new rows; recycled rows reuse the holder stored
			// in their tag.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_lst_shangquan,
						null);
				viewHolder = new ViewHolder();

				viewHolder.txtShangquan = (TextView) convertView
						.findViewById(R.id.txt_shangquan);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.txtShangquan.setText(listmap.get(position).get("")
					.toString());
			return convertView;
		}
	}

	class ViewHolder {
		TextView txtShangquan;
		RelativeLayout ressss;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the activity and closes it with no result set.
		finish();
		return true;
	}
}
