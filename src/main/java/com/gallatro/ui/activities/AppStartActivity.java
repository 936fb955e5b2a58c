/*
 * Runs the launch screen: it starts location lookup, logs in in the background with the device's
 * identifiers and first location fix, then sends the user to the welcome guide or the main screen.
 * onResume checks the network and starts or re-polls the location client; the first fix in
 * onReceiveLocation stores the coordinates and calls hideLogin once. hideLogin runs on a worker
 * thread and reports each outcome through myHandler, whose cases show dialogs or call redirectTo.
 * Preference files: State holds device code and token, canask the answer permission and city,
 * huafei whether the guide was shown.
 */
package com.gallatro.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.umeng.analytics.MobclickAgent;
import com.gallatro.application.MyApplication;
import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.ui.ZhuanApplication;
import com.gallatro.utils.PhoneInfoTools;
import com.gallatro.utils.StringUtils;
import com.gallatro.utils.Tools;

import java.io.File;
import java.util.ArrayList;

public final class AppStartActivity extends Activity implements
		BDLocationListener {
	/**
	 * Holds the latest error dialog built by myHandler so onPause and onDestroy can dismiss it;
	 * the two location notice dialogs are local and are not stored here.
	 */
	AlertDialog alertDialog;
	private PhoneInfoTools phoneInfoTools = null; // 获取手机信息
	private SharedPreferences boolPreferencess; // 是否显示引导页
	private SharedPreferences.Editor boolEditors;
	/**
	 * Loaded from the huafei file in onCreate; false means the welcome guide has not been shown
	 * yet, and redirectTo uses it to pick the next screen.
	 */
	private boolean isShowYd = false;

	private static final int NET_CONNECTED_ERROR = 0x0016; // 无网络
	private static final int SUCCESS_HIDE_LOGIN = 0x0018; // 隐式登录成功
	private static final int SERVICE_ERROR = 0x0020;
	private static final int NOT_WUHAN_ADDRESS = 0x0019;
	private static final int NO_IMEI = 0x0022;
	private static final int NOT_WUHAN_ADDRESS_AND_NOT_LATLNG = 0x0021;
	private SharedPreferences isCanAskQuetion_preferences;
	private SharedPreferences.Editor isCanAskQuetion_editor;
	private static int REQUESTCODE = 0;

	/**
	 * 隐式登录需要的变量
	 */
	/**
	 * 手机号码
	 */
	private SharedPreferences sPreferences = null;
	private SharedPreferences.Editor editor;
	/**
	 * 位置信息
	 */
	private double latitude = 0.0;
	/**
	 * Both stay 0.0 until the first location fix; checkLatitudeLongitudeIsNull treats a zero in
	 * either one as no position.
	 */
	private double longitude = 0.0;
	/**
	 * 百度定位
	 */
	private LocationClient mLocationClient = null;
	/**
	 * 隐式登录是否已开始 (只登录一次)
	 */
	private boolean isLoginStarted = false;

	@SuppressLint("SdCardPath")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this); // 把Activity放到freeableStack中
		// 初始化定位信息
		mLocationClient = new LocationClient(getApplicationContext());
		// 注册监听函数
		mLocationClient.registerLocationListener(this);
		phoneInfoTools = new PhoneInfoTools(this);
		View view = View.inflate(this, R.layout.isappstart, null);
		setContentView(view);
		// 获取token
		sPreferences = getSharedPreferences("State", Context.MODE_PRIVATE);
		editor = sPreferences.edit();

		isCanAskQuetion_preferences = getSharedPreferences("canask",
				Context.MODE_PRIVATE);
		isCanAskQuetion_editor = isCanAskQuetion_preferences.edit();
		// 判断是否已经已经显示过欢迎引导
		boolPreferencess = getSharedPreferences("huafei", Context.MODE_PRIVATE);
		boolEditors = boolPreferencess.edit();
		// Defaults to false, so a first install with no saved value goes to the guide.
		isShowYd = boolPreferencess.getBoolean("boolshow", false);

		// 媒体打开
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// 创建缓存文件夹
			File f = new File(Tools.IMAGE_CACHE);
			// mkdir creates a single directory level and its result is ignored, so startup
			// continues even if a folder is not made.
			if (!(f.exists())) {
				f.mkdir();
			}
			File file = new File("/sdcard/DCIM/100MEDIA/");
			if (!(file.exists())) {
				file.mkdir();
			}
		}

	}

	/**
	 * Created while the activity is constructed on the UI thread, so messages sent from the
	 * hideLogin worker thread are handled there, where dialogs can be shown.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			/**
			 * 网络连接提示对话框
			 */
			case NET_CONNECTED_ERROR:
				alertDialog = new AlertDialog.Builder(AppStartActivity.this)
						.setTitle("网络连接错误，无法正常使用赚赚")
						.setNegativeButton("退出",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										MyApplication.getInstance().exit();
									}
								})
						.setPositiveButton("设置",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// Opened for a result so that, when the user comes back
										// from settings, onResume runs again and retries the
										// network check and location start.
										Intent netIntent = new Intent(
												"android.settings.WIRELESS_SETTINGS");
										startActivityForResult(netIntent,
												REQUESTCODE);
									}
								}).create();
				alertDialog.show();
				break;
			case SERVICE_ERROR:
				alertDialog = new AlertDialog.Builder(AppStartActivity.this)
						.setTitle("获取不到服务器数据，请稍后再试")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.dismiss();
										MyApplication.getInstance().exit();
									}
								}).create();
				alertDialog.show();
				break;
			/**
			 * 隐式登录
			 */
			case SUCCESS_HIDE_LOGIN:
				redirectTo();
				break;
			case NO_IMEI:
				alertDialog = new AlertDialog.Builder(AppStartActivity.this)
						.setTitle("获取不到设备码，无法使用赚赚。")
						.setPositiveButton("退出",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.dismiss();
										MyApplication.getInstance().exit();
									}
								}).create();
				alertDialog.show();
				break;

			// Login succeeded but answering is not available and a position was known; the notice
			// still lets the user continue through redirectTo.
			case NOT_WUHAN_ADDRESS:
				// 所在城市未开通服务，调出提示对话框
				exit(AppStartActivity.this);
				break;
			// Same outcome, but a coordinate is 0, so the notice blames missing location; Continue
			// still goes on to redirectTo.
			case NOT_WUHAN_ADDRESS_AND_NOT_LATLNG:
				// 未获取到经纬度，调出提示对话框
				AlertDialog alert = new AlertDialog.Builder(AppStartActivity.this)
						.setTitle("温馨提示")
						.setIcon(R.drawable.action_about)
						.setMessage("您尚未开启定位功能,无法确定您所在的城市。")
						.setNegativeButton("继续",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										redirectTo();
									}
								}).create();
				alert.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Despite its name, this does not leave the app: the only button, Continue, calls redirectTo.
	 */
	private void exit(Context context) {
		AlertDialog alert = new AlertDialog.Builder(context)
				.setTitle("温馨提示")
				.setIcon(R.drawable.action_about)
				.setMessage("您所在城市尚未开通答题兑换服务，部分功能将无法正常使用。")
				.setNegativeButton("继续",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								redirectTo();
							}
						}).create();
		alert.show();
	}

	@Override
	protected void onPause() {
		// Dismissing here keeps the stored error dialog from outliving the activity's window when
		// it leaves the foreground.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		MobclickAgent.onPause(this);
		super.onPause();

	}

	@Override
	protected void onResume() {
		// Runs on every resume, including after returning from settings; a started client is asked
		// for a new fix, otherwise it is started, and either way the fix arrives in
		// onReceiveLocation.
		if (Tools.getInstance().isNetworkConnected(AppStartActivity.this)) {
			// 判断定位是否已经开启，否则定位失败
			if (mLocationClient != null && mLocationClient.isStarted()) {
				mLocationClient.requestLocation();
			} else {
				mLocationClient.start();
			}
		} else {
			this.myHandler.sendEmptyMessage(NET_CONNECTED_ERROR);
		}
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mLocationClient.unRegisterLocationListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Not calling the superclass means the default key handling, including back navigation,
		// does not run while this screen waits.
		return false;
	}

	private void redirectTo() {
		// 如果是第一次进入程序，则跳到引导页；否则跳到主页面
		if (!isShowYd) {
			// Example: on a fresh install boolshow is absent, so isShowYd is false; the guide
			// opens and boolshow is committed as true, so the next launch goes straight to the
			// main screen.
			Intent intent = new Intent(AppStartActivity.this,
					WelcomActivity.class);
			startActivity(intent);
			// 打开了引导页
			isShowYd = true;
			boolEditors.putBoolean("boolshow", isShowYd);
			boolEditors.commit();
			finish();
		} else {
			Intent intent = new Intent(AppStartActivity.this,
					ZhuanApplication.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 隐式登录
	 */
	private void hideLogin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取手机号码
				String phoneNum = phoneInfoTools.getNativePhoneNumber();
				// A null or empty number becomes an empty string, so the prefix checks below
				// cannot throw.
				if (phoneNum == null || phoneNum.equals("")) {
					phoneNum = "";
				}
				// Drops the country prefix: "+86123" becomes "123", and "86123" also becomes
				// "123".
				if (phoneNum.startsWith("+86")) {
					phoneNum = phoneNum.substring(3);
				}
				if (phoneNum.startsWith("86")) {
					phoneNum = phoneNum.substring(2);
				}
				// token验证
				String imei = sPreferences.getString("imei", "");
				// The device code is read from the phone only when none is saved, then cached in
				// State, so later launches reuse the stored value.
				if (StringUtils.isEmpty(imei)) {
					imei = phoneInfoTools.getPhoneIMEI();
					editor.putString("imei", imei);
					editor.commit();
				}
				// 设备型号
				String phoneModel = phoneInfoTools.getPhoneModel();
				// 用户验证信息的基本信息
				ArrayList<String> list = new ArrayList<String>();
				try {
					if (!StringUtils.isEmpty(imei)) {
						// Coordinates are sent as Double.toString text, so a zero value goes out
						// as "0.0".
						list = HttpService.hideLoginForLocation(imei, phoneNum,
								phoneModel, Double.toString(latitude),
								Double.toString(longitude));
						if (list.size() == 0 || list == null) {
							myHandler.sendEmptyMessage(SERVICE_ERROR);
						} else {
							// The reply is read by position: index 0 is the status where "1" means
							// success, index 1 the token, index 2 the city name, index 3 "true" or
							// "false" for whether questions can be answered.
							if ((list.get(0).toString().trim()).equals("1")) {
								String tokenString = list.get(1).toString()
										.trim();
								// 需要把token保存到本地
								editor.putBoolean("isHideLoginState", true);
								editor.putString("token", tokenString);
								editor.putString("phoneNum", phoneNum);
								editor.commit();
								// Mirrors the saved login state in a static Tools field for the
								// rest of the process.
								Tools.isHideLogin = true;
								// 统计隐形登陆的城市
								MobclickAgent.onEvent(AppStartActivity.this,
										"city", list.get(2).toString());
								// 判断是否可以答题
								if (list.get(3).toString().equals("true")) {
									Tools.isCanCommitQuestion = true;
									isCanAskQuetion_editor.clear();
									isCanAskQuetion_editor.putBoolean(
											"youcanask", true);
									isCanAskQuetion_editor.putString(
											"cityname", list.get(2).toString());
									isCanAskQuetion_editor.commit();
									myHandler.sendEmptyMessage(SUCCESS_HIDE_LOGIN);
								} else {
									Tools.isCanCommitQuestion = false;
									// clear wipes the whole canask file, so a city saved by an
									// earlier launch does not survive a negative answer.
									isCanAskQuetion_editor.clear();
									isCanAskQuetion_editor.putBoolean(
											"youcanask", false);
									isCanAskQuetion_editor.commit();
									// Both branches below need index 3 to be exactly "false"; the
									// zero-coordinate check picks which of the two notices is
									// shown.
									if (list.get(3).toString().equals("false")&&checkLatitudeLongitudeIsNull(latitude, longitude)) {
										myHandler
												.sendEmptyMessage(NOT_WUHAN_ADDRESS_AND_NOT_LATLNG);
									}else if(list.get(3).toString().equals("false")){
										myHandler
										.sendEmptyMessage(NOT_WUHAN_ADDRESS);
									}
								}
							} else {
								myHandler.sendEmptyMessage(SERVICE_ERROR);
							}
						}
					} else {
						// 未获取到设备码
						myHandler.sendEmptyMessage(NO_IMEI);
					}
				} catch (Exception e) {
					// Any exception, such as a network failure or a reply with too few items, is
					// reported as a server error.
					myHandler.sendEmptyMessage(SERVICE_ERROR);
				}
			}
		}).start();
	}

	/**
	 * 百度定位
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// isLoginStarted lets only the first non-null fix start the login; later fixes, such as
		// those from requestLocation in onResume, are ignored.
		if (null != location && !isLoginStarted) {
			isLoginStarted = true;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			hideLogin();
		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {
	}

	/**
	 * 判断经纬度是否为0
	 * @return boolean
	 */
	private boolean checkLatitudeLongitudeIsNull(double latitude,double longitude){
		// Example: (30.5, 0.0) returns true, since one zero coordinate is enough to count as no
		// position.
		if(latitude==0||longitude==0){
			return true;
		}else{
			return false;
		}
	}
}
