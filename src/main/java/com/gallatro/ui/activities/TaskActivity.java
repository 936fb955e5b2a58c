/*
 * Shows a paged list of tasks fetched over HTTP, switchable among four modes: by time, by score,
 * nearby by current location, and by a business area picked on another screen. Each tab click sets
 * the static TaskStatus, shows a progress dialog and starts a background thread that clears the
 * shared adapter, fetches data through HttpService, adds rows to the adapter and posts a code to
 * `handler`, which dismisses the dialog and redraws on the UI thread. Row clicks read TaskStatus
 * to choose which of four static lists backs the tapped row, then open the detail screen. Page
 * counters live in static fields, and for a business area the next page is stored per area id in
 * the "State" preferences. A three-row dialog offers ways to share a fixed message.
 */
package com.gallatro.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.weibo.net.AccessInfo;
import com.gallatro.application.MyApplication;
import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.ui.adapters.ZhuanListviewAdapter;
import com.gallatro.utils.AppConfig;
import com.gallatro.utils.PhoneInfoTools;
import com.gallatro.utils.QQWeiboHelper;
import com.gallatro.utils.SinaWeiboHelper;
import com.gallatro.utils.Tools;
import com.gallatro.utils.ZhuanMainPagerListview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements both listener interfaces itself: onClick dispatches on the view id, while the
 * unfinished list gets its own anonymous item and scroll listeners in onCreate instead of the
 * activity-level onItemClick.
 */
public class TaskActivity extends AbstructCommonActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * 商圈选择请求码
     */
    private final static int GET_MOREN = 0x21;

    /**
     * Current list mode, one of the four status_* values. It is -1 until onCreate sets it to
     * status_time. It is static, so it is shared across instances, and the row click listener, the
     * scroll listener and onActivityResult all read it to decide which list and loader apply.
     */
    public static short TaskStatus = -1;
    /**
     * Mode values stored in TaskStatus. onActivityResult also receives one as the "taskstatus"
     * extra and falls back to 0 (status_score) when the extra is absent.
     */
    public static final short status_score = 0;
    public static final short status_around = 1;
    public static final short status_business_area = 2;
    public static final short status_time = 3;

    /**
     * 加载页
     */
    private LinearLayout loadProgressBar;
    /**
     * 加载更多
     */
    private TextView moreTextView;

    /**
     * Codes for `handler`. pageType and addMoreType share the handler with the sort codes 3 to 6
     * and the list toggles 7 and 8, so all of these values must stay distinct.
     */
    private static final int pageType = 1; // 主页
    private static final int addMoreType = 2; // 加载更多
    /**
     * 每页条数
     */
    private int pageSize = 10;
    /**
     * 上接索引id
     */
    private static int timeListIndex = 1; // 时间

    /**
     * 1-based page number for the score mode. doSortByScore fetches this page and then adds one,
     * so each tap on the score tab asks for the next page. The time counter above follows the same
     * idea: loadDate fetches page timeListIndex, while doSortByTime and loadDataForTime fetch the
     * page after it.
     */
    private static int scoreListIndex = 1; // 积分

    /**
     * Page for the chosen business area. Before each fetch it is reloaded from preferences under
     * the area id, and afterwards it is written back plus one, so its value between visits does
     * not matter.
     */
    private static int someAreaIndex = 1; // 某个商圈

    /**
     * 主页数据 Listview Adapter
     */
    public static ZhuanListviewAdapter adapter;
    /**
     * Only listView gets the adapter, the click and scroll listeners and the refresh-complete
     * calls; listview_finished is only shown or hidden by the finished toggle.
     */
    private ZhuanMainPagerListview listView; // 未完成
    private ZhuanMainPagerListview listview_finished; // 已完成
    /**
     * Loading box shown by reload while the first page is fetched and hidden again by the
     * addMoreType message.
     */
    private RelativeLayout tasklist_probar = null; // 加载数据

    private RelativeLayout relayout_task_finished; // 已完成
    private RelativeLayout relayout_task_unfinished; // 未完成
    /**
     * Toggle flags for the two section headers. onClick flips one and posts code 7 or 8, and
     * `handler` then applies the matching background and visibility. Because they are static,
     * their state outlives a single instance.
     */
    private static Boolean isShowListviewFinished = false;
    private static Boolean isShowListViewUnfinished = true;

    private RelativeLayout relay_by_time;
    private RelativeLayout relay_by_score;
    private RelativeLayout relay_by_distance;
    private RelativeLayout relay_by_business;

    /**
     * Code passed to the inherited sendMessage from reload; it is not one of the cases that
     * `handler` switches on.
     */
    private static final int REFRESH_LIST = 65537;

    private Button btn_mobile_task; // 手机短信任务
    private Button btn_task_scan_task; // 二维码任务

    private static final int sortByTimeType = 3; // 时间列表

    private static final int sortByScoreType = 4; // 按积分值排序列表

    private static final int sortByDistance = 5; // 按距离排序

    private static final int sortByBusiness = 6; // 按商圈

    private TextView shangquanstxt = null; // 商圈名称
    /**
     * Codes 7 and 8 tell `handler` to restyle the finished or unfinished header from its flag.
     */
    private static final int showListviewFinished = 7; // 显示已过期列表
    private static final int showListViewUnFinished = 8; // 显示未过期列表
    /**
     * Backing data for each mode. They are static and public, so they outlive one instance. The
     * row click maps the tapped position to index position - 1 in the list that matches
     * TaskStatus.
     */
    public static List<Map<String, Object>> task_scoreList = new ArrayList<Map<String, Object>>(); // 积分
    public static List<Map<String, Object>> task_areaList = new ArrayList<Map<String, Object>>(); // 周边
    public static List<Map<String, Object>> task_someAreaList = new ArrayList<Map<String, Object>>(); // 某个商圈
    public static List<Map<String, Object>> task_timeList = new ArrayList<Map<String, Object>>(); // 时间排序
    private EditText et_search = null;
    private TextView btnByTime; // 按时间排序
    private TextView btnByDistance; // 按距离排序
    private TextView btnByScore; // 按积分排序
    private TextView btnByBusiness; // 按商圈

    // 进度框
    ProgressDialog progressDialog = null;

    View addMoreview;
    RelativeLayout relayNoNet;
    /**
     * Result of the connectivity check made in onCreate.
     */
    private boolean isNetOrNot = false;

    // 继续加载更多
    /**
     * ListView页脚
     */
    private View listview_load_footer = null;
    /**
     * Footer text and spinner. The scroll listener sets them to the loading state, and
     * listview_footer_handler later swaps in the full, empty or error text and hides the spinner.
     */
    private TextView listview_footer_more = null;
    /**
     * Status codes handled only by listview_footer_handler, kept apart from the codes `handler`
     * uses.
     */
    private static final int listview_footer_status_full = 1001;
    private static final int listview_footer_status_empty = 1002;
    private static final int listview_footer_status_error = 1003;
    private ProgressBar listview_footer_progressBar;

    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static Context context;

    private ImageButton btnMenbersHeads = null;
    /**
     * Created on the thread that builds the activity, the main thread, so worker threads post
     * codes here to touch views. pageType and addMoreType finish a refresh, codes 3 to 6 dismiss
     * the sort dialog and redraw, and codes 7 and 8 apply a section toggle.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case pageType:
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    moreTextView.setVisibility(View.VISIBLE);
                    loadProgressBar.setVisibility(View.GONE);
                    break;

                // Posted by reload once the first page is in the adapter. It hides the loading
                // box, reveals the list, which onCreate had left hidden, and ends the list's
                // refresh state.
                case addMoreType:// 加载更多完成

                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    tasklist_probar.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (task_timeList != null && !task_timeList.toString().equals("")) {
                        addPageMore();
                    }
                    break;

                // The four sort cases behave the same way; they differ only in which code the
                // worker thread sent.
                case sortByTimeType: // 时间
                    progressDialog.dismiss();
                    adapter.notifyDataSetChanged();
                    break;

                case sortByScoreType: // 积分值
                    progressDialog.dismiss();
                    adapter.notifyDataSetChanged();
                    break;

                case sortByDistance: // 距离
                    progressDialog.dismiss();
                    adapter.notifyDataSetChanged();
                    break;

                case sortByBusiness: // 商圈
                    progressDialog.dismiss();
                    adapter.notifyDataSetChanged();
                    break;

                case showListviewFinished: // 显示已完成列表
                    // onClick has already flipped the flag, so true here means the section was
                    // just opened and gets the pressed background and a visible list.
                    if (isShowListviewFinished == true) {
                        relayout_task_finished.setBackgroundResource(R.drawable.addgroups_button_pressed);
                        listview_finished.setVisibility(View.VISIBLE);
                    } else {
                        relayout_task_finished.setBackgroundResource(R.drawable.notfinishtasks);
                        listview_finished.setVisibility(View.GONE);
                    }
                    break;

                case showListViewUnFinished: // 显示未完成任务列表
                    // Same scheme as the finished case, but for the main list that holds the
                    // adapter. Hiding it does not clear any data.
                    if (isShowListViewUnfinished == true) {
                        relayout_task_unfinished.setBackgroundResource(R.drawable.addgroups_button_pressed);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        relayout_task_unfinished.setBackgroundResource(R.drawable.notfinishtasks);
                        listView.setVisibility(View.GONE);
                    }
                    break;

            }
            super.handleMessage(msg);
        }

    };

    /**
     * 更新ListView Footer
     */
    private Handler listview_footer_handler = new Handler() {
        // Codes other than the three footer statuses are ignored. Each case replaces the loading
        // text and hides the spinner, and the footer view itself stays visible.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case listview_footer_status_full:
                    listview_footer_more.setText(R.string.load_full);
                    listview_footer_progressBar.setVisibility(View.GONE);
                    break;
                case listview_footer_status_empty:
                    listview_footer_more.setText(R.string.load_empty);
                    listview_footer_progressBar.setVisibility(View.GONE);
                    break;
                case listview_footer_status_error: // ERROR
                    listview_footer_more.setText(R.string.load_error);
                    listview_footer_progressBar.setVisibility(View.GONE);
                    break;

            }

        }
    };

    /**
     * Binds views and listeners and sets the mode to time ordering. When the network is up it
     * starts reload and then attaches the adapter. When offline it shows the no-network panel, and
     * the list gets no adapter in this call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.task_main_tablist);
        // Time ordering is the starting mode, matching the time endpoint that reload's first page
        // comes from.
        TaskStatus = status_time;
        listView = (ZhuanMainPagerListview) findViewById(R.mainactivity.zhuan_listview_unfinish);
        listview_finished = (ZhuanMainPagerListview) findViewById(R.mainactivity.zhuan_listview_finished);
        tasklist_probar = (RelativeLayout) findViewById(R.id.downloadStatusBox);
        addMoreview = LayoutInflater.from(this).inflate(R.layout.list_page_load, null);
        // 获取页脚布局
        listview_load_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        listview_footer_more = (TextView) listview_load_footer.findViewById(R.id.listview_foot_more);
        listview_footer_progressBar = (ProgressBar) listview_load_footer.findViewById(R.id.listview_foot_progress);
        relay_by_time = (RelativeLayout) findViewById(R.id.Lin_time_sort); // 时间
        relay_by_score = (RelativeLayout) findViewById(R.id.Lin_jifen_sort); // 积分
        relay_by_distance = (RelativeLayout) findViewById(R.id.Lin_juli_sort);// 周边
        relay_by_business = (RelativeLayout) findViewById(R.id.Lin_shangquan_sort); // 商圈
        shangquanstxt = (TextView) findViewById(R.id.shangquanstxt); // 商圈
        et_search = (EditText) findViewById(R.id.edtserchsss);
        relay_by_time.setOnClickListener(this);
        relay_by_score.setOnClickListener(this);
        relay_by_distance.setOnClickListener(this);
        relay_by_business.setOnClickListener(this);
        et_search.setOnClickListener(this);
        btn_mobile_task = (Button) findViewById(R.id.mobileTaskBtn);
        btn_task_scan_task = (Button) findViewById(R.id.erweimaTaskBtn);
        relayout_task_finished = (RelativeLayout) findViewById(R.id.id_relayout_task_finished);
        relayout_task_unfinished = (RelativeLayout) findViewById(R.id.id_relayout_task_unfinished);
        btn_mobile_task.setOnClickListener(this);
        btn_task_scan_task.setOnClickListener(this);
        relayout_task_finished.setOnClickListener(this);
        relayout_task_unfinished.setOnClickListener(this);
        btnMenbersHeads = (ImageButton) findViewById(R.id.btnMenbersHeads);
        btnMenbersHeads.setOnClickListener(this);
        btnByTime = (TextView) findViewById(R.id.btnTimes);
        btnByScore = (TextView) findViewById(R.id.btnJiFen);
        btnByDistance = (TextView) findViewById(R.id.btnDistance);
        btnByBusiness = (TextView) findViewById(R.id.shangquanstxt);

        // The adapter is a static field assigned fresh on every onCreate, and every background
        // loader writes rows into this single instance.
        adapter = new ZhuanListviewAdapter(this, listView);
        // 判断网络
        relayNoNet = (RelativeLayout) findViewById(R.id.reylay_no_network);

        task_btn_to_serch = (Button) findViewById(R.id.task_btn_to_serch);
        task_btn_to_serch.setOnClickListener(this);

        task_btn_to_share = (Button) findViewById(R.id.task_btn_to_share);
        task_btn_to_share.setOnClickListener(this);

        // While online, the list stays hidden until the addMoreType message reveals it after
        // reload finishes. reload's thread first sleeps 2000 ms, so setAdapter on the next lines
        // runs before any row is added.
        if (Tools.getInstance().isNetworkConnected(this)) {
            isNetOrNot = true;
            relayNoNet.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            reload();
            listView.setAdapter(adapter);
        } else {
            isNetOrNot = false;
            relayNoNet.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        // Kept in the static field so code holding only the class can reach this instance.
        context = this;
        // 行单击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // The mode decides which static list the tapped row comes from. Each branch passes
                // the same five extras to the detail screen: taskID, imgurlhead, name, lat and
                // lng.
                switch (TaskStatus) {

                    case TaskActivity.status_score:
                        // 积分情况任务单击事件
                        Intent sIntent = new Intent(TaskActivity.this, Task_details_activity.class);
                        Bundle sbundle = new Bundle();
                        // Row positions are offset by one from the data index, so tapping position
                        // 1 opens element 0. Each row map needs these five keys with non-null
                        // values, because each value is converted with toString().
                        sbundle.putString("taskID", task_scoreList.get(position - 1).get("id").toString());
                        sbundle.putString("imgurlhead", task_scoreList.get(position - 1).get("logoUrl").toString());
                        sbundle.putString("name", task_scoreList.get(position - 1).get("name").toString());
                        sbundle.putString("lat", task_scoreList.get(position - 1).get("lat").toString());
                        sbundle.putString("lng", task_scoreList.get(position - 1).get("lng").toString());
                        sIntent.putExtras(sbundle);
                        startActivity(sIntent);
                        break;

                    case TaskActivity.status_around:
                        // 周边任务单击事件
                        Intent aIntent = new Intent(TaskActivity.this, Task_details_activity.class);
                        Bundle abundle = new Bundle();
                        abundle.putString("taskID", task_areaList.get(position - 1).get("id").toString());
                        abundle.putString("imgurlhead", task_areaList.get(position - 1).get("logoUrl").toString());
                        abundle.putString("name", task_areaList.get(position - 1).get("name").toString());
                        abundle.putString("lat", task_areaList.get(position - 1).get("lat").toString());
                        abundle.putString("lng", task_areaList.get(position - 1).get("lng").toString());
                        aIntent.putExtras(abundle);
                        startActivity(aIntent);
                        break;

                    case TaskActivity.status_business_area:
                        // 某个商圈单击事件
                        Intent sbIntent = new Intent(TaskActivity.this, Task_details_activity.class);
                        Bundle sbbundle = new Bundle();
                        sbbundle.putString("taskID", task_someAreaList.get(position - 1).get("id").toString());
                        sbbundle.putString("imgurlhead", task_someAreaList.get(position - 1).get("logoUrl").toString());
                        sbbundle.putString("name", task_someAreaList.get(position - 1).get("name").toString());
                        sbbundle.putString("lat", task_someAreaList.get(position - 1).get("lat").toString());
                        sbbundle.putString("lng", task_someAreaList.get(position - 1).get("lng").toString());
                        sbIntent.putExtras(sbbundle);
                        startActivity(sbIntent);
                        break;

                    case TaskActivity.status_time:
                        // 时间排序
                        Intent mIntent = new Intent(TaskActivity.this, Task_details_activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("taskID", task_timeList.get(position - 1).get("id").toString());
                        bundle.putString("imgurlhead", task_timeList.get(position - 1).get("logoUrl").toString());
                        bundle.putString("name", task_timeList.get(position - 1).get("name").toString());
                        bundle.putString("lat", task_timeList.get(position - 1).get("lat").toString());
                        bundle.putString("lng", task_timeList.get(position - 1).get("lng").toString());
                        mIntent.putExtras(bundle);
                        startActivity(mIntent);
                        break;
                }
            }
        });

        // 滑动监视
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Passes the state to the list view's own onScrollStateChanged before the paging
                // check.
                listView.onScrollStateChanged(view, scrollState);
                // Scroll paging exists only in the time mode. It triggers when scrolling stops
                // with the last adapter position visible, that is, when getLastVisiblePosition()
                // equals getCount() - 1, and every such stop starts another loadDataForTime.
                if (TaskStatus == status_time) { //时间排序
                    // 加载更多
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) // 当滚动到最后一行
                    {
                        listview_load_footer.setVisibility(View.VISIBLE);
                        listview_footer_more.setText(R.string.load_ing);
                        listview_footer_progressBar.setVisibility(View.VISIBLE);
                        loadDataForTime();
                    }// end if
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /**
     * Shows the loading box and hides the list. A new thread then waits 2000 ms, fills the time
     * list and the adapter through loadDate, and posts addMoreType so the UI thread redraws and
     * reveals the list.
     */
    private void reload() {

        tasklist_probar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        new Thread(new Runnable() {

            public void run() {// 需要在后台线程进行的工作放在run（）方法中
                try {
                    // An interrupt only cuts the wait short; the load still runs afterwards.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                loadDate();
                sendMessage(REFRESH_LIST);
                Message mes = handler.obtainMessage(addMoreType);
                handler.sendMessage(mes);
            }
        }).start();
    }

    /**
     * Replaces task_timeList with page timeListIndex from the time endpoint and adds each of its
     * rows to the adapter without clearing it first. A missing token becomes the literal "token",
     * and the imei is read from preferences and may be null. A location is looked up into lng/lat,
     * which stay 0 without a fix, but the time request does not receive them.
     */
    private void loadDate() {
        SharedPreferences sPreferences = getSharedPreferences("State", MODE_PRIVATE);
        String tokenString = sPreferences.getString("token", null);
        if (tokenString == null) {
            tokenString = "token";
        }
        String imei = sPreferences.getString("imei", null);

        Location location = Tools.getInstance().getLocation(this);
        double lng = 0;
        double lat = 0;
        if (location != null) {
            lng = location.getLongitude();
            lat = location.getLatitude();
        }
        if (Tools.getInstance().isNetworkConnected(this)) {
            task_timeList = HttpService.getTaskTimeData(tokenString, imei, timeListIndex); // 时间排序
            if (task_timeList != null) {
                int task_timeListSize = task_timeList.size();
                for (int i = 0; i < task_timeListSize; i++) {
                    // addBook takes name, addr, credits, scan, end and logoUrl in this order, plus
                    // an empty last argument that only the distance mode fills. Every row map
                    // needs these six keys with non-null values.
                    adapter.addBook(task_timeList.get(i).get("name").toString(), task_timeList.get(i).get("addr").toString(), task_timeList.get(i).get("credits")
                            .toString(), task_timeList.get(i).get("scan").toString(), task_timeList.get(i).get("end").toString(), task_timeList.get(i).get("logoUrl")
                            .toString(),"");
                }
            }
        }
    }

    /**
     * Handles the business-area picker that doSortByBusinessArea starts with GET_MOREN. TaskStatus
     * changes only on an OK result whose "isnet" extra is true. Of the returned modes, only
     * status_business_area starts a load; any other mode just changes TaskStatus.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == GET_MOREN) { // 全部商圈
            boolean isNet = data.getBooleanExtra("isnet", false);
            if (isNet) {
                TaskStatus = data.getShortExtra("taskstatus", (short) 0);
                switch (TaskStatus) {
                    case TaskActivity.status_business_area: // 某个商圈
                        // Area id from the picker. It is also the preference key under which this
                        // area's next page number is stored.
                        final String strId = data.getStringExtra("isid");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PhoneInfoTools phoneInfoTools_area = new PhoneInfoTools(TaskActivity.this);
                                SharedPreferences sPreferences_area = getSharedPreferences("State", MODE_PRIVATE);
                                String tokenString_area = sPreferences_area.getString("token", null);
                                // Resumes this area's page from preferences and starts at 1 for an
                                // area not seen before. For example, after two loads of the same
                                // area its key holds 3, so the next load asks for page 3.
                                someAreaIndex = sPreferences_area.getInt(strId, 1);

                                // A stored string "null" counts as a missing token here, as it
                                // does in the other token checks, except in loadDate and
                                // doSortByDistance.
                                if (tokenString_area == null || "null".equals(tokenString_area)) {
                                    tokenString_area = "token";
                                }// end if

                                // Unlike the time and score modes, the area list is replaced
                                // rather than appended to, so only the page just fetched is shown.
                                adapter.clean(); // 清除
                                task_someAreaList = HttpService.getTaskSomeAreaListData(tokenString_area, phoneInfoTools_area.getPhoneIMEI(), strId, someAreaIndex);
                                if (task_someAreaList != null) {
                                    int task_areaHot_Size = task_someAreaList.size();
                                    for (int i = 0; i < task_areaHot_Size; i++) {
                                        adapter.addBook(task_someAreaList.get(i).get("name").toString(), task_someAreaList.get(i).get("addr").toString(), task_someAreaList
                                                        .get(i).get("credits").toString(), task_someAreaList.get(i).get("scan").toString(),
                                                task_someAreaList.get(i).get("end").toString(), task_someAreaList.get(i).get("logoUrl").toString(),"");
                                    }
                                }
                                // The counter advances and is committed even when the fetch
                                // returned null, so the next visit to this area asks for the
                                // following page.
                                someAreaIndex++;
                                SharedPreferences sPreferences = getSharedPreferences("State", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sPreferences.edit();
                                editor.putInt(strId, someAreaIndex); // 保存自定义的页数
                                editor.commit();

                                // Second sortByBusiness message. onClick already posted one that
                                // dismissed the progress dialog, and this one redraws the list
                                // with the fetched rows.
                                handler.sendEmptyMessage(sortByBusiness);

                            }
                        }).start();
                        break; // 某个商圈end
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void addPageMore() {

    }

    /**
     * 分页处理
     */
    private void chageListView(int pageStart, int pageSize) {

    }

    /** 退出应用程序 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to Tools.exit, and returning true stops the default back handling from
        // also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Tools.exit(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    public Map<String, Object>[] mapTask = null;
    private Handler mHandler = new Handler();

    /**
     * Id for showDialog. Because the platform caches dialogs created through onCreateDialog by id,
     * the share dialog is built once per activity and reused after that.
     */
    private final int ICON_LIST_DIALOG = 1;

    /**
     * Icons for the three share rows. The array's length sets the row count in
     * ListShareItemAdapter, and its order must match the R.array.isshare labels and the which
     * indexes 0 to 2 in the dialog click listener.
     */
    private int[] imgids = new int[]{R.drawable.account_ic_share_sina, R.drawable.account_ic_share_tencent, R.drawable.account_ic_share_sms};

    private Button task_btn_to_serch = null;
    private Button task_btn_to_share = null;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edtserchsss: // 点击搜索框按钮
                // With input type none the soft keyboard does not open for this field; a tap opens
                // the search screen instead.
                et_search.setInputType(InputType.TYPE_NULL);
                startActivity(new Intent(this, SearchActivity.class));
                break;

            // The avatar button and the no-network share button both open the same cached share
            // dialog.
            case R.id.btnMenbersHeads: // 左上角头像按钮
                showDialog(ICON_LIST_DIALOG);
                break;

            case R.id.task_btn_to_share: // 没网络到分享界面
                showDialog(ICON_LIST_DIALOG);
                break;

            case R.id.task_btn_to_serch: // 搜索
                startActivity(new Intent(this, SearchActivity.class));
                break;

            // The two task-type buttons only swap pressed and unpressed backgrounds between each
            // other; no data is loaded.
            case R.id.mobileTaskBtn:
                btn_mobile_task.setBackgroundResource(R.drawable.ccbg01);
                btn_task_scan_task.setBackgroundResource(R.drawable.ccbgunpress);
                break;

            case R.id.erweimaTaskBtn:
                btn_task_scan_task.setBackgroundResource(R.drawable.ccbg01);
                btn_mobile_task.setBackgroundResource(R.drawable.ccbgunpress);
                break;

            case R.id.id_relayout_task_unfinished: // 未完成
                // Flips the flag, since the ternary is a plain negation, and lets `handler` apply
                // the new state on its next pass.
                isShowListViewUnfinished = !isShowListViewUnfinished ? true : false;
                Message taskunFinished = handler.obtainMessage(showListViewUnFinished);
                handler.sendMessage(taskunFinished);
                break;

            // Every sort tab follows the same order. It sets TaskStatus first, so row taps and
            // scroll paging use the new list, then shows the cancellable progress dialog,
            // highlights this tab and greys the others, and finally starts the load.
            case R.id.Lin_time_sort:
                TaskStatus = status_time;
                progressDialog = ProgressDialog.show(this, "", "加载数据...", true, true);
                relay_by_time.setBackgroundResource(R.drawable.task_table_back);
                relay_by_score.setBackgroundDrawable(null);
                relay_by_distance.setBackgroundDrawable(null);
                relay_by_business.setBackgroundDrawable(null);
                btnByTime.setTextColor(Color.rgb(0xd9, 0x36, 0x4d)); // 按时间
                btnByScore.setTextColor(getResources().getColor(R.color.grgray)); // 积分
                btnByDistance.setTextColor(getResources().getColor(R.color.grgray)); // 周边
                btnByBusiness.setTextColor(getResources().getColor(R.color.grgray)); // 某个商圈
                doSortByTime();
                break;

            case R.id.Lin_jifen_sort:
                TaskStatus = status_score;
                progressDialog = ProgressDialog.show(this, "", "加载数据...", true, true);
                relay_by_score.setBackgroundResource(R.drawable.task_table_back);
                relay_by_time.setBackgroundDrawable(null);
                relay_by_distance.setBackgroundDrawable(null);
                relay_by_business.setBackgroundDrawable(null);
                btnByTime.setTextColor(getResources().getColor(R.color.grgray)); // 按时间
                btnByScore.setTextColor(Color.rgb(0xd9, 0x36, 0x4d)); // 积分
                btnByDistance.setTextColor(getResources().getColor(R.color.grgray)); // 周边
                btnByBusiness.setTextColor(getResources().getColor(R.color.grgray)); // 某个商圈
                doSortByScore();
                break;

            case R.id.Lin_juli_sort:
                TaskStatus = status_around;
                progressDialog = ProgressDialog.show(this, "", "加载数据...", true, true);
                relay_by_distance.setBackgroundResource(R.drawable.task_table_back);
                relay_by_score.setBackgroundDrawable(null);
                relay_by_time.setBackgroundDrawable(null);
                relay_by_business.setBackgroundDrawable(null);
                btnByTime.setTextColor(getResources().getColor(R.color.grgray)); // 按时间
                btnByScore.setTextColor(getResources().getColor(R.color.grgray)); // 积分
                btnByDistance.setTextColor(Color.rgb(0xd9, 0x36, 0x4d)); // 周边
                btnByBusiness.setTextColor(getResources().getColor(R.color.grgray)); // 某个商圈
                doSortByDistance();
                break;

            // The business tab only opens the picker. The sortByBusiness message posted right
            // after dismisses the progress dialog at once, because the actual load starts later in
            // onActivityResult.
            case R.id.Lin_shangquan_sort:
                TaskStatus = status_business_area;
                progressDialog = ProgressDialog.show(this, "", "加载数据...", true, true);
                relay_by_business.setBackgroundResource(R.drawable.task_table_back);
                relay_by_score.setBackgroundDrawable(null);
                relay_by_distance.setBackgroundDrawable(null);
                relay_by_time.setBackgroundDrawable(null);
                btnByTime.setTextColor(getResources().getColor(R.color.grgray)); // 按时间
                btnByScore.setTextColor(getResources().getColor(R.color.grgray)); // 积分
                btnByDistance.setTextColor(getResources().getColor(R.color.grgray)); // 周边
                btnByBusiness.setTextColor(Color.rgb(0xd9, 0x36, 0x4d)); // 某个商圈
                doSortByBusinessArea();
                Message businessMessage = handler.obtainMessage(sortByBusiness);
                handler.sendMessage(businessMessage);
                break;

            case R.id.id_relayout_task_finished:
                isShowListviewFinished = !isShowListviewFinished ? true : false;
                final Message taskFinished = handler.obtainMessage(showListviewFinished);
                handler.sendMessage(taskFinished);
                break;
        }

    }

    /**
     * Supplies the share dialog rows. The dialog's click listener receives only the row index, so
     * getItem and getItemId just return fixed values.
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
            TextView textView = new TextView(TaskActivity.this);
            // The row label comes from R.array.isshare at the same position as the icon in imgids,
            // so both arrays need at least getCount() entries.
            String text = getResources().getStringArray(R.array.isshare)[position];
            textView.setText(text);
            textView.setTextSize(18);

            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // Text size 18 is in scaled pixels, while the minimum height of 65 and the paddings of
            // 15 are raw pixels.
            textView.setMinHeight(65);
            textView.setTextColor(Color.BLACK);
            textView.setCompoundDrawablesWithIntrinsicBounds(imgids[position], 0, 0, 0);
            textView.setPadding(15, 0, 15, 0);
            textView.setCompoundDrawablePadding(15);
            return textView;
        }
    }

    /**
     * Builds the share dialog for ICON_LIST_DIALOG and returns null for any other id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case ICON_LIST_DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                BaseAdapter baseAdapter = new ListShareItemAdapter();
                DialogInterface.OnClickListener clickListeners = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row index: 0 goes through SinaWeiboHelper, 1 through
                        // QQWeiboHelper, and 2 opens an SMS compose screen. All three send the
                        // same fixed message.
                        switch (which) {
                            case 0:
                                AppConfig cfgHelper = AppConfig.getAppConfig(TaskActivity.this);
                                final AccessInfo access = cfgHelper.getAccessInfo();
                                // Lazily initialises the helper before either branch uses it.
                                if (SinaWeiboHelper.isWeiboNull()) {
                                    SinaWeiboHelper.initWeibo();
                                }
                                // With stored access info, the saved token is applied and the
                                // message is shared on a separate thread while a cancellable
                                // spinner is shown. Without it, authorize is called with the same
                                // message instead.
                                if (access != null) {
                                    SinaWeiboHelper.progressDialog = new ProgressDialog(TaskActivity.this);
                                    SinaWeiboHelper.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    SinaWeiboHelper.progressDialog.setMessage("分享");
                                    SinaWeiboHelper.progressDialog.setCancelable(true);
                                    SinaWeiboHelper.progressDialog.show();
                                    new Thread() {

                                        @Override
                                        public void run() {
                                            SinaWeiboHelper.setAccessToken(access.getAccessToken(), access.getAccessSecret(), access.getExpiresIn());
                                            SinaWeiboHelper.shareMessage(TaskActivity.this, "现在有一款看广告赚钱的软件，叫‘赚赚’,好玩又赚钱，一起来玩吧!http://203.0.113.10/zhuan/apk/zhuanzhuan.apk");
                                        }
                                    }.start();
                                } else {
                                    SinaWeiboHelper.authorize(TaskActivity.this, "现在有一款看广告赚钱的软件，叫‘赚赚’,好玩又赚钱，一起来玩吧!http://203.0.113.10/zhuan/apk/zhuanzhuan.apk");
                                }
                                break;

                            case 1:
                                QQWeiboHelper.shareToQQ(TaskActivity.this,"现在有一款看广告赚钱的软件，叫‘赚赚’,好玩又赚钱，一起来玩吧!http://203.0.113.10/zhuan/apk/zhuanzhuan.apk", "");
                                break;

                            case 2:
                                // A smsto: URI with no number opens a compose screen with the body
                                // prefilled and the recipient left empty.
                                Intent smsintent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                                smsintent.putExtra("sms_body", "现在有一款看广告赚钱的软件，叫‘赚赚’,好玩又赚钱，一起来玩吧!http://203.0.113.10/zhuan/apk/zhuanzhuan.apk");
                                startActivity(smsintent);
                                break;
                        }

                    }
                };
                builder.setAdapter(baseAdapter, clickListeners);
                dialog = builder.create();
                // The window feature must be requested before the dialog is shown; it removes the
                // title bar so only the icon list appears.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                break;
        }
        return dialog;
    }

    // 以列表形式显示数据
    private void doSortByTime() {
        // Clears the adapter, advances timeListIndex and appends that page to task_timeList, then
        // adds back every accumulated row, so the adapter ends up holding all pages loaded so far.
        // For example, after reload loaded page 1 with 10 rows, one tap fetches page 2 and the
        // adapter shows 20 rows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PhoneInfoTools phoneInfoTools = new PhoneInfoTools(TaskActivity.this);
                SharedPreferences sPreferences = getSharedPreferences("State", MODE_PRIVATE);
                String tokenString = sPreferences.getString("token", null);
                if (tokenString == null || "null".equals(tokenString)) {
                    tokenString = "token";
                }// end if
                adapter.clean(); // 清除
                timeListIndex++; // 下一页加载ID
                List<Map<String, Object>> task_timeList_temp = HttpService.getTaskTimeData(tokenString, phoneInfoTools.getPhoneIMEI(), timeListIndex);
                int dataTempSize = task_timeList_temp.size();
                for (int d = 0; d < dataTempSize; d++) {
                    task_timeList.add(task_timeList_temp.get(d));
                }// end
                if (task_timeList != null) {
                    int dataSize = task_timeList.size();
                    for (int i = 0; i < dataSize; i++) {
                        adapter.addBook(task_timeList.get(i).get("name").toString(), task_timeList.get(i).get("addr").toString(), task_timeList.get(i).get("credits")
                                        .toString(), task_timeList.get(i).get("scan").toString(), task_timeList.get(i).get("end").toString(),
                                task_timeList.get(i).get("logoUrl").toString(),"");
                    }
                }
                Message timeMessage = handler.obtainMessage(sortByTimeType);
                handler.sendMessage(timeMessage);
            }
        }).start();
    }

    // 加载更多数据
    private void loadDataForTime() {

        // Uses the same accumulation as doSortByTime, but it requests timeListIndex + 1 and only
        // commits the increment after a fetch succeeds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PhoneInfoTools phoneInfoTools = new PhoneInfoTools(TaskActivity.this);
                SharedPreferences sPreferences = getSharedPreferences("State", MODE_PRIVATE);
                String tokenString = sPreferences.getString("token", null);
                if (tokenString == null || "null".equals(tokenString)) {
                    tokenString = "token";
                }// end if
                List<Map<String, Object>> task_timeList_temp = null;
                try {
                    task_timeList_temp = HttpService.getTaskTimeData(tokenString, phoneInfoTools.getPhoneIMEI(), timeListIndex + 1);
                } catch (Exception e) {
                }
                // When the result is null or the request threw, the list and the page number are
                // left unchanged and the footer shows the error text, so the next stop at the end
                // of the list asks for the same page again.
                if (task_timeList_temp == null) { // 加载失败: 列表和页码不变
                    final Message timeMessage = listview_footer_handler.obtainMessage(listview_footer_status_error);
                    listview_footer_handler.sendMessage(timeMessage);
                    return;
                }
                // After a successful fetch the adapter is rebuilt from the whole accumulated list,
                // not just the new page, which keeps rows in the same order as task_timeList.
                adapter.clean(); // 清除
                timeListIndex++; // 下一页加载ID
                int dataTempSize = task_timeList_temp.size();
                for (int d = 0; d < dataTempSize; d++) {
                    task_timeList.add(task_timeList_temp.get(d));
                }// end
                if (task_timeList != null) {
                    int dataSize = task_timeList.size();
                    for (int i = 0; i < dataSize; i++) {
                        adapter.addBook(task_timeList.get(i).get("name").toString(), task_timeList.get(i).get("addr").toString(), task_timeList.get(i).get("credits")
                                        .toString(), task_timeList.get(i).get("scan").toString(), task_timeList.get(i).get("end").toString(),
                                task_timeList.get(i).get("logoUrl").toString(),"");
                    }
                }

                // After a successful load the footer shows the full text and hides the spinner.
                if (task_timeList == null) {
                    final Message timeMessage = listview_footer_handler.obtainMessage(listview_footer_status_empty);
                    listview_footer_handler.sendMessage(timeMessage);
                } else if (task_timeList != null) {
                    final Message timeMessage = listview_footer_handler.obtainMessage(listview_footer_status_full);
                    listview_footer_handler.sendMessage(timeMessage);
                }
            }
        }).start();
    }

    // 根据积分排序
    private void doSortByScore() {
        // Fetches page scoreListIndex, appends it to task_scoreList, clears the adapter and adds
        // back every score row, then advances the index. For example, the first tap loads page 1
        // and moves the index to 2, and a second tap loads page 2 and shows both pages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PhoneInfoTools phoneInfoTools = new PhoneInfoTools(TaskActivity.this);
                SharedPreferences sPreferences = getSharedPreferences("State", MODE_PRIVATE);
                String tokenString = sPreferences.getString("token", null);
                if (tokenString == null || "null".equals(tokenString)) {
                    tokenString = "token";
                }// end if
                adapter.clean(); // 清除
                List<Map<String, Object>> task_scoreList_temp = HttpService.getTaskScoreData(tokenString, phoneInfoTools.getPhoneIMEI(), scoreListIndex);
                int tempSize = task_scoreList_temp.size();
                for (int d = 0; d < tempSize; d++) {
                    task_scoreList.add(task_scoreList_temp.get(d));
                }// end for
                if (task_scoreList != null) {
                    int dataSize = task_scoreList.size();
                    for (int i = 0; i < dataSize; i++) {
                        adapter.addBook(task_scoreList.get(i).get("name").toString(), task_scoreList.get(i).get("addr").toString(), task_scoreList.get(i).get("credits")
                                        .toString(), task_scoreList.get(i).get("scan").toString(), task_scoreList.get(i).get("end").toString(),
                                task_scoreList.get(i).get("logoUrl").toString(),"");
                    }
                }
                scoreListIndex += 1;
                Message scoreMessage = handler.obtainMessage(sortByScoreType);
                handler.sendMessage(scoreMessage);
            }
        }).start();
    }

    // 根据距离排序
    private void doSortByDistance() {
        // Unlike the paged modes, this replaces task_areaList with one request keyed by the
        // current coordinates, sent as strings. Without a location fix both are 0, so the request
        // carries "0.0" and "0.0". The token and imei come straight from preferences here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sPreferences_around = getSharedPreferences("State", MODE_PRIVATE);
                String tokenString_around = sPreferences_around.getString("token", null);
                if (tokenString_around == null) {
                    tokenString_around = "token";
                }
                String imei_around = sPreferences_around.getString("imei", null);
                Location location_around = Tools.getInstance().getLocation(TaskActivity.this);
                double lng = 0;
                double lat = 0;
                if (location_around != null) {
                    lng = location_around.getLongitude();
                    lat = location_around.getLatitude();
                }
                Tools.LOG("lng + lat :" + lng + "|" + lat);

                adapter.clean(); // 清除
                task_areaList = HttpService.getTaskData(tokenString_around, imei_around, lng + "", lat + "");

                if (task_areaList != null) {
                    int areaListSize = task_areaList.size();
                    for (int i = 0; i < areaListSize; i++) {
                        adapter.addBook(task_areaList.get(i).get("name").toString(), task_areaList.get(i).get("addr").toString(), task_areaList.get(i).get("credits")
                                        .toString(), task_areaList.get(i).get("scan").toString(), task_areaList.get(i).get("end").toString(),
                                task_areaList.get(i).get("logoUrl").toString(),task_areaList.get(i).get("distance").toString().substring(0, 3));
                    }
                }

                Message distanceMessage = handler.obtainMessage(sortByDistance);
                handler.sendMessage(distanceMessage);

            }
        }).start();
    }

    // 按商圈
    private void doSortByBusinessArea() {

        // Opens the picker with GET_MOREN; its result, including the chosen area id, is handled in
        // onActivityResult.
        Intent mIntenSq = new Intent(this, MainTopRightDialog.class);
        startActivityForResult(mIntenSq, GET_MOREN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the Umeng analytics agent; it is paired with the onResume call
        // below.
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to the same analytics agent after the platform's own resume handling.
        MobclickAgent.onResume(this);
    }

}
