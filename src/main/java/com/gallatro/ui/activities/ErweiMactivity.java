/*
 * Shows a QR-code scan task and its coupon, and offers sharing and scanning. onCreate fills the
 * title, reward, location and expiry from intent extras, shows a loading dialog and, when online,
 * calls getcoup. getcoup fetches a two-element array on a worker thread and posts message 0, or 1
 * on NullPointerException, to handlerssss. On the main thread the handler styles the save button
 * from the first element, turns the second into notice rows and reveals the scroll view. The
 * handler writes isbool_saves and isid, and clickListener reads them to open the coupon screen,
 * the share dialog or the capture screen.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.weibo.net.AccessInfo;
import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.utils.AppConfig;
import com.gallatro.utils.ProgressDialogUtils;
import com.gallatro.utils.QQWeiboHelper;
import com.gallatro.utils.SinaWeiboHelper;
import com.gallatro.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码任务界面
 */
public class ErweiMactivity extends Activity {

	private Button btn_erwei_back_task = null;
	private Button btn_erwei_share = null;
	private TextView task_erwei_goodstitle = null;
	private TextView task_erwei_money = null;
	private Button btn_erwei_saves = null;
	private TextView task_erwei_address = null;
	private TextView using_time = null;
	/**
	 * Id passed to showDialog by the share button and matched in onCreateDialog.
	 */
	private final int ICON_LIST_DIALOG = 1;

	/**
	 * One icon per share row; its length sets the adapter's row count, and its order must match
	 * R.array.isshare and the which cases 0 to 2 in onCreateDialog.
	 */
	private int imgids[] = { R.drawable.account_ic_share_sina,
			R.drawable.account_ic_share_tencent, R.drawable.account_ic_share_sms };

	// 优惠券rules和 id
	private String couponid_rules[] = new String[2];

	// 优惠券ID
	private String isid = "";

	private RelativeLayout relay_xz = null;
	private TextView txt_xzxz = null;
	private LinearLayout linxxxzzz = null;

	private List<String> lst = new ArrayList<String>();

	/**
	 * Shown in onCreate and dismissed either by the handler or right away when offline.
	 */
	private ProgressDialogUtils progressDialog2s = null;

	// 用户扫描按钮
	private Button task_erwei_scan = null;
	// 滚动视图
	private ScrollView scro_all_erwei = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.erweima_task);
		Bundle bundle = this.getIntent().getExtras();

		// ID
		String taskID = bundle.getString("taskID");
		// 赚赚币
		String credits = bundle.getString("credits");
		// 名字
		String name = bundle.getString("name");
		// 地址
		String addr = bundle.getString("addr");
		// 有效期
		String end = bundle.getString("end");
		
		bundle.getString("rules");

		// 友盟统计详情
		MobclickAgent.onEvent(this, "taskclick", taskID + "_" + name);

		// 偏好设置
		SharedPreferences sPreferences_around = getSharedPreferences("State",
				Context.MODE_PRIVATE);

		// A missing stored token is replaced by the literal "token", so the request still gets a
		// non-null value.
		String tokenString = sPreferences_around.getString("token", null);
		if (tokenString == null) {
			tokenString = "token";
		}
		// 手机串号
		String imei = sPreferences_around.getString("imei", null);

		// The dialog is shown first and then its content is replaced with the loading layout.
		progressDialog2s = ProgressDialogUtils.createDialog(
				ErweiMactivity.this).setMessage("数据加载...");
		progressDialog2s.show();
		progressDialog2s.setContentView(R.layout.loading);
		// When offline the fetch is skipped and the handler never runs, so the scroll view is not
		// made visible by this class. Starting the fetch before the findViewById calls below works
		// because the handler's message is handled on the main thread only after onCreate returns.
		if (Tools.getInstance().isNetworkConnected(ErweiMactivity.this)) {
			// 执行获取优惠券ID 网络操作
			getcoup(tokenString, imei, taskID);
		} else {
			showToast(getResources().getString(R.string.net_error),
					R.drawable.face_fale_nobg);
			progressDialog2s.dismiss();
		}

		btn_erwei_back_task = (Button) findViewById(R.id.btn_erwei_back_task);

		btn_erwei_share = (Button) findViewById(R.id.btn_erwei_share);

		task_erwei_goodstitle = (TextView) findViewById(R.id.task_erwei_goodstitle);
		task_erwei_goodstitle.setText(name);

		task_erwei_money = (TextView) findViewById(R.id.task_erwei_money);
		task_erwei_money.setText(credits);

		btn_erwei_saves = (Button) findViewById(R.id.btn_erwei_saves);

		task_erwei_address = (TextView) findViewById(R.id.task_erwei_address);
		task_erwei_address.setText("二维码采集地点：" + addr);

		using_time = (TextView) findViewById(R.id.using_time);
		using_time.setText("有效期至：" + end);

		// All buttons share clickListener, which dispatches on the view id.
		btn_erwei_saves.setOnClickListener(clickListener);
		btn_erwei_share.setOnClickListener(clickListener);
		btn_erwei_back_task.setOnClickListener(clickListener);

		relay_xz = (RelativeLayout) findViewById(R.id.relay_xz);
		txt_xzxz = (TextView) findViewById(R.id.txt_xzxz);
		linxxxzzz = (LinearLayout) findViewById(R.id.linxxxzzz);

		task_erwei_scan = (Button) findViewById(R.id.task_erwei_scan);
		task_erwei_scan.setOnClickListener(clickListener);

		scro_all_erwei = (ScrollView) findViewById(R.id.scro_all_erwei);
	}

	/**
	 * 获取优惠券信息
	 * 
	 * @param token
	 * @param imei
	 * @param task
	 */
	private void getcoup(final String token, final String imei,
			final String task) {
		// The network call runs off the main thread; its result goes into the couponid_rules
		// field, which the handler reads once the message arrives.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					couponid_rules = HttpService.getErweiMData(token, imei,
							task);

					// what 0 marks success; the handler still checks the array itself for null.
					handlerssss.sendEmptyMessage(0);
				} catch (NullPointerException e) {
					// what 1 makes the handler show the network toast and dismiss the dialog.
					handlerssss.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	// 优惠券信息载入
	private Handler handlerssss = new Handler() {
		// Runs on the main thread, so it may touch views; it is reached once per getcoup call.
		@Override
		public void handleMessage(Message msg) {
			// 获取失败: 提示并关闭加载框
			if (msg.what == 1 || couponid_rules == null || couponid_rules[0] == null) {
				showToast("网络状态不佳,请稍后再试", R.drawable.face_fale_nobg);
				progressDialog2s.dismiss();
				return;
			}

			if (!couponid_rules[0].equals("no")
					&& !couponid_rules[0].equals("")) {
				// 显示界面
				btn_erwei_saves.setBackgroundResource(R.drawable.newask_reditem);
				// A first element other than "no" or "" is taken as a coupon id. It gets the red
				// style and isbool_saves false, and is kept in isid for the save button. "no" gets
				// the grey style and isbool_saves true, so tapping save shows a toast instead.
				btn_erwei_saves.setTextColor(getResources().getColor(
						R.color.white));
				btn_erwei_saves.setEnabled(true);

				isbool_saves = false;

				isid = couponid_rules[0];
			} else {
				// 设置无优惠券的样式
				btn_erwei_saves
						.setBackgroundResource(R.drawable.newitem_nosaves);
				btn_erwei_saves.setTextColor(getResources().getColor(
						R.color.grgray));

				isbool_saves = true;
			}

			// An empty rules string hides the whole notice block.
			if (couponid_rules[1].equals("")) {
				relay_xz.setVisibility(View.GONE);
			} else {
				// 开始通过解析 rule 转成list
				linxxxzzz.setVisibility(View.VISIBLE);
				relay_xz.setVisibility(View.VISIBLE);

				// Four fixed notice lines, each ending in a newline, are joined with the rules
				// text, and each line becomes one row. Example: rules "A\nB" splits into 4 + 2 = 6
				// rows. Trailing empty strings are dropped by split, so a final newline in rules
				// adds no blank row.
				String xzs = "本单为指定扫码任务，请详细阅读广告信息即任务提示获取指定二维码位置\n本单有效期限为7天，请在有效期内完成任务获取奖励\n本任务除享受相应任务积分外，到达指定二维码活动现场还有好礼相送以及享受更多的优惠折扣专享资格\n本活动最终解释权归商家所有\n"
						+ couponid_rules[1];

				String[] strxz = xzs.split("\n");

				for (int i = 0; i < strxz.length; i++) {

					View viewss = getLayoutInflater().inflate(
							R.layout.item_for_xz, null);
					TextView txtxxxxx = (TextView) viewss
							.findViewById(R.id.txtxxxxx);
					txtxxxxx.setText(strxz[i]);

					linxxxzzz.addView(viewss);
				}
			}

			// Content appears only after the data has been applied, so the button style and notice
			// rows are set before the user sees them.
			progressDialog2s.dismiss();
			scro_all_erwei.setVisibility(View.VISIBLE);

			super.handleMessage(msg);
		}
	};

	/**
	 * true means no coupon is published. It stays false, with isid empty, until the handler runs.
	 */
	private boolean isbool_saves = false;

	private android.view.View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_erwei_back_task:
				finish();
				break;
			case R.id.btn_erwei_share:// 优惠券分享
				// With activity-managed dialogs, onCreateDialog builds the dialog on first use and
				// the activity reuses it afterwards.
				showDialog(ICON_LIST_DIALOG);
				break;
			case R.id.btn_erwei_saves:// 优惠券保存
				if (isbool_saves) {
					showToast("该商家暂未发布优惠券 !", R.drawable.face_fale_nobg);
				} else {
					// Passes the coupon id under the key "id_".
					Intent intent = new Intent(ErweiMactivity.this,
							CouponShowActivity.class);
					Bundle b = new Bundle();
					b.putString("id_", isid);
					intent.putExtras(b);
					startActivity(intent);
				}
				break;

			case R.id.task_erwei_scan:// 调用二维码扫码功能

				Intent intent = new Intent(ErweiMactivity.this,
						CaptureActivity.class);
				Bundle b = new Bundle();
				// The "styles" extra tells the capture screen which flow started it.
				b.putString("styles", "erweitask");
				intent.putExtras(b);
				startActivity(intent);

				break;
			}
		}
	};

	/**
	 * Supplies the share dialog's rows; the dialog reports taps by position, so getItem and
	 * getItemId return placeholders.
	 */
	class ListItemAdapters extends BaseAdapter {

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

			// A fresh TextView is built on each call instead of reusing convertView.
			TextView tv = new TextView(ErweiMactivity.this);
			// 获取作为ListView 的项目的文本内容.
			String s = getResources().getStringArray(R.array.isshare)[position];
			tv.setText(s);

			tv.setTextSize(18);
			// 设置项目的外形、文本对齐方式等.
			AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(
			// 宽
					AbsListView.LayoutParams.MATCH_PARENT,
					// 高
					AbsListView.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(lParams);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setMinHeight(65);// 最小高度
			tv.setTextColor(Color.BLACK);// 字体颜色
			tv.setCompoundDrawablesWithIntrinsicBounds(
					// 插入第一张图标
					imgids[position], 0, 0, 0);
			// 内边距
			tv.setPadding(15, 0, 15, 0);
			// 显示文本与图标间的空隙
			tv.setCompoundDrawablePadding(15);
			return tv;
		}
	}

	/**
	 * Builds a long toast from a custom layout with an icon and message.
	 */
	private void showToast(String str, int imgIndex) {

		View view = getLayoutInflater().inflate(R.layout.errer_toast, null);

		ImageView img = (ImageView) view.findViewById(R.id.error_img);
		img.setImageResource(imgIndex);

		TextView txt = (TextView) view.findViewById(R.id.error_contents);
		txt.setText(str);

		txt.setTextSize(18);

		Toast toast = new Toast(ErweiMactivity.this);

		// Offsets are screenWidth / 512 and half of screenHeight from the top. Example: on
		// 1080×1920 that is x = 2 px, y = 960 px.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				Tools.screenWidth >> 9, Tools.screenHeight >> 1);

		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ICON_LIST_DIALOG:
			AlertDialog.Builder b = new AlertDialog.Builder(this);

			BaseAdapter adapter = new ListItemAdapters();

			DialogInterface.OnClickListener li = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// which is the tapped row's position, in the same order as imgids and the
					// string array.
					switch (which) {
					case 0:// 分享新浪微博
						// Stored access info decides the path. With it, the message is shared on a
						// background thread using the saved token. Without it, authorize is called
						// with the same message.
						AppConfig config = AppConfig
								.getAppConfig(ErweiMactivity.this);
						final AccessInfo info = config.getAccessInfo();
						if (SinaWeiboHelper.isWeiboNull()) {
							SinaWeiboHelper.initWeibo();
						}

						if (info != null) {
							// The spinner is assigned to a static field on the helper before the
							// share thread starts.
							SinaWeiboHelper.progressDialog = new ProgressDialog(
									ErweiMactivity.this);
							SinaWeiboHelper.progressDialog
									.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							SinaWeiboHelper.progressDialog.setMessage("分享");
							SinaWeiboHelper.progressDialog.setCancelable(true);
							SinaWeiboHelper.progressDialog.show();
							// The token setup and share call run off the main thread.
							new Thread() {
								@Override
								public void run() {
									SinaWeiboHelper.setAccessToken(
											info.getAccessToken(),
											info.getAccessSecret(),
											info.getExpiresIn());
									SinaWeiboHelper
											.shareMessage(
													ErweiMactivity.this,
													"现在有一款看广告赚钱的软件，叫‘赚赚’,好玩又赚钱，一起来玩吧!http://203.0.113.10/zhuan/apk/zhuanzhuan.apk");

								}
							}.start();
						} else {
							SinaWeiboHelper
									.authorize(
											ErweiMactivity.this,
											"现在有一款看广告赚钱的软件，叫‘赚赚’,好玩又赚钱，一起来玩吧!http://203.0.113.10/zhuan/apk/zhuanzhuan.apk");
						}

						break;
					case 1:// 分享腾讯
						// The second row hands the message and an empty string to the helper.
						QQWeiboHelper
								.shareToQQ(
										ErweiMactivity.this,
										"现在有一款看广告赚钱的软件，叫‘赚赚’,好玩又赚钱，一起来玩吧!http://203.0.113.10/zhuan/apk/zhuanzhuan.apk",
										"");

						break;
					case 2:// 短信分享
						// SENDTO with a bare "smsto:" URI opens a messaging app with no recipient
						// and the body prefilled.
						Intent smsintent = new Intent(
								Intent.ACTION_SENDTO,
								Uri.parse("smsto:"));
						smsintent
								.putExtra(
										"sms_body",
										"现在有一款看广告赚钱的软件，叫‘赚赚’,好玩又赚钱，一起来玩吧!http://203.0.113.10/zhuan/apk/zhuanzhuan.apk");
						startActivity(smsintent);

						break;
					default:
						break;
					}

				}
			};
			b.setAdapter(adapter, li);
			dialog = b.create();
			// The window feature is requested after create() but before the dialog is first shown.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session tracking is paired with onResume below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
