/*
 * Shows three swipeable pages: ad tasks, scan tasks and member-only shares. Each task page is a
 * pull-to-refresh expandable list with two groups, unfinished and finished, backed by static lists
 * that outlive any one instance. A load runs on a worker thread that fetches the next page of both
 * groups through HttpService. It then posts a runnable to myHandler, which merges the results on
 * the main thread and queues a message that binds or notifies the adapter. Tab taps and page
 * swipes both set taskStatus, and child clicks, pull-to-refresh and refresh() all branch on it.
 */
package com.gallatro.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.gallatro.application.MyApplication;
import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.ui.adapters.MemberAdapter;
import com.gallatro.ui.adapters.New_task_adapter;
import com.gallatro.ui.adapters.PullToRefreshBase.OnRefreshListener;
import com.gallatro.ui.adapters.PullToRefreshExpandableListView;
import com.gallatro.utils.Run_note_textview;
import com.gallatro.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener for the three tab headers. The pager's onPageSelected repeats the
 * same per-tab logic, so a change to one path usually belongs in the other too.
 */
public final class Is_newtask_shit extends Activity implements OnClickListener {
	/** 当前任务状态 */
	public static int taskStatus = 0;
	public static boolean isUnkownStatus = false;
	/** 广告任务 */
	public static final int adTaskStatus = 0;
	/** 扫码任务 */
	public static final int scanTaskStatus = 1;
	/** 会员专享 */
	public static final int memberStatus = 2;

	/**
	 * Read from the "State" preferences in initImeiAndTokenString and passed unchanged to every
	 * HttpService task call; it stays null when the key is absent.
	 */
	private static String imei;
	/**
	 * Null when the preferences hold no "token" key; a stored null is replaced by the literal
	 * "token".
	 */
	private static String tokenString;

	/**
	 * Group labels in the same order as the two inner lists of adChildArray and scanChildArray:
	 * index 0 is unfinished and index 1 is finished.
	 */
	public static final String[] groups = new String[] { "未完成任务", "已完成任务" };

	/**
	 * The ad list lives inside page 0's inflated view and the scan list inside page 1's; both are
	 * found in init().
	 */
	private PullToRefreshExpandableListView mExpandableListView_phoneTask,
			mExpandableListView_erweiTask;

	/**
	 * Either empty (right after onCreate) or exactly two entries, the unfinished and finished
	 * lists, because every writer clears it and then adds both. Each row is a List<String> read by
	 * position in ChildClickListener: for ads, 3 is the id, 4 the image head, 5 the name, 8 lat
	 * and 9 lng.
	 */
	private static List<List<List<String>>> adChildArray = new ArrayList<List<List<String>>>();
	/**
	 * Paged rows accumulate here across loads; adChildArray holds references to these same list
	 * objects, not copies.
	 */
	private static List<List<String>> adTaskList_Finished = new ArrayList<List<String>>();
	private static List<List<String>> adTaskList_Unfinished = new ArrayList<List<String>>();
	/**
	 * Same two-group shape as adChildArray. Scan rows are read at 0 addr, 1 credits, 2 end, 3 id,
	 * 5 name and 11 rules.
	 */
	private static List<List<List<String>>> scanChildArray = new ArrayList<List<List<String>>>();
	private static List<List<String>> scanTaskList_Finished = new ArrayList<List<String>>();
	private static List<List<String>> scanTaskList_UnFinished = new ArrayList<List<String>>();
	/**
	 * A new adapter is created for each 1001/1002 message, while 1003–1006 and GetDataTask only
	 * notify whichever instance is current.
	 */
	private New_task_adapter phoneAdapter, erweiAdapter;
	public static String taskUnFinishedChildsCount = null;
	public static String taskFinishedChildsCount = null;
	/**
	 * Besides showing progress, these overlays' visibility is read as a "load already running"
	 * flag in onPageSelected and onClick.
	 */
	private RelativeLayout relay_phone_progress, relay_erwei_task_progress;
	/**
	 * Page numbers last requested per group. Each loader pre-increments them, so the first request
	 * after a reset to 0 asks for page 1; the unfinished and finished counters advance together on
	 * every load.
	 */
	private static int adTaskIndex_unfinished = 0;
	private static int adTaskIndex_finished = 0;
	private static int scanTaskIndex_unfinished = 0;
	private static int scanTaskIndex_finished = 0;
	/** 是否有新任务更新 */
	private static boolean isTaskDataRefreshed = false;

	/** 是否刷新任务 */
	public static boolean isRefresh = false;
	/**
	 * Id of the last tapped ad or scan row (row index 3). refresh() moves the unfinished row with
	 * this id into the finished group.
	 */
	public static String taskID = "";

	/**
	 * Member-share groups from HttpService.getOnlyShareData. Each map carries "corp_type" as its
	 * group name and "list" as its children, and the whole list is replaced rather than appended
	 * to.
	 */
	private static List<Map<String, Object>> lstonlydata = new ArrayList<Map<String, Object>>();
	/**
	 * Parallel to lstonlydata: entry i is the "corp_type" of map i.
	 */
	public static String[] memberGroupsNames;
	private RelativeLayout relay_phone_lstmenber_progress;// 会员专享
	private LayoutInflater inflater;
	private View view_phone_task, view_erwei_task, view_menbershare;
	// Tab页面列表
	private List<View> listViews;
	/**
	 * Bundle keys under which the two pause flags are saved and restored.
	 */
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	/**
	 * Passed to PauseOnScrollListener. With these defaults, image loading keeps running during a
	 * normal scroll and pauses during a fling.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	private ViewPager viewPager_task = null;// 页卡内容 广告/扫描/会员
	// 分人Adapter
	private MemberAdapter memberShareAdapter;
	/**
	 * Serves the three pre-inflated page views held in listViews.
	 */
	PagerAdapter pagerAdapter;

	/**
	 * Tab headers: the selected one gets charactor_text color and the other two get grgray.
	 */
	private TextView txt_phone_task, txt_erwei_task, txtmenbershare;// 页卡标头
	/**
	 * Indicator image that slides under the selected tab header.
	 */
	private ImageView imgScro;// 页卡头标
	/**
	 * The page selected before the current change. onPageSelected reads it to choose where the
	 * slide starts and only then overwrites it.
	 */
	private int currentItem = 0;// 当前页卡编号

	/**
	 * Icons for ListShareItemAdapter rows. Its length sets the row count, so R.array.isshare needs
	 * at least this many entries.
	 */
	private int[] imgids = { R.drawable.account_ic_share_sina,
			R.drawable.account_ic_share_tencent,
			R.drawable.account_ic_share_sms // 在这里添加更多的Share
	};
	/** 允许会员专享分人的LISTVIEW */
	private PullToRefreshExpandableListView lst_memberOnlyShare = null;
	/** 右侧消息通知的数目 */
	private RelativeLayout relay_note_num;
	private TextView tv_note_num;
	/**
	 * Scrolling text view that shows the four joined tip lines set in initViews.
	 */
	private Run_note_textview txt_canusejf_new = null;

	/** 窗口宽度 */
	private int screenW;
	/** 动画图片宽度 */
	private int imgW;
	/** 动画图片偏移量 */
	private int offset;
	/**
	 * Ensures the member page's progress overlay is switched on only the first time that page is
	 * opened in this instance.
	 */
	private boolean isShow_ = true;
	private Button task_btn_note = null;

	/**
	 * The call order matters. Credentials are read before any load, because the loaders use imei
	 * and tokenString. initSomeData must run before init, because the page listener created in
	 * init copies offset, screenW and imgW into its own fields when it is built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		// Starts the update check for the app.
		UmengUpdateAgent.update(this);
		setContentView(R.layout.newtask_app);
		// The pager opens on page 0, so taskStatus starts on the ad tab to match.
		taskStatus = adTaskStatus;
		// 新建的首页(如重新登录后)从第一页加载, 不沿用上一个首页留下的列表
		adTaskIndex_unfinished = adTaskIndex_finished = scanTaskIndex_unfinished = scanTaskIndex_finished = 0;
		// The static lists are cleared in place. lstonlydata gets a fresh empty list, so opening
		// the member page triggers a new fetch.
		adChildArray.clear(); adTaskList_Unfinished.clear(); adTaskList_Finished.clear();
		scanChildArray.clear(); scanTaskList_UnFinished.clear(); scanTaskList_Finished.clear();
		lstonlydata = new ArrayList<Map<String, Object>>();
		initImeiAndTokenString();
		// 初始化控件
		initViews();
		// 初始化Data
		initSomeData();
		init();
		// When offline, the list stays hidden and no load starts; a later tab tap or swipe back to
		// page 0 retries it.
		if (Tools.getInstance().isNetworkConnected(Is_newtask_shit.this)) {
			relay_phone_progress.setVisibility(View.VISIBLE);
			mExpandableListView_phoneTask.setVisibility(View.GONE);
			loadADTaskData();
		} else
			mExpandableListView_phoneTask.setVisibility(View.GONE);
	}

	/**
	 * Restores the two pause flags. onResume runs after this, so applyScrollListener picks up the
	 * restored values.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL,
				false);
		pauseOnFling = savedInstanceState
				.getBoolean(STATE_PAUSE_ON_FLING, true);
	}

	/**
	 * Also reports the resume to the analytics agent, and sets the message badge: 35216 hides it
	 * when Tools.isShowPushMessage is false, and 35209 shows the pending count otherwise.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Resetting the counters to 0 makes the next load request page 1. isTaskDataRefreshed
		// sends both loaders into their refresh branches: ad lists are replaced, and scan lists
		// are merged without duplicates.
		if (isRefresh) {
			isTaskDataRefreshed = true;
			adTaskIndex_unfinished = 0;
			adTaskIndex_finished = 0;
			scanTaskIndex_unfinished = 0;
			scanTaskIndex_finished = 0;
			try {
				// Acts on the current tab's status. On the member tab, refresh has no matching
				// case and does nothing.
				refresh(taskID, taskStatus);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared after one use, so the move to finished happens once per set.
			isRefresh = false;
		}
		// 处理消息推送
		if (!Tools.isShowPushMessage)
			pushMessageHandler.sendEmptyMessage(35216);
		else
			pushMessageHandler.sendEmptyMessage(35209);
		// Called on every resume so the list listeners always carry the current pause flags.
		applyScrollListener();
	}

	/**
	 * Same PauseOnScrollListener settings on all three lists, using the shared ImageLoader
	 * instance.
	 */
	private void applyScrollListener() {
		mExpandableListView_phoneTask.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), pauseOnScroll, pauseOnFling));
		mExpandableListView_erweiTask.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), pauseOnScroll, pauseOnFling));
		lst_memberOnlyShare.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), pauseOnScroll, pauseOnFling));
	}

	/**
	 * Only the two pause flags are stored here; the task lists survive in static fields instead.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	/**
	 * Pairs with the analytics onResume call so session time is reported.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		// ViewPager
		viewPager_task = (ViewPager) findViewById(R.id.viewpagertask);
		txt_phone_task = (TextView) findViewById(R.id.txt_phone_task);
		txt_erwei_task = (TextView) findViewById(R.id.txt_erwei_task);
		txtmenbershare = (TextView) findViewById(R.id.txt_menbershare);
		txt_phone_task.setOnClickListener(this);
		txt_erwei_task.setOnClickListener(this);
		txtmenbershare.setOnClickListener(this);
		imgScro = (ImageView) findViewById(R.id.img_scro);
		relay_note_num = (RelativeLayout) findViewById(R.id.relay_note_num);
		tv_note_num = (TextView) findViewById(R.id.note_num);
		txt_canusejf_new = (Run_note_textview) findViewById(R.id.txt_canusejf_new);

		// Opens ZZ_note_Activity; the count on relay_note_num comes from pushMessageHandler.
		task_btn_note = (Button) findViewById(R.id.task_btn_note);
		task_btn_note.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Is_newtask_shit.this,
						ZZ_note_Activity.class);
				startActivity(intent);
			}
		});

		// Four numbered tips are joined in order into one string for the scrolling text view. Each
		// line ends with a space to separate it from the next.
		final String line1 = "一.每天都有新任务更新,上拉下拉列表加载获取更多任务 ";
		final String line2 = "二.欣赏图片答案尽在图片中, 不然答题错5次 要到第二天才能回答 ";
		final String line3 = "三.看图片答题对了得积分,积分可以兑换话费以及奖品 ";
		final String line4 = "四.2013年2月1日起赚赚所获有效积分可换取兑换区任何奖品 ";
		txt_canusejf_new.setText(new StringBuilder(line1).append(line2)
				.append(line3).append(line4).toString());

	}

	// 初始化一些无公用数据
	private void initSomeData() {
		// Width of the bg_soh bitmap, used as the indicator width.
		imgW = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_soh).getWidth();
		screenW = getWindowManager().getDefaultDisplay().getWidth();
		// Room left in one tab cell after the indicator. Example: screenW 720 and imgW 60 give
		// 720/3 − 60 = 180, and a start at offset/2 = 90 centres a 60 px image in the first 240 px
		// cell.
		offset = (screenW / 3 - imgW);
		Animation animation = new TranslateAnimation(0, offset / 2, 0, 0);
		// fillAfter keeps the indicator at its end position; without it, the image snaps back to x
		// = 0 after 100 ms.
		animation.setFillAfter(true);
		animation.setDuration(100);
		imgScro.startAnimation(animation);
	}

	/**
	 * Loads credentials from the private "State" preferences; keys that are missing leave the
	 * static fields unchanged.
	 */
	private void initImeiAndTokenString() {
		final SharedPreferences sPreferences = getSharedPreferences("State",
				MODE_PRIVATE);
		if (sPreferences.contains("token")) {
			tokenString = sPreferences.getString("token", null);
			if (tokenString == null) {
				tokenString = "token";
			}
		}
		if (sPreferences.contains("imei"))
			imei = sPreferences.getString("imei", null);
	}

	/**
	 * Inflates the three page views, wires their lists and builds the pager. Page order is ad,
	 * scan, member, which matches the taskStatus constants 0, 1 and 2.
	 */
	private void init() {
		inflater = LayoutInflater.from(this);
		view_phone_task = inflater.inflate(R.layout.view_phone_task, null);
		view_erwei_task = inflater.inflate(R.layout.view_erwei_task, null);
		view_menbershare = inflater.inflate(R.layout.view_menbershare, null);
		mExpandableListView_phoneTask = (PullToRefreshExpandableListView) view_phone_task
				.findViewById(R.id.id_expandableListViewPhonTask);
		mExpandableListView_erweiTask = (PullToRefreshExpandableListView) view_erwei_task
				.findViewById(R.id.id_expandableListView);
		lst_memberOnlyShare = (PullToRefreshExpandableListView) view_menbershare
				.findViewById(R.id.lst_memberOnlyShare);

		// Every list gets the same listeners. Each pull starts a GetDataTask, which picks what to
		// reload from taskStatus rather than from which list was pulled.
		mExpandableListView_phoneTask.setOnChildClickListener(new ChildClickListener());
		mExpandableListView_phoneTask.setOnGroupClickListener(new GroupClickListener());
		mExpandableListView_phoneTask.setOnGroupExpandListener(new GroupExpandListener());
		mExpandableListView_phoneTask.setOnGroupCollapseListener(new GroupCollapseListener());
		mExpandableListView_phoneTask.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				new GetDataTask().execute();
			}
		});

		mExpandableListView_erweiTask.setOnChildClickListener(new ChildClickListener());
		mExpandableListView_erweiTask.setOnGroupClickListener(new GroupClickListener());
		mExpandableListView_erweiTask.setOnGroupExpandListener(new GroupExpandListener());
		mExpandableListView_erweiTask.setOnGroupCollapseListener(new GroupCollapseListener());
		mExpandableListView_erweiTask.setOnRefreshListener(new OnRefreshListener() {
					@Override
					public void onRefresh() {
						new GetDataTask().execute();
					}});
					
		lst_memberOnlyShare.setOnChildClickListener(new ChildClickListener());
		lst_memberOnlyShare.setOnGroupClickListener(new GroupClickListener());
		lst_memberOnlyShare.setOnGroupExpandListener(new GroupExpandListener());
		lst_memberOnlyShare.setOnGroupCollapseListener(new GroupCollapseListener());
		lst_memberOnlyShare.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				new GetDataTask().execute();
			}
		});
		// Stays hidden until handlerOnlyShare message 40 binds its adapter.
		lst_memberOnlyShare.setVisibility(View.GONE);
		relay_phone_lstmenber_progress = (RelativeLayout) view_menbershare
				.findViewById(R.id.relay_phone_lstmenber_progress);
		relay_erwei_task_progress = (RelativeLayout) view_erwei_task
				.findViewById(R.id.relay_erwei_task_progress);
		relay_phone_progress = (RelativeLayout) view_phone_task
				.findViewById(R.id.relay_phone_progress);
		// Index in this list is the pager position used by onPageSelected and setCurrentItem.
		listViews = new ArrayList<View>();
		listViews.add(view_phone_task);
		listViews.add(view_erwei_task);
		listViews.add(view_menbershare);
		// Keeps all three views alive in listViews. instantiateItem attaches the stored view,
		// destroyItem detaches it, and the view itself serves as the page key.
		pagerAdapter = new PagerAdapter() {

			@Override
			public void startUpdate(View container) {
			}

			// Pages keep no state of their own to save, so null is returned.
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The object returned by instantiateItem is the view itself, so an identity check
				// finds its page.
				return view == object;
			}

			public Object instantiateItem(View container, int position) {

				((ViewPager) container).addView(listViews.get(position));
				return listViews.get(position);
			}

			@Override
			public int getCount() {
				return listViews.size();
			}

			@Override
			public void finishUpdate(View container) {
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(listViews.get(position));
			}
		};
		viewPager_task.setAdapter(pagerAdapter);
		// Moves the indicator, recolors the headers and starts a load for the newly shown page
		// when needed.
		viewPager_task.setOnPageChangeListener(new OnPageChangeListener() {

			// X positions of the indicator under tabs 0, 1 and 2. With screenW 720, imgW 60 and
			// offset 180: one = 90, two = 90 + 240 = 330, three = 720 − 90 − 60 = 570, so stops
			// are 240 px apart.
			int one = offset / 2;// 移动一页
			int two = offset / 2 + screenW / 3;
			int three = screenW - one - imgW;

			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// The slide starts at the stop of currentItem, the previous page, and ends at the stop
			// of arg0.
			public void onPageSelected(int arg0) {
				Animation animation = null;
				switch (arg0) {
				case 0:
					if (currentItem == 1)
						animation = new TranslateAnimation(two, one, 0, 0);
					else if (currentItem == 2)
						animation = new TranslateAnimation(three, one, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(100);
					imgScro.startAnimation(animation);
					txt_phone_task.setTextColor(getResources().getColor(
							R.color.charactor_text));
					txt_erwei_task.setTextColor(getResources().getColor(
							R.color.grgray));
					txtmenbershare.setTextColor(getResources().getColor(
							R.color.grgray));
					viewPager_task.setCurrentItem(0);
					taskStatus = adTaskStatus;
					mExpandableListView_phoneTask.setVisibility(View.VISIBLE);
					// If the ad data is already loaded it is only re-notified (1003). Otherwise a
					// load starts only when the progress overlay is hidden. onCreate shows that
					// overlay before its first load, so swiping back during that load does not
					// start a second one.
					if (!Tools.getInstance().isNetworkConnected(
							Is_newtask_shit.this))
						showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
					else if (adChildArray.size() != 0)
						myHandler.sendEmptyMessage(1003);
					else if (relay_phone_progress.getVisibility() != View.VISIBLE) { // 没有正在进行的加载
						relay_phone_progress.setVisibility(View.VISIBLE);
						loadADTaskData();
					}
					break;
				// Scan tab: the first visit loads with the overlay shown, and later visits just
				// notify the adapter (1004).
				case 1:
					if (currentItem == 0)
						animation = new TranslateAnimation(one, two, 0, 0);
					else if (currentItem == 2)
						animation = new TranslateAnimation(three, two, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(100);
					imgScro.startAnimation(animation);
					txt_phone_task.setTextColor(getResources().getColor(
							R.color.grgray));
					txt_erwei_task.setTextColor(getResources().getColor(
							R.color.charactor_text));
					txtmenbershare.setTextColor(getResources().getColor(
							R.color.grgray));
					viewPager_task.setCurrentItem(1);
					taskStatus = scanTaskStatus;
					mExpandableListView_erweiTask.setVisibility(View.VISIBLE);
					// When offline, the scan list is hidden and only the error toast appears.
					if (!Tools.getInstance().isNetworkConnected(
							Is_newtask_shit.this)) {
						mExpandableListView_erweiTask.setVisibility(View.GONE);
						showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
					} else if (scanChildArray.size() == 0) {
						mExpandableListView_erweiTask.setVisibility(View.GONE);
						relay_erwei_task_progress.setVisibility(View.VISIBLE);
						loadScanTaskData();
					} else
						myHandler.sendEmptyMessage(1004);
					break;
				// Member tab: lstonlydata is replaced only on a successful fetch, so after a
				// failure it stays empty and the next visit tries again.
				case 2:
					taskStatus = memberStatus;
					if (currentItem == 0)
						animation = new TranslateAnimation(one, three, 0, 0);
					else if (currentItem == 1)
						animation = new TranslateAnimation(two, three, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(100);
					imgScro.startAnimation(animation);
					txt_phone_task.setTextColor(getResources().getColor(
							R.color.grgray));
					txt_erwei_task.setTextColor(getResources().getColor(
							R.color.grgray));
					txtmenbershare.setTextColor(getResources().getColor(
							R.color.charactor_text));
					viewPager_task.setCurrentItem(2);
					// Shows the member overlay once; handlerOnlyShare hides it whether or not the
					// fetch succeeds.
					if (isShow_) {
						relay_phone_lstmenber_progress
								.setVisibility(View.VISIBLE);
						isShow_ = false;
					}
					if (lstonlydata.size() == 0)
						getonlySharelstdata(tokenString);
					break;
				}
				// Updated after the switch so the cases above still see the previous page.
				currentItem = arg0;
			}
		});
	}

	/** 任务刷新 */
	private void refresh(final String id, int taskStatus) {
		// Runs on the main thread through post. adChildArray.get(0) is the same object as
		// adTaskList_Unfinished, so index j addresses the same row in both. Each row whose index-3
		// id equals id moves to the finished list, then the two groups are re-added and 1005/1006
		// re-expands and notifies.
		switch (taskStatus) {
		// 广告任务
		case adTaskStatus:
			// 在主线程改动列表: 主线程的适配器和点击读它们
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					List<String> temp = new ArrayList<String>();
					for (int j = 0; j < adChildArray.get(0).size(); j++) {
						String taskId = adChildArray.get(0).get(j).get(3);
						if (id.equals(taskId)) {
							temp = adTaskList_Unfinished.get(j);
							adTaskList_Unfinished.remove(j);
							adTaskList_Finished.add(temp);
						}
					}
					// Rebuilt so group 0 and group 1 again reference the updated unfinished and
					// finished lists.
					adChildArray.clear();
					adChildArray.add(adTaskList_Unfinished);
					adChildArray.add(adTaskList_Finished);
					myHandler.sendEmptyMessage(1005);
				}
			});
			break;
		// 扫码任务
		case scanTaskStatus:
			// Scan counterpart of the ad case; it ends with message 1006.
			myHandler.post(new Runnable() {

				@Override
				public void run() {
					List<String> temp = new ArrayList<String>();
					for (int j = 0; j < scanChildArray.get(0).size(); j++) {
						String taskId = scanChildArray.get(0).get(j).get(3);
						if (id.equals(taskId)) {
							temp = scanTaskList_UnFinished.get(j);
							scanTaskList_UnFinished.remove(j);
							scanTaskList_Finished.add(temp);
						}
					}
					scanChildArray.clear();
					scanChildArray.add(scanTaskList_UnFinished);
					scanChildArray.add(scanTaskList_Finished);
					myHandler.sendEmptyMessage(1006);
				}
			});
			break;
		}
	}

	/**
	 * Main-thread handler. 1001/1002 bind new adapters after a load, 1003/1004 re-notify existing
	 * ones, and 1005/1006 follow refresh(). List changes arrive as runnables posted here, so they
	 * run in order with these messages.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {

		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 广告任务初始行
			case 1001:
				mExpandableListView_phoneTask.setVisibility(View.VISIBLE);
				relay_phone_progress.setVisibility(View.GONE);
				phoneAdapter = new New_task_adapter(Is_newtask_shit.this, adChildArray);
				mExpandableListView_phoneTask.setAdapter(phoneAdapter);
				// Expands a group only when it has rows.
				if (adChildArray != null) {
					if (adChildArray.get(0).size() != 0)
						mExpandableListView_phoneTask.expandGroup(0);
					if (adChildArray.get(1).size() != 0)
						mExpandableListView_phoneTask.expandGroup(1);
				}
				// The newly set adapter already reads the current lists; this extra notify runs
				// only when a refresh load is in progress.
				if (isTaskDataRefreshed)
					phoneAdapter.notifyDataSetChanged();
				break;
			// 扫码任务初始行
			case 1002:
				relay_erwei_task_progress.setVisibility(View.GONE);
				erweiAdapter = new New_task_adapter(Is_newtask_shit.this, scanChildArray);
				mExpandableListView_erweiTask.setAdapter(erweiAdapter);
				mExpandableListView_erweiTask.setVisibility(View.VISIBLE);
				if (scanChildArray != null) {
					if (scanChildArray.get(0).size() != 0)
						mExpandableListView_erweiTask.expandGroup(0);
					if (scanChildArray.get(1).size() != 0)
						mExpandableListView_erweiTask.expandGroup(1);
				}
				if (isTaskDataRefreshed)
					erweiAdapter.notifyDataSetChanged();
				break;
			case 1003: {
				phoneAdapter.notifyDataSetChanged();
			}
				break;
			case 1004:
				erweiAdapter.notifyDataSetChanged();
				break;
			// 广告任务刷新
			case 1005:
				// Any exception from expanding or notifying is only printed, so the handler keeps
				// running.
				try {
					if (adChildArray != null) {
						if (adChildArray.get(0).size() != 0)
							mExpandableListView_phoneTask.expandGroup(0);
						if (adChildArray.get(1).size() != 0)
							mExpandableListView_phoneTask.expandGroup(1);
					}
					phoneAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 扫码任务刷新
			case 1006:
				try {
					if (scanChildArray != null) {
						if (scanChildArray.get(0).size() != 0)
							mExpandableListView_erweiTask.expandGroup(0);
						if (scanChildArray.get(1).size() != 0)
							mExpandableListView_erweiTask.expandGroup(1);
					}
					erweiAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/** 广告Item负载 */
	private void loadADTaskData() {
		// Each call starts a thread that fetches the next page of both ad groups. A
		// NullPointerException from HttpService leaves that group's result empty, but its counter
		// has already moved on, so the next call asks for the page after.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The first-load branch only appends. The refresh branch below replaces a group
				// when its counter is at 0 or 1.
				if (!isTaskDataRefreshed) {
					List<List<String>> adTaskList_Unfinished_temp = new ArrayList<List<String>>();
					List<List<String>> adTaskList_finished_temp = new ArrayList<List<String>>();
					try {
						// Pre-increment: a counter of 0 requests page 1, and a counter of 1
						// requests page 2.
						adTaskList_Unfinished_temp = HttpService.getTaskADUnfinishedData(tokenString,imei, ++adTaskIndex_unfinished);
					} catch (NullPointerException e) {
					}
					try {
						adTaskList_finished_temp = HttpService.getTaskADfinishedData(tokenString,imei, ++adTaskIndex_finished);
					} catch (NullPointerException e) {
					}
					// Copied into finals so the posted runnable can capture them.
					final List<List<String>> unfinished = adTaskList_Unfinished_temp, finished = adTaskList_finished_temp;
					// 列表到主线程再改动: 主线程的适配器和点击读它们
					myHandler.post(new Runnable() {
						public void run() {
							adTaskList_Unfinished.addAll(unfinished);
							adTaskList_Finished.addAll(finished);
							adChildArray.clear();
							adChildArray.add(adTaskList_Unfinished);
							adChildArray.add(adTaskList_Finished);
							// Queued after the merge, so the adapter built for 1001 sees the
							// merged rows.
							myHandler.sendEmptyMessage(1001);
						}
					});
				} else {
					List<List<String>> adTaskList_Unfinished_temp = new ArrayList<List<String>>();
					List<List<String>> adTaskList_finished_temp = new ArrayList<List<String>>();
					try {
						adTaskList_Unfinished_temp = HttpService.getTaskADUnfinishedData(tokenString,imei, ++adTaskIndex_unfinished);
					} catch (NullPointerException e) {
					}
					try {
						adTaskList_finished_temp = HttpService.getTaskADfinishedData(tokenString,imei, ++adTaskIndex_finished);
					} catch (NullPointerException e) {
					}
					final List<List<String>> unfinished = adTaskList_Unfinished_temp, finished = adTaskList_finished_temp;
					myHandler.post(new Runnable() {
						public void run() {
							// After onResume resets the counter to 0, the first refresh load
							// raises it to 1, so page 1 replaces the old rows. Later pulls raise
							// it to 2, 3 and so on and append.
							try {
								// 刷新的时候只需要适合adTaskIndex_unfinished=1就可以啦
								if (adTaskIndex_unfinished == 0 || adTaskIndex_unfinished == 1)
									adTaskList_Unfinished.clear();
								adTaskList_Unfinished.addAll(unfinished);
							} catch (NullPointerException e) {
							}
							try {
								// 刷新的时候只需要适合adTaskIndex_finished=1就可以啦
								if (adTaskIndex_finished == 0 || adTaskIndex_finished == 1)
									adTaskList_Finished.clear();
								adTaskList_Finished.addAll(finished);
							} catch (NullPointerException e) {
							}
							adChildArray.clear();
							adChildArray.add(adTaskList_Unfinished);
							adChildArray.add(adTaskList_Finished);
							myHandler.sendEmptyMessage(1001);
						}
					});
				}
			}
		}).start();
	}// loadADTaskData

	/** 扫描Item负载 */
	private void loadScanTaskData() {
		// Same thread-and-post pattern as loadADTaskData, for the scan groups. Its refresh branch
		// skips rows already held instead of clearing, using List.equals on each row.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!isTaskDataRefreshed) {
					List<List<String>> scanTaskList_UnFinished_temp = new ArrayList<List<String>>();
					List<List<String>> scanTaskList_Finished_temp = new ArrayList<List<String>>();
					try {
						scanTaskList_UnFinished_temp = HttpService.getScanADUnfinishedData(tokenString,imei, ++scanTaskIndex_unfinished);
						Tools.LOG("scanTaskList_unfinished_temp:" + scanTaskList_UnFinished_temp);
					} catch (NullPointerException e) {
					}
					try {
						scanTaskList_Finished_temp = HttpService.getScanADFinishedData(tokenString,imei, ++scanTaskIndex_finished);
					} catch (NullPointerException e) {
					}
					final List<List<String>> unfinished = scanTaskList_UnFinished_temp, finished = scanTaskList_Finished_temp;
					// 列表到主线程再改动: 主线程的适配器和点击读它们
					myHandler.post(new Runnable() {
						public void run() {
							scanTaskList_UnFinished.addAll(unfinished);
							scanTaskList_Finished.addAll(finished);
							scanChildArray.clear();
							scanChildArray.add(scanTaskList_UnFinished);
							scanChildArray.add(scanTaskList_Finished);
							myHandler.sendEmptyMessage(1002);
						}
					});
				} else {
					List<List<String>> scanTaskList_UnFinished_temp = new ArrayList<List<String>>();
					List<List<String>> scanTaskList_Finished_temp = new ArrayList<List<String>>();
					try {
						scanTaskList_UnFinished_temp = HttpService.getScanADUnfinishedData(tokenString,imei, ++scanTaskIndex_unfinished);
						Tools.LOG("scanTaskList_unfinished_temp:" + scanTaskList_UnFinished_temp);
					} catch (NullPointerException e) {
					}
					try {
						scanTaskList_Finished_temp = HttpService.getScanADFinishedData(tokenString,imei, ++scanTaskIndex_finished);
					} catch (NullPointerException e) {
					}
					final List<List<String>> unfinished = scanTaskList_UnFinished_temp, finished = scanTaskList_Finished_temp;
					myHandler.post(new Runnable() {
						public void run() {
							try {
								// contains compares rows element by element, so a row fetched
								// again on page 1 after a refresh is kept only once.
								int tempSize = unfinished.size();
								for (int i = 0; i < tempSize; i++) {
									if (!scanTaskList_UnFinished.contains(unfinished.get(i)))
										scanTaskList_UnFinished.add(unfinished.get(i));
								}
							} catch (NullPointerException e) {
							}
							try {
								int tempSize = finished.size();
								for (int i = 0; i < tempSize; i++) {
									if (!scanTaskList_Finished.contains(finished.get(i)))
										scanTaskList_Finished.add(finished.get(i));
								}
							} catch (NullPointerException e) {
							}
							scanChildArray.clear();
							scanChildArray.add(scanTaskList_UnFinished);
							scanChildArray.add(scanTaskList_Finished);
							// Both branches end with 1002, which hides the scan overlay and binds
							// a new adapter.
							myHandler.sendEmptyMessage(1002);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Tab header taps. setCurrentItem also fires onPageSelected when the page actually changes, so
	 * each branch relies on the overlay-visibility and data-size checks to avoid starting a second
	 * load.
	 */
	@Override
	public void onClick(View v) {
		if (v == txt_phone_task) {
			if (!Tools.getInstance().isNetworkConnected(Is_newtask_shit.this))
				showToast(getResources().getString(R.string.net_error),
						R.drawable.face_fale_nobg);
			else {
				// The ad load and overlay start before setCurrentItem(0), so the onPageSelected
				// run that follows sees the overlay visible and does not load again.
				if (adChildArray.size() != 0)
					myHandler.sendEmptyMessage(1003);
				else {
					mExpandableListView_phoneTask.setVisibility(View.GONE);
					relay_phone_progress.setVisibility(View.VISIBLE);
					loadADTaskData();
				}
			}
			txt_phone_task.setTextColor(getResources().getColor(
					R.color.charactor_text));
			txt_erwei_task.setTextColor(getResources().getColor(R.color.grgray));
			txtmenbershare.setTextColor(getResources().getColor(R.color.grgray));
			viewPager_task.setCurrentItem(0);
			taskStatus = adTaskStatus;
		}
		if (v == txt_erwei_task) {
			txt_phone_task
					.setTextColor(getResources().getColor(R.color.grgray));
			txt_erwei_task.setTextColor(getResources().getColor(R.color.charactor_text));
			txtmenbershare.setTextColor(getResources().getColor(R.color.grgray));
			// setCurrentItem runs first so onPageSelected can start the scan load and show the
			// overlay; the check below then skips a second load.
			viewPager_task.setCurrentItem(1);
			taskStatus = scanTaskStatus;
			if (!Tools.getInstance().isNetworkConnected(Is_newtask_shit.this))
				showToast(getResources().getString(R.string.net_error),
						R.drawable.face_fale_nobg);
			else {
				if (scanChildArray.size() == 0) {
					if (relay_erwei_task_progress.getVisibility() != View.VISIBLE) // 翻页时还没开始加载
						loadScanTaskData();
					relay_erwei_task_progress.setVisibility(View.VISIBLE);
				} else
					myHandler.sendEmptyMessage(1004);
			}
		}
		// Member tab tap: fetches only while lstonlydata is empty, and sets taskStatus last.
		if (v == txtmenbershare) {
			txt_phone_task.setTextColor(getResources().getColor(R.color.grgray));
			txt_erwei_task.setTextColor(getResources().getColor(R.color.grgray));
			txtmenbershare.setTextColor(getResources().getColor(R.color.charactor_text));
			viewPager_task.setCurrentItem(2);
			if (isShow_) {
				relay_phone_lstmenber_progress.setVisibility(View.VISIBLE);
				isShow_ = false;
			}
			if (lstonlydata.size() <= 0)
				getonlySharelstdata(tokenString);
			taskStatus = memberStatus;
		}
	}

	/**
	 * Chooses its branch from taskStatus, not from the list that was clicked, so it depends on
	 * taskStatus matching the visible page.
	 */
	private class ChildClickListener implements OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			switch (taskStatus) {
			case adTaskStatus:
				if (!Tools.getInstance().isNetworkConnected(Is_newtask_shit.this))
					showToast(getResources().getString(R.string.net_error),
							R.drawable.face_fale_nobg);
				else {
					Intent mIntent = new Intent(Is_newtask_shit.this,
							Task_details_activity.class);
					Bundle bundle = new Bundle();
					Tools.LOG("Is_newtask_shit:groupPosition" + groupPosition + ":childPosition" + childPosition);
					// The row's id is also stored in the static taskID, so refresh() can move this
					// row when onResume sees isRefresh.
					bundle.putString("taskID",adChildArray.get(groupPosition).get(childPosition).get(3).toString());
					Is_newtask_shit.taskID = adChildArray.get(groupPosition).get(childPosition).get(3);
					bundle.putString("imgurlhead", adChildArray
							.get(groupPosition).get(childPosition).get(4).toString());
					bundle.putString("name", adChildArray.get(groupPosition).get(childPosition).get(5).toString());
					bundle.putString("lat", adChildArray.get(groupPosition).get(childPosition).get(8).toString());
					bundle.putString("lng", adChildArray.get(groupPosition).get(childPosition).get(9).toString());
					mIntent.putExtras(bundle);
					Is_newtask_shit.this.startActivity(mIntent);
				}
				break;
			case scanTaskStatus:
				if (!Tools.getInstance().isNetworkConnected(Is_newtask_shit.this))
					showToast(getResources().getString(R.string.net_error),
							R.drawable.face_fale_nobg);
				else {
					Intent nIntent = new Intent(Is_newtask_shit.this,
							ErweiMactivity.class);
					Bundle nbundle = new Bundle();
					nbundle.putString("taskID", scanChildArray.get(groupPosition).get(childPosition).get(3).toString());
					Is_newtask_shit.taskID = scanChildArray.get(groupPosition).get(childPosition).get(3);
					nbundle.putString("credits", scanChildArray.get(groupPosition).get(childPosition).get(1).toString());
					nbundle.putString("name", scanChildArray.get(groupPosition).get(childPosition).get(5).toString());
					nbundle.putString("addr", scanChildArray.get(groupPosition).get(childPosition).get(0).toString());
					nbundle.putString("end", scanChildArray.get(groupPosition).get(childPosition).get(2).toString());
					nbundle.putString("rules", scanChildArray.get(groupPosition).get(childPosition).get(11).toString());
					nIntent.putExtras(nbundle);
					Is_newtask_shit.this.startActivity(nIntent);
				}
				break;
			// The child's element-0 map supplies "id" and "title", passed on as "id_" and "title".
			case memberStatus: {
				// "list" 中每个子项是一个列表，其首元素为包含 id、title 的 Map
				String mid = ((Map<?, ?>) ((List<?>) ((List<?>) lstonlydata.get(groupPosition).get("list"))
						.get(childPosition)).get(0)).get("id").toString();
				String title = ((Map<?, ?>) ((List<?>) ((List<?>) lstonlydata.get(groupPosition).get("list"))
						.get(childPosition)).get(0)).get("title").toString();
				Intent intent = new Intent(Is_newtask_shit.this,
						OnlySharesActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id_", mid);
				bundle.putString("title", title);
				intent.putExtras(bundle);
				Is_newtask_shit.this.startActivity(intent);
				break;
			}
			}
			// Returning false reports the click as not consumed.
			return false;
		}
	}

	private class GroupClickListener implements OnGroupClickListener {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// false lets the list expand or collapse the group as usual.
			return false;
		}
	}

	private class GroupCollapseListener implements OnGroupCollapseListener {
		@Override
		public void onGroupCollapse(int groupPosition) {
		}
	}

	private class GroupExpandListener implements OnGroupExpandListener {
		@Override
		public void onGroupExpand(int groupPosition) {
		}
	}

	// 返回键
	@Override
	public void onBackPressed() {
		// Opens Zz_exit_activity instead of calling super, so this activity is not finished here.
		startActivity(new Intent(this, Zz_exit_activity.class));
	}

	/** 显示自定义TOAST */
	private void showToast(String text, int id) {
		// 找到要的自己的种类的TOAST
		View view = getLayoutInflater().inflate(R.layout.errer_toast, null);
		// Builds a custom toast from the errer_toast layout, with the given icon and text.
		ImageView image = (ImageView) view.findViewById(R.id.error_img);
		image.setImageResource(id);
		TextView tv = (TextView) view.findViewById(R.id.error_contents);
		tv.setText(text);
		Toast toast = new Toast(this);
		// Top-centre gravity with offsets derived from the screen size. For example, 1080 × 1920
		// gives x = 1080 >> 9 = 2 px and y = 1920 >> 1 = 960 px, about half the screen down.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				Tools.screenWidth >> 9, Tools.screenHeight >> 1);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

	/**
	 * doInBackground only starts the loader, which runs on its own thread, then waits 1 s. The
	 * merged data arrives through myHandler on its own schedule, which can be after onPostExecute
	 * ends the pull animation. The member tab gets no reload, only the completed animation.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (taskStatus) {
				case adTaskStatus:
					if (Tools.getInstance().isNetworkConnected(Is_newtask_shit.this))
						loadADTaskData();
					break;
				case scanTaskStatus:
					if (Tools.getInstance().isNetworkConnected(Is_newtask_shit.this))
						loadScanTaskData();
					break;
				}
				// Keeps the pull indicator showing for at least about a second, while the loader
				// thread runs separately.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (taskStatus == adTaskStatus) {
				// Call onRefreshComplete when the list has been refreshed.
				phoneAdapter.notifyDataSetChanged();
				mExpandableListView_phoneTask.onRefreshComplete();
			} else if (taskStatus == scanTaskStatus) {
				// Call onRefreshComplete when the list has been refreshed.
				erweiAdapter.notifyDataSetChanged();
				mExpandableListView_erweiTask.onRefreshComplete();
			} else if (taskStatus == memberStatus) {
				lst_memberOnlyShare.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Builds a new TextView for each row without reusing convertView. Text comes from
	 * R.array.isshare at the same position, and the icon from imgids.
	 */
	class ListShareItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imgids.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = new TextView(Is_newtask_shit.this);
			String text = getResources().getStringArray(R.array.isshare)[position];

			textView.setText(text);
			textView.setTextSize(18);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(layoutParams);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setMinHeight(72);
			textView.setTextColor(Color.BLACK);
			// Icon on the left only; the other three compound drawable slots stay empty.
			textView.setCompoundDrawablesWithIntrinsicBounds(imgids[position], 0, 0, 0);
			textView.setPadding(18, 18, 18, 18);
			textView.setCompoundDrawablePadding(15);
			return textView;
		}
	}

	private void getonlySharelstdata(final String token) {
		// Fetches member groups on a worker thread. On success it replaces lstonlydata, rebuilds
		// memberGroupsNames and sends 40; a null result sends 38 and leaves the list as it was.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Map<String, Object>> data = HttpService.getOnlyShareData(token);
				if (data != null) { // 失败时保留原来的(空)列表
					lstonlydata = data;
					int lstonlydataSize = lstonlydata.size();
					memberGroupsNames = new String[lstonlydataSize];
					for (int i = 0; i < lstonlydataSize; i++)
						memberGroupsNames[i] = (lstonlydata.get(i).get("corp_type").toString());
					handlerOnlyShare.sendEmptyMessage(40);
				} else
					handlerOnlyShare.sendEmptyMessage(38);
			}
		}).start();
	}

	/**
	 * 38 hides both the member list and its overlay. 40 hides the overlay and binds a new
	 * MemberAdapter over the current lstonlydata.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerOnlyShare = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 38:
				lst_memberOnlyShare.setVisibility(View.GONE);
				relay_phone_lstmenber_progress.setVisibility(View.GONE);
				break;
			case 40:
				relay_phone_lstmenber_progress.setVisibility(View.GONE);
				memberShareAdapter = new MemberAdapter(Is_newtask_shit.this, lstonlydata);
				lst_memberOnlyShare.setVisibility(View.VISIBLE);
				lst_memberOnlyShare.setAdapter(memberShareAdapter);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Sets the message badge: 35209 shows the count of Tools.pushMessageList, and 35216 hides the
	 * badge.
	 */
	@SuppressLint("HandlerLeak")
	private Handler pushMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 35209:
				int pushMessageSize = Tools.pushMessageList.size();
				// The badge shows only for one or more messages; for example, 3 pending messages
				// show "3", and 0 hides it.
				if (pushMessageSize >= 1) {
					relay_note_num.setVisibility(View.VISIBLE);
					tv_note_num.setText(String.valueOf(pushMessageSize));
				} else
					relay_note_num.setVisibility(View.GONE);
				break;
			case 35216:
				relay_note_num.setVisibility(View.GONE);
				break;
			}
		}
	};
}
