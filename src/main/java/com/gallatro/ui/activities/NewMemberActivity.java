/*
 * Member centre screen with three swipeable pages: profile, finished tasks and points ranking. The
 * tab labels and a sliding indicator follow whichever page the pager selects. On each resume with
 * a network connection, a worker thread fetches the three data sets in turn. It posts message 1, 2
 * or 3 after each fetch, so the pages fill in as results arrive. userInfos, finishList and
 * rankingList are written on that worker thread and read on the main thread in handleMessage. The
 * mobile number from the profile is forwarded to the edit screen.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.gallatro.application.MyApplication;
import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.ui.adapters.TaskFinishAdapter;
import com.gallatro.ui.adapters.ViewPagesAdapter;
import com.gallatro.utils.BitmapManager;
import com.gallatro.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员中心：我的信息、已完成任务、积分排名
 */
public class NewMemberActivity extends Activity implements View.OnClickListener {
	private ViewPager viewpager_member;
	private TextView[] tabs;
	private ImageView img_scroll;
	private TextView txt_member_heads, txt_isjfens;
	private View relay_membersingle_progress;
	private ListView lst_task_finish, lst_rankingPoints;
	/**
	 * Insertion order fixes page indices 0 to 2. The tabs array, onClick and selectTab all rely on
	 * that order.
	 */
	private final List<View> pages = new ArrayList<View>();
	/**
	 * Index where the indicator currently sits. It is the start point of the next slide animation.
	 */
	private int currentItem = 0;
	private String tokenString;
	private String mobile = "";
	private String[] userInfos;
	private List<Map<String, Object>> finishList, rankingList;
	private Bitmap headPlaceholder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.view_pager_member);
		// A missing token, or the literal string "null", is replaced below by the placeholder
		// "token", which is then sent to every HttpService call.
		tokenString = getSharedPreferences("State", MODE_PRIVATE).getString("token", null);
		if (tokenString == null || "null".equals(tokenString)) {
			tokenString = "token";
		}
		// Decoded once and reused as the loading image for every ranking row.
		headPlaceholder = BitmapFactory.decodeResource(getResources(), R.drawable.list_thumbnail_loading_s);
		initViews();
	}

	private void initViews() {
		viewpager_member = (ViewPager) findViewById(R.id.viewpager_member);
		img_scroll = (ImageView) findViewById(R.id.img_scroll);
		// The array order must match the page order, because selectTab colours tabs[i] for page i.
		tabs = new TextView[] { (TextView) findViewById(R.id.txt_sigleMember),
				(TextView) findViewById(R.id.txt_taskFinish), (TextView) findViewById(R.id.txt_jfenSort) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		findViewById(R.id.btn_edit_msg).setOnClickListener(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View single = inflater.inflate(R.layout.view_member_single, null);
		View finish = inflater.inflate(R.layout.view_finish_task, null);
		View sort = inflater.inflate(R.layout.view_jf_sort, null);
		txt_member_heads = (TextView) single.findViewById(R.id.txt_member_heads);
		txt_isjfens = (TextView) single.findViewById(R.id.txt_isjfens);
		relay_membersingle_progress = single.findViewById(R.id.relay_membersingle_progress);
		lst_task_finish = (ListView) finish.findViewById(R.id.lst_task_finish);
		lst_rankingPoints = (ListView) sort.findViewById(R.id.lst_rankingPoints);
		pages.add(single);
		pages.add(finish);
		pages.add(sort);
		viewpager_member.setAdapter(new ViewPagesAdapter(pages));
		// Swipes and setCurrentItem both arrive here, so tab colours and the indicator are updated
		// in one place.
		viewpager_member.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// On first call currentItem is 0, so the animation goes from 0 to 0 and only the tab
		// colours change.
		selectTab(0);
	}

	/** 选项卡高亮，滑块移动 */
	private void selectTab(int position) {
		// Each tab is a third of the screen. For example, with a width of 1080, w is 360, and
		// moving from tab 0 to tab 2 slides the indicator from 0 to 720 px.
		int w = getWindowManager().getDefaultDisplay().getWidth() / 3;
		Animation animation = new TranslateAnimation(currentItem * w, position * w, 0, 0);
		// Without fillAfter the indicator would snap back to its layout position when the
		// animation ends.
		animation.setFillAfter(true);
		animation.setDuration(100);
		img_scroll.startAnimation(animation);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == position ? R.color.charactor_text : R.color.grgray));
		}
		// This is updated only after the animation is built, because the animation starts from the
		// previous position.
		currentItem = position;
	}

	@Override
	public void onClick(View v) {
		// Tab clicks only move the pager; highlighting is left to the page-change listener.
		switch (v.getId()) {
		case R.id.txt_sigleMember:
			viewpager_member.setCurrentItem(0);
			break;
		case R.id.txt_taskFinish:
			viewpager_member.setCurrentItem(1);
			break;
		case R.id.txt_jfenSort:
			viewpager_member.setCurrentItem(2);
			break;
		case R.id.btn_edit_msg: // 修改资料
			Intent intent = new Intent(this, UserInfochangeActivity.class);
			// mobile stays an empty string until the profile message has been handled.
			intent.putExtra("isnumber", mobile);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// When offline it returns before starting the thread, so whatever the pages already show
		// stays on screen.
		if (!Tools.getInstance().isNetworkConnected(this)) {
			Tools.ToastMessage(this, R.string.net_error);
			return;
		}
		relay_membersingle_progress.setVisibility(View.VISIBLE);
		// Every resume starts a new thread. The three fetches run one after another, and each
		// posts its message as soon as its field is set.
		new Thread() {
			@Override
			public void run() {
				userInfos = HttpService.getUserData(tokenString);
				handler.sendEmptyMessage(1);
				finishList = HttpService.getUserTaskFinishScoreData(tokenString);
				handler.sendEmptyMessage(2);
				rankingList = HttpService.getUserRankingPonitsData(tokenString);
				handler.sendEmptyMessage(3);
			}
		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 我的信息：昵称、手机、可用积分
				relay_membersingle_progress.setVisibility(View.GONE);
				// The spinner is hidden whether or not loading succeeded. A null profile only
				// shows the error toast.
				if (userInfos == null) {
					Tools.ToastMessage(NewMemberActivity.this, R.string.load_error);
					break;
				}
				// Indices 1 to 4 are read, so the array must hold at least five entries.
				mobile = userInfos[2];
				txt_member_heads.setText("昵称：" + userInfos[3] + "\n手机：" + mobile);
				int available;
				try {
					// Available points are entry 4 minus entry 1. For example, "1200" and "300"
					// give 900. Any non-numeric value gives 0 instead.
					available = Integer.parseInt(userInfos[4].trim()) - Integer.parseInt(userInfos[1].trim());
				} catch (NumberFormatException e) {
					available = 0;
				}
				txt_isjfens.setText("可用积分：" + available);
				break;
			case 2: // 已完成任务，首行为表头
				// Row 0 is always a header row built here. With a null list the adapter receives
				// only that header.
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				Map<String, Object> head = new HashMap<String, Object>();
				head.put("title", "任务名称");
				head.put("credits", "积分");
				head.put("time", "完成时间");
				head.put("state", "获取状态");
				rows.add(head);
				if (finishList != null) {
					rows.addAll(finishList);
				}
				lst_task_finish.setAdapter(new TaskFinishAdapter(NewMemberActivity.this, rows));
				break;
			case 3: // 积分排名
				// A null ranking list is replaced by an empty one, so getCount returns 0 rather
				// than failing.
				lst_rankingPoints.setAdapter(new RankingAdapter(
						rankingList == null ? new ArrayList<Map<String, Object>>() : rankingList));
				break;
			}
		}
	};

	/** 积分排名列表：名次、头像、昵称、总积分 */
	private class RankingAdapter extends BaseAdapter {
		private final List<Map<String, Object>> list;

		RankingAdapter(List<Map<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is. Every field below is rewritten, so no stale data
			// from an earlier position remains.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.item_for_rankingpoints, null);
			// The rank shown is position + 1, so the first item reads "1. " followed by the nick.
			// A missing key prints as "null" through string concatenation.
			Map<String, Object> item = list.get(position);
			((TextView) view.findViewById(R.id.txtUserNick)).setText((position + 1) + ". " + item.get("nick"));
			((TextView) view.findViewById(R.id.txtUserScoressss)).setText(item.get("totalcredits") + "积分");
			// String.valueOf turns a missing URL into the string "null". headPlaceholder is shown
			// while loading.
			BitmapManager.getBitmapManager().loadBitmap(String.valueOf(item.get("url")),
					(ImageView) view.findViewById(R.id.imgUserHeads), headPlaceholder);
			return view;
		}
	}

	/** 返回键打开退出页面 */
	@Override
	public void onBackPressed() {
		// super is not called, so Back does not finish this activity; it opens the exit screen on
		// top instead.
		startActivity(new Intent(this, Zz_exit_activity.class));
	}
}
